/*
 * Supplies a ListResourceBundle that maps charset names to display texts taken from Messages.
 * Callers can fetch a label with getString(charsetName) or list the supported names through
 * getKeys. The static contents table is returned unchanged by getContents.
 */
package com.zallador.is.core.utils;

import com.zallador.is.core.l10n.Messages;

import java.util.ListResourceBundle;

public class EncodingsBundle extends ListResourceBundle {

	/**
	 * The keys mix underscore and hyphen spellings, such as ISO8859_1 and ISO8859-15, and lookups
	 * must use exactly the spelling given here.
	 */
	private static final String UTF8 = "UTF8";
	private static final String ISO8859_1 = "ISO8859_1";
	private static final String SJIS = "SJIS";
	private static final String EUC_JP ="EUC-JP";
	private static final String ISO_2022_JP = "ISO-2022-JP";
	private static final String Big5="Big5";
	private static final String EUC_TW="EUC-TW";
	private static final String GB2312="GB2312";
	private static final String EUC_CN="EUC-CN";
	private static final String MS949="MS949";
	private static final String MS932="MS932";
	private static final String ISO8859_15="ISO8859-15";
	private static final String ISO8859_2="ISO8859_2";
	private static final String KOI8="KOI8";
	private static final String UnicodeBig="UnicodeBig";
	private static final String UnicodeLittle="UnicodeLittle";

	@Override
	public Object[][] getContents() {
		return contents;
	}
	
	/**
	 * Holds one {key, text} pair per encoding; the Messages fields are read once, when this class
	 * is initialised.
	 */
	private static final Object[][] contents = {
		{UTF8,Messages.Encoding_UTF8},
		{ISO8859_1,Messages.Encoding_ISO8859_1},
		{SJIS,Messages.Encoding_SJIS},
		{EUC_JP,Messages.Encoding_EUC_JP},
		{ISO_2022_JP,Messages.Encoding_ISO_2022_JP},
		{Big5,Messages.Encoding_Big5},
		{EUC_TW,Messages.Encoding_EUC_TW},
		{GB2312,Messages.Encoding_GB2312},
		{EUC_CN,Messages.Encoding_EUC_CN},
		{MS949,Messages.Encoding_MS949},
		{MS932,Messages.Encoding_MS932},
		{ISO8859_15,Messages.Encoding_ISO8859_15},
		{ISO8859_2,Messages.Encoding_ISO8859_2},
		{KOI8,Messages.Encoding_KOI8},
		{UnicodeBig,Messages.Encoding_UnicodeBig},
		{UnicodeLittle,Messages.Encoding_UnicodeLittle},
	};
}

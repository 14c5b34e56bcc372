/*
 * Translates XML cache option codes to and from their localized display texts through a private
 * enum that pairs each code with a text read from DynamicMessages when the class loads. Unmatched
 * input passes through unchanged in one direction and falls back to the blank default in the
 * other.
 */
package com.zallador.is.core.utils;

import com.zallador.is.core.l10n.DynamicMessages;

public class CacheXMLOptionsUtil {
	private static final String CACHE_XML_DEFAULT_OPT = " "; //$NON-NLS-1$
	private static final String CACHE_XML_BYTES_OPT = DynamicMessages.getMessageForKey("SvcCacheXMLbytes"); //$NON-NLS-1$
	private static final String CACHE_XML_ENHANCED_OPT = DynamicMessages.getMessageForKey("SvcCacheXMLenhanced"); //$NON-NLS-1$
	private static final String CACHE_XML_NODE_OPT = DynamicMessages.getMessageForKey("SvcCacheXMLnode"); //$NON-NLS-1$
	private static final String CACHE_XML_STREAM_OPT = DynamicMessages.getMessageForKey("SvcCacheXMLstream"); //$NON-NLS-1$
	
	private enum  CacheXMLOptions {
		
		/**
		 * A blank code pairs with a blank text, so a blank value maps to itself both ways.
		 */
		DEFAULT(" ", CACHE_XML_DEFAULT_OPT), //$NON-NLS-1$
		BYTES("bytes", CACHE_XML_BYTES_OPT),  //$NON-NLS-1$
		ENHANCED("enhanced", CACHE_XML_ENHANCED_OPT),  //$NON-NLS-1$
		NODE("node", CACHE_XML_NODE_OPT),  //$NON-NLS-1$
		STREAM("stream", CACHE_XML_STREAM_OPT);   //$NON-NLS-1$
		
		
		private String cacheOption;
		private String localizedCacheOption;
		private CacheXMLOptions(String option, String localizedOption) {
			cacheOption = option;
			localizedCacheOption = localizedOption;		
		}
		
		public String getCacheOption() {
			return cacheOption;
		}
		
		public String getLocalizedCacheOption(){
			return localizedCacheOption;
		}
		
	};
	
	public static String getCacheXMLOptionForLocalized(String localized){
		
		for (CacheXMLOptions option : CacheXMLOptions.values()){
			// Matching uses exact, case-sensitive equals; a null argument matches nothing and is
			// returned as is.
			if (option.getLocalizedCacheOption().equals(localized)){
				return option.getCacheOption();
			}
		}
		return localized;
	}
	
	public static String getCacheXMLOptionAsLocalized(String optionToLocalize){
		
		for (CacheXMLOptions option : CacheXMLOptions.values()){
			if (option.getCacheOption().equals(optionToLocalize)){
				return option.getLocalizedCacheOption();
			}
		}
		// Any unknown code, for example "foo" or null, yields the blank default text rather than
		// the input.
		return CACHE_XML_DEFAULT_OPT;
		
	}
		

}

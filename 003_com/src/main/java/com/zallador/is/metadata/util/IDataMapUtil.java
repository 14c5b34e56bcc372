/*
 * Computes a hex SHA-1 fingerprint of an IDataMap: toDigest filters the map with
 * ChecksumDataFilter, toBytes binary-encodes the result, and the byte overload hashes it. A null
 * map encodes to an empty array and so still gets a digest.
 */
package com.zallador.is.metadata.util;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.util.coder.IDataBinCoder;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

public class IDataMapUtil
{
	public static String toDigest(IDataMap dm)
	{
		// Get a filtered IData
		ChecksumDataFilter cf = new ChecksumDataFilter();
		IDataMap filtered = cf.filter(dm);

		// Convert it to a byte array
		byte[] newBytes = toBytes(filtered);

		// Get its digest
		return toDigest(newBytes);
	}

	public static byte[] toBytes(IDataMap dm)
	{
		if (dm == null)
		{
			return new byte[0];
		}
		IDataBinCoder idbc = new IDataBinCoder();
		IData data = dm.getIData();

		try
		{
			return idbc.encodeToBytes(data);
		}
		catch (IOException ioe)
		{
			throw new RuntimeException(ioe);
		}
	}

	public static String toDigest(byte[] bytes)
	{
		if (bytes == null)
		{
			return null;
		}
		try
		{
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(bytes);
			BigInteger num = new BigInteger(1, md.digest());
			String str = num.toString(16);
			StringBuffer sb = new StringBuffer(str);
			// BigInteger.toString(16) drops leading zeros, so a digest whose first byte is 0x0a
			// yields 39 digits, and one '0' is prepended to restore the fixed 40-digit width of
			// 160 bits.
			while (sb.length() < 40)
				sb.insert(0, '0');
			return sb.toString();
		}
		catch (Exception ex)
		{
			return null;
		}
	}
}

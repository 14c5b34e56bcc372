/*
 * Moves data between a pipeline field holding an input stream and one holding a byte array, in
 * either direction. Each public method wraps the pipeline in a map view, checks that the source
 * key is present, and converts through a private helper. The result is written under the target
 * key, and any failure comes back as an IntegrationLiveException.
 */
package com.zallador.is.integrationlive.connector;

import com.zallador.is.integrationlive.IntegrationLiveException;
import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.util.ByteOutputBuffer;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class StreamsHandler
{
	/**
	 * Reads the stream under streamsFieldName to its end and stores the bytes under
	 * bytesFieldName; the stream entry is left in the pipeline, though it has been consumed.
	 */
	public static void convertStreamToBytes(IData pipeline, String streamsFieldName, String bytesFieldName) throws IntegrationLiveException
	{
		IDataMap pipe = new IDataMap(pipeline);
		if(!pipe.containsKey(streamsFieldName))
			throw new IntegrationLiveException("Error converting stream to bytes. The pipeline does not contain "+streamsFieldName+".");
		
		try
		{
			InputStream is = (InputStream) pipe.get(streamsFieldName);
			byte[] bytes = StreamsHandler.convertStreamToBytes(is);
	
			pipe.put(bytesFieldName, bytes);
		}
		catch(Exception e)
		{
			throw new IntegrationLiveException(e);
		}
	}
	
	/**
	 * Wraps the byte array in a memory-backed stream and optionally drops the byte field; a value
	 * that is not a byte[] fails the cast and is rethrown wrapped.
	 */
	public static void convertBytesToStream(IData pipeline, String bytesFieldName, String streamsFieldName, boolean removeBytes) throws IntegrationLiveException
	{
		IDataMap pipe = new IDataMap(pipeline);
		if(!pipe.containsKey(bytesFieldName))
			throw new IntegrationLiveException("Error converting bytes to stream. The pipeline does not contain "+bytesFieldName+".");
		
		try
		{
			byte[] bytes = (byte[]) pipe.get(bytesFieldName);
			InputStream is = StreamsHandler.convertBytesToStream(bytes);
			
			pipe.put(streamsFieldName, new BufferedInputStream(is));
			
			if(removeBytes)
				pipe.remove(bytesFieldName);
		}
		catch(Exception e)
		{
			throw new IntegrationLiveException(e);
		}
	}
	
	/**
	 * Copies the stream in 8192-byte chunks; the loop ends at the first read that returns zero or
	 * -1.
	 */
	private static byte[] convertStreamToBytes(InputStream is) throws IntegrationLiveException
	{
		byte buffer[] = new byte[8192];
		ByteOutputBuffer out = new ByteOutputBuffer();
		
		try
		{
			try
			{
				int read;
				
				while((read = is.read(buffer)) > 0)
				{
					out.write(buffer, 0, read);
				}
			}
			catch(EOFException eofE)
			{
				//end of file reached. ignore this exception.
			}
			
			// An EOFException is treated as the end of data, so whatever was buffered before it is
			// still returned.
			return out.toByteArray();
		} 
		catch(IOException ioe)
		{
			throw new IntegrationLiveException(ioe);
		}
	}
	
	private static InputStream convertBytesToStream(byte[] bytes)
	{
		return new ByteArrayInputStream(bytes);
	}
}

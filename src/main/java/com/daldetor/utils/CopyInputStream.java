/*
 * The constructor drains the given stream into an in-memory buffer in 256-byte reads; getIS then
 * wraps a fresh copy of those bytes in a new ByteArrayInputStream on each call, each starting at
 * position zero.
 */
package com.daldetor.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/*	Buffers a stream in memory so it can be read more than once	*/
public class CopyInputStream
{
	private InputStream inputStream;
	private ByteArrayOutputStream byteOutPutStream;
	
	public CopyInputStream(InputStream is)
	{
		inputStream = is;
		int reads;
		
		try
		{
			if (inputStream != null)
			{
				byteOutPutStream = new ByteArrayOutputStream();
				byte[] buf = new byte[256];
				while (-1 != (reads = inputStream.read(buf)))
				{
					byteOutPutStream.write(buf, 0, reads);
				}
			}
		} catch (Exception e) {
			// Any read failure drops the partial data, so getIS yields null, as it does for a null
			// input.
			byteOutPutStream = null;
		}
	}
		
	
	public InputStream getIS()
	{
		if (byteOutPutStream != null)
		{
			return new ByteArrayInputStream(byteOutPutStream.toByteArray());
		}
		return null;
	}
}

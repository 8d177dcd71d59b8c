// Stand-in for the Adobe AIR native-extension API (ships only inside the AIR runtime):
// bitmap data of 4 bytes a pixel, readable between acquire() and release().
package com.adobe.fre;

import java.nio.ByteBuffer;

public class FREBitmapData extends FREObject
{
	private final int width;
	private final int height;
	private final ByteBuffer bits;
	private boolean acquired;

	private FREBitmapData(int width, int height)
	{
		super(null);
		this.width = width;
		this.height = height;
		this.bits = ByteBuffer.allocate(width * height * 4);
	}

	public static FREBitmapData newBitmapData(int width, int height, boolean transparent,
			Byte[] fillColor)
	{
		FREBitmapData data = new FREBitmapData(width, height);
		for (int i = 0; i < data.bits.capacity(); i++)
		{
			data.bits.put(i, fillColor[i % 4]);
		}
		return data;
	}

	/**
	 * Only sets the flag that getBits checks, while AIR's acquire locks the bitmap for native
	 * access until release.
	 */
	public void acquire()
	{
		acquired = true;
	}

	public void release()
	{
		acquired = false;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public ByteBuffer getBits()
	{
		if (!acquired)
		{
			throw new IllegalStateException("bitmap data not acquired");
		}
		return bits.duplicate();
	}
}

/*
 * Decoded pixels with their size and orientation; reset clears every field.
 */
package com.draretra.bonfire.page;

import java.nio.ByteBuffer;

public class RawImage
{
	public ByteBuffer pixels;
	public int width;
	public int height;
	public int orientation;
	
	public void reset()
	{
		pixels = null;
		width = 0;
		height = 0;
		orientation = 0;
	}
}

/*
 * Pins down RgbMotionDetector.detect on 10x10 RGBA frames at level 10: no previous frame or
 * identical frames give no motion, 41 of 400 bytes changed by 5 give motion while 39 do not, a
 * change of 4 on every byte is ignored, and frames of different lengths count as motion.
 */
package com.dorrevex.extensions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class RgbMotionDetectorTest
{
	/** A 10x10 RGBA frame, 400 bytes, each 126. */
	private static byte[] frame()
	{
		byte[] pixels = new byte[400];
		Arrays.fill(pixels, (byte) 126);
		return pixels;
	}

	/** The frame with its first count bytes changed by delta; 126 + 4 crosses the signed limit. */
	private static byte[] changed(int count, int delta)
	{
		byte[] pixels = frame();
		for (int i = 0; i < count; i++)
		{
			// 126 + 4 = 130 casts to -126, so the changed-by-4 case checks that detect does not
			// take the plain signed difference of the stored bytes, which would be 252.
			pixels[i] = (byte) (126 + delta);
		}
		return pixels;
	}

	@Test
	public void reportsMotionWhenMoreThanTheLevelsShareOfBytesChanges()
	{
		RgbMotionDetector detector = new RgbMotionDetector(10, 0);
		assertFalse("no previous frame", detector.detect(null, frame(), 10, 10));
		assertFalse("identical frames", detector.detect(frame(), frame(), 10, 10));
		assertTrue("41 of 400 bytes changed", detector.detect(frame(), changed(41, 5), 10, 10));
		assertFalse("39 of 400 bytes changed", detector.detect(frame(), changed(39, 5), 10, 10));
		assertFalse("changed by 4", detector.detect(frame(), changed(400, 4), 10, 10));
		assertTrue("changed by 5", detector.detect(frame(), changed(400, 5), 10, 10));
		assertTrue("other lengths", detector.detect(frame(), new byte[404], 10, 10));
		assertTrue("level 150 is 100",
				new RgbMotionDetector(150, 0).detect(frame(), changed(400, -5), 10, 10));
	}
}

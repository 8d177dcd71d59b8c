/*
 * Runs the extension as an app would and prints each call with its result: start the camera,
 * convert a plain grey scene and one with a coloured block, compare the two with
 * RgbMotionDetector, then call again after stopCamera and dispose.
 */
package com.dorrevex.extensions;

import com.adobe.fre.AirRuntime;
import com.adobe.fre.FREBitmapData;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * How an AIR app uses the extension: the AIR runtime stand-in does the runtime's part and
 * Robolectric the device's. Run with: mvn -B -q test -Dtest=FullCameraExample
 */
@RunWith(RobolectricTestRunner.class)
public class FullCameraExample
{
	private AirRuntime runtime;

	private Object call(String name, Object... args)
	{
		Object result = runtime.call(name, args);
		String shown = String.valueOf(result);
		if (result instanceof FREBitmapData)
		{
			FREBitmapData bitmap = (FREBitmapData) result;
			bitmap.acquire();
			// getInt reads the first four bytes big-endian, so the hex shows R, G, B, A of pixel
			// (0,0).
			shown = String.format("bitmap %dx%d, RGBA of pixel (0,0) %08x", bitmap.getWidth(),
					bitmap.getHeight(), bitmap.getBits().getInt());
			bitmap.release();
		}
		System.out.println(name + Arrays.toString(args) + " -> " + shown);
		return result;
	}

	@Test
	public void run() throws Exception
	{
		System.out.println("device with a camera and a flash");
		runtime = new AirRuntime("com.dorrevex.extensions.fullCamera", null,
				Device.activity(true, true));
		call("isSupported");
		call("isFlashSupported");
		call("startCamera", 640, 480, 30);
		Device.createSurface();
		System.out.println("surface created");

		int[] grey = { 128, 128, 128 };
		int[] red = { 81, 90, 240 };
		byte[][] scenes = { Device.nv21(640, 480, grey, grey), Device.nv21(640, 480, grey, red) };
		byte[][] frames = new byte[2][];
		for (int i = 0; i < 2; i++)
		{
			Device.deliver(scenes[i]);
			System.out.println("NV21 frame of scene " + (i + 1) + " delivered");
			FREBitmapData bitmap = (FREBitmapData) call("getFrameBuffer");
			bitmap.acquire();
			// Copies the 1228800 RGBA bytes out before release.
			frames[i] = new byte[bitmap.getWidth() * bitmap.getHeight() * 4];
			bitmap.getBits().get(frames[i]);
			bitmap.release();
		}
		System.out.println("RgbMotionDetector(level 10) on the two frames -> motion "
				+ new RgbMotionDetector(10, 0).detect(frames[0], frames[1], 640, 480));

		call("currentFPS");
		call("stopCamera");
		// These calls after stopCamera show the stopped answers that FullCameraExtensionTest
		// asserts: -1, null and false.
		call("currentFPS");
		call("getFrameBuffer");
		call("startCamera", 640, 480);
		runtime.dispose();
		System.out.println("disposed");
	}
}

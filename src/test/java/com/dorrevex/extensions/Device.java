/*
 * Helpers that act on the static FullCameraExtensionContext.cameraSurfaceHandler, so
 * createSurface, camera and deliver need a startCamera call first; workers and assertEnded let a
 * test check that stopping or restarting ends the worker threads.
 */
package com.dorrevex.extensions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** The Android device's part, played through Robolectric: its features, surface and camera. */
final class Device
{
	static Activity activity(boolean camera, boolean flash)
	{
		setFeatures(camera, flash);
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	static void setFeatures(boolean camera, boolean flash)
	{
		// The features go on the application's package manager;
		// answersWhetherTheDeviceHasACameraAndAFlash calls this after the activity exists and
		// expects the new answers.
		PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
		shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, camera);
		shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
	}

	/** Creates the running camera's surface, as the device does once it is laid out. */
	static void createSurface()
	{
		ShadowSurfaceView view = Shadow.extract(FullCameraExtensionContext.cameraSurfaceHandler);
		ShadowSurfaceView.FakeSurfaceHolder holder = view.getFakeSurfaceHolder();
		// Firing surfaceCreated on every callback registered with the fake holder stands in for
		// the view being laid out.
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
		{
			callback.surfaceCreated(holder);
		}
	}

	/** The camera that the running CameraSurface opened. */
	static Camera camera()
	{
		// Reads the private _camera field by reflection, so renaming that field breaks these tests
		// at run time.
		return ReflectionHelpers.getField(FullCameraExtensionContext.cameraSurfaceHandler, "_camera");
	}

	/** The threads now in a CameraSurface's worker loop. */
	static List<Thread> workers()
	{
		List<Thread> workers = new ArrayList<>();
		// Counts the threads whose stack has a CameraSurface.run frame at this instant.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
		{
			for (StackTraceElement frame : thread.getValue())
			{
				if (frame.getClassName().equals(CameraSurface.class.getName())
						&& frame.getMethodName().equals("run"))
				{
					workers.add(thread.getKey());
				}
			}
		}
		return workers;
	}

	static void assertEnded(List<Thread> workers) throws InterruptedException
	{
		for (Thread worker : workers)
		{
			worker.join(10000);
			assertFalse("worker still running", worker.isAlive());
		}
	}

	/**
	 * Delivers the frame through the preview callback, as the camera does, until the worker has
	 * converted it; frames that come while the worker is busy are dropped.
	 */
	static void deliver(byte[] frame) throws InterruptedException
	{
		CameraSurface surface = FullCameraExtensionContext.cameraSurfaceHandler;
		// Cleared first, so only a conversion made during this call ends the loop.
		surface.isNewFrame = false;
		long end = System.currentTimeMillis() + 10000;
		while (!surface.isNewFrame && System.currentTimeMillis() < end)
		{
			shadowOf(camera()).invokePreviewCallback(frame);
			Thread.sleep(5);
		}
		assertTrue("no frame converted", surface.isNewFrame);
	}

	/** An NV21 frame of the background colour with a block of another in its top-left quarter. */
	static byte[] nv21(int width, int height, int[] backgroundYuv, int[] blockYuv)
	{
		// NV21 holds width*height Y bytes, then width*height/2 interleaved V,U bytes: 640x480
		// gives 307200 + 153600 = 460800.
		byte[] frame = new byte[width * height * 3 / 2];
		for (int row = 0; row < height; row++)
		{
			for (int col = 0; col < width; col++)
			{
				int[] yuv = row < height / 2 && col < width / 2 ? blockYuv : backgroundYuv;
				frame[row * width + col] = (byte) yuv[0];
				// Each 2x2 square of pixels shares one V,U pair: row 3, column 5 at width 640
				// gives 307200 + 640 + 4 = 307844. Widths and heights divisible by 4 keep every
				// pair inside one colour.
				int pair = width * height + row / 2 * width + (col & ~1);
				frame[pair] = (byte) yuv[2];
				frame[pair + 1] = (byte) yuv[1];
			}
		}
		return frame;
	}
}

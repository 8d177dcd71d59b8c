package com.dorrevex.extensions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;

import com.adobe.fre.AirRuntime;
import com.adobe.fre.FREBitmapData;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class FullCameraExtensionTest
{
	private static final String ID = "com.dorrevex.extensions.fullCamera";

	private Activity activity;
	private AirRuntime runtime;

	@Before
	public void createContext() throws Exception
	{
		activity = Device.activity(true, true);
		runtime = new AirRuntime(ID, null, activity);
	}

	@After
	public void dispose()
	{
		runtime.dispose();
	}

	private double currentFPS()
	{
		return ((Number) runtime.call("currentFPS")).doubleValue();
	}

	/** The RGBA colour of Y, U, V by the conversion's formulas. */
	private static int[] rgba(int[] yuv)
	{
		double y = yuv[0], u = yuv[1] - 128, v = yuv[2] - 128;
		double[] rgb = { y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u };
		int[] rgba = { 0, 0, 0, 255 };
		for (int c = 0; c < 3; c++)
		{
			rgba[c] = (int) Math.max(0, Math.min(255, Math.round(rgb[c])));
		}
		return rgba;
	}

	@Test
	public void contextFromTheDescriptorOffersTheSixFunctions()
	{
		assertEquals(Set.of("startCamera", "stopCamera", "getFrameBuffer", "isSupported",
				"isFlashSupported", "currentFPS"), runtime.functionNames());
	}

	@Test
	public void answersWhetherTheDeviceHasACameraAndAFlash()
	{
		Device.setFeatures(true, false);
		assertEquals(true, runtime.call("isSupported"));
		assertEquals(false, runtime.call("isFlashSupported"));
		Device.setFeatures(false, true);
		assertEquals(false, runtime.call("isSupported"));
		assertEquals(true, runtime.call("isFlashSupported"));
	}

	@Test
	public void capturesConvertedFramesUntilStopped() throws Exception
	{
		int[] grey = { 128, 128, 128 };
		int[] colour = { 160, 60, 240 };
		assertEquals(true, runtime.call("startCamera", 640, 480, 30));
		Device.createSurface();
		byte[] frame = Device.nv21(640, 480, grey, colour);
		// Each frame hands the one buffer back to the camera once
		ShadowCamera camera = shadowOf(Device.camera());
		camera.invokePreviewCallback(frame);
		assertEquals(2, camera.getAddedCallbackBuffers().size());
		Device.deliver(frame);

		FREBitmapData bitmap = (FREBitmapData) runtime.call("getFrameBuffer");
		bitmap.acquire();
		assertEquals(640, bitmap.getWidth());
		assertEquals(480, bitmap.getHeight());
		ByteBuffer bits = bitmap.getBits();
		for (int i = 0; i < 640 * 480; i++)
		{
			// Pixel i lies at row i/640, column i%640; the block is the top-left 240 rows by 320
			// columns, as nv21 draws it.
			int[] expected = rgba(i / 640 < 240 && i % 640 < 320 ? colour : grey);
			for (int c = 0; c < 4; c++)
			{
				// & 255 reads the signed byte as 0..255, and a difference of 1 is allowed for
				// rounding.
				assertEquals("pixel " + i, expected[c], bits.get(i * 4 + c) & 255, 1);
			}
		}
		bitmap.release();
		assertTrue(currentFPS() > 0);

		// Taken before stopping, as the workers may be gone afterwards and an empty list would
		// prove nothing.
		List<Thread> workers = Device.workers();
		runtime.call("stopCamera");
		Device.assertEnded(workers);
		// Once stopped, currentFPS is -1, there is no frame buffer, and startCamera with width and
		// height only answers false.
		assertEquals(-1.0, currentFPS(), 0);
		assertNull(runtime.call("getFrameBuffer"));
		assertEquals(false, runtime.call("startCamera", 640, 480));
	}

	@Test
	public void startCaptureChoosesTheNearestSizeAndRateTorchAndFocus()
	{
		// The asserts rely on the camera the extension opens sharing these parameters with this
		// Camera.open(); flatten and unflatten in finally restore them for later tests.
		Camera.Parameters params = Camera.open().getParameters();
		String defaults = params.flatten();
		try
		{
			ShadowCamera.ShadowParameters shadow = Shadow.extract(params);
			shadow.initSupportedPreviewSizes();
			shadow.addSupportedPreviewSize(1280, 720);
			shadow.addSupportedPreviewSize(800, 600);
			shadow.addSupportedPreviewSize(320, 240);
			// Supported rates are given as the raw parameter, in thousandths of a frame per second
			// as the Camera API uses.
			params.set("preview-fps-range-values", "(15000,30000),(24000,24000),(10000,20000)");
			shadow.setSupportedFlashModes("off", "torch");
			shadow.setSupportedFocusModes("auto", "continuous-video");
			// A request of 640x500 at 22 expects 800x600 out of 1280x720, 800x600 and 320x240, and
			// the (24000,24000) range over (15000,30000) and (10000,20000).
			runtime.call("startCamera", 640, 500, 22);
			Device.createSurface();
			assertEquals(600, params.getPreviewSize().height);
			int[] range = new int[2];
			params.getPreviewFpsRange(range);
			assertArrayEquals(new int[] { 24000, 24000 }, range);
			assertEquals("torch", params.getFlashMode());
			assertEquals("continuous-video", params.getFocusMode());

			// Without torch or continuous-video: the flash mode stays, the focus becomes auto
			shadow.setSupportedFlashModes("off", "on");
			params.setFlashMode("off");
			shadow.setSupportedFocusModes("macro", "auto");
			params.setFocusMode("macro");
			runtime.call("startCamera", 640, 500, 22);
			Device.createSurface();
			assertEquals("off", params.getFlashMode());
			assertEquals("auto", params.getFocusMode());
		}
		finally
		{
			params.unflatten(defaults);
		}
	}

	@Test
	public void startingAgainReleasesThePreviousCameraAndItsWorker() throws Exception
	{
		runtime.call("startCamera", 640, 480, 30);
		CameraSurface surface = FullCameraExtensionContext.cameraSurfaceHandler;
		Camera camera = Device.camera();
		List<Thread> workers = Device.workers();
		runtime.call("startCamera", 640, 480, 30);
		// The second start has released the first camera, taken the old surface off its parent and
		// ended its worker.
		assertTrue(shadowOf(camera).isReleased());
		assertNull(surface.getParent());
		Device.assertEnded(workers);

		// The surface opening its camera again
		surface = FullCameraExtensionContext.cameraSurfaceHandler;
		camera = Device.camera();
		workers = Device.workers();
		// Calling createCameraSurface directly on the running surface must also release the camera
		// it already holds and end its worker.
		surface.createCameraSurface();
		assertTrue(shadowOf(camera).isReleased());
		Device.assertEnded(workers);
	}

	@Test
	public void stopPreviewPausesAndStartPreviewResumes()
	{
		runtime.call("startCamera", 640, 480, 30);
		Device.createSurface();
		CameraSurface surface = FullCameraExtensionContext.cameraSurfaceHandler;
		surface.stopPreview();
		assertFalse(shadowOf(Device.camera()).isPreviewing());
		assertEquals(-1.0, currentFPS(), 0);
		surface.startPreview();
		assertTrue(shadowOf(Device.camera()).isPreviewing());
		assertTrue(currentFPS() > 0);
	}

	@Test
	public void disposingReleasesTheRunningCameraWhicheverDisposeRunsFirst() throws Exception
	{
		// AIR disposes of the context, then the extension, which finds nothing to release
		runtime.call("startCamera", 640, 480, 30);
		Camera camera = Device.camera();
		runtime.dispose();
		assertTrue(shadowOf(camera).isReleased());
		// Both statics end null, so the extension's dispose that follows finds nothing left to
		// release.
		assertNull(FullCameraExtensionContext.cameraSurfaceHandler);
		assertNull(CameraSurface.captureContext);

		// The extension first, then the context, which finds nothing to release
		runtime = new AirRuntime(ID, null, activity);
		runtime.call("startCamera", 640, 480, 30);
		camera = Device.camera();
		// A new FullCameraExtension instance can dispose of the running camera because that state
		// is static; the @After dispose then releases nothing.
		new FullCameraExtension().dispose();
		assertTrue(shadowOf(camera).isReleased());
		assertNull(FullCameraExtensionContext.cameraSurfaceHandler);
		assertNull(CameraSurface.captureContext);
	}
}

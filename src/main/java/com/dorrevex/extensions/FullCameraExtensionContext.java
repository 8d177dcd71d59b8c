/*
 * Exposes the extension's functions by name, and on disposal releases the camera held in a static
 * field that every context instance shares.
 */
package com.dorrevex.extensions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.dorrevex.extensions.functions.CurrentFPSFunction;
import com.dorrevex.extensions.functions.GetFrameBufferFunction;
import com.dorrevex.extensions.functions.StartCameraFunction;
import com.dorrevex.extensions.functions.StopCameraFunction;
import com.dorrevex.extensions.functions.isFlashSupportedFunction;
import com.dorrevex.extensions.functions.isSupportedFunction;

import java.util.HashMap;
import java.util.Map;

public class FullCameraExtensionContext extends FREContext
{
	/**
	 * Shared reference to the camera surface used by the extension functions
	 */
	public static CameraSurface cameraSurfaceHandler = null;
	

	@Override
	public Map<String, FREFunction> getFunctions()
	{
		// The string keys are the names callers use to invoke each function, so renaming one
		// breaks calls made by the old name.
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put("startCamera", new StartCameraFunction());
		functions.put("stopCamera", new StopCameraFunction());
		functions.put("getFrameBuffer", new GetFrameBufferFunction());
		functions.put("isSupported", new isSupportedFunction());
		functions.put("isFlashSupported", new isFlashSupportedFunction());
		functions.put("currentFPS", new CurrentFPSFunction());
		return functions;
	}
	
	@Override
	public void dispose()
	{
		// Because the static fields are cleared afterwards, a second dispose finds null and does
		// nothing.
		CameraSurface capt = FullCameraExtensionContext.cameraSurfaceHandler;
		if (capt != null)
		{
			// Stops the worker thread and releases the camera before both static references are
			// dropped.
			capt.destroyCameraSurface();
			CameraSurface.captureContext = null;
			FullCameraExtensionContext.cameraSurfaceHandler = null;
		}
	}
}

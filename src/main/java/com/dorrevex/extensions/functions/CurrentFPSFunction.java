/*
 * Reports the active camera surface's frame rate to the runtime. It reads the shared static
 * handler that StartCameraFunction sets and StopCameraFunction clears.
 */
package com.dorrevex.extensions.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.dorrevex.extensions.CameraSurface;
import com.dorrevex.extensions.FullCameraExtensionContext;

public class CurrentFPSFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		FREObject result = null;

		try {
			CameraSurface capt = FullCameraExtensionContext.cameraSurfaceHandler;
			// -1 means no camera is running. A FREWrongThreadException leaves the result null.
			if (capt != null)
				result = FREObject.newObject(capt.getCurrentFPS());
			else 
				result = FREObject.newObject(-1);
		
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}
		return result;
	}
}

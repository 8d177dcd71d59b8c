package com.dorrevex.extensions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class FullCameraExtension implements FREExtension
{
	/**
	 * Must be called since the extension activation
	 */
	public void initialize() { }
	
	/**
	 * Must free all resources initilised since initialisation of the extension
	 */
	public void dispose()
	{
		CameraSurface capt = FullCameraExtensionContext.cameraSurfaceHandler;
		// Both static references are cleared after the release, so a later context starts
		// without the old surface.
		if (capt != null)
		{
			capt.destroyCameraSurface();
			CameraSurface.captureContext = null;
			FullCameraExtensionContext.cameraSurfaceHandler = null;
		}
	}

	/**
	 * Whenever new context is demanded from the ANE, a new instance of it is
	 * created and returned here
	 */
	public FREContext createContext(String extId)
	{
		return new FullCameraExtensionContext();
	}
}

/*
 * Copies the current camera frame into a new runtime bitmap sized to the surface's frame and
 * returns it.
 */
package com.dorrevex.extensions.functions;

import android.util.Log;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dorrevex.extensions.CameraSurface;
import com.dorrevex.extensions.FullCameraExtensionContext;

import java.nio.ByteBuffer;

public class GetFrameBufferFunction implements FREFunction {

	private static final String TAG = "FullCameraExtension";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {	
		FREBitmapData returnValue = null;
		
		try {
			CameraSurface capt = FullCameraExtensionContext.cameraSurfaceHandler;

			Byte[] fillColor = new Byte[] { (byte)0xFF, 0x00, 0x00,(byte) 0xFF };
			returnValue = FREBitmapData.newBitmapData(capt.getFrameWidth(),
					capt.getFrameHeight(), false, fillColor);
			// Acquiring locks the bitmap so getBits gives direct access to its pixels for
			// grabFrame to write. Release must follow.
			returnValue.acquire();
			
			ByteBuffer pixels = returnValue.getBits();
			
			capt.grabFrame(pixels);

			returnValue.release();
		} catch (Exception e) {
			// Errors are only logged. With no surface set, the first call on it throws, so null is
			// returned.
			Log.i(TAG, "Exception grab : " + e.toString());
		}
		
		return returnValue;
	}
}

/*
 * Removes the active camera surface from the activity's content layout, destroys it and clears
 * both shared statics. With no surface set, it does nothing. StartCameraFunction also calls it to
 * reset state.
 */
package com.dorrevex.extensions.functions;

import android.util.Log;
import android.widget.FrameLayout;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dorrevex.extensions.CameraSurface;
import com.dorrevex.extensions.FullCameraExtensionContext;

public class StopCameraFunction implements FREFunction {

	private static final String TAG = "FullCameraExtension";
	public static final String KEY = "disposeANE";

	public StopCameraFunction() {
	}

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		Log.i(TAG, "disposing extension");

		CameraSurface capt = FullCameraExtensionContext.cameraSurfaceHandler;

		if (capt != null) {
			FrameLayout view = context.getActivity().getWindow()
					.getDecorView().findViewById(android.R.id.content);
			view.removeView(capt);
			capt.destroyCameraSurface();
			CameraSurface.captureContext = null;
			FullCameraExtensionContext.cameraSurfaceHandler = null;
		}

		// Returns null to the runtime in every case, so the caller gets no status.
		return null;
	}

}

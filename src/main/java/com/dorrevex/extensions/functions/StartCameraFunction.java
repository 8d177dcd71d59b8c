/*
 * Starts a camera preview for the runtime. It tears down any previous surface, creates a new
 * CameraSurface on the activity, attaches it to the content layout and configures it with the
 * requested width, height and frame rate. The surface and runtime context are published in statics
 * that the other functions read. The result is true only when setup finishes without an exception.
 */
package com.dorrevex.extensions.functions;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.dorrevex.extensions.CameraSurface;
import com.dorrevex.extensions.FullCameraExtensionContext;

public class StartCameraFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		FREObject result = null;
		CameraSurface capt = null;
		Boolean isOk = false;

		try {
			// Arguments are width, height and fps in that order. Fewer than three throws, and the
			// call reports false.
			int width = args[0].getAsInt();
			int height = args[1].getAsInt();
			int fps = args[2].getAsInt();
			
			// A camera that is already running is stopped first, as stopCamera does
			new StopCameraFunction().call(context, args);
			CameraSurface.captureContext = context;

			FullCameraExtensionContext.cameraSurfaceHandler = new CameraSurface(
					context.getActivity());
			capt = FullCameraExtensionContext.cameraSurfaceHandler;

			FrameLayout view = context.getActivity().getWindow()
					.getDecorView().findViewById(android.R.id.content);
			// A 1 by 1 pixel size keeps the attached surface nearly invisible on screen.
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(1, 1);
			view.addView(capt, lp);

			capt.createCameraSurface();

			if (capt != null) {
				capt.setupCameraSurface(width, height, fps);
				isOk = true;
			}
		} catch (Exception e) {

			// On any failure, take the surface out of the layout, tear it down and clear both
			// statics, so the FPS call reports -1.
			if (capt != null) {
				if (capt.getParent() != null) {
					((ViewGroup) capt.getParent()).removeView(capt);
				}
				capt.destroyCameraSurface();
				CameraSurface.captureContext = null;
				FullCameraExtensionContext.cameraSurfaceHandler = null;
			}
		}

		try {
			result = FREObject.newObject(isOk);
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}
		return result;
	}
}

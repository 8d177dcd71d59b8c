/*
 * Answers whether the device declares the camera flash system feature, as a runtime Boolean.
 */
package com.dorrevex.extensions.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class isFlashSupportedFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject result = null;
		try {

			if (context.getActivity().getPackageManager()
					.hasSystemFeature("android.hardware.camera.flash")) {
				result = FREObject.newObject(true);
			} else {
				result = FREObject.newObject(false);}
		} catch (FREWrongThreadException e) {
			// A FREWrongThreadException is printed and leaves the result null.
			e.printStackTrace();
		}
		return result;
	}
}

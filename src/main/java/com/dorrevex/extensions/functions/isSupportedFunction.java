/*
 * Returns a boolean FREObject telling the app whether the activity's package manager declares the
 * camera feature; the arguments are ignored.
 */
package com.dorrevex.extensions.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class isSupportedFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject result = null;
		try {

			// Reports whether the device declares the back camera that Camera.open() opens.
			if (context.getActivity().getPackageManager()
					.hasSystemFeature("android.hardware.camera")) {
				result = FREObject.newObject(true);
			} else {
				result = FREObject.newObject(false);}
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}
		return result;
	}
}

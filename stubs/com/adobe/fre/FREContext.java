// Stand-in for the Adobe AIR native-extension API (ships only inside the AIR runtime):
// an extension context, which the runtime gives the app's activity.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public abstract class FREContext
{
	/** Set by the runtime (AirRuntime) when it creates the context. */
	Activity activity;

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity()
	{
		return activity;
	}
}

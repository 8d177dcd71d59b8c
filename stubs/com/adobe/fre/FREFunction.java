// Stand-in for the Adobe AIR native-extension API (ships only inside the AIR runtime):
// a function that the app calls by name.
package com.adobe.fre;

public interface FREFunction
{
	FREObject call(FREContext context, FREObject[] args);
}

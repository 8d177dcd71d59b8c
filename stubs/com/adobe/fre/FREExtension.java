// Stand-in for the Adobe AIR native-extension API (ships only inside the AIR runtime):
// the extension's entry point, which the runtime creates from extension.xml.
package com.adobe.fre;

public interface FREExtension
{
	void initialize();

	FREContext createContext(String contextType);

	void dispose();
}

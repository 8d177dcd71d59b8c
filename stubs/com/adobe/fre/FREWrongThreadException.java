// Stand-in for the Adobe AIR native-extension API (ships only inside the AIR runtime).
package com.adobe.fre;

public class FREWrongThreadException extends Exception
{
}

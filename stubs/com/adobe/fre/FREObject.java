// Stand-in for the Adobe AIR native-extension API (ships only inside the AIR runtime):
// a value passed between the app and the extension.
package com.adobe.fre;

public class FREObject
{
	final Object value;

	FREObject(Object value)
	{
		this.value = value;
	}

	/**
	 * These never throw here, unlike AIR, which throws FREWrongThreadException when called off the
	 * thread it called the function on.
	 */
	public static FREObject newObject(int value) throws FREWrongThreadException
	{
		return new FREObject(value);
	}

	public static FREObject newObject(double value) throws FREWrongThreadException
	{
		return new FREObject(value);
	}

	public static FREObject newObject(boolean value) throws FREWrongThreadException
	{
		return new FREObject(value);
	}

	public int getAsInt()
	{
		if (!(value instanceof Integer))
		{
			throw new IllegalStateException("not an int: " + value);
		}
		return (Integer) value;
	}
}

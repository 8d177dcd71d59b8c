// Stand-in for the Adobe AIR runtime's part in a native extension, which can't run here: it does
// for an app what AIR does. It reads extension.xml, creates the extension named there and one of
// its contexts, calls the context's functions by name with plain values, and disposes of both.
package com.adobe.fre;

import android.app.Activity;

import java.io.InputStream;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;

public class AirRuntime
{
	private final FREExtension extension;
	private final FREContext context;
	private final Map<String, FREFunction> functions;

	/** Creates the context of the given type of the extension with the given id. */
	public AirRuntime(String extensionId, String contextType, Activity activity) throws Exception
	{
		Document descriptor;
		try (InputStream in = AirRuntime.class.getResourceAsStream("/extension.xml"))
		{
			descriptor = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
		XPath xpath = XPathFactory.newInstance().newXPath();
		if (!extensionId.equals(xpath.evaluate("/extension/id", descriptor).trim()))
		{
			throw new IllegalArgumentException("extension not found: " + extensionId);
		}
		String initializer = xpath.evaluate("/extension/platforms/platform[@name='Android-ARM']"
				+ "/applicationDeployment/initializer", descriptor).trim();
		extension = (FREExtension) Class.forName(initializer).getDeclaredConstructor().newInstance();
		extension.initialize();
		context = extension.createContext(contextType);
		context.activity = activity;
		functions = context.getFunctions();
	}

	public Set<String> functionNames()
	{
		return functions.keySet();
	}

	/**
	 * Calls a function with int, double or boolean arguments, and returns its plain result, the
	 * FREBitmapData itself, or null.
	 */
	public Object call(String name, Object... args)
	{
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++)
		{
			objects[i] = new FREObject(args[i]);
		}
		FREObject result = functions.get(name).call(context, objects);
		return result == null || result instanceof FREBitmapData ? result : result.value;
	}

	/** Disposes of the context, then the extension, as AIR does when the app closes. */
	public void dispose()
	{
		context.dispose();
		extension.dispose();
	}
}

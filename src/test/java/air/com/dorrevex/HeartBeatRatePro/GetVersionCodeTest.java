/*
 * Captures System.out while GetVersionCode.main runs with no arguments and requires the output to
 * be exactly 1.4.1 followed by one line separator.
 */
package air.com.dorrevex.HeartBeatRatePro;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class GetVersionCodeTest
{
	@Test
	public void printsTheVersionAloneOnOneLine()
	{
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try
		{
			GetVersionCode.main(new String[0]);
		}
		finally
		{
			// Restoring the console in finally keeps later tests from printing into the buffer if
			// main throws.
			System.setOut(console);
		}
		assertEquals("1.4.1" + System.lineSeparator(), printed.toString());
	}
}

package air.com.dorrevex.HeartBeatRatePro;

/**
 * A tiny command line utility for printing the application version to the console.
 */
public class GetVersionCode
{
	public static void main(String[] args)
	{
		// Prints the bare version string, with nothing else on the line.
		System.out.println("1.4.1");
	}
}

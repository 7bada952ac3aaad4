import org.apache.log4j.BasicConfigurator;

import com.garvovia.utilities.NetworkUtilities;

/**
 * Prints the local IP address as seen on the route to each destination given on the command line,
 * with log4j's debug lines on the console.
 */
public class LocalIPAddressExample {

	/**
	 * @param args the destinations
	 */
	public static void main(String[] args) throws Exception {
		BasicConfigurator.configure();
		for (String destination : args) {
			System.out.println(destination + " -> " + NetworkUtilities.getLocalIPAddress(destination));
		}
	}
}

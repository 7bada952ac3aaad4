package com.garvovia.utilities;

import java.io.UncheckedIOException;
import java.net.DatagramSocket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

import org.apache.log4j.Logger;

/**
 * Provides methods useful when working with networks.
 * 
 */
public class NetworkUtilities {

	/**
	 * Port to be used in datagram connection when local machines IP address is discovered. 
	 * 
	 * The number has no special value and does not need to match any port 
	 * to be used later for other connections (e.g. in Socket connection).
	 */
	private static final int RANDOM_PORT = 55721;
	
	/**
	 * Logger
	 */
	private static Logger log = Logger.getLogger(NetworkUtilities.class.getName());

	/**
	 * Local IP address cache, so the discovery is done only on the first method invocation.
	 */
	private static String localIpAddress;

	/**
	 * Discovers the ip address of the local machine and caches it for subsequent calls.
	 * 
	 * The code uses a trick to resolve the IP Address (connecting a datagram socket to the given destination).
	 * 
	 * @param destination host used to determine the outgoing local address
	 * @return the currently valid local IP address of this machine 
	 */
	public static String getLocalIPAddress(String destination) throws UnknownHostException, SocketException {
		// Once an address is cached, later calls return it without using their destination
		// argument.
		if (localIpAddress != null)
			return localIpAddress;

		localIpAddress = discoverIPAddress(destination); 
		return localIpAddress;
	}

	/**
	 * Discovers the ip address of the local machine.
	 * 
	 * First a datagram socket is connected to the destination and its local address is used. If that answers
	 * the wildcard address, getLocalHost() is tried. If that still answers a loopback, wildcard or IPv6 address,
	 * the network interfaces are scanned for the first non-loopback IPv4 address.
	 * 
	 * @return the currently valid IP address of this machine
	 * 
	 * @throws UnknownHostException
	 * @throws SocketException
	 */
	private static String discoverIPAddress(String dest) throws UnknownHostException,
	SocketException {
		
		InetAddress address = null;
		
		InetAddress destination = InetAddress.getByName(dest);

		// Discover it with a socket
		DatagramSocket sock = new DatagramSocket();
		// Connecting a datagram socket sends no packet; it only picks the route, so
		// getLocalAddress() reports the local address of the interface that would reach the
		// destination. Where there is no route, connect throws and the wildcard address stays.
		try {
			sock.connect(destination, RANDOM_PORT);
		} catch (UncheckedIOException e) {
			log.debug("Can't connect the socket to " + dest + ": " + e.getMessage());
		}
		address = sock.getLocalAddress();
		sock.disconnect();
		sock.close();
		log.debug("The discovered local IP address is " + address.getHostAddress() + " using the socket to discover it");			
		// The wildcard address means the socket gave no specific local address, so other sources
		// are tried.
		if (address.isAnyLocalAddress()) {
			// Fall back to getLocalHost()
			address = InetAddress.getLocalHost();
			log.debug("The updated local IP address is " + address.getHostAddress() + " using getLocalHost() to discover it");
			// The interfaces are scanned only when getLocalHost() also gives a loopback, wildcard
			// or IPv6 address.
			if (address.isLoopbackAddress() || address.isAnyLocalAddress() || address instanceof Inet6Address) {
				// Still no usable address: scan the network interfaces
				log.debug("Listing all network interfaces");
				Enumeration<NetworkInterface> interfaces = null;
				// If the interfaces can't be read, the error is logged, the loop is skipped and
				// the getLocalHost() address is returned.
				try {
					interfaces = NetworkInterface.getNetworkInterfaces();
				} catch (SocketException e1) {
					log.error("Can't read Network Interfaces", e1);
				}
				boolean found = false;
				// The scan stops at the first non-loopback IPv4 address; if none is found, the
				// getLocalHost() address is kept even if it is loopback or IPv6.
				while (interfaces != null && interfaces.hasMoreElements() && !found) {
					NetworkInterface netIf = interfaces.nextElement();
					Enumeration<InetAddress> addresses = netIf.getInetAddresses();
					String displayName = netIf.getDisplayName();
					if (!addresses.hasMoreElements()) {
						log.debug("Interface " + displayName + " does not have any addresses");
						continue; // skipping interfaces that do not have any addresses
					}
					if (skipInterface(displayName)) {
						log.debug("Skipping interface " + displayName);
						continue; 
					}
					String interfaceDescToLog = "Interface " + displayName + "\r\n";
					interfaceDescToLog += "Display name: " + displayName + "\r\n";
					interfaceDescToLog += "Addresses of this interface are: \r\n";
					while (addresses.hasMoreElements()) {
						InetAddress a = addresses.nextElement();
						interfaceDescToLog +=  a.getHostAddress() + "\r\n";
						// The break means the log lists only the addresses read up to the chosen
						// one.
						if (!a.isLoopbackAddress() && !(a instanceof Inet6Address)) {
							address = a;
							found = true;
							break;
						}
					}
					log.debug(interfaceDescToLog);
				}
			}
		}
		log.debug("Selected address is " + address.getHostAddress()); 
		return address.getHostAddress();
	}

	/**
	 * Determines whether the method should skip discovery process for the network interface.
	 * 
	 * An interface is skipped when its name contains any of the excluded interface names.
	 * 
	 * @param displayName the name of the interface queried, the display name preferred
	 * @return true if interface should be skipped, false otherwise
	 */
	private static boolean skipInterface(String displayName) {	
		
		// Only the display name is lowercased here; each excluded name is matched as a substring
		// exactly as lowerCaseName() returns it.
		displayName = displayName.toLowerCase();
		
		for (ExcludedInterfaceNames iFace : ExcludedInterfaceNames.values()) {
			if (displayName.contains(iFace.lowerCaseName())) return true;
		}
		return false;
	}

}

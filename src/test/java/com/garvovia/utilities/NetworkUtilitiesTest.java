package com.garvovia.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.UnknownHostException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class NetworkUtilitiesTest {

	@BeforeEach
	public void clearCache() throws Exception {
		Field cache = NetworkUtilities.class.getDeclaredField("localIpAddress");
		cache.setAccessible(true);
		cache.set(null, null);
	}

	@Test
	public void answersTheAddressOnTheRouteAndCachesIt() throws Exception {
		assertEquals("127.0.0.1", NetworkUtilities.getLocalIPAddress("localhost"));
		assertEquals("127.0.0.1", NetworkUtilities.getLocalIPAddress("::1"));
	}

	@Test
	public void skipsInterfacesNamedAsExcludedInAnyCase() throws Exception {
		Method skip = NetworkUtilities.class.getDeclaredMethod("skipInterface", String.class);
		skip.setAccessible(true);
		assertTrue((Boolean) skip.invoke(null, "VMware Virtual Ethernet Adapter for VMnet8"));
		assertTrue((Boolean) skip.invoke(null, "docker0"));
		assertFalse((Boolean) skip.invoke(null, "eth0"));
	}

	@Test
	public void unknownDestinationThrows() {
		// A bracketed name that is no IPv6 literal fails without a DNS query leaving the machine.
		assertThrows(UnknownHostException.class, () -> NetworkUtilities.getLocalIPAddress("[no-such-host.invalid]"));
	}
}

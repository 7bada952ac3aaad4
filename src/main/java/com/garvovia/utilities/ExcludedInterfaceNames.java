package com.garvovia.utilities;

import java.util.Locale;

/**
 * Names standing in the display names of virtual or host-only network adapters, whose addresses
 * other machines can't reach, so their interfaces are skipped when the local IP address is discovered.
 * 
 */
public enum ExcludedInterfaceNames {

	/** VMware adapters on Windows and macOS */
	VMWARE,
	/** VMware adapters on Linux (vmnet1, vmnet8) */
	VMNET,
	/** VirtualBox host-only adapters on Windows */
	VIRTUALBOX,
	/** VirtualBox host-only adapters on Linux and macOS (vboxnet0) */
	VBOX,
	/** Docker bridges (docker0) */
	DOCKER;

	/**
	 * Gives the name in lower case, independent of the default locale.
	 * 
	 * @return the name of this constant in lower case
	 */
	public String lowerCaseName() {
		return name().toLowerCase(Locale.ROOT);
	}
}

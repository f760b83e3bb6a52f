// Stand-in of the host program: the device database queries about patched devices. The stand-in
// knows no patch: no device is patched and no patch firmware exists.
package com.st.microxplorer.db;

import java.util.List;

public class DbFinder {
	public static boolean isPatchedMcu(String sMcuName) {
		return false;
	}

	/** The firmware packages of the current patch, null when there is none. */
	public static List<String> getPatchedMcuFirmware() {
		return null;
	}

	/** True when the firmware package comes with a patch. */
	public static boolean mcuPatchFirmware(String sFirmwareName) {
		return false;
	}
}

// Stand-in of the host program: the host's version.
package com.st.microxplorer.maingui;

public class About {
	public static String getVersion() {
		return "4.16.0";
	}
}

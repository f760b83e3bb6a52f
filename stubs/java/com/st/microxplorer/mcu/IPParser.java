// Stand-in of the host program: the condition checker of one IP. A condition holds when one of the
// IP's properties in the configuration has it as value ("SYS.Debug=JTAG" makes "JTAG" hold for SYS).
package com.st.microxplorer.mcu;

public class IPParser {
	private String m_sIpName;

	IPParser(String sIpName) {
		m_sIpName = sIpName;
	}

	public boolean checkCondition(String sCondition) {
		for (String sKey : Mcu.getMcu().getProperties().stringPropertyNames()) {
			if (sKey.startsWith(m_sIpName + ".") && Mcu.getMcu().getProperty(sKey, "").equals(sCondition)) {
				return true;
			}
		}
		return false;
	}
}

// Stand-in of the host program: one IP (peripheral) of the configuration, named as in the project
// file ("USART2", "GPIO", "SYS").
package com.st.microxplorer.mcu;

public class IP {
	private String m_sName;
	public IPParser parser;

	IP(String sName) {
		m_sName = sName;
		parser = new IPParser(sName);
	}

	public String getName() {
		return m_sName;
	}

	/** The stand-in only knows the IPs the project file lists as used. */
	public boolean isUsed() {
		return true;
	}
}

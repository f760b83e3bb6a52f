// Stand-in of the host program: the clock tree, reduced to the bus frequencies the project file
// gives ("RCC.AHBFreq_Value").
package com.st.microxplorer.mcu;

public class RCCService {
	/** The frequency of the bus in Hz, 0 when the project file does not give it. */
	public double getBusFrequency(String sBus) {
		return Double.parseDouble(Mcu.getMcu().getProperty("RCC." + sBus + "Freq_Value", "0"));
	}
}

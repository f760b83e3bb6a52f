// Stand-in of the host program: the names of the property-change events the Mcu fires.
package com.st.microxplorer.mcu;

public interface McuChangeEvents {
	String ChangeConfigCte = "changeConfig";
	String CloseConfigCte = "CloseConfig";
	String StartNewConfigCte = "startNewConfig";
	String EndLoadConfigCte = "endLoadConfig";
}

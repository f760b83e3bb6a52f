// Stand-in of the host program: the interface of the window change events. The plug-in uses none
// of them, so it is empty here.
package com.st.microxplorer.util;

public interface GuiChangeEvents {
}

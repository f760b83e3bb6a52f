// Stand-in of the host program: the main window as the plug-ins reach it.
package com.st.microxplorer.maingui;

public interface IMainFrame {
	MainPanel getMainPanel();
}

// Stand-in of the host program: the main window's tool bar area as a plug-in sees it.
package com.st.microxplorer.plugin;

import javax.swing.JToolBar;

public interface IPluginToolBar {
	/** Inserts a plug-in tool bar at the given position of the tool bar area. */
	void addCustomToolBar(JToolBar clToolBar, int iPosition);
}

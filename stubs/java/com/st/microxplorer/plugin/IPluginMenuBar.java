// Stand-in of the host program: the main window's menu bar as a plug-in sees it.
package com.st.microxplorer.plugin;

import javax.swing.JMenu;

public interface IPluginMenuBar {
	/** Inserts a plug-in menu at the given position of the menu bar. */
	void addCustomMenu(JMenu clMenu, int iPosition);
}

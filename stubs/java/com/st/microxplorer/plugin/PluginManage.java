// Stand-in of the host program: keeps the registered plug-in views. Registering one adds its menu
// and tool bar to the main window, then starts the typed commands given on the command line.
package com.st.microxplorer.plugin;

import com.st.microxplorer.maingui.STM32CubeMX;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

public class PluginManage {
	private static List<PluginView> m_clPlugins = new ArrayList<PluginView>();

	public static void addDebugPluginView(PluginView clView) {
		m_clPlugins.add(clView);
		try {
			SwingUtilities.invokeAndWait(() -> {
				clView.addToMenuBar(STM32CubeMX.getMainFrame());
				clView.addToToolBar(STM32CubeMX.getMainFrame());
				STM32CubeMX.getMainFrame().revalidate();
			});
		} catch (Exception clException) {
			throw new IllegalStateException(clException);
		}
		STM32CubeMX.runPendingCommands();
	}

	public static List<PluginView> getPlugins() {
		return m_clPlugins;
	}

	/** The plug-ins reached through host menus: none in the stand-in. */
	public static List<PluginView> getPluginsMenu() {
		return new ArrayList<PluginView>();
	}
}

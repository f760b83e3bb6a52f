// Stand-in of the host program: window helpers (the window icon and an option dialog).
package com.st.microxplorer.util;

import java.awt.Component;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.JOptionPane;

public class GuiUtils {
	private static final Image m_clIcon = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);

	public static Image getMicroXplorerIcon() {
		return m_clIcon;
	}

	/** Shows a message with the buttons of the option type; the window icon is not used here. */
	public static int showOptionDialog(Component clParent, String sMessage, String sTitle, int iOptionType, int iMessageType, Image clIcon) {
		return JOptionPane.showOptionDialog(clParent, sMessage, sTitle, iOptionType, iMessageType, null, null, null);
	}
}

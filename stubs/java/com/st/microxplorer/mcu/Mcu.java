// Stand-in of the host program: the current configuration. It holds the properties of the project
// file (a Java properties file: "Mcu.Name", "Mcu.Family", "Mcu.IP0"..., "RCC.AHBFreq_Value",
// "ProjectManager.*"...), exists before any load, and fires the configuration events to its
// listeners.
package com.st.microxplorer.mcu;

import com.st.microxplorer.maingui.About;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class Mcu implements McuChangeEvents {
	private static final List<String> MiddlewareNamesCte = Arrays.asList("FATFS", "FREERTOS", "LWIP", "USB_DEVICE", "USB_HOST");
	private static Mcu m_clMcu = new Mcu();

	private Properties m_clProperties = new Properties();
	private String m_sBoardName = "";
	private boolean m_bBoardLoaded = false;
	private PropertyChangeSupport m_clSupport = new PropertyChangeSupport(this);
	private RCCService m_clRCCService = new RCCService();

	public static Mcu getMcu() {
		return m_clMcu;
	}

	/** The version of the host program that wrote the loaded file, else the running version. */
	public static String getMxVersionLoaded() {
		return m_clMcu.getProperty("ProjectManager.FileMxVersion", About.getVersion());
	}

	/** Replaces the configuration with the project file's, then fires "changeConfig". */
	public void load(String sPath) throws IOException {
		m_clProperties.clear();
		m_bBoardLoaded = false;
		merge(sPath);
	}

	/** Adds the project file's properties to the configuration, then fires "changeConfig". */
	public void merge(String sPath) throws IOException {
		try (InputStream clIn = new FileInputStream(sPath)) {
			m_clProperties.load(clIn);
		}
		m_sBoardName = getProperty("board", "");
		m_clSupport.firePropertyChange(ChangeConfigCte, null, sPath);
	}

	public void save(String sPath) throws IOException {
		try (OutputStream clOut = new FileOutputStream(sPath)) {
			m_clProperties.store(clOut, null);
		}
	}

	/** Empties the configuration, then fires "CloseConfig". */
	public void close() {
		m_clProperties.clear();
		m_sBoardName = "";
		m_bBoardLoaded = false;
		m_clSupport.firePropertyChange(CloseConfigCte, null, null);
	}

	Properties getProperties() {
		return m_clProperties;
	}

	public String getProperty(String sKey, String sDefault) {
		return m_clProperties.getProperty(sKey, sDefault);
	}

	public void setProperty(String sKey, String sValue) {
		m_clProperties.setProperty(sKey, sValue);
	}

	public String getName() {
		return getProperty("Mcu.Name", "");
	}

	public String getFamily() {
		return getProperty("Mcu.Family", "");
	}

	public String getMcuSubFamily() {
		return getProperty("Mcu.SubFamily", "");
	}

	public String getPackage() {
		return getProperty("Mcu.Package", "");
	}

	public int getPinNumber() {
		return Integer.parseInt(getProperty("Mcu.PinsNb", "0"));
	}

	public String getBoardName() {
		return m_sBoardName;
	}

	public void setBoardName(String sBoardName) {
		m_sBoardName = sBoardName;
	}

	public boolean isBoardLoaded() {
		return m_bBoardLoaded;
	}

	public void setBoardLoaded(boolean bBoardLoaded) {
		m_bBoardLoaded = bBoardLoaded;
	}

	/** Families with the HAL drivers; a file that does not say has them. */
	public boolean isHALSupported() {
		return Boolean.parseBoolean(getProperty("Mcu.HALSupported", "true"));
	}

	/** The used IPs, in the order of "Mcu.IP0".."Mcu.IP<Mcu.IPNb - 1>". */
	public List<IP> getUsedIPs() {
		List<IP> clList = new ArrayList<IP>();
		int iNb = Integer.parseInt(getProperty("Mcu.IPNb", "0"));
		for (int i = 0; i < iNb; i++) {
			String sName = getProperty("Mcu.IP" + i, "");
			clList.add(MiddlewareNamesCte.contains(sName) ? new Middleware(sName) : new IP(sName));
		}
		return clList;
	}

	/** The used IP of that name, or null. */
	public IP getIP(String sName) {
		for (IP clIp : getUsedIPs()) {
			if (clIp.getName().equals(sName)) {
				return clIp;
			}
		}
		return null;
	}

	/** The used IPs of a group: the group is the name without its instance number ("USART2" is a "USART"). */
	public List<IP> getIPs(String sGroup) {
		List<IP> clList = new ArrayList<IP>();
		for (IP clIp : getUsedIPs()) {
			if (clIp.getName().equals(sGroup) || clIp.getName().replaceAll("[0-9]+$", "").equals(sGroup)) {
				clList.add(clIp);
			}
		}
		return clList;
	}

	public List<Middleware> getMiddlewares() {
		List<Middleware> clList = new ArrayList<Middleware>();
		for (IP clIp : getUsedIPs()) {
			if (clIp instanceof Middleware) {
				clList.add((Middleware) clIp);
			}
		}
		return clList;
	}

	public RCCService getRCCService() {
		return m_clRCCService;
	}

	public void addPropertyChangeListener(PropertyChangeListener clListener) {
		m_clSupport.addPropertyChangeListener(clListener);
	}

	/** The support the configuration events go through; their source is this Mcu. */
	public PropertyChangeSupport getExternalBoundSupport() {
		return m_clSupport;
	}
}

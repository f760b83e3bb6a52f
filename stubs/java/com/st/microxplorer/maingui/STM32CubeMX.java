// Stand-in of the host program: the main class and main window (File menu, tool bars, the plug-in
// menus and tool bars). Options: "-s FILE" runs the typed commands of a file, "-i" those typed on
// the standard input; they start once a plug-in is registered. The host adds the commands
// "config load FILE", "config save FILE", "patch install FOLDER" (fires PATCH_INSTALLED, as
// installing a patch does) and "exit". Settings: the database folder is the
// "host.db" system property (default db/), the firmware repository "host.repository" (default
// stubs/repository); user preferences go to java.util.prefs.
package com.st.microxplorer.maingui;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.plugin.IPluginMenuBar;
import com.st.microxplorer.plugin.IPluginToolBar;
import com.st.microxplorer.util.CommandLineManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public class STM32CubeMX extends JFrame implements IMainFrame, IPluginMenuBar, IPluginToolBar {
	private static STM32CubeMX m_clMainFrame;
	private static PreferencesAccessor m_clPreferences = new PreferencesAccessor();
	/** The typed commands waiting for a plug-in to be registered. */
	private static BufferedReader m_clPendingCommands;

	private MainPanel m_clMainPanel;
	private JMenuBar m_clMenuBar = new JMenuBar();
	private JPanel m_clToolBars = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

	private STM32CubeMX() {
		m_clMainPanel = new MainPanel(this);
		m_clMenuBar.add(m_clMainPanel.getFileMenu());
		setJMenuBar(m_clMenuBar);
		m_clToolBars.add(m_clMainPanel.getToolBar());
		add(m_clToolBars, BorderLayout.NORTH);
		add(m_clMainPanel, BorderLayout.CENTER);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent clEvent) {
				m_clMainPanel.exit();
			}
		});
		setSize(800, 500);
	}

	public static void main(String[] args) {
		try {
			for (int i = 0; i < args.length; i++) {
				if (args[i].equals("-s") && (i + 1 < args.length)) {
					m_clPendingCommands = new BufferedReader(new FileReader(args[++i]));
				} else if (args[i].equals("-i")) {
					m_clPendingCommands = new BufferedReader(new InputStreamReader(System.in));
				}
			}
			SwingUtilities.invokeAndWait(() -> {
				m_clMainFrame = new STM32CubeMX();
				m_clMainFrame.setVisible(true);
			});
		} catch (Exception clException) {
			throw new IllegalStateException(clException);
		}
		MainPanel clPanel = m_clMainFrame.getMainPanel();
		CommandLineManager.addCommand("config load", "config load <file>: load a project file", 1, sArgs -> clPanel.loadProject(sArgs[0]));
		CommandLineManager.addCommand("config save", "config save <file>: save the project into a file", 1, sArgs -> clPanel.saveProjectAs(sArgs[0]));
		CommandLineManager.addCommand("patch install", "patch install <folder>: install a patch folder", 1, sArgs -> {
			Mcu.getMcu().getExternalBoundSupport().firePropertyChange("PATCH_INSTALLED", null, sArgs[0]);
			return true;
		});
		CommandLineManager.addCommand("exit", "exit: end the program", 0, sArgs -> clPanel.exit());
	}

	/** Runs the commands of "-s"/"-i", one line each (empty lines and "#" lines skipped), in their own thread. */
	public static void runPendingCommands() {
		BufferedReader clReader = m_clPendingCommands;
		m_clPendingCommands = null;
		if (clReader != null) {
			new Thread(() -> {
				try {
					for (String sLine = clReader.readLine(); sLine != null; sLine = clReader.readLine()) {
						sLine = sLine.trim();
						if (!sLine.isEmpty() && !sLine.startsWith("#")) {
							System.out.println("> " + sLine);
							CommandLineManager.runCommand(sLine);
						}
					}
				} catch (IOException clException) {
					System.err.println(clException.getMessage());
				}
			}, "commands").start();
		}
	}

	public static STM32CubeMX getMainFrame() {
		return m_clMainFrame;
	}

	public static IMainFrame getIMainFrame() {
		return m_clMainFrame;
	}

	/** The database folder, absolute, ending with a file separator. */
	public static String getDataBaseInstallationPath() {
		return new File(System.getProperty("host.db", "db")).getAbsolutePath() + File.separator;
	}

	public static PreferencesAccessor getPreferencesAccessor() {
		return m_clPreferences;
	}

	@Override
	public MainPanel getMainPanel() {
		return m_clMainPanel;
	}

	@Override
	public void addCustomMenu(JMenu clMenu, int iPosition) {
		m_clMenuBar.add(clMenu, Math.min(iPosition, m_clMenuBar.getMenuCount()));
	}

	@Override
	public void addCustomToolBar(JToolBar clToolBar, int iPosition) {
		m_clToolBars.add(clToolBar, Math.min(iPosition, m_clToolBars.getComponentCount()));
	}
}

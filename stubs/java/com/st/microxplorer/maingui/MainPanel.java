// Stand-in of the host program: the main window's panel. It owns the File menu and tool bar and the
// project actions (load, import, save, save as, close, exit), the file manager plug-in that knows
// the current project file, and the updater plug-in.
package com.st.microxplorer.maingui;

import com.st.microxplorer.importproject.ImportSettingOption;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.McuChangeEvents;
import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugin.PluginView;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.filechooser.FileNameExtensionFilter;

public class MainPanel extends JPanel implements McuChangeEvents {
	private JFrame m_clFrame;
	private JLabel m_clLabel = new JLabel("", JLabel.CENTER);
	private JMenu m_clFileMenu = new JMenu("File");
	private JToolBar m_clToolBar = new JToolBar("File");
	/** Save, Save As and Close: enabled while a configuration is open. */
	private List<JMenuItem> m_clConfigItems = new ArrayList<JMenuItem>();
	private JButton m_clSaveButton = new JButton("Save");

	/** Full name of the current project file, empty when it has none. */
	private String m_sProjectFile = "";
	private boolean m_bConfigOpen = false;
	private boolean m_bModified = false;

	private PluginView m_clUpdater = new UpdaterPlugin();

	/** Tasks: 4 saves the current project as File > Save Project does, 5 saves as [name, full name], 9 and 10 give the current file name and full name, 12 reloads it. */
	private PluginView m_clFileManager = new PluginView() {
		@Override
		public String getName() {
			return "File Manager";
		}

		@Override
		public Object getSpecificTask(int iTypeTask, Object clParamTask) {
			switch (iTypeTask) {
			case 4: saveProject(); break;
			case 5: saveProjectAs(((List<String>) clParamTask).get(1)); break;
			case 9: return new File(m_sProjectFile).getName();
			case 10: return m_sProjectFile;
			case 12: loadProject(m_sProjectFile); break;
			default: break;
			}
			return null;
		}
	};

	MainPanel(JFrame clFrame) {
		super(new BorderLayout());
		m_clFrame = clFrame;
		add(m_clLabel, BorderLayout.CENTER);
		addItem("Load Project...", false, () -> {
			File clFile = chooseFile(false);
			if (clFile != null) {
				loadProject(clFile.getPath());
			}
		});
		addItem("Import Project...", false, () -> {
			File clFile = chooseFile(false);
			if (clFile != null) {
				importProject(clFile.getPath());
			}
		});
		addItem("Save Project", true, this::saveProject);
		addItem("Save Project As...", true, this::saveProjectAs);
		addItem("Close Project", true, this::closeProject);
		m_clFileMenu.addSeparator();
		addItem("Exit", false, this::exit);
		JButton clLoadButton = new JButton("Load");
		clLoadButton.addActionListener(clEvent -> m_clFileMenu.getItem(0).doClick());
		m_clToolBar.add(clLoadButton);
		m_clSaveButton.addActionListener(clEvent -> saveProject());
		m_clToolBar.add(m_clSaveButton);
		refresh();
	}

	private void addItem(String sText, boolean bConfigItem, Runnable clAction) {
		JMenuItem clItem = new JMenuItem(sText);
		clItem.addActionListener(clEvent -> clAction.run());
		m_clFileMenu.add(clItem);
		if (bConfigItem) {
			m_clConfigItems.add(clItem);
		}
	}

	JMenu getFileMenu() {
		return m_clFileMenu;
	}

	JToolBar getToolBar() {
		return m_clToolBar;
	}

	public PluginView getFileManagerPlugin() {
		return m_clFileManager;
	}

	/** The host plug-in of that name: only the updater ("Updater"), else null. */
	public PluginView getPlugin(String sName) {
		return sName.equals(m_clUpdater.getName()) ? m_clUpdater : null;
	}

	public void setModified() {
		m_bModified = true;
		refresh();
	}

	public boolean isModified() {
		return m_bModified;
	}

	public JFrame getFrame() {
		return m_clFrame;
	}

	/**
	 * Closes the previous configuration (always, so no plug-in state survives), asks every plug-in (task 1) whether the file may be loaded,
	 * then loads it into the Mcu ("changeConfig"), calls each plug-in's loadConfig and fires
	 * "endLoadConfig".
	 */
	public boolean loadProject(String sPath) {
		String sFullName = new File(sPath).getAbsolutePath();
		closeProject();
		for (PluginView clPlugin : PluginManage.getPlugins()) {
			if (Boolean.FALSE.equals(clPlugin.getSpecificTask(1, sFullName))) {
				return false;
			}
		}
		m_sProjectFile = sFullName;
		m_bModified = false;
		try {
			Mcu.getMcu().load(sFullName);
		} catch (IOException clException) {
			System.err.println("Cannot load " + sFullName + ": " + clException.getMessage());
			m_sProjectFile = "";
			return false;
		}
		m_bConfigOpen = true;
		for (PluginView clPlugin : PluginManage.getPlugins()) {
			clPlugin.loadConfig(sFullName);
		}
		Mcu.getMcu().getExternalBoundSupport().firePropertyChange(EndLoadConfigCte, null, sFullName);
		refresh();
		return true;
	}

	/** Saves into the current project file, or as a new one when there is none. */
	public void saveProject() {
		if (m_sProjectFile.isEmpty()) {
			saveProjectAs();
		} else {
			saveProjectAs(m_sProjectFile);
		}
	}

	/** Lets a plug-in save as (task 2); when none does, asks for the file. */
	public void saveProjectAs() {
		for (PluginView clPlugin : PluginManage.getPlugins()) {
			if (Boolean.TRUE.equals(clPlugin.getSpecificTask(2, null))) {
				return;
			}
		}
		File clFile = chooseFile(true);
		if (clFile != null) {
			saveProjectAs(clFile.getPath().endsWith(".ioc") ? clFile.getPath() : clFile.getPath() + ".ioc");
		}
	}

	/** Makes the file current, calls each plug-in's saveConfig, then writes the Mcu's properties there. */
	public boolean saveProjectAs(String sPath) {
		m_sProjectFile = new File(sPath).getAbsolutePath();
		for (PluginView clPlugin : PluginManage.getPlugins()) {
			clPlugin.saveConfig(m_sProjectFile);
		}
		try {
			new File(m_sProjectFile).getParentFile().mkdirs();
			Mcu.getMcu().save(m_sProjectFile);
		} catch (IOException clException) {
			System.err.println("Cannot save " + m_sProjectFile + ": " + clException.getMessage());
			return false;
		}
		m_bModified = false;
		refresh();
		return true;
	}

	/**
	 * Shows the plug-ins' import options (tasks 4 and 5) as check boxes; on Ok starts a new
	 * configuration ("startNewConfig") with the other file's properties added to the Mcu
	 * ("changeConfig"), then calls each plug-in's importConfig.
	 */
	public boolean importProject(String sPath) {
		List<ImportSettingOption> clOptions = new ArrayList<ImportSettingOption>();
		for (PluginView clPlugin : PluginManage.getPlugins()) {
			Object clTaskOptions = clPlugin.getSpecificTask(4, null);
			if (clTaskOptions != null) {
				clOptions.addAll((List<ImportSettingOption>) clTaskOptions);
				clPlugin.getSpecificTask(5, sPath);
			}
		}
		JPanel clPanel = new JPanel(new GridLayout(0, 1));
		List<JCheckBox> clBoxes = new ArrayList<JCheckBox>();
		for (ImportSettingOption clOption : clOptions) {
			JCheckBox clBox = new JCheckBox(clOption.getName(), clOption.isChecked());
			clBox.setEnabled(clOption.isAvailable());
			clBoxes.add(clBox);
			clPanel.add(clBox);
		}
		if (JOptionPane.showConfirmDialog(m_clFrame, clPanel, "Import Project", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
			return false;
		}
		for (int i = 0; i < clOptions.size(); i++) {
			clOptions.get(i).setChecked(clBoxes.get(i).isSelected());
		}
		Mcu.getMcu().getExternalBoundSupport().firePropertyChange(StartNewConfigCte, null, null);
		m_sProjectFile = "";
		try {
			Mcu.getMcu().merge(sPath);
		} catch (IOException clException) {
			System.err.println("Cannot import " + sPath + ": " + clException.getMessage());
			return false;
		}
		m_bConfigOpen = true;
		for (PluginView clPlugin : PluginManage.getPlugins()) {
			clPlugin.importConfig(sPath);
		}
		refresh();
		return true;
	}

	public void closeProject() {
		m_sProjectFile = "";
		m_bConfigOpen = false;
		m_bModified = false;
		Mcu.getMcu().close();
		refresh();
	}

	/** Refused, with the plug-in's busy text, while a plug-in is busy; otherwise ends the program. */
	public boolean exit() {
		for (PluginView clPlugin : PluginManage.getPlugins()) {
			if (clPlugin.isBusy()) {
				JOptionPane.showMessageDialog(m_clFrame, clPlugin.getBusyText(), "Exit", JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}
		System.exit(0);
		return true;
	}

	private File chooseFile(boolean bSave) {
		JFileChooser clChooser = new JFileChooser(new File(m_sProjectFile.isEmpty() ? "." : m_sProjectFile).getAbsoluteFile().getParentFile());
		clChooser.setFileFilter(new FileNameExtensionFilter("Project files (*.ioc)", "ioc"));
		int iRet = bSave ? clChooser.showSaveDialog(m_clFrame) : clChooser.showOpenDialog(m_clFrame);
		return (iRet == JFileChooser.APPROVE_OPTION) ? clChooser.getSelectedFile() : null;
	}

	private void refresh() {
		for (JMenuItem clItem : m_clConfigItems) {
			clItem.setEnabled(m_bConfigOpen);
		}
		m_clSaveButton.setEnabled(m_bConfigOpen);
		String sName = m_sProjectFile.isEmpty() ? (m_bConfigOpen ? "New project" : "") : new File(m_sProjectFile).getName();
		m_clLabel.setText(m_bConfigOpen ? sName + (m_bModified ? " (modified)" : "") + " - " + Mcu.getMcu().getName() : "No project loaded");
		m_clFrame.setTitle("Host program" + (sName.isEmpty() ? "" : " - " + sName + (m_bModified ? " *" : "")));
	}
}

package com.st.microxplorer.plugins.projectmanager.gui;

import com.st.microxplorer.codegenerator.CodeGenerator;
import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugins.projectmanager.engine.EngineConstants;
import com.st.microxplorer.plugins.projectmanager.model.ProjectSettings;
import com.st.microxplorer.util.GuiUtils;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;

/**
 * This dialog is used to display the project information and code generator
 * information. It can be used to create a new project or to load a current
 * project.
 */
public class ProjectSettingsDialog extends JDialog implements GuiConstants, EngineConstants, ActionListener {

	/**
	 * For serialization
	 */
	private static final long serialVersionUID = -7303952348368765730L;

	/** Title */
	private static final String TitleWindowsCte = "Project Settings";

	/** Parent frame */
	private Frame m_clParentFrame;

	/** Tab panel */
	private JTabbedPane m_clTabPanel;

	/** Ok button */
	private JButton m_clOkButton;

	/** Cancel button */
	private JButton m_clCancelButton;

	/** Project choice instance */
	private ProjectChoiceTab m_clProjectChoiceDisplay;

	/** Code generator instance */
	private CodeGenChoiceTab m_clCodeGenChoiceDisplay;

	private CodeGenSorting m_clCodeGenSortingDisplay;

	private ToolchainChoiceTab m_clToolChainChoiceDisplay;

	/** Instance of the project settings */
	private ProjectSettings m_clProjectSettings;

	/** Instance of the plugin used by this dialog */
	private PluginView m_clUpdater;

	/**
	 * Constructor of the class
	 * 
	 * @param clParentFrame
	 *            parent frame
	 * @param clProjectSettings
	 *            the project settings instance
	 * @param clUpdater
	 *            the instance of the plugin
	 */
	public ProjectSettingsDialog(Frame clParentFrame, ProjectSettings clProjectSettings, PluginView clUpdater) {
		// Call super class constructor
		super(clParentFrame, TitleWindowsCte, true);

		// Set the windows icon
		setIconImage(GuiUtils.getMicroXplorerIcon());

		// Store frame
		m_clParentFrame = clParentFrame;

		// Store the project settings instance
		m_clProjectSettings = clProjectSettings;

		// Save the plugin instance
		m_clUpdater = clUpdater;

		// Default is do nothing on close
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		// Listener to detect the WindowsClosing Event
		addWindowListener(new WindowAdapter() {
			// The close box only hides the dialog. Unlike Cancel, it does not call cancel() on the
			// sorting tab, and nothing is saved.
			@Override
			public void windowClosing(WindowEvent clEvent) {
				setVisible(false);
			}
		});

		// Define the windows fields
		defineWindowsFields();

		// Resize
		resize();
	}

	/**
	 * Show the windows when the project settings are created or when they are
	 * saved as
	 * 
	 * @param bSaveAs
	 *            true: save as action
	 */
	public void showDialog(boolean bSaveAs) {
		// Update project
		m_clProjectChoiceDisplay.updateSettings(bSaveAs);

		// Update code generator
		m_clCodeGenChoiceDisplay.updateSettings(bSaveAs);

		// Update toolChain
		m_clToolChainChoiceDisplay.updateSettings(bSaveAs);

		// The sorting tab reloads its settings before its display is refreshed from them.
		m_clCodeGenSortingDisplay.updateSettings(bSaveAs);
		m_clCodeGenSortingDisplay.updateDisplay();

		// Set visible
		setVisible(true);
	}

	/**
	 * Resize the display according to the resolution
	 */
	public void resize() {
		// Set the preferred size
		setPreferredSize(new Dimension(ProjectSettings_Width, ProjectSettings_Height));

		// Set the windows size
		setSize(ProjectSettings_Width, ProjectSettings_Height);

		// Set default to center of screen
		setLocationRelativeTo(m_clParentFrame);

		// Set not resizable
		setResizable(false);

		// Button positions: Cancel at x 672 - 110 = 562 and OK at 562 - 120 = 442, both at y 616 -
		// 35 = 581.
		int iWindowsWidth = 672;
		int iWindowsHeight = 616;

		// Define the size and the location of the cancel button
		int iX = iWindowsWidth - 110;
		int iY = iWindowsHeight - 35;

		// Access on the cancel button
		m_clCancelButton.setBounds(iX, iY, Button_WidthCte, Button_HeightCte);
		iX -= 120;

		// Access on the ok button
		m_clOkButton.setBounds(iX, iY, Button_WidthCte, Button_HeightCte);

		// Access on the tab panel
		int iWidth = iWindowsWidth - 20;
		// The tab panel is 652 x 561 starting at (10, 10). It ends at y 571, 10 px above the
		// buttons.
		int iHeight = iY - 20;

		// Resize the tab panel
		m_clTabPanel.setPreferredSize(new Dimension(iWidth, iHeight));
		m_clTabPanel.setBounds(10, 10, iWidth, iHeight);

		// Resize project display
		m_clProjectChoiceDisplay.resize(m_clTabPanel.getBounds());

		// Resize code generator display
		m_clCodeGenChoiceDisplay.resize(m_clTabPanel.getBounds());
	}

	/**
	 * Definition of the method to access on the listener
	 * 
	 * @param clActionEvent
	 *            object Action
	 */
	@Override
	public void actionPerformed(ActionEvent clActionEvent) {
		// Get the action name
		String sActionName = clActionEvent.getActionCommand();

		// Check the action name
		if (sActionName.equals(Button_OkCte)) {
			// Save result flag
			boolean bSaveOk = true;

			// Continue only on save as or when the IDE switch is accepted
			if (m_clProjectSettings.isSaveAsAction() || m_clProjectChoiceDisplay.checkSwitchIDE()) {
				// Save project settings
				bSaveOk = m_clProjectChoiceDisplay.save();
				
				// Verify if the save is correct
				if (bSaveOk) {
					// Each tab saves only if every earlier one succeeded. A failure stops the
					// chain, leaves later tabs unsaved and keeps the dialog open.
					bSaveOk = m_clCodeGenChoiceDisplay.save();
				}
				
				if (bSaveOk) {
					bSaveOk = m_clCodeGenSortingDisplay.save();
				}
				
				// Verify if the save is correct
				if (bSaveOk) {
					bSaveOk = m_clToolChainChoiceDisplay.save();
				}

				// The placeholder is replaced with the project name only once, before the file
				// manager saves the project. After that the folder no longer contains it, so later
				// OKs leave it unchanged.
				if ( bSaveOk && CodeGenerator.sExternalDestinationFolder!=null &&
					 CodeGenerator.sExternalDestinationFolder.contains("<<Project Name>>")) {
					String destinationDirectory = CodeGenerator.sExternalDestinationFolder.replace("<<Project Name>>", m_clProjectChoiceDisplay.getProjectName());
					CodeGenerator.setsExternalDestinationFolder(destinationDirectory);
				}
				
				// Notify the file manager unless it is the first project name query
				if (bSaveOk && (!m_clProjectSettings.isFirstGetProjectName() || m_clProjectSettings.isSaveAsAction())) {

					// Get the file manager plugin
					PluginView clFileManager = STM32CubeMX.getIMainFrame().getMainPanel().getFileManagerPlugin();
					// Task 5 receives the short project file name first and the full file name
					// second.
					if (clFileManager != null) {

						// Project name sent as parameters
						List<String> sParamList = new ArrayList<String>();

						// Store the project file name
						sParamList.add(m_clProjectSettings.getProjectFileName());

						// Store the project full file name
						sParamList.add(m_clProjectSettings.getProjectFullFileName());

						// Send the specific task 5 to the file manager
						clFileManager.getSpecificTask(5, sParamList);
					}
				}
				
				// The dialog closes only when every save succeeded. If the IDE switch is refused,
				// nothing is saved and it stays open.
				if (bSaveOk) {
					// It is good, hide the windows
					setVisible(false);
				}			
			}
		}

		// Verify the name
		if (sActionName.equals(Button_CancelCte)) {
			// Sorting-tab edits are discarded before hiding.
			m_clCodeGenSortingDisplay.cancel();
			// Hide the windows
			setVisible(false);
		}
	}

	/**
	 * Allows this method to define all the fields in the windows
	 */
	private void defineWindowsFields() {
		// Default layout
		setLayout(null);

		// Instantiate the tab panel class
		m_clTabPanel = new JTabbedPane();
		// With the null layout set above, the tab panel and buttons rely on resize for their
		// bounds.
		add(m_clTabPanel);

		// Create an instance of the Project class
		m_clProjectChoiceDisplay = new ProjectChoiceTab(this, m_clProjectSettings, m_clUpdater);

		// Add the projectDisplay
		m_clTabPanel.addTab(TabName_ProjectCte, m_clProjectChoiceDisplay);

		// Create an instance of the Code Generator class
		m_clCodeGenChoiceDisplay = new CodeGenChoiceTab(m_clProjectSettings, m_clProjectChoiceDisplay);

		// Add the codeGenDisplay
		m_clTabPanel.addTab(TabName_CodeGenCte, m_clCodeGenChoiceDisplay);
		
		//Create an instance of the ToolChain class
		m_clToolChainChoiceDisplay = new ToolchainChoiceTab(m_clProjectSettings);

		// The sorting tab receives the parent frame, not this dialog.
		m_clCodeGenSortingDisplay = new CodeGenSorting(m_clParentFrame, m_clProjectSettings);

		// Add the advanced settings
		m_clTabPanel.addTab(TabName_CodeGenSortingCte, m_clCodeGenSortingDisplay);

		// Instantiate the ok button
		m_clOkButton = new JButton();
		m_clOkButton.setText(Button_OkCte);
		m_clOkButton.setActionCommand(Button_OkCte);
		m_clOkButton.addActionListener(this);
		add(m_clOkButton);

		// Instantiate the cancel button
		m_clCancelButton = new JButton();
		m_clCancelButton.setText(Button_CancelCte);
		m_clCancelButton.setActionCommand(Button_CancelCte);
		m_clCancelButton.addActionListener(this);
		add(m_clCancelButton);
	}
	
	/**
	 * Get access on the code generator panel.
	 * @return the code generator tab
	 */
	public CodeGenChoiceTab getCodeGenChoiceDisplay() {
		return m_clCodeGenChoiceDisplay;
	}
}

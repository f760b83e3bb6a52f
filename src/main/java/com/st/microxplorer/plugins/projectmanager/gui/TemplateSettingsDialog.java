package com.st.microxplorer.plugins.projectmanager.gui;

import com.st.microxplorer.codegenerator.CodeGenerator;
import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.plugins.projectmanager.model.ProjectSettings;
import com.st.microxplorer.util.GuiUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Template settings: the folder holding the customer templates (.ftl), the ones to render and the
 * folder the rendered files go to. Not modal: the code generator tab shows it from a background
 * worker and again when the worker is done.
 */
public class TemplateSettingsDialog extends JDialog implements GuiConstants, ActionListener {

	/** Identifier used by the Serialization mechanism */
	private static final long serialVersionUID = 5230960441263370018L;

	/** Title */
	private static final String TitleWindowsCte = "Template Settings";

	/** Placeholder of the project name in the proposed destination folder */
	private static final String ProjectNamePlaceholderCte = "<<Project Name>>";

	/** Width of the window content */
	private static final int WidthCte = 560;

	/** "Use default source folder" choice, saved in the project by ProjectSettings */
	public static boolean isSourceCheckBoxSelected = true;

	/** "Use default destination folder" choice, saved in the project by ProjectSettings */
	public static boolean isDestinationCheckBoxSelected = true;

	/** Parent frame */
	private Frame m_clParentFrame;

	/** Project tab giving the project name and location being edited */
	private ProjectChoiceTab m_clProjectChoiceTab;

	/** Instance of the project settings */
	private ProjectSettings m_clProjectSettings;

	private JCheckBox m_clSourceCheckBox;
	private JTextField m_clSourceText;
	private JButton m_clSourceBrowseButton;

	/** One check box per template file of the source folder */
	private JPanel m_clTemplatesPanel;
	private List<JCheckBox> m_clTemplateCheckBoxes = new ArrayList<JCheckBox>();

	private JCheckBox m_clDestinationCheckBox;
	private JTextField m_clDestinationText;
	private JButton m_clDestinationBrowseButton;

	private JButton m_clOkButton;
	private JButton m_clCancelButton;

	/**
	 * Constructor of the class
	 * 
	 * @param clParentFrame
	 *            parent frame
	 * @param clProjectSettings
	 *            the project settings instance
	 * @param clProjectChoiceTab
	 *            the project tab of the settings dialog
	 */
	public TemplateSettingsDialog(Frame clParentFrame, ProjectSettings clProjectSettings, ProjectChoiceTab clProjectChoiceTab) {
		super(clParentFrame, TitleWindowsCte, false);
		setIconImage(GuiUtils.getMicroXplorerIcon());

		m_clParentFrame = clParentFrame;
		m_clProjectSettings = clProjectSettings;
		m_clProjectChoiceTab = clProjectChoiceTab;

		// The settings dialog that opens this one is application modal: stay usable beside it
		setModalExclusionType(ModalExclusionType.APPLICATION_EXCLUDE);
		setDefaultCloseOperation(HIDE_ON_CLOSE);

		defineWindowsFields();
		updateFields();

		pack();
		setResizable(false);
		setLocationRelativeTo(m_clParentFrame);
	}

	public static void setSourceCheckBoxSelected(boolean bSelected) {
		isSourceCheckBoxSelected = bSelected;
	}

	public static void setDestinationCheckBoxSelected(boolean bSelected) {
		isDestinationCheckBoxSelected = bSelected;
	}

	/**
	 * Definition of the method to access on the listener
	 * 
	 * @param clActionEvent
	 *            object Action
	 */
	@Override
	public void actionPerformed(ActionEvent clActionEvent) {
		Object clSource = clActionEvent.getSource();

		if (clSource == m_clSourceCheckBox) {
			if (m_clSourceCheckBox.isSelected()) {
				m_clSourceText.setText(getDefaultSourceFolder());
			}
			m_clSourceText.setEnabled(!m_clSourceCheckBox.isSelected());
			m_clSourceBrowseButton.setEnabled(!m_clSourceCheckBox.isSelected());
			updateTemplateList(getTickedTemplates());
		} else if (clSource == m_clSourceText) {
			updateTemplateList(getTickedTemplates());
		} else if (clSource == m_clSourceBrowseButton) {
			if (browse(m_clSourceText, "Choose Template Folder")) {
				updateTemplateList(getTickedTemplates());
			}
		} else if (clSource == m_clDestinationCheckBox) {
			if (m_clDestinationCheckBox.isSelected()) {
				m_clDestinationText.setText(getProposedDestinationFolder());
			}
			m_clDestinationText.setEnabled(!m_clDestinationCheckBox.isSelected());
			m_clDestinationBrowseButton.setEnabled(!m_clDestinationCheckBox.isSelected());
		} else if (clSource == m_clDestinationBrowseButton) {
			browse(m_clDestinationText, "Choose Destination Folder");
		} else if (clSource == m_clOkButton) {
			isSourceCheckBoxSelected = m_clSourceCheckBox.isSelected();
			isDestinationCheckBoxSelected = m_clDestinationCheckBox.isSelected();
			// A default folder is given to the code generator as null
			CodeGenerator.setsExternalTemplateFolder(isSourceCheckBoxSelected ? null : m_clSourceText.getText().trim());
			CodeGenerator.setsExternalDestinationFolder(isDestinationCheckBoxSelected ? null : m_clDestinationText.getText().trim());
			CodeGenerator.setCustomerTemplatesList(getTickedTemplates());
			setVisible(false);
		} else if (clSource == m_clCancelButton) {
			setVisible(false);
		}
	}

	/**
	 * Shows the stored choices: a folder that is not the default one is the code generator's
	 * external folder; a default or unset one shows the default (source) or the proposed
	 * (destination) folder.
	 */
	private void updateFields() {
		String sSource = CodeGenerator.sExternalTemplateFolder;
		if (isSourceCheckBoxSelected || sSource == null) {
			sSource = getDefaultSourceFolder();
		}
		m_clSourceCheckBox.setSelected(isSourceCheckBoxSelected);
		m_clSourceText.setText(sSource);
		m_clSourceText.setEnabled(!isSourceCheckBoxSelected);
		m_clSourceBrowseButton.setEnabled(!isSourceCheckBoxSelected);

		String sDestination = CodeGenerator.sExternalDestinationFolder;
		if (isDestinationCheckBoxSelected || sDestination == null) {
			sDestination = getProposedDestinationFolder();
		}
		m_clDestinationCheckBox.setSelected(isDestinationCheckBoxSelected);
		m_clDestinationText.setText(sDestination);
		m_clDestinationText.setEnabled(!isDestinationCheckBoxSelected);
		m_clDestinationBrowseButton.setEnabled(!isDestinationCheckBoxSelected);

		List<String> sTicked = CodeGenerator.getCustomerTemplatesList();
		updateTemplateList(sTicked == null ? new ArrayList<String>() : sTicked);
	}

	/**
	 * Lists the .ftl files of the source folder, sorted, ticking the given names.
	 */
	private void updateTemplateList(List<String> sTicked) {
		m_clTemplatesPanel.removeAll();
		m_clTemplateCheckBoxes.clear();

		String[] sNames = new File(m_clSourceText.getText().trim()).list();
		if (sNames != null) {
			Arrays.sort(sNames);
			for (String sName : sNames) {
				if (sName.endsWith(".ftl")) {
					JCheckBox clCheckBox = new JCheckBox(sName, sTicked.contains(sName));
					m_clTemplateCheckBoxes.add(clCheckBox);
					m_clTemplatesPanel.add(clCheckBox);
				}
			}
		}
		m_clTemplatesPanel.revalidate();
		m_clTemplatesPanel.repaint();
	}

	private List<String> getTickedTemplates() {
		List<String> sTicked = new ArrayList<String>();
		for (JCheckBox clCheckBox : m_clTemplateCheckBoxes) {
			if (clCheckBox.isSelected()) {
				sTicked.add(clCheckBox.getText());
			}
		}
		return sTicked;
	}

	/**
	 * The host program's template folder in its database folder
	 */
	private String getDefaultSourceFolder() {
		return STM32CubeMX.getDataBaseInstallationPath() + "templates";
	}

	/**
	 * The project folder: a loaded project's own folder, else the location and name being edited;
	 * without a project name the name is a placeholder that the settings dialog replaces on Ok.
	 */
	private String getProposedDestinationFolder() {
		if (m_clProjectSettings.isProjectLoaded() && !m_clProjectSettings.isSaveAsAction()) {
			return m_clProjectSettings.getProjectPath();
		}
		String sLocation = m_clProjectChoiceTab.getProjectLocation().trim();
		String sName = m_clProjectChoiceTab.getProjectName().trim();
		String sSeparator = System.getProperty("file.separator");

		if (sName.isEmpty()) {
			sName = ProjectNamePlaceholderCte;
		}
		if (!sLocation.endsWith(sSeparator)) {
			sLocation += sSeparator;
		}
		return sLocation + sName;
	}

	/**
	 * Lets the user choose a folder for the field, opening on its current text.
	 * 
	 * @return true when a folder was chosen
	 */
	private boolean browse(JTextField clField, String sTitle) {
		JFileChooser clFileChooser = new JFileChooser();
		clFileChooser.setDialogTitle(sTitle);
		clFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		clFileChooser.setSelectedFile(new File(clField.getText()));
		boolean bChosen = clFileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION;
		if (bChosen) {
			clField.setText(clFileChooser.getSelectedFile().getPath());
		}
		return bChosen;
	}

	/**
	 * Allows this method to define all the fields in the windows
	 */
	private void defineWindowsFields() {
		// Global layout is disabled since we use bounds
		setLayout(null);

		int iWidth = WidthCte - 2 * Border_HMarginCte;
		int iWidth2 = iWidth - 2 * Border_HMarginCte;
		int iY = Border_VMarginCte;

		// Source folder
		JPanel clSourcePanel = new JPanel();
		clSourcePanel.setLayout(null);
		clSourcePanel.setBorder(BorderFactory.createTitledBorder("Template Source Folder"));
		m_clSourceCheckBox = new JCheckBox("Use default source folder");
		m_clSourceText = new JTextField();
		m_clSourceBrowseButton = new JButton(Button_BrowseCte);
		int iPanelHeight = addFolderFields(clSourcePanel, m_clSourceCheckBox, m_clSourceText, m_clSourceBrowseButton, iWidth2);
		clSourcePanel.setBounds(Border_HMarginCte, iY, iWidth, iPanelHeight);
		add(clSourcePanel);
		iY += iPanelHeight + Border_VMarginCte;

		// Templates of the source folder
		m_clTemplatesPanel = new JPanel();
		m_clTemplatesPanel.setLayout(new BoxLayout(m_clTemplatesPanel, BoxLayout.PAGE_AXIS));
		JScrollPane clScrollPane = new JScrollPane(m_clTemplatesPanel);
		clScrollPane.setBorder(BorderFactory.createTitledBorder("Templates to generate"));
		clScrollPane.setBounds(Border_HMarginCte, iY, iWidth, 150);
		add(clScrollPane);
		iY += 150 + Border_VMarginCte;

		// Destination folder
		JPanel clDestinationPanel = new JPanel();
		clDestinationPanel.setLayout(null);
		clDestinationPanel.setBorder(BorderFactory.createTitledBorder("Generated Files Destination Folder"));
		m_clDestinationCheckBox = new JCheckBox("Use default destination folder");
		m_clDestinationText = new JTextField();
		m_clDestinationBrowseButton = new JButton(Button_BrowseCte);
		iPanelHeight = addFolderFields(clDestinationPanel, m_clDestinationCheckBox, m_clDestinationText, m_clDestinationBrowseButton, iWidth2);
		clDestinationPanel.setBounds(Border_HMarginCte, iY, iWidth, iPanelHeight);
		add(clDestinationPanel);
		iY += iPanelHeight + Border_VMarginCte;

		// Ok and Cancel at the bottom right
		int iX = Border_HMarginCte + iWidth - Button_WidthCte;
		m_clCancelButton = new JButton(Button_CancelCte);
		m_clCancelButton.addActionListener(this);
		m_clCancelButton.setBounds(iX, iY, Button_WidthCte, Button_HeightCte);
		add(m_clCancelButton);
		iX -= Button_WidthCte + Button_SeparatorCte;
		m_clOkButton = new JButton(Button_OkCte);
		m_clOkButton.addActionListener(this);
		m_clOkButton.setBounds(iX, iY, Button_WidthCte, Button_HeightCte);
		add(m_clOkButton);

		// With the null layout the content size is given, the window size follows from it
		getContentPane().setPreferredSize(new Dimension(WidthCte, iY + Button_HeightCte + Border_VMarginCte));
	}

	/**
	 * Places a "use default" check box above a folder field and its Browse button.
	 * 
	 * @return the height of the panel
	 */
	private int addFolderFields(JPanel clPanel, JCheckBox clCheckBox, JTextField clText, JButton clBrowse, int iWidth2) {
		int iY2 = 2 * Border_VMarginCte;
		clCheckBox.setBounds(Border_HMarginCte, iY2, iWidth2, CheckBox_HeightCte);
		iY2 += CheckBox_HeightCte + Field_SeparatorCte;
		int iFieldWidth = iWidth2 - Button_WidthCte - Field_SeparatorCte;
		clText.setBounds(Border_HMarginCte, iY2, iFieldWidth, Button_HeightCte);
		clBrowse.setBounds(Border_HMarginCte + iFieldWidth + Field_SeparatorCte, iY2, Button_WidthCte, Button_HeightCte);
		for (Component clComponent : new Component[] { clCheckBox, clText, clBrowse }) {
			clPanel.add(clComponent);
		}
		clCheckBox.addActionListener(this);
		clText.addActionListener(this);
		clBrowse.addActionListener(this);
		return iY2 + Button_HeightCte + Border_VMarginCte;
	}
}

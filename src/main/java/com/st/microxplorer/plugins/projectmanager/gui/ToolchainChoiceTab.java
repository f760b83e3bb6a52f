package com.st.microxplorer.plugins.projectmanager.gui;

import com.st.microxplorer.plugins.projectmanager.engine.EngineConstants;
import com.st.microxplorer.plugins.projectmanager.model.ProjectSettings;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Toolchain tab: the compiler optimization choice (size, speed or balanced), shown from and saved
 * to the project settings.
 */
public class ToolchainChoiceTab extends JPanel implements GuiConstants, EngineConstants {

	/** Identifier used by the Serialization mechanism */
	private static final long serialVersionUID = 2473260958472395181L;

	/** Compiler optimizations panel */
	private JPanel m_clCompilerPanel;

	/** Radio button group */
	private ButtonGroup m_clOptimizeButtonGroup;

	/** Radio button to optimize size */
	private JRadioButton m_clOptimizeSizeRadioButton;

	/** Radio button to optimize speed */
	private JRadioButton m_clOptimizeSpeedRadioButton;

	/** Radio button for a balanced size/speed */
	private JRadioButton m_clOptimizeBalancedRadioButton;

	/** Configuration */
	private ProjectSettings m_clProjectSettings;

	/**
	 * Constructor of the class
	 * 
	 * @param clProjectSettings
	 *            the project settings instance
	 */
	public ToolchainChoiceTab(ProjectSettings clProjectSettings) {
		m_clProjectSettings = clProjectSettings;

		// Define the windows fields
		defineWindowsFields();
	}

	/**
	 * Selects the radio button of the stored optimization. Any other value leaves the current
	 * selection unchanged.
	 * 
	 * @param bSaveAs
	 *            true when performing a SaveAs
	 */
	public void updateSettings(boolean bSaveAs) {
		switch (m_clProjectSettings.getCompilerOptimization()) {
		case CompilerOptimize_SizeCte:
			m_clOptimizeSizeRadioButton.setSelected(true);
			break;
		case CompilerOptimize_SpeedCte:
			m_clOptimizeSpeedRadioButton.setSelected(true);
			break;
		case CompilerOptimize_BalancedCte:
			m_clOptimizeBalancedRadioButton.setSelected(true);
			break;
		}
	}

	/**
	 * Save settings
	 * 
	 * @return true (nothing to check)
	 */
	public boolean save() {
		if (m_clOptimizeSizeRadioButton.isSelected()) {
			m_clProjectSettings.setCompilerOptimization(CompilerOptimize_SizeCte);
		} else if (m_clOptimizeSpeedRadioButton.isSelected()) {
			m_clProjectSettings.setCompilerOptimization(CompilerOptimize_SpeedCte);
		} else {
			m_clProjectSettings.setCompilerOptimization(CompilerOptimize_BalancedCte);
		}
		return true;
	}

	/**
	 * Allows this method to define all the fields of the tab
	 */
	private void defineWindowsFields() {
		// Global layout is disabled since we use bounds
		setLayout(null);

		m_clCompilerPanel = new JPanel();
		m_clCompilerPanel.setLayout(null);
		m_clCompilerPanel.setBorder(BorderFactory.createTitledBorder(Label_CompilerOptionsPanelCte));

		m_clOptimizeButtonGroup = new ButtonGroup();

		// Rows start at y 20 to clear the border title and are 25 px apart
		int iY = 2 * Border_VMarginCte;
		m_clOptimizeSizeRadioButton = new JRadioButton(Label_OptimizeSizeCte);
		m_clOptimizeSizeRadioButton.setBounds(Border_HMarginCte, iY, CheckBox_WidthCte, RadioButton_HeightCte);
		m_clOptimizeButtonGroup.add(m_clOptimizeSizeRadioButton);
		m_clCompilerPanel.add(m_clOptimizeSizeRadioButton);

		iY += RadioButton_HeightCte;
		m_clOptimizeSpeedRadioButton = new JRadioButton(Label_OptimizeSpeedCte);
		m_clOptimizeSpeedRadioButton.setBounds(Border_HMarginCte, iY, CheckBox_WidthCte, RadioButton_HeightCte);
		m_clOptimizeButtonGroup.add(m_clOptimizeSpeedRadioButton);
		m_clCompilerPanel.add(m_clOptimizeSpeedRadioButton);

		iY += RadioButton_HeightCte;
		m_clOptimizeBalancedRadioButton = new JRadioButton(Label_OptimizeBalancedCte);
		m_clOptimizeBalancedRadioButton.setBounds(Border_HMarginCte, iY, CheckBox_WidthCte, RadioButton_HeightCte);
		m_clOptimizeButtonGroup.add(m_clOptimizeBalancedRadioButton);
		m_clCompilerPanel.add(m_clOptimizeBalancedRadioButton);

		iY += RadioButton_HeightCte + Border_VMarginCte;
		m_clCompilerPanel.setBounds(Border_HMarginCte, Border_VMarginCte, CheckBox_WidthCte + 4 * Border_HMarginCte, iY);
		add(m_clCompilerPanel);
	}
}

package com.st.microxplorer.plugins.projectmanager.gui;

import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.plugins.projectmanager.engine.EngineConstants;
import com.st.microxplorer.plugins.projectmanager.model.ProjectSettings;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * STM32CubeMX Project Management Generation Choice tab
 */
public class CodeGenChoiceTab extends JPanel implements GuiConstants, EngineConstants, ActionListener {

  /** Identifier used by the Serialization mechanism */
  private static final long serialVersionUID = -7352667813408362695L;
  
  // Window Fields
  /** Library Copy Panel */
  private JPanel m_clLibraryPanel;
  
  /** Generation Panel */
  private JPanel m_clGeneratedPanel;
  
  /** HAL Panel */
  private JPanel m_clHalPanel;
  
  /** Template Settings Panel */
  private JPanel m_clTemplateSettingsPanel;

  // Library Panel components
  /** Radio button group */
  private ButtonGroup m_clLibraryButtonGroup;
  
  /** Radio button to select Software Pack Library */
  private JRadioButton m_clLibPackRadioButton;
  
  /** Radio button to select All libraries copy */
  private JRadioButton m_clLibWholeRadioButton;
  
  /** Radio button to select used libraries copy */
  private JRadioButton m_clLibNeedRadioButton;
  
  /** Radio button to select libraries referencing only */
  private JRadioButton m_clLibLinkRadioButton;
  
  // File Panel components
  /** Check Box to select coupling generated file per Peripheral/IP */
  private JCheckBox m_clLibCoupleCheckBox;
  
 /** Check Box to select back up previously generated files */
  private JCheckBox m_clBackupCheckBox;
  
  /** Check Box to select keeping user code when re-generating */
  private JCheckBox m_clKeepUserCodeCheckBox;
  
  /** Check Box to select deleting previously generated files when re-generating */
  private JCheckBox m_clDeleteFilesCheckBox;
  
  /** Check Box to set unused pin as analog */
  private JCheckBox m_clHalFreePinCheckBox;
  
  /** Check Box to enable full assert */
  private JCheckBox m_clHalFullAssertCheckBox;
  
  /** Button to Handle template settings */
  private JButton m_clTemplateSettingsButton;
  
  /** Describe how to handle template settings */
  private JLabel m_clTemplateSettingLabel;
  
  private JRadioButton radioButtonTrack=null;
  
  
  // Non windows Objects
  /** Configuration */
  private ProjectSettings m_clProjectSettings;
  
  /** Refer (shared) ProjectChoice tab */
  private ProjectChoiceTab projectChoiceTab;
  
  /** Template customization dialog */
  private TemplateSettingsDialog templateSettings;
  
  /**
   * Explicit Constructor
   * @param clProjectSettings Configuration
   * @param clProjectChoiceTab ProjectChoiceTab
   */
  public CodeGenChoiceTab(ProjectSettings clProjectSettings, ProjectChoiceTab clProjectChoiceTab) {
	m_clProjectSettings = clProjectSettings;
	this.projectChoiceTab = clProjectChoiceTab;

	// Call Window Building Method
	DefineWindowsFields();
  }
	
  /**
   * Updates Setting and GUI fields from Settings
   * @param bSaveAs boolean : true when performing a SaveAs
   */
  public void updateSettings(boolean bSaveAs) {
  	// Maps the stored copy type to a radio button: 0 copies all, 1 copies only needed files, 2
  	// references files, 3 uses the Software Pack. Any other value leaves the current selection
  	// unchanged. save() writes back the same codes.
  	switch (m_clProjectSettings.getLibraryCopyType()) {
  	  case LibraryCopy_WholeUsedCte:
  	  	m_clLibWholeRadioButton.setSelected(true);
  	  	break;
  	  case LibraryCopy_NeededCte:
  	  	m_clLibNeedRadioButton.setSelected(true);
  	  	break;
  	  case LibraryCopy_ReferenceCte:
  	  	m_clLibLinkRadioButton.setSelected(true);
  	  	break;
  	  case LibraryPackUsedCte:
  	  	m_clLibPackRadioButton.setSelected(true);
  	  	break;
  	  	
  	}
  	// The non-short-circuit '|' evaluates both operands. Enable states are reset only on SaveAs or
  	// when no project is loaded, and the Pack button is left to updateCodeGenChoiceTabVSToolchain.
  	if (bSaveAs | !m_clProjectSettings.isProjectLoaded()) {
  	  // Same rule as updateCodeGenChoiceTabVSCheckUnderRoot: under root the "copy all" choice is
  	  // unavailable.
  	  if (m_clProjectSettings.isGeneratingUnderRoot()) {
  		// Generating under root: copy of all files not allowed
  		m_clLibWholeRadioButton.setEnabled(false);
  	  }
  	  else {
  		m_clLibWholeRadioButton.setEnabled(true);
  	  }
  	  m_clLibNeedRadioButton.setEnabled(true);
  	  m_clLibLinkRadioButton.setEnabled(true);
  	}
  	
  	// Library : Couple Files
  	m_clLibCoupleCheckBox.setSelected(m_clProjectSettings.isCoupleFilesByIp());
  	// Backup previous file when regenerating
  	m_clBackupCheckBox.setSelected(m_clProjectSettings.isBackupPreviousFiles());
  	// Keep user code when regenerating
  	m_clKeepUserCodeCheckBox.setSelected(m_clProjectSettings.isKeepUserCode());
  	// Delete previously generated file on re-generating
  	m_clDeleteFilesCheckBox.setSelected(m_clProjectSettings.isDeletePreviousFiles());
  	// Set Free Pin as Analog or keep svd/xml config
  	m_clHalFreePinCheckBox.setSelected(m_clProjectSettings.isFreePinsAsAnalog());
  	// Enable HAL Use Full Assert
  	m_clHalFullAssertCheckBox.setSelected(m_clProjectSettings.isHalFullAssert());

  }   
  /**
   * Save Settings
   * @return true if save ok
   */
  public boolean save() {
	// Never set to false, so save() always reports success.
	boolean bSaveOk = true;
	// Library Copy
	if( m_clLibWholeRadioButton.isSelected())
	  m_clProjectSettings.setLibraryCopyType(LibraryCopy_WholeUsedCte);
	else if(m_clLibNeedRadioButton.isSelected() )
	  m_clProjectSettings.setLibraryCopyType(LibraryCopy_NeededCte);
	else if(m_clLibLinkRadioButton.isSelected() )
	  m_clProjectSettings.setLibraryCopyType(LibraryCopy_ReferenceCte);
	else
	  m_clProjectSettings.setLibraryCopyType(LibraryPackUsedCte);
	// Library : Couple Files
	m_clProjectSettings.setCoupleFilesByIp(m_clLibCoupleCheckBox.isSelected());
	// Backup previous file when regenerating
	m_clProjectSettings.setBackupExistingFiles(m_clBackupCheckBox.isSelected());
	// Keep user code when regenerating
	m_clProjectSettings.setKeepUserCode(m_clKeepUserCodeCheckBox.isSelected());
	// Delete previously generated file on re-generating
	m_clProjectSettings.setDeletePreviousFiles(m_clDeleteFilesCheckBox.isSelected());
	// Set Free Pin as Analog or keep svd/xml config
	m_clProjectSettings.setFreePinsAsAnalog(m_clHalFreePinCheckBox.isSelected());
	// Enable HAL Use Full Assert
	m_clProjectSettings.setHalAssertFull(m_clHalFullAssertCheckBox.isSelected());
	return bSaveOk;
  }   
  /**
   * Method Called to resize (new size) components
   * @param clParentBound
   */
  public void resize(Rectangle clParentBound) {
	  // A null bound keeps the current size but still re-lays out the children.
	  if (clParentBound != null) {
		setPreferredSize(new Dimension(clParentBound.width, clParentBound.height));
		setBounds(clParentBound);
	  }
	  // Needed because the tab uses a null layout: children are only placed through setBounds.
	  setDefaultSize();
  }
  /**
   * Method called to set default size
   * Sets all component location and size
   */
  public void setDefaultSize() {
	// Call only once the panel has its real width, since all widths derive from getWidth(). For a
	// 600 px wide tab, iWidth = 600 - 20 - 4 = 576 and each row is 576 - 20 = 556 wide.
	int iY, iX, iWidth,iHeight, iY2, iWidth2;
	iY=10;
	iX= 10;
	iWidth = getWidth()- 2*(iX);
	iWidth -= 4;
	iY2 = 20;
	iX = 10;
	iWidth2 = iWidth - 2*iX;
	// Child coordinates are relative to their titled panel. Rows start at y 20 to clear the border
	// title and are 25 px apart.
	m_clLibWholeRadioButton.setBounds(iX, iY2, iWidth2, RadioButton_HeightCte);
	iY2 = iY2 + RadioButton_HeightCte;
	m_clLibNeedRadioButton.setBounds(iX, iY2, iWidth2, RadioButton_HeightCte);
	iY2 = iY2 + RadioButton_HeightCte;
	m_clLibLinkRadioButton.setBounds(iX, iY2, iWidth2, RadioButton_HeightCte);
	iY2 = iY2 + RadioButton_HeightCte;
	// Three rows give 20 + 75 + 10 = 105 px of height.
	iHeight = iY2 + 10;
	m_clLibraryPanel.setBounds(10, iY, iWidth, iHeight);
	
	// Each panel sits 20 px below the previous one: the library panel spans y 10 to 115, files
	// from 135 (height 130), HAL from 285 (height 80) and templates from 385 (height 55).
	iY = iY + iHeight + 20;
	iY2 = 20;
	iX = 10;
	iWidth2 = iWidth - 2*iX;
	m_clLibCoupleCheckBox.setBounds(iX, iY2, iWidth2, CheckBox_HeightCte);
	iY2 = iY2 + CheckBox_HeightCte;
	m_clBackupCheckBox.setBounds(iX, iY2, iWidth2, CheckBox_HeightCte);
	iY2 = iY2 + CheckBox_HeightCte;
	m_clKeepUserCodeCheckBox.setBounds(iX, iY2, iWidth2, CheckBox_HeightCte);
	iY2 = iY2 + CheckBox_HeightCte;
	m_clDeleteFilesCheckBox.setBounds(iX, iY2, iWidth2, CheckBox_HeightCte);
	iY2 = iY2 + CheckBox_HeightCte;
	iHeight = iY2 + 10;
	m_clGeneratedPanel.setBounds(10, iY, iWidth, iHeight);
	
	iY = iY + iHeight + 20;
	iY2 = 20;
	iX = 10;
	iWidth2 = iWidth - 2*iX;
	m_clHalFreePinCheckBox.setBounds(iX, iY2, iWidth2, CheckBox_HeightCte);
	iY2 = iY2 + CheckBox_HeightCte;
	m_clHalFullAssertCheckBox.setBounds(iX, iY2, iWidth2, CheckBox_HeightCte);
	iY2 = iY2 + CheckBox_HeightCte;
	iHeight = iY2 + 10;
	m_clHalPanel.setBounds(10, iY, iWidth, iHeight);
	
	iY = iY + iHeight + 20;
	iY2 = 20;
	iX = 10;
	iWidth2 = iWidth - 2*iX;
	m_clTemplateSettingLabel.setBounds(iX, iY2, iWidth2, Button_HeightCte);
	// Places the 100 px button at x = iWidth2 - 100 on the same row as the label, which spans the
	// full width underneath it.
	iX = iWidth2 - Button_WidthCte;
	m_clTemplateSettingsButton.setBounds(iX, iY2, Button_WidthCte, Button_HeightCte);
	iY2 = iY2 + Button_HeightCte;
	iHeight = iY2 + 10;
	m_clTemplateSettingsPanel.setBounds(10, iY, iWidth, iHeight);	
  } // end public void setDefaultSize()
  
  /**
   * Actions' listener Method
   * @param clActionEvent
   */
  public void actionPerformed (ActionEvent clActionEvent) {
  }

  /**
   * Actual Windows's Fields Instanciations
   */
  private void DefineWindowsFields() {
	// Global layout is disabled since we use bounds
	setLayout(null);
	
	// Library Source File Choice

	m_clLibraryPanel = new JPanel();
	m_clLibraryPanel.setLayout(null);
	m_clLibraryPanel.setBorder(BorderFactory.createTitledBorder(Label_FirmwareFilesPanelCte));

	// Grouping keeps the library radio buttons mutually exclusive, so selecting one deselects the
	// others.
	m_clLibraryButtonGroup = new ButtonGroup();
	// Add to the button group
	
	m_clLibWholeRadioButton = new JRadioButton(Label_LibraryAllCopyCte);
	m_clLibWholeRadioButton.setToolTipText(Tooltip_LibraryAllCopyCte);
	m_clLibraryButtonGroup.add(m_clLibWholeRadioButton);
	m_clLibraryPanel.add(m_clLibWholeRadioButton);
	
	m_clLibNeedRadioButton = new JRadioButton(Label_LibraryNeedCopyCte);
	// Add to the button group
	m_clLibraryButtonGroup.add(m_clLibNeedRadioButton);
	m_clLibraryPanel.add(m_clLibNeedRadioButton);
	
	m_clLibLinkRadioButton = new JRadioButton(Label_LibraryLinkFileCte);
	m_clLibLinkRadioButton.setToolTipText(Tooltip_LibraryLinkFileCte);
	// Add to the button group
	m_clLibraryButtonGroup.add(m_clLibLinkRadioButton);
	m_clLibraryPanel.add(m_clLibLinkRadioButton);
	
	// Software Pack choice: not laid out in the panel, but kept in the group so that a stored
	// copy type 3 stays selected and is saved back
	m_clLibPackRadioButton = new JRadioButton(Label_LibraryPackCte);
	m_clLibPackRadioButton.setToolTipText(Tooltip_LibraryPackCte);
	m_clLibraryButtonGroup.add(m_clLibPackRadioButton);
	
	add(m_clLibraryPanel);
	
	
	// Generated File(s) in Project Folder
	m_clGeneratedPanel = new JPanel();
	m_clGeneratedPanel.setLayout(null);
	m_clGeneratedPanel.setBorder(BorderFactory.createTitledBorder(Label_GeneratedFilesPanelCte));
	
	// Library : Couple Files
	m_clLibCoupleCheckBox = new JCheckBox(Label_GenerateCoupleFilesCte);
	m_clLibCoupleCheckBox.setToolTipText(Tooltip_GenerateCoupleFilesCte);
	m_clGeneratedPanel.add(m_clLibCoupleCheckBox);
	
	// Backup previous file when regenerating
	m_clBackupCheckBox = new JCheckBox(Label_BackupFilesCte);
	m_clBackupCheckBox.setToolTipText(Tooltip_BackupFilesCte);
	m_clGeneratedPanel.add(m_clBackupCheckBox);
	
	// Keep user code when regenerating
	m_clKeepUserCodeCheckBox = new JCheckBox(Label_KeepUserCodeCte);
	m_clKeepUserCodeCheckBox.setToolTipText(Tooltip_KeepUserCodeCte); 
	m_clGeneratedPanel.add(m_clKeepUserCodeCheckBox);

	// Delete previously generated file on re-generating
	m_clDeleteFilesCheckBox = new JCheckBox(Label_DeleteFilesCte);
	m_clDeleteFilesCheckBox.setToolTipText(Tooltip_DeleteFilesCte);
	m_clGeneratedPanel.add(m_clDeleteFilesCheckBox);

	add(m_clGeneratedPanel);
	
	// Hal Settings
	m_clHalPanel = new JPanel();
	m_clHalPanel.setLayout(null);
	m_clHalPanel.setBorder(BorderFactory.createTitledBorder(Label_HalSettingsPanelCte));
	
	// Pinout : set free pin as analog or keep xml/svd config
	m_clHalFreePinCheckBox = new JCheckBox(Label_HalFreePinsCte);
	m_clHalPanel.add(m_clHalFreePinCheckBox);
	
	// HAL : Enable HAL_USE_ FULL_ASSERT
	m_clHalFullAssertCheckBox = new JCheckBox(Label_HalFullAssertCte);
	m_clHalPanel.add(m_clHalFullAssertCheckBox);
	
	add(m_clHalPanel);
	
	// Template Settings
	m_clTemplateSettingsPanel = new JPanel();
	m_clTemplateSettingsPanel.setLayout(null);
	m_clTemplateSettingsPanel.setBorder(BorderFactory.createTitledBorder("Template Settings"));
	
	m_clTemplateSettingLabel = new JLabel("Select a template to generate customized code");
	m_clTemplateSettingsPanel.add(m_clTemplateSettingLabel);
	
	// Add a button to invoke template setting
	m_clTemplateSettingsButton = new JButton("Settings...");
	// Zero left and right margins leave the whole 100 px width for the "Settings..." text.
	m_clTemplateSettingsButton.setMargin(new Insets(4, 0, 4, 0));
	m_clTemplateSettingsButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // The worker hands the building and showing of the dialog to the event dispatch thread,
        // as Swing requires. The returned 1 is never read.
        SwingWorker worker = new SwingWorker() {
          @Override
          protected Integer doInBackground() throws Exception {
            SwingUtilities.invokeAndWait(new Runnable() {
              @Override
              public void run() {
                // Replaces any dialog given through setTemplateSettingDialog on each click.
                CodeGenChoiceTab.this.templateSettings = 
                    new TemplateSettingsDialog(STM32CubeMX.getMainFrame(), m_clProjectSettings, projectChoiceTab );

                // Position dialog relative to the main frame
                CodeGenChoiceTab.this.templateSettings.setLocationRelativeTo(STM32CubeMX.getMainFrame());
                CodeGenChoiceTab.this.templateSettings.setVisible(true);
              }
            });
            return 1;
          }
          
          @Override
          protected void done() { 
            // done() runs on the event dispatch thread after doInBackground ends, even when it
            // throws. It shows whichever dialog is then stored, which may be one supplied earlier.
            if ( CodeGenChoiceTab.this.templateSettings != null ) {
                CodeGenChoiceTab.this.templateSettings.setVisible(true);
            }
          }
        };
        worker.execute();
      }
      
    } );
	m_clTemplateSettingsPanel.add(m_clTemplateSettingsButton);
	
	add(m_clTemplateSettingsPanel);	  
	  
  } // end DefineWindowsFields()

  /**
   * The stored dialog is the one done() shows after the next background run.
   */
  public void setTemplateSettingDialog(TemplateSettingsDialog dialog){
    this.templateSettings = dialog;
  }
/**
 * Disable "Copy All"Radio button when generating in an empty folder
 * Force "Copy needed" selected
 * @param bCheckUnderRoot
 */
	public void updateCodeGenChoiceTabVSCheckUnderRoot(boolean bCheckUnderRoot) {
		// Setting "need" selected through the group also clears "copy all", so a disabled button
		// never stays selected. When leaving root, "copy all" is re-enabled but the earlier
		// selection is not restored.
		if (bCheckUnderRoot) {
			m_clLibWholeRadioButton.setEnabled(!bCheckUnderRoot);
			if (m_clLibWholeRadioButton.isSelected()) {
				m_clLibNeedRadioButton.setSelected(bCheckUnderRoot);
			}
		} else {
			m_clLibWholeRadioButton.setEnabled(!bCheckUnderRoot);

		}
	}

	/**
	 * Force library file copy if not GPDSC (Software Pack Library only supported by
	 * MDK-GPDSC)
	 * 
	 * @param isMDKGPDSC
	 */
	public void updateCodeGenChoiceTabVSToolchain(boolean isMDKGPDSC) {
		if (isMDKGPDSC) {
			m_clLibPackRadioButton.setEnabled(true);
			m_clLibPackRadioButton.setToolTipText(
					Tooltip_LibraryPackCte);

		}
		else {
			// Moves the selection to "copy all" before disabling Pack, so Pack is not left
			// selected while disabled.
			if (m_clLibPackRadioButton.isSelected()) {
				m_clLibWholeRadioButton.setSelected(true);
			}
			m_clLibPackRadioButton.setEnabled(false);
			m_clLibPackRadioButton.setToolTipText(Tooltip_LibraryPackDisabledCte);
		}

	}
	
  /**
   * These getters hand out the live components. Changes made through them reach the settings only
   * at the next save().
   */
  public ButtonGroup getM_clLibraryButtonGroup() {
    return m_clLibraryButtonGroup;
  }

  public JRadioButton getM_clLibPackRadioButton() {
    return m_clLibPackRadioButton;
  }

  public JRadioButton getM_clLibWholeRadioButton() {
    return m_clLibWholeRadioButton;
  }

  public JRadioButton getM_clLibNeedRadioButton() {
    return m_clLibNeedRadioButton;
  }

  public JRadioButton getM_clLibLinkRadioButton() {
    return m_clLibLinkRadioButton;
  }
}

/*
 * Swing tab that edits a project's name, location, toolchain folder, IDE and under-root flag,
 * linker heap and stack, and MCU firmware package, backed by a ProjectSettings model and an
 * updater PluginView. The constructor only builds the widgets. updateSettings copies the model
 * into them, picks the toolchain and firmware entries, and then calls resize, which places every
 * widget by hand. save later validates the fields stage by stage and writes them back to the model
 * and to preferences. While the name and location are edited, key listeners keep the folder field
 * equal to location plus name plus separator, and a document filter installed on focus stops the
 * user from editing that prefix inside the folder field. checkSwitchIDE asks for confirmation
 * before an IDE or under-root change that could affect files generated earlier.
 */
package com.st.microxplorer.plugins.projectmanager.gui;

import com.st.microxplorer.codegenerator.CodeGenerator;
import com.st.microxplorer.db.DbFinder;
import com.st.microxplorer.maingui.MainPanel;
import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugins.projectmanager.engine.EngineConstants;
import com.st.microxplorer.plugins.projectmanager.model.ProjectSettings;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.font.FontRenderContext;
import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

import org.apache.commons.io.filefilter.RegexFileFilter;

/**
 * Acts as its own ActionListener for the browse button, the migrate button and the latest-firmware
 * checkbox, and tells them apart by action command. The constants it compares against, and the
 * label and size constants used in layout, come from the two implemented constant interfaces.
 */
public class ProjectChoiceTab extends JPanel implements GuiConstants, EngineConstants, ActionListener
{

   private static final long serialVersionUID = 7818769547040542667L;

   /**
    * Title shared by every confirmation, information and error dialog this tab opens.
    */
   private static final String DialogBoxTitleCte           = "Project Manager Settings";

   /**
    * Owning component. It is used as a dialog parent, hidden during a migrate, and cast to
    * ProjectSettingsDialog by the under-root checkbox listener, so that listener needs the parent
    * to be of that type.
    */
   private Component           m_clParent                  = null;
   
   private JPanel              m_clProjectSettingPanel     = null;
   private JPanel              m_clMcuSettingPanel         = null;
   private JPanel              m_clLinkerPanel             = null;
   private JLabel              m_clProjectNameLabel        = null;
   private JLabel              m_clProjectLocationLabel    = null;
   private JLabel              m_clProjectFolderLabel      = null;
   private JLabel              m_clProjectToolChainLabel   = null;
   private JLabel              m_clMcuReferenceLabel       = null;
   private JLabel              m_clMcuFirmwareLabel        = null;
   private JTextField          m_clProjectNameText         = null;
   private JTextField          m_clProjectLocationText     = null;
   private JTextField          m_clProjectFolderText       = null;
   /** The folder field's focus listener, added by updateSettings (once at a time) */
   private FocusListener       m_clProjectFolderListener   = null;
   private JTextField          m_clMcuReferenceText        = null;
   private JTextField          m_clMcuFirmwareText         = null;
   private JButton             m_clProjectBrowseButton     = null;
   private JButton             m_clFirmwareMigrateButton   = null;
   private JCheckBox           m_clProjectToolChainCheckBox = null;
   private JCheckBox           m_clMcuFirmwareCheckBox     = null;
   private JCheckBox           m_clUnderRootCheckBox       = null;
   private JComboBox<String>   m_clProjectToolChainComboBox = null;
   private JComboBox<String>   m_clMcuFirmwareComboBox     = null;

   private JLabel              m_clHeapLabel               = null;
   private JLabel              m_clStackLabel              = null;
   private JTextField          m_clHeapText                = null;
   private JTextField          m_clStackText               = null;

   /**
    * Model read by updateSettings and written by save. Heap and stack are written as soon as they
    * validate; every other field is written only after the firmware stage passes.
    */
   private ProjectSettings     m_clProjectSettings         = null;

   /**
    * Updater plugin, queried through getSpecificTask with numeric task codes. The Object result is
    * cast to Boolean, Integer, String or List depending on the code.
    */
   private PluginView          m_clUpdater                 = null;

   /**
    * Last non-null bounds given to resize. updateSettings passes it back so that a reload keeps
    * the same size. It stays null until resize first receives bounds.
    */
   private Rectangle           m_clParentBound             = null;

   /**
    * True when the name, location and folder fields may be edited. updateSettings recomputes it.
    * resize reads it to show the browse button, save reads it to run stages 1 to 4, and both key
    * listeners read it before rewriting the folder.
    */
   private boolean             m_bProjectNameEditable      = true;

   /**
    * Set by updateFirmwareSelection from updater task 11. resize reads it to size the firmware row
    * and the migrate button, so resize has to run after it is set.
    */
   private boolean             m_bMigratePossible          = false;

   /**
    * Platform file separator, used for every path string built here. save also replaces '/' with
    * it before comparing a location with its canonical form.
    */
   private String              m_sSeparator                = null;

   /**
    * Builds every widget once. Their contents stay empty until updateSettings loads the model, and
    * their sizes stay zero until resize runs.
    */
   public ProjectChoiceTab(Component clParent, ProjectSettings clProjectSettings, PluginView clUpdater)
   {
      // save controller
      m_clParent = clParent;
      m_clProjectSettings = clProjectSettings;
      m_clUpdater = clUpdater;
      m_clParentBound = null;
      m_bProjectNameEditable = true;
      m_bMigratePossible = false;
      m_sSeparator = System.getProperty("file.separator");
      // Define Field on window
      DefineWindowsFields();
   }

   @Override
   // =================
   public void actionPerformed(ActionEvent clActionEvent)
   // =================
   {
      // Holds the result of either the file chooser or the confirm dialog, depending on the case.
      int iRet;

      // Check action type
      switch (clActionEvent.getActionCommand())
      {
      case Button_BrowseCte:
         // Display browse dialog
         JFileChooser clFileChooser = new JFileChooser();
         clFileChooser.setDialogTitle("Choose Project Folder");
         clFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

         // Preselects the path typed in the location field so the chooser opens near it.
         clFileChooser.setSelectedFile(new File(m_clProjectLocationText.getText()));
         iRet = clFileChooser.showOpenDialog(this);
         if (iRet == JFileChooser.APPROVE_OPTION)
         {
            // On approval, both the location and the folder field are rewritten. For example,
            // choosing /home/u/ws with the name blink gives the folder /home/u/ws/blink/.
            String sName = clFileChooser.getSelectedFile().getPath();

            // Project Location
            m_clProjectLocationText.setText(sName);

            // Toolchain Location (Folder)
            m_clProjectFolderText.setText(sName + m_sSeparator + m_clProjectNameText.getText() + m_sSeparator);
         }
         break;

      // After a Yes answer, this case takes the first entry of the MCU firmware package list,
      // flags the model for migration, and runs two file-manager tasks with the parent hidden
      // between them. An empty list only logs an error.
      case Button_MigrateCte:
         // Display migrate dialog
         String sWarningMessage = Warning_YouAskMigrateCte +
               "\n" + Warning_IsPossibleMigrate3Cte +
               "\n" + Warning_ConfirMigrateCte;
         iRet = JOptionPane.showConfirmDialog(STM32CubeMX.getMainFrame(),
                                            sWarningMessage,
                                            DialogBoxTitleCte,
                                            JOptionPane.YES_NO_OPTION,
                                            JOptionPane.WARNING_MESSAGE,
                                            null);
         if (iRet == JOptionPane.YES_OPTION)
         {
            // Update Settings Data (Firmware Path)
            List<String> sList = m_clProjectSettings.getMcuFirmwarePackageList(m_clUpdater);

            // Clear project setting cache directly with IOC changed.
            CodeGenerator.clearConfigCache();

            // The config cache is cleared before the list is checked, so it is cleared even when
            // the list is empty and nothing else changes.
            if (!sList.isEmpty())
            {
               // Set Firmware package
               m_clProjectSettings.setAskForMigrate(true);
               // The first element is used, in the order getMcuFirmwarePackageList returns.
               m_clProjectSettings.setFirmwarePackage(sList.get(0));

               // Restart on Project Tree View (Close and Open)
               MainPanel clMainPanel = STM32CubeMX.getIMainFrame().getMainPanel();
               clMainPanel.getFileManagerPlugin().getSpecificTask(4, "");
               // Hides the settings dialog before the second file-manager task runs.
               m_clParent.setVisible(false);
               clMainPanel.getFileManagerPlugin().getSpecificTask(12, "");

            }
            else
            {
               System.err.println("Error during Firmware Package Ask ...");
            }
         }
         break;

      // Checking "latest" locks the combo on index 0, which both this case and
      // updateFirmwareSelection treat as the latest package. Unchecking only re-enables the combo
      // and keeps the current selection.
      case Label_LatestAvailableFirmwareCte:
         boolean bSelected = m_clMcuFirmwareCheckBox.isSelected();

         // Disable Firmware version choice (ComboBox)
         m_clMcuFirmwareComboBox.setEnabled(!bSelected);

         // Select last version by default (zero index)
         if (bSelected == true)
         {
            m_clMcuFirmwareComboBox.setSelectedIndex(0);
         }
         break;

      }
   }


   /* --------------------------------------------------------------------------------
   ** Private Methods.
   */

   private void DefineWindowsFields()
   {
      // With a null layout, each component keeps zero size until resize gives it bounds, so resize
      // must run before the tab shows anything. The three group panels below also use null
      // layouts.
      setLayout(null);

      // Create Group Box
      m_clProjectSettingPanel = new JPanel();
      m_clProjectSettingPanel.setLayout(null);
      m_clProjectSettingPanel.setBorder(BorderFactory.createTitledBorder(Label_SettingProjectPanelCte));

      // Create Labels
      m_clProjectNameLabel = new JLabel(Label_SettingProjectNameCte);
      m_clProjectSettingPanel.add(m_clProjectNameLabel);
      m_clProjectNameText = new JTextField();
      m_clProjectNameText.setName(Label_SettingProjectNameCte);

      // Rebuilds the folder field from location and name on every key release; see
      // clProjectNameKeyListener.
      m_clProjectNameText.addKeyListener(clProjectNameKeyListener);
      m_clProjectSettingPanel.add(m_clProjectNameText);

      m_clProjectLocationLabel = new JLabel(Label_SettingProjectLocationCte);
      m_clProjectSettingPanel.add(m_clProjectLocationLabel);
      m_clProjectLocationText = new JTextField();
      m_clProjectLocationText.setName(Label_SettingProjectLocationCte);

      m_clProjectLocationText.addKeyListener(clProjectLocationKeyListener);
      m_clProjectSettingPanel.add(m_clProjectLocationText);

      m_clProjectBrowseButton = new JButton();
      m_clProjectBrowseButton.setText(Button_BrowseCte);
      m_clProjectBrowseButton.setActionCommand(Button_BrowseCte);
      m_clProjectBrowseButton.addActionListener(this);
      m_clProjectSettingPanel.add(m_clProjectBrowseButton);

      m_clProjectFolderLabel = new JLabel(Label_ToolChainLocationCte);
      m_clProjectSettingPanel.add(m_clProjectFolderLabel);
      m_clProjectFolderText = new JTextField();
      m_clProjectFolderText.setName(Label_ToolChainLocationCte);

      m_clProjectFolderText.addActionListener(this);
      m_clProjectSettingPanel.add(m_clProjectFolderText);

      m_clProjectToolChainLabel = new JLabel(Label_SettingToolChainCte);
      m_clProjectSettingPanel.add(m_clProjectToolChainLabel);
      m_clProjectToolChainComboBox = new JComboBox<String>();
      m_clProjectSettingPanel.add(m_clProjectToolChainComboBox);
      // When the selected IDE name contains either under-root IDE constant, this forces the
      // under-root box on and locks the folder field; any other IDE clears and disables the box.
      // The listener reads m_clUnderRootCheckBox, which is assigned below, so it relies on the
      // combo staying empty, and firing no events, until updateToolChainSelection fills it.
      m_clProjectToolChainComboBox.addItemListener(new ItemListener() {
		@Override
		public void itemStateChanged(ItemEvent e) {
			if(e.getStateChange() == ItemEvent.SELECTED){
				String sIde = (String)e.getItem();
				System.out.println("The item is : " + sIde);
				if(sIde.contains(IDEName_SW4STM32Cte) || sIde.contains(IDEName_TrueStudioCte)){
					m_clUnderRootCheckBox.setEnabled(true);
					// If the box was unchecked, checking it here fires the box's own item
					// listener, which rebuilds the folder path and notifies the code generation
					// tab.
					m_clUnderRootCheckBox.setSelected(true);
					m_clProjectFolderText.setEnabled(false);
				}else{
					m_clUnderRootCheckBox.setEnabled(false);
					m_clUnderRootCheckBox.setSelected(false);
				}
				
			}
		}
	});

      m_clUnderRootCheckBox = new JCheckBox();
      m_clUnderRootCheckBox.setText("Generate Under Root");

      // On selection, this notifies the code generation tab, locks the folder field and resets it
      // to location plus name plus separator. A separator goes after the location only when it is
      // missing, so location /ws or /ws/ with name blink both give /ws/blink/. On deselection, it
      // unlocks the folder field and notifies the tab.
      m_clUnderRootCheckBox.addItemListener(new ItemListener()
      {
         public void itemStateChanged(ItemEvent e)
         {
            // Unchecked cast: if the constructor's parent is not a ProjectSettingsDialog, any
            // state change of the box throws ClassCastException.
            ProjectSettingsDialog projectSettingsDialog = (ProjectSettingsDialog)m_clParent;
            CodeGenChoiceTab codeGenChoiceDisplay = projectSettingsDialog.getCodeGenChoiceDisplay();
            // 1 -> checkbox selected
            if(e.getStateChange() == ItemEvent.SELECTED)
            {
               if(codeGenChoiceDisplay != null)
                  codeGenChoiceDisplay.updateCodeGenChoiceTabVSCheckUnderRoot(true);
               // reset the project folder location to a valid path (ProjectLocation + /project name)
               m_clProjectFolderText.setEnabled(false);
               
               if (m_clProjectLocationText.getText().endsWith(m_sSeparator))
               {
                  m_clProjectFolderText.setText(m_clProjectLocationText.getText() + m_clProjectNameText.getText() + m_sSeparator);
               }
               else
               {
                  m_clProjectFolderText.setText(m_clProjectLocationText.getText() + m_sSeparator + m_clProjectNameText.getText() + m_sSeparator);
               }
            }
            // 2 -> checkbox unselected
            if(e.getStateChange() == ItemEvent.DESELECTED)
            {
               m_clProjectFolderText.setEnabled(true);
               if(codeGenChoiceDisplay != null)
                  codeGenChoiceDisplay.updateCodeGenChoiceTabVSCheckUnderRoot(false);
            }
         }
      });
      m_clProjectSettingPanel.add(m_clUnderRootCheckBox);

      // Starts disabled, and resize hides it on every layout, yet save still stores its state as
      // the computer toolchain flag.
      m_clProjectToolChainCheckBox = new JCheckBox(Label_InstalledToolChainCte);
      m_clProjectToolChainCheckBox.setActionCommand(Label_InstalledToolChainCte);
      m_clProjectToolChainCheckBox.addActionListener(this);
      m_clProjectToolChainCheckBox.setEnabled(false);
      m_clProjectSettingPanel.add(m_clProjectToolChainCheckBox);

      // Add Panels to Dialog
      add(m_clProjectSettingPanel);

      // Create Group Box
      m_clLinkerPanel = new JPanel();
      m_clLinkerPanel.setLayout(null);
      m_clLinkerPanel.setBorder(BorderFactory.createTitledBorder(Label_LinkerSettingsPanelCte));

      // Create Labels
      m_clHeapLabel = new JLabel(Label_HeapCte);
      m_clLinkerPanel.add(m_clHeapLabel);
      // Heap and stack fields take free text; save accepts only hexadecimal literals such as
      // 0x200.
      m_clHeapText = new JTextField();

      m_clLinkerPanel.add(m_clHeapText);

      m_clStackLabel = new JLabel(Label_StackCte);
      m_clLinkerPanel.add(m_clStackLabel);
      m_clStackText = new JTextField();
      m_clLinkerPanel.add(m_clStackText);

      // Add Panels to Dialog
      add(m_clLinkerPanel);

      // Create Group Box
      m_clMcuSettingPanel = new JPanel();
      m_clMcuSettingPanel.setLayout(null);
      m_clMcuSettingPanel.setBorder(BorderFactory.createTitledBorder(Label_SettingMcuPanelCte));

      // Create Labels
      m_clMcuReferenceLabel = new JLabel(Label_SettingMcuReferenceCte);
      m_clMcuSettingPanel.add(m_clMcuReferenceLabel);
      m_clMcuReferenceText = new JTextField();
      // Read only: updateSettings fills it from the model's device id, or from the current MCU
      // when the model has none.
      m_clMcuReferenceText.setEditable(false);
      m_clMcuSettingPanel.add(m_clMcuReferenceText);

      m_clMcuFirmwareLabel = new JLabel(Label_SettingMcuFirmwareCte);
      m_clMcuSettingPanel.add(m_clMcuFirmwareLabel);
      m_clMcuFirmwareText = new JTextField();
      m_clMcuFirmwareText.setEditable(false);
      m_clMcuSettingPanel.add(m_clMcuFirmwareText);
      // The firmware combo, the latest checkbox and the migrate button start hidden.
      // updateFirmwareSelection decides whether the text field, the combo with its checkbox, or
      // the text with the migrate button is shown.
      m_clMcuFirmwareComboBox = new JComboBox<String>();
      m_clMcuFirmwareComboBox.setVisible(false);
      m_clMcuSettingPanel.add(m_clMcuFirmwareComboBox);
      m_clMcuFirmwareCheckBox = new JCheckBox(Label_LatestAvailableFirmwareCte);
      m_clMcuFirmwareCheckBox.setActionCommand(Label_LatestAvailableFirmwareCte);
      m_clMcuFirmwareCheckBox.addActionListener(this);
      m_clMcuFirmwareCheckBox.setVisible(false);
      m_clMcuSettingPanel.add(m_clMcuFirmwareCheckBox);
      
      m_clFirmwareMigrateButton = new JButton();
      m_clFirmwareMigrateButton.setText(Button_MigrateCte);
      m_clFirmwareMigrateButton.setActionCommand(Button_MigrateCte);
      m_clFirmwareMigrateButton.addActionListener(this);
      m_clFirmwareMigrateButton.setVisible(false);
      m_clMcuSettingPanel.add(m_clFirmwareMigrateButton);

      // Add Panels to Dialog
      add(m_clMcuSettingPanel);
   }

   /**
    * Returns the raw field text, untrimmed, unlike the name that save stores.
    */
   public String getProjectName()
   {
      return m_clProjectNameText.getText();
   }

   public String getProjectLocation()
   {
      return m_clProjectLocationText.getText();
   }

   /**
    * Loads the model into the widgets. Name, location and folder become editable for a save-as or
    * when no project is loaded. It then installs the folder guard, fills the toolchain and
    * firmware widgets, and lays out. resize comes last because the firmware step sets
    * m_bMigratePossible, which resize reads.
    */
   public void updateSettings(boolean bSaveAs)
   {
      // Define Update
      m_bProjectNameEditable = bSaveAs | !m_clProjectSettings.isProjectLoaded();
      String sProjectName;

      // The default project file name is shown as an empty name, so the user has to type one.
      if (m_clProjectSettings.getProjectName().equals(Default_ProjectFileNameCte))
         sProjectName = "";
      else
         sProjectName = m_clProjectSettings.getProjectName().trim();
      m_clProjectNameText.setText(sProjectName);
      m_clProjectNameText.setEditable(m_bProjectNameEditable);
      m_clProjectLocationText.setEditable(m_bProjectNameEditable);

      String sProjectLocation = m_clProjectSettings.getProjectLocation().trim();
      String sProjectPath     = m_clProjectSettings.getProjectPath().trim();
      String sToolChainLocation = m_clProjectSettings.getToolChainLocation().trim();
      String sHeap = m_clProjectSettings.getHeapSize();
      String sStack = m_clProjectSettings.getStackSize();

      // Overload Project Path (set for first Time)
      if (sProjectPath.isEmpty() == true)
         sProjectPath = m_clProjectSettings.getProjectLocation() + sProjectName;

      m_clProjectLocationText.setText(sProjectLocation);
      // sProjectPath is the stored path or, when that is empty, the stored location followed
      // directly by the name. The folder keeps a stored toolchain location only when that location
      // contains the path. For example, path /ws/p with toolchain /ws/p/MDK shows /ws/p/MDK, while
      // toolchain /other shows /ws/p.
      if(sToolChainLocation.isEmpty() == false && sToolChainLocation.contains(sProjectPath))
         m_clProjectFolderText.setText(sToolChainLocation);
      else
         m_clProjectFolderText.setText(sProjectPath);
      m_clProjectFolderText.setEditable(m_bProjectNameEditable);
      m_clHeapText.setText(sHeap);
      m_clStackText.setText(sStack);

      // add focus listener
      // the next semantics :
      //  1- you can't change the folder partialy after the actual project location (for parents folder see the other listeners)
      //  2- you can not write to the field without checking the project name / location before
      m_clProjectFolderText.removeFocusListener(m_clProjectFolderListener);
      // The previous listener is removed before a new one is added, so each field has one guard
      // however many times updateSettings runs; the first removal passes null, which AWT ignores.
      // The filter exists only while the folder field has focus, so setText calls from the key
      // listeners and the under-root box, which run while the folder field does not have focus,
      // are not blocked by it.
      m_clProjectFolderText.addFocusListener(m_clProjectFolderListener = new FocusListener(){
          @Override
          public void focusGained(FocusEvent e) {
             ((AbstractDocument) m_clProjectFolderText.getDocument()).setDocumentFilter(new DocumentFilter() { 
                  // Drops any insert that lands inside the protected prefix, location plus name
                  // plus separator, and moves the caret to just past it. With location /ws/ and
                  // name p, the prefix is /ws/p/, six characters, so an insert at offset 3 is
                  // discarded.
                  @Override 
                  public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
                     String projectFolder = m_clProjectLocationText.getText().trim() + m_clProjectNameText.getText().trim() + m_sSeparator;
                     if(offset < projectFolder.length()){
                        m_clProjectFolderText.setCaretPosition(projectFolder.length());
                        return;
                     }
                     super.insertString(fb, offset, string, attr);
                  }
                  
                  // Typing into a text field reaches the document as replace, so this is the main
                  // guard. An empty project name shows a warning and drops the edit. Otherwise,
                  // any part of the change inside the prefix is clipped: with prefix /ws/p/ (six
                  // characters), replacing six characters at offset 2 with x becomes replacing two
                  // characters at offset 6, so the prefix survives and the text lands after it.
                  @Override
                  public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
                     String projectFolder = "";
                     if(m_clProjectLocationText.getText().endsWith(m_sSeparator))
                        projectFolder = m_clProjectLocationText.getText().trim() + m_clProjectNameText.getText().trim() + m_sSeparator;
                     else
                        projectFolder = m_clProjectLocationText.getText().trim() + m_sSeparator + m_clProjectNameText.getText().trim() + m_sSeparator;
                     if(m_clProjectNameText.getText().isEmpty()){ // no project name has been given
                        JOptionPane.showMessageDialog(m_clParent, "Please enter Project Name before !", "Warning", JOptionPane.WARNING_MESSAGE);
                     }else{
                        // restrict the overwrite in case of offset < "skeleton" folder string
                        if(offset < projectFolder.length())
                        {
                           m_clProjectFolderText.setCaretPosition(projectFolder.length());
                           // update replace parameters in relation to the inserted string size
                           length = Math.max(0, length + offset - projectFolder.length());
                           offset = projectFolder.length();
                        }
      
                        super.replace(fb, offset, length, text, attrs);
                     }
                  }

                  // Deletions are clipped the same way. With a prefix of length 6, removing three
                  // characters at offset 4 becomes removing one character at offset 6, and a
                  // deletion lying entirely inside the prefix shrinks to 0 and is skipped. The
                  // caret goes to the end of the prefix, or to the end of the text when the field
                  // no longer contains the project name.
                  @Override
                  public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
                     String projectFolder = "";
                     if(m_clProjectLocationText.getText().endsWith(m_sSeparator))
                        projectFolder = m_clProjectLocationText.getText().trim() + m_clProjectNameText.getText().trim() + m_sSeparator;
                     else
                     {
                        projectFolder = m_clProjectLocationText.getText().trim() + m_sSeparator + m_clProjectNameText.getText().trim() + m_sSeparator;
                     }
                     if((offset < projectFolder.length()))
                     {
                        if (!m_clProjectFolderText.getText().contains(m_clProjectNameText.getText()))
                        {
                           m_clProjectFolderText.setCaretPosition(m_clProjectFolderText.getText().length());
                        }
                        else
                        {
                           m_clProjectFolderText.setCaretPosition(projectFolder.length());
                        }
                        // update replace parameters based on the removed string size
                        length = Math.max(0, length + offset - projectFolder.length());
                        offset = projectFolder.length();
                     }
                     // prevent empty remove
                     if(length > 0)
                     {
                        super.remove(fb, offset, length);
                     }
                  }
            });
         }

         // Removing the filter on focus loss lets code rewrite the field freely. The next focus
         // gain installs a fresh filter.
         @Override
         public void focusLost(FocusEvent e) {
             ((AbstractDocument) m_clProjectFolderText.getDocument()).setDocumentFilter(null);
         }
      });

      // With no stored device id, the reference falls back to the current MCU's name when there is
      // one, and otherwise stays empty.
      String sMcuReference = m_clProjectSettings.getDeviceId();
      if (sMcuReference.isEmpty() && Mcu.getMcu() != null)
      {
         sMcuReference = Mcu.getMcu().getName();
      }
      m_clMcuReferenceText.setText(sMcuReference);

      // Toolchains List
      updateToolChainSelection(sMcuReference);

      // Firmware List (Depending on Current MCU)
      updateFirmwareSelection();

      // Define Layout
      resize(m_clParentBound);
   }

   /**
    * Validates in numbered stages, and each stage runs only while bSaveOk is still true, so a
    * failing stage skips every later one and the message shown is the last one set. Stages 1 to 4
    * run only when the name is editable; otherwise the name, path and toolchain location come
    * unchanged from the model. Returns true only after every stage passed and the model was
    * updated.
    */
   public boolean save()
   {
      String sProjectName = "";
      String sFolderLocation = "";
      String sProjectFileName = "";
      String sProjectFolderName = "";
      String sErrorMessage = "";
      String sToolChainLocation = "";
      String sHeap = "";
      String sStack = "";
      boolean bSaveOk = true;

      // Check Project Settings
      if (m_bProjectNameEditable == true)
      {
         // Check Edit Fields
         if (bSaveOk == true)
         {
            // The folder field is checked first. On failure it is also reset to location plus
            // separator plus name.
            boolean bIsFound = isValidFolderName(m_clProjectFolderText.getText());
            if(!bIsFound)
            {
               sErrorMessage = "ERROR: Toolchain folder location name can't contain any of the following characters: \n \\/:*\"<>|";
               bSaveOk = false;
               m_clProjectFolderText.setText(m_clProjectLocationText.getText() + m_sSeparator + m_clProjectNameText.getText());
            }
            else
            {
               // 1 ------ Check Project Name
               sProjectName = m_clProjectNameText.getText().trim();
               if (sProjectName.isEmpty() == true)
               {
                  sErrorMessage = Error_ProjectNameEmptyCte;
                  bSaveOk = false;
               }
               else
               {
                  // Check File name and folder name (Invalid chars for windows)
                  bSaveOk = isValidFileName(sProjectName);
                  if (bSaveOk == false)
                  {
                     sErrorMessage = Error_ProjectNameBadCharCte;
                  }
                  else
                  {
                     // Update Project Name / File Name
                     sProjectFileName = sProjectName + ProjectFile_ExtensionCte;
                  }
               }
            }
         }

         // 2 ------ Check Project Location
         if (bSaveOk == true)
         {
            // From here on the location always ends with a separator: /ws becomes /ws/, and the
            // project folder is /ws/ plus the name.
            sFolderLocation = m_clProjectLocationText.getText().trim();
            // checking sFolderLocation (valid) ends with "/"
            if (sFolderLocation.endsWith(m_sSeparator) == false)
            {
               sFolderLocation += m_sSeparator;
            }
            // Update Project Folder
            sProjectFolderName = sFolderLocation + m_clProjectNameText.getText().trim();

            // The emptiness test uses the raw field, because sFolderLocation is never empty once a
            // separator has been appended.
            if (m_clProjectLocationText.getText().trim().isEmpty() == true)
            {
               sErrorMessage = Error_ProjectLocationEmptyCte;
               bSaveOk = false;
            }
            else
            {
               // Check folder name (Invalid chars for windows)
               bSaveOk = isValidFolderName(sFolderLocation);
               if (bSaveOk == false)
               {
                  sErrorMessage = Error_ProjectLocationBadCharCte;
               }
               // A failing isWrongPath replaces any bad-character message. The reported drive is
               // the first two characters of the location, e.g. Z: for Z:\ws\.
               if (m_clProjectSettings.isWrongPath(sFolderLocation))
               {
                  System.out.println("Path does't exist");
                  String drive = sFolderLocation.substring(0, 2);
                  sErrorMessage = "The Project Location path is invalid. The Drive [" + drive + "] does not exist in your system";
                  bSaveOk = !m_clProjectSettings.isWrongPath(sFolderLocation);

               }
            }

            if (bSaveOk == true)
            {
               // Check folder Creation (if needed)
               try
               {
                  // getCanonicalPath resolves . and .. segments, so a location such as /ws/a/../b/
                  // becomes /ws/b/ and fails the equality test with an error. Only a location that
                  // is already canonical, once '/' is replaced by the separator, passes; for
                  // example, on Windows C:/ws/ becomes C:\ws\ and matches.
                  File clFile = new File(sFolderLocation);
                  String sName = clFile.getCanonicalPath();
                  if (sName.endsWith(m_sSeparator) == false)
                  {
                     sName += m_sSeparator;
                  }

                  // Check if same path
                  bSaveOk = sName.equals(sFolderLocation.replace("/", m_sSeparator));
                  if (bSaveOk == false)
                  {
                     sErrorMessage = Error_ProjectLocationErrorCte;
                  }
               }
               catch (IOException clException)
               {
                  sErrorMessage = Error_ProjectLocationErrorCte;
                  bSaveOk = false;
               }
            }
         }

         // 3 ---- Select Project Folder (and eventually create it)
         if (bSaveOk == true)
         {
            // Update repository in preferences
            STM32CubeMX.getPreferencesAccessor().writeString(PropertyName_ProjectPathCte, sFolderLocation);
            // The location was written to preferences just before this, so it is kept even if the
            // folder checks below fail.
            File clFile = new File(sProjectFolderName);
            if (clFile.exists() == false)
            {
               // Create Project Folder
               if (!clFile.mkdirs())
               {
                  // mkdirs also creates missing parent folders; a false result ends the save with
                  // this message.
                  sErrorMessage = "The Project Folder cannot be created. Please change Project Location Name.";
                  bSaveOk = false;
               }
            }
             else if (!clFile.isDirectory()) {
                // An existing path that is a file rather than a folder fails.
                sErrorMessage = Error_ProjectTypeCte;
                bSaveOk = false;
             }
            // Check if another Project File (*.ioc) already exist
            else
            {
               File[] clFileList;
               // Counts the project files already in the folder. None lets the save go on. Exactly
               // one with the same name leads to an overwrite prompt. One with another name, or
               // more than one, fails.
               clFileList = clFile.listFiles(filterSearchProjectFile);
               if (clFileList.length != 0)
               {
                  switch (clFileList.length)
                  {
                     case 1:
                        String sName = clFileList[0].getName();
                        if (sProjectFileName.equals(sName))
                        {
                           File projectFile = new File(sProjectFolderName + "/" + sName);
                           // A read-only existing project file fails before any prompt, and the
                           // break leaves the switch.
                           if(projectFile.exists() && !projectFile.canWrite())
                           {
                              bSaveOk = false;
                              sErrorMessage = Error_ReadOnlyProjectFile;
                              break;
                           }
                           // Display confirmation dialog - same project name
                           String sWarningMessage = Warning_SameFileCte + sProjectFileName  + Error_AnotherFile2Cte +
                                                    Warning_OverwriteFileCte;
                           // Yes sets the model's override flag and lets the save continue.
                           int iRet = JOptionPane.showConfirmDialog(this,
                                                                    sWarningMessage,
                                                                    DialogBoxTitleCte,
                                                                    JOptionPane.YES_NO_OPTION,
                                                                    JOptionPane.WARNING_MESSAGE);
                           // "No", or closing the dialog, keeps the existing file
                           if(iRet != JOptionPane.YES_OPTION)
                              bSaveOk = false;
                           else
                           {
                              // ask to backup previous project files
                              m_clProjectSettings.setOverrideProject(true);
                           }
                        }
                        else
                        {
                           sErrorMessage = Error_AnotherFile1Cte + sName  + Error_AnotherFile2Cte +
                                           Error_AnotherIOCFileEndCte;
                           bSaveOk = false;
                        }
                        break;
                     default:
                        sErrorMessage = Error_AnotherFileCte +
                                        Error_AnotherIOCFileEndCte;
                        bSaveOk = false;
                        break;
                  }
               }
            }
         }

         // 4 ---- Toolchain location (Folder)
         if(bSaveOk == true)
         {
            // reset to project location
            sToolChainLocation = m_clProjectFolderText.getText().trim();
            // cut last character '/' if exist
            if (sToolChainLocation.endsWith(m_sSeparator) == true)
            {
               // Drops the trailing separator, so /ws/p/ becomes /ws/p, which goes to preferences
               // and, after later stages pass, to the model.
               sToolChainLocation = sToolChainLocation.substring(0,sToolChainLocation.lastIndexOf(m_sSeparator));
            }

            // Update repository in preferences
            STM32CubeMX.getPreferencesAccessor().writeString(PropertyName_ToolChainLocationCte, sToolChainLocation);
         }
      }
      else
      {
         // In read-only mode the stored name, path and toolchain location are reused unchanged,
         // while heap, stack, toolchain choice, under-root flag and firmware still go through the
         // stages below.
         sProjectName = m_clProjectSettings.getProjectName();
         sProjectFolderName = m_clProjectSettings.getProjectPath();
         sToolChainLocation = m_clProjectSettings.getToolChainLocation();
      }
      // 5 ---- Heap and size
      if (bSaveOk == true)
      {
         sHeap = m_clHeapText.getText().trim();
         sStack = m_clStackText.getText().trim();
         // Accepts only 0x or 0X followed by at least one hex digit: 0x200 and 0X1F pass, while
         // 512 and 0x fail. When both fields fail, the stack message is the one shown.
         String regex = "0[xX][0-9a-fA-F]+";
         if (!sHeap.matches(regex))
         {
            sErrorMessage = "Please enter an Hexadecimal number [0x---] for Minimum Heap Size";
            bSaveOk = false;
         }
         if (!sStack.matches(regex))
         {
            sErrorMessage = "Please enter an Hexadecimal number [0x---] for Minimum Stack Size";
            bSaveOk = false;
         }

         if (bSaveOk == true)
         {
            // Heap and stack reach the model here, before the firmware stage, so they stay saved
            // even if that stage fails.
            m_clProjectSettings.setHeapSize(sHeap);
            m_clProjectSettings.setStackSize(sStack);
         }
      }

      // 6 ---- Select Firmware Package (require Updater Module)
      if (bSaveOk == true)
      {
         // The firmware name comes from the text field when it is visible, in migrate or
         // single-package mode, and from the combo otherwise.
         String sFwName;
         // Check migrate possibility
         if(m_clMcuFirmwareText.isVisible() == true)
            sFwName = m_clMcuFirmwareText.getText();
         else
            sFwName = (String) m_clMcuFirmwareComboBox.getSelectedItem();
         int iRet;
         // For a real package, updater task 8 must return true, and then a result of 0 from task 4
         // leads to a download prompt.
         if (sFwName.equals(NoFirmwareAvailableCte) == false)
         {
            // Check Updater plugin
            if (((Boolean) m_clUpdater.getSpecificTask(8, null)) == true)
            {
               // Check if Firmware package is already present in FileSystem
               iRet = ((Integer) m_clUpdater.getSpecificTask(4, sFwName)).intValue();
               // Declining the download leaves bSaveOk true, so the save continues without the
               // package. On Yes, the result of loadFirmware for a patch package, or of task 5
               // otherwise, decides.
               if (iRet == 0)
               {
                  String sWarningMessage = Warning_SelectedFirmwareCte + sFwName + Warning_NotRepositoryCte +
                                           Warning_DoYouDownloadNowCte;

                  // Display dialog box
                  int iConfirm = JOptionPane.showConfirmDialog(this,
                                                               sWarningMessage,
                                                               DialogBoxTitleCte,
                                                               JOptionPane.YES_NO_OPTION,
                                                               JOptionPane.WARNING_MESSAGE);
                  // 0 = YES
                  if (iConfirm == 0)
                  {
                     // Check if a patch firmware is requested
                     if (DbFinder.mcuPatchFirmware(sFwName) == true)
                     {
                        // Load patch
                        bSaveOk = loadFirmware(sFwName);
                     }
                     else
                        // Update by Http
                        bSaveOk = ((Boolean) m_clUpdater.getSpecificTask(5, sFwName)).booleanValue();
                  }
               }
            }
         }
         else
         {
            // Display information (instead of warning)
            JOptionPane.showMessageDialog(this,
                                          Warning_NoFirmwarePackageCte,
                                          DialogBoxTitleCte,
                                          JOptionPane.INFORMATION_MESSAGE);

            // Find package on ST Server
            if ((Boolean) m_clUpdater.getSpecificTask(6, null) == true)
            {
               // Update Firmware Panel on Settings
               updateFirmwareSelection();
            }
            // Without any firmware package, the save always fails. It first informs the user and,
            // when task 6 returns true, refreshes the firmware widgets. No error message was set,
            // so no error dialog follows.
            bSaveOk = false;

         }
      }

      // Update Project Settings (if required)
      if (bSaveOk == true)
      {
         // Name, path, toolchain, under-root, device and firmware fields are written to the model
         // together, only when every stage passed.
         m_clProjectSettings.setProjectName(sProjectName);
         m_clProjectSettings.setProjectPath(sProjectFolderName);
         m_clProjectSettings.setToolChainLocation(sToolChainLocation);
         m_clProjectSettings.setComputerToolchain(m_clProjectToolChainCheckBox.isSelected());
         m_clProjectSettings.setGeneratingUnderRoot(m_clUnderRootCheckBox.isSelected());

         // Select Toolchain
         m_clProjectSettings.setTargetToolchain((String) m_clProjectToolChainComboBox.getSelectedItem());
         // Mcu Reference
         m_clProjectSettings.setDeviceId(m_clMcuReferenceText.getText());

         // Select Firmware package and "latest FW" option
         if (m_clMcuFirmwareText.isVisible() == true)
         {
            // In text mode the package is always flagged as latest; in combo mode the checkbox
            // decides.
            m_clProjectSettings.setFirmwarePackage(m_clMcuFirmwareText.getText());
            m_clProjectSettings.setLastFirmware(true);
         }
         else
         {
            m_clProjectSettings.setFirmwarePackage((String) m_clMcuFirmwareComboBox.getSelectedItem());
            m_clProjectSettings.setLastFirmware(m_clMcuFirmwareCheckBox.isSelected());
         }
      }
      else
      {
         // Display Error Message
         if (sErrorMessage.isEmpty() == false)
         {
            // A failing stage shows one error dialog. Failures that set no message, such as a
            // declined overwrite or a missing firmware package, show nothing more here.
            JOptionPane.showMessageDialog(this, sErrorMessage, DialogBoxTitleCte, JOptionPane.ERROR_MESSAGE);
         }
      }
      return bSaveOk;
   }

   /**
    * Positions every widget by hand, as the null layouts require. A non-null rectangle becomes the
    * tab's bounds and is remembered; with null, the current width is used. Layout runs top to
    * bottom, with iY tracking panels inside the tab and iY2 tracking rows inside a panel.
    */
   public void resize(Rectangle clParentBound)
   {
      // Define Layout
      final int HEIGTH = 20;
      final int INI_TOP = 10;
      final int INI_LEFT = 10;
      final int MARGIN = 10;
      final int LABEL_HEIGTH = HEIGTH;
      int iFieldHeigth = HEIGTH;
      
      if(clParentBound != null)
      {
         m_clParentBound = clParentBound;

         // Update Panel Size
         setPreferredSize(new Dimension(m_clParentBound.width, m_clParentBound.height));
         setBounds(m_clParentBound);
      }

      // Get Graphic Context
      Font clFont = getFont();
      FontRenderContext clRenderContext = m_clProjectLocationText.getFontMetrics(clFont).getFontRenderContext();

      // Check OS and size
      if (System.getProperty("os.name").toLowerCase().indexOf("win") == -1)
      {
         // Find label Size (without padding)
         int iHight = (int) clFont.getStringBounds("EZpqy", clRenderContext).getBounds().height + 10;
         if(iHight > 20)
         {
            // Update field height with label size on Mac and Linux
            iFieldHeigth = iHight;
         }
      }
      // 1 ---- Project Setting
      int iHeight = 0;
      // For example, a tab 600 px wide gives a panel width of 576 and a row width of 556.
      int iWidth = getWidth() - 2 * INI_TOP - 4;
      int iY = INI_TOP;
      int iY2 = INI_TOP * 2;
      int iX2;
      int iFieldWidth;
      int iWidth2 = iWidth - 2 * INI_LEFT;

      // --
      m_clProjectNameLabel.setBounds(INI_LEFT, iY2, iWidth2, LABEL_HEIGTH);

      // --
      iY2 += LABEL_HEIGTH;
      m_clProjectNameText.setBounds(INI_LEFT, iY2, iWidth2, iFieldHeigth);

      // --
      iY2 += iFieldHeigth + MARGIN;
      // In editable mode the location field is narrowed to make room for the browse button; in
      // read-only mode the button is hidden. Both branches advance iY2 by two label heights, so
      // the folder row lands at the same height either way.
      if(m_bProjectNameEditable == true)
      {
         // ------
         int iWidth3 = iWidth2 - Button_WidthCte;
         m_clProjectLocationLabel.setBounds(INI_LEFT, iY2, iWidth3, LABEL_HEIGTH);
         m_clProjectLocationLabel.setVisible(true);
         // ------
         iY2 += LABEL_HEIGTH;
         m_clProjectLocationText.setBounds(INI_LEFT, iY2, iWidth3, iFieldHeigth);
         m_clProjectLocationText.setVisible(true);
         iX2 = INI_LEFT + iWidth3;
         // Centres the button on the field: if the button is 4 px taller than the field, it starts
         // 2 px higher.
         int iY3 = iY2 - (Button_HeightCte - iFieldHeigth) / 2;
         m_clProjectBrowseButton.setBounds(iX2, iY3, Button_WidthCte, Button_HeightCte);
         m_clProjectBrowseButton.setVisible(true);
         iY2 += LABEL_HEIGTH;
      }
      else
      {
         // ------
         m_clProjectLocationLabel.setBounds(INI_LEFT, iY2, iWidth2, LABEL_HEIGTH);
         m_clProjectLocationLabel.setVisible(true);
         // ------
         iY2 += LABEL_HEIGTH;
         m_clProjectLocationText.setBounds(INI_LEFT, iY2, iWidth2, iFieldHeigth);
         m_clProjectLocationText.setVisible(true);
         // ------
         iY2 += LABEL_HEIGTH;
         m_clProjectBrowseButton.setVisible(false);
      }

      // --
      iY2 += LABEL_HEIGTH;
      m_clProjectFolderLabel.setBounds(INI_LEFT, iY2, iWidth2, LABEL_HEIGTH);

      // --
      iY2 += LABEL_HEIGTH;
      m_clProjectFolderText.setBounds(INI_LEFT, iY2, iWidth2, iFieldHeigth);

      // --
      iY2 += iFieldHeigth + MARGIN;
      m_clProjectToolChainLabel.setBounds(INI_LEFT, iY2, iWidth2, LABEL_HEIGTH);


      // iFieldWidth is the text width of the migrate label plus 40, or of the latest-firmware
      // label plus 30. It sizes the hidden toolchain checkbox here and the migrate button and
      // firmware column further down.
      if(m_bMigratePossible == true)
         iFieldWidth = (int) clFont.getStringBounds(Button_MigrateCte, clRenderContext).getWidth() + HEIGTH * 2;
      else
         iFieldWidth = (int) clFont.getStringBounds(Label_LatestAvailableFirmwareCte, clRenderContext).getWidth() + HEIGTH + MARGIN;
      iX2 = INI_LEFT + iWidth2 - iFieldWidth;
      iY2 += LABEL_HEIGTH;
      m_clProjectToolChainCheckBox.setBounds(iX2, iY2, iFieldWidth, CheckBox_HeightCte);
      m_clProjectToolChainCheckBox.setVisible(false);

      // The toolchain combo and the under-root box split the row, each iWidth2/2 - 10 wide, with
      // the box starting at 2*MARGIN plus that width.
      int iWidth3 = iWidth2/2 - MARGIN;
      m_clProjectToolChainComboBox.setBounds(INI_LEFT, iY2, iWidth3, Combo_HeightCte);
      iX2 = 2*MARGIN + iWidth3;
      m_clUnderRootCheckBox.setBounds(iX2, iY2, iWidth3, CheckBox_HeightCte);
      m_clUnderRootCheckBox.setVisible(true);

      // With 20 px rows in editable mode, the combo row sits at y 200, so the panel is 210 plus
      // the combo height tall. The next panel starts 20 px below it.
      iHeight = iY2 + Combo_HeightCte + MARGIN; // add combobox height
      m_clProjectSettingPanel.setBounds(INI_LEFT, iY, iWidth, iHeight);
      iY += iHeight + INI_TOP*2;

      // 2 ---- Linker Setting
      iHeight = iHeight / 3;
      iWidth3 = iWidth2 / 4;
      iY2 = LABEL_HEIGTH;
      m_clHeapLabel.setBounds(INI_LEFT, iY2, iWidth3 + 2*MARGIN, LABEL_HEIGTH);
      iX2 = iWidth3 + MARGIN/2;
      m_clHeapText.setBounds(iX2 + 2*MARGIN, iY2, iWidth3/2, LABEL_HEIGTH);

      iY2 += LABEL_HEIGTH + MARGIN/2;
      m_clStackLabel.setBounds(INI_LEFT, iY2, iWidth3 + 2*MARGIN, LABEL_HEIGTH);
      m_clStackText.setBounds(iX2 + 2*MARGIN, iY2, iWidth3/2, LABEL_HEIGTH);
      m_clLinkerPanel.setBounds(INI_LEFT, iY, iWidth, iHeight);
      iY += iHeight + INI_TOP*2;

      // 3 ---- Mcu and Package Setting
      iX2 = INI_LEFT + iWidth2 - (iFieldWidth + INI_LEFT*4);
      iY2 = LABEL_HEIGTH;
      if(m_bMigratePossible == true){
         iWidth3 = iX2 - MARGIN - MARGIN/2;
      }else{
         iWidth3 = iWidth2 / 2 - INI_LEFT;
      }

      m_clMcuReferenceLabel.setBounds(INI_LEFT, iY2, iWidth2, LABEL_HEIGTH);

      iY2 += LABEL_HEIGTH;
      m_clMcuReferenceText.setBounds(INI_LEFT, iY2, iWidth2, iFieldHeigth);

      iY2 += iFieldHeigth + MARGIN;
      m_clMcuFirmwareLabel.setBounds(INI_LEFT, iY2, iWidth2, LABEL_HEIGTH);

      iY2 += LABEL_HEIGTH;

      // Update Text or ComboList
      if(m_bMigratePossible == true)
         m_clMcuFirmwareText.setBounds(INI_LEFT, iY2, iWidth3, iFieldHeigth);
      else
         m_clMcuFirmwareText.setBounds(INI_LEFT, iY2, iWidth2, iFieldHeigth);

      m_clMcuFirmwareComboBox.setBounds(INI_LEFT, iY2, iWidth3, Combo_HeightCte);

      // If combo
      m_clMcuFirmwareCheckBox.setBounds(iWidth3 + 2*MARGIN, iY2, iWidth3, CheckBox_HeightCte);
      int iY3 = iY2 - (Button_HeightCte - iFieldHeigth) / 2;
      m_clFirmwareMigrateButton.setBounds(iX2, iY3, iFieldWidth + MARGIN*4, Button_HeightCte);
      // The panel grows to fit the taller of the field and the combo, plus 10.
      iY2 += Math.max(iFieldHeigth, Combo_HeightCte) + INI_LEFT;

      iHeight = iY2;
      m_clMcuSettingPanel.setBounds(INI_LEFT, iY, iWidth, iHeight);
   }

   /**
    * Refills the toolchain combo from the model's IDE list and reselects the stored toolchain.
    * Without an exact match, it picks the first entry whose first word matches; for example,
    * stored "IDE 7.2" matches a listed "IDE 8.0". If nothing matches, it takes the first entry.
    */
   private void updateToolChainSelection(String sMcuReference)
   {
      boolean bFound = false;
      boolean bUnderRoot = false;
      int iIndex = 0;
      // Get Toolchain list from Ide Manager
      List<String> sToolchainNameList = m_clProjectSettings.getIDEVersions();

      // Already Defined Project Toolchain
      String sProjectToolChain = m_clProjectSettings.getTargetToolchain();
      // Already Defined Project Under Root
      bUnderRoot = m_clProjectSettings.isGeneratingUnderRoot();
      // Clear Combo List
      m_clProjectToolChainComboBox.removeAllItems();
      
      // Adding items to the emptied combo selects the first one and fires the combo's item
      // listener, which may change the under-root box. The final setSelected on the box restores
      // the stored flag afterwards, so it must stay last.
      for (String sName : sToolchainNameList)
         m_clProjectToolChainComboBox.addItem(sName);

      // Select Project Toolchain (selection by default is first available one)
      m_clProjectToolChainComboBox.setSelectedItem(sProjectToolChain);

      // Check selection
      if (m_clProjectToolChainComboBox.getSelectedItem().equals(sProjectToolChain) == false)
      {
         // Search part of toolchain name
         String sProjectIDE = sProjectToolChain.split(" ")[0];
         
         // Find Index
         while (bFound==false && iIndex<m_clProjectToolChainComboBox.getItemCount())
         {
            bFound = sProjectIDE.equals(m_clProjectToolChainComboBox.getItemAt(iIndex).split(" ")[0]);
            if (bFound == false) iIndex++;
         }

         // Select and display last index (or 0 by default)
         if (bFound == false)
            iIndex=0;
         m_clProjectToolChainComboBox.setSelectedIndex(iIndex);
      }
      m_clUnderRootCheckBox.setSelected(bUnderRoot);
   }

   /**
    * Chooses one of three displays. Migrate mode, when updater task 11 returns false, shows the
    * package as read-only text with the migrate button. A single package shows plain text. Several
    * packages show the combo with the latest checkbox.
    */
   private void updateFirmwareSelection()
   {
      boolean bFound = false;
      int iIndex = 0;

      // Get Firmwares list from Database
      List<String> sFirmwarePackageList = m_clProjectSettings.getDbFirmwarePackageList(m_clUpdater);

      // Already Defined Project Package
      String sProjectFwPackage = m_clProjectSettings.getFirmwarePackage();
      // An empty stored package defaults to the first entry of the database list.
      if (sProjectFwPackage.isEmpty() == true)
         sProjectFwPackage = sFirmwarePackageList.get(0);
      
      // Check Migrate possible or not
      m_bMigratePossible = (((Boolean) m_clUpdater.getSpecificTask(11, null)) == false);
      if(m_bMigratePossible == true){
         m_clFirmwareMigrateButton.setVisible(m_bMigratePossible);
         m_clMcuFirmwareCheckBox.setVisible(false);
         m_clMcuFirmwareText.setVisible(true);
         m_clMcuFirmwareComboBox.setVisible(false);
         // Select first available Package (or by default)
         if(sProjectFwPackage.isEmpty() == false)
            m_clMcuFirmwareText.setText(sProjectFwPackage);
         else
            m_clMcuFirmwareText.setText(sFirmwarePackageList.get(0));
      }
      else
      {
         m_clFirmwareMigrateButton.setVisible(false);
         if (sFirmwarePackageList.size() == 1)
         {
            // Only one package is available
            m_clMcuFirmwareText.setVisible(true);
            m_clMcuFirmwareComboBox.setVisible(false);
            m_clMcuFirmwareCheckBox.setVisible(false);

            // If Project package is available ?
            if(sProjectFwPackage.isEmpty() == false)
               m_clMcuFirmwareText.setText(sProjectFwPackage);
            else
               m_clMcuFirmwareText.setText(sFirmwarePackageList.get(0));
         }
         else
         {
            // Multiple Package for the MCU Serie
            m_clMcuFirmwareText.setVisible(false);
            m_clMcuFirmwareComboBox.setVisible(true);
            m_clMcuFirmwareCheckBox.setVisible(true);

            // Update Combo list
            m_clMcuFirmwareComboBox.removeAllItems();
            for(String sName : sFirmwarePackageList)
               m_clMcuFirmwareComboBox.addItem(sName);

            // Select last Firmware package
            m_clMcuFirmwareComboBox.setSelectedItem(sProjectFwPackage);

            // Check selection
            if (m_clMcuFirmwareComboBox.getSelectedItem().equals(sProjectFwPackage) == false)
            {
               // Find Index
               while (bFound == false && iIndex<m_clMcuFirmwareComboBox.getItemCount())
               {
                  // Without an exact match, the first combo entry with the same release up to the
                  // last dot is chosen, or entry 0 if there is none; sProjectFwPackage then
                  // follows the actual selection.
                  bFound = isSameRelease(sProjectFwPackage, m_clMcuFirmwareComboBox.getItemAt(iIndex));
                  if (bFound == false) iIndex++;
               }

               // Select and display last index (or 0 by default)
               if (bFound == false) iIndex = 0;
               m_clMcuFirmwareComboBox.setSelectedIndex(iIndex);
               sProjectFwPackage = m_clMcuFirmwareComboBox.getItemAt(iIndex);
            }

            // Update Checkbox for "latest FirmwarePackage"
            boolean bCheckBoxEnable;
            // The latest box is checked only when entry 0 is selected and the model's
            // last-firmware flag is set; when checked, the combo is locked, as in actionPerformed.
            if (m_clMcuFirmwareComboBox.getSelectedIndex() != 0)
            {
               bCheckBoxEnable = false;
            }
            else
            {
               bCheckBoxEnable = m_clProjectSettings.isLastFirmware();
            }
            // If selected latest version, disable combobox
            m_clMcuFirmwareCheckBox.setSelected(bCheckBoxEnable);
            m_clMcuFirmwareComboBox.setEnabled(!bCheckBoxEnable);
         }
      }
   }

   /**
    * Compares the two names up to their last dot, ignoring the final sub-version: Pkg V1.4.2 and
    * Pkg V1.4.5 both give Pkg V1.4 and match. If either name has no dot, the result is false.
    */
   private boolean isSameRelease(String sRelease, String sCombo)
   {
      boolean bIsSame = false;

      int iIndexRelease = sRelease.lastIndexOf(".");
      int iIndexCombo = sCombo.lastIndexOf(".");

      // Ignore last sub version
      if ((iIndexRelease!=-1) && (iIndexCombo!=-1))
         bIsSame = sRelease.substring(0,iIndexRelease).equals(sCombo.substring(0,iIndexCombo));

      return bIsSame;
   }

   /**
    * Strips the characters / : " * ? < > | and compares the result with the input, so any removal
    * means an invalid character; the backslash is then rejected separately. An empty name passes
    * here, which is why save checks for emptiness first.
    */
   private boolean isValidFileName(String sFileName)
   {
      boolean bRet = true;
      // Filter invalid characters, then reject '\' separately
      String sFilterName = sFileName.replaceAll("[/:\"*?<>|]", "");
      bRet = sFileName.equals(sFilterName);
      if(bRet)
         bRet = (sFileName.contains("\\") == false);
      return bRet;
   }

   /**
    * Refuses only " * ? < > |, so separators, colons and backslashes inside paths pass: C:\ws\p is
    * valid, /ws/a*b is not.
    */
   private boolean isValidFolderName(String sFolderName)
   {
      boolean bRet = true;
      // Filter invalid characters
      String sFilterName = sFolderName.replaceAll("[\"*?<>|]", "");
      bRet = sFolderName.equals(sFilterName);
      return bRet;
   }

   // Filter on Project Files ("*.ioc")
   private FilenameFilter filterSearchProjectFile = new FilenameFilter()
   {
      // Matches on the name suffix only, case-sensitively; save counts these matches in the
      // project folder.
      public boolean accept(File dir, String name)
      {
         // Return true if ioc
         return name.endsWith(ProjectFile_ExtensionCte);
      }
   };
   
   /**
    * On each key release in the name field, while editing is allowed, this rewrites the folder
    * field as the location (with a trailing separator ensured) plus the name plus a separator, or
    * as the location alone when the name is empty. Location /ws with name blink gives /ws/blink/,
    * and an empty name gives /ws/. It also makes the folder field editable again.
    */
   private KeyListener clProjectNameKeyListener = new KeyListener()
   {
      @Override
      public void keyTyped(KeyEvent arg0)
      {
      }

      @Override
      public void keyReleased(KeyEvent clKeyEvent)
      {
         if(m_bProjectNameEditable == true)
         { // not edit anything when the project already exists
            String sFolderName = m_clProjectLocationText.getText();
            // ensure trailing separator
            if (sFolderName.endsWith(m_sSeparator) == false)
            {
               sFolderName += m_sSeparator;
            }
            // add project name to toolchain location
            if(m_clProjectNameText.getText().isEmpty())
               m_clProjectFolderText.setText(sFolderName);
            else
               m_clProjectFolderText.setText(sFolderName + m_clProjectNameText.getText() + m_sSeparator);
            m_clProjectFolderText.setEditable(true);
         }
      }

      @Override
      public void keyPressed(KeyEvent arg0)
      {
      }
   };

   /**
    * Performs the same rebuild as the name listener, triggered by edits to the location, without
    * changing whether the folder field is editable.
    */
   private KeyListener clProjectLocationKeyListener = new KeyListener()
   {
      @Override
      public void keyTyped(KeyEvent arg0)
      {
      }
   
      @Override
      public void keyReleased(KeyEvent clKeyEvent)
      {
         if(m_bProjectNameEditable == true)
         {
            String sFolderName = m_clProjectLocationText.getText();
            // ensure trailing separator
            if (sFolderName.endsWith(m_sSeparator) == false)
            {
               sFolderName += m_sSeparator;
            }
            if(m_clProjectNameText.getText().isEmpty())
               m_clProjectFolderText.setText(sFolderName);
            else
               m_clProjectFolderText.setText(sFolderName + m_clProjectNameText.getText() + m_sSeparator);
         }
      }
   
      @Override
      public void keyPressed(KeyEvent arg0)
      {
      }
   };

   /**
    * Searches depth-first below parent for a file whose name matches the regex. A folder with
    * exactly one direct match returns that file's absolute path; otherwise each child is searched
    * in listing order until one yields a path. A non-folder gives null, and so does a tree with no
    * single match at any level.
    */
   public String findByFilter( File parent, Pattern filename )
   {
      String path = null;
      if( parent.isDirectory() )
      {
         FileFilter filter = new RegexFileFilter( filename );
         File[] children = parent.listFiles( filter );
         if( children.length == 1 )
         {
            path = children[ 0 ].getAbsolutePath();
         }
         else
         {
            // Recurses into every child, files included; a file returns null at once because it is
            // not a folder.
            List< File> files = Arrays.asList( parent.listFiles() );
            Iterator< File> fileIterator = files.iterator();
            while( fileIterator.hasNext() && ( path == null ) )
            {
               path = findByFilter( fileIterator.next(), filename );
            }
         }
      }
      return path;
   }

   private boolean loadFirmware(String firmware)
   {
      // Turns the package name into a zip file name: spaces become underscores, dots are removed,
      // letters are lowercased, and a trailing rc followed by digits becomes RC, e.g. Pkg
      // V1.2.3rc4 gives pkg_v123RC4.zip. If that file is already in the repository path from
      // updater task 3, the method returns true without downloading.
      firmware = firmware.replace(" ", "_").replace(".", "").toLowerCase().replaceFirst("rc([0-9]*)$", "RC$1") + ".zip";
      ArrayList<Object> params = new ArrayList<Object>();
      ArrayList<String> urls = new ArrayList<String>();
      List<List<String>> clListFileList = new ArrayList<List<String>>();
      String repository =(String) m_clUpdater.getSpecificTask(3, null);
      
      if (new File(repository + "/" + firmware).exists()){
         return true;
      }
      
      params.add(true); // is firmware
      params.add(true); // is latest firmware version
      params.add(1); // number of firmwares to download
      params.add(repository); // repository path
      // The URL list holds one address and an empty second entry, and is wrapped in an outer list
      // that becomes the last parameter.
      urls.add("https://www.download-host.example/software/firmware/" + firmware);
      urls.add("");
      clListFileList.add(urls);
      params.add(clListFileList); // Urls list
      List<Object> ret = (List<Object>)m_clUpdater.getSpecificTask(12, params); // Download a bundle
      // Success means task 12 returned a one-element list holding the Integer 1; any other shape
      // of result gives false.
      if (ret.size() == 1 && ret.get(0) instanceof Integer && ((Integer)ret.get(0)).intValue() == 1)
         return true;
      else
         return false;
   }

   /**
    * Returns false when the user answers "No" to a warning or closes it. "Yes" marks the project
    * for backup and returns true.
    */
   public boolean checkSwitchIDE()
   {
      // selected ide & under root
      String sIde = m_clProjectToolChainComboBox.getSelectedItem().toString();
      boolean isunderRootSelected = m_clUnderRootCheckBox.isSelected();
      // previous ide & under root
      String previousSelectedIDE = m_clProjectSettings.getTargetToolchain();
      boolean previousRootOption = m_clProjectSettings.isGeneratingUnderRoot();

      // The first warning applies when the stored toolchain equals one of the two under-root IDE
      // names, the project was generated under root, and its folder holds a .cproject file; it
      // fires if the IDE changed or under-root is now off. The second applies otherwise, firing
      // when a non-empty stored IDE differs from the selection and under-root is on.
      File f = new File(m_clProjectSettings.getProjectPath() + "/.cproject");

      if ((previousSelectedIDE.equals(IDEName_SW4STM32Cte)  ||  previousSelectedIDE.equals(IDEName_TrueStudioCte))&&
          previousRootOption && f.exists())
      {
         if(!previousSelectedIDE.equals(sIde) || !isunderRootSelected)
         {
            Object[] clFwMigOptions = {"Yes", "No"}; 
            String sWarningMessage =  "WARNING!! Your previous generated project under root could be corrupted.\n Do you want to continue anyway?";
            int iRet = JOptionPane.showOptionDialog(STM32CubeMX.getMainFrame(),  //Choose frame in which is displayed
                                                     sWarningMessage,            //Message
                                                     "Project Settings",         //Title in titlebar
                                                     JOptionPane.YES_NO_CANCEL_OPTION, //Option type
                                                     JOptionPane.WARNING_MESSAGE, //messageType
                                                     null,                       //Icon (none)
                                                     clFwMigOptions,             //Button titles
                                                     clFwMigOptions[0]);         //Default button title

            // With custom options, the dialog returns the button index: "Yes" is 0, which equals
            // YES_OPTION. "No" (1) and closing the dialog (-1) stop.
            if(iRet != JOptionPane.YES_OPTION)
            {
               return false;
            }
            else
            {
               m_clProjectSettings.setBackupProject(true);
            }
         }
      }else if (!previousSelectedIDE.equals(sIde) && isunderRootSelected && !previousSelectedIDE.equals(""))
      {
         Object[] clFwMigOptions = {"Yes", "No"}; 
         String sWarningMessage =  "WARNING!! Generating under root may corrupt your previous generated project.\n Do you want to continue anyway?";
         int iRet = JOptionPane.showOptionDialog(STM32CubeMX.getMainFrame(), //Choose frame in which is displayed
                                                 sWarningMessage,            //Message, 
                                                 "Project Settings",         //Title in titlebar
                                                 JOptionPane.YES_NO_CANCEL_OPTION, //Option type
                                                 JOptionPane.WARNING_MESSAGE, //messageType
                                                 null,                        //Icon (none)
                                                 clFwMigOptions,             //Button titles
                                                 clFwMigOptions[0]);         //Default button title

         // Same rule as the first warning: only the Yes button at index 0 continues, and it flags
         // the project for backup.
         if(iRet != JOptionPane.YES_OPTION)
         {
            return false;
         }
         else
         {
            m_clProjectSettings.setBackupProject(true);
         }
      }

      return true;
   }

   /**
    * When a String item becomes selected, the parent is a ProjectSettingsDialog and that dialog
    * has a code generation tab, this tells the tab whether the item equals IDEMDKGPDSCCte.
    */
   class ItemChangeListener implements ItemListener{
       @Override
       public void itemStateChanged(ItemEvent e) {
          if(e.getStateChange() == ItemEvent.SELECTED){
              Object item = e.getItem();
              if(item instanceof String && item != null){
                  if((m_clParent instanceof ProjectSettingsDialog) && m_clParent != null){
                     String strItem = (String) e.getItem();
                     CodeGenChoiceTab codeGenChoiceDisplay = ((ProjectSettingsDialog)m_clParent).getCodeGenChoiceDisplay();
                     if(codeGenChoiceDisplay != null){
                        // Update code generator choice
                        if(strItem.equals(IDEMDKGPDSCCte)){
                           codeGenChoiceDisplay.updateCodeGenChoiceTabVSToolchain(true);
                        }
                        else
                           codeGenChoiceDisplay.updateCodeGenChoiceTabVSToolchain(false);
                     }
                  }
              }
          }
       }
   }
}

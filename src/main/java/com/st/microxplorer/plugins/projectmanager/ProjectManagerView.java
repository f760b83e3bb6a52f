/*
 * Adds a Project menu and toolbar whose generate-code, generate-report and settings actions all
 * forward to one MainProjectManager, and keeps their enabled state in step with the MCU
 * configuration. The constructor loads the icons, creates the manager and widgets, then listens
 * for Mcu property changes. propertyChange turns the actions off when a config is closed or a new
 * one is started, and on when a config is loaded. Report, load, save and import calls from the
 * host pass straight through to the manager. Code generation can also be frozen by a command-line
 * command, which the menu item and button honour on their next refresh.
 */
package com.st.microxplorer.plugins.projectmanager;

import com.lowagie.text.Document;
import com.st.microxplorer.codegenerator.CodeGenerator;
import com.st.microxplorer.importproject.ImportSettingOption;
import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.McuChangeEvents;
import com.st.microxplorer.plugin.IPluginMenuBar;
import com.st.microxplorer.plugin.IPluginToolBar;
import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugins.projectmanager.engine.MainProjectManager;
import com.st.microxplorer.util.CommandLineListener;
import com.st.microxplorer.util.CommandLineManager;
import com.st.microxplorer.util.GuiChangeEvents;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

public class ProjectManagerView extends PluginView implements PropertyChangeListener, McuChangeEvents, GuiChangeEvents{
     /* project Menu */
    private static final String Menu_ProjectCte = "Project";
    private static final String Menu_GenCodeCte = "Generate Code";
    private static final String Menu_GenReportCte = "Generate Report";
    private static final String Menu_SettingsCte = "Settings ...";

    /* Position */
    private static final int ProjectMenuPositionCte = 1;

    /* Tool tips Menu*/
    private static final String ToolTips_GenCodeCte = "Generate source code based on user settings";
    private static final String ToolTips_GenReportCte = "Generate Project report files (pdf and txt)";
    private static final String ToolTips_SettingsCte = "Settings for software Project";

    /* Menu element */
    private JMenu m_clProjectMenu;
    private JToolBar m_clProjectToolBar;
    private JMenuItem m_clGenCodeMenu;
    private JMenuItem m_clGenReportMenu;
    private JMenuItem m_clSettingsMenu;

    private JButton m_clGenCodeButton;
    private JButton m_clGenReportButton;

    private ImageIcon m_clGenCodeIcon;
    private ImageIcon m_clGenReportIcon;
    private ImageIcon m_clSettingsIcon;

    /* Manager Object */
    private MainProjectManager m_clMainProjectManager;

    /**
     * True while a configuration is open: set on changeConfig, cleared on CloseConfig or
     * startNewConfig. It starts false, so the actions begin disabled when the menus are first
     * added.
     */
    private boolean m_bCurrentState;
    /**
     * Result of verifyFamily for the current config; the settings item can only be enabled while
     * this is true.
     */
    private boolean m_bFamilyState = false;
    /**
     * Set by the command-line command; while true, the generate-code item and button stay disabled
     * whatever the config state.
     */
    private boolean m_bfreezeProjectGenerate=false;
    
    /**
     * Built lazily by getProjectImportOptions; importConfig reads its first entry, so a case 4
     * request to getSpecificTask has to come before an import.
     */
    private List<ImportSettingOption> importOptions;

    /**
     * Constructor
     */
    public ProjectManagerView() throws IOException, SAXException, ParserConfigurationException, URISyntaxException {	
            // Icons are loaded from the gui folder next to this class on the class path, and each
            // icon object is shared by a menu item and a toolbar button.
            m_clGenCodeIcon = new ImageIcon(ProjectManagerView.class.getResource("gui/generatecode.gif"));
            m_clGenReportIcon = new ImageIcon(ProjectManagerView.class.getResource("gui/report.png"));
            m_clSettingsIcon = new ImageIcon(ProjectManagerView.class.getResource("gui/settings_16x16.png"));
            m_clMainProjectManager = new MainProjectManager();
            // The widgets must exist before the Mcu listener is added, because propertyChange
            // enables and disables them.
            initMenuToolBar();
            Mcu.getMcu().addPropertyChangeListener(this);
            
                   	
    }
    /**
     * Returns no main panel; the plugin contributes only a menu and a toolbar.
     */
    public Component getUI(){
    	return null;
    }

    /**
     * Add the ToolBar of the Plugins
     * @param clToolBar
     */

    @Override
    public void addToToolBar(IPluginToolBar clToolBar) {
        // Applies the current state before the toolbar is handed over, so the buttons start
        // disabled when no config is open.
        updateToolbarSettings(m_bCurrentState);
        clToolBar.addCustomToolBar(m_clProjectToolBar, ProjectMenuPositionCte);

    }
     @Override
    public void loadConfig(String path){
        // The path argument is not passed on; the manager loads without it.
        m_clMainProjectManager.loadConfig();
    }
     
     @Override
    public void importConfig(String path){
         // Imports project settings only if the single "Import Project Settings" option is
         // checked.
         if(importOptions.get(0).isChecked()){ 
             m_clMainProjectManager.importConfig(); 
         }
     }
    
     @Override
    public void saveConfig(String path){
        m_clMainProjectManager.saveConfig(path);
    }

    @Override
    public void addToMenuBar(IPluginMenuBar clMainMenu) {
        // Same as the toolbar: the current state is applied before the menu is added to the main
        // bar.
        updateMenuSettings(m_bCurrentState);
        clMainMenu.addCustomMenu(m_clProjectMenu, ProjectMenuPositionCte);
    }

    @Override
    public void addToOutputTab(JTabbedPane outputTab) {
        // the Project plugin has no Tab panel entry
    }

    @Override
    public String getName() {
        return "Project Manager";
    }

    @Override
    public String getBusyText() {
        return m_clMainProjectManager.getBusyText();

    }
    public boolean isBusy(){
        return m_clMainProjectManager.isBusy();
    }

    @Override
    public void propertyChange(PropertyChangeEvent clEvent) {
        if (clEvent.getSource() instanceof Mcu) {
                // Closing or starting a config resets the manager and clears both flags, which
                // disables every action, settings included.
                if ((((clEvent.getPropertyName().equals("CloseConfig"))) ||
                     (clEvent.getPropertyName().equals("startNewConfig")))) {
                    m_clMainProjectManager.resetConfig();
                    m_bCurrentState = false;
                    m_bFamilyState = false;

                    updateMenuSettings(m_bCurrentState);
                    updateToolbarSettings(m_bCurrentState);
                                      
                }
                // A loaded config enables code and report at once. The settings item also depends
                // on the family check made here, and the function list is prepared before
                // generation can be triggered.
                if (clEvent.getPropertyName().equals("changeConfig")) {
                    m_bCurrentState = true;
                    m_bFamilyState = m_clMainProjectManager.verifyFamily();
                    CodeGenerator.prepareFunctionList();
                    updateMenuSettings(true);
                    updateToolbarSettings(true);
                    
                }
                if (clEvent.getPropertyName().equals("endLoadConfig")) {
                	if (m_clMainProjectManager.isSaveNeeded()) {
                		m_clMainProjectManager.launchNewSave();
                	}
                }
                // Patch has been successfully installed: set it in config
                if (clEvent.getPropertyName().equals("PATCH_INSTALLED")) {
                    // The event's new value is passed to the manager in its text form.
                    m_clMainProjectManager.installPatch(clEvent.getNewValue().toString());
                }
        }
    }
    
    @Override
    public void skipToError(String error) {
        //is call in case of error in load of cubemx to skip another plugin waiting this load. no action needed here
    	
    }


    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public void resize() { }


    @Override
    public int generatePdfReport(Document clDocument, int iChapterNb) {
        return m_clMainProjectManager.generatePdfReport(clDocument, iChapterNb);
    }

    @Override
    public boolean generateTextReport(PrintWriter clOut) {
        return m_clMainProjectManager.generateTextReport(clOut);
    }

    @Override
    public List<String> generateCode(String strPathFile) {
    	// Returns null, because code generation is started from the menu or toolbar through the
    	// manager rather than by this call.
    	return null;
    }

    /**
     * Initialize the Manue / Tool bar
     */
    private void initMenuToolBar() {
        /***************************** Set up the Menu ***************************************/

        /*			Project Menu		 */
        m_clProjectMenu = new JMenu(Menu_ProjectCte);

        // generate code
        m_clGenCodeMenu = new JMenuItem(Menu_GenCodeCte, m_clGenCodeIcon);
        // Shortcuts: Ctrl+Shift+G generates code, Ctrl+R generates the report, and Alt+P opens the
        // settings.
        m_clGenCodeMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_DOWN_MASK |
                InputEvent.SHIFT_DOWN_MASK));
        m_clGenCodeMenu.setToolTipText(ToolTips_GenCodeCte);
        // The listeners are field initializers, which Java runs before the constructor body, so
        // they are already set here. Menu item and button share the same listener, so both routes
        // run identical code.
        m_clGenCodeMenu.addActionListener(clCodeGenListener);
        m_clProjectMenu.add(m_clGenCodeMenu);
        // generate report
        m_clGenReportMenu = new JMenuItem(Menu_GenReportCte, m_clGenReportIcon);
        m_clGenReportMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK));
        m_clGenReportMenu.setToolTipText(ToolTips_GenReportCte);
        m_clGenReportMenu.addActionListener(clReportListener);
        m_clProjectMenu.add(m_clGenReportMenu);
        // Separator
        m_clProjectMenu.addSeparator();
        // settings
        m_clSettingsMenu = new JMenuItem(Menu_SettingsCte, m_clSettingsIcon);
        m_clSettingsMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.ALT_DOWN_MASK));
        m_clSettingsMenu.setToolTipText(ToolTips_SettingsCte);
        m_clSettingsMenu.addActionListener(clSettingListener);
     
        m_clProjectMenu.add(m_clSettingsMenu);

        /**************************** Tool Bar **************************************/
        m_clProjectToolBar = new JToolBar(Menu_ProjectCte);

        // The toolbar has no settings button; settings are reached only from the menu.
        m_clGenCodeButton = new JButton(m_clGenCodeIcon);
        m_clGenCodeButton.setToolTipText(ToolTips_GenCodeCte);
        m_clGenCodeButton.addActionListener(clCodeGenListener);
        m_clProjectToolBar.add(m_clGenCodeButton);

        m_clGenReportButton = new JButton(m_clGenReportIcon);
        m_clGenReportButton.setToolTipText(ToolTips_GenReportCte);
        m_clGenReportButton.addActionListener(clReportListener);
        m_clProjectToolBar.add(m_clGenReportButton);
         
        // The freeze command is registered once for each view that is built.
        initCommandLine();
   }

    private void initCommandLine() {
        // Takes one argument. Boolean.parseBoolean gives true only for "true" in any case, so any
        // other text unfreezes. The new value shows in the menus only on the next state update.
        CommandLineManager.addCommand("disable project generate", "project generate true/false", 1 , new CommandLineListener() {
			
			public boolean onCommandEntered(String[] args) {	
	        	// The command is declared with one argument, which arrives as args[0].
	        	m_bfreezeProjectGenerate=Boolean.parseBoolean(args[0]);
				return true;
			}
		});	
	}

	/**
     * Update the menu settings depending on the project
     * @param bState
     */
    private void updateMenuSettings(boolean bState){
        // Uses a non-short-circuit & on booleans. For example, state true and freeze true gives
        // false, and state false disables the item whatever the freeze flag is.
        m_clGenCodeMenu.setEnabled(bState & !m_bfreezeProjectGenerate);
        m_clGenReportMenu.setEnabled(bState);
        // Settings follow bState only when the family check passed; otherwise they stay off even
        // while a config is open.
        if (m_bFamilyState){
            m_clSettingsMenu.setEnabled(bState);
        }
        else{
            m_clSettingsMenu.setEnabled(false);

        }

    }

    /**
     * Update the toolbar settings depending on the project
     * @param bState
     */
    private void updateToolbarSettings(boolean bState){



        // Same freeze rule as the menu; there is no settings button to update here.
        m_clGenCodeButton.setEnabled(bState & !m_bfreezeProjectGenerate);
        m_clGenReportButton.setEnabled(bState);

    }

    /**
     * Generate Code Listener
     */
    private ActionListener clCodeGenListener = new ActionListener() {

        public void actionPerformed(ActionEvent clActionEvent) {
            try {
            	// The project is flagged to be generated before saving, the function list is
            	// rebuilt, and then generation starts.
            	m_clMainProjectManager.getM_clProjectSettings().setGenerateProjectBeforeSaving(true);
                CodeGenerator.prepareFunctionList();
                m_clMainProjectManager.startGenerateCode();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XPathExpressionException e) {
                e.printStackTrace();
            }
            // This runs even when generation threw. It records the current toolchain and its
            // library copy type, converted to text, as the previous values.
            m_clMainProjectManager.setOldLibraryCopyType(m_clMainProjectManager.getM_clProjectSettings().getTargetToolchain(), Integer.toString(m_clMainProjectManager.getM_clProjectSettings().getLibraryCopyType()));
        }
    };

    /**
     * Generate Report Listener
     */
    private ActionListener clReportListener = new ActionListener() {

        public void actionPerformed(ActionEvent clActionEvent) {
           m_clMainProjectManager.startGenerateReport();
        }
    };


    /**
     * Project Settings Listener
     */
    private ActionListener clSettingListener = new ActionListener() {

        public void actionPerformed(ActionEvent clActionEvent) {
            m_clMainProjectManager.showProjectSetting();
        }
    };



    /**
     * Dispatches host requests by number. 1 returns the file DB version of the given path, 2 does
     * a save-as, 3 sets the generation progress from text, and 4 returns the import option list. 5
     * marks the import option available; it and unknown codes return null.
     */
    public Object getSpecificTask(int iTypeTask, Object clParamTask) {
        switch (iTypeTask) {
        case 1 : return m_clMainProjectManager.getLoadedFileDbVersion((String) clParamTask);
        case 2 : return m_clMainProjectManager.saveAsConfig();
        case 3 : return m_clMainProjectManager.setGenerationProgress((String)clParamTask);
        case 4 : return getProjectImportOptions();

        case 5 : importOptions.get(0).setAvailable(true);break;
        default:break;
        }

        
        return null;
    }
    /*  gives a list of import settings options
     * 
     */
    
    private List<ImportSettingOption> getProjectImportOptions()  {
    	// Created on the first call and reused afterwards, so the host and importConfig see the
    	// same option object.
    	if (importOptions==null){
        	importOptions= new ArrayList<ImportSettingOption>();
        	ImportSettingOption importProjectOption = new ImportSettingOption("Import Project Settings");
        	importOptions.add(importProjectOption);
    	}
    	return importOptions;
    	
    }
     public static  void main(String[] args) {
		Object clObject=null;
		// Starts the full application first, then builds a fresh instance by reflection and
		// registers it as a debug plugin view. If instantiation fails, the error is logged and
		// nothing is registered.
		STM32CubeMX.main(args);
		Class pluginClass=ProjectManagerView.class;
		try {
		    clObject = pluginClass.newInstance();
		} catch (InstantiationException ex) {
		    Logger.getLogger(STM32CubeMX.class.getName()).log(Level.SEVERE, null, ex);
		} catch (IllegalAccessException ex) {
		    Logger.getLogger(STM32CubeMX.class.getName()).log(Level.SEVERE, null, ex);
		}
		if (clObject !=null){
			PluginManage.addDebugPluginView((PluginView) clObject);		    	
		}
	}

}

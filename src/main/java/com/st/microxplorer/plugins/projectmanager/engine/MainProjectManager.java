/*
 * Ties project settings, code generation and reporting to the command line and the main window.
 * The constructor creates one ProjectSettings object and hands it to a ProjectBuilder and a
 * ReportBuilder, so the command handlers, dialogs and builders all read and change the same
 * settings. The updater plugin is looked up lazily, and most entry points call initAll first so
 * that incomplete settings are loaded and bound to the current MCU before use. Code generation and
 * reports follow the HAL branch only after verifyFamily has stored a true family state. Opening a
 * project file runs getLoadedFileDbVersion, which checks the file version and firmware package and
 * may mark the project as needing a save.
 */
package com.st.microxplorer.plugins.projectmanager.engine;

import com.lowagie.text.Document;
import com.st.microxplorer.codegenerator.CodeGenerator;
import com.st.microxplorer.db.DbFinder;
import com.st.microxplorer.maingui.About;
import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugins.projectmanager.gui.GuiConstants;
import com.st.microxplorer.plugins.projectmanager.gui.ProjectSettingsDialog;
import com.st.microxplorer.plugins.projectmanager.gui.TemplateSettingsDialog;
import com.st.microxplorer.plugins.projectmanager.model.ProjectSettings;
import com.st.microxplorer.plugins.projectmanager.model.ToolchainGenerator;
import com.st.microxplorer.util.CommandLineListener;
import com.st.microxplorer.util.CommandLineManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

/**
 * The warning texts, property names and Supported_IDEListCte used without qualification are
 * inherited from the two constant interfaces.
 */
public class MainProjectManager implements EngineConstants,GuiConstants{
	private static String DialogBoxTitleCte = "Project Manager Settings";
	private ProjectSettings m_clProjectSettings;
	private ProjectSettingsDialog m_clProjectSettingDialog;
	private ProjectBuilder m_clProjectBuilder;
	private ReportBuilder m_clReportBuilder;
	/**
	 * Static, so it is shared by every instance; it maps a toolchain name to its library copy type
	 * as a decimal string, and the constructor seeds it with the current toolchain's value.
	 */
	public static Map<String,String> oldLibraryCopyType=new HashMap<String,String>();
	/**
	 * Stays null until getUpdaterPlugin finds a main frame and main panel, so each user calls that
	 * lookup first when the field is still null.
	 */
	private  PluginView m_clUpdater;
	
	/**
	 * Set only by verifyFamily; while it stays false, startGenerateCode takes the createOldProject
	 * path and the reports skip the HAL parts.
	 */
	private boolean m_bFamilyState = false;
	/**
	 * Set after the user keeps an outdated firmware package in getLoadedFileDbVersion, and cleared
	 * by launchNewSave.
	 */
	private boolean m_bSaveisNeeded = false;
	
	/**
	 * Static and read through useUI(); only the "project generate" command sets it false, and only
	 * for the length of that one generation.
	 */
	private static boolean useUI = true;
	
	public MainProjectManager () throws IOException, SAXException, ParserConfigurationException, URISyntaxException
	{			
		m_clProjectSettings = new ProjectSettings();
		m_clProjectBuilder = new ProjectBuilder(m_clProjectSettings);
		m_clReportBuilder = new ReportBuilder(m_clProjectSettings);
		// Records the library copy type in effect at start-up, so the current toolchain has an
		// entry in the shared map from the beginning.
		oldLibraryCopyType.put(m_clProjectSettings.getTargetToolchain(),Integer.toString(m_clProjectSettings.getLibraryCopyType()));
		
		// Registers the "project ..." console commands; each handler acts on this instance's
		// settings and builder.
		initCommands();
	}
	
	
	public ProjectSettings getM_clProjectSettings() {
		return m_clProjectSettings;
	}	
	
	public static boolean useUI (){
		return useUI;
	}
	
	private void initCommands() {
		
		// COUPLE FILES BY IP
		CommandLineManager.addCommand("project couplefilesbyip", 
				"project couplefilesbyip <1/0>: Peripheral initialization done in main or in separate IPs files.", 1,
				new CommandLineListener() {
					@Override
					public boolean onCommandEntered(String[] args) {
						// Only an argument of exactly "1" turns coupling on; "0", any other text
						// or no argument at all stores false.
						boolean coupleFiles = false;
						initAll();
						if (args == null || args.length==0) {
							coupleFiles = false;
						}
						else if (args[0].equals("1")) {
							coupleFiles = true;
						}
						m_clProjectSettings.setCoupleFilesByIp(coupleFiles);
						return true;
					}
				});
		
		// GENERATE UNDER ROOT
		CommandLineManager.addCommand("project generateunderroot", 
				"project generateunderroot <1/0>: Project files generated under project root directory instead of specific subdir .", 1,
				new CommandLineListener() {
					@Override
					public boolean onCommandEntered(String[] args) {
						// Same parsing as couplefilesbyip: only "1" gives true.
						boolean underRoot = false;
						initAll();
						if (args == null || args.length==0) {
							underRoot = false;
						}
						else if (args[0].equals("1")) {
							underRoot = true;
						}
						m_clProjectSettings.setGeneratingUnderRoot(underRoot);
						return true;
					}
				});
		
		// GENERATE FOR A PROJECT
		CommandLineManager.addCommand("project generate", 
				"project generate: generates full project", 0,
				new CommandLineListener() {
					@Override
					public boolean onCommandEntered(String[] args) {						
						initAll();
						// With no arguments the generation runs without UI; the flag goes back to
						// true after the attempt, even when an IOException or
						// XPathExpressionException was printed.
						if (args == null || args.length==0) {
							useUI = false;
						}
						try {
							CodeGenerator.prepareFunctionList();
							startGenerateCode();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (XPathExpressionException e) {
							e.printStackTrace();
						}
						useUI = true;
						// The result reported to the command line is the builder's status, not
						// whether an exception occurred.
						return m_clProjectBuilder.getStatus();
					}
				});
		// SET THE TOOLCHAIN
		CommandLineManager.addCommand("project toolchain", 
				"project toolchain <toolchain>: set toolchain", 1,
				new CommandLineListener() {
					@Override
					public boolean onCommandEntered(String[] args) {
						initAll();
						for (int i=0; i<Supported_IDEListCte.length; i++) {
							// Matching ignores case, but the spelling from the supported list is
							// stored, so "KEIL" and "keil" would both store the list's own form.
							if (args[0].equalsIgnoreCase(Supported_IDEListCte[i])) {
								m_clProjectSettings.setTargetToolchain(Supported_IDEListCte[i]);
								return true;
							}
						}
						System.out.println("Invalid toolchain, please select one of:");
						for (int i=0; i<Supported_IDEListCte.length; i++) {
							System.out.println("  " + Supported_IDEListCte[i]);
						}
						return false;						
					}
				});
		// SET THE TOOLCHAIN LOCATION
		CommandLineManager.addCommand("project toolchainlocation", 
				"project toolchainlocation <toolchain location>: set toolchainlocation", 1,
				new CommandLineListener() {
					@Override
					public boolean onCommandEntered(String[] args) {
						initAll();
						// A missing directory is created first; if mkdirs fails the location stays
						// unchanged, but the command still returns true.
						File f = new File(args[0]);
						if (!f.exists() || !f.isDirectory())
						{
							if (f.mkdirs())
							{
								m_clProjectSettings.setToolChainLocation(args[0]);
							}
						}
						else
						{
							m_clProjectSettings.setToolChainLocation(args[0]);
						}
						return true;
					}
				});
		// SET THE HEAP SIZE
		CommandLineManager.addCommand("project set heapsize", "project set heapsize <heapsize>: set minimum heap size", 1,
				new CommandLineListener() {
					@Override
					public boolean onCommandEntered(String[] args) {
						// Unlike most commands, this and the other heap and stack commands do not
						// call initAll, so they act on the settings as they stand.
						m_clProjectSettings.setHeapSize(args[0]);
						return true;
					}
				});
		// SET THE STACK SIZE
		CommandLineManager.addCommand("project set stacksize", "project set stacksize <stacksize>: set minimum stack size", 1,
				new CommandLineListener() {
					@Override
					public boolean onCommandEntered(String[] args) {
						m_clProjectSettings.setStackSize(args[0]);
						return true;
					}
				});
		// GET THE HEAP SIZE
		CommandLineManager.addCommand("project get heapsize", "project get heapsize: get minimum heap size", 0,
				new CommandLineListener() {
					@Override
					public boolean onCommandEntered(String[] args) {
						System.out.println(m_clProjectSettings.getHeapSize());
						return true;
					}
				});
		// GET THE STACK SIZE
		CommandLineManager.addCommand("project get stacksize", "project get stacksize: get minimum stack size", 0,
				new CommandLineListener() {
					@Override
					public boolean onCommandEntered(String[] args) {
						System.out.println(m_clProjectSettings.getStackSize());
						return true;
					}
				});
		// SET PROJECT PATH
		CommandLineManager.addCommand("project path", 
				"project path <path>: set project path", 1,
				new CommandLineListener() {
					
					@Override
					public boolean onCommandEntered(String[] args) {
						initAll();
						// The project name is appended so that the project gets its own folder:
						// with name "Demo", "base" and "base/" both become "base/Demo" where the
						// separator is "/"; a path already ending in "Demo" is kept as is.
						String prjName = m_clProjectSettings.getProjectName();
						
						if (prjName != null && !prjName.isEmpty()) {
							if (!args[0].endsWith(prjName)) {
								args[0] = args[0] + (args[0].endsWith(File.separator) ? "" : File.separator) + prjName;
							}
						}
						
						File f = new File(args[0]);
						if (!f.exists() || !f.isDirectory())
						{
							if (f.mkdirs())
							{
								m_clProjectSettings.setProjectPath(args[0]);
								// The toolchain location follows the project path, so both point
								// at the same folder.
								m_clProjectSettings.setToolChainLocation(args[0]);
								if (prjName != null && !prjName.isEmpty()) {
									// A save is started only when a project name is known, since
									// the file manager needs the project file names.
									launchNewSave();
								}
								return true;
							}							
						}
						else
						{
							m_clProjectSettings.setProjectPath(args[0]);
							m_clProjectSettings.setToolChainLocation(args[0]);	
							if (prjName != null && !prjName.isEmpty()) {
								launchNewSave();
							}
							return true;
						}
						
						
						
						// Reached only when the folder could not be created, for example when a
						// plain file already has that path.
						return false;						
					}
				});
		// SET PROJECT NAME
		CommandLineManager.addCommand("project name", 
				"project name <name>: set project name", 1,
				new CommandLineListener() {
					
					@Override
					public boolean onCommandEntered(String[] args) {
						initAll();
						// Marks the settings as driven from the command line before the name is
						// stored.
						m_clProjectSettings.setUsedCommandLine(true);
						m_clProjectSettings.setProjectName(args[0]);
						return true;
					}
				});
		// IMPORTS THE PROJECT SETTINGS
		CommandLineManager.addCommand("project import", "import project setting parameters", 0,
				new CommandLineListener() {
					
					@Override
					public boolean onCommandEntered(String[] args) {
						importConfig();
						return true;
					}
				});
		// SAVES THE PROJECT SETTINGS
		CommandLineManager.addCommand("project save", "save project setting", 1,
							new CommandLineListener() {			
					@Override
					public boolean onCommandEntered(String[] args) {
						// Sets a fixed project name before the settings are saved to the path
						// given as the only argument.
						m_clProjectSettings.setProjectName("cft");
						saveConfig(args[0]);
						return true;
					}
				});
	}

	/**
	 * Brings the shared settings to a usable state: it looks up the updater if needed and, only
	 * when the project is incomplete, turns on project import with that updater, loads the
	 * settings and takes the device id from the currently selected MCU.
	 */
	private void initAll() {
		if (m_clUpdater == null)
		{
			getUpdaterPlugin();
		}
		if (!m_clProjectSettings.isProjectComplete())
		{
			m_clProjectSettings.setLoadImportProject(true, m_clUpdater);
			m_clProjectSettings.load();
			m_clProjectSettings.setDeviceId(Mcu.getMcu().getName());
		}
	}
	


	public void showProjectSetting(){
		if (m_clUpdater == null)
		{
			getUpdaterPlugin();
		}
		
		// The function list is prepared before the dialog is built, as saveAsConfig also does.
		CodeGenerator.prepareFunctionList();
		
		if (m_clProjectSettingDialog == null)
		{
			// The dialog is created once and reused on later calls, so it keeps its state across
			// openings.
			m_clProjectSettingDialog = new ProjectSettingsDialog(STM32CubeMX.getMainFrame(), m_clProjectSettings, m_clUpdater);
		}
		
		m_clProjectSettingDialog.showDialog(false);
	}

	
	public void loadConfig () {
		m_clProjectSettings.load();		
	}
	
	/**
	 * After importing, the board is reset to "custom" and not loaded, and the main panel is marked
	 * as modified.
	 */
	public void importConfig () {
		initAll();
		m_clProjectSettings.importProject();
		Mcu.getMcu().setBoardName("custom");
		Mcu.getMcu().setBoardLoaded(false);
		STM32CubeMX.getIMainFrame().getMainPanel().setModified();
	}
	
	public boolean isSaveNeeded() {
		return m_bSaveisNeeded;
	}
	
	public void launchNewSave() {
		PluginView clFileManager;
		List<String> sParamList;
		
		// Without a file manager plugin nothing is saved and the save-needed flag keeps its value.
		clFileManager = STM32CubeMX.getIMainFrame().getMainPanel().getFileManagerPlugin();
		if (clFileManager != null) {
			sParamList = new ArrayList<String>();
			sParamList.add(m_clProjectSettings.getProjectFileName());
			sParamList.add(m_clProjectSettings.getProjectFullFileName());
			// task 5: save the project
			clFileManager.getSpecificTask(5, sParamList);
			m_bSaveisNeeded = false;
		}
	}
	
	public void saveConfig (String path) {
		m_clProjectSettings.save(path);
	}
	
	// returns false when the project settings are not complete
	public boolean saveAsConfig() {
		boolean bRet = m_clProjectSettings.isProjectComplete();
		
		if (bRet) {
			if (m_clUpdater == null) {
				getUpdaterPlugin();
			}
			// The save-as flag is set only while the dialog runs and is cleared once showDialog
			// returns.
			m_clProjectSettings.setSaveAsAction(true);
			
			CodeGenerator.prepareFunctionList();
			
			if (m_clProjectSettingDialog == null) {
				m_clProjectSettingDialog = new ProjectSettingsDialog(STM32CubeMX.getMainFrame(), m_clProjectSettings, m_clUpdater);
			}

			m_clProjectSettingDialog.showDialog(true);
			m_clProjectSettings.setSaveAsAction(false);
		}
		return bRet;
	}
	
	public void resetConfig () {
		m_clProjectSettings.reset();
		if (m_clProjectSettingDialog != null) {
			// These template and destination resets run only when the settings dialog has been
			// created.
			m_clProjectSettingDialog.getCodeGenChoiceDisplay().setTemplateSettingDialog(null);
			CodeGenerator.setsExternalDestinationFolder(null);
			CodeGenerator.setsExternalTemplateFolder(null);
			CodeGenerator.setCustomerTemplatesList(null);
			TemplateSettingsDialog.setSourceCheckBoxSelected(true);
			TemplateSettingsDialog.setDestinationCheckBoxSelected(true);
		}
		if (m_clUpdater == null) {
			getUpdaterPlugin();
		}
		
		if (m_clUpdater != null) {
			// Called with an empty string, the same task the migration paths in
			// getLoadedFileDbVersion use with "".
			m_clUpdater.getSpecificTask(7,"");
		}
	}
	
	public boolean verifyFamily() {
		m_bFamilyState = false;
		if (Mcu.getMcu() != null) {
			// The result is also kept in m_bFamilyState, so this must run before startGenerateCode
			// and the report methods to select their HAL branch.
			m_bFamilyState = Mcu.getMcu().isHALSupported();
		}
		return m_bFamilyState;
	}

	/**
	 * Returns whether opening the project file may go on. It reads the file's version and firmware
	 * package, rejects a file newer than the running software, then asks the updater for the
	 * package status and, depending on it, offers download, connection setup, migration or
	 * continuation. Choosing migrate calls updater task 7 with "" and turns on project import;
	 * keeping an outdated package sets the save-needed flag.
	 */
	public boolean getLoadedFileDbVersion(String sFilePathName) {
		Properties clProperties = null;
		// JOptionPane returns the index of the chosen option, or -1 when the dialog is closed, so
		// index 0 is the first label, 1 the second, and anything else counts as cancel.
		Object[] clFwMigOptions = { "Migrate", "Cancel" };
		Object[] clFwVerOptions = { "Continue", "Migrate", "Cancel" };
		Object[] clFwLibOptions = { "Download", "Migrate", "Cancel" };
		Object[] clProxyOptions = { "Set Connection", "Migrate", "Cancel" };
		
		String sFirmwareName = "";
		
		boolean bContinue = true;
		boolean bAskForImport = true;
		boolean bMigrate = false;
		int iFileVersion = 0;
		int iSoftVersion = 0;
		
		// Read the IOC file to know the project version and firmware package
		if (bContinue && !sFilePathName.isEmpty()) {
			// The file is read as a Java properties file; any failure, such as a missing file or
			// bad encoding, shows an error and stops the load.
			try (FileInputStream clFileLoadedStream = new FileInputStream(sFilePathName)) {
				clProperties = new Properties();
				clProperties.load(clFileLoadedStream);

				
				// A missing version defaults to "0.0.0", which converts to 0 and later skips the
				// version check.
				String sFileVersion = clProperties.getProperty(PropertyName_FileMxVersionCte,"0.0.0");
				iFileVersion = versionToInt(sFileVersion);

				sFirmwareName = clProperties.getProperty(PropertyName_FirmwarePackageCte,"");
				bAskForImport = Boolean.parseBoolean(clProperties.getProperty(PropertyName_AskForMigrateCte,String.valueOf(AskForMigrate_DefaultCte)));
				m_clProjectSettings.setAskForMigrate(bAskForImport);
			} 
			catch (Exception clException) {
				String sWarningMessage = sFilePathName + " does not seem to be a valid Project file";

				JOptionPane.showMessageDialog(STM32CubeMX.getMainFrame(), sWarningMessage, DialogBoxTitleCte,
						JOptionPane.ERROR_MESSAGE);
				System.err.println("Program Manager : Load Project File Fail " + clException.getMessage());
				bContinue = false;
			}
		}
		
		// The version check needs both a package name and a known file version; e.g. file 4.26
		// gives 426 and software 4.25 gives 425, so 425 < 426 stops the load. A software version
		// of 0 skips the check.
		if (bContinue && !sFirmwareName.isEmpty() && (iFileVersion != 0) ) {
			iSoftVersion = versionToInt(About.getVersion());
			if ( (iSoftVersion != 0) && (iSoftVersion < iFileVersion)) {
				String sWarningMessage = Warning_FileVersionTooHighCte + Warning_PleaseVerifySoftwareCte;
				JOptionPane.showMessageDialog(STM32CubeMX.getMainFrame(), sWarningMessage, DialogBoxTitleCte,
						JOptionPane.ERROR_MESSAGE);
				System.err.println("Program Manager : The version of the current IOC is too high.\n");
				bContinue = false;
			}
		}
		
		if (bContinue && !sFirmwareName.isEmpty()) {
			 if (m_clUpdater == null) { 
				 getUpdaterPlugin(); 
			 } 
			 
			 // The returned status picks the dialog; statuses without a case fall to default and
			 // the load goes on unchanged.
			 int iRetUpdater = (Integer) m_clUpdater.getSpecificTask(7, sFirmwareName);
			 String sWarningMessage;
			 int iRet;
			 switch (iRetUpdater) {
			 case 0: // firmware package not available: download or migrate
				 // Updater task 8 is asked before and after the connection setup of task 6; its
				 // result decides which dialog is shown here, and after "Set Connection" it
				 // becomes the continue flag.
				 if (!((Boolean) m_clUpdater.getSpecificTask(8, null))) {
					 sWarningMessage = Warning_SelectedFirmwareCte + sFirmwareName + Warning_NotRepositoryCte
							 + "\n"
							 + Warning_IsNeededSetAndMigrateCte
							 + Warning_IsNeededSetAndMigrate2Cte
							 + "\n"
							 + Warning_SetProxyOrMigrateCte;
					 iRet = JOptionPane.showOptionDialog(STM32CubeMX.getMainFrame(), sWarningMessage, DialogBoxTitleCte,
					 		   JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, clProxyOptions, clProxyOptions[0]);
					 if (iRet == 1) {
						 bMigrate = true;
					 }
					 else if (iRet == 0) {
						 m_clUpdater.getSpecificTask(6, null);
						 bContinue =(Boolean) m_clUpdater.getSpecificTask(8, null);
					 }
					 else {
						 bContinue = false;
					 }
				 }
				 else {
					 sWarningMessage = Warning_SelectedFirmwareCte + sFirmwareName + Warning_NotRepositoryCte
							 + "\n"
							 + Warning_IsPossibleMigrateCte
							 + Warning_IsPossibleMigrate2Cte
							 + Warning_IsPossibleMigrate3Cte
							 + "\n"
							 + Warning_DownloadOrMigrateCte;
					 iRet = JOptionPane.showOptionDialog(STM32CubeMX.getMainFrame(), sWarningMessage, DialogBoxTitleCte,
							   JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, clFwLibOptions, clFwLibOptions[0]);
					 if (iRet == 1) {
						 bMigrate = true;
					 }
					 else if (iRet != 0) {
						 bContinue = false;
					 }
				 }
				 if (bContinue) {
					 if (bMigrate) {
						 m_clUpdater.getSpecificTask(7, "");
						 m_clProjectSettings.setLoadImportProject(true, m_clUpdater);
					 }
					 else {
						 // After a download, status 1 or 4 from task 7 is accepted; any other
						 // status stops the load.
						 bContinue = (Boolean) m_clUpdater.getSpecificTask(5, sFirmwareName);
						 if (bContinue) {
							 iRet = (Integer) m_clUpdater.getSpecificTask(7, sFirmwareName);
							 if ( (iRet != 1) && (iRet != 4) ){
								 System.err.println("Error after a good Download of DB/Firmware Package");
								 bContinue = false;
							 }
						 }
					 }
				}
				break;
			 case 3: // firmware package no longer managed: migration required
				// Clearing the status 3 dialog for MCUs that DbFinder reports as patched lets the
				// load continue without asking; clProperties is set here because a package name
				// was read.
				if (DbFinder.isPatchedMcu(clProperties.getProperty("Mcu.Name"))) {
					break;
				 }
				sWarningMessage =  Warning_SelectedFirmwareCte + sFirmwareName + Warning_ObsoleteNotManagedCte
						+ "\n"
						+ Warning_IsNeededMigrateCte
						+ Warning_IsNeededMigrate2Cte;
				// The default button is "Cancel" (index 1), and only "Migrate" (index 0) lets the
				// load go on.
				iRet = JOptionPane.showOptionDialog(STM32CubeMX.getMainFrame(), sWarningMessage, DialogBoxTitleCte,
						   JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, clFwMigOptions, clFwMigOptions[1]);
				if (iRet == 0 ){
					 m_clUpdater.getSpecificTask(7, "");
					 m_clProjectSettings.setLoadImportProject(true, m_clUpdater);
				 }
				else {
					 bContinue = false;
				}
				break;
			 case 8: // always ask, then update the firmware package
				 // Falls through into case 4 with bAskForImport forced true, so the
				 // continue-or-migrate dialog is always shown for this status.
				 bAskForImport = true;
			 case 4: // not the latest version: continue or migrate
				 // When the file says not to ask again, status 4 is accepted silently and the load
				 // continues.
				 if (bAskForImport) {
					sWarningMessage = Warning_SelectedFirmwareCte + sFirmwareName + Warning_NotUpToDateCte
							 + "\n"
							 + Warning_YouCanContinueCte
							 + Warning_IsPossibleMigrate2Cte
							 + Warning_IsPossibleMigrate3Cte
							 + "\n"
							 + Warning_ContinueOrMigrateCte;
					 iRet = JOptionPane.showOptionDialog(STM32CubeMX.getMainFrame(), sWarningMessage, DialogBoxTitleCte,
					 		   JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, clFwVerOptions, clFwVerOptions[0]);
					 if (iRet == 1) {
						 bMigrate = true;
					 }
					 else if (iRet != 0) {
						 bContinue = false;
					 }
					 if (bContinue) {
						if (bMigrate) {
							 m_clUpdater.getSpecificTask(7, "");
							 m_clProjectSettings.setLoadImportProject(true, m_clUpdater);
						}
						else {
							if (iRetUpdater == 8) {
								// Only for status 8 does choosing "Continue" run task 10 and then
								// recheck with task 7, again accepting 1 or 4.
								bContinue = (Boolean) m_clUpdater.getSpecificTask(10, sFirmwareName);
								if(bContinue) {
									iRet = (Integer) m_clUpdater.getSpecificTask(7, sFirmwareName);
								}
								if (!bContinue || (iRet != 1) && (iRet != 4)) {
									System.err.println("Error after a good Download of DB/Firmware Package");
									bContinue = false;
								}
							}
								
							if (bContinue) {
								// Continuing on the older package stores "do not ask again" and
								// flags the project for saving, so the choice is kept in the file.
								m_clProjectSettings.setAskForMigrate(false);
								m_bSaveisNeeded = true;
							}
						}
					 }
				 }
				 break;
			 case 7: // firmware package not supported by this version
				 // As in case 3, patched MCUs skip the error and continue.
				 if (DbFinder.isPatchedMcu(clProperties.getProperty("Mcu.Name"))) {
					 break;
				  }
				sWarningMessage =  Warning_SelectedFirmwareCte + sFirmwareName + Warning_NotUsedbySoftwareCte
						+ Warning_PleaseVerifySoftwareCte;
				JOptionPane.showMessageDialog(STM32CubeMX.getMainFrame(), sWarningMessage, DialogBoxTitleCte, JOptionPane.ERROR_MESSAGE);
				bContinue = false;
				break;
			 default:
			 }
		}
		return bContinue;
	}

	public boolean isBusy() {
		return m_clProjectBuilder.isGeneratingCode();
	}
	
	public String getBusyText() {
		String text = "";
		if (m_clProjectBuilder.isGeneratingCode()) {
			text = code_isBeingGeneratedCte +
					FinishOrCancelCurrentAction;
		}
		return text;
	}
	
	public Map<String, String> getOldLibraryCopyType() {
		return oldLibraryCopyType;
	}

	public void setOldLibraryCopyType(String ideName, String oldLibraryCopyType) {
		MainProjectManager.oldLibraryCopyType.put(ideName, oldLibraryCopyType);
	}

	/**
	 * On the HAL branch, generation opens the settings dialog if the project is incomplete, asks
	 * the updater (task 4) for the package status and may let the user download, set a connection
	 * or generate source code only, in which case bGenProject is false. The IP status change is
	 * fired in both branches before building.
	 */
	public void startGenerateCode() throws IOException, XPathExpressionException {
		boolean bContinue = false;
		boolean bGenProject = true;
		int iRet;
		Object[] clFwLibOptions = { "Download", "Continue", "Cancel" };
		Object[] clProxyOptions = { "Set Connection", "Continue", "Cancel" };
		PluginView clFileManager;
		
		if (m_bFamilyState) {
			if (m_clUpdater == null) {
				getUpdaterPlugin();
			}
			if (!m_clProjectSettings.isProjectComplete()) {
				  showProjectSetting();
			  }
			// Checked again after the dialog, since the user may have closed it with the settings
			// still incomplete.
			bContinue = m_clProjectSettings.isProjectComplete();
			if (bContinue) {
				String sFwName = m_clProjectSettings.getFirmwarePackage();
				int iStatus = (Integer) m_clUpdater.getSpecificTask(4, sFwName);
				String sWarningMessage;
				switch (iStatus) {
				case 0: // firmware package not available: download or generate code only
					if (!((Boolean) m_clUpdater.getSpecificTask(8, null))) {
						 sWarningMessage = Warning_SelectedFirmwareCte + sFwName + Warning_NotRepositoryCte
								 + "\n"
								 + Warning_IsNeededSetAndGenCte
								 + Warning_IsNeededSetAndGen2Cte
								 + "\n"
								 + Warning_SetProxyOrGenCodeCte;
						 iRet = JOptionPane.showOptionDialog(STM32CubeMX.getMainFrame(), sWarningMessage, DialogBoxTitleCte,
						 		   JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, clProxyOptions, clProxyOptions[0]);
						 if (iRet == 1) {
							 // "Continue" keeps bContinue true but clears bGenProject, so
							 // createProject runs for source code only.
							 bGenProject = false;
						 }
						 else if (iRet == 0) {
							 m_clUpdater.getSpecificTask(6, null);
							 bContinue =(Boolean) m_clUpdater.getSpecificTask(8, null);
						 }
						 else {
							 bContinue = false;
						 }
					}
					else {
						sWarningMessage = Warning_SelectedFirmwareCte + sFwName + Warning_NotRepositoryCte
								 + "\n"
								 + Warning_IsNeededtoGenCodeCte
								 + Warning_IsNeededtoGenCode2Cte
								 + "\n"
								 + Warning_DownloadOrGenCodeCte;
						 iRet = JOptionPane.showOptionDialog(STM32CubeMX.getMainFrame(), sWarningMessage, DialogBoxTitleCte,
								   JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, clFwLibOptions, clFwLibOptions[0]);
						 // "Continue" generates source code only; "Cancel", or closing the dialog
						 // (-1), stops.
						 if (iRet == 1){ 
							 bGenProject = false;
						 }
						 else if (iRet != 0) {
							 bContinue = false;
						 }
					}
					if (bContinue && bGenProject) {
						// The download runs only for the full project; its result decides whether
						// generation goes on.
						bContinue = (Boolean) m_clUpdater.getSpecificTask(5, sFwName);
					}
					break;
				case 5: // a download to the repository is already running
					sWarningMessage = Warning_SelectedFirmwareCte + sFwName + Warning_NotRepositoryCte
							+ Warning_IsStanAloneDowloadCte
							+ Warning_IsStanAloneDowload2Cte;
					JOptionPane.showMessageDialog(STM32CubeMX.getMainFrame(), sWarningMessage, DialogBoxTitleCte, JOptionPane.INFORMATION_MESSAGE);
					bContinue = false;
					break;
				case 2: // an update window is already open
					sWarningMessage = Warning_SelectedFirmwareCte + sFwName + Warning_NotRepositoryCte
							+ Warning_IsDowloadingCte
							+ Warning_IsDowloading2Cte;
					JOptionPane.showMessageDialog(STM32CubeMX.getMainFrame(), sWarningMessage, DialogBoxTitleCte, JOptionPane.INFORMATION_MESSAGE);
					bContinue = false;
					break;
				default:
					break;
				}	
			}
			Mcu.getMcu().getExternalBoundSupport().firePropertyChange(
					"Update_IPs_Status", "old",
					"new");
			if (bContinue) {
				clFileManager = STM32CubeMX.getIMainFrame().getMainPanel().getFileManagerPlugin();
				// The file manager task 4 runs just before the builder, and only when generation
				// goes on.
				clFileManager.getSpecificTask(4, null);
				m_clProjectBuilder.createProject(m_clUpdater, bGenProject);
			}
		}
		else {
			Mcu.getMcu().getExternalBoundSupport().firePropertyChange(
					"Update_IPs_Status", "old",
					"new");
			m_clProjectBuilder.createOldProject();
		}
	}
	
	
	public void startGenerateReport() {
		if (m_bFamilyState && (m_clUpdater == null)) {
			getUpdaterPlugin();
		}
		// The updater is looked up only on the HAL branch, the one where the report builder is
		// given a true family state.
		m_clReportBuilder.startGenerateReport(this,m_bFamilyState);
	}
	
	public int generatePdfReport(Document clDocument, int iChapterNb) {
		// Without the HAL family or with an empty project name, the chapter number is returned
		// unchanged and nothing is added to the document.
		if (m_bFamilyState && (!m_clProjectSettings.getProjectName().isEmpty())) {
			iChapterNb = m_clReportBuilder.generatePdfReport(clDocument, iChapterNb);
		}
		return iChapterNb;
	}
	
	public boolean generateTextReport(PrintWriter clOut) {
		boolean bRet = true;
		
		// An empty project name writes nothing and reports success.
		if (!m_clProjectSettings.getProjectName().isEmpty()) {
			bRet = m_clReportBuilder.generateTextReport(clOut);
		}
		return bRet;
	}
	
	private void getUpdaterPlugin() {
		// If the main frame or its panel is missing, the field keeps its previous value.
		if ((STM32CubeMX.getIMainFrame() != null) && (STM32CubeMX.getIMainFrame().getMainPanel() != null)) {
			m_clUpdater  = STM32CubeMX.getIMainFrame().getMainPanel().getPlugin("Updater");
		}
	}
	
	public Boolean setGenerationProgress(String IpName) {
		return m_clProjectBuilder.setGenerationProgress(IpName);
	}
	
	/**
	 * Packs the first two parts of a version into one comparable number as major*100+minor:
	 * "4.25.1" and "4_25" both give 425, and later parts are ignored. A single part, such as "5",
	 * or a non-numeric part gives 0, which callers treat as unknown.
	 */
	private int versionToInt(String sVersion) {
		int iVersion = 0;
		String[] sVersionTab = sVersion.replace(".","_").split("_");
		
		if (sVersionTab.length >= 2) {
			try {
				iVersion = Integer.valueOf(sVersionTab[0])*100;
				iVersion += Integer.valueOf(sVersionTab[1]);
			}
			catch (Exception clException){
				iVersion = 0;
			}
		}
		return iVersion;
	}
	
	public void installPatch(String path) {
		ToolchainGenerator tool = m_clProjectBuilder.getToolchainGenerator();
		// No patch is installed when the builder has no toolchain generator.
		if (tool != null)
		{
			tool.installPatch(path);
		}
	}
}

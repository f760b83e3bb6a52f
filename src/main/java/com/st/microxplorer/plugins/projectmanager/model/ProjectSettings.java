/*
 * Holds the per-project generation settings and moves them to and from the string properties of
 * the current Mcu object. load() reads every key, and save() writes them back only when
 * isProjectComplete() holds. After a load, the flags m_bLoadProjectDone and m_bFirstGetProjectName
 * make getProjectName() and getProjectPath() ask the main frame's file manager plugin for the real
 * file name and folder. Function ordering passes through CodeGenerator's static function list:
 * arrayToString() turns it into text and stringToArray() parses it back. Other getters derive
 * values such as toolchain folders, firmware sub-paths and family names from the stored strings.
 */
package com.st.microxplorer.plugins.projectmanager.model;

import com.st.microxplorer.codegenerator.CodeGenerator;
import com.st.microxplorer.codegenerator.fctDefinition;
import com.st.microxplorer.db.DbFinder;
import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugins.projectmanager.engine.EngineConstants;
import com.st.microxplorer.plugins.projectmanager.gui.TemplateSettingsDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Implementing EngineConstants lets the class use its property-name keys, *_DefaultCte defaults
 * and lookup arrays without qualification.
 */
public class ProjectSettings implements EngineConstants{

    /**
     * Bare project name without ProjectFile_ExtensionCte; getProjectName() may replace it with the
     * name the file manager reports.
     */
    private String projectName;
    
    /**
     * Folder holding the project file. load() empties it so that getProjectPath() refills it from
     * the file manager.
     */
    private String m_sProjectPath;
    
    /**
     * Stored as read from the file, but getToolChainLocation() overwrites it with an absolute
     * folder on each call.
     */
    private String m_sToolChainLocation;
    
    /**
     * IDE name that getCompilerName() matches against Supported_IDEListCte; setTargetToolchain
     * keeps it non-null.
     */
    private String targetToolchain;
    
    private boolean computerToolchain;
    
    private String deviceId;
    
    private String m_sFirmwarePackage;
    
    private boolean m_bLastFirmware, m_bProjectBuild;

    /**
     * m_bLoadProjectDone becomes true after a load that found a name or after a complete save.
     * m_bFirstGetProjectName records that getProjectName() has already synced with the file
     * manager. m_bLoadImportProject makes load() take the firmware from the database list.
     */
    private boolean m_bAskForMigrate, m_bLoadProjectDone, m_bLoadImportProject, m_bFirstGetProjectName;
    
    /**
     * View passed through setLoadImportProject(); load() hands it to getDbFirmwarePackageList()
     * during an import, and reset() clears it to null.
     */
    private PluginView m_clUpdater;
    
    private boolean m_bSaveAsAction = false;
    
    /**
     * Integer code stored as text under PropertyName_LibraryCopyCte.
     */
    private int m_iLibraryCopyType;
    
    private boolean m_bCoupleFilesByIp, m_bBackupExistingFiles, m_bKeepUserCode, m_bDeletePreviousFiles;
    
    private boolean m_bHalFullAssert, m_bFreePinsAsAnalog;

    /**
     * When this is true and underRoot is set, the next complete save() records targetToolchain as
     * the previous IDE and then clears this flag.
     */
    private boolean generateProjectBeforeSaving=false;
    
    private int m_iCompilerOptimization;
    
    /**
     * Public list that load() refills in place and passes to CodeGenerator.setFunctionList;
     * setfunctionList also copies into this same object.
     */
    public ArrayList<fctDefinition> functionList;
    
    /**
     * m_sRepositoryFolder is the base for getDriversAbsolutePath() and is not touched by reset();
     * load() reads boardName from the "board" property.
     */
    private String m_sRepositoryFolder, boardName;
    
    /**
     * Platform separator taken from the file.separator system property in reset().
     */
    private String m_sSeparator;

    /**
     * m_bImportProjectSetting is set by importProject() and lets isProjectComplete() accept an
     * empty path.
     */
    private boolean m_bOverrideProject, m_bImportProjectSetting;
    
    /**
     * Only set and returned by this class; it stays null until setStartupFiles is called, because
     * reset() does not touch it.
     */
    private Map<String, String> startupFiles;
    /**
     * Heap and stack sizes are kept as hexadecimal text. reset() restores these values, and load()
     * uses the current values as its fallbacks.
     */
    private String heapSize = "0x200";
    private String stackSize = "0x400";
    private boolean underRoot = false;

    private boolean m_bBackupProject=false;
    /**
     * load() fills lastIdeUnderRoot and previousIde from the same
     * PropertyName_PreviousToolChainCte key; save() writes only previousIde back.
     */
    private String lastIdeUnderRoot="";
    private String previousIde="";
    /**
     * Lets isProjectComplete() accept an empty project path; reset() leaves it unchanged.
     */
    private boolean usedCommandLine = false;
    
    
    
    public boolean isUsedCommandLine() {
		return usedCommandLine;
	}

	public void setUsedCommandLine(boolean usedCommandLine) {
		this.usedCommandLine = usedCommandLine;
	}

	/**
	 * Delegates to reset(), so building an instance also clears CodeGenerator's static function
	 * list.
	 */
	public ProjectSettings() {
        reset();
    }
    
    /**
     * Restores defaults for every field except m_bSaveAsAction, m_sRepositoryFolder, boardName,
     * startupFiles and usedCommandLine.
     */
    public void reset() {
        projectName = "";
        m_sProjectPath = "";
        m_sToolChainLocation = "";
        targetToolchain = "";
        computerToolchain = ComputerToolchain_DefaultCte;
        deviceId = "";
        m_sFirmwarePackage = "";
        m_bLastFirmware = LastFirmware_DefaultCte;
        underRoot = false;
        m_bBackupProject=false;
        lastIdeUnderRoot="";
        previousIde="";
        m_bProjectBuild = ProjectBuild_DefaultCte;
        m_iLibraryCopyType = LibraryCopy_DefaultCte;
        m_bCoupleFilesByIp = CoupleFile_DefaultCte;
        m_bBackupExistingFiles = BackupPrevious_DefaultCte;
        m_bKeepUserCode = KeepUserCode_DefaultCte;
        m_bDeletePreviousFiles = DeletePrevious_DefaultCte;
        m_bFreePinsAsAnalog = FreePins_DefaultCte;
        m_bHalFullAssert = HalFullAssert_DefaultCte;
        m_iCompilerOptimization = CompilerOptimize_DefaultCte;
        m_bAskForMigrate = AskForMigrate_DefaultCte;
        m_bLoadProjectDone = false;
        m_bLoadImportProject = false;
        m_bImportProjectSetting = false;
        m_bFirstGetProjectName = false;
        m_bOverrideProject = false;
        m_clUpdater = null;
        // A new list replaces the field rather than clearing it. CodeGenerator's own list is
        // emptied separately by clearFunctionList below.
        functionList = new ArrayList<fctDefinition>();
        generateProjectBeforeSaving=false;
        m_sSeparator = System.getProperty("file.separator");
        
        CodeGenerator.clearFunctionList();
        heapSize = "0x200";
        stackSize = "0x400";
    }
    
    /**
     * Name, firmware and device must be non-empty, and the NoFirmwareAvailableCte placeholder
     * counts as missing. The path may be empty only after a finished load, a command-line run or
     * an import. getProjectName() here can trigger the file manager sync.
     */
    public boolean isProjectComplete() {
        boolean bRet = true;
        
        if(getProjectName().isEmpty() || m_sFirmwarePackage.isEmpty()
            || ((m_sProjectPath.isEmpty()) && (!m_bLoadProjectDone) && (!isUsedCommandLine()) && (!m_bImportProjectSetting))
            || deviceId.isEmpty()
            || m_sFirmwarePackage.equals(NoFirmwareAvailableCte)) {
            
            bRet = false;
        }
        return bRet;
    }
    
    /**
     * True only when a load finished and getProjectName(), which may sync first, yields a
     * non-empty name.
     */
    public boolean isProjectLoaded() {
        boolean bRet = false;
        
        if((m_bLoadProjectDone) && (!getProjectName().isEmpty())) {
            bRet = true;
        }
        return bRet;
    }

    public boolean isBackupProject() {
		return m_bBackupProject;
	}

	public void setBackupProject(boolean backupProject) {
		this.m_bBackupProject = backupProject;
	}
	
	/**
	 * Call this before load() for an import: the flag switches load() to the database firmware
	 * list, and the view is the one queried there.
	 */
	public void setLoadImportProject(boolean bImportProject, PluginView clUpdater) {
        m_bLoadImportProject = bImportProject;
        m_clUpdater = clUpdater;
    }

    /**
     * A non-empty name becomes Default_ProjectFileNameCte while an empty one stays empty, so
     * isProjectComplete() remains false until a name is set. Clearing m_bLoadProjectDone stops
     * getProjectName() and getProjectPath() from consulting the file manager.
     */
    public void importProject() {
        if(!projectName.isEmpty()) {
            projectName = Default_ProjectFileNameCte;
        }
        m_bLoadProjectDone = false;
        m_bFirstGetProjectName = false;
        m_bImportProjectSetting = true;
    }
    
    /**
     * Reads every setting from the MCU properties. Boolean.parseBoolean is true only for "true"
     * in any case. A non-numeric LibraryCopy or CompilerOptimize value throws NumberFormatException.
     */
    public void load() {
        /*load project property*/
        projectName = Mcu.getMcu().getProperty(PropertyName_ProjectNameCte, "");
        // The stored order list is parsed with stringToArray and then passed to CodeGenerator, so
        // the generator sees the file's order right after loading.
        String functionListString = Mcu.getMcu().getProperty(PropertyName_functionlistCte, "");
        functionList.clear();
        functionList.addAll(stringToArray(functionListString));
        CodeGenerator.setFunctionList(functionList);
        // The path is emptied instead of read, so once m_bLoadProjectDone is set below,
        // getProjectPath() takes the folder from the file manager.
        m_sProjectPath = "";
        m_sToolChainLocation = Mcu.getMcu().getProperty(PropertyName_ToolChainLocationCte, "");
        targetToolchain = Mcu.getMcu().getProperty(PropertyName_TargetToolchainCte, "");
        computerToolchain = Boolean.parseBoolean(Mcu.getMcu().getProperty(PropertyName_ComputerToolchainCte, String.valueOf(ComputerToolchain_DefaultCte)));
        deviceId = Mcu.getMcu().getProperty(PropertyName_DeviceIdCte, "");
        // The board name goes to the Mcu object as well; save() relies on it when deciding what to
        // write back under "board".
        boardName = Mcu.getMcu().getProperty("board", "");
        Mcu.getMcu().setBoardName(boardName);
        m_bProjectBuild = Boolean.parseBoolean(Mcu.getMcu().getProperty(PropertyName_ProjectBuildCte, String.valueOf(ProjectBuild_DefaultCte)));
        m_iLibraryCopyType = Integer.parseInt(Mcu.getMcu().getProperty(PropertyName_LibraryCopyCte, String.valueOf(LibraryCopy_DefaultCte)));
        m_bCoupleFilesByIp = Boolean.parseBoolean(Mcu.getMcu().getProperty(PropertyName_CoupleFileCte, String.valueOf(CoupleFile_DefaultCte)));
        m_bBackupExistingFiles = Boolean.parseBoolean(Mcu.getMcu().getProperty(PropertyName_BackupPreviousCte, String.valueOf(BackupPrevious_DefaultCte)));
        m_bKeepUserCode = Boolean.parseBoolean(Mcu.getMcu().getProperty(PropertyName_KeepUserCodeCte, String.valueOf(KeepUserCode_DefaultCte)));
        m_bDeletePreviousFiles = Boolean.parseBoolean(Mcu.getMcu().getProperty(PropertyName_DeletePreviousCte, String.valueOf(DeletePrevious_DefaultCte)));
        m_bFreePinsAsAnalog = Boolean.parseBoolean(Mcu.getMcu().getProperty(PropertyName_FreePinsCte, String.valueOf(FreePins_DefaultCte)));
        m_bHalFullAssert = Boolean.parseBoolean(Mcu.getMcu().getProperty(PropertyName_HalAssertFullCte, String.valueOf(HalFullAssert_DefaultCte)));
        m_iCompilerOptimization = Integer.parseInt(Mcu.getMcu().getProperty(PropertyName_CompilerOptimizeCte, String.valueOf(CompilerOptimize_DefaultCte)));
        
        // Outside an import, the firmware and last-firmware flag come from the file. During an
        // import, the first database entry is used, and that is NoFirmwareAvailableCte when no
        // package is found.
        if(!m_bLoadImportProject) {
            /*load mcu property*/
            m_sFirmwarePackage = Mcu.getMcu().getProperty(PropertyName_FirmwarePackageCte, "");
            m_bLastFirmware = Boolean.parseBoolean(Mcu.getMcu().getProperty(PropertyName_LastFirmwareCte, String.valueOf(LastFirmware_DefaultCte)));
            
        } else {
            m_sFirmwarePackage = getDbFirmwarePackageList(m_clUpdater).get(0);

            // the firmware was changed on import, so the project is marked as modified
            STM32CubeMX.getIMainFrame().getMainPanel().setModified();
        }

        // A file without a project name leaves the load unfinished, so isProjectComplete() still
        // needs a path and the file manager is not asked.
        m_bLoadProjectDone = (!projectName.isEmpty());
        m_bFirstGetProjectName = false;

        // The current values serve as defaults, so missing keys leave heap and stack at what
        // reset() set.
        heapSize = Mcu.getMcu().getProperty(PropertyName_HeapSizeCte, heapSize);
        stackSize = Mcu.getMcu().getProperty(PropertyName_StackSizeCte, stackSize);
        underRoot =Boolean.parseBoolean(Mcu.getMcu().getProperty(PropertyName_UnderRootCte, "false"));
        lastIdeUnderRoot=Mcu.getMcu().getProperty(PropertyName_PreviousToolChainCte, "");
        // previousIde starts equal to the stored IDE, so save() writes it back unchanged unless a
        // root generation happens in between.
        previousIde=lastIdeUnderRoot;
        // Missing template paths pass null to CodeGenerator; save() tests for null before writing
        // these keys back.
        CodeGenerator.setsExternalTemplateFolder(Mcu.getMcu().getProperty(PropertyName_TemplateSourcePathCte, null));
        CodeGenerator.setsExternalDestinationFolder(Mcu.getMcu().getProperty(PropertyName_TemplateDestinationPathCte, null));
        // The list is comma-separated. save() writes a trailing comma, which String.split drops,
        // so "a,b," reads back as [a, b]. Without the key, CodeGenerator's template list is left
        // as it was.
        String templateProperty = Mcu.getMcu().getProperty(PropertyName_TemplatesListCte, null);
        if (templateProperty != null){
            List<String> templates = new ArrayList<String>();
            String [] templateList = templateProperty.split(",");
            for (String template : templateList) {
                templates.add(template);
           }
            CodeGenerator.setCustomerTemplatesList(templates);
        }    
        // Both checkboxes default to selected when their keys are absent.
        TemplateSettingsDialog.setSourceCheckBoxSelected(Boolean.parseBoolean(Mcu.getMcu().getProperty(PropertyName_UseDefaultSourcePathCte, "true")));
        TemplateSettingsDialog.setDestinationCheckBoxSelected(Boolean.parseBoolean(Mcu.getMcu().getProperty(PropertyName_UseDefaultDestinationPathCte, "true")));
    }
    
    /**
     * Splits the loaded version at dots and compares the major and then the minor number against
     * 4.6. "4.5.1" and "3.9" give true; "4.6" and "5.0" give false. A non-numeric part throws
     * NumberFormatException, and a bare "4" with no minor part throws
     * ArrayIndexOutOfBoundsException.
     */
    public boolean isMxOldVersion(){
    	boolean bReturn = true;
        String mxVersion = Mcu.getMxVersionLoaded();          
        String[] mx = mxVersion.split("[.]");
        int Version = Integer.parseInt(mx[0]);
        if (Version > 4) {
        	bReturn = false;
        }else {
        	if (Version < 4) {
        		bReturn = true;
        	}else{
        		if (Integer.parseInt(mx[1]) < 6) {
            		bReturn = true;
            	}else {
            		bReturn = false;
            	}	
        	}
        }
		return bReturn;	
    }
    
    /**
     * Only a complete project writes its properties; the board handling at the end runs either
     * way. After writing, the flags mark the project as loaded and name-synced and end any import
     * mode.
     */
    public void save(String path) {
        if(isProjectComplete()) {
        	
            /*save project property*/
            Mcu.getMcu().setProperty(PropertyName_ProjectNameCte, projectName);
            Mcu.getMcu().setProperty(PropertyName_functionlistCte, arrayToString());
            Mcu.getMcu().setProperty(PropertyName_ToolChainLocationCte, m_sToolChainLocation);
            Mcu.getMcu().setProperty(PropertyName_TargetToolchainCte, targetToolchain);
            Mcu.getMcu().setProperty(PropertyName_ComputerToolchainCte, String.valueOf(computerToolchain));
            Mcu.getMcu().setProperty(PropertyName_DeviceIdCte, deviceId);
            
            /*save mcu property*/
            Mcu.getMcu().setProperty(PropertyName_FirmwarePackageCte, m_sFirmwarePackage);
            Mcu.getMcu().setProperty(PropertyName_LastFirmwareCte, String.valueOf(m_bLastFirmware));
            
            Mcu.getMcu().setProperty(PropertyName_ProjectBuildCte, String.valueOf(m_bProjectBuild));
            // The file name is built through getProjectName(), which may still consult the file
            // manager.
            Mcu.getMcu().setProperty(PropertyName_ProjectFileNameCte, getProjectFileName());
            Mcu.getMcu().setProperty(PropertyName_LibraryCopyCte, String.valueOf(m_iLibraryCopyType));
            Mcu.getMcu().setProperty(PropertyName_CoupleFileCte, String.valueOf(m_bCoupleFilesByIp));
            Mcu.getMcu().setProperty(PropertyName_BackupPreviousCte, String.valueOf(m_bBackupExistingFiles));
            Mcu.getMcu().setProperty(PropertyName_KeepUserCodeCte, String.valueOf(m_bKeepUserCode));
            Mcu.getMcu().setProperty(PropertyName_DeletePreviousCte, String.valueOf(m_bDeletePreviousFiles));
            Mcu.getMcu().setProperty(PropertyName_FreePinsCte, String.valueOf(m_bFreePinsAsAnalog));
            Mcu.getMcu().setProperty(PropertyName_HalAssertFullCte, String.valueOf(m_bHalFullAssert));
            Mcu.getMcu().setProperty(PropertyName_HeapSizeCte, heapSize);
            Mcu.getMcu().setProperty(PropertyName_StackSizeCte, stackSize);
            Mcu.getMcu().setProperty(PropertyName_UnderRootCte, String.valueOf(isGeneratingUnderRoot()));
            //here we persist the IDE that is really generated in the mx file (the target if we generate under root)
            if(isGeneratingUnderRoot() && isGenerateProjectBeforeSaving()){
            	Mcu.getMcu().setProperty(PropertyName_PreviousToolChainCte, targetToolchain);
            	previousIde=targetToolchain;
            	generateProjectBeforeSaving=false;
            }else{
            	Mcu.getMcu().setProperty(PropertyName_PreviousToolChainCte, previousIde);
            }
            Mcu.getMcu().setProperty(PropertyName_CompilerOptimizeCte, String.valueOf(m_iCompilerOptimization));

            Mcu.getMcu().setProperty(PropertyName_AskForMigrateCte, String.valueOf(m_bAskForMigrate));
             
            // Template keys are written only when CodeGenerator holds a value, so a null folder
            // leaves any existing property as it is.
            if (CodeGenerator.sExternalTemplateFolder != null){
            	Mcu.getMcu().setProperty(PropertyName_TemplateSourcePathCte,  CodeGenerator.sExternalTemplateFolder);
            }
            if(CodeGenerator.sExternalDestinationFolder != null){
            	Mcu.getMcu().setProperty(PropertyName_TemplateDestinationPathCte, CodeGenerator.sExternalDestinationFolder);
            }
            if (CodeGenerator.getCustomerTemplatesList() != null && CodeGenerator.getCustomerTemplatesList().size() > 0){
            	// Each name is followed by a comma, so [a, b] is stored as "a,b,".
            	StringBuilder templatesList = new StringBuilder();
            	for (String template : CodeGenerator.getCustomerTemplatesList()) {
            		templatesList.append(template).append(",");
            	}
            	if (templatesList.toString() != null) {
            		Mcu.getMcu().setProperty(PropertyName_TemplatesListCte, templatesList.toString());
            	}	
            }
            // Checkbox states are stored only when both folders and a template list exist.
            if (CodeGenerator.sExternalTemplateFolder != null 
					&& CodeGenerator.sExternalDestinationFolder != null 
					&& CodeGenerator.getCustomerTemplatesList() != null){
				Mcu.getMcu().setProperty(PropertyName_UseDefaultSourcePathCte, String.valueOf(TemplateSettingsDialog.isSourceCheckBoxSelected));
				Mcu.getMcu().setProperty(PropertyName_UseDefaultDestinationPathCte, String.valueOf(TemplateSettingsDialog.isDestinationCheckBoxSelected));
			}
            
            m_bLoadProjectDone = true;
            m_bLoadImportProject = false;
            m_bFirstGetProjectName = true;
        }
        // A board marked as loaded but with an empty name is treated as not loaded, and an
        // unloaded board takes the project name as its board name. Any non-empty name is then
        // written under the "board" key that load() reads.
        if(Mcu.getMcu().isBoardLoaded() && Mcu.getMcu().getBoardName().isEmpty()){
        	Mcu.getMcu().setBoardLoaded(false);
        }
        if(!Mcu.getMcu().isBoardLoaded()){
        	Mcu.getMcu().setBoardName(projectName);
        }
        if(!Mcu.getMcu().getBoardName().isEmpty()){
			Mcu.getMcu().setProperty("board", Mcu.getMcu().getBoardName());
		}
    }

    /**
     * After a load, the first call replaces projectName with the file manager's task 9 result with
     * every ProjectFile_ExtensionCte occurrence removed. Later calls return the field until load()
     * or importProject() clears m_bFirstGetProjectName. save() sets that flag, so a name set
     * before saving is not overwritten.
     */
    public String getProjectName() {
        String sFileProjectName;
        
        if((m_bLoadProjectDone) && (!m_bFirstGetProjectName)) {
            PluginView clFileManager = STM32CubeMX.getIMainFrame().getMainPanel().getFileManagerPlugin();
            sFileProjectName = (String) clFileManager.getSpecificTask(9, null);
            sFileProjectName = sFileProjectName.replace(ProjectFile_ExtensionCte, "");
            if(!sFileProjectName.equals(projectName)) {
                projectName = sFileProjectName;
            }
            m_bFirstGetProjectName = true;
        }
        return projectName;
    }

    public void setProjectName(String sProjectName) {
       projectName = sProjectName;
    }
    
    public boolean isGeneratingUnderRoot() {
		return underRoot;
	}

	public void setGeneratingUnderRoot(boolean isGeneratingUnderRoot) {
		this.underRoot = isGeneratingUnderRoot;
	}

	public String getLastIdeUnderRoot() {
		return lastIdeUnderRoot;
	}

	public void setLastIdeUnderRoot(String lastIdeUnderRoot) {
		this.lastIdeUnderRoot = lastIdeUnderRoot;
	}

	public String getPreviousIde() {
		return previousIde;
	}

	public void setPreviousIde(String previousIde) {
		this.previousIde = previousIde;
	}

	/**
	 * The file manager is asked only when a load finished and the path is empty. Its task 10
	 * result is cut at the last platform separator, or at "/" if there is none, so
	 * "C:\work\Blinky\file" gives "C:\work\Blinky". A result with neither separator leaves the
	 * path empty, so the next call asks again.
	 */
	public String getProjectPath() {
        String sProjectLocation;

        if((m_bLoadProjectDone) && (m_sProjectPath.isEmpty())) {
            PluginView clFileManager = STM32CubeMX.getIMainFrame().getMainPanel().getFileManagerPlugin();
            sProjectLocation = (String) clFileManager.getSpecificTask(10, null);
            
            //Remove filename if set
            int iIndex = sProjectLocation.lastIndexOf(m_sSeparator);
            if(iIndex == -1) {
                iIndex = sProjectLocation.lastIndexOf("/");
            }
            
            if(iIndex != -1) {
                sProjectLocation = sProjectLocation.substring(0, iIndex);
                if(!m_sProjectPath.equals(sProjectLocation)) {
                    m_sProjectPath = sProjectLocation;
                }
            }

        }
        return m_sProjectPath;
    }
    
    /**
     * Returns the folder that holds the project folder. With path "C:\work\Blinky" and name
     * "Blinky" the result is "C:\work". When the last segment does not contain the name, the path
     * itself is returned. With no path, the PropertyName_ProjectPathCte preference is used.
     */
    public String getProjectLocation(){
    	String sProjectLocation = null;
    	
    	if(getProjectPath().isEmpty() == true){
    		sProjectLocation = STM32CubeMX.getPreferencesAccessor().readString(PropertyName_ProjectPathCte, "");
  		}else {
  			int iIndex = m_sProjectPath.lastIndexOf(m_sSeparator);
            if(iIndex == -1) {
                iIndex = m_sProjectPath.lastIndexOf("/");
            }
            // The name is searched from the last separator onward, so a last segment such as
            // "BlinkyOld" also matches the name "Blinky".
            if(m_sProjectPath.indexOf(getProjectName(), iIndex) != -1){
            	sProjectLocation = m_sProjectPath.substring(0, iIndex);
            }else{
            	sProjectLocation = m_sProjectPath;
            }
  		}
    	return sProjectLocation;
    }
    
    /**
     * Rebuilds the field as an absolute folder on each call. Files older than 4.6 use "Projects"
     * as the relative part. Otherwise a stored value that contains the project path is cut after
     * that path's trimmed length and loses a leading separator, and any other value becomes empty.
     * With path "C:\p", the stored value "C:\p\MDK" yields "MDK" and then "C:\p\MDK"; an empty
     * part yields just "C:\p".
     */
    public String getToolChainLocation() {
        
        
        if(isMxOldVersion()) {
            m_sToolChainLocation = "Projects";
        } else {
            if(m_sToolChainLocation.contains(m_sProjectPath)) {
                int index = m_sProjectPath.trim().length();
                if((index == -1) || (m_sToolChainLocation.isEmpty())) {
                    m_sToolChainLocation = "";
                } else {
                    m_sToolChainLocation = m_sToolChainLocation.substring(index);
                    if(m_sToolChainLocation.startsWith(m_sSeparator)) {
                        m_sToolChainLocation = m_sToolChainLocation.substring(1);
                     }
                 }
            } else {
                m_sToolChainLocation = "";
            }
        }
        
        if(m_sToolChainLocation.isEmpty()) {
            m_sToolChainLocation = m_sProjectPath;
        } else {
            m_sToolChainLocation = m_sProjectPath + m_sSeparator + m_sToolChainLocation;
        }
        return m_sToolChainLocation;
    }

    public void setToolChainLocation(String sToolChainLocation) {
       m_sToolChainLocation = sToolChainLocation;
    }

    public void setProjectPath(String sProjectPath) {
       m_sProjectPath = sProjectPath;
     }
    
    public String getTargetToolchain() {
        return targetToolchain;
    }
    
    /**
     * Maps null to "" so that the isEmpty and contains checks in getCompilerName() always have a
     * string to work on.
     */
    public void setTargetToolchain(String sTargetToolchain) {
        
        if(sTargetToolchain == null) {
            targetToolchain = "";
        } else {
            targetToolchain = sTargetToolchain;
        }
    }

    public boolean isComputerToolchain() {
        return computerToolchain;
    }

    public void setComputerToolchain(boolean bComputerToolchain) {
        computerToolchain = bComputerToolchain;
    }
    
    /**
     * Returns the CompilerFolderNames entry at the index of the first Supported_IDEListCte name
     * that the target contains, so a target holding two names maps to the earlier one. Returns ""
     * when the target is empty or nothing matches. The two arrays must stay aligned by index.
     */
    public String getCompilerName() {
        String sName = "";
        boolean bFound=false;
        int iIndex=0;
        
        if(!targetToolchain.isEmpty()) {
        
            while((!bFound) && (iIndex < Supported_IDEListCte.length)) {
                if(targetToolchain.contains(Supported_IDEListCte[iIndex])) {
                    sName = CompilerFolderNames[iIndex];
                    bFound = true;
                }
                iIndex++;
            }
        }
        
        return sName;
    }
    
    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String sDeviceId) {
        deviceId = sDeviceId;
    }
    
    public String getHeapSize() {
		return heapSize;
	}

	public void setHeapSize(String heapSize) {
		this.heapSize = heapSize;
	}

	public String getStackSize() {
		return stackSize;
	}

	public void setStackSize(String stackSize) {
		this.stackSize = stackSize;
	}

	public String getFirmwarePackage() {
        return m_sFirmwarePackage;
    }

    /**
     * Maps null to "" so the firmware string helpers and isProjectComplete() can call methods on
     * it directly.
     */
    public void setFirmwarePackage(String sFirmwarePackage) {
        
        if(sFirmwarePackage == null) {
            m_sFirmwarePackage = "";
        } else {
            m_sFirmwarePackage = sFirmwarePackage;
        }
    }

    /**
     * Replaces spaces with underscores and forces the last version digit to 0, keeping any "-RC"
     * or "RC" suffix. "FW_F4 V1.2.3" gives "FW_F4_V1.2.0", and "FW_F4 V1.2.3-RC1" gives
     * "FW_F4_V1.2.0-RC1". A digit that is already 0 leaves the text unchanged apart from the
     * underscores. An empty package name makes charAt(-1) throw.
     */
    public String getFirmwarePackageSubPath() {
        String sFinalPath="";
        String sSubPath = m_sFirmwarePackage.replace(" ", "_");
        
        int iPatchIndex = sSubPath.indexOf("-RC");
        if (iPatchIndex == -1){
            iPatchIndex = sSubPath.indexOf("RC");
        }
        
        if(iPatchIndex != -1) {
            sFinalPath = sSubPath.substring(iPatchIndex);
        } else {
            iPatchIndex  = sSubPath.length();
        }
        iPatchIndex --;
        if (sSubPath.charAt(iPatchIndex) != '0'){
            sSubPath = sSubPath.substring(0, iPatchIndex);
            sSubPath += "0" + sFinalPath;
        }
        return sSubPath;
    }

    /**
     * Takes everything after the last "V": "FW_F4 V1.2.3" gives "1.2.3". Returns "" when there is
     * no "V".
     */
    public String getFirmwarePackageVersion() {
        String sVersion ="";
        int iStartIndex = m_sFirmwarePackage.lastIndexOf("V");
        if(iStartIndex != -1) {
            iStartIndex++;
            sVersion = m_sFirmwarePackage.substring(iStartIndex);
        }
        return sVersion;
    }

    /**
     * Takes the text between the first "_" and the next space: "FW_F4 V1.2.3" gives "F4". Returns
     * "" when either delimiter is missing.
     */
    public String getFirmwarePackageFamily() {
        String sFamily ="";
        int iStartIndex = m_sFirmwarePackage.indexOf("_");
        if(iStartIndex != -1) {
            iStartIndex++;
            int iEndIndex = m_sFirmwarePackage.indexOf(" ", iStartIndex);
            if(iEndIndex != -1) {
                sFamily = m_sFirmwarePackage.substring(iStartIndex, iEndIndex);
            }
        }
        return sFamily;
    }

    /**
     * Patched firmware from DbFinder wins. If that list is null or empty, the view's task 1 is
     * asked with the shortened MCU family name. A null answer becomes a new list and an empty one
     * gets NoFirmwareAvailableCte, so callers always receive at least one entry.
     */
    public List<String> getMcuFirmwarePackageList(PluginView clUpdater) {
        List<String> sFirmwareList;
        sFirmwareList = DbFinder.getPatchedMcuFirmware();

        if((sFirmwareList == null) || (sFirmwareList.isEmpty())) {
           String sMcuReference = Mcu.getMcu().getFamily().replace("STM32", "");
           sFirmwareList = (List<String>) (clUpdater.getSpecificTask(1, sMcuReference));
        }
        if(sFirmwareList == null) {
            sFirmwareList = new ArrayList<String>();
        }
        if(sFirmwareList.isEmpty()) {
            sFirmwareList.add(NoFirmwareAvailableCte);
        }
        
        return sFirmwareList;
    }

    /**
     * Falls back to the view's task 2 only when DbFinder returns null, not when it returns an
     * empty list. An empty list gets the NoFirmwareAvailableCte placeholder, which load() then
     * takes through get(0).
     */
    public List<String> getDbFirmwarePackageList(PluginView clUpdater) {
        List<String> sFirmwareList;
        sFirmwareList = DbFinder.getPatchedMcuFirmware();

        if((sFirmwareList == null)) {
           String sMcuReference = Mcu.getMcu().getFamily().replace("STM32", "");
           sFirmwareList = (List<String>) (clUpdater.getSpecificTask(2, sMcuReference));
        }
        
        if(sFirmwareList.isEmpty()) {
            sFirmwareList.add(NoFirmwareAvailableCte);
        }
        
        return sFirmwareList;
    }

    public boolean isLastFirmware() {
        return m_bLastFirmware;
    }

    public void setLastFirmware(boolean bLastFirmware) {
        m_bLastFirmware = bLastFirmware;
    }

    public boolean isProjectBuild() {
        return m_bProjectBuild;
    }

    public void setProjectBuild(boolean bProjectBuild) {
        m_bProjectBuild = bProjectBuild;
    }

    public String getProjectFileName() {
        return (getProjectName() + ProjectFile_ExtensionCte);
    }

    /**
     * Path, separator, name and extension; both getters called here may consult the file manager
     * after a load.
     */
    public String getProjectFullFileName() {
        return (getProjectPath() + m_sSeparator + getProjectFileName());
    }

    /**
     * Takes the first character of the location and returns false if the text of any filesystem
     * root contains it, so "C:\x" is accepted when the root "C:\" exists. On a root of "/", any
     * location starting with "/" passes. An empty location makes substring throw.
     */
    public boolean isWrongPath(String location){ 
    	String drive = location.substring(0,1); 
    	File[] roots = File.listRoots(); 
    	boolean ret = true; 
    	for (int i=0; i<roots.length; i++) { 
    	    if (roots[i].toString().contains(drive)) 
    	        ret = false; 
    	    } 
    	return ret; 
    } 
    
    public int getLibraryCopyType() {
        return m_iLibraryCopyType;
    }

    public void setLibraryCopyType(int iLibraryCopyType) {
        m_iLibraryCopyType = iLibraryCopyType;
    }

    public boolean isCoupleFilesByIp() {
        return m_bCoupleFilesByIp;
    }

    public void setCoupleFilesByIp(boolean bCoupleFilesByIp) {
        m_bCoupleFilesByIp = bCoupleFilesByIp;
    }

    public boolean isBackupPreviousFiles() {
        return m_bBackupExistingFiles;
    }

    public void setBackupExistingFiles(boolean bBackupExistingFiles) {
        m_bBackupExistingFiles = bBackupExistingFiles;
    }

    public boolean isKeepUserCode() {
        return m_bKeepUserCode;
    }

    public void setKeepUserCode(boolean bKeepUserCode) {
        m_bKeepUserCode = bKeepUserCode;
    }

    public boolean isDeletePreviousFiles() {
        return m_bDeletePreviousFiles;
    }

    public void setDeletePreviousFiles(boolean bDeletePreviousFiles) {
        m_bDeletePreviousFiles = bDeletePreviousFiles;
    }

    public boolean isFreePinsAsAnalog() {
        return m_bFreePinsAsAnalog;
    }

    public void setFreePinsAsAnalog(boolean bFreePinsAsAnalog) {
        m_bFreePinsAsAnalog = bFreePinsAsAnalog;
    }

    public void setAskForMigrate(boolean bAskForMigrate) {
        m_bAskForMigrate = bAskForMigrate;
    }
    
    public int getCompilerOptimization() {
        return m_iCompilerOptimization;
    }

    public void setCompilerOptimization(int iCompilerOptimization) {
        m_iCompilerOptimization = iCompilerOptimization;
    }

    public String getRepositoryFolder() {
        return m_sRepositoryFolder;
    }
    
    public void setRepositoryFolder(String m_sRepositoryFolder) {
        this.m_sRepositoryFolder = m_sRepositoryFolder;
    }

    public boolean isOverrideProject() {
        return m_bOverrideProject;
    }

    public void setOverrideProject(boolean m_bOverrideProject) {
        this.m_bOverrideProject = m_bOverrideProject;
    }

    public boolean isHalFullAssert() {
        return m_bHalFullAssert;
    }

    public void setHalAssertFull(boolean m_bHalFullAssert) {
        this.m_bHalFullAssert = m_bHalFullAssert;
    }

    public boolean isFirstGetProjectName() {
        return m_bFirstGetProjectName;
    }
    
    public boolean isSaveAsAction() {
        return m_bSaveAsAction;
    }

    public void setSaveAsAction(boolean m_bSaveAsAction) {
        this.m_bSaveAsAction = m_bSaveAsAction;
    }
    
    /**
     * Appends SubFolder_CMSISCte to the repository folder, then turns "/" and every doubled
     * backslash into fileSeparator.
     */
    public String getDriversAbsolutePath(){
        String devicePath = getRepositoryFolder() + SubFolder_CMSISCte;
        devicePath = devicePath.replace("/",fileSeparator);
        devicePath = devicePath.replace("\\\\", fileSeparator);
        return devicePath;
    }

    /**
     * Returns a new list on each call holding Supported_IDEListCte in order, so callers can modify
     * it freely.
     */
    public List<String> getIDEVersions(){
        int iIndex;
        String sIdeName;
        List<String> sIDEVerionsList= new ArrayList<String>();
        
        for(iIndex=0; iIndex<Supported_IDEListCte.length; iIndex++) {
            sIdeName = Supported_IDEListCte[iIndex];
            sIDEVerionsList.add(sIdeName);
        }
        return sIDEVerionsList;
    }
    
    public Map<String, String> getStartupFiles() {
        return startupFiles;
    }

    public void setStartupFiles(Map<String, String> startupFiles) {
        this.startupFiles = startupFiles;
    }

    /**
     * Returns "jtag" when the SYS IP's JTAG condition holds, "swd" when SYS exists but the
     * condition fails, and "" when the MCU has no SYS IP.
     */
    public String getDebugProtocol(){
        IP ipSYS  = Mcu.getMcu().getIP("SYS");
        if(ipSYS!=null)
        {	
            if(ipSYS.parser.checkCondition("JTAG") == true) {
                return "jtag";
            }
            return "swd";
        }
        return "";
    }
    
    
    public boolean isImportProjectSetting() {
		return m_bImportProjectSetting;
	}

    public ArrayList<fctDefinition> getfuctionlist() {
		return functionList;
	}

	/**
	 * Copies into the existing list object so that references already handed out stay current.
	 * Passing this object's own list empties it, because clear() runs before addAll().
	 */
	public void setfunctionList(ArrayList<fctDefinition> functionList) {
		this.functionList.clear();
		this.functionList.addAll(functionList);
	}

	/**
	 * Serializes CodeGenerator's list rather than the functionList field, joining entries with
	 * commas as rank-name-ip-flag. For example, rank 1, function MX_GPIO_Init, IP GPIO and false
	 * give "1-MX_GPIO_Init-GPIO-false". stringToArray splits on "," and "-", so names must not
	 * contain either character.
	 */
	public String arrayToString() {
		int cpt1 = 0;
		String listLockedElement = "";
		String current = "";
		for (fctDefinition curentElement : CodeGenerator.getFunctionList()) {
			current = Integer.toString(curentElement.getRank()) + "-"
					+ curentElement.getFunctionName() + "-"
					+ curentElement.getIpName() + "-"
					+ curentElement.isNotGenerated.toString();
			if (cpt1 > 0)
				listLockedElement = listLockedElement + "," + current;
			else
				listLockedElement = current;
			cpt1++;
		}
		return listLockedElement;

	}

	/**
	 * Each token is read as rank, function name, IP name and flag, while the constructor takes the
	 * IP name before the function name. The IP type is "middleware" when the MCU's IP of that name
	 * is a Middleware, and "peripheral" otherwise, including unknown names. A token with fewer
	 * than four parts throws ArrayIndexOutOfBoundsException.
	 */
	public ArrayList<fctDefinition> stringToArray(String str) {
		ArrayList<fctDefinition> list = new ArrayList<fctDefinition>();
		StringTokenizer periphsListTok = new StringTokenizer(str, ",");
		if (!str.isEmpty()) {
			while (periphsListTok.hasMoreTokens()) {
				String token = periphsListTok.nextToken();
				String[] value = token.split("-");
				IP ip = Mcu.getMcu().getIP(value[2]);
				String ipType = "peripheral";
				if (ip != null)
					if (ip instanceof Middleware)
						ipType = "middleware";
				fctDefinition fct = new fctDefinition(Integer.parseInt(value[0]), value[2], value[1],
						Boolean.parseBoolean(value[3]));
				fct.setIpType(ipType);
				list.add(fct);
			}
		}
		return list;
	}

	public boolean isGenerateProjectBeforeSaving() {
		return generateProjectBeforeSaving;
}

	/**
	 * Set this before save() so that a root generation updates the stored previous IDE; save()
	 * clears it again after using it.
	 */
	public void setGenerateProjectBeforeSaving(boolean generateProjectBeforeSaving) {
		this.generateProjectBeforeSaving = generateProjectBeforeSaving;
}
    
}

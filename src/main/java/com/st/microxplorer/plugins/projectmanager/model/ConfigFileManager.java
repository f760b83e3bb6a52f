package com.st.microxplorer.plugins.projectmanager.model;

import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.plugins.projectmanager.engine.EngineConstants;
import com.st.microxplorer.plugins.projectmanager.engine.MainProjectManager;
import com.st.microxplorer.plugins.projectmanager.util.ParameterSetting;

import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.xpath.XPathExpressionException;

import stm32Families.Families;

/**
 * Task of this class is to manage files which are needed by the integrated engine freemarker.
 * This class does not generate any projectFiles. Generation of projects files are realized
 * by the engine (freemarker). This class generates an intermediary file that contains files and
 * settings which are needed by the engine. This file is configured by the template file.
 */
public class ConfigFileManager implements EngineConstants{
	public static String devWorkspaceDir = STM32CubeMX.getDataBaseInstallationPath() + "plugins" + fileSeparator + "projectmanager";
	private static String CMSISFolderPathCte = "Drivers/CMSIS";
	private static String SourceFolderPathCte = "Src/";	
	private static String DeviceSTFolderPathCte = "/Device/ST/"; 
	private static String IarLinkerSubFolderPathCte = "/Source/Templates/iar/linker/";
	/**
	 *********************************************************************
	 * Contains the relative path of include HAL folders. 
	 */
	List<String> m_sHalIncludePathList;
	/**
	 *********************************************************************
	 * Contains the relative path of Hal generated files. 
	 */
	List<String> m_sHalSourceFilesNameList;
	/**
	 *********************************************************************
	 * Contains the relative path of folders that contains the generated code. 
	 */
	List<String> sTargetForderNameList;
	/**
	 *********************************************************************
	 * Contains the relative path of generated include files (header files). 
	 */
	List<String> m_sMxIncludePathNameList;
	/**
	 *********************************************************************
	 * Contains the relative path of generated source files. 
	 */
	List<String> m_sMxSourceFilesNameList;
	/**
	 *********************************************************************
	 * Contains the relative path of include files (header files) location which are irregular 
	 * to the current constraints. This could be third library files. 
	 */
	List<String> m_sExternalIncludePathList;
	/**
	 *********************************************************************
	 * Contains the relative path of  source files which are irregular to the current constraints. 
	 * This could be third library files. 
	 */
	List<String> m_sExternalSourceFileNameList;
	/**
	 *********************************************************************
	 * Contains the list of previous used source files. 
	 * This list is used to get the files which are no longer useful after changing settings in  
	 * STM32 CubeMX.
	 */
	List<String> m_sPreviousSourceFiles;
	/**
	 *********************************************************************
	 * Contains the list of previous used include paths. 
	 * This list is used to get the files which are no longer useful after changing settings in  
	 * STM32 CubeMX.
	 */
	List<String> m_sPreviousIncludePaths;
	/**
	 *********************************************************************
	 * Contains the list of source files to be removed after changing settings in STM32 
	 * CubeMX. Engine will remove used files from ARM project.
	 */
	List<String> SourceFilesToRemove;
	/**
	 *********************************************************************
	 * Contains the list of include paths to be removed after changing settings in STM32 
	 * CubeMX. Engine will remove used include paths from ARM project.
	 */
	List<String> IncludePathsToRemove;
	/**
	 *********************************************************************
	 * Contains the list of used defines. This depends on the start-up file, Mx generated files,
	 * and from third partner libraries files.
	 */
	List<String> m_sCdefinesList;
	/**
	 *********************************************************************
	 * Contains list of group of generated files. There are 2 kind of files:
	 *  - HAL files
	 *  - Middlewares files
	 * This list is used by the engine to place files in the specific group in the 
	 * toolchain project.
	 */
	List<Group> clGroupList;
	/**
	 *********************************************************************
	 * Contains the project settings. This includes:
	 * 		- project name
	 * 		- MCU name
	 * 		- Etc
	 */
	ProjectSettings m_clProjectSettings;
	/**
	 *********************************************************************
	 * Contains the tool chain generator. 
	 */
	private ToolchainGenerator m_clToolchainGenerator;
	/**
	 *********************************************************************
	 * Contains the HAL group. This is a group that contains only HAL files.
	 */
	Group m_clHalGroup;
	/**
	 *********************************************************************
	 * Contain the name defined by the user to the project follow with the project path.
	 */
	String m_sProjectNameAndPath;
	/**
	 *********************************************************************
	 * Contains the path to the CMSIS folder.
	 */
	String CMSISPath;
	/**
	 *********************************************************************
	 * Contains the IDE name. i.e.:
	 * 		- EWARM
	 * 		- MDK-ARM
	 */
	String m_sIdeName;
	/**
	 *********************************************************************
	 * Contains the IDE version.
	 */
	String m_sIdeVersion = "0";
	/**
	 *********************************************************************
	 * Contains the MCU family
	 */
	String m_sMcuFamily = "";
	/**
	 *********************************************************************
	 * Contains the temporary file name.
	 */
	String sTmpPathFileName;
	/**
	 *********************************************************************
	 * Contains the section key name in the parameter file contains the used files
	 */	
	String m_sIdeSectionName = "";
	/**
	 *********************************************************************
	 * Contains the relative path location of files that depends on the project path. 
	 */
	String m_sRelativePathToProjectRoot = "";
	/**
	 *********************************************************************
	 * Contains the relative path location of files that depends on the project path. 
	 * Old value is kept, to be able to modify files that do not usually follows 
	 * the same rule.
	 */
	String m_sOldRelativePathToProjectRoot = "";
	/**
	 *********************************************************************
	 * Contains the path to system file ( HAL get started ).
	 */
	String m_sSystemFilePath = "";
	/**
	 *********************************************************************
	 * Contains the path to start-up file ( system config and functions call before main).
	 */
	String m_sStartupFilePath = "";
	/**
	 *********************************************************************
	 * Contains the absolute path to freemarker template file. This file is an input of the 
	 * engine which gives the models to be used to generate new ToolChain.
	 */
	String m_sTemplateFile = devWorkspaceDir + templateName;

   /**
    * Keyed by IDE name and filled only in writeUsedFiles.
    */
   Map<String, String> startupFilesForIde = new HashMap<String, String>();

	/**
	 *********************************************************************
	 * Contains the temporary file status.
	 */
	boolean m_bTmpFileExist;
	/**
	 *********************************************************************
	 * Contains the IDE index.
	 */
	int m_iIdeIndex;
	
	
	/**
	 *********************************************************************
	 * Constructor.
	 * Initializes the different list of files.
	 * @param clProjectSettings The project settings.
	 * @param clToolchainGenerator The toolchain generator.
	 */
	public ConfigFileManager(ProjectSettings clProjectSettings,
			ToolchainGenerator clToolchainGenerator)
	{
        m_clProjectSettings = clProjectSettings;
        m_clToolchainGenerator = clToolchainGenerator;        

		m_sMxIncludePathNameList		= new ArrayList<String>();
		m_sMxSourceFilesNameList		= new ArrayList<String>();
		sTargetForderNameList 			= new ArrayList<String>();	
		
		m_sHalIncludePathList 			= new ArrayList<String>();
		m_sHalSourceFilesNameList 		= new ArrayList<String>();
		m_sExternalSourceFileNameList	= new ArrayList<String>();
		m_sExternalIncludePathList 		= new ArrayList<String>();
		m_sCdefinesList 				= new ArrayList<String>();
		clGroupList						= new ArrayList<Group>();

		m_sPreviousSourceFiles 			= new ArrayList<String>();
		m_sPreviousIncludePaths 		= new ArrayList<String>();
		SourceFilesToRemove 			= new ArrayList<String>();
		IncludePathsToRemove 			= new ArrayList<String>();

	}

	/**
	 *********************************************************************
	 * Method that prepare the tmp file object. Initializes a set of parameters which is used 
	 * in the creation of the tmp file.
	 * @param clParameterSetting Contains the list of files previously used in generation.
	 */
	public void startTmpFile(ParameterSetting clParameterSetting)
	{
		// Update IDE name, section key and version.
		updateIDE();
		
		// Update project name and path
		updateProjectNameAndPath();
		
		// Update relative path
		setRelativePathToProjectRoot();
		
		// Read the previous used files, from the parameter setting file.
		readPreviousUsedFiles(clParameterSetting);

		// Update MCU family
		m_sMcuFamily = m_clProjectSettings.getDeviceId().substring(0,7) + "xx";
		
		// Clear Groups name list
		clGroupList.clear();
	}
	
	/**
	 *********************************************************************
	 * Method that prepare the tmp file with the needed List of library files.
	 * @param sLibSourceFileNameList List contains library source files
	 * @param sLibHeaderFolderNameList List contains all folder paths that have to be adjusted
	 * to the different included header files of the library.
	 */
	public void setLibrariesFiles(List<String> sLibSourceFileNameList,
								  List<String> sLibHeaderFolderNameList)
	{		
		// Set library source files name list
		setHalSourceFilesNameList(sLibSourceFileNameList);
		// Set library HeaderPaths list
		setHalIncludePath(sLibHeaderFolderNameList);		
		// Prepare the group of middlewares and Hal driver files.
		prepareToolChainGroups();
	}
	
	/**
	 *********************************************************************
	 * Method that prepare the tmp file with the needed List of source files and 
	 * their associated header paths.
	 * @param sMxSourceFileNameList List contains the used source files.
	 * @param sMxHeaderFolderNameList List contains the files header paths.
	 */
	public void setMxSourceFiles(List<String> sMxSourceFileNameList,
			                     List<String> sMxHeaderFolderNameList)
	{		
		// Set application source files name list
		setMxSourceFilesNameList(sMxSourceFileNameList);
		// Set application HeaderPaths list
		setMxIncludePath(sMxHeaderFolderNameList);
	}

	/**
	 *********************************************************************
	 * Method that prepare the tmp file with the needed List of third library files and 
	 * their associated header paths.
	 * @param sGroupName The name of the group the files are placed in.
	 * @param sExternalSourceFileNameList List contains the third library source files.
	 * @param sExternalHeaderFolderNameList List contains the third library header paths.
	 */
	public void setExternalLibFiles(String sGroupName,
			                        List<String> sExternalSourceFileNameList,
			                        List<String> sExternalHeaderFolderNameList)
	{		
		// Set External lib source files name list
		setExternalSourceFilesNameList(sExternalSourceFileNameList);
		// Set External lib HeaderPaths list
		setExternalIncludePathList(sExternalHeaderFolderNameList);
		
		// Dump this list in a new group if sGroupName is not empty.
		if((!sGroupName.isEmpty()) && (!sExternalSourceFileNameList.isEmpty()))
		{
			// With bFilter false, every external file goes into the group unfiltered, under the
			// name given.
			clGroupList.add(new Group(sGroupName,m_sExternalSourceFileNameList,false));
		}
		// External entries are appended to the HAL lists so that writeUsedFiles records them and
		// the removal calculations do not drop them. Because setHalSourceFilesNameList clears
		// these lists, this must run after setLibrariesFiles, or the external entries are lost.
		m_sHalIncludePathList.addAll(m_sExternalIncludePathList);
		m_sHalSourceFilesNameList.addAll(m_sExternalSourceFileNameList);
	}

    public void setDefines(List<String> sDefinesList)
    {
        // The list is cleared first, so each call replaces the defines rather than adding to them;
        // null simply leaves it empty.
        m_sCdefinesList.clear();
        if (sDefinesList != null)
        {
            for (String sDefine : sDefinesList)
            {
                m_sCdefinesList.add(sDefine);
            }
        }
    }
	
	
	
	/**
	 *********************************************************************
	 * Method that flush the temporary file for having a temporary file containing 
	 * a list of generated code files. 
	 * Temporary file follows the predefined template file: fileConfig.ftl.
	 * This template file is used by the engine and different needed informations are filled there.
	 * @param update Whether an existing project is updated.
	 */
	public void createTmpFile(boolean update)
	{
		// Temporary file absolute name is formed.
		sTmpPathFileName = m_clProjectSettings.getProjectPath() + fileSeparator + 
				tmpFileName;

		// Before adding different kind of files, the relative path of CMSIS source
		// files have to calculated.
		// This value has to be set relative to the position of generated folder according 
		// to settings that user selected.
		updateCMSIS();	
		
		// These must run after updateCMSIS(), because the old MDK-ARM startup path is rebuilt from
		// CMSISPath. They must also run before the root map is filled, which reads both removal
		// lists.
		CalculateFileToRemove();
		CalculateIncludeToRemove();
		
		
		//  Create the object necessary to fill the template file. 
		Configuration clConfiguration = new Configuration();

		try 
		{
			// Search the template file
			clConfiguration.setDirectoryForTemplateLoading(new File(devWorkspaceDir));
			clConfiguration.setObjectWrapper(new DefaultObjectWrapper());

			// Get the fileConfig.ftl template file.
			Template clTemplate = clConfiguration.getTemplate(templateName);
			Map<String, Object> clRootMap = new HashMap<String, Object>();

			// Check if SYS debug is used
			IP ipSYS = Mcu.getMcu().getIP("SYS");
			if(ipSYS != null && ipSYS.isUsed())
				clRootMap.put("usedDebug", "true");
			else
				clRootMap.put("usedDebug", "false");  
			// Check debugging mode: SWD or jtag
			if (ipSYS != null)
			{
				// JTAG is checked before SWD, so it wins if both conditions hold. Without the SYS
				// IP the DebugMode key is not set at all.
				if(ipSYS.parser.checkCondition("JTAG"))
					clRootMap.put("DebugMode", "jtag");
				else if(ipSYS.parser.checkCondition("SWD"))
					clRootMap.put("DebugMode", "swd");
				else
					clRootMap.put("DebugMode", "");
			}
			// Check if freeRTOS is used
			IP ipFreeRTOS = Mcu.getMcu().getIP("FREERTOS");
			// When FreeRTOS is unused the value is an empty string, not "false" as used for
			// usedDebug.
			if(ipFreeRTOS != null && ipFreeRTOS.isUsed())
				clRootMap.put("usedfreeRTOS", "true");
			else
				clRootMap.put("usedfreeRTOS", "");
			
			String sToolchain = m_clProjectSettings.getTargetToolchain();
			// Toolversion is set only for these MDK-ARM strings. For every other toolchain the key
			// is absent.
			if(sToolchain.contains(IDEName_Keilv4Cte) || sToolchain.contains("MDK-ARM 4.73"))
			{
				clRootMap.put("Toolversion", "4");
			}
			if(sToolchain.contains(IDEName_Keilv5Cte))
			{
				clRootMap.put("Toolversion", "5");
			}
			
			// Check if a board is loaded, or a custom board has been generated
			String sBoardName = Mcu.getMcu().getBoardName();
			// boardName is absent when no board name exists, and "custom" when a board name exists
			// but no board is loaded.
			if((sBoardName != null) && (! sBoardName.isEmpty()))
			{
				if(Mcu.getMcu().isBoardLoaded())
				{
					clRootMap.put("boardName", sBoardName);
				}
				else // Custom board
				{
					clRootMap.put("boardName", "custom");
				}
			}
			// Check flash location (FLASH or RAM)
			IP cortexM7 = Mcu.getMcu().getIP("CORTEX_M7");
			// When user has no cortexm7  ip switch to default linker script: FLASH
			// When user has no cortexm7  ip but needs to update a project created with default
			// linker script. Keep default linker script.
			// case 0: No ip  but need to update
			// case 1: No ip normal case
			// case 2: cortexm7 used cas RAM Linker
			if(cortexM7 != null && cortexM7.parser.checkCondition("TCM_FlashInterfaceUsed"))
			{
				// icfloc 2 selects the RAM linker when CORTEX_M7 reports TCM_FlashInterfaceUsed. 0
				// is an update without CORTEX_M7, which keeps the existing default linker. 1 is
				// the default FLASH linker.
				clRootMap.put("icfloc", "2");
			}// When user has no cortex ip but needs to update project
			else if(cortexM7 == null && update) clRootMap.put("icfloc", "0");
			else
				clRootMap.put("icfloc", "1");
			
			// Compute the CPU clock in MHz if IDE == MDK-ARM, EWARM
			if(sToolchain.contains(IDEName_KeilCte) || sToolchain.contains(IDEName_IARCte)) 
			{
				// Converts the AHB frequency in Hz to MHz, so 72000000 gives 72.0.
				double cpuClock = Mcu.getMcu().getRCCService().getBusFrequency("AHB") / 1E06;
				clRootMap.put("cpuclock",cpuClock);
			}
			// Create the needed root model. This model is needed in the template
			// file to configure it.			
			clRootMap.put("project", m_clProjectSettings);
			// Produces one "../" per folder level, converted to the platform separator.
			clRootMap.put("RelativePath", getRelativePath().replace("/",fileSeparator));
			clRootMap.put("Configuration", makeInputsXmlCompliant(m_clProjectSettings.getProjectName()));
			clRootMap.put("mxSourceFilesNameList", makeInputsXmlCompliant(m_sMxSourceFilesNameList));
			clRootMap.put("mxIncludePaths", makeInputsXmlCompliant(m_sMxIncludePathNameList));
			clRootMap.put("CMSISPath", makeInputsXmlCompliant(CMSISPath));
			clRootMap.put("ide", m_sIdeName);
			clRootMap.put("version", m_sIdeVersion);
			clRootMap.put("projectName", makeInputsXmlCompliant(m_sProjectNameAndPath));
			clRootMap.put("halIncludePaths", makeInputsXmlCompliant(m_sHalIncludePathList));
			clRootMap.put("SourceFilesToRemove", makeInputsXmlCompliant(SourceFilesToRemove));
			clRootMap.put("IncludePathsToRemove", makeInputsXmlCompliant(IncludePathsToRemove));
			
			if(m_clProjectSettings.isGeneratingUnderRoot())
			{
				// copy As Refrence 
				clRootMap.put("underRoot", "true");
				if(m_clProjectSettings.getLibraryCopyType() == LibraryCopy_ReferenceCte)
				{
					clRootMap.put("copyAsReference", "true");
				}
				else clRootMap.put("copyAsReference", "false");
				clRootMap.put("inc", "Inc");
				clRootMap.put("src", "Src");
				clRootMap.put("HALDriver", "Drivers");
			}
			else clRootMap.put("underRoot", "false");
			// An empty heap size defaults to 0x200 and an empty stack size to 0x400.
			if(!m_clProjectSettings.getHeapSize().isEmpty())
				clRootMap.put("HeapSize", makeInputsXmlCompliant(m_clProjectSettings.getHeapSize()));
			else
				clRootMap.put("HeapSize", makeInputsXmlCompliant("0x200"));
			if(!m_clProjectSettings.getStackSize().isEmpty())
				clRootMap.put("StackSize", makeInputsXmlCompliant(m_clProjectSettings.getStackSize()));
			else
				clRootMap.put("StackSize", makeInputsXmlCompliant("0x400"));
			clRootMap.put("HAL_Driver", makeInputsXmlCompliant(m_clProjectSettings.getDriversAbsolutePath()));
			
			if((clGroupList == null) || clGroupList.isEmpty())
			{
				clRootMap.put("atLeastOneMiddlewareIsUsed", false);
			} else
			{
				// Any group counts here, including an external library group added by
				// setExternalLibFiles.
				clRootMap.put("atLeastOneMiddlewareIsUsed", true);
			}
			clRootMap.put("groups", clGroupList);
			clRootMap.put("HALGroup", m_clHalGroup);
			clRootMap.put("family",m_sMcuFamily);
			// Weak functions should be defined in defines section.
			// This done only for specific IDEs:
			// 		- TrueSTUDIO
			// 		- SW4STM32 / RIDE
			if((m_iIdeIndex == IDEIndex_TrueStudioCte) || (m_iIdeIndex == IDEIndex_RideCte) || (m_iIdeIndex == IDEIndex_SW4STM32Cte))
			{
				// These defines are written already entity-escaped because the defines list is
				// never passed through makeInputsXmlCompliant. Index 2 is TrueSTUDIO and index 4
				// is SW4STM32 or RIDE.
				m_sCdefinesList.add("__weak=&quot;__attribute__((weak))&quot;");
				m_sCdefinesList.add("__packed=&quot;__attribute__((__packed__))&quot;");
			}
			
			// Engine needs to have this list not empty. template will be corrupted.
			if(m_sCdefinesList.isEmpty())
			{
				// A single empty string keeps the list non-empty for the template.
				m_sCdefinesList.add("");
			}
			
			clRootMap.put("CdefinesList",m_sCdefinesList);
			File clOutputFile = new File(sTmpPathFileName);
			FileWriter clFileWriter = new FileWriter(clOutputFile);
			// Output goes to <projectPath>/mx.scratch. IO and template errors are only printed, so
			// the caller cannot tell that the file was not written.
			try {
				clTemplate.process(clRootMap, clFileWriter);
			} finally {
				clFileWriter.close();
			}

		} catch (IOException e) 
		{
			e.printStackTrace();
		} catch (TemplateException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns a new list and leaves the input list as it is. A null list throws
	 * NullPointerException.
	 */
	private List<String> makeInputsXmlCompliant(List<String> InputsList)
	{
		ArrayList<String> XmlCompliantInputs = new ArrayList<String> ();
		for (String input : InputsList)
			XmlCompliantInputs.add(makeInputsXmlCompliant(input));
		return XmlCompliantInputs;
	}
	
	private String makeInputsXmlCompliant(String name)
	{
		return xmlEscapeText(name);
	}
	 /**
	  * Markup characters become named entities and every char above 0x7E becomes a decimal
	  * reference. For example, "a<b & é" gives "a&lt;b &amp; &#233;". Characters below 0x20 pass
	  * through unchanged.
	  */
	 private String xmlEscapeText(String t) 
	  {
	     StringBuilder sb = new StringBuilder();
	     for(int i = 0; i < t.length(); i++) 
	     {
	         char c = t.charAt(i);
	         switch(c) 
	         {
	         case '<': sb.append("&lt;"); break;
	         case '>': sb.append("&gt;"); break;
	         case '\"': sb.append("&quot;"); break;
	         case '&': sb.append("&amp;"); break;
	         case '\'': sb.append("&apos;"); break;
	         default:
	             if(c>0x7e) {
	                 sb.append("&#"+((int)c)+";");
	             }else
	                 sb.append(c);
	         }
	     }
	     return sb.toString();
	  }
	/**
	 *********************************************************************
	 * Method that removes the temporary file.
	 */
	public void removeTmpFile()
	{
		try{
    		File clOutputFile = new File(sTmpPathFileName);
 
    		// delete() returns false rather than throwing when the file is missing.
    		if(clOutputFile.delete()){
    			System.out.println(clOutputFile.getName() + " is deleted!");
    		}else{
    			System.err.println("ToolchainGeneration: TmpFile deletion operation is failed.");
    		}
 
    	}catch(Exception e){
 
    		e.printStackTrace();
    	}
	}

	/**
	 *********************************************************************
	 * Method that gets a list contains the needed file names.
	 * @return List contains the needed file names.
	 */
	public List<String> getNeededFileNameList()
	{
		// Returns the live list, so changes by the caller affect later generation.
		return m_sHalSourceFilesNameList;
	}
	
	/**
	 *********************************************************************
	 *  Method that gets a list contains the needed linker (icf) file names.
	 *  
	 * @return List contains the needed linker file names, or null if none is known.
	 */
	public List<String> getIcfFiles() throws IOException
	{
		List<String> sIcfFilesList = null;
		String sLinkerFilesPath = "";


        // A list from the toolchain generator takes precedence over the table below.
        List<String> icfList = m_clToolchainGenerator.getIcfFiles();
        if (icfList != null)
        {
            return icfList;
        }

        if (!m_sMcuFamily.isEmpty())
		{
			// With family "STM32F4xx" this gives CMSISPath +
			// "/Device/ST/STM32F4xx/Source/Templates/iar/linker/". If the family is empty, the
			// prefix stays "".
			sLinkerFilesPath = CMSISPath + DeviceSTFolderPathCte + m_sMcuFamily + IarLinkerSubFolderPathCte;
		}
		
		// Get MCU reference from MCU ID
		
		String sDeviceID = m_clProjectSettings.getDeviceId();
		// The first 9 characters form the MCU reference, so shorter device ids throw
		// StringIndexOutOfBoundsException. The cases below that read index 10 need at least 11
		// characters.
		String sMcuReference = sDeviceID.substring(0, 9);
		String sExtendedRef;
		switch(sMcuReference)
		{
		case "STM32F405":
		case "STM32F415":
		case "STM32F407":
		case "STM32F417":
		case "STM32F427":
		case "STM32F437":
		case "STM32F429":
		case "STM32F439":
		case "STM32F205":
		case "STM32F215":
		case "STM32F207":
		case "STM32F217":
		case "STM32L051":
		case "STM32L052":
		case "STM32L053":
		case "STM32L061":
		case "STM32L062":
		case "STM32L063":
		case "STM32F078":
		case "STM32F058":
		case "STM32F048":
		case "STM32F038":
		case "STM32F318":
		case "STM32F328":		
		case "STM32F378":
		case "STM32F358":
		    sIcfFilesList = new ArrayList<String>();
		    // For example, "STM32F407VGTx" gives "stm32f407xx_flash.icf".
		    sIcfFilesList.add(sLinkerFilesPath + sMcuReference.toLowerCase() + "xx_flash.icf");
		    break;
		case "STM32F301":
		case "STM32F302":
		case "STM32F303":
		case "STM32F334":
		case "STM32F373":
			// The character at index 10 selects the variant. For example, "STM32F303CCTx" gives
			// "STM32F303" and "C", which becomes "stm32f303xc_flash.icf".
			sExtendedRef = sDeviceID.substring(10,11);
			if(sExtendedRef.equals("C") || sExtendedRef.equals("8"))
			{
				sIcfFilesList = new ArrayList<String>();
				sIcfFilesList.add(sLinkerFilesPath + sMcuReference.toLowerCase() + "x" + sExtendedRef.toLowerCase() + "_flash.icf");
			}
			break;
		case "STM32F401":
			// For this kind of MCU there is sub family in the family
			// the xE family is different to the Rest
			sExtendedRef = sDeviceID.substring(10,11);
			if(sExtendedRef.equals("C") || sExtendedRef.equals("E"))
			{
				sIcfFilesList = new ArrayList<String>();
				// Unlike the other cases, the reference is kept in upper case here, and both a
				// flash and an sram linker file are returned.
				sIcfFilesList.add(sLinkerFilesPath + sMcuReference + "x" + sExtendedRef + "_flash.icf");
				sIcfFilesList.add(sLinkerFilesPath + sMcuReference + "x" + sExtendedRef + "_sram.icf");
			}
			break;
		case "STM32F030":
		case "STM32F031":
		case "STM32F042":
		case "STM32F051":
		case "STM32F072":
		case "STM32F071":
			sExtendedRef = sDeviceID.substring(10,11);
			if(sExtendedRef.equals("B") || sExtendedRef.equals("8") ||sExtendedRef.equals("6") )
			{
				sIcfFilesList = new ArrayList<String>();
				sIcfFilesList.add(sLinkerFilesPath + sMcuReference.toLowerCase() + "x" + sExtendedRef.toLowerCase()  + "_flash.icf");
			}
			break;
		default:
		}

		// The result is null when the reference matches no case or its variant letter is not
		// listed.
		return sIcfFilesList;
	}
	
    public List<Group> getGroups()
    {
    	return clGroupList;
    }
    
    public Group getHALGroup()
    {
    	return m_clHalGroup;
    }
    
	public String getCMSISPath() { 
		return CMSISPath;
	}
	public void setCMSISPath(String cMSISPath) {
		if(CMSISPath != null)
			CMSISPath = cMSISPath;
		updateCMSIS();
	}


    /*******************************************************************************************/
    /**
     * Method that writes the list of used source files and include paths into the 
     * parameter settings, in the section of the current IDE.
     * @param clParameterSetting
     */
    public void writeUsedFiles(ParameterSetting clParameterSetting)
    {
    String sPathNameFiles = "";
    String sIncludePaths = "";
    
    	if(!m_sMxSourceFilesNameList.isEmpty())
    	{
    		for (String sFileName : m_sMxSourceFilesNameList) 
    		{
    			// Entries are joined with ";" and each carries a trailing ";". The order is Mx
    			// sources, HAL sources, system file, startup file, then group files. Group files
    			// come from the HAL list, so the same path can appear twice.
    			sPathNameFiles +=  sFileName + ";";
    		}
    	}
    	
    	if(!m_sHalSourceFilesNameList.isEmpty())
    	{
    		for (String sFileName : m_sHalSourceFilesNameList) 
    		{
    			sPathNameFiles +=  sFileName + ";";
    		}
    	}    	

        // those file name are not contanis in m_sHalSourceFilesNameList;
        
        m_sStartupFilePath = m_clToolchainGenerator.getStartUp() ;
        // Records this IDE's startup file for CalculateFileToRemove on a later generation.
        startupFilesForIde.put(m_sIdeName, m_sStartupFilePath);
        sPathNameFiles +=  m_sSystemFilePath + ";" + m_sStartupFilePath + ";";

    	if(!clGroupList.isEmpty())
    	{
    		for (Group clGroup : clGroupList) 
    		{
    			if(!clGroup.getSourceFilesNameList().isEmpty())
    	    	{
    	    		for (String sFileName : clGroup.getSourceFilesNameList()) 
    	    		{
    	    			sPathNameFiles +=  sFileName + ";";
    	    		}
    	    	}    			
    		}
    	}

    	if(!m_sHalIncludePathList.isEmpty())
    	{
    		for (String sFileName : m_sHalIncludePathList) 
    		{
    			sIncludePaths +=  sFileName + ";";
    		}
    	}

    	
    	// save it to Parameter file.
    	clParameterSetting.setProperty(m_sIdeSectionName, Key_PreviousSourceFilesCte, sPathNameFiles);
    	// The data goes under the section of the current IDE, so each toolchain keeps its own
    	// history. readPreviousUsedFiles reads it back.
    	clParameterSetting.setProperty(m_sIdeSectionName, Key_PreviousHeaderPathCte, sIncludePaths);
    } // end of writeUsedFiles(..)

    
    private boolean removestartup()
    {
    	boolean bRes = false;
    	// The copy type is turned into its decimal string so it can be compared with the string
    	// stored per IDE in oldLibraryCopyType.
    	String copyType = Integer.toString(m_clProjectSettings.getLibraryCopyType());
    	String oldCopyType = MainProjectManager.oldLibraryCopyType.get(m_sIdeName);
    	// The startup file is only removed when the library copy type changed, and only if the
    	// change was to or from type 2. Only then does the startup path switch between relative
    	// and repository-absolute form.
    	if(oldCopyType != null && !copyType.equals(oldCopyType)) {
    		if(( m_clProjectSettings.getLibraryCopyType() == LibraryCopy_ReferenceCte ) || ( oldCopyType.equals("2")) ) {
    			bRes = true;
    		}
    	}
    	return bRes;
    	
    }
    
    private void CalculateFileToRemove()
    {
    	SourceFilesToRemove.clear();

    		try {
				if(m_clProjectSettings.getTargetToolchain().contains(IDEName_KeilCte)){
					// This applies to MDK-ARM only. The default defines must contain exactly two
					// entries, and the second one names the startup file. For example, a define
					// "STM32F407xx" leads to "startup_stm32f407xx.s".
					Vector<String> defaultMcuDefines = Families.getDefaultDefines(Mcu.getMcu().getName(), IDEName_KeilCte, m_clToolchainGenerator.getProjectGenerator().getDeviceDataBase());					
					if(defaultMcuDefines!= null && defaultMcuDefines.size() == 2 ) {						
						String cDefine = defaultMcuDefines.get(1);
						String oldStartupFilePath = CMSISPath+"/Device/ST/"+Mcu.getMcu().getFamily()+"xx/Source/Templates/arm/startup_"+ cDefine.toLowerCase() + ".s";
						if(oldStartupFilePath != null && oldStartupFilePath.contains("startup_")){
							SourceFilesToRemove.add(oldStartupFilePath.replace("/",fileSeparator));						
						}
					}
				}
			} catch (IOException ex) {
				Logger.getLogger(ConfigFileManager.class.getName()).log(Level.SEVERE, null, ex);
			} catch (XPathExpressionException e) {				
				e.printStackTrace();
			}
    		
    	for (String file : m_sPreviousSourceFiles) {
    		// This lookup returns null until writeUsedFiles has run for the current IDE in this
    		// instance.
    		String previous_startupFile = startupFilesForIde.get(m_sIdeName);
    		// When the project is not loaded and a startup file is recorded for this IDE, that
    		// exact startup file is kept. Otherwise any file whose path contains "startup" is kept
    		// unless removestartup() reports a copy-type switch.
    		if(!m_clProjectSettings.isProjectLoaded()  &&  previous_startupFile != null  &&  ! previous_startupFile.isEmpty()){
	    		if ((!m_sHalSourceFilesNameList.contains(file)) && (!m_sMxSourceFilesNameList.contains(file)) && (!m_sSystemFilePath.equals(file)) && (!previous_startupFile.equals(file))) {
	    			SourceFilesToRemove.add(file.replace("/",fileSeparator));
	    		}
    		} else {
	    		if ((!m_sHalSourceFilesNameList.contains(file)) && (!m_sMxSourceFilesNameList.contains(file)) && (!m_sSystemFilePath.equals(file)) && (!file.contains("startup") || removestartup())){
	    			SourceFilesToRemove.add(file.replace("/",fileSeparator));
	    		}
    		}
    			
    	}
    }
    
    private void CalculateIncludeToRemove()
    {
    	IncludePathsToRemove.clear();
    	for (String incPath : m_sPreviousIncludePaths) {
    		// A previous include path is scheduled for removal only if the current HAL include
    		// list (which includes external paths) lacks it. Duplicates are added once.
    		if ((!IncludePathsToRemove.contains(incPath)) && (!m_sHalIncludePathList.contains(incPath)) ) {
    			IncludePathsToRemove.add(incPath);
    		}
    	}
    }

	
	 /**
     *********************************************************************
     * Method that prepares a new group for each used middleware, and the HAL driver group.
     */
    private void prepareToolChainGroups()
    {
    	// Add middleware groups
    	List<Middleware> usedMiddelwares = Mcu.getMcu().getMiddlewares();
    	
    	// One group per used middleware. Each group keeps only the HAL files whose path contains
    	// the group name.
    	if(!usedMiddelwares.isEmpty())
		{
    		for (Middleware clMiddleware : usedMiddelwares)				
    		{					
				if(clMiddleware.isUsed())				
				{					
					clGroupList.add(new Group(clMiddleware.getName(),m_sHalSourceFilesNameList,true));				
				}			
			}
		}
    	// Add Hal Driver group
	  	m_clHalGroup = new Group(m_sMcuFamily + "_HAL_Driver",m_sHalSourceFilesNameList,true);
	  		  				
    }
    
	/**
	 * Kept as a no-op.
	 */
	@Deprecated
	void updateTmpFile()
	{
	}


	/**
	 *********************************************************************
	 * Method that calculates the relative path ("../" per folder level) from the 
	 * tool chain project folder back to the project path.
	 * @return The relative path.
	 */
	private String getRelativePath()
	{
		String toolChainLocation;
		String relativePath = "";
		if(fileSeparator.equals("/"))
		{
			toolChainLocation = getToolChainProjectPath().replaceAll(
								"//*","/").replace(m_clProjectSettings.getProjectPath(),"");
		}
		else // Windows platform file separator is: \\.
		{
			 // Each run of forward slashes becomes a single backslash before the project path is
			 // cut out, so the remainder splits on "\".
			 toolChainLocation =  getToolChainProjectPath().replaceAll(
					 "//*","\\\\").replace(m_clProjectSettings.getProjectPath(),"");
		}
		
		String[] dir ;
		if(fileSeparator.contains("\\"))
		{
			dir = toolChainLocation.split("\\\\");
		}
		else
		{
			dir = toolChainLocation.split(fileSeparator);
		}
		// The loop starts at 1 because the leading separator left after removing the project path
		// gives an empty first element. For example, project "C:\p" gives toolchain path
		// "C:\p\MDK-ARM\", which becomes "\MDK-ARM\", splits into ["", "MDK-ARM"] and yields one
		// "../".
		for(int i = 1; i < dir.length; i++ )
		{
			relativePath += "../";
		}
		return relativePath;
	}

	/**
	 *********************************************************************
	 * Method that calculates the path of Root Repertory folder. 
	 * Relative path is used, unless the library copy type requires the 
	 * repository folder path.
	 */
	private void setRelativePathToProjectRoot()
	{
		String sProjectPath ="";
		
		// Old value should be kept, to be able to modify files that do not usually follows 
		// the same rule.
		m_sOldRelativePathToProjectRoot = m_sRelativePathToProjectRoot;
		
		// Get relative to tool chain project
		if(isRelativePathShouldBeUsed())
		{
			m_sRelativePathToProjectRoot = getRelativePath();
		}
		else // Get repository path
		{
		// In MAC and linux file separator is /
		// In Windows it is \\ with using paths contained in db file.
		sProjectPath = getToolChainProjectPath().replace("/", fileSeparator);

        // The trailing separator plus the collapsing of doubled backslashes turn "C:/Repo/" into
        // "C:\Repo\" on Windows. Paths.get then drops the trailing separator, and line 945 adds it
        // back.
        String sRepositoryFolder = m_clProjectSettings.getRepositoryFolder() + "/";
        sRepositoryFolder = sRepositoryFolder.replace("/", fileSeparator).replace("\\\\", fileSeparator);
        Path clPathAbsolute = Paths.get(sRepositoryFolder);
        Path clPathRelative = clPathAbsolute;
        m_sRelativePathToProjectRoot = clPathRelative.toString() + fileSeparator;
		}
	}

	/**
	 *********************************************************************
	 * Method that reads the already used files from the parameter settings.
	 * Since these file are present in list coming from different file, at the end
	 * previous file which are no more used are removed. They are needed for the engine and shall 
	 * be deleted from ToolChain.
	 * @param clParameterSetting Contains the list of files previously used in generation.
	 */
	private void readPreviousUsedFiles(ParameterSetting clParameterSetting)
	{
		String [] sFilesList;
		// Read previous used source files
		m_sPreviousSourceFiles.clear();
		String sSectionKeyContents = 
				clParameterSetting.getProperty(m_sIdeSectionName, Key_PreviousSourceFilesCte, "");

		if(!sSectionKeyContents.isEmpty())
		{
			// split() drops trailing empty strings, so the final ";" written by writeUsedFiles
			// does not add an empty entry.
			sFilesList = sSectionKeyContents.split(";");
			
			for (String sFilePathName : sFilesList) 
			{
				m_sPreviousSourceFiles.add(sFilePathName);
			}
		}
		// Read previous used Include paths
		m_sPreviousIncludePaths.clear();
		sSectionKeyContents = 
				clParameterSetting.getProperty(m_sIdeSectionName, Key_PreviousHeaderPathCte, "");

		if(!sSectionKeyContents.isEmpty())
		{
			sFilesList = sSectionKeyContents.split(";");
			
			for (String sIncludePathName : sFilesList) 
			{
				m_sPreviousIncludePaths.add(sIncludePathName);
			}
		}

	}

	/**
	 *********************************************************************
	 * Method that fills the HAL include paths list.
	 * @param includePathsList List contains the HAL include paths.
	 */
	private void setHalIncludePath(List<String> includePathsList)
	{
		String sPath;
		
		m_sHalIncludePathList.clear();
		
		if(includePathsList != null)
		{		
			for (String sHeadersPath : includePathsList) 
			{
				// Hal Include path
				sPath = (m_sRelativePathToProjectRoot + sHeadersPath).replace("/",fileSeparator);

				// For MDK-ARM and TrueSTUDIO
				// Include paths must be delimited if they contains spaces
				if(sPath.contains(" ") && ((m_iIdeIndex == IDEIndex_KeilCte) || (m_iIdeIndex == IDEIndex_TrueStudioCte) || (m_iIdeIndex == IDEIndex_SW4STM32Cte)))
					sPath = "\"" + sPath + "\"";
				m_sHalIncludePathList.add( sPath);
			}
		}	
	}
	/**
	 *********************************************************************
	 * Method that fills the source files list. This list contains HAL 
	 * generated source ifles.
	 * @param neededFileNameList List contains the HAL needed generated files.
	 */
	private void setHalSourceFilesNameList(List<String> neededFileNameList)
	{
		m_sHalSourceFilesNameList.clear();

		if(neededFileNameList != null)
		{		
			for (String sSourceFileName : neededFileNameList) 
			{
				// A file whose name contains "system_" is not treated as a HAL source; it becomes
				// the system file path. If there are several, the last one wins.
				if(!sSourceFileName.contains("system_"))
				{
					// Hal source file path is concatenated to the  repertory path.
					m_sHalSourceFilesNameList.add(m_sRelativePathToProjectRoot + sSourceFileName);
				}
				else
				{
					m_sSystemFilePath = m_sRelativePathToProjectRoot + sSourceFileName;
				}
			}
		m_sStartupFilePath = m_clToolchainGenerator.getStartUp() ;

		// The startup path from the toolchain generator is rebased onto the current project root.
		// A path starting with "..\..\Drivers\CMSIS" loses its first 6 characters ("..\..\") and
		// gets the current root in front. Any other path loses a prefix as long as the old root.
		// This only works if m_sOldRelativePathToProjectRoot still holds the root that was in
		// effect when that startup path was built.
		if(m_sStartupFilePath != null && ! m_sStartupFilePath .isEmpty() &&  m_sStartupFilePath .startsWith("..\\..\\" + CMSISFolderPathCte.replace("/","\\"))) {
			m_sStartupFilePath = m_sRelativePathToProjectRoot.replace("/",fileSeparator) +  m_sStartupFilePath .substring(6);
		} else if(m_sStartupFilePath != null && ! m_sStartupFilePath .isEmpty())
			m_sStartupFilePath = m_sRelativePathToProjectRoot.replace("/",fileSeparator) +  m_sStartupFilePath.substring( m_sOldRelativePathToProjectRoot.length());
		}
	}
	/**
	 *********************************************************************
	 * Method that converts the given include paths into paths relative to the tool chain
	 * project folder (when on the same root) and adds them to the external include paths.
	 * @param includePathsList List contains the include paths to be converted.
	 */
	private void setExternalIncludePathList(List<String> includePathsList)
	{
		Path clPathBase;
		Path clPathAbsolute;
		Path clPathRelative;
		String sProjectPath;
		boolean bSpaceFilter = false;

		// Cleared on each call, as the source list is by its own setter, so that paths of earlier
		// calls are not added again.
		m_sExternalIncludePathList.clear();
		if(includePathsList != null)
		{
			if((m_iIdeIndex == IDEIndex_KeilCte) || (m_iIdeIndex == IDEIndex_TrueStudioCte) || (m_iIdeIndex == IDEIndex_SW4STM32Cte))
			{
				bSpaceFilter = true;
			}
			sProjectPath = getToolChainProjectPath().replace("/", fileSeparator);
			clPathBase = Paths.get(sProjectPath);
			for (String sHeadersPath : includePathsList) 
			{
				clPathAbsolute = Paths.get(sHeadersPath);
				// A path is made relative to the toolchain project folder only when both share a
				// root. For example, base "C:\p\MDK-ARM" and header "C:\lib\inc" give
				// "..\..\lib\inc". On another drive the path stays absolute.
				if(clPathBase.getRoot().equals(clPathAbsolute.getRoot()) )
				{
					clPathRelative = clPathBase.relativize(clPathAbsolute);
				}
				else
				{
					clPathRelative = clPathAbsolute;
				}
				sHeadersPath = clPathRelative.toString().replace("/",fileSeparator);
				if(bSpaceFilter && sHeadersPath.contains(" "))
				{
					sHeadersPath = "\"" + sHeadersPath + "\"";
				}
				m_sExternalIncludePathList.add(sHeadersPath);
			}
		}
	}
	/**
	 *********************************************************************
	 * Method that fills the source files names list with irregulars files.
	 * Irregular files are those which does not respect current constraints.
	 * They could be third party library files.
	 * @param neededFileNameList The list that contains the files which does not 
	 * respect current constraints.
	 */
	private void setExternalSourceFilesNameList(List<String> neededFileNameList)
	{
		Path clPathBase;
		Path clPathAbsolute;
		Path clPathRelative;
		String sProjectPath;
		boolean bSpaceFilter = false;

		m_sExternalSourceFileNameList.clear();
		if(neededFileNameList != null)
		{
			if((m_iIdeIndex == IDEIndex_KeilCte) || (m_iIdeIndex == IDEIndex_TrueStudioCte) || (m_iIdeIndex == IDEIndex_SW4STM32Cte))
			{
				bSpaceFilter = true;
			}
			sProjectPath = getToolChainProjectPath().replace("/", fileSeparator);
			clPathBase = Paths.get(sProjectPath);
			for (String sSourceFileName : neededFileNameList) 
			{
				clPathAbsolute = Paths.get(sSourceFileName);
				if(clPathBase.getRoot().equals(clPathAbsolute.getRoot()) )
				{
					clPathRelative = clPathBase.relativize(clPathAbsolute);
				}
				else
				{
					clPathRelative = clPathAbsolute;
				}
				sSourceFileName = clPathRelative.toString();
				if(bSpaceFilter && sSourceFileName.contains(" "))
				{
					sSourceFileName = "\"" + sSourceFileName + "\"";
				}
				m_sExternalSourceFileNameList.add(sSourceFileName);
			}
		}
	}
	/**
	 *********************************************************************
	 * Method that Set the list of Header paths list.
	 * @param neededHeaderPathNameList Contains the header paths associated with the used IPs.
	 */
	private void setMxIncludePath(List<String> neededHeaderPathNameList)
	{
		m_sMxIncludePathNameList.clear();
		
		if(neededHeaderPathNameList != null)
		{		
			for (String sHeaderPathName : neededHeaderPathNameList) 
			{
				m_sMxIncludePathNameList.add(sHeaderPathName);
			}
		}		
	}
	/**
	 *********************************************************************
	 * Method that Set the list of source files names list.
	 * Source files names contains also the name of the folder that contains
	 * them.
	 * @param neededFileNameList Contains the files names associated with the used IPs.
	 */
	private void setMxSourceFilesNameList(List<String> neededFileNameList)
	{
		m_sMxSourceFilesNameList.clear();
		
		if(neededFileNameList != null)
		{		
			for (String sSourceFileName : neededFileNameList) 
			{
				// Only the last path segment is kept. For example, "Core/Src/main.c" with relative
				// path "../" gives "../Src/main.c". Any name containing "main" is inserted at
				// index 0, so a later match goes ahead of an earlier one.
				String[] sSourceTab = sSourceFileName.split("/");
				// Put the main.c as the first file from sources. 
				String sSourceLocation = getRelativePath() + SourceFolderPathCte +
						sSourceTab[sSourceTab.length-1];
				if(sSourceTab[sSourceTab.length-1].contains("main"))
				{
					m_sMxSourceFilesNameList.add(0, sSourceLocation);
				}
				else
				{
					m_sMxSourceFilesNameList.add(sSourceLocation);
				}
			}
		}
	}
	/**
	 *********************************************************************
	 * Method that updates the path of CMSIS according to the path 
	 * of the project repository 
	 */
	private void updateCMSIS()
	{
		CMSISPath = m_sRelativePathToProjectRoot +  CMSISFolderPathCte;
		
		// Collapses doubled backslashes left by joining a root that already ends in a separator.
		CMSISPath = CMSISPath.replace("/",fileSeparator).replace("\\\\", fileSeparator);
	}
	/**
	 *********************************************************************
	 * Method that updates the name, index and parameter section of the IDE to be used.
	 */
	private void updateIDE()
	{
		// Only the first word of the toolchain is used, so "MDK-ARM V5" gives "MDK-ARM". An
		// unknown name keeps the previous index and section.
		m_sIdeName = m_clProjectSettings.getTargetToolchain().split(" ")[0];
		switch(m_sIdeName)
		{
		case IDEName_IARCte:
			m_iIdeIndex = IDEIndex_IARCte;
			m_sIdeSectionName = Section_PreviousUsedIarFilesCte;
			break;
		case IDEName_KeilCte:
			m_iIdeIndex = IDEIndex_KeilCte;
			m_sIdeSectionName = Section_PreviousUsedKeilFilesCte;
			break;
		case IDEName_TrueStudioCte:
			m_iIdeIndex = IDEIndex_TrueStudioCte;
			m_sIdeSectionName = Section_PreviousUsedTStudioFilesCte;
			break;
		case IDEName_SW4STM32Cte:
			// SW4STM32 and RIDE share index 4 and the same parameter section.
			m_iIdeIndex = IDEIndex_RideCte;
			m_sIdeSectionName = Section_PreviousUsedRideFilesCte;
			break;
		case IDEName_RideCte: 
			m_iIdeIndex = IDEIndex_RideCte;
			m_sIdeSectionName = Section_PreviousUsedRideFilesCte;
			break;
		default:
			break;
			
		}
	}
	/**
	 *********************************************************************
	 * Method that updates the project name and path.
	 */
	private void updateProjectNameAndPath()
	{
		String stoolChainLocation = m_clProjectSettings.getToolChainLocation();
		m_sProjectNameAndPath = stoolChainLocation + "/" +m_clProjectSettings.getProjectName();

		m_sProjectNameAndPath = m_sProjectNameAndPath.replace("/",fileSeparator);
	}
	
	String getToolChainProjectPath()
	{
		String sProjectPath = "";
		String stoolChainLocation =m_clProjectSettings.getToolChainLocation();
		// Removes one trailing backslash so that the IDE folder is appended cleanly.
		if(stoolChainLocation.endsWith("\\"))
		{
			int index = stoolChainLocation.lastIndexOf("\\");
			stoolChainLocation = stoolChainLocation.substring(0, index);
		}
		// Any other toolchain gives "", and the path separator here is always "/" whatever the
		// platform.
		if(m_clProjectSettings.getTargetToolchain().contains(IDEName_KeilCte))
		{
			sProjectPath = stoolChainLocation + SubFolder_KeilToolChainCte;
		}
		else if(m_clProjectSettings.getTargetToolchain().contains(IDEName_IARCte))
		{
			sProjectPath = stoolChainLocation + SubFolder_EWARMToolChainCte;
		}
		else if(m_clProjectSettings.getTargetToolchain().contains(IDEName_TrueStudioCte))
		{
			sProjectPath = stoolChainLocation + SubFolder_TrueSTUDIOToolChainCte;
		}
		else if(m_clProjectSettings.getTargetToolchain().contains(IDEName_SW4STM32Cte))
		{
			sProjectPath = stoolChainLocation + SubFolder_SW4STM32ToolChainCte;
		}
		
		
		return sProjectPath;

	}
	
	private boolean isRelativePathShouldBeUsed()
	{
		boolean bRes = true;
		// if library copy type is copy as referenced, absolute path shall be used.
		if(m_clProjectSettings.getLibraryCopyType() == LibraryCopy_ReferenceCte)
		{
			bRes = false;
		}
		return bRes;
	}

	/**
	 *********************************************************************
     * Group class represents a group of source files. For instance, middleware 
     * group contains the source files of the middleware code generated
     * for the given STM32 microcontroller.
     */
    public class Group
    {
    	/**
    	 *********************************************************************
    	 * Contains the group name.
    	 */
        private String m_sName;
        /**
    	 *********************************************************************
    	 * Contains the groups source files names.
    	 */
        private List<String> m_sSourceFilesNameList; 
        
        /**
    	 *********************************************************************
    	 * Constructor.
    	 * @param sName The group name.
    	 * @param sSourceFilesNameList The list of source files to be grouped
    	 * @param bFilter flag to alert that list should be filtered.
    	 */
        public Group(String sName, List<String> sSourceFilesNameList,boolean bFilter)
        {
            // The group owns a copy, so later changes to the list passed in do not reach it.
            m_sSourceFilesNameList = new ArrayList<String>();
            // Filter takes effect on middleware, and Hal drivers
            // We do not filter STM32CubeMX generated code.
            if(bFilter)
            {
	            setName(sName);
				for (String fileName : sSourceFilesNameList) 
	            {
					// file name should contain the name of the middleware.
	            	if(fileName.contains(m_sName))
	            	{
	            		m_sSourceFilesNameList.add(fileName);
	            	}
	            }
            }
            else
            {
                m_sName = sName;
				m_sSourceFilesNameList.addAll(sSourceFilesNameList);
            }
            m_sSourceFilesNameList = ConfigFileManager.this.makeInputsXmlCompliant(m_sSourceFilesNameList);
        }

        /**
    	 *********************************************************************
    	 * Method that set group name. names are defined in the EngineConstants interface.
    	 * For tpyical middlewares, these names will be displayed in the tool chain project generated group.
    	 * @param _name Contains the middleware name.
    	 */
        private void setName(String _name)
        {
        	int iIndex = 0;
        	// Corresponding group name to the provided middleware is saved
        	// middleware name will appear in the in the tool chain project generated group.
			for (String sMiddelwareName : MIDDLEWARES)
			{
				// MIDDLEWARES and MIDDLEWARES_GROUP_NAMES are read as parallel arrays by index.
				// The match ignores case.
				if (sMiddelwareName.equalsIgnoreCase(_name))
				{
					m_sName = MIDDLEWARES_GROUP_NAMES[iIndex];
					return;
				}
				iIndex ++;
			}
			// If the middleware name is not registered (not contained in the interface defined array),
			// it is given the same name.
			m_sName = _name;
        }
        
        public String getName()
        {
            return m_sName;
        }
        
        public List<String> getSourceFilesNameList()
        {
            return m_sSourceFilesNameList;
        }
        
        public void protectSpaces()
        {
        	for(int iIndex = 0 ; iIndex < m_sSourceFilesNameList.size(); iIndex ++)
        	{
        		// Spaces become "%20", and each entry is replaced at the same index, so the loop
        		// bounds stay valid.
        		String sFileName = m_sSourceFilesNameList.get(iIndex).replace(" ", "%20");
        		m_sSourceFilesNameList.remove(iIndex);
            	m_sSourceFilesNameList.add(iIndex, sFileName);
        	}
        }
    }

}

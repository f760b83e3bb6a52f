/*
 * Holds the shared constants of the project-generation engine: preference property keys and their
 * defaults, toolchain labels and index codes, integer codes for the library copy and compiler
 * optimization modes, output subfolder names, template file names, and section and key names for
 * the INI files. Interface fields are implicitly public, static and final, so a class implementing
 * this interface, such as GenerateProjectThread, reads them unqualified. Several arrays line up by
 * position, for example MIDDLEWARES with MIDDLEWARES_GROUP_NAMES. Adding, removing or reordering
 * an entry in one of them means checking its partners.
 */
package com.st.microxplorer.plugins.projectmanager.engine;

import com.st.microxplorer.plugin.PluginViewConstants;

import java.io.File;

/**
 * Extending PluginViewConstants makes those constants visible, unqualified, to every implementer
 * of this interface as well.
 */
public interface EngineConstants extends PluginViewConstants{
	// Preference properties & Default values	
	static final String Default_ProjectFileNameCte	= "Untitled";
	
	// Project Panel
	static final String PropertyName_ProjectNameCte		 				= "ProjectManager.ProjectName";
	/**
	 * Every property key shares the "ProjectManager." prefix. The string value, not the field
	 * name, is the key, so values stored under an old string no longer match once the string
	 * changes.
	 */
	static final String PropertyName_functionlistCte		 					= "ProjectManager.functionlistsort";
	static final String PropertyName_ProjectPathCte						= "ProjectManager.ProjectPath";
	
	static final String PropertyName_ToolChainLocationCte				= "ProjectManager.ToolChainLocation";
	static final String PropertyName_TargetToolchainCte				= "ProjectManager.TargetToolchain";
	static final String PropertyName_ComputerToolchainCte				= "ProjectManager.ComputerToolchain";
	
	static final String PropertyName_DeviceIdCte							= "ProjectManager.DeviceId";
	
	static final String PropertyName_FirmwarePackageCte				= "ProjectManager.FirmwarePackage";
	static final String PropertyName_LastFirmwareCte					= "ProjectManager.LastFirmware";
	
	// Properties Panel
	static final String PropertyName_ProjectBuildCte					= "ProjectManager.ProjectBuild";
	static final String PropertyName_ProjectFileNameCte				= "ProjectManager.ProjectFileName";
	static final String PropertyName_LibraryCopyCte						= "ProjectManager.LibraryCopy";
	static final String PropertyName_CoupleFileCte						= "ProjectManager.CoupleFile";
	static final String PropertyName_BackupPreviousCte					= "ProjectManager.BackupPrevious";	
	static final String PropertyName_KeepUserCodeCte					= "ProjectManager.KeepUserCode";	
	static final String PropertyName_DeletePreviousCte					= "ProjectManager.DeletePrevious";
	static final String PropertyName_SaveConfigurationCte				= "ProjectManager.SaveConfiguration";
	static final String PropertyName_HeapSizeCte						= "ProjectManager.HeapSize";
	static final String PropertyName_StackSizeCte						= "ProjectManager.StackSize";
	static final String PropertyName_UnderRootCte						= "ProjectManager.UnderRoot";
	static final String PropertyName_PreviousToolChainCte			= "ProjectManager.PreviousToolchain";	

	// Advanced Panel
	static final String PropertyName_FreePinsCte							= "ProjectManager.FreePins";
	static final String PropertyName_HalAssertFullCte					= "ProjectManager.HalAssertFull";
	static final String PropertyName_CompilerOptimizeCte				= "ProjectManager.CompilerOptimize";
	/**
	 * Its default, AskForMigrate_DefaultCte, is true.
	 */
	static final String PropertyName_AskForMigrateCte					= "ProjectManager.AskForMigrate";
	
	// Version
	static final String PropertyName_FileMxVersionCte   				= "ProjectManager.FileMxVersion";

	
	static final String PropertyName_TemplateSourcePathCte			= "ProjectManager.TemplateSourcePath";
	static final String PropertyName_TemplateDestinationPathCte		= "ProjectManager.TemplateDestinationPath";
	static final String PropertyName_TemplatesListCte					= "ProjectManager.TemplatesList";
	static final String PropertyName_UseDefaultSourcePathCte			= "ProjectManager.UseDefaultSourcePath";
	static final String PropertyName_UseDefaultDestinationPathCte	= "ProjectManager.UseDefaultDestinationPath";
	

	
	// Buttons panel
	static final Object[] ButtonOptionsCte = {"Open Folder", "Close"};
	/**
	 * ButtonFullOptionsCte inserts "Open Project" between the two labels of ButtonOptionsCte, so a
	 * selected position means different things per array: index 1 is "Open Project" in the full
	 * set but "Close" in the short one.
	 */
	static final Object[] ButtonFullOptionsCte = {"Open Folder", "Open Project", "Close"};

	
	
	// Supported IDE
	static final String IDEName_IARCte					="EWARM";
	static final String IDEVersion_IARCte				="6.70";			
	static final String IDEVersionL0_L1_IARCte		="7.20";			
	static final String IDEVersionF334_IARCte			="7.10";
	/**
	 * The IDEIndex codes 0 to 4 are separate from positions in Supported_IDEListCte. For example,
	 * IDEIndex_TrueStudioCte is 2, while position 2 of that list holds IDEName_Keilv5Cte.
	 */
	static final int IDEIndex_IARCte						= 0;
	
	static final String IDEName_KeilCte					="MDK-ARM";
	static final String IDEName_Keilv4Cte				="MDK-ARM V4";
	static final String IDEName_Keilv5Cte				="MDK-ARM V5";
	
	static final String IDEVersion_KeilCte				="4.73";
	static final String IDEVersionL0_KeilCte			="5.10";
	static final int IDEIndex_KeilCte					= 1;
	
	static final String IDEName_TrueStudioCte			="TrueSTUDIO";
	static final String IDEVersion_TrueStudioCte 	= "4.3.1";
	static final String IDEVersionL0_TrueStudioCte	= "5.0";
	static final int IDEIndex_TrueStudioCte			= 2;

	static final String IDEName_SW4STM32Cte			="SW4STM32";
	static final String IDEVersion_SW4STM32Cte		= "";
	static final int IDEIndex_SW4STM32Cte				= 3;
	
	static final String IDEName_RideCte					="RIDE";
	static final String IDEVersion_RideCte				= "";
	static final int IDEIndex_RideCte				= 4;
	static final String IDEGPDSCCte							=	"GPDSC";	
	/**
	 * This is built by constant concatenation and evaluates to "Other Toolchains (GPDSC)". Every
	 * part is a constant string, so it stays a compile-time constant.
	 */
	static final String IDEOtherGPDSCCte					=	"Other Toolchains" + " (" + IDEGPDSCCte + ")";
	/**
	 * This evaluates to "MDK-GPDSC", which is the only defined name containing "MDK" that the
	 * GPDSC generator tests for.
	 */
	static final String IDEMDKGPDSCCte						=	"MDK" + "-" + IDEGPDSCCte;

	/**
	 * The list has six labels. The GPDSC choice appears here in its long IDEOtherGPDSCCte form,
	 * not as IDEGPDSCCte, which is the exact value the GPDSC generator compares the target
	 * toolchain against.
	 */
	static final String[] Supported_IDEListCte = {IDEName_IARCte,  IDEName_Keilv4Cte, IDEName_Keilv5Cte, IDEName_TrueStudioCte, IDEName_SW4STM32Cte, IDEOtherGPDSCCte};
	/**
	 * This array holds four strings, fewer than the six toolchain labels, and its last entry is
	 * the literal "1" rather than a named constant.
	 */
	static final String[] Supported_VersionListCte = {IDEVersion_IARCte,IDEVersion_KeilCte, IDEVersion_TrueStudioCte, "1"};
	/**
	 * It has six entries, the same length as Supported_IDEListCte. Read against it by position,
	 * both labels at positions 1 and 2 share one folder name, and positions 3 to 5 all give "GCC".
	 */
	static final String[] CompilerFolderNames= {"IAR", "Keil", "Keil","GCC", "GCC" , "GCC"};
	
	
	static final String NoFirmwareAvailableCte = "No Firmware Available";
	
	
	
	// CubeHAL_GroupList and Middleware
	static final String STM32F4_HAL_GROUP = "STM32F4xx_HAL_Driver";
	static final String STM32F2_HAL_GROUP = "STM32F2xx_HAL_Driver";
	static final String STM32F3_HAL_GROUP = "STM32F3xx_HAL_Driver";
	static final String STM32L0_HAL_GROUP = "STM32L0xx_HAL_Driver";
	
	// Middle ware groups
	static final String MIDDLEWARE_GROUP_NAME  = "Middlewares";
	static final String FREERTOS_GROUP_NAME =  "FreeRTOS";
	static final String LWIP_GROUP_NAME =  "LwIP";
	static final String FATFS_GROUP_NAME =  "FatFs";
	static final String POLARSSL_GROUP_NAME =  "PolarSSL";
	static final String USB_DEVICE_LIBRARY_GROUP_NAME =  "USB_Device_Library";
	static final String USB_HOST_LIBRARY_GROUP_NAME =  "USB_Host_Library";
	
	// Middle ware type
	static final String[] MIDDLEWARES = {"FATFS", "FREERTOS", "LWIP", "USB_DEVICE", "USB_HOST"};
	/**
	 * Five group names, in the same order as MIDDLEWARES, so "FATFS" at position 0 pairs with
	 * FATFS_GROUP_NAME at position 0.
	 */
	static final String[] MIDDLEWARES_GROUP_NAMES = {FATFS_GROUP_NAME, FREERTOS_GROUP_NAME, LWIP_GROUP_NAME, USB_DEVICE_LIBRARY_GROUP_NAME, USB_HOST_LIBRARY_GROUP_NAME};

	
	
	// Library Copy
   static final int LibraryCopy_WholeUsedCte = 0;
   /**
    * These are library copy codes 0 to 3. The GPDSC generator switches to pack components only for
    * LibraryPackUsedCte (3). It prefixes file names with the repository folder only for
    * LibraryCopy_ReferenceCte (2).
    */
   static final int LibraryCopy_NeededCte		 = 1;
   static final int LibraryCopy_ReferenceCte = 2;
   static final int LibraryPackUsedCte = 3;
	
	// Compiler Optimization
   static final int CompilerOptimize_SizeCte		 = 0;
   /**
    * These are optimization codes 0 to 2. The default further down is
    * CompilerOptimize_BalancedCte, that is 2.
    */
   static final int CompilerOptimize_SpeedCte		 = 1;
   static final int CompilerOptimize_BalancedCte	 = 2;	

	// Default Values
	static final boolean ComputerToolchain_DefaultCte	= false;
	static final boolean LastFirmware_DefaultCte 		= true; 
	static final boolean ProjectBuild_DefaultCte 		= false;
	/**
	 * The default copy mode is code 0, LibraryCopy_WholeUsedCte.
	 */
	static final int LibraryCopy_DefaultCte				= LibraryCopy_WholeUsedCte;
	static final boolean CoupleFile_DefaultCte			= false;
	static final boolean BackupPrevious_DefaultCte	= false;
	static final boolean KeepUserCode_DefaultCte	= true;
	static final boolean DeletePrevious_DefaultCte	= true;
	static final boolean SaveConfiguration_DefaultCte = false;
	static final boolean FreePins_DefaultCte				= false;
	
	static final boolean HalFullAssert_DefaultCte	= false;
	static final int CompilerOptimize_DefaultCte		= CompilerOptimize_BalancedCte;
	static final boolean AskForMigrate_DefaultCte	= true;
	
	
	// File extensions & SubFolders
	static final String ProjectFile_ExtensionCte		=".ioc";
	
	/**
	 * Most folder constants start with a slash so they can follow a root path that has no trailing
	 * separator: root "/work/demo" plus SubFolder_BSPCte gives "/work/demo/Drivers/BSP".
	 * SubFolder_SubCMSISCte instead has no leading slash and a trailing one, which suits a
	 * relative prefix.
	 */
	static final String SubFolder_DriverCte		=	"/Drivers";
	static final String SubFolder_BSPCte			=	"/Drivers/BSP";
	static final String SubFolder_CMSISCte			=	"/Drivers/CMSIS";
	static final String SubFolder_SubCMSISCte		="Drivers/CMSIS/";
	static final String SubFolder_ToolChainCte	=	"/Projects";				//Contains ToolChain subFolder and project files

	static final String SubFolder_SourceCte		=  "/Src";					//Contains main.c, peripherial init, Exceptions, ...
	static final String SubFolder_HeaderCte		=  "/Inc";					//Contains main.h, peripherial init.h, ...
	static final String SubFolder_BackupCte		=  "/Backup";			//Contains previous backup content of folders
	
	/**
	 * Toolchain folders carry both a leading and a trailing slash, so a file name can be appended
	 * directly after them.
	 */
	static final String SubFolder_EWARMToolChainCte =	"/EWARM/";		//ToolChain
	static final String SubFolder_KeilToolChainCte	=	"/MDK-ARM/";		//ToolChain
	static final String SubFolder_TrueSTUDIOToolChainCte	=	"/TrueSTUDIO/";		//ToolChain
	static final String SubFolder_SW4STM32ToolChainCte		=	"/SW4STM32/";		//ToolChain

	static final String SubFolder_CMSISIncludeCte				= "/Drivers/CMSIS/Include";
	
	/**
	 * The GPDSC generator compares these against lower-cased keys from CodeGenerator's
	 * generated-file map, so they must stay all lowercase to match.
	 */
	static final String CodeGen_SourceFilesCte 	= "sources";
	static final String CodeGen_HeaderFilesCte 	= "headers";
	
	
	// Projet Freemakers files
	static final String tmpFileName = "mx.scratch";
	static final String templateName = "fileConfig.ftl";
	/**
	 * This is the platform separator from java.io.File: "\" on Windows and "/" elsewhere.
	 */
	static final String fileSeparator = File.separator;
	/**
	 * It is a path relative to the database installation path, which the generator appends it to
	 * directly. Where the separator is "/", it reads
	 * "/plugins/projectmanager/GPDSCTemplate_gpdsc.ftl".
	 */
	static final String GPDSCTemplate = 	fileSeparator + "plugins"  + fileSeparator + "projectmanager" + fileSeparator + "GPDSCTemplate_gpdsc.ftl";

	
	
	// INI files names
	static final String ProjectBuilder_IniFileCte = ".mxproject";
	static final String ProjectMathlab_IniFileCte = ".mlproject";
	
	// Sections and keys in the INI files
	static final String Section_PreviousGenFilesCte	=	"PreviousGenFiles";
	/**
	 * Each key constant listed under a section constant belongs to that section of the INI file.
	 */
	static final String Key_PreviousSourcePathCte		=	"SourcePath";
	static final String Key_PreviousSourceFilesCte		=	"SourceFiles";
	static final String Key_PreviousHeaderPathCte		=	"HeaderPath";
	static final String Key_PreviousHeaderFilesCte		=	"HeaderFiles";
	
	static final String Section_PreviousLibFilesCte		=	"PreviousLibFiles";
	static final String Key_PreviousLibFilesCte			=	"LibFiles";
	
	/**
	 * There is one section per toolchain, each recording the files that toolchain used previously.
	 */
	static final String Section_PreviousUsedIarFilesCte		=	"PreviousUsedIarFiles";
	static final String Section_PreviousUsedKeilFilesCte		=	"PreviousUsedKeilFiles";
	static final String Section_PreviousUsedTStudioFilesCte	=	"PreviousUsedTStudioFiles";
	static final String Section_PreviousUsedSW4STM32FilesCte	=	"PreviousUsedSW4STM32Files";
	static final String Section_PreviousUsedRideFilesCte		=	"PreviousUsedRideFiles";
	
	static final String Section_ExternalProjectFilesCte		=	"ProjectFiles";
	static final String Section_ExternalProjectOthersCte		=	"Others";
	
	static final String Key_DefineCte						=	"Define";
	static final String Key_GroupNameCte					=	"GroupName";
	


}

/*
 * Holds the fixed values for the project manager screens: layout sizes for the settings window and
 * its controls, and label, tab, tooltip and button text. It also holds warning and error pieces
 * that are joined into longer dialog text, progress status strings, Dialog_ key strings and mouse
 * button numbers. As interface fields, all are implicitly public, static and final, and a class
 * implementing the interface can name them without a prefix. All are constant expressions, so the
 * compiler copies their values into the classes that use them, and those classes must be
 * recompiled after a value changes.
 */
package com.st.microxplorer.plugins.projectmanager.gui;

/**
 * Constants used by the project manager GUI.
 *
 */
public interface GuiConstants {

    /**
     * Width and height of the project settings window (680 by 650), the largest sizes defined
     * here.
     */
    public final static int ProjectSettings_Width = 680;
    public final static int ProjectSettings_Height = 650;

    /**
     * The window border values differ (4 for width, 30 for top), so they are not interchangeable,
     * while the horizontal and vertical margins are both 10.
     */
    public final static int Border_WindowsWidthCte = 4;
    public final static int Border_WindowsTopCte = 30;
    public final static int Border_HMarginCte = 10;
    public final static int Border_VMarginCte = 10;

    /**
     * Standard button size is 100 by 25, with 20 as the separator value grouped with it;
     * Button_AddWidthCte further down is a separate 40, not derived from this width.
     */
    public final static int Button_WidthCte = 100;
    public final static int Button_HeightCte = 25;
    public final static int Button_SeparatorCte = 20;

    /**
     * Defined from Button_HeightCte rather than as a literal, so it is 25 now and follows any
     * change to the button height.
     */
    public final static int RadioButton_HeightCte = Button_HeightCte;

    /**
     * Field widths rise in steps of 30 from 30 to 90 (very small, small, middle), then jump to 150
     * for large; every field shares the height 20 and the separator value 5.
     */
    public final static int Field_VerySmallWidthCte = 30;
    public final static int Field_SmallWidthCte = 60;
    public final static int Field_MiddleWidthCte = 90;
    public final static int Field_LargeWidthCte = 150;
    public final static int Field_HeightCte = 20;
    public final static int Field_SeparatorCte = 5;

    /**
     * Combo height equals the button height (25) but is an independent literal, so changing
     * Button_HeightCte does not change it.
     */
    public final static int Combo_WidthCte = 300;
    public final static int Combo_HeightCte = 25;

    /**
     * Check box height is another separate 25 literal, and CheckBox_AddWidthCte (30) is distinct
     * from Button_AddWidthCte (40).
     */
    public final static int CheckBox_WidthCte = 250;
    public final static int CheckBox_HeightCte = 25;
    public final static int CheckBox_AddWidthCte = 30;

    public final static int Button_AddWidthCte = 40;

    /**
     * TabName_CodeGenSortingCte displays Advanced Settings, so its constant name and its visible
     * title do not match.
     */
    public final static String TabName_ProjectCte = "Project";
    public final static String TabName_CodeGenCte = "Code Generator";
    public final static String TabName_ToolChainCte = "ToolChain";
    public final static String TabName_CodeGenSortingCte = "Advanced Settings";

    public final static String Label_SettingProjectPanelCte = "Project Settings";

    public final static String Label_SettingProjectNameCte = "Project Name";
    public final static String Label_SettingProjectLocationCte = "Project Location";
    public final static String Label_SettingProjectFolderCte = "Project Folder";

    public final static String Label_SettingToolChainCte = "Toolchain / IDE";
    public final static String Label_InstalledToolChainCte = "Use installed toolchain / IDE";
    public final static String Label_ToolChainLocationCte = "Toolchain Folder Location";
    public final static String Label_LinkerSettingsPanelCte = "Linker Settings";
    public final static String Label_HeapCte = "Minimum Heap Size";
    public final static String Label_StackCte = "Minimum Stack Size";

    public final static String Label_SettingMcuPanelCte = "Mcu and Firmware Package";

    public final static String Label_SettingMcuReferenceCte = "Mcu Reference";
    public final static String Label_LatestAvailableFirmwareCte =
            "Use latest available version";
    public final static String Label_SettingMcuFirmwareCte = "Firmware Package Name and Version";

    public final static String Label_FirmwareFilesPanelCte = "STM32Cube Firmware Library Package";
    public final static String Label_LibraryPackCte = "Use Software Pack Library in the project";
    /**
     * Joined from two literals with +, which still gives a compile-time constant, so it can serve
     * wherever a constant String is required, such as a case label or an annotation value.
     */
    public final static String Tooltip_LibraryPackCte =
            "Needed library files are not copied to the project folder: "
            + "Software Pack Library  files used as reference";
    /**
     * Tooltip text for when the library pack option is unavailable, naming the one format it
     * allows.
     */
    public final static String Tooltip_LibraryPackDisabledCte =
            "Software Pack Library files can be used only with MDK-GPDSC format";
    /**
     * The three library handling choices are copy all, copy only necessary files, and reference
     * files in place; only the first and third have a tooltip constant.
     */
    public final static String Label_LibraryAllCopyCte =
            "Copy all used libraries into the project folder";
    public final static String Tooltip_LibraryAllCopyCte =
            "When a libray (HAL, FatFs, USB, etc...) is used, all files of this library is copied to the project folder";
    public final static String Label_LibraryNeedCopyCte = "Copy only the necessary library files";
    public final static String Label_LibraryLinkFileCte =
            "Add necessary library files as reference in the toolchain project configuration file";
    public final static String Tooltip_LibraryLinkFileCte =
            "Needed library files are not copied to the project folder "
            + "but remain on Repository. Toolchain configuration lists these files";

    public final static String Label_GeneratedFilesPanelCte = "Generated files";
    /**
     * The tooltip describes the unchecked case, where peripheral initialization goes into main or
     * the middleware initialization instead of separate files.
     */
    public final static String Label_GenerateCoupleFilesCte =
            "Generate peripheral initialization as a pair of '.c/.h' files per peripherals";
    public final static String Tooltip_GenerateCoupleFilesCte =
            "If not checked, all peripheral initialization will be done in the main or in the middleware initialization for peripherals used by the Middleware";

    /**
     * The backup, keep user code, delete and auto-save options each come as a Label_ and Tooltip_
     * pair with matching middle names.
     */
    public final static String Label_BackupFilesCte =
            "Backup previously generated files when re-generating";
    public final static String Tooltip_BackupFilesCte =
            "Before re-generating, all sources & header files are saved with '.bak' extension";
    public final static String Label_KeepUserCodeCte =
            "Keep User Code when re-generating";
    public final static String Tooltip_KeepUserCodeCte =
            "During generation, tag-delimited User Code is kept";

    public final static String Label_DeleteFilesCte =
            "Delete previously generated files when not re-generated";
    public final static String Tooltip_DeleteFilesCte =
            "After a configuration change, some previously generated files may not be needed anymore. "
            + "Select the checkbox to force their deletion at next code generation";

    public final static String Label_SAveProjectAfterCodeGenerationCte =
            "Save configuration automatically when generating code";
    public final static String Tooltip_SAveProjectAfterCodeGenerationCte =
            "After generating code, the project is not saved by default. "
            + "Select the checkbox to save configuration automatically after generating code.";

    public final static String Label_HalSettingsPanelCte = "HAL Settings";
    public final static String Label_HalFreePinsCte =
            "Set all free pins as analog (to optimize the power consumption)";
    public final static String Label_HalFullAssertCte = "Enable Full Assert";

    public final static String Label_CompilerOptionsPanelCte = "Compiler Optimizations";
    public final static String Label_OptimizeSizeCte = "Optimize Size";
    public final static String Label_OptimizeSpeedCte = "Optimize Speed";
    public final static String Label_OptimizeBalancedCte = "Balanced Size/Speed";

    /**
     * Differs from Button_BrowseCte only by a trailing space, so the two compare unequal with
     * equals while showing the same visible word.
     */
    public final static String Button_BrowseCte = "Browse";
    public final static String Button_BrowseToolChainCte = "Browse ";
    public final static String Button_CancelCte = "Cancel";
    public final static String Button_OkCte = "Ok";
    public final static String Button_MigrateCte  = "Migrate to the latest supported Firmware version";

    /**
     * A short identifier with no spaces, unlike the display text around it.
     */
    public final static String TextField_ProjectName = "ProjectName";

    /**
     * Ends with an open parenthesis, and each of the four following Warning_ constants starts with
     * the closing one, so text placed between them reads, for example, The Firmware Package (X)
     * required by the Project is no longer managed by STM32Cube.
     */
    public final static String Warning_SelectedFirmwareCte = "The Firmware Package (";
    public final static String Warning_NotRepositoryCte = ") or one of its dependencies required by the Project is not available in your STM32CubeMX Repository.\n";
    public final static String Warning_NotUpToDateCte = ") required by the Project is not the latest version available in your STM32CubeMX Repository.\n";
    public final static String Warning_ObsoleteNotManagedCte = ") required by the Project is no longer managed by STM32Cube.\n";
    public final static String Warning_NotUsedbySoftwareCte = ") required by the Project is not supported by this STM32CubeMX version.\n";
    /**
     * The question pieces in these warning groups each end with two newlines, leaving a blank line
     * after the question, while most statement lines end with one.
     */
    public final static String Warning_DoYouDownloadNowCte = "Do you want to download this now ?\n\n";

    /**
     * Read in order, the statement and then the question form the continue-or-migrate prompt.
     */
    public final static String Warning_YouCanContinueCte = "You can continue with this Firmware Package,\n";
    public final static String Warning_ContinueOrMigrateCte = "Continue now or Migrate Project ?\n\n";

    /**
     * Warning_IsNeededtoGenCodeCte has the same text as Warning_IsPossibleMigrateCte, and
     * Warning_IsNeededSetAndGenCte matches Warning_IsNeededSetAndMigrateCte; each is a separate
     * constant, so editing one text leaves its twin unchanged.
     */
    public final static String Warning_IsNeededtoGenCodeCte = "You can download the missing Firmware Package,\n";
    public final static String Warning_IsNeededtoGenCode2Cte = "or you can continue and generate only source code, without Project settings.\n";
    public final static String Warning_DownloadOrGenCodeCte = "Download now or Continue ?\n\n";

    public final static String Warning_IsNeededSetAndGenCte = "You can download the missing Firmware Package, but connection to ST Server is not setted.\n";
    public final static String Warning_IsNeededSetAndGen2Cte = "Or you can continue and generate only source code, without Project settings.\n";
    public final static String Warning_SetProxyOrGenCodeCte = "Set this connection (and download) now or Continue ?\n\n";

    /**
     * Three statement lines and then a question; Warning_IsPossibleMigrate3Cte holds the same
     * sentence as Warning_IsNeededMigrate2Cte but ends with one newline instead of two.
     */
    public final static String Warning_IsPossibleMigrateCte = "You can download the missing Firmware Package,\n";
    public final static String Warning_IsPossibleMigrate2Cte = "or you can migrate the project and work with the latest version of the Firmware Package.\n";
    public final static String Warning_IsPossibleMigrate3Cte = "Warning: some parameters may be modified during migration to be compliant with latest Firmware version.\n";
    public final static String Warning_DownloadOrMigrateCte = "Download now or Migrate Project ?\n\n";

    /**
     * Migration-only group with no download option and no question constant of its own.
     */
    public final static String Warning_IsNeededMigrateCte = "You need to migrate the project and work with the latest version of the Firmware Package.\n";
	public final static String Warning_IsNeededMigrate2Cte = "Warning: some parameters may be modified during migration to be compliant with latest Firmware version.\n\n";

    public final static String Warning_IsNeededSetAndMigrateCte = "You can download the missing Firmware Package, but connection to ST Server is not setted.\n";
    public final static String Warning_IsNeededSetAndMigrate2Cte = "Or you can migrate the project and work with the latest version of the Firmware Package.\n";
    public final static String Warning_SetProxyOrMigrateCte = "Set this connection (and download) now or Migrate Project ?\n\n";

    /**
     * Statement followed by its confirmation question.
     */
    public final static String Warning_YouAskMigrateCte = "You ask to migrate the project and work with the latest version of the Firmware Package.\n";
    public final static String Warning_ConfirMigrateCte = "Do you confirm this migration ?\n\n";

    /**
     * Starts with a newline, so when appended after earlier text it begins on a fresh line; its
     * second piece ends with a blank line.
     */
    public final static String Warning_IsDowloadingCte = "\nThe 'Check for Update' or 'Install New Libraries' window is already open and prevents this Firmware Package download.";
    public final static String Warning_IsDowloading2Cte = "Please close it and reselect 'Generate Code'.\n\n";

    /**
     * Begins with a newline and the word But, so it reads as a continuation of a preceding
     * sentence.
     */
    public final static String Warning_IsStanAloneDowloadCte = "\nBut 'STM32Cube Updater' software is already downloading to Repository folder.\n";
    public final static String Warning_IsStanAloneDowload2Cte = "Please wait for the download to complete and reselect 'Generate Code'.\n\n";

    public final static String Warning_PleaseVerifySoftwareCte = "To use this Project, update your STM32CubeMX installation to the latest version.\n\n";

    public final static String Warning_FileVersionTooHighCte = "The version of the current IOC is too high.\n";

    /**
     * Contains its own newline, so this single constant already shows as two lines.
     */
    public final static String Warning_NoFirmwarePackageCte = "No Firmware Package is selected on Project Setting.\nPlease use 'Updater' Module to check connection on 'ST Server' and set proxy if necessary.";

    /**
     * The escaped backslash in the source prints as one backslash, so the message lists \ / : " *
     * ? < > | as disallowed.
     */
    public final static String Error_ProjectNameEmptyCte = "The Project Name cannot be empty. Please indicate Project Name.";
    public final static String Error_ProjectNameBadCharCte = "The Project Name cannot be have theses characters (\\/:\"*?<>|). Please change Project Name.";

    public final static String Error_ProjectLocationEmptyCte = "The Project Location cannot be empty. Please indicate Project Location Folder.";
    /**
     * Lists the same characters as the project name message, except backslash and slash, which a
     * folder path contains.
     */
    public final static String Error_ProjectLocationBadCharCte = "The Project Location cannot be have theses characters (:\"*?<>|). Please change Project Location Name.";
    public final static String Error_ProjectLocationErrorCte = "The Project Location cannot be found or created (bad drive or error on path). Please change Project Location Name.";
    public final static String Error_ProjectTypeCte = "The Project Folder is a File. It cannot be used as a Folder. Please change Project Folder.";
    public final static String Error_ReadOnlyProjectFile = "The Project file cannot be written (Read Only)";

    /**
     * Ends with an open parenthesis, so the text appended after it has to supply the closing one.
     */
    public final static String Warning_SameFileCte = "This Project File (";
    public final static String Warning_OverwriteFileCte = "Overwrite this file by this new Project ?";

    public final static String Error_AnotherFileCte = "Anothers Project Files already exist in chosen folder.\n";
    /**
     * This pair brackets a name the same way, giving A Project File (X) already exist in chosen
     * folder. followed by a newline.
     */
    public final static String Error_AnotherFile1Cte = "A Project File (";
    public final static String Error_AnotherFile2Cte = ") already exist in chosen folder.\n";
    /**
     * Closing sentences for the another file messages; neither ends with a newline.
     */
    public final static String Error_AnotherFileEndCte = "The Project cannot be created in this folder.";
    public final static String Error_AnotherIOCFileEndCte = "Two Projects (.ioc) cannot be created in the same folder.";

    public final static String Error_ProblemDownloadCte ="Problem to Download Firmware Package. Please retry with the Updater module.";

    /**
     * Values use a Dialog_ prefix rather than readable text, and a value is not always the
     * constant name spelled out: ProgressDialog_setIndeterminate holds Dialog_SetInde.
     */
    public final static String ProgressDialog_setText = "Dialog_SetText";
    public final static String ProgressDialog_setErrorText = "Dialog_SetErrorText";
    public final static String ProgressDialog_setInfoDialog = "Dialog_SetInfoDialog";
    public final static String ProgressDialog_setErrorDialog = "Dialog_SetErrorDialog";
    public final static String ProgressDialog_setIndeterminate = "Dialog_SetInde";
    public final static String ProgressDialog_setProgress = "Dialog_SetProgress";
    public final static String ProgressDialog_setProgressText = "Dialog_SetProgressText";
    public final static String ProgressDialog_setProgressVisible = "Dialog_SetProgressVisible";
    /**
     * Readable status text, one string per generation step; every one from here to the GPDSC
     * format entry ends with three dots.
     */
    public final static String ProgressDialogGeneratingProjectCte = "Generating Project...";
    public final static String ProjectGenerationStatus_LoadOldProjectSettings = "Loading old project settings...";
    public final static String ProjectGenerationStatus_BackupPreviousFiles = "Saving user data (Backup previous files)...";
    public final static String ProjectGenerationStatus_GeneratingUserSourceCode = "Generating user source code...";
    public final static String ProjectGenerationStatus_SearchFiles = "Search needed files for the project...";
    public final static String ProjectGenerationStatus_CopyLibrariesFiles = "Copying libraries files...";
    public final static String ProjectGenerationStatus_SaveProjectSettings = "Saving project settings...";
    public final static String ProjectGenerationStatus_GenerateGPDSCFile = "Generate GPDSC File...";
    /**
     * One status string per toolchain target; the IAR constant shows EWARM in its text.
     */
    public final static String ProjectGenerationStatus_GeneratingIARProject = "Generating EWARM project...";
    public final static String ProjectGenerationStatus_GeneratingKeilProject = "Generating Keil project...";
    public final static String ProjectGenerationStatus_GeneratingTrueSTUDIOProject = "Generating TrueSTUDIO project...";
    public final static String ProjectGenerationStatus_GeneratingSW4STM32Project = "Generating SW4STM32 project...";
    public final static String ProjectGenerationStatus_GeneratingSGPDSCProject = "Generating GPDSC Format project...";

    /**
     * ProgressDialog_OkButton and ProgressDialog_setOkButton hold different values
     * (Dialog_OkButton and Dialog_SetOkButton), and the Cancel pair differs the same way.
     */
    public final static String ProgressDialog_setOkButton = "Dialog_SetOkButton";
    public final static String ProgressDialog_pressOkButton = "Dialog_PressOkButton";
    public final static String ProgressDialog_setCancelButton = "Dialog_SetCancelButton";
    public final static String ProgressDialog_OkButton = "Dialog_OkButton";
    public final static String ProgressDialog_CancelButton = "Dialog_CancelButton";
    public final static String ProgressDialog_setVisible = "Dialog_SetVisible";
    public final static String ProgressDialog_setModal = "Dialog_SetModal";

    /**
     * Two lines of one exit message, each ending with a newline.
     */
    public final static String code_isBeingGeneratedCte = "Code is being generated:\n";
    public final static String FinishOrCancelCurrentAction = "You need to finish (or cancel) it before to exit from MicroXplorer.\n";

    /**
     * Button numbers 1 to 3, the same values as java.awt.event.MouseEvent BUTTON1, BUTTON2 and
     * BUTTON3.
     */
    public final static int Mouse_LeftButtonCte = 1;
    public final static int Mouse_MiddleButtonCte = 2;
    public final static int Mouse_RightButtonCte = 3;
}

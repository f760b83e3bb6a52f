package com.st.microxplorer.plugins.projectmanager.engine;

import com.st.microxplorer.codegenerator.CodeGenerator;
import com.st.microxplorer.codegenerator.MwFile;
import com.st.microxplorer.codegenerator.RefComponent;
import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugins.projectmanager.gui.GuiConstants;
import com.st.microxplorer.plugins.projectmanager.gui.ProgressBarDialog;
import com.st.microxplorer.plugins.projectmanager.model.ConfigFileManager;
import com.st.microxplorer.plugins.projectmanager.model.ProjectSettings;
import com.st.microxplorer.plugins.projectmanager.model.ToolchainGenerator;
import com.st.microxplorer.plugins.projectmanager.util.ParameterSetting;
import com.st.microxplorer.util.GuiUtils;

import java.awt.Desktop;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.xml.xpath.XPathExpressionException;

/**
 * Generates the project: the user source code (the host's code generator), the library files of
 * the firmware package, the toolchain project, and the .mxproject file that tells the next
 * generation what was generated. With the UI each step shows on a progress dialog and the
 * generation runs in a GenerateProjectThread; from the command line it runs at once.
 */
public class ProjectBuilder implements EngineConstants, GuiConstants {
	private static String DialogBoxTitleCte = "Code Generation";

	/** Files of a toolchain project that can lie in the project root */
	private static final String[] RootProjectExtensionsCte = {".ewp", ".uvprojx", ".project", ".cproject"};

	private ProjectSettings m_clProjectSettings;

	/** The .mxproject content of the project being generated */
	private ParameterSetting m_clParameterSetting;

	private ToolchainGenerator m_clToolchainGenerator;

	private PluginView m_clUpdater;

	private ProgressBarDialog m_clProgressDialog;

	/** True from the start of a generation to its end */
	private volatile boolean m_bGeneratingCode = false;

	/** Result of the last generation */
	private boolean m_bStatus = false;

	public ProjectBuilder(ProjectSettings clProjectSettings) {
		m_clProjectSettings = clProjectSettings;
		m_clParameterSetting = new ParameterSetting();
		m_clToolchainGenerator = new ToolchainGenerator(clProjectSettings, m_clParameterSetting);
	}

	/**
	 * Marks the builder busy, then with the UI shows the progress dialog and generates in a
	 * GenerateProjectThread; without it generates at once, so getStatus tells the result.
	 * @param clUpdater the Updater plug-in (repository folder, task 3)
	 * @param bGenProject false to generate the source code only (no firmware, no toolchain project)
	 */
	public void createProject(PluginView clUpdater, boolean bGenProject) throws IOException, XPathExpressionException {
		m_clUpdater = clUpdater;
		m_bGeneratingCode = true;
		m_bStatus = false;
		if (MainProjectManager.useUI()) {
			if (m_clProgressDialog == null) {
				m_clProgressDialog = new ProgressBarDialog(this, STM32CubeMX.getMainFrame(), GuiUtils.getMicroXplorerIcon());
			}
			m_clProgressDialog.startProgressBar(STM32CubeMX.getMainFrame(), ProgressDialogGeneratingProjectCte, ProjectGenerationStatus_LoadOldProjectSettings);
			new GenerateProjectThread(this, bGenProject).start();
		}
		else {
			createProject(bGenProject);
		}
	}

	/**
	 * Generates, then clears the busy state and, with the UI, hides the progress dialog and shows
	 * the end dialog.
	 * @param genProject false to generate the source code only
	 */
	public void createProject(Boolean genProject) throws IOException, XPathExpressionException {
		try {
			m_bStatus = generate(genProject);
		}
		finally {
			m_bGeneratingCode = false;
			showProgress(ProgressDialog_setVisible, Boolean.FALSE);
			if (MainProjectManager.useUI()) {
				showEndDialog(genProject);
			}
		}
	}

	/**
	 * A family without HAL support: the source code only (steps 1-3 and 6: no firmware, no
	 * toolchain project).
	 */
	public void createOldProject() throws IOException, XPathExpressionException {
		createProject(null, false);
	}

	/**
	 * The result of the last generation, read once: a later command that generates nothing (an
	 * incomplete project, a cancelled check) then reads false.
	 */
	public boolean getStatus() {
		boolean bStatus = m_bStatus;
		m_bStatus = false;
		return bStatus;
	}

	public boolean isGeneratingCode() {
		return m_bGeneratingCode;
	}

	/**
	 * Called (through task 3) by the code generator for each IP it generates.
	 * @return TRUE while generating, FALSE otherwise
	 */
	public Boolean setGenerationProgress(String ipName) {
		if (m_bGeneratingCode) {
			showProgress(ProgressDialog_setProgressText, ipName);
		}
		return Boolean.valueOf(m_bGeneratingCode);
	}

	public ToolchainGenerator getToolchainGenerator() {
		return m_clToolchainGenerator;
	}

	/**
	 * The steps of a generation.
	 * @return false when the project has no folder or the code generator fails
	 */
	private boolean generate(boolean bGenProject) throws IOException, XPathExpressionException {
		String sProjectPath = m_clProjectSettings.getProjectPath();
		String sFirmwareFolder = null;
		String sToolchain = m_clProjectSettings.getTargetToolchain();
		boolean bGPDSC = sToolchain.contains(IDEGPDSCCte);
		List<String> sLibFiles = new ArrayList<String>();

		if (sProjectPath.isEmpty()) {
			System.err.println("Project Manager : the project has no folder, nothing is generated");
			return false;
		}

		// 1. What the previous generation wrote
		showStep(ProjectGenerationStatus_LoadOldProjectSettings, 5);
		m_clParameterSetting.load(sProjectPath + fileSeparator + ProjectBuilder_IniFileCte);
		List<String> sPreviousFiles = readList(Section_PreviousGenFilesCte, Key_PreviousSourceFilesCte);
		sPreviousFiles.addAll(readList(Section_PreviousGenFilesCte, Key_PreviousHeaderFilesCte));
		List<String> sPreviousLibFiles = readList(Section_PreviousLibFilesCte, Key_PreviousLibFilesCte);

		// 2. Backup
		showStep(ProjectGenerationStatus_BackupPreviousFiles, 10);
		File clBackupFolder = new File(sProjectPath + SubFolder_BackupCte);
		if (m_clProjectSettings.isBackupPreviousFiles()) {
			for (String sFile : sPreviousFiles) {
				backupFile(new File(sProjectPath, sFile), clBackupFolder);
			}
		}
		if (m_clProjectSettings.isBackupProject()) {
			File[] clRootFiles = new File(sProjectPath).listFiles();
			for (File clFile : (clRootFiles != null) ? clRootFiles : new File[0]) {
				for (String sExtension : RootProjectExtensionsCte) {
					if (clFile.getName().endsWith(sExtension)) {
						backupFile(clFile, clBackupFolder);
					}
				}
			}
			m_clProjectSettings.setBackupProject(false);
		}

		// 3. User source code; the firmware folder (of step 4) is set first, as the code generator
		// lists the library files from it
		showStep(ProjectGenerationStatus_GeneratingUserSourceCode, 20);
		if (bGenProject) {
			sFirmwareFolder = m_clUpdater.getSpecificTask(3, null) + fileSeparator + m_clProjectSettings.getFirmwarePackageSubPath();
			m_clProjectSettings.setRepositoryFolder(sFirmwareFolder);
		}
		if (!CodeGenerator.generateCode(sProjectPath, sFirmwareFolder, m_clProjectSettings.isCoupleFilesByIp(),
				m_clProjectSettings.isKeepUserCode(), m_clProjectSettings.isHalFullAssert(), m_clProjectSettings.isFreePinsAsAnalog())) {
			System.err.println("Project Manager : the code generator failed");
			return false;
		}
		List<String> sSourceFiles = new ArrayList<String>();
		List<String> sHeaderFiles = new ArrayList<String>();
		for (Map.Entry<String, List<String>> clEntry : CodeGenerator.getListOfGeneratedFiles().entrySet()) {
			for (String sFile : clEntry.getValue()) {
				if (clEntry.getKey().toLowerCase().equals(CodeGen_SourceFilesCte)) {
					sSourceFiles.add(toRelative(sProjectPath, sFile));
				}
				else if (clEntry.getKey().toLowerCase().equals(CodeGen_HeaderFilesCte)) {
					sHeaderFiles.add(toRelative(sProjectPath, sFile));
				}
			}
		}
		if (m_clProjectSettings.isDeletePreviousFiles()) {
			List<String> sGeneratedFiles = new ArrayList<String>(sSourceFiles);
			sGeneratedFiles.addAll(sHeaderFiles);
			deleteFiles(sProjectPath, sPreviousFiles, sGeneratedFiles);
		}

		if (bGenProject) {
			// 4. Library files
			showStep(ProjectGenerationStatus_SearchFiles, 40);
			Map<String, String> clStartupFiles = getStartupFiles(bGPDSC);
			List<String> sNeededFiles = new ArrayList<String>();
			for (RefComponent clComponent : CodeGenerator.getListOfComponentForGPDSC().values()) {
				for (MwFile clFile : clComponent.getFiles()) {
					sNeededFiles.add(clFile.getFullName());
				}
			}
			sNeededFiles.addAll(clStartupFiles.values());
			if (sToolchain.contains(IDEName_IARCte) && (m_clToolchainGenerator.getIcfFiles() == null)) {
				// The linker files of an EWARM project (none for a patch: they stay in its folder)
				// lie in "linker" beside the startup file.
				String sStartUp = clStartupFiles.get(m_clProjectSettings.getCompilerName());
				List<String> sIcfFiles = new ConfigFileManager(m_clProjectSettings, m_clToolchainGenerator).getIcfFiles();
				for (String sIcfFile : (sIcfFiles != null) ? sIcfFiles : new ArrayList<String>()) {
					sNeededFiles.add(sStartUp.substring(0, sStartUp.lastIndexOf('/')) + "/linker/" + new File(sIcfFile).getName());
				}
			}

			showStep(ProjectGenerationStatus_CopyLibrariesFiles, 50);
			sLibFiles = copyLibraryFiles(sFirmwareFolder, sProjectPath, sNeededFiles);
			if (m_clProjectSettings.isDeletePreviousFiles()) {
				deleteFiles(sProjectPath, sPreviousLibFiles, sLibFiles);
			}

			// 5. Toolchain project
			ProjectFilesGenerator clGenerator = m_clToolchainGenerator;
			String sStatus = ProgressDialogGeneratingProjectCte;
			if (bGPDSC) {
				m_clProjectSettings.setStartupFiles(clStartupFiles);
				clGenerator = new GPDSCProjectFilesGenerator(m_clProjectSettings);
				sStatus = ProjectGenerationStatus_GenerateGPDSCFile;
			}
			else if (sToolchain.contains(IDEName_IARCte)) {
				sStatus = ProjectGenerationStatus_GeneratingIARProject;
			}
			else if (sToolchain.contains(IDEName_KeilCte)) {
				sStatus = ProjectGenerationStatus_GeneratingKeilProject;
			}
			else if (sToolchain.contains(IDEName_TrueStudioCte)) {
				sStatus = ProjectGenerationStatus_GeneratingTrueSTUDIOProject;
			}
			else if (sToolchain.contains(IDEName_SW4STM32Cte)) {
				sStatus = ProjectGenerationStatus_GeneratingSW4STM32Project;
			}
			showStep(sStatus, 70);
			clGenerator.findNeddedFiles();
			clGenerator.setNeddedFiles();
			clGenerator.filterData();
			clGenerator.generateNeddedFiles();
			clGenerator.generateProjectFiles();
			clGenerator.saveGenerateFiles();
		}

		// 6. What this generation wrote
		showStep(ProjectGenerationStatus_SaveProjectSettings, 90);
		m_clParameterSetting.setProperty(Section_PreviousGenFilesCte, Key_PreviousSourcePathCte, joinList(getFolders(sSourceFiles)));
		m_clParameterSetting.setProperty(Section_PreviousGenFilesCte, Key_PreviousSourceFilesCte, joinList(sSourceFiles));
		m_clParameterSetting.setProperty(Section_PreviousGenFilesCte, Key_PreviousHeaderPathCte, joinList(getFolders(sHeaderFiles)));
		m_clParameterSetting.setProperty(Section_PreviousGenFilesCte, Key_PreviousHeaderFilesCte, joinList(sHeaderFiles));
		if (bGenProject) {
			m_clParameterSetting.setProperty(Section_PreviousLibFilesCte, Key_PreviousLibFilesCte, joinList(sLibFiles));
		}
		return m_clParameterSetting.save();
	}

	/**
	 * The startup files of the device relative to the firmware package folder, keyed by compiler
	 * condition: with a GPDSC toolchain the arm, iar and gcc ones (getStartUp gives the gcc one
	 * there), otherwise the one of the target IDE.
	 */
	private Map<String, String> getStartupFiles(boolean bGPDSC) {
		Map<String, String> clStartupFiles = new LinkedHashMap<String, String>();
		String sStartUp = m_clToolchainGenerator.getStartUp().replace("\\", "/").replace("../", "");

		if (bGPDSC) {
			clStartupFiles.put("ARMCC", sStartUp.replace("/gcc/", "/arm/"));
			clStartupFiles.put("IAR", sStartUp.replace("/gcc/", "/iar/"));
			clStartupFiles.put("GCC", sStartUp);
		}
		else {
			clStartupFiles.put(m_clProjectSettings.getCompilerName(), sStartUp);
		}
		return clStartupFiles;
	}

	/**
	 * Copies library files from the firmware folder into the project: with copy type 0 the whole
	 * folder of each used library ("Drivers/<library>" or "Middlewares/<vendor>/<library>"), with 1
	 * the needed files only, with 2 and 3 nothing. A file missing from the repository is skipped.
	 * @param sNeededFiles needed files, relative to the firmware folder with "/"
	 * @return the files copied, relative with "/"
	 */
	private List<String> copyLibraryFiles(String sFirmwareFolder, String sProjectPath, List<String> sNeededFiles) throws IOException {
		List<String> sCopiedFiles = new ArrayList<String>();
		Path clFirmwarePath = Paths.get(sFirmwareFolder);

		if (m_clProjectSettings.getLibraryCopyType() == LibraryCopy_WholeUsedCte) {
			List<String> sFolders = new ArrayList<String>();
			for (String sFile : sNeededFiles) {
				String[] sParts = sFile.split("/");
				int iDepth = sParts[0].equals(MIDDLEWARE_GROUP_NAME) ? 3 : 2;
				String sFolder = String.join("/", Arrays.copyOf(sParts, Math.min(iDepth, sParts.length - 1)));
				if (!sFolders.contains(sFolder) && Files.isDirectory(clFirmwarePath.resolve(sFolder))) {
					sFolders.add(sFolder);
					try (Stream<Path> clPaths = Files.walk(clFirmwarePath.resolve(sFolder))) {
						sCopiedFiles.addAll(clPaths.filter(Files::isRegularFile)
								.map(clPath -> clFirmwarePath.relativize(clPath).toString().replace("\\", "/"))
								.collect(Collectors.toList()));
					}
				}
			}
		}
		else if (m_clProjectSettings.getLibraryCopyType() == LibraryCopy_NeededCte) {
			for (String sFile : sNeededFiles) {
				if (!sCopiedFiles.contains(sFile) && Files.isRegularFile(clFirmwarePath.resolve(sFile))) {
					sCopiedFiles.add(sFile);
				}
			}
		}
		for (String sFile : sCopiedFiles) {
			Path clTarget = Paths.get(sProjectPath, sFile);
			Files.createDirectories(clTarget.getParent());
			Files.copy(clFirmwarePath.resolve(sFile), clTarget, StandardCopyOption.REPLACE_EXISTING);
		}
		return sCopiedFiles;
	}

	/** Copies a file into the backup folder with ".bak" added to its name. */
	private void backupFile(File clFile, File clBackupFolder) throws IOException {
		if (clFile.isFile()) {
			clBackupFolder.mkdirs();
			Files.copy(clFile.toPath(), new File(clBackupFolder, clFile.getName() + ".bak").toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/** Deletes the previous files (relative to the project) that are not in the current list. */
	private void deleteFiles(String sProjectPath, List<String> sPreviousFiles, List<String> sCurrentFiles) {
		for (String sFile : sPreviousFiles) {
			if (!sCurrentFiles.contains(sFile) && new File(sProjectPath, sFile).delete()) {
				System.out.println("Project Manager : " + sFile + " is no longer generated, deleted");
			}
		}
	}

	private List<String> readList(String sSection, String sKey) {
		List<String> sList = new ArrayList<String>();
		for (String sValue : m_clParameterSetting.getProperty(sSection, sKey, "").split(";")) {
			if (!sValue.isEmpty()) {
				sList.add(sValue);
			}
		}
		return sList;
	}

	/** Each value followed by ";", as ConfigFileManager writes its lists. */
	private String joinList(List<String> sList) {
		StringBuilder sValues = new StringBuilder();
		for (String sValue : sList) {
			sValues.append(sValue).append(";");
		}
		return sValues.toString();
	}

	private List<String> getFolders(List<String> sFiles) {
		List<String> sFolders = new ArrayList<String>();
		for (String sFile : sFiles) {
			String sFolder = (sFile.lastIndexOf("/") == -1) ? "." : sFile.substring(0, sFile.lastIndexOf("/"));
			if (!sFolders.contains(sFolder)) {
				sFolders.add(sFolder);
			}
		}
		return sFolders;
	}

	/** The file relative to the project folder, with "/" (e.g. "Src/main.c"). */
	private String toRelative(String sProjectPath, String sFile) {
		return Paths.get(sProjectPath).toAbsolutePath().relativize(Paths.get(sFile).toAbsolutePath()).toString().replace("\\", "/");
	}

	/** Shows the step and its progress (0 to 100) on the progress dialog. */
	private void showStep(String sText, int iProgress) {
		showProgress(ProgressDialog_setText, sText);
		showProgress(ProgressDialog_setProgress, Integer.valueOf(iProgress));
		showProgress(ProgressDialog_setProgressText, "");
	}

	/**
	 * Sends one event to the progress dialog's propertyChange on the event thread, only with the
	 * UI.
	 */
	private void showProgress(final String sEventName, final Object clValue) {
		if (MainProjectManager.useUI() && (m_clProgressDialog != null)) {
			final ProgressBarDialog clDialog = m_clProgressDialog;
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					clDialog.propertyChange(new PropertyChangeEvent(ProjectBuilder.this, sEventName, Integer.valueOf(0), clValue));
				}
			});
		}
	}

	/**
	 * On the event thread: the result, with "Open Folder" / "Open Project" / "Close" (no "Open
	 * Project" when only the source code was generated).
	 */
	private void showEndDialog(final boolean bGenProject) {
		final boolean bStatus = m_bStatus;
		final String sProjectPath = m_clProjectSettings.getProjectPath();
		final File clProjectFile = getProjectFile();
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (!bStatus) {
					JOptionPane.showMessageDialog(STM32CubeMX.getMainFrame(), "The Code could not be generated under :\n" + sProjectPath
							+ "\n\nSee the console for the reason.", DialogBoxTitleCte, JOptionPane.ERROR_MESSAGE);
					return;
				}
				Object[] clOptions = bGenProject ? ButtonFullOptionsCte : ButtonOptionsCte;
				String sMessage = "The Code is successfully generated under :\n" + sProjectPath + "\n";
				if (bGenProject) {
					sMessage += "\nProject language : C\nToolchain / IDE : " + m_clProjectSettings.getTargetToolchain() + "\n";
				}
				int iRet = JOptionPane.showOptionDialog(STM32CubeMX.getMainFrame(), sMessage, DialogBoxTitleCte,
						JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, clOptions, clOptions[0]);
				// The index follows the order of ButtonFullOptionsCte: 0 "Open Folder", 1 "Open Project".
				File clToOpen = (iRet == 0) ? new File(sProjectPath) : ((iRet == 1) && bGenProject) ? clProjectFile : null;
				if (clToOpen != null) {
					try {
						Desktop.getDesktop().open(clToOpen);
					} catch (IOException | UnsupportedOperationException | IllegalArgumentException e) {
						System.err.println("Project Manager : cannot open " + clToOpen + " (" + e.getMessage() + ")");
					}
				}
			}
		});
	}

	/**
	 * The project file the toolchain generator writes: "<name>.gpdsc" in the project folder for a
	 * GPDSC toolchain, otherwise "<name>.<ewp|uvprojx|project>" in the IDE folder of the toolchain
	 * location (in the location itself under root).
	 */
	private File getProjectFile() {
		String sName = m_clProjectSettings.getProjectName();
		String sToolchain = m_clProjectSettings.getTargetToolchain();
		String sIde = sToolchain.split(" ")[0];
		String sExtension = "project";

		if (sToolchain.contains(IDEGPDSCCte)) {
			return new File(m_clProjectSettings.getProjectPath(), sName + ".gpdsc");
		}
		if (sToolchain.contains(IDEName_IARCte)) {
			sExtension = "ewp";
		}
		else if (sToolchain.contains(IDEName_KeilCte)) {
			sExtension = "uvprojx";
		}
		File clFolder = new File(m_clProjectSettings.getToolChainLocation());
		if (!m_clProjectSettings.isGeneratingUnderRoot()) {
			clFolder = new File(clFolder, sIde);
		}
		return new File(clFolder, sName + "." + sExtension);
	}
}

package com.st.microxplorer.plugins.projectmanager.model;

import com.st.microxplorer.codegenerator.CodeGenerator;
import com.st.microxplorer.codegenerator.MwFile;
import com.st.microxplorer.codegenerator.RefComponent;
import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.plugins.projectmanager.engine.ProjectFilesGenerator;
import com.st.microxplorer.plugins.projectmanager.util.ParameterSetting;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPathExpressionException;

import stm32Families.Families;
import toolchainengine.ProjectGenerator;

/**
 * Generates the project of a toolchain (EWARM, MDK-ARM, TrueSTUDIO, SW4STM32) with the outside
 * toolchain project engine. Its steps fill the ConfigFileManager, which writes mx.scratch from
 * fileConfig.ftl; the engine writes the project from it, then mx.scratch is removed and the used
 * files are recorded in the parameter settings (.mxproject).
 */
public class ToolchainGenerator extends ProjectFilesGenerator {

	private ProjectSettings m_clProjectSettings;

	/** The .mxproject content, loaded and saved by the project builder */
	private ParameterSetting m_clParameterSetting;

	private ConfigFileManager m_clConfigFileManager;

	private ProjectGenerator m_clProjectGenerator;

	/** Folder of the installed patch, null without a patch */
	private String m_sPatchFolder;

	/** Library files, relative to the firmware package folder with "/" */
	private List<String> m_sLibSourceFileNameList = new ArrayList<String>();
	private List<String> m_sLibHeaderFolderNameList = new ArrayList<String>();

	/** Generated files, absolute, and their header folders, relative to the IDE folder */
	private List<String> m_sMxSourceFileNameList = new ArrayList<String>();
	private List<String> m_sMxHeaderFolderNameList = new ArrayList<String>();

	/**
	 * @param clProjectSettings the project settings
	 * @param clParameterSetting the .mxproject content, which the steps read and fill
	 */
	public ToolchainGenerator(ProjectSettings clProjectSettings, ParameterSetting clParameterSetting) {
		super();
		m_clProjectSettings = clProjectSettings;
		m_clParameterSetting = clParameterSetting;
		m_clConfigFileManager = new ConfigFileManager(clProjectSettings, this);
		m_clProjectGenerator = new ProjectGenerator(STM32CubeMX.getDataBaseInstallationPath());
	}

	/**
	 * The library files are those of the components the code generator used; a header gives its
	 * folder as include path.
	 */
	@Override
	public void findNeddedFiles() {
		m_clConfigFileManager.startTmpFile(m_clParameterSetting);

		m_sLibSourceFileNameList.clear();
		m_sLibHeaderFolderNameList.clear();
		for (RefComponent clComponent : CodeGenerator.getListOfComponentForGPDSC().values()) {
			for (MwFile clFile : clComponent.getFiles()) {
				String sFileName = clFile.getFullName();
				if (clFile.getCategory().equals("header")) {
					addOnce(m_sLibHeaderFolderNameList, sFileName.substring(0, Math.max(sFileName.lastIndexOf("/"), 0)));
				}
				else if (clFile.getCategory().equals("source")) {
					addOnce(m_sLibSourceFileNameList, sFileName);
				}
			}
		}

		m_sMxSourceFileNameList.clear();
		m_sMxHeaderFolderNameList.clear();
		// The include paths of the project file start from its IDE folder, as the library ones do
		// (the engine rebases them under root).
		Path clIdeFolder = Paths.get(m_clConfigFileManager.getToolChainProjectPath()).toAbsolutePath();
		for (Map.Entry<String, List<String>> clEntry : CodeGenerator.getListOfGeneratedFiles().entrySet()) {
			for (String sFileName : clEntry.getValue()) {
				if (clEntry.getKey().toLowerCase().equals(CodeGen_SourceFilesCte)) {
					addOnce(m_sMxSourceFileNameList, sFileName);
				}
				else if (clEntry.getKey().toLowerCase().equals(CodeGen_HeaderFilesCte)) {
					addOnce(m_sMxHeaderFolderNameList, clIdeFolder.relativize(Paths.get(sFileName).toAbsolutePath().getParent()).toString());
				}
			}
		}
	}

	@Override
	public void setNeddedFiles() {
		m_clConfigFileManager.setLibrariesFiles(m_sLibSourceFileNameList, m_sLibHeaderFolderNameList);
		m_clConfigFileManager.setMxSourceFiles(m_sMxSourceFileNameList, m_sMxHeaderFolderNameList);
	}

	@Override
	public void filterData() throws IOException, XPathExpressionException {
		m_clConfigFileManager.setDefines(Families.getDefaultDefines(Mcu.getMcu().getName(),
				m_clProjectSettings.getTargetToolchain().split(" ")[0], m_clProjectGenerator.getDeviceDataBase()));
	}

	/**
	 * Writes mx.scratch; a project already generated once is updated.
	 */
	@Override
	public void generateNeddedFiles() {
		m_clConfigFileManager.createTmpFile(!m_clParameterSetting.getProperty(Section_PreviousGenFilesCte, Key_PreviousSourceFilesCte, "").isEmpty());
	}

	/**
	 * The engine writes the project from mx.scratch, which is then removed. An EWARM project also
	 * lists the linker files.
	 */
	@Override
	public void generateProjectFiles() throws IOException {
		List<String> sLinkerFiles = null;
		if (m_clProjectSettings.getTargetToolchain().contains(IDEName_IARCte)) {
			sLinkerFiles = m_clConfigFileManager.getIcfFiles();
		}
		try {
			m_clProjectGenerator.generateProject(m_clProjectSettings.getProjectPath() + fileSeparator + tmpFileName, sLinkerFiles);
		}
		finally {
			m_clConfigFileManager.removeTmpFile();
		}
	}

	@Override
	public void saveGenerateFiles() {
		m_clConfigFileManager.writeUsedFiles(m_clParameterSetting);
	}

	/**
	 * @return the .icf files of the installed patch folder, or null without a patch
	 */
	public List<String> getIcfFiles() {
		List<String> sIcfFilesList = null;
		if (m_sPatchFolder != null) {
			sIcfFilesList = new ArrayList<String>();
			File[] clFiles = new File(m_sPatchFolder).listFiles();
			if (clFiles != null) {
				Arrays.sort(clFiles);
				for (File clFile : clFiles) {
					if (clFile.isFile() && clFile.getName().toLowerCase().endsWith(".icf")) {
						sIcfFilesList.add(clFile.getAbsolutePath());
					}
				}
			}
		}
		return sIcfFilesList;
	}

	/**
	 * The startup file of the device for the target IDE (arm for MDK-ARM, iar for EWARM, gcc
	 * otherwise), e.g.
	 * "..\..\Drivers\CMSIS\Device\ST\STM32F4xx\Source\Templates\iar\startup_stm32f407xx.s".
	 * ConfigFileManager rebases it on the project root. Empty when the device define is unknown.
	 */
	public String getStartUp() {
		String sCompiler = "gcc";
		String sToolchain = m_clProjectSettings.getTargetToolchain();
		String sDefine;

		if (sToolchain.contains(IDEName_IARCte)) {
			sCompiler = "iar";
		}
		else if (sToolchain.contains(IDEName_KeilCte)) {
			sCompiler = "arm";
		}
		try {
			sDefine = Families.getDefaultDefines(Mcu.getMcu().getName(), sToolchain.split(" ")[0], m_clProjectGenerator.getDeviceDataBase()).get(1);
		} catch (IOException | XPathExpressionException e) {
			e.printStackTrace();
			return "";
		}
		return "..\\..\\Drivers\\CMSIS\\Device\\ST\\" + Mcu.getMcu().getFamily() + "xx\\Source\\Templates\\"
				+ sCompiler + "\\startup_" + sDefine.toLowerCase() + ".s";
	}

	public ProjectGenerator getProjectGenerator() {
		return m_clProjectGenerator;
	}

	/**
	 * Remembers the folder of an installed patch, whose linker files the next EWARM project uses.
	 */
	public void installPatch(String sPath) {
		m_sPatchFolder = sPath;
	}

	private void addOnce(List<String> sList, String sValue) {
		if (!sList.contains(sValue)) {
			sList.add(sValue);
		}
	}
}

/*
 * Writes a GPDSC project description file by filling a template with a data model.
 * generateProjectFiles calls prepareGPDSCDataModel, which copies values from the ProjectSettings
 * given at construction and asks three builders for XML fragments: startup files from the
 * settings, and generated files and components from CodeGenerator. The model and the template
 * under the database installation path then go to CodeGenerator, which writes "<project
 * name>.gpdsc" into the project folder. The builders read whatever CodeGenerator holds at that
 * moment, and the other overridden steps are empty, so all output comes from generateProjectFiles.
 */
package com.st.microxplorer.plugins.projectmanager.engine;

import com.st.microxplorer.codegenerator.CodeGenerator;
import com.st.microxplorer.codegenerator.CodeInput;
import com.st.microxplorer.codegenerator.McuDataModel;
import com.st.microxplorer.codegenerator.MwFile;
import com.st.microxplorer.codegenerator.RefComponent;
import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.plugins.projectmanager.model.ProjectSettings;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class GPDSCProjectFilesGenerator extends ProjectFilesGenerator {

	
	
	/**
	 * Set once in the constructor and read by the model preparation and every section builder.
	 */
	private ProjectSettings projectSettings;	
	
	/**
	 * Constructor
	 * @param projectSettings
	 */
	public GPDSCProjectFilesGenerator(ProjectSettings projectSettings) {
		super();
		this.projectSettings = projectSettings;
	} 
		
	/*
	 * 
	 * (non-Javadoc)
	 * @see com.st.microxplorer.plugins.projectmanager.engine.ProjectFilesGenerator#generateProjectFiles()
	 */
	@Override
	public void generateProjectFiles() throws IOException {
		/* Preparing Data Model */
		McuDataModel mcuConfig = prepareGPDSCDataModel();
		/* Generating GPDSC project file */
		File tmplGPDSC = new File(STM32CubeMX.getDataBaseInstallationPath() + GPDSCTemplate);
		// Backslashes become forward slashes, then fileSeparator is appended as the folder's
		// trailing separator.
		String projectFolder = projectSettings.getProjectPath().replace("\\", "/");
		CodeInput inputDataGPDSC = CodeGenerator.customCodeGeneration(projectFolder + fileSeparator, projectSettings.getProjectName() + ".gpdsc", tmplGPDSC, mcuConfig);		
		// When customCodeGeneration returns null, the method returns without writing anything and
		// without signalling.
		if (inputDataGPDSC!= null) {
			try {
				CodeGenerator.generateOutputCode(Arrays.asList(inputDataGPDSC));
			} catch (Exception e) {
				System.out.println("Problem in GPDSC Generation");
				// A failure while writing is printed, then rethrown wrapped in IOException, the
				// only checked exception this method declares.
				throw new IOException(e);
			}
		}					
	}
	
	
	
	/**
	 * This override and the four after it are empty, since this generator keeps no needed-file
	 * list and has nothing to save or filter.
	 */
	@Override
	public void saveGenerateFiles() {
		/* Nothing to do */		
	}
	

	@Override
	public void findNeddedFiles() {
		/* Nothing to do */		
	}	

	@Override
	public void setNeddedFiles() {
		/* Nothing to do */		
	}
	
	@Override
	public void filterData() {
		/* Nothing to do */
	}

	@Override
	public void generateNeddedFiles() {
		/* Nothing to do */
	}
	

	
	/**
	 * Build the GPDSC Model Data
	 * @return
	 */
	private McuDataModel prepareGPDSCDataModel() {
		McuDataModel mcuConfig = new McuDataModel();
		mcuConfig.setProjectName(projectSettings.getProjectName());
		mcuConfig.setProjectPath(projectSettings.getProjectPath());
		String templateType = "";
		// The comparisons are exact, so templateType becomes "GPDSC" or "MDK-GPDSC" only on a full
		// match. Any other name leaves it empty, including the longer IDEOtherGPDSCCte label.
		if (projectSettings.getTargetToolchain().equals(IDEGPDSCCte)){
			templateType = IDEGPDSCCte;
		}
		if (projectSettings.getTargetToolchain().equals(IDEMDKGPDSCCte)){
			templateType = IDEMDKGPDSCCte;
		}
		mcuConfig.setTemplateType(templateType);
		
		boolean isPackComponentstUse = false;
		// By default the components come from this tool. Copy code LibraryPackUsedCte (3) switches
		// the source and also limits the components section to middleware components.
		mcuConfig.setGpdsComponentsSource("USE_MX_Components");
		if (projectSettings.getLibraryCopyType() == LibraryPackUsedCte) {
			isPackComponentstUse = true;
			mcuConfig.setGpdsComponentsSource("USE_PACK_Components");
		}

		mcuConfig.setDebugProtocol(projectSettings.getDebugProtocol());
		mcuConfig.setHeapSize(projectSettings.getHeapSize());
		mcuConfig.setStackSize(projectSettings.getStackSize());
		
		String libraryReferencePath = null;
		// Only reference mode turns the repository folder into backslash form with a trailing
		// backslash, e.g. "/opt/repo/FW" gives "\opt\repo\FW\". Every other mode ends with an
		// empty prefix, so file names are left as given.
		if (projectSettings.getLibraryCopyType() == LibraryCopy_ReferenceCte) {
			libraryReferencePath = projectSettings.getRepositoryFolder().replace("/", "\\") + "\\";
		}
		libraryReferencePath = ((libraryReferencePath != null) ? libraryReferencePath : "");
		
		// The same prefix feeds the startup files, the source repository and every component file
		// name.
		mcuConfig.setStartupFiles(buildGPDSCStartUPFilesSection(libraryReferencePath));
		
		mcuConfig.setSourceRepository(libraryReferencePath); 
		
		mcuConfig.setGeneratedFiles(buildGPDSCGeneratedFilesSection());
		
		mcuConfig.setComponents(buildGPDSCComponentsSection(templateType, libraryReferencePath, isPackComponentstUse));
		
		return mcuConfig;
	}
	
	
	
	/**
	 * Build the GPDSC Generated Files Section
	 * @return
	 */
	private String buildGPDSCGeneratedFilesSection() {
		// The section opens with a newline and each entry ends with one; unlike the other two
		// sections, this one is not trimmed.
		StringBuilder str = new StringBuilder("\n");
		Map<String, List<String>> generatedFiles = CodeGenerator.getListOfGeneratedFiles();
		for (Map.Entry<String, List<String>> generatedFileEntry : generatedFiles.entrySet()) {
			String key = generatedFileEntry.getKey();
			List<String> Files = generatedFileEntry.getValue();
			// Keys are lower-cased before comparing, so "Headers" also matches. Keys other than
			// headers and sources are ignored.
			if (key.toLowerCase().equals(CodeGen_HeaderFilesCte)){
				for (String file : Files) {
					// Strips the project path and the separator after it. With project path
					// "/p/demo" (7 characters), "/p/demo/Src/main.c" becomes "Src/main.c". Each
					// file must be longer than the project path, or subSequence throws.
					str.append("        <file category=\"header\" name=\"" + file.subSequence(projectSettings.getProjectPath().length() +1,
							file.length()) + "\"/>\n");
				}
			}
			if (key.toLowerCase().equals(CodeGen_SourceFilesCte)){
				for (String file : Files) {
					str.append("        <file category=\"source\" name=\"" + file.subSequence(projectSettings.getProjectPath().length() +1,
							file.length()) + "\"/>\n");
				}
			}
		}
		return str.toString();
	}

	
	/**
	 * Build the GPDSC Components Section
	 * @param templateType
	 * @param libraryReferencePath
	 * @param isPackComponentstUse
	 * @return
	 */
	private String buildGPDSCComponentsSection(String templateType, String libraryReferencePath,  boolean isPackComponentstUse) {
		StringBuilder str = new StringBuilder("");
		Map<String, RefComponent> componentslist = CodeGenerator.getListOfComponentForGPDSC();
		for (Map.Entry<String, RefComponent> componentsEntry : componentslist.entrySet()) {
			String key = componentsEntry.getKey();
			RefComponent refComponents = componentsEntry.getValue();
			// The component group selects IPs of the current MCU; only the first IP is checked by
			// the middleware test below.
			List<IP> listIP = Mcu.getMcu().getIPs(refComponents.getcGroup());
			/* With pack components, only middleware components are listed */
			if (isPackComponentstUse && (listIP.isEmpty() || !(listIP.get(0) instanceof Middleware))) {
				continue;
			}
			// A null or empty version becomes "1.0.0", and a null description becomes an empty
			// element.
			str.append(
					  "    <component" 
					+ " Cclass=\"" + "Device" + "\""
					+ " Cgroup=\"" + "STM32Cube HAL" + "\""
					+ " Csub=\"" + refComponents.getcGroup() + "\""
					+ " Cversion=\"" + ((refComponents.getcVersion() != null && refComponents.getcVersion().length() > 0) ? refComponents.getcVersion() : "1.0.0") + "\""
					+ ">\n"
					+ "      <description>" + ((refComponents.getDescription() != null) ? refComponents.getDescription() : "") + "</description>\n");
			// Of the two template types, only IDEMDKGPDSCCte contains "MDK", so only it gets the
			// define block named after the component group.
			if (templateType.contains("MDK")) {
				str.append(
					  "      <RTE_Components_h>\n"
					+ "        #define RTE_DEVICE_HAL_" + refComponents.getcGroup() + "\n"
					+ "      </RTE_Components_h>\n");
			}
			str.append(            
					  "      <files>\n");
			for (MwFile fileEntry : refComponents.getFiles()) {
				// The condition attribute is written only when the file has one. Slashes in the
				// file name become backslashes, placed after the reference prefix.
				str.append("        <file category=\"" + fileEntry.getCategory() 
								+ ((fileEntry.getCondition()!=null) ? "\" condition=\"" + fileEntry.getCondition() : "")
								+ "\" name=\"" + libraryReferencePath + fileEntry.getFullName().replace("/", "\\") + "\"/>\n");
			}
			str.append("      </files>" + "\n"
					 + "    </component>" + "\n");
		}
		String tmp = str.toString();
		// toString never returns null. An empty result is returned as is; otherwise the newline
		// after the last closing tag is cut off.
		if (tmp!= null && tmp.length() > 0) {
			return tmp.substring(0, tmp.length()-1);
		} else {
			return "";
		}
	}


	/**
	 * Build GPDSC StartUP Files Section
	 * @param libraryReferencePath
	 * @return
	 */
	public String buildGPDSCStartUPFilesSection(String libraryReferencePath) {
		StringBuilder str = new StringBuilder("");

		// Each map key becomes the condition of its startup file. Entries whose value is null or
		// empty are left out.
		for (Map.Entry<String, String> startupFileEntry : projectSettings.getStartupFiles().entrySet()) {
			String startupFile = startupFileEntry.getValue();
			if (startupFile != null && !startupFile.equals("")) {
				str.append("        <file category=\"sourceAsm\" condition=\"" + startupFileEntry.getKey() +"\" name=\""+ libraryReferencePath + startupFile.replace("/", "\\") + "\"/>\n");
			}
		}	
		String tmp = str.toString();
		// The trailing newline of the last entry is dropped, so no entries yield an empty string.
		if (tmp!= null && tmp.length() > 0) {
			return tmp.substring(0, tmp.length()-1);
		} else {
			return "";
		}
	}

}

package com.st.microxplorer.codegenerator;

/**
 * Stand-in of the host program's code generator: the data model a template is rendered over. Its
 * JavaBean properties are the template's variables (e.g. ${projectName}, ${generatedFiles}); an
 * unset one is empty.
 */
public class McuDataModel {

	private String projectName = "";
	private String projectPath = "";
	private String templateType = "";
	private String gpdsComponentsSource = "";
	private String debugProtocol = "";
	private String heapSize = "";
	private String stackSize = "";
	private String startupFiles = "";
	private String sourceRepository = "";
	private String generatedFiles = "";
	private String components = "";

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getProjectPath() {
		return projectPath;
	}

	public void setProjectPath(String projectPath) {
		this.projectPath = projectPath;
	}

	public String getTemplateType() {
		return templateType;
	}

	public void setTemplateType(String templateType) {
		this.templateType = templateType;
	}

	public String getGpdsComponentsSource() {
		return gpdsComponentsSource;
	}

	public void setGpdsComponentsSource(String gpdsComponentsSource) {
		this.gpdsComponentsSource = gpdsComponentsSource;
	}

	public String getDebugProtocol() {
		return debugProtocol;
	}

	public void setDebugProtocol(String debugProtocol) {
		this.debugProtocol = debugProtocol;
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

	public String getStartupFiles() {
		return startupFiles;
	}

	public void setStartupFiles(String startupFiles) {
		this.startupFiles = startupFiles;
	}

	public String getSourceRepository() {
		return sourceRepository;
	}

	public void setSourceRepository(String sourceRepository) {
		this.sourceRepository = sourceRepository;
	}

	public String getGeneratedFiles() {
		return generatedFiles;
	}

	public void setGeneratedFiles(String generatedFiles) {
		this.generatedFiles = generatedFiles;
	}

	public String getComponents() {
		return components;
	}

	public void setComponents(String components) {
		this.components = components;
	}
}

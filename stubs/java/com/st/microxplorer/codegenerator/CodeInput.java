package com.st.microxplorer.codegenerator;

import java.io.File;

/**
 * Stand-in of the host program's code generator: one file to render, i.e. a template, the data
 * model it is rendered over, and the folder and name of the output file.
 */
public class CodeInput {

	private String outputFolder;
	private String outputFileName;
	private File template;
	private McuDataModel model;

	public CodeInput(String outputFolder, String outputFileName, File template, McuDataModel model) {
		this.outputFolder = outputFolder;
		this.outputFileName = outputFileName;
		this.template = template;
		this.model = model;
	}

	public File getOutputFile() {
		return new File(outputFolder, outputFileName);
	}

	public File getTemplate() {
		return template;
	}

	public McuDataModel getModel() {
		return model;
	}
}

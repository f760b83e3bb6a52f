package com.st.microxplorer.plugins.projectmanager.engine;

import java.io.IOException;

import javax.xml.xpath.XPathExpressionException;

/**
 * One generator of toolchain project files. ProjectBuilder runs its steps in this order:
 * findNeddedFiles, setNeddedFiles, filterData, generateNeddedFiles, generateProjectFiles,
 * saveGenerateFiles.
 */
public abstract class ProjectFilesGenerator implements EngineConstants {

	/** Collects the files the project needs (generated sources, library files). */
	public abstract void findNeddedFiles() throws IOException, XPathExpressionException;

	/** Hands the collected files to the generator's model. */
	public abstract void setNeddedFiles() throws IOException, XPathExpressionException;

	/** Adds what depends on the device and the toolchain (defines...). */
	public abstract void filterData() throws IOException, XPathExpressionException;

	/** Writes the intermediate files the project files are built from. */
	public abstract void generateNeddedFiles() throws IOException, XPathExpressionException;

	/** Writes the toolchain project files. */
	public abstract void generateProjectFiles() throws IOException, XPathExpressionException;

	/** Records what was used, for the next generation. */
	public abstract void saveGenerateFiles() throws IOException, XPathExpressionException;
}

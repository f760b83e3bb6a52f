package com.st.microxplorer.plugins.projectmanager.engine;

import com.st.microxplorer.plugins.projectmanager.gui.GuiConstants;

import java.io.IOException;

import javax.xml.xpath.XPathExpressionException;

/**
 * Runs project creation off the calling thread. Errors are printed here; ProjectBuilder keeps its
 * status false for them and shows that the code could not be generated.
 */
public class GenerateProjectThread extends Thread implements GuiConstants, EngineConstants {

	private ProjectBuilder projectBuilder;
	private Boolean generateProjectOption; 	
	
	public GenerateProjectThread(ProjectBuilder projectBuilder, boolean generateProject) {
		this.projectBuilder = projectBuilder;
		this.generateProjectOption = generateProject;
	}
	
	
	@Override
	public void run() {
				
		try {
			projectBuilder.createProject(generateProjectOption);							
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}		
				
	}
	

}

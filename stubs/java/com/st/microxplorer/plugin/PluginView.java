// Stand-in of the host program: the base class of every plug-in view. The host calls these methods
// on load, save, import, exit and report; the defaults do nothing.
package com.st.microxplorer.plugin;

import com.lowagie.text.Document;

import java.io.PrintWriter;
import java.util.List;

import javax.swing.JTabbedPane;

public abstract class PluginView implements PluginViewConstants {

	public abstract String getName();

	public void loadConfig(String path) { }

	public void saveConfig(String path) { }

	public void importConfig(String path) { }

	public void addToMenuBar(IPluginMenuBar clMainMenu) { }

	public void addToToolBar(IPluginToolBar clToolBar) { }

	public void addToOutputTab(JTabbedPane outputTab) { }

	public boolean isBusy() {
		return false;
	}

	public String getBusyText() {
		return "";
	}

	public void skipToError(String error) { }

	public boolean isVisible() {
		return false;
	}

	public void resize() { }

	/** Adds the plug-in's chapters after chapter iChapterNb and returns the last chapter number. */
	public int generatePdfReport(Document clDocument, int iChapterNb) {
		return iChapterNb;
	}

	public boolean generateTextReport(PrintWriter clOut) {
		return true;
	}

	public List<String> generateCode(String strPathFile) {
		return null;
	}

	/** Numbered requests between the host and its plug-ins; null when the task is unknown. */
	public Object getSpecificTask(int iTypeTask, Object clParamTask) {
		return null;
	}
}

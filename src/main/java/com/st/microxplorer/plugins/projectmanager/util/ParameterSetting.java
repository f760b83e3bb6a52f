package com.st.microxplorer.plugins.projectmanager.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An INI file (such as the project's .mxproject): "[Section]" lines, each followed by its
 * "Key=Value" lines. Sections and keys keep the order in which they were first read or set.
 */
public class ParameterSetting {

	/** Name of the file, set by load */
	private String m_sFileName;

	/** Sections, each a map of key to value */
	private Map<String, Map<String, String>> m_clSections;

	public ParameterSetting() {
		m_clSections = new LinkedHashMap<String, Map<String, String>>();
	}

	/**
	 * Forgets the previous content and reads the file. A missing file leaves it empty.
	 * @param sFileName the file name
	 * @return false when the file exists but cannot be read
	 */
	public boolean load(String sFileName) {
		boolean bRet = true;
		String sLine;
		String sSection = "";

		m_sFileName = sFileName;
		m_clSections.clear();

		if (new File(sFileName).isFile()) {
			try (BufferedReader clReader = new BufferedReader(new FileReader(sFileName))) {
				while ((sLine = clReader.readLine()) != null) {
					sLine = sLine.trim();
					if (sLine.startsWith("[") && sLine.endsWith("]")) {
						sSection = sLine.substring(1, sLine.length() - 1);
					}
					// Only the first "=" splits, so a value may hold more of them.
					else if (sLine.contains("=")) {
						int iIndex = sLine.indexOf("=");
						setProperty(sSection, sLine.substring(0, iIndex), sLine.substring(iIndex + 1));
					}
				}
			} catch (IOException e) {
				System.err.println("Project Manager : cannot read " + sFileName + " (" + e.getMessage() + ")");
				bRet = false;
			}
		}
		return bRet;
	}

	/**
	 * Writes every section to the file given to load.
	 * @return false when the file cannot be written
	 */
	public boolean save() {
		boolean bRet = true;

		try (PrintWriter clWriter = new PrintWriter(new FileWriter(m_sFileName))) {
			for (Map.Entry<String, Map<String, String>> clSection : m_clSections.entrySet()) {
				clWriter.println("[" + clSection.getKey() + "]");
				for (Map.Entry<String, String> clKey : clSection.getValue().entrySet()) {
					clWriter.println(clKey.getKey() + "=" + clKey.getValue());
				}
				clWriter.println();
			}
		} catch (IOException e) {
			System.err.println("Project Manager : cannot write " + m_sFileName + " (" + e.getMessage() + ")");
			bRet = false;
		}
		return bRet;
	}

	public String getProperty(String sSection, String sKey, String sDefault) {
		Map<String, String> clKeys = m_clSections.get(sSection);
		if ((clKeys == null) || !clKeys.containsKey(sKey)) {
			return sDefault;
		}
		return clKeys.get(sKey);
	}

	public void setProperty(String sSection, String sKey, String sValue) {
		Map<String, String> clKeys = m_clSections.get(sSection);
		if (clKeys == null) {
			clKeys = new LinkedHashMap<String, String>();
			m_clSections.put(sSection, clKeys);
		}
		clKeys.put(sKey, sValue);
	}
}

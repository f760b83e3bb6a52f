package com.st.microxplorer.codegenerator;

/**
 * Stand-in of the host program's code generator: one firmware repository file of a component,
 * named relative to the firmware package folder with "/".
 */
public class MwFile {

	private String category;
	private String condition;
	private String fullName;

	public MwFile(String category, String condition, String fullName) {
		this.category = category;
		this.condition = condition;
		this.fullName = fullName;
	}

	/**
	 * "source" or "header"
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * null when the file is used by every toolchain
	 */
	public String getCondition() {
		return condition;
	}

	public String getFullName() {
		return fullName;
	}
}

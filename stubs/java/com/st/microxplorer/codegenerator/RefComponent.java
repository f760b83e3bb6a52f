package com.st.microxplorer.codegenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in of the host program's code generator: the firmware repository files that one used IP
 * group (e.g. "GPIO", "USART", "FREERTOS") needs.
 */
public class RefComponent {

	private String cGroup;
	private String cVersion;
	private String description;
	private List<MwFile> files = new ArrayList<MwFile>();

	public RefComponent(String cGroup, String cVersion, String description) {
		this.cGroup = cGroup;
		this.cVersion = cVersion;
		this.description = description;
	}

	public String getcGroup() {
		return cGroup;
	}

	public String getcVersion() {
		return cVersion;
	}

	public String getDescription() {
		return description;
	}

	public List<MwFile> getFiles() {
		return files;
	}
}

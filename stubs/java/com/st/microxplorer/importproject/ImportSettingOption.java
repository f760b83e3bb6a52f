// Stand-in of the host program: one option of the Import Project dialog, shown as a check box
// (enabled while available).
package com.st.microxplorer.importproject;

public class ImportSettingOption {
	private String m_sName;
	private boolean m_bChecked = false;
	private boolean m_bAvailable = false;

	public ImportSettingOption(String sName) {
		m_sName = sName;
	}

	public String getName() {
		return m_sName;
	}

	public boolean isChecked() {
		return m_bChecked;
	}

	public void setChecked(boolean bChecked) {
		m_bChecked = bChecked;
	}

	public boolean isAvailable() {
		return m_bAvailable;
	}

	public void setAvailable(boolean bAvailable) {
		m_bAvailable = bAvailable;
	}
}

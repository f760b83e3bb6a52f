// Stand-in of the host program: the user preferences, kept with java.util.prefs.
package com.st.microxplorer.maingui;

import java.util.prefs.Preferences;

public class PreferencesAccessor {
	private Preferences m_clPreferences = Preferences.userNodeForPackage(PreferencesAccessor.class);

	public String readString(String sKey, String sDefault) {
		return m_clPreferences.get(sKey, sDefault);
	}

	public void writeString(String sKey, String sValue) {
		m_clPreferences.put(sKey, sValue);
	}
}

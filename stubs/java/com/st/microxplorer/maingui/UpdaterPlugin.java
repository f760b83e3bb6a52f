// Stand-in of the host program: the firmware updater plug-in, reduced to the firmware repository
// folder. Each folder of the repository is a package ("Xx_FW_F4_V1.16.0" is "Xx FW_F4 V1.16.0").
// There is no server, so downloads and connection checks fail.
package com.st.microxplorer.maingui;

import com.st.microxplorer.plugin.PluginView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class UpdaterPlugin extends PluginView {
	/** The package of the loaded project (task 7), empty when none. */
	private String m_sProjectPackage = "";

	@Override
	public String getName() {
		return "Updater";
	}

	/** The repository folder: the "host.repository" system property, else stubs/repository. */
	static String getRepository() {
		return new File(System.getProperty("host.repository", "stubs/repository")).getAbsolutePath();
	}

	/**
	 * Tasks: 1 and 2 the packages of a series ("F4"), newest first; 3 the repository folder; 4 the
	 * status of a package (1 there and newest, 4 there but not the newest, 0 missing); 7 the same,
	 * remembered as the project's package ("" forgets it and gives 0); 11 true when the project's
	 * package is the newest (or none is remembered); 5, 6, 8, 10 false and 12 a failed download.
	 */
	@Override
	public Object getSpecificTask(int iTypeTask, Object clParamTask) {
		switch (iTypeTask) {
		case 1:
		case 2: return getPackages((String) clParamTask);
		case 3: return getRepository();
		case 4: return getStatus((String) clParamTask);
		case 7: m_sProjectPackage = (String) clParamTask;
			return m_sProjectPackage.isEmpty() ? 0 : getStatus(m_sProjectPackage);
		case 11: return m_sProjectPackage.isEmpty() || (getStatus(m_sProjectPackage) == 1);
		case 12: return Collections.singletonList((Object) 0);
		default: return Boolean.FALSE;
		}
	}

	private List<String> getPackages(String sSeries) {
		List<String> sPackages = new ArrayList<String>();
		File[] clFolders = new File(getRepository()).listFiles(File::isDirectory);
		if (clFolders != null) {
			for (File clFolder : clFolders) {
				if (clFolder.getName().contains("_FW_" + sSeries + "_V")) {
					sPackages.add(clFolder.getName().replace("_FW_", " FW_").replace("_V", " V"));
				}
			}
		}
		sPackages.sort((sA, sB) -> compareVersions(sB, sA));
		return sPackages;
	}

	/** Compares the numbers after the last " V" of two package names. */
	private static int compareVersions(String sA, String sB) {
		String[] sPartsA = sA.substring(sA.lastIndexOf(" V") + 2).split("[^0-9]+");
		String[] sPartsB = sB.substring(sB.lastIndexOf(" V") + 2).split("[^0-9]+");
		for (int i = 0; i < Math.min(sPartsA.length, sPartsB.length); i++) {
			int iDiff = Integer.parseInt(sPartsA[i]) - Integer.parseInt(sPartsB[i]);
			if (iDiff != 0) {
				return iDiff;
			}
		}
		return sPartsA.length - sPartsB.length;
	}

	private int getStatus(String sPackage) {
		int iStart = sPackage.indexOf("FW_") + 3;
		int iEnd = sPackage.lastIndexOf(" V");
		if ((iStart < 3) || (iEnd < iStart)) {
			return 0;
		}
		int iIndex = getPackages(sPackage.substring(iStart, iEnd)).indexOf(sPackage);
		return (iIndex == -1) ? 0 : ((iIndex == 0) ? 1 : 4);
	}
}

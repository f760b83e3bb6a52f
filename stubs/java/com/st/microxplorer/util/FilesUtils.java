// Stand-in of the host program: file name helpers.
package com.st.microxplorer.util;

import java.io.File;

public class FilesUtils {
	/** Replaces the extension of the last name of the path ("a/Demo.ioc", ".txt" gives "a/Demo.txt"). */
	public static String changeExtension(String sPath, String sExtension) {
		int iDot = sPath.lastIndexOf('.');
		if (iDot <= sPath.lastIndexOf(File.separatorChar) || iDot <= sPath.lastIndexOf('/')) {
			iDot = sPath.length();
		}
		return sPath.substring(0, iDot) + sExtension;
	}
}

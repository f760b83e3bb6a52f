// Stand-in of the host program: the typed commands. Plug-ins and the host register commands by
// name (one or more words); runCommand runs one typed line and prints "OK" or "KO".
package com.st.microxplorer.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommandLineManager {
	private static class Command {
		String sHelp;
		int iNbArgs;
		CommandLineListener clListener;
	}

	private static Map<String, Command> m_clCommands = new LinkedHashMap<String, Command>();

	/** Registers a command; a later one with the same name replaces it. */
	public static synchronized void addCommand(String sName, String sHelp, int iNbArgs, CommandLineListener clListener) {
		Command clCommand = new Command();
		clCommand.sHelp = sHelp;
		clCommand.iNbArgs = iNbArgs;
		clCommand.clListener = clListener;
		m_clCommands.put(sName, clCommand);
	}

	/**
	 * Runs one line: the longest command name it starts with, then its arguments (words, or text in
	 * double quotes). Fewer arguments than the command needs print its help. Prints and returns the
	 * result.
	 */
	public static boolean runCommand(String sLine) {
		String sName = null;
		Command clCommand;
		synchronized (CommandLineManager.class) {
			for (String sKey : m_clCommands.keySet()) {
				if ((sLine.equals(sKey) || sLine.startsWith(sKey + " ")) && ((sName == null) || (sKey.length() > sName.length()))) {
					sName = sKey;
				}
			}
			clCommand = (sName == null) ? null : m_clCommands.get(sName);
		}
		boolean bRet = false;
		if (clCommand == null) {
			System.out.println("Unknown command: " + sLine);
		} else {
			List<String> sArgs = new ArrayList<String>();
			Matcher clMatcher = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(sLine.substring(sName.length()));
			while (clMatcher.find()) {
				sArgs.add(clMatcher.group(1) != null ? clMatcher.group(1) : clMatcher.group(2));
			}
			if (sArgs.size() < clCommand.iNbArgs) {
				System.out.println("Usage: " + clCommand.sHelp);
			} else {
				try {
					bRet = clCommand.clListener.onCommandEntered(sArgs.toArray(new String[0]));
				} catch (RuntimeException clException) {
					System.out.println(clException);
				}
			}
		}
		System.out.println(bRet ? "OK" : "KO");
		return bRet;
	}
}

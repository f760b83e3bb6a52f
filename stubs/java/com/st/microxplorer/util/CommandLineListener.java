// Stand-in of the host program: the action of one typed command.
package com.st.microxplorer.util;

public interface CommandLineListener {
	/** Runs the command with the words typed after its name; true when it succeeded. */
	boolean onCommandEntered(String[] args);
}

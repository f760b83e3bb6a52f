// Stand-in of the host program: the constants interface every plug-in view implements. The plug-in
// uses none of its constants, so it is empty here.
package com.st.microxplorer.plugin;

public interface PluginViewConstants {
}

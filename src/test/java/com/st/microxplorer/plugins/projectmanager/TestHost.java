package com.st.microxplorer.plugins.projectmanager;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.util.CommandLineManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * What the tests share: the host stand-in started once, its menus, copies of the example project,
 * and the components and dialogs of its windows, answered from another thread.
 */
public final class TestHost {
	private TestHost() {
	}

	/** Starts the host stand-in once for all the test classes; gives the plug-in it loaded. */
	public static ProjectManagerView startHost() {
		if (STM32CubeMX.getMainFrame() == null) {
			ProjectManagerView.main(new String[0]);
		}
		ProjectManagerView clView = null;
		for (PluginView clPlugin : PluginManage.getPlugins()) {
			if (clPlugin instanceof ProjectManagerView) {
				clView = (ProjectManagerView) clPlugin;
			}
		}
		return clView;
	}

	/** A menu of the host window's menu bar. */
	public static JMenu menu(String sText) {
		JMenuBar clBar = STM32CubeMX.getMainFrame().getJMenuBar();
		for (int i = 0; i < clBar.getMenuCount(); i++) {
			if (clBar.getMenu(i).getText().equals(sText)) {
				return clBar.getMenu(i);
			}
		}
		throw new AssertionError("no menu " + sText);
	}

	public static JMenuItem menuItem(String sMenu, String sText) {
		for (Component clItem : menu(sMenu).getMenuComponents()) {
			if ((clItem instanceof JMenuItem) && ((JMenuItem) clItem).getText().equals(sText)) {
				return (JMenuItem) clItem;
			}
		}
		throw new AssertionError("no menu item " + sText);
	}

	/** Copies the example project (stubs/example/Demo.ioc) to the file, with some properties set (or removed, with null). */
	public static File copyExample(Path clTarget, String... sKeyValues) throws IOException {
		Files.createDirectories(clTarget.getParent());
		Files.copy(Path.of("stubs/example/Demo.ioc"), clTarget, StandardCopyOption.REPLACE_EXISTING);
		edit(clTarget.toFile(), sKeyValues);
		return clTarget.toFile();
	}

	/** Copies the example project as copyExample does, and loads the copy with "config load". */
	public static File loadExample(Path clTarget, String... sKeyValues) throws IOException {
		File clFile = copyExample(clTarget, sKeyValues);
		assertTrue(CommandLineManager.runCommand("config load " + clFile), clFile.getPath());
		return clFile;
	}

	/** Sets (or removes, with null) properties of a project file. */
	public static void edit(File clFile, String... sKeyValues) throws IOException {
		Properties clProperties = read(clFile);
		for (int i = 0; i < sKeyValues.length; i += 2) {
			if (sKeyValues[i + 1] == null) {
				clProperties.remove(sKeyValues[i]);
			} else {
				clProperties.setProperty(sKeyValues[i], sKeyValues[i + 1]);
			}
		}
		try (OutputStream clOut = new FileOutputStream(clFile)) {
			clProperties.store(clOut, null);
		}
	}

	public static Properties read(File clFile) throws IOException {
		Properties clProperties = new Properties();
		try (InputStream clIn = new FileInputStream(clFile)) {
			clProperties.load(clIn);
		}
		return clProperties;
	}

	/** The components of this type in a container and in the containers it holds, depth first. */
	public static <T> List<T> components(Container clContainer, Class<T> clType) {
		List<T> clList = new ArrayList<T>();
		for (Component clComponent : clContainer.getComponents()) {
			if (clType.isInstance(clComponent)) {
				clList.add(clType.cast(clComponent));
			}
			if (clComponent instanceof Container) {
				clList.addAll(components((Container) clComponent, clType));
			}
		}
		return clList;
	}

	/** The showing windows of this type. */
	public static <T extends Window> List<T> showing(Class<T> clType) {
		List<T> clList = new ArrayList<T>();
		for (Window clWindow : Window.getWindows()) {
			if (clType.isInstance(clWindow) && clWindow.isShowing()) {
				clList.add(clType.cast(clWindow));
			}
		}
		return clList;
	}

	/** Clicks the button later (it may open a modal dialog); false when the container has no such button. */
	public static boolean click(Container clContainer, String sButton) {
		for (JButton clButton : components(clContainer, JButton.class)) {
			if (sButton.equals(clButton.getText())) {
				SwingUtilities.invokeLater(clButton::doClick);
				return true;
			}
		}
		return false;
	}

	/**
	 * Clicks the button of the dialog, after ticking the check boxes of an option pane (the import
	 * options); gives the option pane's message, or the dialog's title, or null without that button.
	 */
	public static String answer(JDialog clDialog, String sButton) {
		String sMessage = clDialog.getTitle();
		for (JOptionPane clPane : components(clDialog, JOptionPane.class)) {
			sMessage = String.valueOf(clPane.getMessage());
			for (JCheckBox clBox : components(clDialog, JCheckBox.class)) {
				clBox.setSelected(true);
			}
		}
		return click(clDialog, sButton) ? sMessage : null;
	}

	/** Closes an option pane's dialog from its title bar, later; gives its message, or null for another dialog. */
	public static String close(JDialog clDialog) {
		for (JOptionPane clPane : components(clDialog, JOptionPane.class)) {
			SwingUtilities.invokeLater(() -> clDialog.dispatchEvent(new WindowEvent(clDialog, WindowEvent.WINDOW_CLOSING)));
			return String.valueOf(clPane.getMessage());
		}
		return null;
	}

	/** Fills the name and location of the Project Settings dialog and clicks Ok; gives its title. */
	public static String saveAs(JDialog clSettings, String sName, String sLocation) {
		for (JTextField clField : components(clSettings, JTextField.class)) {
			if ("Project Name".equals(clField.getName())) {
				clField.setText(sName);
			}
			if ("Project Location".equals(clField.getName())) {
				clField.setText(sLocation);
			}
		}
		return answer(clSettings, "Ok");
	}

	/** Picks the file in the dialog's file chooser, later; gives its name, or null without a file chooser. */
	public static String pick(JDialog clDialog, File clFile) {
		for (JFileChooser clChooser : components(clDialog, JFileChooser.class)) {
			SwingUtilities.invokeLater(() -> {
				clChooser.setSelectedFile(clFile);
				clChooser.approveSelection();
			});
			return clFile.getName();
		}
		return null;
	}

	/** Clicks the button of the next dialog, from another thread; see answer(JDialog, String). */
	public static CompletableFuture<String> answer(String sButton) {
		return answer(clDialog -> answer(clDialog, sButton));
	}

	/**
	 * Handles the next dialogs in turn, from another thread: a showing dialog is handled once the
	 * handler gives something for it (not null), waiting a minute at most for each. Gives what the
	 * last handler gave, or null when its dialog did not come.
	 */
	@SafeVarargs
	public static CompletableFuture<String> answer(Function<JDialog, String>... clHandlers) {
		return CompletableFuture.supplyAsync(() -> {
			String sAnswer = null;
			for (Function<JDialog, String> clHandler : clHandlers) {
				sAnswer = null;
				for (int i = 0; (i < 1200) && (sAnswer == null); i++) {
					for (JDialog clDialog : showing(JDialog.class)) {
						if (sAnswer == null) {
							sAnswer = clHandler.apply(clDialog);
						}
					}
					try {
						Thread.sleep(50);
					} catch (InterruptedException clException) {
						return null;
					}
				}
			}
			return sAnswer;
		});
	}
}

/*
 * Drives the plug-in through the host's menus, tool bar and command line. Each test works on
 * copies of the example project made by ioc in one shared temporary folder, acts through menu
 * items on the Swing thread or through run (which captures what a command prints), and checks menu
 * states, OK/KO endings, dialog texts and saved .ioc properties. startHost fetches the view and
 * main panel once, and closeProject closes the loaded project after every test. Dialog answers are
 * registered with answer before the action that opens them, and their futures are read with
 * timeouts.
 */
package com.st.microxplorer.plugins.projectmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.st.microxplorer.plugins.projectmanager.TestHost.*;

import com.st.microxplorer.maingui.MainPanel;
import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.util.CommandLineManager;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the plug-in in its host window (the host stand-in): the Project menu, load and save,
 * the checks on load (task 1), import, the typed commands and exit. Dialogs are answered from
 * another thread.
 */
class ProjectManagerViewTest {
	private static final String FW = "ProjectManager.FirmwarePackage";
	/**
	 * The package version that Migrate moves a project to, and that a save then writes.
	 */
	private static final String NEWEST = "STM32Cube FW_F4 V1.16.0";
	/**
	 * An installed but not newest version, which triggers the "not the latest version" question.
	 */
	private static final String OLDER = "STM32Cube FW_F4 V1.15.0";

	@TempDir
	static Path tmp;
	static ProjectManagerView view;
	static MainPanel panel;

	@BeforeAll
	static void startHost() {
		view = TestHost.startHost();
		panel = STM32CubeMX.getIMainFrame().getMainPanel();
	}

	@AfterEach
	void closeProject() {
		panel.closeProject();
	}

	@Test
	void projectMenuFollowsTheLoadedConfiguration() throws Exception {
		JMenu clMenu = menu("Project");
		// Items 0, 1 and 3 are Generate Code, Generate Report and Settings, matching assertStates.
		assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK), clMenu.getItem(0).getAccelerator());
		assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK), clMenu.getItem(1).getAccelerator());
		assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.ALT_DOWN_MASK), clMenu.getItem(3).getAccelerator());
		assertStates(false, false, false);

		File clDemo = ioc("Demo");
		// The chooser is modal, so it is answered from another thread while invokeAndWait waits
		// for the click to return.
		CompletableFuture<String> clChooser = answer(clChooserDialog -> pick(clChooserDialog, clDemo));
		SwingUtilities.invokeAndWait(menuItem("File", "Load Project...")::doClick);
		assertNotNull(clChooser.get(20, TimeUnit.SECONDS));
		assertStates(true, true, true);

		// the freeze shows from the next update on
		assertTrue(run("disable project generate true").endsWith("OK"));
		assertStates(true, true, true);
		run("config load " + ioc("Demo"));
		assertStates(false, true, true);
		run("disable project generate false");

		run("config load " + ioc("NoHal", "Mcu.HALSupported", "false"));
		// Without HAL support, Generate stays enabled but Settings is disabled.
		assertStates(true, true, false);
		SwingUtilities.invokeAndWait(menuItem("File", "Close Project")::doClick);
		assertStates(false, false, false);
	}

	@Test
	void saveWritesBackWhatLoadRead() throws Exception {
		File clDemo = ioc("Demo");
		run("config load " + clDemo);
		File clCopy = tmp.resolve("Copy").resolve("Demo.ioc").toFile();
		assertTrue(run("config save " + clCopy).endsWith("OK"));
		Properties clBefore = read(clDemo);
		Properties clAfter = read(clCopy);
		// Only the original's keys are compared, so extra keys written by the save are allowed.
		for (String sKey : clBefore.stringPropertyNames()) {
			assertEquals(clBefore.getProperty(sKey), clAfter.getProperty(sKey), sKey);
		}

		run("project set stacksize 0x800");
		// Save Project writes to the file last saved by "config save", which is the copy.
		SwingUtilities.invokeAndWait(menuItem("File", "Save Project")::doClick);
		assertEquals("0x800", read(clCopy).getProperty("ProjectManager.StackSize"));

		// a complete project: the plug-in's settings dialog saves as (task 2)
		CompletableFuture<String> clDialog = answer("Cancel");
		// Cancelled, so nothing is written.
		SwingUtilities.invokeAndWait(menuItem("File", "Save Project As...")::doClick);
		assertEquals("Project Settings", clDialog.get(20, TimeUnit.SECONDS));

		// an incomplete one (no firmware package): the host asks for the file
		run("config load " + ioc("NoFirmware", FW, ""));
		File clOther = tmp.resolve("Other.ioc").toFile();
		CompletableFuture<String> clChooser = answer(clChooserDialog -> pick(clChooserDialog, clOther));
		SwingUtilities.invokeAndWait(menuItem("File", "Save Project As...")::doClick);
		clChooser.get(20, TimeUnit.SECONDS);
		assertEquals("STM32F407VGTx", read(clOther).getProperty("Mcu.Name"));
	}

	@Test
	void loadStopsOnFilesTask1Refuses() throws Exception {
		File clBad = tmp.resolve("bad.ioc").toFile();
		Files.writeString(clBad.toPath(), "a=\\u00zz");
		String sOut = load(clBad, "OK");
		assertTrue(sOut.contains("does not seem to be a valid Project file") && sOut.endsWith("KO"), sOut);
		sOut = load(ioc("High", "ProjectManager.FileMxVersion", "4.17.0"), "OK");
		assertTrue(sOut.contains("The version of the current IOC is too high") && sOut.endsWith("KO"), sOut);
		assertStates(false, false, false);
	}

	@Test
	void versionToIntThroughTask1() throws Exception {
		// only major and minor count, and a version that does not read as two numbers is not checked
		for (String sVersion : new String[] { "4.16.9", "4", "4.x", "0.0.0" }) {
			// "4.16.9" passes because only 4.16 is compared. "4" and "4.x" do not read as two
			// numbers, so they are not checked.
			assertEquals(Boolean.TRUE, view.getSpecificTask(1, ioc("V", "ProjectManager.FileMxVersion", sVersion).getPath()), sVersion);
		}
		// nor is the version of a file without firmware package
		assertEquals(Boolean.TRUE, view.getSpecificTask(1, ioc("V", "ProjectManager.FileMxVersion", "9.0", FW, "").getPath()));
		for (String sVersion : new String[] { "4.17.0", "5_0" }) {
			CompletableFuture<String> clDialog = answer("OK");
			// Refused versions return FALSE and show a dialog containing "too high".
			assertEquals(Boolean.FALSE, view.getSpecificTask(1, ioc("V", "ProjectManager.FileMxVersion", sVersion).getPath()), sVersion);
			assertTrue(clDialog.get(20, TimeUnit.SECONDS).contains("too high"));
		}
	}

	@Test
	void missingFirmwarePackageIsMigratedOrStopsTheLoad() throws Exception {
		File clFile = ioc("Missing", FW, "STM32Cube FW_F4 V1.99.0");
		String sOut = load(clFile, "Cancel");
		assertTrue(sOut.contains("is not available in your") && sOut.endsWith("KO"), sOut);
		// no server: setting the connection does not make it available
		assertTrue(load(clFile, "Set Connection").endsWith("KO"));
		// Migrate completes the load and marks the project modified, so only a save writes NEWEST
		// to the file.
		assertTrue(load(clFile, "Migrate").endsWith("OK"));
		assertTrue(panel.isModified());
		run("config save " + clFile);
		assertEquals(NEWEST, read(clFile).getProperty(FW));
	}

	@Test
	void olderFirmwarePackageIsKeptOrMigrated() throws Exception {
		// an import with nothing loaded does not pass into the next load
		run("project import");
		File clFile = ioc("Older", FW, OLDER);
		String sOut = load(clFile, "Cancel");
		assertTrue(sOut.contains("is not the latest version") && sOut.endsWith("KO"), sOut);
		// kept: the load saves again, and the project no longer asks
		assertTrue(load(clFile, "Continue").endsWith("OK"));
		assertEquals("false", read(clFile).getProperty("ProjectManager.AskForMigrate"));
		assertEquals(OLDER, read(clFile).getProperty(FW));
		assertTrue(run("config load " + clFile).endsWith("OK"));
		run("config save " + clFile);
		assertEquals("false", read(clFile).getProperty("ProjectManager.AskForMigrate"));

		File clOther = ioc("Older2", FW, OLDER);
		assertTrue(load(clOther, "Migrate").endsWith("OK"));
		run("config save " + clOther);
		assertEquals(NEWEST, read(clOther).getProperty(FW));
	}

	@Test
	void importTakesTheOtherProjectSettings() throws Exception {
		run("config load " + ioc("Demo"));
		File clOther = ioc("Other", "ProjectManager.TargetToolchain", "MDK-ARM V5", "ProjectManager.HeapSize", "0x1000");
		// Two dialogs in order: the chooser picks the other project, then a confirmation is
		// answered OK.
		CompletableFuture<String> clDialogs = answer(clChooserDialog -> pick(clChooserDialog, clOther), clDialog -> answer(clDialog, "OK"));
		SwingUtilities.invokeAndWait(menuItem("File", "Import Project...")::doClick);
		assertNotNull(clDialogs.get(20, TimeUnit.SECONDS));
		assertEquals("custom", Mcu.getMcu().getBoardName());
		assertTrue(panel.isModified());
		assertEquals("0x1000\nOK", run("project get heapsize"));
		// no file yet: Generate Code saves it as first
		String sLocation = tmp.resolve("imported").toString();
		// With no file yet, Generate Code first opens the settings dialog, which saveAs fills with
		// name and location; the end dialog is then closed. invokeLater leaves the test thread
		// free to wait on both.
		clDialogs = answer(clSettings -> saveAs(clSettings, "Imported", sLocation), clEnd -> answer(clEnd, "Close"));
		SwingUtilities.invokeLater(menu("Project").getItem(0)::doClick);
		assertTrue(clDialogs.get(60, TimeUnit.SECONDS).contains("successfully generated"));
		File clFolder = new File(sLocation, "Imported");
		assertEquals("MDK-ARM V5", read(new File(clFolder, "Imported.ioc")).getProperty("ProjectManager.TargetToolchain"));
		assertTrue(new File(clFolder, "MDK-ARM/Imported.uvprojx").isFile());
		File clSaved = tmp.resolve("Imported.ioc").toFile();

		// the command imports the loaded file's settings
		run("config load " + ioc("Demo"));
		assertTrue(run("project import").endsWith("OK"));
		assertEquals("custom", Mcu.getMcu().getBoardName());
		assertTrue(panel.isModified());
		run("config save " + clSaved);
		assertEquals("Untitled", read(clSaved).getProperty("ProjectManager.ProjectName"));
		assertEquals("EWARM", read(clSaved).getProperty("ProjectManager.TargetToolchain"));
	}

	@Test
	void typedCommandsSetTheProject() throws Exception {
		run("config load " + ioc("Demo"));
		assertTrue(run("project name Blinky").endsWith("OK"));
		// the name is appended, the folder made and the project saved there
		String sBase = tmp.resolve("work").toString();
		// The project name is appended to the given base, and the .ioc is saved there.
		assertTrue(run("project path " + sBase).endsWith("OK"));
		File clSaved = new File(sBase, "Blinky/Blinky.ioc");
		assertEquals("Blinky", read(clSaved).getProperty("ProjectManager.ProjectName"));
		// a path ending with the name is kept, even when only its last letters are the name
		assertTrue(run("project path " + sBase + File.separator + "MyBlinky").endsWith("OK"));
		assertTrue(new File(sBase, "MyBlinky/Blinky.ioc").isFile());

		String sOut = run("project toolchain Keil");
		// An unknown toolchain prints KO with the valid names, MDK-ARM V5 among them. The
		// lower-case "sw4stm32" is accepted and saved as SW4STM32.
		assertTrue(sOut.contains("Invalid toolchain") && sOut.contains("MDK-ARM V5") && sOut.endsWith("KO"), sOut);
		assertTrue(run("project toolchain sw4stm32").endsWith("OK"));
		assertTrue(run("project toolchainlocation " + sBase + File.separator + "tools").endsWith("OK"));
		// Setting the toolchain location creates that folder.
		assertTrue(new File(sBase, "tools").isDirectory());
		// only "1" switches these on
		run("project couplefilesbyip 1");
		// "yes" is not "1", so UnderRoot stays false in the saved file.
		run("project generateunderroot yes");
		assertEquals("OK", run("project set heapsize 0x1234"));
		assertEquals("0x1234\nOK", run("project get heapsize"));
		assertEquals("OK", run("project set stacksize 0x2345"));
		assertEquals("0x2345\nOK", run("project get stacksize"));
		run("config save " + clSaved);
		Properties clProperties = read(clSaved);
		assertEquals("SW4STM32", clProperties.getProperty("ProjectManager.TargetToolchain"));
		assertEquals(sBase + File.separator + "tools", clProperties.getProperty("ProjectManager.ToolChainLocation"));
		assertEquals("true", clProperties.getProperty("ProjectManager.CoupleFile"));
		assertEquals("false", clProperties.getProperty("ProjectManager.UnderRoot"));
		assertEquals("0x1234", clProperties.getProperty("ProjectManager.HeapSize"));
		assertEquals("0x2345", clProperties.getProperty("ProjectManager.StackSize"));

		assertEquals("OK", run("project save any"));
		assertEquals("cft", Mcu.getMcu().getProperty("ProjectManager.ProjectName", ""));
	}

	@Test
	void exitIsRefusedWhileGenerating() throws Exception {
		run("config load " + ioc("Busy"));
		CompletableFuture<String> clEnd = answer("Close");
		PrintStream clOld = System.out;
		// PrintStream methods lock the stream itself, so holding this monitor makes the generation
		// thread block on its first print and stay busy.
		PrintStream clOut = new PrintStream(new ByteArrayOutputStream(), true);
		System.setOut(clOut);
		try {
			// the generation stays busy while it waits to print
			synchronized (clOut) {
				SwingUtilities.invokeLater(menu("Project").getItem(0)::doClick);
				// Polls for up to 400 × 50 ms = 20 s until generation reports busy.
				for (int i = 0; (i < 400) && !view.isBusy(); i++) {
					Thread.sleep(50);
				}
				assertTrue(view.isBusy());
				CompletableFuture<String> clRefused = answer("OK");
				// Exit is refused, and the dialog it shows carries exactly the view's busy text.
				assertFalse(panel.exit());
				assertEquals(view.getBusyText(), clRefused.get(20, TimeUnit.SECONDS));
			}
			// After the lock is released, generation prints, finishes and shows its end dialog,
			// answered Close.
			assertNotNull(clEnd.get(60, TimeUnit.SECONDS));
		} finally {
			System.setOut(clOld);
		}
		assertFalse(view.isBusy());
	}

	/** The example project with some properties changed, as <name>/<name>.ioc in the temporary folder. */
	private static File ioc(String sName, String... sKeyValues) throws IOException {
		// Unlike GenerateCodeTest, the file is named after its folder: "Older" gives
		// Older/Older.ioc.
		return copyExample(tmp.resolve(sName).resolve(sName + ".ioc"), sKeyValues);
	}

	/** Runs a typed line as -s and -i do; gives what it printed (ending with OK or KO). */
	private static String run(String sLine) {
		PrintStream clOld = System.out;
		ByteArrayOutputStream clBytes = new ByteArrayOutputStream();
		// System.out is swapped only for this command and restored in finally. The trimmed,
		// CR-free text ends with OK or KO, for example "0x1000\nOK" for "project get heapsize".
		System.setOut(new PrintStream(clBytes, true));
		try {
			CommandLineManager.runCommand(sLine);
		} finally {
			System.setOut(clOld);
		}
		return clBytes.toString().trim().replace("\r", "");
	}

	/** Loads with "config load", answering the dialog the load shows; gives its message and the output. */
	private static String load(File clFile, String sButton) throws Exception {
		// Registered first so the dialog raised during the load is answered. If none appears
		// within 20 s, get throws TimeoutException.
		CompletableFuture<String> clDialog = answer(sButton);
		String sOut = run("config load " + clFile);
		return clDialog.get(20, TimeUnit.SECONDS) + "\n" + sOut;
	}

	/** Generate Code, Generate Report and Settings in the Project menu, and the first two in its tool bar. */
	private static void assertStates(boolean bGenerate, boolean bReport, boolean bSettings) {
		JMenu clMenu = menu("Project");
		assertEquals(bGenerate, clMenu.getItem(0).isEnabled());
		assertEquals(bReport, clMenu.getItem(1).isEnabled());
		assertEquals(bSettings, clMenu.getItem(3).isEnabled());
		// Looks through the frame's tool bars for the one named "Project"; its first two buttons
		// must match Generate and Report. Finding none fails the test.
		for (JToolBar clBar : components(STM32CubeMX.getMainFrame().getContentPane(), JToolBar.class)) {
			if ("Project".equals(clBar.getName())) {
				Component[] clButtons = clBar.getComponents();
				assertEquals(bGenerate, ((AbstractButton) clButtons[0]).isEnabled());
				assertEquals(bReport, ((AbstractButton) clButtons[1]).isEnabled());
				return;
			}
		}
		throw new AssertionError("no Project tool bar");
	}
}

/*
 * Exercises the Project Settings dialog of the running host and the table and settings models
 * behind it. Each window is opened by a menu or button click queued with invokeLater, because its
 * modal dialog would block an invokeAndWait; await and waitFor then poll until it shows. Private
 * fields are read by reflection, edits go through invokeAndWait, and message boxes are found and
 * answered by polling. Results are checked in ProjectSettings, in CodeGenerator's static state,
 * and in .ioc files written on Ok or by "config save". closeAll hides leftover dialogs and resets
 * the static template state after each test, so tests do not leak into one another.
 */
package com.st.microxplorer.plugins.projectmanager.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.st.microxplorer.plugins.projectmanager.TestHost.*;

import com.st.microxplorer.codegenerator.CodeGenerator;
import com.st.microxplorer.codegenerator.fctDefinition;
import com.st.microxplorer.maingui.MainPanel;
import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.plugins.projectmanager.TestHost;
import com.st.microxplorer.plugins.projectmanager.model.ProjectSettings;
import com.st.microxplorer.util.CommandLineManager;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Project > Settings in the host window (the host stand-in): the Project, Code Generator, template
 * and Advanced Settings jobs, driven from the test thread while the modal dialogs wait; then the
 * checks of ProjectChoiceTab.save, the moves of ModeleTable and the function list string.
 */
@Timeout(value = 120, unit = TimeUnit.SECONDS, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ProjectSettingsDialogTest {
	/**
	 * Prefix of the project manager's keys in the .ioc properties.
	 */
	private static final String PM = "ProjectManager.";

	@TempDir
	static Path tmp;
	/**
	 * Kept so closeAll can close the loaded project.
	 */
	static MainPanel panel;

	@BeforeAll
	static void startHost() {
		TestHost.startHost();
		panel = STM32CubeMX.getIMainFrame().getMainPanel();
	}

	@AfterEach
	void closeAll() throws Exception {
		// Dialogs are hidden first, so a modal dialog left open by a failed test returns before
		// the project is closed.
		edt(() -> {
			for (JDialog clDialog : showing(JDialog.class)) {
				clDialog.setVisible(false);
			}
		});
		panel.closeProject();
		// These folders, the templates list and the two check box flags are static, so they
		// outlive a test unless they are reset here.
		CodeGenerator.setsExternalTemplateFolder(null);
		CodeGenerator.setsExternalDestinationFolder(null);
		CodeGenerator.setCustomerTemplatesList(null);
		TemplateSettingsDialog.setSourceCheckBoxSelected(true);
		TemplateSettingsDialog.setDestinationCheckBoxSelected(true);
	}

	@Test
	void projectTabShowsChecksAndStoresTheSettings() throws Exception {
		load("ProjectTab");
		ProjectSettingsDialog clDialog = settings();
		// Reads the private field by reflection; the tab and the settings object are the dialog's
		// own live instances.
		ProjectChoiceTab clTab = get(clDialog, "m_clProjectChoiceDisplay");
		ProjectSettings clSettings = get(clDialog, "m_clProjectSettings");
		JTextField clName = get(clTab, "m_clProjectNameText");
		JTextField clHeap = get(clTab, "m_clHeapText");
		assertEquals("ProjectTab", clName.getText());
		// The name can be edited only in Save Project As (see saveAsBrowses...).
		assertFalse(clName.isEditable());
		assertEquals("0x200", clHeap.getText());

		// A plain decimal size is refused; "0x300" and "0XaF" in other tests are accepted.
		edt(() -> clHeap.setText("512"));
		assertTrue(okError(clDialog).contains("Minimum Heap Size"));
		// An Ok that fails the check stores nothing.
		assertEquals("0x200", clSettings.getHeapSize());
		edt(() -> clHeap.setText("0x300"));
		// TrueSTUDIO generates under root, where "copy all used libraries" is not offered
		JComboBox<String> clIde = get(clTab, "m_clProjectToolChainComboBox");
		edt(() -> clIde.setSelectedItem("TrueSTUDIO"));
		assertTrue(((JCheckBox) get(clTab, "m_clUnderRootCheckBox")).isSelected());
		assertFalse(clDialog.getCodeGenChoiceDisplay().getM_clLibWholeRadioButton().isEnabled());
		// Ok first asks a Yes question about generating under root; answering Yes lets the save go
		// on.
		click(clDialog, "Ok");
		assertTrue(message("Yes").contains("under root"));
		// The dialog closes on the event thread after the click, so its state is polled.
		waitFor(() -> !clDialog.isShowing());
		assertEquals("0x300", clSettings.getHeapSize());
		assertEquals("TrueSTUDIO", clSettings.getTargetToolchain());
		assertTrue(clSettings.isGeneratingUnderRoot());

		// Cancel keeps what was stored
		settings();
		edt(() -> clHeap.setText("0x999"));
		click(clDialog, "Cancel");
		waitFor(() -> !clDialog.isShowing());
		assertEquals("0x300", clSettings.getHeapSize());
	}

	@Test
	void saveAsBrowsesRefusesAnotherProjectFolderAndSaves() throws Exception {
		load("SaveAs");
		ProjectSettingsDialog clDialog = saveAs();
		ProjectChoiceTab clTab = get(clDialog, "m_clProjectChoiceDisplay");
		JTextField clName = get(clTab, "m_clProjectNameText");
		JTextField clLocation = get(clTab, "m_clProjectLocationText");
		assertTrue(clName.isEditable());

		File clLoc = tmp.resolve("loc").toFile();
		// Taken/ holds a project file with another name, so it counts as another project's folder.
		new File(clLoc, "Taken").mkdirs();
		Files.writeString(new File(clLoc, "Taken/Other.ioc").toPath(), "");
		// Browse opens a file chooser from inside the modal dialog; choose picks the folder there
		// later.
		click(clTab, "Browse");
		choose(clLoc);
		waitFor(() -> clLocation.getText().equals(clLoc.getPath()));
		// The folder is location, separator, current name, separator, for example .../loc/SaveAs/.
		assertEquals(clLoc.getPath() + File.separator + "SaveAs" + File.separator, ((JTextField) get(clTab, "m_clProjectFolderText")).getText());

		edt(() -> clName.setText("Taken"));
		assertTrue(okError(clDialog).contains("A Project File (Other.ioc) already exist"));
		// the same project file there: closing the question instead of answering keeps it
		new File(clLoc, "Same").mkdirs();
		Files.writeString(new File(clLoc, "Same/Same.ioc").toPath(), "old");
		edt(() -> clName.setText("Same"));
		// Armed before the click; the close handler sends WINDOW_CLOSING to the question and gives
		// back its message.
		CompletableFuture<String> clClosed = TestHost.answer(TestHost::close);
		click(clDialog, "Ok");
		assertTrue(clClosed.get(20, TimeUnit.SECONDS).contains("Overwrite this file"));
		// Only the settings dialog should remain once the question has closed.
		waitFor(() -> showing(JDialog.class).size() == 1);
		// Flushes the event queue, so the dialog's reaction to the closed question has run before
		// the checks.
		edt(() -> { });
		assertTrue(clDialog.isShowing());
		assertEquals("old", Files.readString(new File(clLoc, "Same/Same.ioc").toPath()));
		edt(() -> {
			clName.setText("Copy");
			((JTextField) get(clTab, "m_clHeapText")).setText("0XaF");
		});
		// With a new name and a valid hex heap, Ok saves the project and closes the dialog.
		ok(clDialog);
		// the host saved the project there (task 5)
		Properties clSaved = read(new File(clLoc, "Copy/Copy.ioc"));
		assertEquals("Copy", clSaved.getProperty(PM + "ProjectName"));
		// The heap size is stored exactly as typed, case and all.
		assertEquals("0XaF", clSaved.getProperty(PM + "HeapSize"));
	}

	@Test
	void codeGeneratorTabIsSavedAndReadBack() throws Exception {
		File clFile = load("CodeGen");
		ProjectSettingsDialog clDialog = settings();
		CodeGenChoiceTab clTab = clDialog.getCodeGenChoiceDisplay();
		String[] sBoxes = { "m_clLibCoupleCheckBox", "m_clBackupCheckBox", "m_clKeepUserCodeCheckBox",
				"m_clDeleteFilesCheckBox", "m_clHalFreePinCheckBox", "m_clHalFullAssertCheckBox" };
		assertTrue(clTab.getM_clLibNeedRadioButton().isSelected());
		// Defaults of the example: only Keep User Code and Delete Files are ticked.
		assertEquals("false false true true false false", states(clTab, sBoxes));
		edt(() -> {
			// Picks the link copy type and flips every box.
			clTab.getM_clLibLinkRadioButton().setSelected(true);
			for (String sBox : sBoxes) {
				JCheckBox clBox = get(clTab, sBox);
				clBox.setSelected(!clBox.isSelected());
			}
		});
		ok(clDialog);

		// Writes the settings the host holds into the file, so the dialog's Ok is what is checked
		// here.
		run("config save " + clFile);
		Properties clSaved = read(clFile);
		String sSaved = "";
		for (String sKey : new String[] { "CoupleFile", "BackupPrevious", "KeepUserCode", "DeletePrevious", "FreePins", "HalAssertFull" }) {
			sSaved += clSaved.getProperty(PM + sKey) + " ";
		}
		// The link radio button is saved as copy type 2.
		assertEquals("2", clSaved.getProperty(PM + "LibraryCopy"));
		// Each flag is the opposite of its default; the trailing space comes from the
		// concatenation.
		assertEquals("true true false false true true ", sSaved);

		// Reloading and reopening the dialog shows the saved states on the same tab object.
		run("config load " + clFile);
		settings();
		assertTrue(clTab.getM_clLibLinkRadioButton().isSelected());
		assertEquals("true true false false true true", states(clTab, sBoxes));
		click(clDialog, "Cancel");
		waitFor(() -> !clDialog.isShowing());

		// the Software Pack copy type (3) goes through the dialog unchanged
		TestHost.edit(clFile, PM + "LibraryCopy", "3");
		run("config load " + clFile);
		ok(settings());
		run("config save " + clFile);
		assertEquals("3", read(clFile).getProperty(PM + "LibraryCopy"));
		// a toolchain other than MDK-GPDSC moves it to "copy all"
		edt(() -> clTab.updateCodeGenChoiceTabVSToolchain(false));
		assertTrue(clTab.getM_clLibWholeRadioButton().isSelected());
	}

	@Test
	void templateIsRenderedIntoTheChosenDestinationAndComesBack() throws Exception {
		load("Template");
		// without a name (imported settings) the destination proposed holds a placeholder
		run("project import");
		Path clTemplates = Files.createDirectories(tmp.resolve("tpl"));
		Files.writeString(clTemplates.resolve("hello_c.ftl"), "/* made for ${projectName} */\n");
		Files.writeString(clTemplates.resolve("notes.txt"), "not a template");
		String sLocation = tmp.resolve("new").toString();

		ProjectSettingsDialog clDialog = settings();
		ProjectChoiceTab clTab = get(clDialog, "m_clProjectChoiceDisplay");
		// The location is set before the template dialog opens, so the destination it proposes is
		// built from it.
		edt(() -> ((JTextField) get(clTab, "m_clProjectLocationText")).setText(sLocation));
		// templateSettings also waits for the worker that fills the dialog after it shows.
		TemplateSettingsDialog clTemplate = templateSettings(clDialog);
		JTextField clSource = get(clTemplate, "m_clSourceText");
		JTextField clDestination = get(clTemplate, "m_clDestinationText");
		assertEquals(sLocation + File.separator + "<<Project Name>>", clDestination.getText());
		// The destination can be edited only once its default box is unticked.
		assertFalse(clDestination.isEnabled());
		edt(() -> {
			((JCheckBox) get(clTemplate, "m_clSourceCheckBox")).doClick();
			clSource.setText(clTemplates.toString());
			clSource.postActionEvent();
			((JCheckBox) get(clTemplate, "m_clDestinationCheckBox")).doClick();
		});
		List<JCheckBox> clList = get(clTemplate, "m_clTemplateCheckBoxes");
		assertEquals(1, clList.size());
		assertEquals("hello_c.ftl", clList.get(0).getText());
		edt(() -> clList.get(0).setSelected(true));
		// Ok stores the template folder in CodeGenerator and clears both default flags.
		ok(clTemplate);
		assertEquals(clTemplates.toString(), CodeGenerator.sExternalTemplateFolder);
		assertFalse(TemplateSettingsDialog.isSourceCheckBoxSelected || TemplateSettingsDialog.isDestinationCheckBoxSelected);

		// The name is given only now; on Ok the destination becomes location/Tpl.
		edt(() -> ((JTextField) get(clTab, "m_clProjectNameText")).setText("Tpl"));
		ok(clDialog);
		File clProject = new File(sLocation, "Tpl");
		assertEquals(clProject.getPath(), CodeGenerator.sExternalDestinationFolder);
		// The .ioc written on Ok already holds that destination.
		assertEquals(clProject.getPath(), read(new File(clProject, "Tpl.ioc")).getProperty(PM + "TemplateDestinationPath"));
		run("project generate");
		// hello_c.ftl is rendered as hello.c, with ${projectName} replaced by the name, Tpl.
		assertEquals("/* made for Tpl */\n", Files.readString(new File(clProject, "hello.c").toPath()));

		// saved in the project, and back on load
		File clFile = new File(clProject, "Tpl.ioc");
		run("config save " + clFile);
		Properties clSaved = read(clFile);
		assertEquals(clTemplates.toString(), clSaved.getProperty(PM + "TemplateSourcePath"));
		assertEquals(clProject.getPath(), clSaved.getProperty(PM + "TemplateDestinationPath"));
		// Each chosen template name is followed by a comma.
		assertEquals("hello_c.ftl,", clSaved.getProperty(PM + "TemplatesList"));
		assertEquals("false", clSaved.getProperty(PM + "UseDefaultSourcePath"));
		// Resets the static template state, so what the dialog shows next comes from the file
		// alone.
		closeAll();
		run("config load " + clFile);
		TemplateSettingsDialog clAgain = templateSettings(settings());
		assertFalse(((JCheckBox) get(clAgain, "m_clSourceCheckBox")).isSelected());
		assertEquals(clTemplates.toString(), ((JTextField) get(clAgain, "m_clSourceText")).getText());
		assertEquals(clProject.getPath(), ((JTextField) get(clAgain, "m_clDestinationText")).getText());
		assertTrue(((List<JCheckBox>) get(clAgain, "m_clTemplateCheckBoxes")).get(0).isSelected());
	}

	@Test
	void advancedSettingsOrderAndSkipTheInitCalls() throws Exception {
		File clFile = load("Sorting");
		ProjectSettingsDialog clDialog = settings();
		// The Advanced Settings tab that orders the generated init calls.
		CodeGenSorting clSorting = get(clDialog, "m_clCodeGenSortingDisplay");
		JTable clTable = get(clSorting, "table");
		JButton clUp = get(clSorting, "upButton");
		JButton clDown = get(clSorting, "downButton");
		// Order in which the example lists its init functions.
		assertEquals("GPIO USART2 FREERTOS", ips(CodeGenerator.getFunctionList()));
		edt(() -> clTable.setRowSelectionInterval(1, 1));
		// GPIO on row 0 is locked, so the row below it cannot move up.
		assertFalse(clUp.isEnabled());
		edt(clDown::doClick);
		assertEquals("GPIO FREERTOS USART2", ips(table(clTable)));
		edt(clUp::doClick);
		assertEquals("GPIO USART2 FREERTOS", ips(table(clTable)));
		// Reset puts GPIO first and sorts the rest by IP name: FREERTOS before USART2.
		edt(((JButton) get(clSorting, "resetButton"))::doClick);
		assertEquals("GPIO FREERTOS USART2", ips(table(clTable)));
		// GPIO stays first and generated
		edt(() -> clTable.setRowSelectionInterval(0, 0));
		// Row 0 can neither move nor have its not-generated cell edited.
		assertFalse(clUp.isEnabled() || clDown.isEnabled() || clTable.isCellEditable(0, 3));
		// the header ticks every row it may
		Rectangle clHeader = clTable.getTableHeader().getHeaderRect(3);
		// Up to two header clicks, stopping once row 1 is ticked, in case the first click unticks.
		for (int i = 0; (i < 2) && !Boolean.TRUE.equals(clTable.getValueAt(1, 3)); i++) {
			edt(() -> clTable.getTableHeader().dispatchEvent(new MouseEvent(clTable.getTableHeader(), MouseEvent.MOUSE_CLICKED,
					System.currentTimeMillis(), 0, clHeader.x + 5, clHeader.y + 5, 1, false)));
		}
		// GPIO stays generated; the other two rows are marked not generated.
		assertEquals("false true true", flags(table(clTable)));
		click(clDialog, "Cancel");
		waitFor(() -> !clDialog.isShowing());
		// Cancel leaves CodeGenerator's list with its old order and flags.
		assertEquals("GPIO USART2 FREERTOS", ips(CodeGenerator.getFunctionList()));
		assertEquals("false false false", flags(CodeGenerator.getFunctionList()));

		settings();
		edt(() -> clTable.setRowSelectionInterval(1, 1));
		edt(clDown::doClick);
		// a double-click opens the function; GPIO is locked there too
		fctDialog clFunction = doubleClick(clTable, 0);
		assertFalse(((JCheckBox) get(clFunction, "m_clNotGeneratedCheckBox")).isEnabled());
		click(clFunction, "Cancel");
		waitFor(() -> !clFunction.isShowing());
		// Row 2 now holds USART2.
		fctDialog clUsart = doubleClick(clTable, 2);
		edt(() -> ((JCheckBox) get(clUsart, "m_clNotGeneratedCheckBox")).setSelected(true));
		ok(clUsart);
		assertEquals("false false true", flags(table(clTable)));
		ok(clDialog);

		run("config save " + clFile);
		// Each entry is rank-function-IP-notGenerated, comma separated, in table order.
		assertEquals("1-MX_GPIO_Init-GPIO-false,2-MX_FREERTOS_Init-FREERTOS-false,3-MX_USART2_Init-USART2-true",
				read(clFile).getProperty(PM + "functionlistsort"));
		run("project generate");
		// The generated main.c calls the inits in the new order and leaves out USART2's call.
		String sMain = Files.readString(tmp.resolve("Sorting/Src/main.c"));
		assertTrue(sMain.indexOf("  MX_GPIO_Init();") < sMain.indexOf("  MX_FREERTOS_Init();"), sMain);
		assertFalse(sMain.contains("  MX_USART2_Init();"), sMain);
	}

	@Test
	void downStopsAboveALockedRow() throws Exception {
		// Adds MDMA as one more IP, which is listed after FREERTOS.
		loadExample(tmp.resolve("Locked").resolve("Locked.ioc"), "Mcu.IPNb", "6", "Mcu.IP5", "MDMA");
		CodeGenSorting clSorting = get(settings(), "m_clCodeGenSortingDisplay");
		JTable clTable = get(clSorting, "table");
		assertEquals("GPIO USART2 FREERTOS MDMA", ips(table(clTable)));
		edt(() -> clTable.setRowSelectionInterval(2, 2));
		// FREERTOS on row 2 cannot move down because the MDMA row below it is locked.
		assertFalse(((JButton) get(clSorting, "downButton")).isEnabled());
	}

	@Test
	void projectTabSaveChecksNameLocationAndHexSizes() throws Exception {
		load("Rules");
		ProjectSettingsDialog clDialog = saveAs();
		ProjectChoiceTab clTab = get(clDialog, "m_clProjectChoiceDisplay");
		String sLoc = tmp.toString();
		List<String[]> clCases = new ArrayList<String[]>();
		clCases.add(new String[] { "Project Name cannot be empty", "Name", "" });
		// Each of the nine listed characters is refused in the name.
		for (char c : "\\/:\"*?<>|".toCharArray()) {
			clCases.add(new String[] { "Project Name cannot be have", "Name", "a" + c + "b" });
		}
		clCases.add(new String[] { "Project Location cannot be empty", "Location", "" });
		clCases.add(new String[] { "Project Location cannot be have", "Location", sLoc + "/a|b" });
		clCases.add(new String[] { "The Drive [re] does not exist", "Location", "relative" });
		clCases.add(new String[] { "cannot be found or created", "Location", sLoc + "/x/.." });
		clCases.add(new String[] { "Toolchain folder location name", "Folder", sLoc + "/a*b" });
		clCases.add(new String[] { "Minimum Heap Size", "Heap", "512" });
		clCases.add(new String[] { "Minimum Stack Size", "Stack", "0x" });
		// With a bad heap and a bad stack value, the message expected names the stack.
		clCases.add(new String[] { "Minimum Stack Size", "Heap", "0xg", "Stack", "400" });
		for (String[] sCase : clCases) {
			edt(() -> {
				// All five fields are refilled on every round, so only the fields the case lists
				// hold bad values.
				String[] sValues = { "Name", "Good", "Location", sLoc, "Folder", sLoc + "/Good", "Heap", "0x200", "Stack", "0x400" };
				for (int i = 0; i < sValues.length; i += 2) {
					for (int j = 1; j < sCase.length; j += 2) {
						if (sCase[j].equals(sValues[i])) {
							sValues[i + 1] = sCase[j + 1];
						}
					}
					// Heap and Stack end in p or k and map to m_clHeapText and m_clStackText; the
					// others map to names like m_clProjectNameText.
					String sField = sValues[i].endsWith("p") || sValues[i].endsWith("k") ? "m_cl" : "m_clProject";
					((JTextField) get(clTab, sField + sValues[i] + "Text")).setText(sValues[i + 1]);
				}
			});
			String sMessage = okError(clDialog);
			assertTrue(sMessage.contains(sCase[0]), String.join(" ", sCase) + " gave " + sMessage);
		}
	}

	@Test
	void modeleTableMovesAndResets() {
		// Built with no table, so the model is checked without any window.
		ModeleTable clModel = new ModeleTable(null);
		ArrayList<fctDefinition> clList = functions("GPIO", "DMA", "USART2", "ADC1", "FREERTOS");
		clModel.setFunctionList(clList);
		// Column 3 is locked on rows 0 and 1 (GPIO and DMA), and column 2 is locked on row 2 as
		// well.
		assertFalse(clModel.isCellEditable(0, 3) || clModel.isCellEditable(1, 3) || clModel.isCellEditable(2, 2));
		assertTrue(clModel.isCellEditable(2, 3));
		// Moving the first row up or the last row down leaves the list as it is.
		clModel.upFunction(0);
		clModel.downFunction(4);
		assertEquals("GPIO DMA USART2 ADC1 FREERTOS", ips(clList));
		// The swap also renumbers the ranks from 1 by position.
		clModel.downFunction(0);
		assertEquals("DMA GPIO USART2 ADC1 FREERTOS", ips(clList));
		assertEquals(1, clList.get(0).getRank());
		assertEquals(2, clList.get(1).getRank());
		// Row 4 moves above row 3, and ADC1 takes rank 5.
		clModel.upFunction(4);
		assertEquals("DMA GPIO USART2 FREERTOS ADC1", ips(clList));
		assertEquals(5, clList.get(4).getRank());
		// GPIO and DMA lead only in that order; otherwise the whole list is sorted by IP
		clModel.reset();
		assertEquals("ADC1 DMA FREERTOS GPIO USART2", ips(clList));
		clList = functions("GPIO", "DMA", "USART2", "ADC1");
		clModel.setFunctionList(clList);
		clModel.reset();
		// With GPIO and DMA in the lead they stay, the rest is sorted (ADC1 before USART2), and
		// the ranks run 1 to 4.
		assertEquals("GPIO DMA ADC1 USART2", ips(clList));
		assertEquals(4, clList.get(3).getRank());
	}

	@Test
	void functionListStringRoundTrip() {
		// arrayToString reads CodeGenerator's static function list, which is set just below.
		ProjectSettings clSettings = new ProjectSettings();
		ArrayList<fctDefinition> clList = functions("GPIO", "USART2");
		clList.get(1).setIsNotGenerated(true);
		CodeGenerator.setFunctionList(clList);
		String sList = clSettings.arrayToString();
		assertEquals("1-MX_GPIO_Init-GPIO-false,2-MX_USART2_Init-USART2-true", sList);
		ArrayList<fctDefinition> clBack = clSettings.stringToArray(sList);
		assertEquals("GPIO USART2", ips(clBack));
		assertEquals("false true", flags(clBack));
		assertEquals("MX_USART2_Init", clBack.get(1).getFunctionName());
		assertEquals(2, clBack.get(1).getRank());
		// An empty string gives an empty list.
		assertTrue(clSettings.stringToArray("").isEmpty());
		// Clears the static list so later tests do not see these two functions.
		CodeGenerator.clearFunctionList();
	}

	/** The example project as <name>/<name>.ioc in the temporary folder, loaded. */
	private static File load(String sName) throws Exception {
		return loadExample(tmp.resolve(sName).resolve(sName + ".ioc"));
	}

	private static void run(String sLine) {
		// runCommand reports failure as false; the command is the assertion message.
		assertTrue(CommandLineManager.runCommand(sLine), sLine);
	}

	private static ProjectSettingsDialog settings() throws Exception {
		// invokeLater, because the click does not return while the modal dialog is open.
		SwingUtilities.invokeLater(menuItem("Project", "Settings ...")::doClick);
		return await(ProjectSettingsDialog.class);
	}

	private static ProjectSettingsDialog saveAs() throws Exception {
		SwingUtilities.invokeLater(menuItem("File", "Save Project As...")::doClick);
		return await(ProjectSettingsDialog.class);
	}

	/** The code generator tab's Settings... opens it from a worker, and shows it again when done. */
	private static TemplateSettingsDialog templateSettings(ProjectSettingsDialog clDialog) throws Exception {
		click(clDialog.getCodeGenChoiceDisplay(), "Settings...");
		TemplateSettingsDialog clTemplate = await(TemplateSettingsDialog.class);
		// The dialog is filled by a worker after it shows; the sleep and the flushed event queue
		// let that finish.
		Thread.sleep(500);
		edt(() -> { });
		return clTemplate;
	}

	private static fctDialog doubleClick(JTable clTable, int iRow) throws Exception {
		edt(() -> clTable.setRowSelectionInterval(iRow, iRow));
		// Clicks the cell in column 1 with a click count of 2, queued because the double-click
		// opens a modal dialog.
		Rectangle clCell = clTable.getCellRect(iRow, 1, true);
		SwingUtilities.invokeLater(() -> clTable.dispatchEvent(new MouseEvent(clTable, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, clCell.x + 2, clCell.y + 2, 2, false)));
		return await(fctDialog.class);
	}

	/** Clicks Ok and waits for the window to close. */
	private static void ok(Window clWindow) throws Exception {
		click(clWindow, "Ok");
		waitFor(() -> !clWindow.isShowing());
	}

	/** Clicks Ok, answers the error shown, checks the window stays open; gives the error. */
	private static String okError(Window clWindow) throws Exception {
		click(clWindow, "Ok");
		// An error box must come up, and the window must still be open after it is answered.
		String sMessage = message("OK");
		assertTrue(clWindow.isShowing());
		return sMessage;
	}

	/** Waits for a message box, clicks its button, waits for it to close; gives its message. */
	private static String message(String sButton) throws Exception {
		// A one-element array, so the polling lambda can hand back the dialog it found.
		JDialog[] clBox = new JDialog[1];
		waitFor(() -> {
			for (JDialog clDialog : showing(JDialog.class)) {
				// Only dialogs holding an option pane count; if several show, the last one found
				// is used.
				if (!components(clDialog, JOptionPane.class).isEmpty()) {
					clBox[0] = clDialog;
				}
			}
			return clBox[0] != null;
		});
		String sMessage = answer(clBox[0], sButton);
		// answer gives null when the box has no such button.
		assertNotNull(sMessage, "no button " + sButton);
		waitFor(() -> !clBox[0].isShowing());
		return sMessage;
	}

	/** Picks a folder in the file chooser shown. */
	private static void choose(File clFolder) throws Exception {
		// pick gives non-null only for a dialog holding a file chooser, so polling goes on until
		// the chooser shows.
		waitFor(() -> showing(JDialog.class).stream().anyMatch(clDialog -> pick(clDialog, clFolder) != null));
	}

	/** Clicks the button later: it may open a modal dialog. */
	private static void click(Container clContainer, String sButton) {
		if (!TestHost.click(clContainer, sButton)) {
			throw new AssertionError("no button " + sButton);
		}
	}

	private static <T extends Window> T await(Class<T> clType) throws Exception {
		List<T> clFound = new ArrayList<T>();
		// addAll is true once a window of the type shows
		waitFor(() -> clFound.addAll(showing(clType)));
		// On success, the first showing window of the type is returned.
		return clFound.get(0);
	}

	private static void waitFor(BooleanSupplier clCondition) throws Exception {
		// 400 polls of 50 ms each: the wait lasts at most 20 seconds.
		for (int i = 0; i < 400; i++) {
			if (clCondition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	private static void edt(Runnable clRunnable) throws Exception {
		SwingUtilities.invokeAndWait(clRunnable);
	}

	@SuppressWarnings("unchecked")
	private static <T> T get(Object clObject, String sField) {
		try {
			Field clField = clObject.getClass().getDeclaredField(sField);
			clField.setAccessible(true);
			return (T) clField.get(clObject);
		} catch (ReflectiveOperationException clException) {
			throw new AssertionError(clException);
		}
	}

	private static String states(Object clTab, String[] sBoxes) {
		List<String> sStates = new ArrayList<String>();
		for (String sBox : sBoxes) {
			sStates.add(String.valueOf(((JCheckBox) get(clTab, sBox)).isSelected()));
		}
		return String.join(" ", sStates);
	}

	private static ArrayList<fctDefinition> functions(String... sIps) {
		ArrayList<fctDefinition> clList = new ArrayList<fctDefinition>();
		for (String sIp : sIps) {
			// Ranks run from 1 in list order, each function is MX_<ip>_Init, and all start as
			// generated.
			clList.add(new fctDefinition(clList.size() + 1, sIp, "MX_" + sIp + "_Init", false));
		}
		return clList;
	}

	private static List<fctDefinition> table(JTable clTable) {
		// The table model's own list, so it shows moves as soon as they are made.
		return ((ModeleTable) clTable.getModel()).getFunctionList();
	}

	private static String ips(List<fctDefinition> clList) {
		List<String> sIps = new ArrayList<String>();
		for (fctDefinition clFct : clList) {
			sIps.add(clFct.getIpName());
		}
		return String.join(" ", sIps);
	}

	private static String flags(List<fctDefinition> clList) {
		List<String> sFlags = new ArrayList<String>();
		for (fctDefinition clFct : clList) {
			sFlags.add(String.valueOf(clFct.getIsNotGenerated()));
		}
		return String.join(" ", sFlags);
	}
}

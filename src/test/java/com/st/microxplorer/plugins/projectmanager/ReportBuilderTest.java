/*
 * Drives Project > Generate Report through the host's menu on copies of the example project, then
 * checks the text and PDF files written beside the .ioc. Each test loads its copy into the host
 * that startHost starts once. It arms a background answer for the dialogs the report will raise,
 * clicks the menu on the event thread, and waits up to 30 seconds for the answer's future. The
 * project is closed after every test, so each test starts with no project loaded.
 */
package com.st.microxplorer.plugins.projectmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.st.microxplorer.plugins.projectmanager.TestHost.*;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.st.microxplorer.maingui.STM32CubeMX;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Project > Generate Report on a copy of the example project: the two files beside the .ioc, then
 * a project without a name and a family without HAL support. Dialogs are answered from another
 * thread.
 */
class ReportBuilderTest {
	/**
	 * Shared by all tests in the class; each test loads its copy into its own subfolder, so the
	 * files do not clash.
	 */
	@TempDir
	static Path tmp;
	/**
	 * The ProjectManagerView plug-in found by startHost; it stays null if the host loaded none.
	 */
	static ProjectManagerView view;

	@BeforeAll
	static void startHost() {
		view = TestHost.startHost();
	}

	@AfterEach
	void closeProject() {
		STM32CubeMX.getIMainFrame().getMainPanel().closeProject();
	}

	@Test
	void reportIsWrittenBesideTheIoc() throws Exception {
		File clIoc = load("Demo");
		// Armed before the click because invokeAndWait does not return while the click's modal
		// dialogs are open; this future's thread is what closes them.
		CompletableFuture<String> clEnd = answer("Close");
		generateReport();
		// The future gives the option pane's message, and that message begins with the folder the
		// files went to.
		assertTrue(clEnd.get(30, TimeUnit.SECONDS).startsWith("The report has been generated in the folder:\n" + clIoc.getParent()));

		// The text report holds one tab-separated label/value pair per line.
		List<String> sLines = Files.readAllLines(new File(clIoc.getParent(), "Demo.txt").toPath());
		assertEquals("Configuration\tDemo.ioc", sLines.get(0));
		assertTrue(sLines.get(1).endsWith("\t4.16.0") && sLines.get(2).startsWith("Date\t"));
		assertEquals("MCU\tSTM32F407VGTx", sLines.get(3));
		int iStart = sLines.indexOf("Project Settings");
		// These are the eleven lines after the heading, in order, from iStart + 1 up to iStart +
		// 12 exclusive.
		assertEquals(List.of("Project Name\tDemo", "Project Folder\t" + clIoc.getParent(), "Toolchain / IDE\tEWARM",
				"Firmware Package Name and Version\tSTM32Cube FW_F4 V1.16.0",
				"STM32Cube Firmware Library Package\tCopy only the necessary library files",
				"Generate peripheral initialization as a pair of '.c/.h' files per peripherals\tNo",
				"Backup previously generated files when re-generating\tNo", "Keep User Code when re-generating\tYes",
				"Delete previously generated files when not re-generated\tYes",
				"Set all free pins as analog (to optimize the power consumption)\tNo", "Enable Full Assert\tNo"),
				sLines.subList(iStart + 1, iStart + 12));

		String sPdf = pdfText(new File(clIoc.getParent(), "Demo.pdf"));
		// The extracted text is the failure message, so a failed check shows what the PDF held.
		assertTrue(sPdf.contains("1. Description") && sPdf.contains("2. Project Settings"), sPdf);
		assertTrue(sPdf.contains("Toolchain / IDE") && sPdf.contains("STM32Cube FW_F4 V1.16.0"), sPdf);
	}

	@Test
	void projectWithoutNameGetsTheSettingsDialogFirst() throws Exception {
		File clIoc = load("NoName", "ProjectManager.ProjectName", "");
		// no plug-in part while the project has no name
		StringWriter clText = new StringWriter();
		// Called directly, without the menu: the text part writes nothing yet reports success, and
		// the PDF part gives back 1, the number it was passed.
		assertTrue(view.generateTextReport(new PrintWriter(clText)));
		assertEquals("", clText.toString());
		assertEquals(1, view.generatePdfReport(new Document(), 1));

		// cancelled: nothing is written
		CompletableFuture<String> clDialog = answer("Cancel");
		generateReport();
		// With no option pane in the dialog, answer gives the dialog's title, which shows that the
		// settings dialog came before any report.
		assertEquals("Project Settings", clDialog.get(30, TimeUnit.SECONDS));
		assertFalse(new File(clIoc.getParent(), "NoName.txt").exists());

		// named there: saved as <location>/<name>/<name>.ioc, the report beside it
		String sLocation = tmp.resolve("work").toString();
		// Two handlers run in turn: the first fills and accepts the settings dialog, and the
		// second closes the end message, whose text becomes the future's value.
		clDialog = answer(clSettings -> saveAs(clSettings, "Named", sLocation), clEnd -> answer(clEnd, "Close"));
		generateReport();
		assertTrue(clDialog.get(30, TimeUnit.SECONDS).contains("Named.pdf"));
		File clFolder = new File(sLocation, "Named");
		assertTrue(new File(clFolder, "Named.ioc").isFile());
		assertTrue(Files.readAllLines(new File(clFolder, "Named.txt").toPath()).contains("Project Name\tNamed"));
		assertTrue(pdfText(new File(clFolder, "Named.pdf")).contains("2. Project Settings"));
	}

	@Test
	void importedProjectIsSavedAsFirst() throws Exception {
		File clIoc = load("Source");
		// imported settings make a complete project that has no file yet
		CompletableFuture<String> clOptions = answer("OK");
		// The import raises an options pane; answer ticks all its check boxes before clicking OK,
		// and it was armed first because invokeAndWait blocks until the pane closes.
		SwingUtilities.invokeAndWait(() -> STM32CubeMX.getIMainFrame().getMainPanel().importProject(clIoc.getPath()));
		// This waits only until the import is done; the message is not needed.
		clOptions.get(30, TimeUnit.SECONDS);
		String sLocation = tmp.resolve("imported").toString();
		CompletableFuture<String> clDialogs = answer(clSettings -> saveAs(clSettings, "Imported", sLocation), clEnd -> answer(clEnd, "Close"));
		generateReport();
		assertTrue(clDialogs.get(30, TimeUnit.SECONDS).contains("Imported.pdf"));
		File clFolder = new File(sLocation, "Imported");
		assertTrue(new File(clFolder, "Imported.ioc").isFile() && new File(clFolder, "Imported.txt").isFile());
	}

	@Test
	void familyWithoutHalSupportWritesNoSettingsChapter() throws Exception {
		File clIoc = load("NoHal", "Mcu.HALSupported", "false");
		CompletableFuture<String> clEnd = answer("Close");
		generateReport();
		// Without HAL support no settings dialog is shown, so the first dialog to come is the end
		// message.
		assertTrue(clEnd.get(30, TimeUnit.SECONDS).contains("NoHal.txt"));
		// no settings dialog and an undefined configuration; the text still has the settings
		List<String> sLines = Files.readAllLines(new File(clIoc.getParent(), "NoHal.txt").toPath());
		assertEquals("Configuration\tUndefined", sLines.get(0));
		assertTrue(sLines.contains("Project Name\tNoHal"));
		String sPdf = pdfText(new File(clIoc.getParent(), "NoHal.pdf"));
		assertTrue(sPdf.contains("1. Description") && !sPdf.contains("Project Settings"), sPdf);
	}

	/** Loads a copy of the example, with some properties changed, as <name>/<name>.ioc. */
	private static File load(String sName, String... sKeyValues) throws Exception {
		// The key/value arguments come in pairs and are written into the copy before it is loaded.
		return loadExample(tmp.resolve(sName).resolve(sName + ".ioc"), sKeyValues);
	}

	/** Project > Generate Report, as the user clicks it. */
	private static void generateReport() throws Exception {
		// The second item of the Project menu is clicked by position, so moving that item breaks
		// this helper.
		SwingUtilities.invokeAndWait(menu("Project").getItem(1)::doClick);
	}

	private static String pdfText(File clFile) throws Exception {
		PdfReader clReader = new PdfReader(clFile.getPath());
		StringBuilder clText = new StringBuilder();
		// Pages are numbered from 1; a newline after each page keeps the words at a page break
		// from running together.
		for (int i = 1; i <= clReader.getNumberOfPages(); i++) {
			clText.append(new PdfTextExtractor(clReader).getTextFromPage(i)).append('\n');
		}
		clReader.close();
		return clText.toString();
	}
}

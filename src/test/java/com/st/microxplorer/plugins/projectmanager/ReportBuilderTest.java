package com.st.microxplorer.plugins.projectmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.util.CommandLineManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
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
	@TempDir
	static Path tmp;
	static ProjectManagerView view;

	@BeforeAll
	static void startHost() {
		if (STM32CubeMX.getMainFrame() == null) {
			ProjectManagerView.main(new String[0]);
		}
		for (PluginView clPlugin : PluginManage.getPlugins()) {
			if (clPlugin instanceof ProjectManagerView) {
				view = (ProjectManagerView) clPlugin;
			}
		}
	}

	@AfterEach
	void closeProject() {
		STM32CubeMX.getIMainFrame().getMainPanel().closeProject();
	}

	@Test
	void reportIsWrittenBesideTheIoc() throws Exception {
		File clIoc = load("Demo");
		CompletableFuture<String> clEnd = answer(clDialog -> click(clDialog, "Close"));
		generateReport();
		assertTrue(clEnd.get(30, TimeUnit.SECONDS).startsWith("The report has been generated in the folder:\n" + clIoc.getParent()));

		List<String> sLines = Files.readAllLines(new File(clIoc.getParent(), "Demo.txt").toPath());
		assertEquals("Configuration\tDemo.ioc", sLines.get(0));
		assertTrue(sLines.get(1).endsWith("\t4.16.0") && sLines.get(2).startsWith("Date\t"));
		assertEquals("MCU\tSTM32F407VGTx", sLines.get(3));
		int iStart = sLines.indexOf("Project Settings");
		assertEquals(List.of("Project Name\tDemo", "Project Folder\t" + clIoc.getParent(), "Toolchain / IDE\tEWARM",
				"Firmware Package Name and Version\tSTM32Cube FW_F4 V1.16.0",
				"STM32Cube Firmware Library Package\tCopy only the necessary library files",
				"Generate peripheral initialization as a pair of '.c/.h' files per peripherals\tNo",
				"Backup previously generated files when re-generating\tNo", "Keep User Code when re-generating\tYes",
				"Delete previously generated files when not re-generated\tYes",
				"Set all free pins as analog (to optimize the power consumption)\tNo", "Enable Full Assert\tNo"),
				sLines.subList(iStart + 1, iStart + 12));

		String sPdf = pdfText(new File(clIoc.getParent(), "Demo.pdf"));
		assertTrue(sPdf.contains("1. Description") && sPdf.contains("2. Project Settings"), sPdf);
		assertTrue(sPdf.contains("Toolchain / IDE") && sPdf.contains("STM32Cube FW_F4 V1.16.0"), sPdf);
	}

	@Test
	void projectWithoutNameGetsTheSettingsDialogFirst() throws Exception {
		File clIoc = load("NoName", "ProjectManager.ProjectName", "");
		// no plug-in part while the project has no name
		StringWriter clText = new StringWriter();
		assertTrue(view.generateTextReport(new PrintWriter(clText)));
		assertEquals("", clText.toString());
		assertEquals(1, view.generatePdfReport(new Document(), 1));

		// cancelled: nothing is written
		CompletableFuture<String> clDialog = answer(clSettings -> click(clSettings, "Cancel"));
		generateReport();
		assertEquals("Project Settings", clDialog.get(30, TimeUnit.SECONDS));
		assertFalse(new File(clIoc.getParent(), "NoName.txt").exists());

		// named there: saved as <location>/<name>/<name>.ioc, the report beside it
		String sLocation = tmp.resolve("work").toString();
		clDialog = answer(clSettings -> {
			for (Component clComponent : components(clSettings)) {
				if (clComponent instanceof JTextField) {
					if ("Project Name".equals(clComponent.getName())) {
						((JTextField) clComponent).setText("Named");
					}
					if ("Project Location".equals(clComponent.getName())) {
						((JTextField) clComponent).setText(sLocation);
					}
				}
			}
			return click(clSettings, "Ok");
		}, clEnd -> click(clEnd, "Close"));
		generateReport();
		assertTrue(clDialog.get(30, TimeUnit.SECONDS).contains("Named.pdf"));
		File clFolder = new File(sLocation, "Named");
		assertTrue(new File(clFolder, "Named.ioc").isFile());
		assertTrue(Files.readAllLines(new File(clFolder, "Named.txt").toPath()).contains("Project Name\tNamed"));
		assertTrue(pdfText(new File(clFolder, "Named.pdf")).contains("2. Project Settings"));
	}

	@Test
	void familyWithoutHalSupportWritesNoSettingsChapter() throws Exception {
		File clIoc = load("NoHal", "Mcu.HALSupported", "false");
		CompletableFuture<String> clEnd = answer(clDialog -> click(clDialog, "Close"));
		generateReport();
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
		Properties clProperties = new Properties();
		try (InputStream clIn = new FileInputStream("stubs/example/Demo.ioc")) {
			clProperties.load(clIn);
		}
		for (int i = 0; i < sKeyValues.length; i += 2) {
			clProperties.setProperty(sKeyValues[i], sKeyValues[i + 1]);
		}
		File clFile = tmp.resolve(sName).resolve(sName + ".ioc").toFile();
		clFile.getParentFile().mkdirs();
		try (OutputStream clOut = new FileOutputStream(clFile)) {
			clProperties.store(clOut, null);
		}
		assertTrue(CommandLineManager.runCommand("config load " + clFile));
		return clFile;
	}

	/** Project > Generate Report, as the user clicks it. */
	private static void generateReport() throws Exception {
		JMenu clMenu = null;
		for (int i = 0; i < STM32CubeMX.getMainFrame().getJMenuBar().getMenuCount(); i++) {
			if (STM32CubeMX.getMainFrame().getJMenuBar().getMenu(i).getText().equals("Project")) {
				clMenu = STM32CubeMX.getMainFrame().getJMenuBar().getMenu(i);
			}
		}
		SwingUtilities.invokeAndWait(clMenu.getItem(1)::doClick);
	}

	private static String pdfText(File clFile) throws Exception {
		PdfReader clReader = new PdfReader(clFile.getPath());
		StringBuilder clText = new StringBuilder();
		for (int i = 1; i <= clReader.getNumberOfPages(); i++) {
			clText.append(new PdfTextExtractor(clReader).getTextFromPage(i)).append('\n');
		}
		clReader.close();
		return clText.toString();
	}

	/**
	 * Handles the next dialogs in turn, each with its handler once it shows; gives what the last
	 * handler returned.
	 */
	@SafeVarargs
	private static CompletableFuture<String> answer(Function<JDialog, String>... clHandlers) {
		return CompletableFuture.supplyAsync(() -> {
			String sRet = null;
			for (Function<JDialog, String> clHandler : clHandlers) {
				sRet = null;
				for (int i = 0; (i < 600) && (sRet == null); i++) {
					for (Window clWindow : Window.getWindows()) {
						if ((sRet == null) && (clWindow instanceof JDialog) && clWindow.isShowing()) {
							sRet = clHandler.apply((JDialog) clWindow);
						}
					}
					try {
						Thread.sleep(50);
					} catch (InterruptedException clException) {
						return null;
					}
				}
			}
			return sRet;
		});
	}

	/** Clicks the button; gives the option pane's message, or the dialog's title. */
	private static String click(JDialog clDialog, String sButton) {
		String sMessage = clDialog.getTitle();
		for (Component clComponent : components(clDialog)) {
			if (clComponent instanceof JOptionPane) {
				sMessage = String.valueOf(((JOptionPane) clComponent).getMessage());
			}
		}
		for (Component clComponent : components(clDialog)) {
			if ((clComponent instanceof JButton) && sButton.equals(((JButton) clComponent).getText())) {
				SwingUtilities.invokeLater(((JButton) clComponent)::doClick);
				return sMessage;
			}
		}
		return null;
	}

	private static List<Component> components(Container clContainer) {
		List<Component> clList = new ArrayList<Component>();
		for (Component clComponent : clContainer.getComponents()) {
			clList.add(clComponent);
			if (clComponent instanceof Container) {
				clList.addAll(components((Container) clComponent));
			}
		}
		return clList;
	}
}

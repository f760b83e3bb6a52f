/*
 * Runs Generate Code end to end. Each test loads a modified copy of the example project into its
 * own subfolder of one shared temporary folder, runs "project generate" through
 * CommandLineManager, and checks the written sources, the toolchain project file and the
 * .mxproject record. startHost pulls the MainProjectManager out of the view by reflection once,
 * and every test shares it. closeProject runs after each test, clears any installed patch and
 * closes the project, so the next test starts with no project loaded. Any dialog that generation
 * raises is registered with answer before the command that shows it runs.
 */
package com.st.microxplorer.plugins.projectmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.st.microxplorer.plugins.projectmanager.TestHost.*;

import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugins.projectmanager.engine.MainProjectManager;
import com.st.microxplorer.plugins.projectmanager.gui.ProgressBarDialog;
import com.st.microxplorer.util.CommandLineManager;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Generate Code through the plug-in as the host stand-in joins it, with "project generate" on
 * copies of the example project (each generated beside its .ioc in a temporary folder).
 */
class GenerateCodeTest {
	/**
	 * Relative prefix of the HAL driver folder, joined with "Src/..." or "Inc" to build expected
	 * paths both in the output folder and in project files.
	 */
	private static final String HAL = "Drivers/STM32F4xx_HAL_Driver/";

	/**
	 * Being static, this folder is shared by every test in the class, so each test generates under
	 * a distinct subfolder name to keep outputs apart.
	 */
	@TempDir
	static Path tmp;
	static ProjectManagerView view;
	static MainProjectManager manager;

	@BeforeAll
	static void startHost() throws Exception {
		view = TestHost.startHost();
		// The view keeps its manager in a private field, so reflection is the only way to reach it
		// for the settings and patch calls the tests make.
		Field clField = ProjectManagerView.class.getDeclaredField("m_clMainProjectManager");
		clField.setAccessible(true);
		manager = (MainProjectManager) clField.get(view);
	}

	@AfterEach
	void closeProject() {
		// Clears the patch that installedPatchGivesTheLinkerFiles installs, so later generations
		// use the default linker files again.
		manager.installPatch(null);
		STM32CubeMX.getIMainFrame().getMainPanel().closeProject();
	}

	@Test
	void generatesEveryToolchainUnderRootAndNot() throws Exception {
		// Each row gives the toolchain setting value, the folder the engine creates for it when
		// not under root, and its project file extension. For example, "MDK-ARM V4" lands in
		// "MDK-ARM" as a .uvprojx file.
		String[][] sToolchains = { { "EWARM", "EWARM", "ewp" }, { "MDK-ARM V4", "MDK-ARM", "uvprojx" },
				{ "MDK-ARM V5", "MDK-ARM", "uvprojx" }, { "TrueSTUDIO", "TrueSTUDIO", "project" }, { "SW4STM32", "SW4STM32", "project" } };
		for (String[] sToolchain : sToolchains) {
			for (String sRoot : new String[] { "false", "true" }) {
				// The subfolder name drops spaces and appends the root flag, for example
				// "MDK-ARMV4false", so the ten runs never share a folder. functionlistsort fixes
				// the order that the init calls must follow in main.c.
				File clDir = generate(sToolchain[0].replace(" ", "") + sRoot, "ProjectManager.TargetToolchain", sToolchain[0], "ProjectManager.UnderRoot", sRoot,
						"ProjectManager.CoupleFile", "true",
						"ProjectManager.functionlistsort", "1-MX_GPIO_Init-GPIO-false,2-MX_FREERTOS_Init-FREERTOS-false,3-MX_USART2_Init-USART2-false");
				// the init calls in the Advanced Settings order, a .c/.h pair per IP
				String sMain = read(clDir, "Src/main.c");
				assertTrue(sMain.indexOf("MX_GPIO_Init();") < sMain.indexOf("MX_FREERTOS_Init();")
						&& sMain.indexOf("MX_FREERTOS_Init();") < sMain.indexOf("MX_USART2_Init();"), sMain);
				assertTrue(new File(clDir, "Src/usart2.c").isFile() && new File(clDir, "Inc/usart2.h").isFile());
				assertTrue(new File(clDir, "Inc/main.h").isFile() && new File(clDir, ".mxproject").isFile());
				// A scratch file must not be left behind in the project folder once generation
				// ends.
				assertFalse(new File(clDir, "mx.scratch").exists());
				// the engine's project file: under root in the project folder, paths relative to it
				String sPrefix = sRoot.equals("true") ? "" : "../";
				// Under root the project file sits beside the .ioc, otherwise in the toolchain
				// folder. EWARM with "false" reads "EWARM/Demo.ewp", and with "true" reads
				// "Demo.ewp".
				String sProject = read(clDir, (sRoot.equals("true") ? "" : sToolchain[1] + "/") + "Demo." + sToolchain[2]);
				for (String sLine : new String[] { sPrefix + "Src/main.c", sPrefix + "Src/usart2.c", sPrefix + "Inc",
						sPrefix + HAL + "Src/stm32f4xx_hal_uart.c", sPrefix + HAL + "Inc", "USE_HAL_DRIVER", "STM32F407xx" }) {
					// Wrapping the path in newlines forces a whole-line match, so "../Inc" cannot
					// be found inside a longer HAL include path. Separators are converted because
					// the engine writes platform paths.
					assertTrue(sProject.contains("\n" + sLine.replace("/", File.separator) + "\n"), sToolchain[0] + " " + sRoot + ": " + sLine);
				}
			}
		}
	}

	@Test
	void copyTypesChooseTheLibraryFiles() throws Exception {
		// 0: each used library's whole folder
		File clDir = generate("Copy0", "ProjectManager.LibraryCopy", "0");
		assertTrue(new File(clDir, "Middlewares/Third_Party/FreeRTOS/Source/tasks.c").isFile());
		// With the default EWARM toolchain (Copy2 below reads EWARM/Demo.ewp), copy type 0 still
		// brings the gcc startup file, because the whole template folder comes along.
		assertTrue(new File(clDir, "Drivers/CMSIS/Device/ST/STM32F4xx/Source/Templates/gcc/startup_stm32f407xx.s").isFile());
		// 1: the needed files only (the startup file of the IDE)
		clDir = generate("Copy1", "ProjectManager.LibraryCopy", "1");
		assertTrue(new File(clDir, HAL + "Src/stm32f4xx_hal_uart.c").isFile());
		assertTrue(new File(clDir, "Drivers/CMSIS/Device/ST/STM32F4xx/Source/Templates/iar/startup_stm32f407xx.s").isFile());
		// Copy type 1 takes only the IDE's startup file, so the gcc template folder must not exist
		// at all.
		assertFalse(new File(clDir, "Drivers/CMSIS/Device/ST/STM32F4xx/Source/Templates/gcc").exists());
		// and the EWARM linker file that the project names
		assertTrue(new File(clDir, "Drivers/CMSIS/Device/ST/STM32F4xx/Source/Templates/iar/linker/stm32f407xx_flash.icf").isFile());
		// The linker file must also be recorded in .mxproject's library list, ending with the ";"
		// separator.
		assertTrue(ini(clDir, "LibFiles").contains("Drivers/CMSIS/Device/ST/STM32F4xx/Source/Templates/iar/linker/stm32f407xx_flash.icf;"));
		// 2: nothing copied, the project lists the repository files
		clDir = generate("Copy2", "ProjectManager.LibraryCopy", "2");
		assertFalse(new File(clDir, "Drivers").exists() || new File(clDir, "Middlewares").exists());
		// The Updater's task 3 result is used as the repository root, and the package folder name
		// is appended to it.
		String sRepository = STM32CubeMX.getIMainFrame().getMainPanel().getPlugin("Updater").getSpecificTask(3, null) + "/STM32Cube_FW_F4_V1.16.0";
		// Copy type 2 leaves library files in the repository, so the project file lists them by
		// absolute repository path.
		assertTrue(read(clDir, "EWARM/Demo.ewp").contains("\n" + sRepository + File.separator + (HAL + "Src/stm32f4xx_hal_gpio.c").replace("/", File.separator) + "\n"));
		// even from a repository folder whose name holds "&"
		Path clRepository = Files.createSymbolicLink(tmp.resolve("R&D"), Path.of("stubs/repository").toAbsolutePath());
		System.setProperty("host.repository", clRepository.toString());
		try {
			clDir = generate("Copy2Amp", "ProjectManager.LibraryCopy", "2");
		} finally {
			// Cleared in finally, so a failed generation cannot leave later tests using the linked
			// repository.
			System.clearProperty("host.repository");
		}
		assertTrue(read(clDir, "EWARM/Demo.ewp").contains("\n" + clRepository + "/STM32Cube_FW_F4_V1.16.0/Middlewares/Third_Party/FreeRTOS/Source/tasks.c\n"));
	}

	@Test
	void regeneratingBacksUpDeletesAndRecords() throws Exception {
		File clDir = generate("Again", "ProjectManager.CoupleFile", "true", "ProjectManager.DeletePrevious", "false");
		// The first generation records every generated source, FREERTOS included, in the order
		// shown.
		assertEquals("Src/main.c;Src/gpio.c;Src/usart2.c;Src/freertos.c;", ini(clDir, "SourceFiles"));
		// without FREERTOS: not deleted while "delete previous" is off
		File clIoc = new File(clDir, "Demo.ioc");
		// Drops FREERTOS from the IP list and turns on backups. The .ioc is reloaded next, because
		// the edits only act through "config load".
		edit(clIoc, "Mcu.IPNb", "4", "Mcu.IP2", "SYS", "Mcu.IP4", null, "ProjectManager.BackupPrevious", "true");
		assertTrue(CommandLineManager.runCommand("config load " + clIoc) && CommandLineManager.runCommand("project generate"));
		// DeletePrevious is still "false", so the stale freertos.c stays on disk.
		assertTrue(new File(clDir, "Src/freertos.c").isFile());
		// With BackupPrevious on, overwritten or dropped files get a .bak copy in Backup.
		assertTrue(new File(clDir, "Backup/freertos.c.bak").isFile() && new File(clDir, "Backup/main.h.bak").isFile());
		// .mxproject reads back what was generated, the project drops what is no longer used
		assertEquals("Src/main.c;Src/gpio.c;Src/usart2.c;", ini(clDir, "SourceFiles"));
		assertEquals("Inc/main.h;Inc/gpio.h;Inc/usart2.h;", ini(clDir, "HeaderFiles"));
		assertTrue(ini(clDir, "LibFiles").contains(HAL + "Src/stm32f4xx_hal_uart.c;"));
		assertFalse(ini(clDir, "LibFiles").contains("FreeRTOS"));
		// Keeps the text after the [Removed] header of the project file, where the engine lists
		// entries it dropped.
		String sRemoved = read(clDir, "EWARM/Demo.ewp").split("\\[Removed\\]")[1];
		for (String sLine : new String[] { "../Src/freertos.c", "../Middlewares/Third_Party/FreeRTOS/Source/tasks.c",
				"../Middlewares/Third_Party/FreeRTOS/Source/include" }) {
			assertTrue(sRemoved.contains("\n" + sLine.replace("/", File.separator) + "\n"), sLine);
		}
		// without USART2, "delete previous" on: its files and library files go
		edit(clIoc, "Mcu.IPNb", "3", "Mcu.IP1", "RCC", "Mcu.IP3", null, "ProjectManager.DeletePrevious", "true");
		assertTrue(CommandLineManager.runCommand("config load " + clIoc) && CommandLineManager.runCommand("project generate"));
		assertFalse(new File(clDir, "Src/usart2.c").exists() || new File(clDir, "Inc/usart2.h").exists());
		assertFalse(new File(clDir, HAL + "Src/stm32f4xx_hal_uart.c").exists());
		assertTrue(new File(clDir, "Src/gpio.c").isFile() && new File(clDir, HAL + "Src/stm32f4xx_hal_gpio.c").isFile());
	}

	@Test
	void toolchainChangeUnderRootBacksUpTheRootProject() throws Exception {
		File clDir = generate("Root", "ProjectManager.TargetToolchain", "TrueSTUDIO", "ProjectManager.UnderRoot", "true");
		// Switching from TrueSTUDIO to SW4STM32 with backup on must back up the old root project
		// file before it is replaced.
		manager.getM_clProjectSettings().setTargetToolchain("SW4STM32");
		manager.getM_clProjectSettings().setBackupProject(true);
		assertTrue(CommandLineManager.runCommand("project generate"));
		assertTrue(new File(clDir, "Backup/Demo.project.bak").isFile());
		// The backup flag is reset after use, so it acts for one generation only.
		assertFalse(manager.getM_clProjectSettings().isBackupProject());
	}

	@Test
	void missingFirmwarePackageAsksFirst() throws Exception {
		File clDir = load("Missing");
		manager.getM_clProjectSettings().setFirmwarePackage("STM32Cube FW_F4 V1.99.0");
		// Registered before the command, because generation blocks on the dialog until it is
		// answered.
		CompletableFuture<String> clDialog = answer("Cancel");
		assertFalse(CommandLineManager.runCommand("project generate"));
		assertTrue(clDialog.get(20, TimeUnit.SECONDS).contains("is not available"));
		// On Cancel, nothing is written: not even Src is created.
		assertFalse(new File(clDir, "Src").exists());
		// with a connection set, closing the question downloads nothing and generates nothing
		PluginView clUpdater = STM32CubeMX.getIMainFrame().getMainPanel().getPlugin("Updater");
		List<Integer> clTasks = new ArrayList<Integer>();
		// Swaps the manager's updater for a wrapper that records every task number asked of it.
		// Task 8 answers TRUE, and all other tasks pass to the real updater. The finally block
		// puts the real updater back.
		Field clField = MainProjectManager.class.getDeclaredField("m_clUpdater");
		clField.setAccessible(true);
		clField.set(manager, new PluginView() {
			@Override
			public String getName() {
				return "Updater";
			}

			@Override
			public Object getSpecificTask(int iTypeTask, Object clParamTask) {
				clTasks.add(iTypeTask);
				return (iTypeTask == 8) ? Boolean.TRUE : clUpdater.getSpecificTask(iTypeTask, clParamTask);
			}
		});
		try {
			clDialog = answer(TestHost::close);
			assertFalse(CommandLineManager.runCommand("project generate"));
			assertTrue(clDialog.get(20, TimeUnit.SECONDS).contains("Download now or Continue"));
		} finally {
			clField.set(manager, clUpdater);
		}
		// No task 5 request may reach the updater, and no Src folder may appear; the recorded task
		// list is printed on failure.
		assertFalse(clTasks.contains(5) || new File(clDir, "Src").exists(), clTasks.toString());
		// "Continue": the source code only
		clDialog = answer("Continue");
		assertTrue(CommandLineManager.runCommand("project generate"));
		clDialog.get(20, TimeUnit.SECONDS);
		assertTrue(new File(clDir, "Src/main.c").isFile());
		// Continue writes main.c but copies no library and writes no toolchain project.
		assertFalse(new File(clDir, "Drivers").exists() || new File(clDir, "EWARM").exists());
	}

	@Test
	void incompleteProjectFails() throws Exception {
		File clDir = load("Incomplete", "ProjectManager.ProjectName", "");
		CompletableFuture<String> clDialog = answer("Cancel");
		assertFalse(CommandLineManager.runCommand("project generate"));
		// An empty project name makes generation open the Project Settings dialog, whose title the
		// future yields.
		assertEquals("Project Settings", clDialog.get(20, TimeUnit.SECONDS));
		assertFalse(new File(clDir, "Src").exists());
	}

	@Test
	void busyWhileGenerating() throws Exception {
		List<String> sSeen = new ArrayList<String>();
		// the host asks the last "Project Manager": look at the plug-in when the code generator shows an IP (task 3)
		PluginView clSpy = new PluginView() {
			@Override
			public String getName() {
				return "Project Manager";
			}

			@Override
			public Object getSpecificTask(int iTypeTask, Object clParamTask) {
				Object clRet = view.getSpecificTask(iTypeTask, clParamTask);
				if (iTypeTask == 3) {
					sSeen.add(view.isBusy() + " " + clRet + " " + view.getBusyText());
				}
				return clRet;
			}
		};
		PluginManage.getPlugins().add(clSpy);
		try {
			generate("Busy");
		} finally {
			PluginManage.getPlugins().remove(clSpy);
		}
		// Three task 3 calls during generation, the first seen while busy with a true result. Once
		// generation ends, the view is idle and task 3 for GPIO gives FALSE.
		assertEquals(3, sSeen.size());
		assertTrue(sSeen.get(0).startsWith("true true Code is being generated"), sSeen.get(0));
		assertFalse(view.isBusy());
		assertEquals(Boolean.FALSE, view.getSpecificTask(3, "GPIO"));
	}

	@Test
	void familyWithoutHalGetsTheSourceCodeOnly() throws Exception {
		// A family without HAL gets main.c only: no drivers, no toolchain project, and only main.c
		// in .mxproject.
		File clDir = generate("NoHal", "Mcu.HALSupported", "false");
		assertTrue(new File(clDir, "Src/main.c").isFile());
		assertEquals("Src/main.c;", ini(clDir, "SourceFiles"));
		assertFalse(new File(clDir, "Drivers").exists() || new File(clDir, "EWARM").exists());
	}

	@Test
	void installedPatchGivesTheLinkerFiles() throws Exception {
		File clPatch = tmp.resolve("patch").toFile();
		clPatch.mkdirs();
		// Written b before a, so the sorted order checked below cannot come from creation order.
		// notes.txt must be ignored, since it is not an .icf.
		Files.writeString(new File(clPatch, "b_flash.icf").toPath(), "");
		Files.writeString(new File(clPatch, "a_sram.icf").toPath(), "");
		Files.writeString(new File(clPatch, "notes.txt").toPath(), "");
		// under root, relative to the project folder
		String sDefault = read(generate("NoPatch", "ProjectManager.UnderRoot", "true"), "Demo.ewp").split("\\[LinkerFiles\\]\n")[1];
		assertTrue(sDefault.startsWith(("Drivers/CMSIS/Device/ST/STM32F4xx/Source/Templates/iar/linker/stm32f407xx_flash.icf\n").replace("/", File.separator)), sDefault);
		assertTrue(CommandLineManager.runCommand("patch install " + clPatch.getPath()));
		File clDir = generate("Patch");
		// With the patch installed, the linker folder is not copied at all.
		assertFalse(new File(clDir, "Drivers/CMSIS/Device/ST/STM32F4xx/Source/Templates/iar/linker").exists());
		String sPatched = read(clDir, "EWARM/Demo.ewp").split("\\[LinkerFiles\\]\n")[1];
		// Expects the two patch files as absolute paths, sorted by name (a_sram before b_flash),
		// followed at once by the next "[" section header. This shows notes.txt was left out.
		assertTrue(sPatched.startsWith(new File(clPatch, "a_sram.icf").getAbsolutePath() + "\n" + new File(clPatch, "b_flash.icf").getAbsolutePath() + "\n["), sPatched);
	}

	@Test
	void progressDialogHidesOnOkAndOnItsCancelButton() throws Exception {
		// A one-element array lets the Swing-thread lambda hand the dialog back to the test
		// thread.
		ProgressBarDialog[] clDialog = new ProgressBarDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			clDialog[0] = new ProgressBarDialog(this, STM32CubeMX.getMainFrame(), null);
			clDialog[0].startProgressBar(null, "Code Generation", "Step");
			// The OK property change hides the dialog while still on the event thread.
			clDialog[0].propertyChange(new PropertyChangeEvent(this, "Dialog_PressOkButton", 0, Boolean.TRUE));
		});
		assertFalse(clDialog[0].isShowing());
		// the cancel button works once enabled
		JButton clCancel = components(clDialog[0], JButton.class).get(0);
		assertFalse(clCancel.isEnabled());
		SwingUtilities.invokeAndWait(() -> {
			clDialog[0].startProgressBar(null, "Code Generation", "Step");
			// The property change enables cancel before the click, so doClick acts. The dialog
			// must then be hidden while the button stays enabled.
			clDialog[0].propertyChange(new PropertyChangeEvent(this, "Dialog_SetCancelButton", 0, Boolean.TRUE));
			clCancel.doClick();
		});
		assertTrue(clCancel.isEnabled());
		assertFalse(clDialog[0].isShowing());
	}

	/** Loads a copy of the example with some properties changed, generates it; gives its folder. */
	private static File generate(String sName, String... sKeyValues) throws IOException {
		File clDir = load(sName, sKeyValues);
		// The subfolder name is the failure message, so a failing run in a loop is identified.
		assertTrue(CommandLineManager.runCommand("project generate"), sName);
		return clDir;
	}

	/** Loads the example project with some properties changed, as <name>/Demo.ioc in the temporary folder; gives its folder. */
	private static File load(String sName, String... sKeyValues) throws IOException {
		return loadExample(tmp.resolve(sName).resolve("Demo.ioc"), sKeyValues).getParentFile();
	}

	private static String read(File clDir, String sFile) throws IOException {
		// Strips carriage returns so the "\n"-delimited matches work whatever line endings were
		// written.
		return Files.readString(new File(clDir, sFile).toPath()).replace("\r", "");
	}

	/** A key of .mxproject: of its PreviousGenFiles section, or LibFiles. */
	private static String ini(File clDir, String sKey) throws IOException {
		// LibFiles is looked up after [PreviousLibFiles], and every other key after
		// [PreviousGenFiles]. The text runs to the end of the file, so the first matching line
		// wins. "SourceFiles=Src/main.c;" gives "Src/main.c;". A missing key gives null.
		String sSection = read(clDir, ".mxproject").split(sKey.equals("LibFiles") ? "\\[PreviousLibFiles\\]" : "\\[PreviousGenFiles\\]")[1];
		for (String sLine : sSection.split("\n")) {
			if (sLine.startsWith(sKey + "=")) {
				return sLine.substring(sKey.length() + 1);
			}
		}
		return null;
	}
}

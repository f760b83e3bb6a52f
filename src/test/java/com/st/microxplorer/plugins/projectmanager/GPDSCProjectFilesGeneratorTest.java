/*
 * Tests GPDSC generation end to end. Each test calls generate, which loads the example into its
 * own folder under the shared temporary directory with a chosen library copy type, runs the
 * project path, toolchain and generate commands, and parses the written Demo/Demo.gpdsc. The
 * helpers files and components turn the parsed XML into maps from file name to category, so the
 * assertions compare plain strings. The host is started once for the class, and the open project
 * is closed after each test so that tests do not depend on one another's project state.
 */
package com.st.microxplorer.plugins.projectmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.util.CommandLineManager;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Generate Code with "Other Toolchains (GPDSC)" on a copy of the example project (typed commands):
 * the .gpdsc and its sections, then the copy types 2 (repository references) and 3 (pack).
 */
class GPDSCProjectFilesGeneratorTest {
	/**
	 * Static and shared by all tests, so each test passes a distinct folder name to generate to
	 * keep the outputs apart.
	 */
	@TempDir
	static Path tmp;

	@BeforeAll
	static void startHost() {
		TestHost.startHost();
	}

	@AfterEach
	void closeProject() {
		// Closing after each test leaves no project open when the next test loads its copy.
		STM32CubeMX.getIMainFrame().getMainPanel().closeProject();
	}

	@Test
	void gpdscListsTheProjectSections() throws Exception {
		// a folder holding "&" still parses
		Document clGpdsc = generate("R&D", "1");
		Element clGenerator = (Element) clGpdsc.getElementsByTagName("generator").item(0);
		// The working directory is the Demo project folder inside the output path given to the
		// path command.
		assertEquals(tmp.resolve("R&DOut/Demo").toString(), clGenerator.getElementsByTagName("workingDir").item(0).getTextContent());
		Map<String, String> clFiles = files((Element) clGenerator.getElementsByTagName("project_files").item(0));
		// generated files relative to the project, startup files with their compiler conditions
		assertEquals("source", clFiles.get("Src/main.c"));
		assertEquals("header", clFiles.get("Inc/main.h"));
		for (String sCondition : new String[] { "ARMCC/arm", "IAR/iar", "GCC/gcc" }) {
			String[] sParts = sCondition.split("/");
			// Startup names use backslashes and differ only in the compiler folder; for example,
			// "IAR/iar" expects the iar template tagged "sourceAsm IAR".
			String sName = "Drivers\\CMSIS\\Device\\ST\\STM32F4xx\\Source\\Templates\\" + sParts[1] + "\\startup_stm32f407xx.s";
			assertEquals("sourceAsm " + sParts[0], clFiles.get(sName));
		}
		Element clSettings = (Element) clGenerator.getElementsByTagName("settings").item(0);
		assertEquals("swd", clSettings.getAttribute("debugProtocol"));
		assertEquals("0x200", clSettings.getAttribute("heapSize"));
		assertEquals("0x400", clSettings.getAttribute("stackSize"));

		Element clComponents = (Element) clGpdsc.getElementsByTagName("components").item(0);
		assertEquals("USE_MX_Components", clComponents.getAttribute("source"));
		// Copy type 1 names no repository, unlike copy type 2 in the next test.
		assertEquals("", clComponents.getAttribute("repository"));
		Map<String, Map<String, String>> clByIp = components(clGpdsc);
		assertTrue(clByIp.keySet().containsAll(List.of("GPIO", "USART", "FREERTOS")), clByIp.keySet().toString());
		assertEquals("source", clByIp.get("GPIO").get("Drivers\\STM32F4xx_HAL_Driver\\Src\\stm32f4xx_hal_gpio.c"));
		assertEquals("header", clByIp.get("USART").get("Drivers\\STM32F4xx_HAL_Driver\\Inc\\stm32f4xx_hal_uart.h"));
		assertEquals("source", clByIp.get("FREERTOS").get("Middlewares\\Third_Party\\FreeRTOS\\Source\\tasks.c"));
	}

	@Test
	void referenceCopyTypeNamesTheRepositoryFiles() throws Exception {
		Document clGpdsc = generate("Copy2", "2");
		String sRepository = ((Element) clGpdsc.getElementsByTagName("components").item(0)).getAttribute("repository");
		assertTrue(sRepository.endsWith("\\STM32Cube_FW_F4_V1.16.0\\"), sRepository);
		List<String> sNames = new ArrayList<String>();
		for (Map<String, String> clFiles : components(clGpdsc).values()) {
			sNames.addAll(clFiles.keySet());
		}
		for (Map.Entry<String, String> clFile : files((Element) clGpdsc.getElementsByTagName("project_files").item(0)).entrySet()) {
			// Generated files are relative to the project, so only the startup (sourceAsm) entries
			// are expected under the repository.
			if (clFile.getValue().startsWith("sourceAsm")) {
				sNames.add(clFile.getKey());
			}
		}
		// This check also makes sure the list is not empty, so the prefix loop below actually
		// checks something.
		assertTrue(sNames.contains(sRepository + "Drivers\\STM32F4xx_HAL_Driver\\Src\\stm32f4xx_hal_gpio.c"), sNames.toString());
		for (String sName : sNames) {
			assertTrue(sName.startsWith(sRepository), sName);
		}
	}

	@Test
	void packCopyTypeListsOnlyMiddlewares() throws Exception {
		Document clGpdsc = generate("Copy3", "3");
		assertEquals("USE_PACK_Components", ((Element) clGpdsc.getElementsByTagName("components").item(0)).getAttribute("source"));
		// Comparing the whole key list proves that no driver group such as GPIO is listed for the
		// pack copy type.
		assertEquals(List.of("FREERTOS"), new ArrayList<String>(components(clGpdsc).keySet()));
		assertFalse(components(clGpdsc).get("FREERTOS").isEmpty());
	}

	/** Loads a copy of the example with this copy type, generates it for GPDSC and parses the .gpdsc. */
	private static Document generate(String sName, String sCopyType) throws Exception {
		// The copy type is passed as the ProjectManager.LibraryCopy setting of the loaded example;
		// the tests use 1, 2 and 3.
		TestHost.loadExample(tmp.resolve(sName).resolve("Demo.ioc"), "ProjectManager.LibraryCopy", sCopyType);
		File clOutput = tmp.resolve(sName + "Out").toFile();
		assertTrue(CommandLineManager.runCommand("project path " + clOutput));
		assertTrue(CommandLineManager.runCommand("project toolchain \"Other Toolchains (GPDSC)\""));
		assertTrue(CommandLineManager.runCommand("project generate"));
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(clOutput, "Demo/Demo.gpdsc"));
	}

	/** The files of an element: name -> category (and condition). */
	private static Map<String, String> files(Element clParent) {
		Map<String, String> clFiles = new LinkedHashMap<String, String>();
		NodeList clList = clParent.getElementsByTagName("file");
		for (int i = 0; i < clList.getLength(); i++) {
			Element clFile = (Element) clList.item(i);
			String sCondition = clFile.getAttribute("condition");
			// A condition is appended after a space, so category "sourceAsm" with condition "GCC"
			// reads "sourceAsm GCC"; without a condition the category stands alone.
			clFiles.put(clFile.getAttribute("name"), clFile.getAttribute("category") + (sCondition.isEmpty() ? "" : " " + sCondition));
		}
		return clFiles;
	}

	/** The components by IP group, each with its files. */
	private static Map<String, Map<String, String>> components(Document clGpdsc) {
		Map<String, Map<String, String>> clComponents = new LinkedHashMap<String, Map<String, String>>();
		NodeList clList = clGpdsc.getElementsByTagName("component");
		for (int i = 0; i < clList.getLength(); i++) {
			Element clComponent = (Element) clList.item(i);
			// Keyed by Csub, so a later component with the same Csub replaces the files of an
			// earlier one.
			clComponents.put(clComponent.getAttribute("Csub"), files(clComponent));
		}
		return clComponents;
	}
}

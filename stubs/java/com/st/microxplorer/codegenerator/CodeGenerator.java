package com.st.microxplorer.codegenerator;

import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugin.PluginView;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stand-in of the host program's code generator. It keeps the list of init functions
 * (MX_<IP>_Init) of the used IPs, writes a plain Src/main.c and Inc/main.h calling them (and a
 * .c/.h pair per IP when asked), renders the chosen customer templates with FreeMarker, and lists
 * the files it wrote and the firmware repository files each used IP group needs.
 */
public class CodeGenerator {

	public static String sExternalTemplateFolder;
	public static String sExternalDestinationFolder;

	/**
	 * IPs that main() sets up itself (HAL_Init, SystemClock_Config): no init function of their own
	 */
	private static final List<String> SystemIpsCte = Arrays.asList("SYS", "RCC");
	private static final String ProjectManagerPluginCte = "Project Manager";
	private static final String CommonGroupCte = "COMMON";
	private static final Pattern UserCodePatternCte =
			Pattern.compile("/\\* USER CODE BEGIN (.+?) \\*/(.*?)/\\* USER CODE END \\1 \\*/", Pattern.DOTALL);

	private static List<String> customerTemplatesList;
	private static final ArrayList<fctDefinition> functionList = new ArrayList<fctDefinition>();
	private static Map<String, List<String>> listOfGeneratedFiles = emptyGeneratedFiles();
	private static Map<String, RefComponent> listOfComponentForGPDSC = new LinkedHashMap<String, RefComponent>();

	public static void setsExternalTemplateFolder(String folder) {
		sExternalTemplateFolder = folder;
	}

	public static void setsExternalDestinationFolder(String folder) {
		sExternalDestinationFolder = folder;
	}

	public static void setCustomerTemplatesList(List<String> templates) {
		customerTemplatesList = templates;
	}

	public static List<String> getCustomerTemplatesList() {
		return customerTemplatesList;
	}

	/**
	 * The live list: the plug-in's table edits its entries and their order.
	 */
	public static ArrayList<fctDefinition> getFunctionList() {
		return functionList;
	}

	/**
	 * Replaces the content of the live list (the given list may be the live list itself).
	 */
	public static void setFunctionList(ArrayList<fctDefinition> list) {
		ArrayList<fctDefinition> copy = new ArrayList<fctDefinition>(list);
		functionList.clear();
		functionList.addAll(copy);
	}

	public static void clearFunctionList() {
		functionList.clear();
	}

	/**
	 * Forgets what the last generation wrote and found.
	 */
	public static void clearConfigCache() {
		listOfGeneratedFiles = emptyGeneratedFiles();
		listOfComponentForGPDSC = new LinkedHashMap<String, RefComponent>();
	}

	/**
	 * One MX_<IP>_Init entry per used IP but SYS and RCC. Entries already listed keep their order
	 * and flag, new IPs follow in the .ioc order, entries of IPs no longer used are dropped; GPIO
	 * comes first and DMA second, and the ranks are 1..n.
	 */
	public static void prepareFunctionList() {
		List<IP> usedIps = new ArrayList<IP>();
		for (IP ip : Mcu.getMcu().getUsedIPs()) {
			if (!SystemIpsCte.contains(ip.getName())) {
				usedIps.add(ip);
			}
		}
		ArrayList<fctDefinition> list = new ArrayList<fctDefinition>();
		for (fctDefinition fct : functionList) {
			for (IP ip : usedIps) {
				if (ip.getName().equals(fct.getIpName())) {
					list.add(fct);
					break;
				}
			}
		}
		for (IP ip : usedIps) {
			if (indexOfIp(list, ip.getName()) == -1) {
				fctDefinition fct = new fctDefinition(0, ip.getName(), "MX_" + ip.getName() + "_Init", false);
				fct.setIpType((ip instanceof Middleware) ? "middleware" : "peripheral");
				list.add(fct);
			}
		}
		moveFirst(list, "DMA");
		moveFirst(list, "GPIO");
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setRank(i + 1);
		}
		functionList.clear();
		functionList.addAll(list);
	}

	private static int indexOfIp(List<fctDefinition> list, String ipName) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getIpName().equals(ipName)) {
				return i;
			}
		}
		return -1;
	}

	private static void moveFirst(List<fctDefinition> list, String ipName) {
		int index = indexOfIp(list, ipName);
		if (index > 0) {
			list.add(0, list.remove(index));
		}
	}

	/**
	 * Writes Src/main.c and Inc/main.h under projectPath (and Src/<ip>.c, Inc/<ip>.h per listed IP
	 * when coupleFilesByIp), renders the customer templates, and records the files written and,
	 * when firmwareFolder is not null, the repository files of each used IP group.
	 */
	public static boolean generateCode(String projectPath, String firmwareFolder, boolean coupleFilesByIp,
			boolean keepUserCode, boolean fullAssert, boolean freePinsAsAnalog) throws IOException {
		String sProject = new File(projectPath).getPath();
		File srcFolder = new File(sProject, "Src");
		File incFolder = new File(sProject, "Inc");
		srcFolder.mkdirs();
		incFolder.mkdirs();
		Map<String, List<String>> generated = emptyGeneratedFiles();

		PluginView projectManager = null;
		for (PluginView plugin : PluginManage.getPlugins()) {
			if (ProjectManagerPluginCte.equals(plugin.getName())) {
				projectManager = plugin;
			}
		}

		StringBuilder includes = new StringBuilder();
		StringBuilder prototypes = new StringBuilder();
		StringBuilder calls = new StringBuilder();
		StringBuilder definitions = new StringBuilder();
		Map<File, String> ipFiles = new LinkedHashMap<File, String>();
		for (fctDefinition fct : functionList) {
			if (projectManager != null) {
				// task 3: shows the IP being generated
				projectManager.getSpecificTask(3, fct.getIpName());
			}
			String function = initFunction(fct, freePinsAsAnalog);
			if (coupleFilesByIp) {
				String name = fct.getIpName().toLowerCase();
				includes.append("#include \"").append(name).append(".h\"\n");
				ipFiles.put(new File(srcFolder, name + ".c"), "/* " + name + ".c: " + fct.getIpName() + " initialisation */\n"
						+ "#include \"" + name + ".h\"\n\n" + userCode("0", "") + "\n" + function);
				ipFiles.put(new File(incFolder, name + ".h"), "/* " + name + ".h: header of " + name + ".c */\n"
						+ "#ifndef __" + fct.getIpName() + "_H\n#define __" + fct.getIpName() + "_H\n\n#include \"main.h\"\n\n"
						+ "void " + fct.getFunctionName() + "(void);\n\n" + userCode("Prototypes", "") + "\n#endif /* __" + fct.getIpName() + "_H */\n");
			} else {
				prototypes.append("static void ").append(fct.getFunctionName()).append("(void);\n");
				definitions.append("static ").append(function).append("\n");
			}
			if (!Boolean.TRUE.equals(fct.getIsNotGenerated())) {
				calls.append("  ").append(fct.getFunctionName()).append("();\n");
			}
		}

		String mainC = "/* main.c: main program */\n"
				+ userCode("Header", "")
				+ "#include \"main.h\"\n" + includes + "\n"
				+ userCode("Includes", "") + "\n"
				+ "void SystemClock_Config(void);\n" + prototypes + "\n"
				+ userCode("0", "") + "\n"
				+ "int main(void)\n{\n" + userCode("1", "  ")
				+ "  HAL_Init();\n  SystemClock_Config();\n" + calls + "\n" + userCode("2", "  ")
				+ "  while (1)\n  {\n" + userCode("3", "    ") + "  }\n}\n\n"
				+ "void SystemClock_Config(void)\n{\n" + userCode("SysInit", "  ") + "}\n\n"
				+ definitions
				+ userCode("4", "") + "\n"
				+ "#ifdef USE_FULL_ASSERT\nvoid assert_failed(uint8_t *file, uint32_t line)\n{\n" + userCode("6", "  ") + "}\n#endif\n";
		String mainH = "/* main.h: header of main.c */\n"
				+ "#ifndef __MAIN_H\n#define __MAIN_H\n\n"
				+ "#include \"" + Mcu.getMcu().getFamily().toLowerCase() + "xx_hal.h\"\n\n"
				+ userCode("Includes", "") + "\n"
				+ (fullAssert ? "#define USE_FULL_ASSERT 1U\n\n" : "")
				+ userCode("EFP", "") + "\n"
				+ "#endif /* __MAIN_H */\n";
		writeFile(new File(srcFolder, "main.c"), mainC, keepUserCode, generated);
		writeFile(new File(incFolder, "main.h"), mainH, keepUserCode, generated);
		for (Map.Entry<File, String> ipFile : ipFiles.entrySet()) {
			writeFile(ipFile.getKey(), ipFile.getValue(), keepUserCode, generated);
		}

		List<CodeInput> inputs = new ArrayList<CodeInput>();
		if (customerTemplatesList != null) {
			String templateFolder = (sExternalTemplateFolder != null) ? sExternalTemplateFolder
					: STM32CubeMX.getDataBaseInstallationPath() + "templates";
			McuDataModel model = new McuDataModel();
			model.setProjectName(new File(sProject).getName());
			model.setProjectPath(sProject);
			for (String template : customerTemplatesList) {
				String outputName = outputFileName(template);
				String outputFolder = (sExternalDestinationFolder != null) ? sExternalDestinationFolder
						: (outputName.endsWith(".h") ? incFolder : srcFolder).getPath();
				CodeInput input = customCodeGeneration(outputFolder, outputName, new File(templateFolder, template), model);
				if (input != null) {
					inputs.add(input);
				}
			}
		}
		try {
			generateOutputCode(inputs);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
		for (CodeInput input : inputs) {
			// only the files in the project are the project's generated files
			if (input.getOutputFile().getPath().startsWith(sProject + File.separator)) {
				record(input.getOutputFile(), generated);
			}
		}

		listOfGeneratedFiles = generated;
		listOfComponentForGPDSC = (firmwareFolder != null) ? findComponents(firmwareFolder)
				: new LinkedHashMap<String, RefComponent>();
		return true;
	}

	private static String userCode(String name, String indent) {
		return indent + "/* USER CODE BEGIN " + name + " */\n\n" + indent + "/* USER CODE END " + name + " */\n";
	}

	private static String initFunction(fctDefinition fct, boolean freePinsAsAnalog) {
		return "void " + fct.getFunctionName() + "(void)\n{\n"
				+ ((freePinsAsAnalog && fct.getIpName().equals("GPIO")) ? "  /* free pins are configured as analog */\n" : "")
				+ userCode(fct.getIpName() + "_Init", "  ") + "}\n";
	}

	/**
	 * "name_h.ftl" gives "name.h": the last '_' of the template name becomes the extension's dot.
	 */
	private static String outputFileName(String template) {
		String name = template.substring(0, template.length() - ".ftl".length());
		int index = name.lastIndexOf('_');
		return (index > 0) ? name.substring(0, index) + "." + name.substring(index + 1) : name;
	}

	/**
	 * Writes the file, putting back the user code blocks of the existing one when keepUserCode.
	 */
	private static void writeFile(File file, String content, boolean keepUserCode, Map<String, List<String>> generated)
			throws IOException {
		if (keepUserCode && file.isFile()) {
			Map<String, String> blocks = new HashMap<String, String>();
			Matcher matcher = UserCodePatternCte.matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
			while (matcher.find()) {
				blocks.put(matcher.group(1), matcher.group());
			}
			StringBuffer merged = new StringBuffer();
			matcher = UserCodePatternCte.matcher(content);
			while (matcher.find()) {
				String block = blocks.get(matcher.group(1));
				matcher.appendReplacement(merged, Matcher.quoteReplacement((block != null) ? block : matcher.group()));
			}
			matcher.appendTail(merged);
			content = merged.toString();
		}
		Files.write(file.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
		record(file, generated);
	}

	private static void record(File file, Map<String, List<String>> generated) {
		generated.get(file.getName().endsWith(".h") ? "headers" : "sources").add(file.getPath());
	}

	private static Map<String, List<String>> emptyGeneratedFiles() {
		Map<String, List<String>> generated = new LinkedHashMap<String, List<String>>();
		generated.put("sources", new ArrayList<String>());
		generated.put("headers", new ArrayList<String>());
		return generated;
	}

	/**
	 * The .c/.h files of the firmware package each used IP group needs, found by walking the
	 * package folder: "COMMON" holds what every project needs, i.e. the HAL core (xx_hal, xx_hal_def,
	 * xx_hal_cortex, and xx_hal_rcc for SYS and RCC, which get no group of their own) and every
	 * CMSIS file; a middleware's files are those under a Middlewares folder whose name contains the
	 * middleware's name; a peripheral group's files are the HAL driver files named
	 * xx_hal_<driver>.* or xx_hal_<driver>_ex.* (driver: the group in lower case, "uart" for USART).
	 * The group of an IP is its name without the instance number; a group without files is not
	 * listed.
	 */
	private static Map<String, RefComponent> findComponents(String firmwareFolder) throws IOException {
		Path root = Paths.get(firmwareFolder);
		List<String> files;
		try (Stream<Path> walk = Files.walk(root)) {
			files = walk.filter(Files::isRegularFile).map(path -> root.relativize(path).toString().replace(File.separatorChar, '/'))
					.filter(name -> name.endsWith(".c") || name.endsWith(".h")).sorted().collect(Collectors.toList());
		}
		String packageName = root.toFile().getName();
		String version = packageName.substring(packageName.lastIndexOf("_V") + 2);

		Map<String, RefComponent> components = new LinkedHashMap<String, RefComponent>();
		addComponent(components, new RefComponent(CommonGroupCte, version, "HAL core and CMSIS files"), files, null, null);
		for (IP ip : Mcu.getMcu().getUsedIPs()) {
			String group = ip.getName().replaceAll("[0-9]+$", "");
			if (SystemIpsCte.contains(group) || components.containsKey(group)) {
				continue;
			}
			if (ip instanceof Middleware) {
				addComponent(components, new RefComponent(group, version, group + " middleware"), files, group.toLowerCase(), null);
			} else {
				String driver = group.equals("USART") ? "uart" : group.toLowerCase();
				addComponent(components, new RefComponent(group, version, group + " HAL driver"), files, null, driver);
			}
		}
		return components;
	}

	private static void addComponent(Map<String, RefComponent> components, RefComponent component, List<String> files,
			String middleware, String driver) {
		for (String file : files) {
			String lowerName = file.toLowerCase();
			String baseName = lowerName.substring(lowerName.lastIndexOf('/') + 1);
			boolean bTaken;
			if (middleware != null) {
				bTaken = lowerName.startsWith("middlewares/")
						&& lowerName.substring(0, lowerName.lastIndexOf('/')).contains(middleware);
			} else if (driver != null) {
				bTaken = lowerName.startsWith("drivers/")
						&& (baseName.contains("_hal_" + driver + ".") || baseName.contains("_hal_" + driver + "_ex."));
			} else {
				bTaken = lowerName.startsWith("drivers/cmsis/")
						|| (lowerName.startsWith("drivers/") && baseName.matches(".*_hal(_def|_cortex|_rcc|_rcc_ex)?\\.[ch]"));
			}
			if (bTaken) {
				component.getFiles().add(new MwFile(file.endsWith(".h") ? "header" : "source", null, file));
			}
		}
		if (!component.getFiles().isEmpty()) {
			components.put(component.getcGroup(), component);
		}
	}

	public static Map<String, List<String>> getListOfGeneratedFiles() {
		return listOfGeneratedFiles;
	}

	public static Map<String, RefComponent> getListOfComponentForGPDSC() {
		return listOfComponentForGPDSC;
	}

	/**
	 * The file to render, or null when the template does not exist.
	 */
	public static CodeInput customCodeGeneration(String outputFolder, String outputFileName, File template, McuDataModel model) {
		if (!template.isFile()) {
			return null;
		}
		return new CodeInput(outputFolder, outputFileName, template, model);
	}

	/**
	 * Renders each template with FreeMarker over its data model (its JavaBean properties are the
	 * template's variables) and writes the output file, creating its folder.
	 */
	public static void generateOutputCode(List<CodeInput> inputs) throws Exception {
		for (CodeInput input : inputs) {
			Configuration configuration = new Configuration(Configuration.VERSION_2_3_35);
			configuration.setDirectoryForTemplateLoading(input.getTemplate().getParentFile());
			configuration.setDefaultEncoding("UTF-8");
			Template template = configuration.getTemplate(input.getTemplate().getName());
			File outputFile = input.getOutputFile();
			outputFile.getParentFile().mkdirs();
			try (Writer writer = Files.newBufferedWriter(outputFile.toPath(), StandardCharsets.UTF_8)) {
				template.process(input.getModel(), writer);
			}
		}
	}
}

/*
 * Stand-in of an outside engine (the toolchain project engine of the host program). It reads the
 * intermediate file mx.scratch that the Project Manager renders from fileConfig.ftl, and writes one
 * plain project file for the IDE listing its sources, include paths and defines. No real IDE
 * format is rebuilt.
 */
package toolchainengine;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import stm32Families.Families;

public class ProjectGenerator {

	private File deviceDataBase;

	/**
	 * @param dataBasePath the host's database folder
	 */
	public ProjectGenerator(String dataBasePath) {
		deviceDataBase = new File(dataBasePath);
	}

	/** The device database the family defines come from. */
	public File getDeviceDataBase() {
		return deviceDataBase;
	}

	/**
	 * Writes <folder>/<IDE>/<name>.<ewp|uvprojx|project>, or <folder>/<name>.<ext> when the project
	 * is generated under root, where the folder is the toolchain location (the folder of the
	 * scratch ProjectName). Under root, paths relative to the IDE folder are made relative to
	 * the folder. The startup and system files of the device are added from CMSISPath.
	 * @param scratchFile the mx.scratch file
	 * @param linkerFiles the linker files to list, or null
	 * @return the project file written
	 */
	public File generateProject(String scratchFile, List<String> linkerFiles) throws IOException {
		Element root;
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(scratchFile));
			root = document.getDocumentElement();
		} catch (ParserConfigurationException | SAXException e) {
			throw new IOException(scratchFile + " cannot be read: " + e.getMessage(), e);
		}
		String ide = text(root, "Toolchain");
		String name = text(root, "Configuration");
		String location = text(root, "ProjectName");
		location = new File(location).getParent();
		boolean underRoot = "true".equals(text(root, "UnderRoot"));
		String relativePath = underRoot ? text(root, "RelativePath") : "";

		String compiler = "gcc";
		String extension = "project";
		if (ide.equals("EWARM")) {
			compiler = "iar";
			extension = "ewp";
		} else if (ide.equals("MDK-ARM")) {
			compiler = "arm";
			extension = "uvprojx";
		}
		String device = text(root, "Device");
		String family = ((Element) root.getElementsByTagName("Device").item(0)).getAttribute("family");
		String templates = text(root, "CMSISPath") + "/Device/ST/" + family + "/Source/Templates/";
		String define;
		try {
			define = Families.getDefaultDefines(device, ide, deviceDataBase).get(1).toLowerCase();
		} catch (XPathExpressionException e) {
			throw new IOException(e);
		}

		File folder = underRoot ? new File(location) : new File(location, ide);
		folder.mkdirs();
		File projectFile = new File(folder, name + "." + extension);
		try (PrintWriter out = new PrintWriter(projectFile)) {
			out.println("# " + ide + " project written by the toolchain project engine stand-in (not a real " + ide + " file)");
			out.println("[Project]");
			out.println("Name=" + name);
			out.println("Device=" + device);
			out.println("Toolchain=" + ide);
			out.println("Board=" + text(root, "Board"));
			out.println("Debug=" + text(root, "Debug"));
			out.println("CpuClock=" + text(root, "CpuClock"));
			out.println("HeapSize=" + text(root, "HeapSize"));
			out.println("StackSize=" + text(root, "StackSize"));
			out.println("Optimization=" + text(root, "Optimization"));
			out.println("[Defines]");
			for (Element cDefine : children(root, "Defines", "Define")) {
				out.println(cDefine.getTextContent());
			}
			out.println("[IncludePaths]");
			for (Element include : children(root, "IncludePaths", "Include")) {
				out.println(rebase(include.getTextContent(), relativePath));
			}
			NodeList groups = root.getElementsByTagName("Group");
			for (int i = 0; i < groups.getLength(); i++) {
				Element group = (Element) groups.item(i);
				out.println("[Sources " + group.getAttribute("name") + "]");
				NodeList files = group.getElementsByTagName("File");
				for (int j = 0; j < files.getLength(); j++) {
					out.println(rebase(files.item(j).getTextContent(), relativePath));
				}
			}
			out.println("[Sources Drivers/CMSIS]");
			out.println(rebase((templates + "system_" + family.toLowerCase() + ".c").replace("/", File.separator), relativePath));
			out.println(rebase((templates + compiler + "/startup_" + define + ".s").replace("/", File.separator), relativePath));
			if (linkerFiles != null) {
				out.println("[LinkerFiles]");
				for (String linkerFile : linkerFiles) {
					out.println(rebase(linkerFile, relativePath));
				}
			}
			out.println("[Removed]");
			for (Element file : children(root, "Remove", "File")) {
				out.println(rebase(file.getTextContent(), relativePath));
			}
			for (Element include : children(root, "Remove", "Include")) {
				out.println(rebase(include.getTextContent(), relativePath));
			}
		}
		return projectFile;
	}

	private static String text(Element root, String tag) {
		Node node = root.getElementsByTagName(tag).item(0);
		return (node == null) ? "" : node.getTextContent().trim();
	}

	private static List<Element> children(Element root, String parentTag, String tag) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = ((Element) root.getElementsByTagName(parentTag).item(0)).getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++) {
			list.add((Element) nodes.item(i));
		}
		return list;
	}

	/** Drops the "../" prefix that leads from the IDE folder back to the project folder. */
	private static String rebase(String path, String relativePath) {
		if (!relativePath.isEmpty() && path.startsWith(relativePath)) {
			return path.substring(relativePath.length());
		}
		return path;
	}
}

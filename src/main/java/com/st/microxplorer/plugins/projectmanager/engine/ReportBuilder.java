package com.st.microxplorer.plugins.projectmanager.engine;

import com.lowagie.text.Chapter;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Section;
import com.lowagie.text.Table;
import com.st.microxplorer.maingui.MainPanel;
import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugins.projectmanager.gui.GuiConstants;
import com.st.microxplorer.plugins.projectmanager.model.ProjectSettings;

import java.awt.Color;
import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JOptionPane;

/**
 * Generates the PDF and text reports beside the project's .ioc file, and writes the project
 * manager's own part of them (the project settings).
 */
public class ReportBuilder implements EngineConstants, GuiConstants {
	private static String DialogBoxTitleCte = "Generate Report";
	private ProjectSettings m_clProjectSettings;

	public ReportBuilder(ProjectSettings clProjectSettings) {
		m_clProjectSettings = clProjectSettings;
	}

	/**
	 * A project of a family with HAL support whose settings are not complete first gets the
	 * settings dialog, then is saved so its .ioc exists; nothing is written if the dialog leaves it
	 * incomplete. A project with no file is first saved (file manager task 4), and the report is
	 * refused only when it still has none. The reports go beside the current .ioc (file manager
	 * tasks 9 and 10).
	 */
	public void startGenerateReport(MainProjectManager clManager, boolean bFamilyState) {
		boolean bContinue = true;
		MainPanel clMainPanel = STM32CubeMX.getIMainFrame().getMainPanel();
		PluginView clFileManager = clMainPanel.getFileManagerPlugin();

		if (bFamilyState && !m_clProjectSettings.isProjectComplete()) {
			clManager.showProjectSetting();
			bContinue = m_clProjectSettings.isProjectComplete();
			if (bContinue) {
				clManager.launchNewSave();
			}
		}
		if (bContinue) {
			String sFullFileName = (String) clFileManager.getSpecificTask(10, null);
			if ((sFullFileName == null) || sFullFileName.isEmpty()) {
				clFileManager.getSpecificTask(4, null);
				sFullFileName = (String) clFileManager.getSpecificTask(10, null);
			}
			String sFileName = (String) clFileManager.getSpecificTask(9, null);
			if ((sFullFileName == null) || sFullFileName.isEmpty()) {
				JOptionPane.showMessageDialog(STM32CubeMX.getMainFrame(), "The project must be saved before generating its report.", DialogBoxTitleCte, JOptionPane.ERROR_MESSAGE);
				return;
			}
			File clFolder = new File(sFullFileName).getParentFile();
			ConfigurationReport clReport = new ConfigurationReport(clMainPanel, sFullFileName, sFileName, bFamilyState);
			// Both are tried even when the first fails.
			boolean bPdfOk = clReport.generatePDF();
			boolean bTextOk = clReport.generateText();
			if (bPdfOk && bTextOk) {
				String sBaseName = new File(sFullFileName).getName().replace(ProjectFile_ExtensionCte, "");
				String sMessage = "The report has been generated in the folder:\n" + clFolder.getAbsolutePath() + "\n\n"
						+ sBaseName + ".pdf\n" + sBaseName + ".txt\n\n";
				int iRet = JOptionPane.showOptionDialog(STM32CubeMX.getMainFrame(), sMessage, DialogBoxTitleCte,
						JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, ButtonOptionsCte, ButtonOptionsCte[0]);
				// Option 0 is "Open Folder"; "Close" or closing the dialog does nothing.
				if (iRet == 0) {
					try {
						Desktop.getDesktop().open(clFolder);
					} catch (IOException | UnsupportedOperationException e) {
						System.err.println("Project Manager : cannot open the folder " + clFolder + " (" + e.getMessage() + ")");
					}
				}
			}
			else {
				JOptionPane.showMessageDialog(STM32CubeMX.getMainFrame(), "The report could not be generated in the folder:\n" + clFolder, DialogBoxTitleCte, JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Adds the "Project Settings" chapter, numbered after the given one.
	 * @return the new chapter number, or the given one when the chapter could not be added
	 */
	public int generatePdfReport(Document clDocument, int iChapterNb) {
		Paragraph clTitle = new Paragraph(Label_SettingProjectPanelCte, FontFactory.getFont("Helvetica", 18, Font.BOLDITALIC, new Color(0, 0, 255)));
		Chapter clChapter = new Chapter(clTitle, iChapterNb + 1);
		clChapter.setNumberDepth(1);
		try {
			Section clProjectSection = clChapter.addSection(TabName_ProjectCte);
			clProjectSection.add(buildTable(getProjectRows()));
			clProjectSection.add(new Phrase("\n"));

			Section clCodeGenSection = clChapter.addSection(TabName_CodeGenCte);
			clCodeGenSection.add(buildTable(getCodeGenRows()));
			clCodeGenSection.add(new Phrase("\n"));

			clDocument.add(clChapter);
			iChapterNb++;
		} catch (DocumentException e) {
			System.out.println("Project Manager : Exception in pdf report " + e.getMessage());
		}
		return iChapterNb;
	}

	/**
	 * Writes the project settings as "label<TAB>value" lines.
	 * @return true when the writer reported no error
	 */
	public boolean generateTextReport(PrintWriter clOut) {
		clOut.println(Label_SettingProjectPanelCte);
		for (String[] sRow : getProjectRows()) {
			clOut.println(sRow[0] + "\t" + sRow[1]);
		}
		for (String[] sRow : getCodeGenRows()) {
			clOut.println(sRow[0] + "\t" + sRow[1]);
		}
		clOut.println();
		clOut.println();
		return !clOut.checkError();
	}

	private String[][] getProjectRows() {
		return new String[][] {
			{Label_SettingProjectNameCte, m_clProjectSettings.getProjectName()},
			{Label_SettingProjectFolderCte, m_clProjectSettings.getProjectPath()},
			{Label_SettingToolChainCte, m_clProjectSettings.getTargetToolchain()},
			{Label_SettingMcuFirmwareCte, m_clProjectSettings.getFirmwarePackage()},
		};
	}

	private String[][] getCodeGenRows() {
		String sCopyType;
		switch (m_clProjectSettings.getLibraryCopyType()) {
		case LibraryCopy_WholeUsedCte:
			sCopyType = Label_LibraryAllCopyCte;
			break;
		case LibraryCopy_NeededCte:
			sCopyType = Label_LibraryNeedCopyCte;
			break;
		case LibraryCopy_ReferenceCte:
			sCopyType = Label_LibraryLinkFileCte;
			break;
		default:
			sCopyType = Label_LibraryPackCte;
			break;
		}
		return new String[][] {
			{Label_FirmwareFilesPanelCte, sCopyType},
			{Label_GenerateCoupleFilesCte, yesNo(m_clProjectSettings.isCoupleFilesByIp())},
			{Label_BackupFilesCte, yesNo(m_clProjectSettings.isBackupPreviousFiles())},
			{Label_KeepUserCodeCte, yesNo(m_clProjectSettings.isKeepUserCode())},
			{Label_DeleteFilesCte, yesNo(m_clProjectSettings.isDeletePreviousFiles())},
			{Label_HalFreePinsCte, yesNo(m_clProjectSettings.isFreePinsAsAnalog())},
			{Label_HalFullAssertCte, yesNo(m_clProjectSettings.isHalFullAssert())},
		};
	}

	private static String yesNo(boolean bValue) {
		return bValue ? "Yes" : "No";
	}

	/**
	 * A two-column table in the style of the report's own tables.
	 */
	private static Table buildTable(String[][] sRows) throws DocumentException {
		Table clTable = new Table(2, sRows.length);
		clTable.setBorderColor(Color.BLACK);
		clTable.setPadding(1);
		clTable.setSpacing(0);
		clTable.setBorderWidth(1);
		for (String[] sRow : sRows) {
			clTable.addCell(sRow[0]);
			clTable.addCell(sRow[1]);
		}
		return clTable;
	}
}

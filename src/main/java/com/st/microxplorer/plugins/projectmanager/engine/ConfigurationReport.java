/*
 * Writes a configuration report as a text file and as an A4 PDF beside the configuration path.
 * Each report opens with general project and MCU details and then lets every registered plugin
 * append its own part, regular plugins first, then menu plugins. The constructor records the
 * panel's modified flag and the plugin lists, and checks whether the target folder exists or could
 * be created. If it does not, both generators write nothing and return false. A plugin that throws
 * is noted in the text output or on the console while the others still run; file and document
 * errors are shown in an error dialog.
 */
package com.st.microxplorer.plugins.projectmanager.engine;

import com.lowagie.text.Chapter;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Section;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.PdfWriter;
import com.st.microxplorer.maingui.About;
import com.st.microxplorer.maingui.MainPanel;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.util.FilesUtils;
import com.st.microxplorer.util.GuiUtils;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

public class ConfigurationReport {


    /**
     * Static, so it is shared by all instances, and each constructor overwrites it with its own
     * path.
     */
    private static String configPath;
    private MainPanel parentPanel;
    private String configFile;
    private Document document;
    /**
     * Snapshot taken at construction; later edits do not change whether the PDF gets a caution
     * section.
     */
    private boolean isConfigModified = false;
    /**
     * True when a project file is defined; otherwise the name fields print "Undefined".
     */
    private boolean isConfigLoaded; 
     /**
      * Checked by both generators before anything is written.
      */
     private boolean m_bFolderExist;
    // list of plugins, each one adds its own part to the pdf or text report
    private List<PluginView> pluginViewList;
    private List<PluginView> pluginMenuList;

    public ConfigurationReport(MainPanel mainPanel,String path, String file,boolean isDefinedProject) {
        this.configFile = file;
        this.configPath = path;
        this.isConfigModified = mainPanel.isModified();
        this.isConfigLoaded = isDefinedProject;
        // A4 pages with 50-point margins on every side.
        this.document = new Document(PageSize.A4, 50, 50, 50, 50);
        this.pluginViewList = PluginManage.getPlugins();
        this.pluginMenuList = PluginManage.getPluginsMenu();
        this.parentPanel = mainPanel;
        File clFolder = new File( path );
        this.m_bFolderExist = clFolder.exists();
        // The mkdirs result replaces the flag, so a failed creation stops both reports from being
        // written.
        if( !this.m_bFolderExist ){ this.m_bFolderExist = clFolder.mkdirs(); }
    }

    /**
     * Writes the text report next to the configuration path.
     *
     * @return true if the report was written
     */
    public boolean generateText() {

        boolean bRet = false;
        FileWriter outFile = null;
        PrintWriter out = null;

        if( this.m_bFolderExist ){
            // The text file takes the configuration path with its extension changed to .txt by
            // FilesUtils.changeExtension.
            String textReport = FilesUtils.changeExtension(configPath, ".txt");
            try{
                outFile = new FileWriter(textReport);
                out = new PrintWriter(outFile);

                //causes: is file loaded
                if(this.isConfigLoaded){
                    // Header lines are a label, a tab and a value.
                    out.println("Configuration\t"+configFile);
                }
                else{
                    out.println("Configuration\tUndefined");
                }
                //STM32CubeMX version
                out.println("STM32CubeMX \t"+ About.getVersion());
                //Date
                out.println("Date\t"+getDateTime());
                //MCU part
                out.println("MCU\t"+Mcu.getMcu().getName());

                // Three blank lines separate the header from the plugin sections.
                out.println();
                out.println();
                out.println();
                //fill out for each plugin
                for (Iterator<PluginView> iterator = pluginViewList.iterator(); iterator.hasNext();) {
                    PluginView plugin = iterator.next();
                    try{
                        plugin.generateTextReport(out);
                    }
                    catch(Exception ex){
                        // A failing plugin leaves a line with its name and the exception message
                        // in the report, and the loop moves on to the next plugin.
                        out.println("plugin "+ plugin.getName() +" Exception in text report "+ex.getMessage());
                    }
                }
                // Menu plugins write their parts after all regular plugins.
                for (Iterator<PluginView> iterator = pluginMenuList .iterator(); iterator.hasNext();) {
                    PluginView plugin = iterator.next();
                    try{
                        plugin.generateTextReport(out);
                    }
                    catch(Exception ex){
                        out.println("plugin "+ plugin.getName() +" Exception in text report "+ex.getMessage());
                    }
                }

                if (out != null){out.close();}
                if (outFile != null){outFile.close();}
                // PrintWriter keeps its write errors: a report cut short fails like an IOException.
                if (out.checkError()){
                    throw new IOException(textReport + " could not be written");
                }
                bRet = true;
            }
            catch (IOException  ex) {
                // Any IOException, from opening the file or from the checkError test, ends in an
                // error dialog and a false result.
                GuiUtils.showOptionDialog(parentPanel.getFrame(), ex.getMessage(),  "Generate Text Report", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, parentPanel.getFrame().getIconImage());
            }
        }
        return bRet;
    }

    public boolean generatePDF() {

        PdfWriter clPdfWriter = null;
        boolean bBeingGenerated = false;

        if( this.m_bFolderExist ){
            try {
                String reportFile = FilesUtils.changeExtension(configPath, ".pdf");
                // The file name without its extension serves as the project name in the header and
                // the project table.
                String config = FilesUtils.changeExtension(configFile, "");

                // The writer has to be attached before document.open(). Header and footer are
                // likewise set before opening, so they apply from the first page.
                clPdfWriter = PdfWriter.getInstance(document, new FileOutputStream(reportFile));

            document.addSubject("Configuration report generated by STM32CubeMX (STMicroelectronics)");
            HeaderFooter header;
            if(this.isConfigLoaded){
                header = new HeaderFooter(new Phrase(config+" Project"+ "\n Configuration Report"), false);
            }
            else{
                header = new HeaderFooter(new Phrase("Undefined Project"), false);
            }
            // With two phrases, the iText footer is numbered, printing "Page " followed by the
            // page number.
            HeaderFooter footer = new HeaderFooter(new Phrase("Page "), new Phrase(""));
            footer.setAlignment(Element.ALIGN_CENTER);
            footer.setBorder(Rectangle.TOP);
            header.setAlignment(Element.ALIGN_RIGHT);
            header.setBorder(Rectangle.BOTTOM);
            document.setHeader(header);
            document.setFooter(footer);
            document.addTitle("Configuration Report");
            document.open();

            /*
             * General Configuration
             */
            Paragraph title1 = new Paragraph("Description", FontFactory.getFont("Helvetica", 18, Font.BOLDITALIC,new Color(0, 0, 255)));
            // Chapter 1 holds the general description; setNumberDepth(1) limits heading numbers to
            // the chapter level.
            Chapter chapter1 = new Chapter(title1, 1);
            chapter1.setNumberDepth(1);

            Section section1 = chapter1.addSection("Project");
            Table projectTable = new Table(2, 3);
            projectTable.setBorderColor(Color.BLACK);
            projectTable.setPadding(1);
            projectTable.setSpacing(0);
            projectTable.setBorderWidth(1);
            projectTable.addCell("Project Name");
            if(this.isConfigLoaded){
                projectTable.addCell(config);
            }
            else{
                projectTable.addCell("Undefined");
            }

            projectTable.addCell("Board Name");
            // An empty board name is shown as "No information".
            if(!Mcu.getMcu().getBoardName().isEmpty()){
                projectTable.addCell( Mcu.getMcu().getBoardName());
            }
            else{
                projectTable.addCell("No information");
            }
            projectTable.addCell("Generated with:");
            projectTable.addCell("STM32CubeMX "+About.getVersion());
            projectTable.addCell("Date");
            projectTable.addCell(getDateTime());
            section1.add(projectTable);
            section1.add(new Phrase("\n"));

            Section section2 = chapter1.addSection("MCU");
            Table mcuTable = new Table(2, 4);
            mcuTable.setBorderColor(Color.BLACK);
            mcuTable.setPadding(1);
            mcuTable.setSpacing(0);
            mcuTable.setBorderWidth(1);
            mcuTable.addCell("MCU Series");
            mcuTable.addCell(Mcu.getMcu().getFamily());
            mcuTable.addCell("MCU Line");
            mcuTable.addCell(Mcu.getMcu().getMcuSubFamily());
            mcuTable.addCell("MCU name");
            mcuTable.addCell(Mcu.getMcu().getName());
            mcuTable.addCell("MCU Package");
            mcuTable.addCell(Mcu.getMcu().getPackage());
            mcuTable.addCell("MCU Pin number");
            mcuTable.addCell(getPinNumber()+"");
            section2.add(mcuTable);
            section2.add(new Phrase("\n"));

            //caution if configuration has been modified
            if(this.isConfigModified){
                Section section3 = chapter1.addSection("Caution");
                section3.setIndentation(20);
                section3.add(new Phrase("\nThe report was generated although the configuration was in a modified state. It may be not accurate"));
            }

                document.add(chapter1);

            // Each plugin receives the number returned by the one before it, starting from 1 for
            // the description chapter.
            int chapterNb = 1;
            //fill pdf for each plugin

            for (PluginView plugin:pluginViewList) {
                try{
                    chapterNb = plugin.generatePdfReport(document, chapterNb);
                }
                catch(Exception ex){
                        // Plugin failures go to the console rather than into the PDF, and the loop
                        // continues.
                        System.out.println("plugin "+ plugin.getName() +" Exception in pdf report "+ex.getMessage());
                }
            }
            for (PluginView plugin:pluginMenuList) {
                   try{
                         chapterNb = plugin.generatePdfReport(document, chapterNb);
                   }
                   catch(Exception ex){
                       System.out.println("plugin "+ plugin.getName() +" Exception in pdf report "+ex.getMessage());
                   }
              }
            // Reached only after every plugin has run; both catch blocks reset it to false.
            bBeingGenerated = true;

            } catch (DocumentException ex) {
                GuiUtils.showOptionDialog(parentPanel.getFrame(), ex.getMessage(),  "Generate PDF Report", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, parentPanel.getFrame().getIconImage());
                bBeingGenerated = false;
            } catch (Exception docex){
                    GuiUtils.showOptionDialog(parentPanel.getFrame(), docex.getMessage(),  "Generate PDF Report", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, parentPanel.getFrame().getIconImage());
                    bBeingGenerated = false;
            } finally {
                // Closing the document in finally completes the output even after an error; the
                // writer is closed afterwards if it was created.
                document.close();
                if (clPdfWriter != null)
                    clPdfWriter.close();
            }
        } // Folder exists
        return bBeingGenerated;
    }

    private int getPinNumber() {
    	return Mcu.getMcu().getPinNumber();
    	}

    private String getDateTime() {
    // Date only, month first, with a four-digit year; no time of day is included.
    DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
    Date date = new Date();

    return dateFormat.format(date);
    }
}

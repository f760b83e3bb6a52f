<#--
  Package description (.gpdsc) of a project generated for "Other Toolchains (GPDSC)".
  GPDSCProjectFilesGenerator fills the data model: generatedFiles, startupFiles and components are
  XML text it has built (<file> and <component> elements), inserted as they are; the other values
  are escaped as XML. The startup files name the compiler conditions declared in <conditions>.
-->
<#outputformat "XML">
<?xml version="1.0" encoding="UTF-8"?>
<package schemaVersion="1.4" xmlns:xs="http://www.w3.org/2001/XMLSchema-instance" xs:noNamespaceSchemaLocation="PACK.xsd">
  <vendor>Generated</vendor>
  <name>${projectName}</name>
  <description>Generated project ${projectName}</description>
  <url></url>
  <releases>
    <release version="1.0.0">Generated project</release>
  </releases>
  <conditions>
    <condition id="ARMCC">
      <require Tcompiler="ARMCC"/>
    </condition>
    <condition id="IAR">
      <require Tcompiler="IAR"/>
    </condition>
    <condition id="GCC">
      <require Tcompiler="GCC"/>
    </condition>
  </conditions>
  <generators>
    <generator id="${projectName}">
      <description>Project files of ${projectName}</description>
      <workingDir>${projectPath}</workingDir>
      <project_files>${generatedFiles?no_esc}${startupFiles?no_esc}
      </project_files>
      <settings templateType="${templateType}" debugProtocol="${debugProtocol}" heapSize="${heapSize}" stackSize="${stackSize}"/>
    </generator>
  </generators>
  <components source="${gpdsComponentsSource}" repository="${sourceRepository}">
${components?no_esc}
  </components>
</package>
</#outputformat>

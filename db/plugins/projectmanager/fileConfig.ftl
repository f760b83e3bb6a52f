<?xml version="1.0" encoding="UTF-8"?>
<!-- mx.scratch: what the toolchain project engine needs to write the project of ${Configuration} -->
<Project>
	<ProjectName>${projectName}</ProjectName>
	<Configuration>${Configuration}</Configuration>
	<Toolchain version="${version}"<#if Toolversion??> toolversion="${Toolversion}"</#if>>${ide}</Toolchain>
	<Device family="${family}">${project.deviceId}</Device>
	<Board><#if boardName??>${boardName}</#if></Board>
	<CMSISPath>${CMSISPath}</CMSISPath>
	<HALDriverPath>${HAL_Driver}</HALDriverPath>
	<RelativePath>${RelativePath}</RelativePath>
	<UnderRoot<#if underRoot == "true"> copyAsReference="${copyAsReference}" inc="${inc}" src="${src}" drivers="${HALDriver}"</#if>>${underRoot}</UnderRoot>
	<Debug used="${usedDebug}"><#if DebugMode??>${DebugMode}</#if></Debug>
	<FreeRTOS>${usedfreeRTOS}</FreeRTOS>
	<CpuClock><#if cpuclock??>${cpuclock?c}</#if></CpuClock>
	<LinkerLocation>${icfloc}</LinkerLocation>
	<Optimization>${project.compilerOptimization}</Optimization>
	<HeapSize>${HeapSize}</HeapSize>
	<StackSize>${StackSize}</StackSize>
	<Defines>
<#list CdefinesList as define>
		<Define>${define}</Define>
</#list>
	</Defines>
	<IncludePaths>
<#list mxIncludePaths as path>
		<Include>${path}</Include>
</#list>
<#list halIncludePaths as path>
		<Include>${path}</Include>
</#list>
	</IncludePaths>
	<Group name="Application/User">
<#list mxSourceFilesNameList as file>
		<File>${file}</File>
</#list>
	</Group>
	<Group name="Drivers/${HALGroup.name}">
<#list HALGroup.sourceFilesNameList as file>
		<File>${file}</File>
</#list>
	</Group>
<#if atLeastOneMiddlewareIsUsed>
<#list groups as group>
	<Group name="Middlewares/${group.name}">
<#list group.sourceFilesNameList as file>
		<File>${file}</File>
</#list>
	</Group>
</#list>
</#if>
	<Remove>
<#list SourceFilesToRemove as file>
		<File>${file}</File>
</#list>
<#list IncludePathsToRemove as path>
		<Include>${path}</Include>
</#list>
	</Remove>
</Project>

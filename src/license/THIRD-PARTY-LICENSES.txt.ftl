<#-- Writes the lines that ThirdPartyLibraries reads: "     {license} name [group:artifact:version - url]". -->
<#if dependencyMap?size == 0>
The project has no dependencies.
<#else>
Lists of ${dependencyMap?size} third-party dependencies.
<#list dependencyMap as e>
<#assign p = e.getKey()/>
     {${e.getValue()?join("} {")}} ${p.name?contains("Unnamed")?then(p.artifactId, p.name)} [${p.groupId}:${p.artifactId}:${p.version} - ${p.url!"no url defined"}]
</#list>
</#if>

<#-- Writes the license summary that ThirdPartyLibraries reads with JAXB: the licenses as the dependencies' POMs declare them. -->
<?xml version="1.0" encoding="UTF-8"?>
<licenseSummary>
  <dependencies>
<#list dependencyMap as e>
<#assign p = e.getKey()/>
    <dependency>
      <groupId>${p.groupId?xml}</groupId>
      <artifactId>${p.artifactId?xml}</artifactId>
      <version>${p.version?xml}</version>
      <licenses>
<#list p.licenses as l>
        <license>
          <name>${(l.name!"")?xml}</name>
          <url>${(l.url!"")?xml}</url>
        </license>
</#list>
      </licenses>
    </dependency>
</#list>
  </dependencies>
</licenseSummary>

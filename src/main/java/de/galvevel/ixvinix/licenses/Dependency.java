package de.galvevel.ixvinix.licenses;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlTransient;

/**
 * A third-party dependency: its coordinates and licenses from licenses.xml, its display name and
 * url from THIRD-PARTY-LICENSES.txt.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Dependency {

    private String groupId;

    private String artifactId;

    private String version;

    private Licenses licenses;

    @XmlTransient
    private String name;

    @XmlTransient
    private String url;

    /**
     * @return "groupId:artifactId:version", as the text file writes the artifact.
     */
    public String getArtifactName() {
        return groupId + ":" + artifactId + ":" + version;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getArtifactId() {
        return artifactId;
    }

    public String getVersion() {
        return version;
    }

    public Licenses getLicenses() {
        return licenses;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

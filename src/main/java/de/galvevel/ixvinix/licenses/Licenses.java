/*
 * With FIELD access, JAXB collects each license child element into this list, because the field
 * name matches the element name.
 */
package de.galvevel.ixvinix.licenses;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;

import java.util.List;

/**
 * The licenses of one dependency.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Licenses {

    private List<License> license;

    public List<License> getLicense() {
        return license;
    }
}

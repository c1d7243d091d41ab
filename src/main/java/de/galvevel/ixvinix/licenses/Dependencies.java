/*
 * With FIELD access, JAXB puts each repeated dependency element of licenses.xml into the list
 * field, so no setter is needed.
 */
package de.galvevel.ixvinix.licenses;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;

import java.util.List;

/**
 * The dependency list of licenses.xml.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Dependencies {

    private List<Dependency> dependency;

    public List<Dependency> getDependency() {
        return dependency;
    }
}

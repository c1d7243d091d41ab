package de.galvevel.ixvinix.licenses;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * Root element of the licenses.xml that the build writes.
 */
@XmlRootElement(name = "licenseSummary")
@XmlAccessorType(XmlAccessType.FIELD)
public class LicenseSummary {

    private Dependencies dependencies;

    public Dependencies getDependencies() {
        return dependencies;
    }
}

/*
 * JAXB fills name and url from the license element's children through the fields. setUrl lets a
 * caller replace the declared url afterwards.
 */
package de.galvevel.ixvinix.licenses;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;

/**
 * A license as the dependency's POM declares it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class License {

    private String name;

    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

/*
 * Binds a choice type that maps only one optional Cd string element, read and written by JAXB
 * through the field.
 */
package fr.evlanex.app.sepa.jaxb003;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Classe Java pour ServiceLevel8Choice complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ServiceLevel8Choice", propOrder = {
    "cd"
})
public class ServiceLevel8Choice {

    // Not declared required, so leaving it null makes the marshaller omit the Cd element entirely.
    @XmlElement(name = "Cd")
    protected String cd;

    public String getCd() {
	return cd;
    }

    public void setCd(String value) {
	this.cd = value;
    }

}

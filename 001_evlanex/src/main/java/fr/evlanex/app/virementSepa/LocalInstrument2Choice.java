/*
 * JAXB-bound holder for one optional Cd text element; with field access the cd field itself is
 * marshalled, and a null cd leaves the element out of the output XML.
 */
package fr.evlanex.app.virementSepa;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Classe Java pour LocalInstrument2Choice complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LocalInstrument2Choice", propOrder = {
    "cd"
})
public class LocalInstrument2Choice {

    @XmlElement(name = "Cd")
    protected String cd;

    public String getCd() {
	return cd;
    }

    public void setCd(String value) {
	this.cd = value;
    }

}

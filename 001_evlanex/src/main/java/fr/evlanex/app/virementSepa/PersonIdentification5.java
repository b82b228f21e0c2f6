/*
 * JAXB type holding a repeated Othr element. The list is created on the first getOthr call and
 * returned live, so callers add GenericPersonIdentification1 entries to it, and each entry becomes
 * one Othr element.
 */
package fr.evlanex.app.virementSepa;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Classe Java pour PersonIdentification5 complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PersonIdentification5", propOrder = {
    "othr"
})
public class PersonIdentification5 {

    @XmlElement(name = "Othr")
    protected List<GenericPersonIdentification1> othr;

    public List<GenericPersonIdentification1> getOthr() {
	if (othr == null) {
	    othr = new ArrayList<GenericPersonIdentification1>();
	}
	return this.othr;
    }

}

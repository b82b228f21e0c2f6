/*
 * JAXB holder for one optional Prtry text element; the string is written exactly as given, and a
 * null prtry leaves the element out, so this type's own element is then written with no content.
 */
package fr.evlanex.app.virementSepa;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Classe Java pour PersonIdentificationSchemeName1Choice complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PersonIdentificationSchemeName1Choice", propOrder = {
    "prtry"
})
public class PersonIdentificationSchemeName1Choice {

    @XmlElement(name = "Prtry")
    protected String prtry;

    public String getPrtry() {
	return prtry;
    }

    public void setPrtry(String value) {
	this.prtry = value;
    }

}

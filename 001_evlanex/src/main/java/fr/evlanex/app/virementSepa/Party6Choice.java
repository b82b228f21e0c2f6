/*
 * JAXB holder with a single optional PrvtId child, which nests a PersonIdentification5 and through
 * it the Othr list; a null prvtId leaves this choice with no content when marshalled.
 */
package fr.evlanex.app.virementSepa;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Classe Java pour Party6Choice complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Party6Choice", propOrder = {
    "prvtId"
})
public class Party6Choice {

    @XmlElement(name = "PrvtId")
    protected PersonIdentification5 prvtId;

    public PersonIdentification5 getPrvtId() {
	return prvtId;
    }

    public void setPrvtId(PersonIdentification5 value) {
	this.prvtId = value;
    }

}

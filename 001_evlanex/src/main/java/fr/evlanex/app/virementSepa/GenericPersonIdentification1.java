/*
 * JAXB binding of a generic person identifier: a required Id string followed by an optional
 * SchmeNm element naming the identification scheme, in the order set by propOrder.
 */
package fr.evlanex.app.virementSepa;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Classe Java pour GenericPersonIdentification1 complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GenericPersonIdentification1", propOrder = {
    "id",
    "schmeNm"
})
public class GenericPersonIdentification1 {

    @XmlElement(name = "Id", required = true)
    protected String id;
    // When left null, the SchmeNm element is not written and only Id appears.
    @XmlElement(name = "SchmeNm")
    protected PersonIdentificationSchemeName1Choice schmeNm;

    public String getId() {
	return id;
    }

    public void setId(String value) {
	this.id = value;
    }

    public PersonIdentificationSchemeName1Choice getSchmeNm() {
	return schmeNm;
    }

    public void setSchmeNm(PersonIdentificationSchemeName1Choice value) {
	this.schmeNm = value;
    }

}

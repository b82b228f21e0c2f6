/*
 * JAXB type written as Nm then Id, where Id nests Party6Choice and through it the PrvtId
 * identification; PaymentInstructionInformation4 uses this type twice, for Cdtr and for
 * CdtrSchmeId, so one class serves both positions.
 */
package fr.evlanex.app.virementSepa;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Classe Java pour PartyIdentification32 complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PartyIdentification32", propOrder = {
    "nm",
    "id"
})
public class PartyIdentification32 {

    @XmlElement(name = "Nm")
    protected String nm;
    @XmlElement(name = "Id")
    protected Party6Choice id;

    public String getNm() {
	return nm;
    }

    public void setNm(String value) {
	this.nm = value;
    }

    public Party6Choice getId() {
	return id;
    }

    public void setId(Party6Choice value) {
	this.id = value;
    }

}

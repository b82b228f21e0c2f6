/*
 * JAXB-bound pair of elements, written in the order MndtId then DtOfSgntr as propOrder fixes. With
 * field access JAXB reads the two fields directly, so the getters and setters are only for
 * application code, and a field left null is omitted from the XML.
 */
package fr.evlanex.app.virementSepa;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Classe Java pour MandateRelatedInformation6 complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MandateRelatedInformation6", propOrder = {
    "mndtId",
    "dtOfSgntr"
})
public class MandateRelatedInformation6 {

    @XmlElement(name = "MndtId")
    protected String mndtId;
    // Bound to the xs:date schema type, so this calendar is meant to carry a date value only, with
    // no time of day.
    @XmlElement(name = "DtOfSgntr")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar dtOfSgntr;

    public String getMndtId() {
	return mndtId;
    }

    public void setMndtId(String value) {
	this.mndtId = value;
    }

    public XMLGregorianCalendar getDtOfSgntr() {
	return dtOfSgntr;
    }

    public void setDtOfSgntr(XMLGregorianCalendar value) {
	this.dtOfSgntr = value;
    }

}

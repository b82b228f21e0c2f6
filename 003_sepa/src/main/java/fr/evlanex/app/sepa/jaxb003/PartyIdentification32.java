/*
 * Identifies a party by name only, using one optional Nm string. This type serves as initiating
 * party, debtor and creditor in the other payment classes.
 */
package fr.evlanex.app.sepa.jaxb003;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Classe Java pour PartyIdentification32 complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PartyIdentification32", propOrder = {
    "nm"
})
public class PartyIdentification32 {

    @XmlElement(name = "Nm")
    protected String nm;

    public String getNm() {
	return nm;
    }

    public void setNm(String value) {
	this.nm = value;
    }

}

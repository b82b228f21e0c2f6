/*
 * Binds the institution identification, which maps only the BICFI element as a plain string.
 */
package fr.evlanex.app.sepa.jaxb007;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Classe Java pour FinancialInstitutionIdentification8 complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FinancialInstitutionIdentification8", propOrder = {
    "bicfi"
})
public class FinancialInstitutionIdentification8 {

    // Stored unchecked; a null value leaves the BICFI element out.
    @XmlElement(name = "BICFI")
    protected String bicfi;

    public String getBICFI() {
	return bicfi;
    }

    public void setBICFI(String value) {
	this.bicfi = value;
    }

}

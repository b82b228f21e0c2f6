/*
 * JAXB binding that identifies a bank by its BIC, written as an optional BIC element inside the
 * FinInstnId of BranchAndFinancialInstitutionIdentification4.
 */
package fr.evlanex.app.virementSepa;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Classe Java pour FinancialInstitutionIdentification7 complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FinancialInstitutionIdentification7", propOrder = {
    "bic"
})
public class FinancialInstitutionIdentification7 {

    // Stored exactly as given; no format check happens in this class.
    @XmlElement(name = "BIC")
    protected String bic;

    public String getBIC() {
	return bic;
    }

    public void setBIC(String value) {
	this.bic = value;
    }

}

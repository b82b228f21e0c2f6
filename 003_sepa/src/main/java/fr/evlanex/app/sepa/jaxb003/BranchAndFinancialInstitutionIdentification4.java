/*
 * Identifies a bank by nesting a FinancialInstitutionIdentification7 under a FinInstnId element.
 * The payment classes use this same wrapper for both the debtor agent and the creditor agent.
 */
package fr.evlanex.app.sepa.jaxb003;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Classe Java pour BranchAndFinancialInstitutionIdentification4 complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BranchAndFinancialInstitutionIdentification4", propOrder = {
    "finInstnId"
})
public class BranchAndFinancialInstitutionIdentification4 {

    // Marked as required for the schema, but the setter accepts null and does no check of its own.
    @XmlElement(name = "FinInstnId", required = true)
    protected FinancialInstitutionIdentification7 finInstnId;

    public FinancialInstitutionIdentification7 getFinInstnId() {
	return finInstnId;
    }

    public void setFinInstnId(FinancialInstitutionIdentification7 value) {
	this.finInstnId = value;
    }

}

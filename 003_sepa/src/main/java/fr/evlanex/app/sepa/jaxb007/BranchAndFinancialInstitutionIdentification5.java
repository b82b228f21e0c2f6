/*
 * Binds a branch-and-institution wrapper holding just the institution identification, the hop
 * between a transaction's CdtrAgt element and the BICFI string.
 */
package fr.evlanex.app.sepa.jaxb007;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Classe Java pour BranchAndFinancialInstitutionIdentification5 complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BranchAndFinancialInstitutionIdentification5", propOrder = {
    "finInstnId"
})
public class BranchAndFinancialInstitutionIdentification5 {

    // Declared required, but nothing stops it being null; the parent then emits no FinInstnId
    // child.
    @XmlElement(name = "FinInstnId", required = true)
    protected FinancialInstitutionIdentification8 finInstnId;

    public FinancialInstitutionIdentification8 getFinInstnId() {
	return finInstnId;
    }

    public void setFinInstnId(FinancialInstitutionIdentification8 value) {
	this.finInstnId = value;
    }

}

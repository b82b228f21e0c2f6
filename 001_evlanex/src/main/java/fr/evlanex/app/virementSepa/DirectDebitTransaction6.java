/*
 * JAXB binding that holds, for one direct debit transaction, the mandate details as a
 * MandateRelatedInformation6 element.
 */
package fr.evlanex.app.virementSepa;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Classe Java pour DirectDebitTransaction6 complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DirectDebitTransaction6", propOrder = {
    "mndtRltdInf"
})
public class DirectDebitTransaction6 {

    // Optional: when left null, no MndtRltdInf element is written.
    @XmlElement(name = "MndtRltdInf")
    protected MandateRelatedInformation6 mndtRltdInf;

    public MandateRelatedInformation6 getMndtRltdInf() {
	return mndtRltdInf;
    }

    public void setMndtRltdInf(MandateRelatedInformation6 value) {
	this.mndtRltdInf = value;
    }

}

/*
 * JAXB content of a direct debit initiation: one group header followed by a list of payment
 * information blocks, written in that order as set by propOrder.
 */
package fr.evlanex.app.virementSepa;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Classe Java pour CustomerDirectDebitInitiationV02 complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CustomerDirectDebitInitiationV02", propOrder = {
    "grpHdr",
    "pmtInf"
})
public class CustomerDirectDebitInitiationV02 {

    @XmlElement(name = "GrpHdr", required = true)
    protected GroupHeader39 grpHdr;
    // Required, repeated PmtInf elements; an empty list writes none.
    @XmlElement(name = "PmtInf", required = true)
    protected List<PaymentInstructionInformation4> pmtInf;

    public GroupHeader39 getGrpHdr() {
	return grpHdr;
    }

    public void setGrpHdr(GroupHeader39 value) {
	this.grpHdr = value;
    }

    // Creates the list on the first call and returns the live list, so callers add blocks through
    // it; there is no setter for this field.
    public List<PaymentInstructionInformation4> getPmtInf() {
	if (pmtInf == null) {
	    pmtInf = new ArrayList<PaymentInstructionInformation4>();
	}
	return this.pmtInf;
    }

}

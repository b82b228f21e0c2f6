/*
 * Top-level credit transfer initiation: one group header followed by a list of payment
 * instructions, emitted in that order.
 */
package fr.evlanex.app.sepa.jaxb003;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Classe Java pour CustomerCreditTransferInitiationV03 complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CustomerCreditTransferInitiationV03", propOrder = {
    "grpHdr",
    "pmtInf"
})
public class CustomerCreditTransferInitiationV03 {

    @XmlElement(name = "GrpHdr", required = true)
    protected GroupHeader32 grpHdr;
    @XmlElement(name = "PmtInf", required = true)
    protected List<PaymentInstructionInformation3> pmtInf;

    public GroupHeader32 getGrpHdr() {
	return grpHdr;
    }

    public void setGrpHdr(GroupHeader32 value) {
	this.grpHdr = value;
    }

    // There is no setter for the list. Callers add instructions to the live list returned here,
    // which is created empty on the first call so this never returns null.
    public List<PaymentInstructionInformation3> getPmtInf() {
	if (pmtInf == null) {
	    pmtInf = new ArrayList<PaymentInstructionInformation3>();
	}
	return this.pmtInf;
    }

}

/*
 * Models one credit transfer inside a payment instruction: its identifiers, amount, creditor bank,
 * creditor name, creditor account and remittance details. JAXB writes the six fields as child
 * elements in propOrder sequence, so reordering that list changes the XML element order. Only
 * PmtId and Amt are marked required. The other four are optional, and any left null is omitted
 * from the output.
 */
package fr.evlanex.app.sepa.jaxb003;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Classe Java pour CreditTransferTransactionInformation10 complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CreditTransferTransactionInformation10", propOrder = {
    "pmtId",
    "amt",
    "cdtrAgt",
    "cdtr",
    "cdtrAcct",
    "rmtInf"
})
public class CreditTransferTransactionInformation10 {

    @XmlElement(name = "PmtId", required = true)
    protected PaymentIdentification1 pmtId;
    @XmlElement(name = "Amt", required = true)
    protected AmountType3Choice amt;
    // CdtrAgt and CdtrAcct reuse the same bank and account wrappers as the debtor side of
    // PaymentInstructionInformation3.
    @XmlElement(name = "CdtrAgt")
    protected BranchAndFinancialInstitutionIdentification4 cdtrAgt;
    // Cdtr reuses PartyIdentification32, which carries only a name.
    @XmlElement(name = "Cdtr")
    protected PartyIdentification32 cdtr;
    @XmlElement(name = "CdtrAcct")
    protected CashAccount16 cdtrAcct;
    @XmlElement(name = "RmtInf")
    protected RemittanceInformation5 rmtInf;

    public PaymentIdentification1 getPmtId() {
	return pmtId;
    }

    public void setPmtId(PaymentIdentification1 value) {
	this.pmtId = value;
    }

    public AmountType3Choice getAmt() {
	return amt;
    }

    public void setAmt(AmountType3Choice value) {
	this.amt = value;
    }

    public BranchAndFinancialInstitutionIdentification4 getCdtrAgt() {
	return cdtrAgt;
    }

    public void setCdtrAgt(BranchAndFinancialInstitutionIdentification4 value) {
	this.cdtrAgt = value;
    }

    public PartyIdentification32 getCdtr() {
	return cdtr;
    }

    public void setCdtr(PartyIdentification32 value) {
	this.cdtr = value;
    }

    public CashAccount16 getCdtrAcct() {
	return cdtrAcct;
    }

    public void setCdtrAcct(CashAccount16 value) {
	this.cdtrAcct = value;
    }

    public RemittanceInformation5 getRmtInf() {
	return rmtInf;
    }

    public void setRmtInf(RemittanceInformation5 value) {
	this.rmtInf = value;
    }

}

/*
 * Binds one credit transfer: payment identification, amount, creditor agent, creditor, creditor
 * account and remittance information. Each is a nested bound object, so the amount travels Amt,
 * InstdAmt, then value plus Ccy; the agent's BIC travels CdtrAgt, FinInstnId, BICFI; the account
 * travels CdtrAcct, Id, IBAN; and the creditor name sits in Cdtr's Nm. The propOrder list fixes
 * the order of the child elements in the output, whatever order the setters are called in. None of
 * the getters creates missing children, so callers build and attach each nested object themselves.
 */
package fr.evlanex.app.sepa.jaxb007;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Classe Java pour CreditTransferTransaction26 complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CreditTransferTransaction26", propOrder = {
    "pmtId",
    "amt",
    "cdtrAgt",
    "cdtr",
    "cdtrAcct",
    "rmtInf"
})
public class CreditTransferTransaction26 {

    // PmtId and Amt are declared required; the remaining four fields are optional and vanish from
    // the output when left null.
    @XmlElement(name = "PmtId", required = true)
    protected PaymentIdentification1 pmtId;
    @XmlElement(name = "Amt", required = true)
    protected AmountType4Choice amt;
    @XmlElement(name = "CdtrAgt")
    protected BranchAndFinancialInstitutionIdentification5 cdtrAgt;
    @XmlElement(name = "Cdtr")
    protected PartyIdentification43 cdtr;
    @XmlElement(name = "CdtrAcct")
    protected CashAccount24 cdtrAcct;
    @XmlElement(name = "RmtInf")
    protected RemittanceInformation11 rmtInf;

    public PaymentIdentification1 getPmtId() {
	return pmtId;
    }

    public void setPmtId(PaymentIdentification1 value) {
	this.pmtId = value;
    }

    // Returns the stored choice object itself, so changing its InstdAmt changes this transaction's
    // amount.
    public AmountType4Choice getAmt() {
	return amt;
    }

    public void setAmt(AmountType4Choice value) {
	this.amt = value;
    }

    public BranchAndFinancialInstitutionIdentification5 getCdtrAgt() {
	return cdtrAgt;
    }

    public void setCdtrAgt(BranchAndFinancialInstitutionIdentification5 value) {
	this.cdtrAgt = value;
    }

    public PartyIdentification43 getCdtr() {
	return cdtr;
    }

    public void setCdtr(PartyIdentification43 value) {
	this.cdtr = value;
    }

    public CashAccount24 getCdtrAcct() {
	return cdtrAcct;
    }

    public void setCdtrAcct(CashAccount24 value) {
	this.cdtrAcct = value;
    }

    public RemittanceInformation11 getRmtInf() {
	return rmtInf;
    }

    public void setRmtInf(RemittanceInformation11 value) {
	this.rmtInf = value;
    }

}

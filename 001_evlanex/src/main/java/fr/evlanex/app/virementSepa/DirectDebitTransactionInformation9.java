/*
 * JAXB binding of one direct debit transaction: its identification, amount, mandate data, debtor
 * bank, debtor, debtor account and remittance information. The propOrder list fixes the order in
 * which these child elements are written, and the schema expects that order. Five of the seven
 * elements are marked required and two are optional. The setters only store references, so the
 * caller builds each nested object before marshalling.
 */
package fr.evlanex.app.virementSepa;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Classe Java pour DirectDebitTransactionInformation9 complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DirectDebitTransactionInformation9", propOrder = {
    "pmtId",
    "instdAmt",
    "drctDbtTx",
    "dbtrAgt",
    "dbtr",
    "dbtrAcct",
    "rmtInf"
})
public class DirectDebitTransactionInformation9 {

    @XmlElement(name = "PmtId", required = true)
    protected PaymentIdentification1 pmtId;
    // Amount carrying its currency as the Ccy attribute, via ActiveOrHistoricCurrencyAndAmount.
    @XmlElement(name = "InstdAmt", required = true)
    protected ActiveOrHistoricCurrencyAndAmount instdAmt;
    // Optional; carries the mandate information, and is omitted when null.
    @XmlElement(name = "DrctDbtTx")
    protected DirectDebitTransaction6 drctDbtTx;
    // Debtor's bank, identified by BIC through its FinInstnId element.
    @XmlElement(name = "DbtrAgt", required = true)
    protected BranchAndFinancialInstitutionIdentification4 dbtrAgt;
    @XmlElement(name = "Dbtr", required = true)
    protected PartyIdentification32 dbtr;
    // Debtor's account, identified by IBAN through its Id element.
    @XmlElement(name = "DbtrAcct", required = true)
    protected CashAccount16 dbtrAcct;
    // Optional; when null, no RmtInf element is written.
    @XmlElement(name = "RmtInf")
    protected RemittanceInformation5 rmtInf;

    public PaymentIdentification1 getPmtId() {
	return pmtId;
    }

    public void setPmtId(PaymentIdentification1 value) {
	this.pmtId = value;
    }

    public ActiveOrHistoricCurrencyAndAmount getInstdAmt() {
	return instdAmt;
    }

    public void setInstdAmt(ActiveOrHistoricCurrencyAndAmount value) {
	this.instdAmt = value;
    }

    public DirectDebitTransaction6 getDrctDbtTx() {
	return drctDbtTx;
    }

    public void setDrctDbtTx(DirectDebitTransaction6 value) {
	this.drctDbtTx = value;
    }

    public BranchAndFinancialInstitutionIdentification4 getDbtrAgt() {
	return dbtrAgt;
    }

    public void setDbtrAgt(BranchAndFinancialInstitutionIdentification4 value) {
	this.dbtrAgt = value;
    }

    public PartyIdentification32 getDbtr() {
	return dbtr;
    }

    public void setDbtr(PartyIdentification32 value) {
	this.dbtr = value;
    }

    public CashAccount16 getDbtrAcct() {
	return dbtrAcct;
    }

    public void setDbtrAcct(CashAccount16 value) {
	this.dbtrAcct = value;
    }

    public RemittanceInformation5 getRmtInf() {
	return rmtInf;
    }

    public void setRmtInf(RemittanceInformation5 value) {
	this.rmtInf = value;
    }

}

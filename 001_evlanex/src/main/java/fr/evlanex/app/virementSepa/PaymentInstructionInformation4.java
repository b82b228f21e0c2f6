/*
 * JAXB type for one payment block, with thirteen elements written in the propOrder sequence from
 * PmtInfId through DrctDbtTxInf, the repeated DrctDbtTxInf entries last. Scalar and nested fields
 * are set through plain setters. The DrctDbtTxInf list has no setter and is filled by adding to
 * the list that getDrctDbtTxInf returns. The PmtTpInf, Cdtr, CdtrAcct, CdtrAgt and CdtrSchmeId
 * children are separate objects whose own fields are written inside these elements.
 */
package fr.evlanex.app.virementSepa;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Classe Java pour PaymentInstructionInformation4 complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PaymentInstructionInformation4", propOrder = {
    "pmtInfId",
    "pmtMtd",
    "btchBookg",
    "nbOfTxs",
    "ctrlSum",
    "pmtTpInf",
    "reqdColltnDt",
    "cdtr",
    "cdtrAcct",
    "cdtrAgt",
    "chrgBr",
    "cdtrSchmeId",
    "drctDbtTxInf"
})
public class PaymentInstructionInformation4 {

    @XmlElement(name = "PmtInfId", required = true)
    protected String pmtInfId;
    // PaymentMethod2Code has a single constant, DD, so this field is either DD or null.
    @XmlElement(name = "PmtMtd", required = true)
    protected PaymentMethod2Code pmtMtd;
    // A boxed Boolean, so null means the element is not written, whereas a primitive would always
    // produce a value; the getter is isBtchBookg but still returns the boxed type.
    @XmlElement(name = "BtchBookg")
    protected Boolean btchBookg;
    // Kept as text rather than a number, so the caller formats the count itself; nothing here ties
    // it to the size of the DrctDbtTxInf list.
    @XmlElement(name = "NbOfTxs")
    protected String nbOfTxs;
    // BigDecimal keeps decimal amounts exact; nothing in this class sums the transactions, so the
    // caller must keep this total in step with them.
    @XmlElement(name = "CtrlSum")
    protected BigDecimal ctrlSum;
    @XmlElement(name = "PmtTpInf")
    protected PaymentTypeInformation20 pmtTpInf;
    // Bound to xs:date, so this calendar should carry a date value only.
    @XmlElement(name = "ReqdColltnDt", required = true)
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar reqdColltnDt;
    @XmlElement(name = "Cdtr", required = true)
    protected PartyIdentification32 cdtr;
    @XmlElement(name = "CdtrAcct", required = true)
    protected CashAccount16 cdtrAcct;
    @XmlElement(name = "CdtrAgt", required = true)
    protected BranchAndFinancialInstitutionIdentification4 cdtrAgt;
    @XmlElement(name = "ChrgBr")
    protected ChargeBearerType1Code chrgBr;
    // Same PartyIdentification32 type as cdtr, so both are written with Nm and Id children.
    @XmlElement(name = "CdtrSchmeId")
    protected PartyIdentification32 cdtrSchmeId;
    // Declared required, yet an empty list writes no DrctDbtTxInf element at all, so at least one
    // entry has to be added through the getter.
    @XmlElement(name = "DrctDbtTxInf", required = true)
    protected List<DirectDebitTransactionInformation9> drctDbtTxInf;

    public String getPmtInfId() {
	return pmtInfId;
    }

    public void setPmtInfId(String value) {
	this.pmtInfId = value;
    }

    public PaymentMethod2Code getPmtMtd() {
	return pmtMtd;
    }

    public void setPmtMtd(PaymentMethod2Code value) {
	this.pmtMtd = value;
    }

    public Boolean isBtchBookg() {
	return btchBookg;
    }

    public void setBtchBookg(Boolean value) {
	this.btchBookg = value;
    }

    public String getNbOfTxs() {
	return nbOfTxs;
    }

    public void setNbOfTxs(String value) {
	this.nbOfTxs = value;
    }

    public BigDecimal getCtrlSum() {
	return ctrlSum;
    }

    public void setCtrlSum(BigDecimal value) {
	this.ctrlSum = value;
    }

    public PaymentTypeInformation20 getPmtTpInf() {
	return pmtTpInf;
    }

    public void setPmtTpInf(PaymentTypeInformation20 value) {
	this.pmtTpInf = value;
    }

    public XMLGregorianCalendar getReqdColltnDt() {
	return reqdColltnDt;
    }

    public void setReqdColltnDt(XMLGregorianCalendar value) {
	this.reqdColltnDt = value;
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

    public BranchAndFinancialInstitutionIdentification4 getCdtrAgt() {
	return cdtrAgt;
    }

    public void setCdtrAgt(BranchAndFinancialInstitutionIdentification4 value) {
	this.cdtrAgt = value;
    }

    public ChargeBearerType1Code getChrgBr() {
	return chrgBr;
    }

    public void setChrgBr(ChargeBearerType1Code value) {
	this.chrgBr = value;
    }

    public PartyIdentification32 getCdtrSchmeId() {
	return cdtrSchmeId;
    }

    public void setCdtrSchmeId(PartyIdentification32 value) {
	this.cdtrSchmeId = value;
    }

    // Returns the field itself rather than a copy, so entries added by callers are what gets
    // marshalled.
    public List<DirectDebitTransactionInformation9> getDrctDbtTxInf() {
	// Lazy creation means the getter never returns null, and an unmarshalled or untouched instance
	// still hands back a usable list.
	if (drctDbtTxInf == null) {
	    drctDbtTxInf = new ArrayList<DirectDebitTransactionInformation9>();
	}
	return this.drctDbtTxInf;
    }

}

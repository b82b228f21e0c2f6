/*
 * Models one payment instruction: how and when the debtor pays, from which account and bank, who
 * bears the charges, and the list of credit transfers it groups. JAXB writes the twelve fields in
 * propOrder sequence, so the element order follows that list rather than the field declarations.
 * Optional fields left null are left out of the XML. The transfers are reached only through
 * getCdtTrfTxInf, which returns the live list for callers to fill.
 */
package fr.evlanex.app.sepa.jaxb003;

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
 * Classe Java pour PaymentInstructionInformation3 complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PaymentInstructionInformation3", propOrder = {
    "pmtInfId",
    "pmtMtd",
    "btchBookg",
    "nbOfTxs",
    "ctrlSum",
    "pmtTpInf",
    "reqdExctnDt",
    "dbtr",
    "dbtrAcct",
    "dbtrAgt",
    "chrgBr",
    "cdtTrfTxInf"
})
public class PaymentInstructionInformation3 {

    @XmlElement(name = "PmtInfId", required = true)
    protected String pmtInfId;
    @XmlElement(name = "PmtMtd", required = true)
    protected PaymentMethod3Code pmtMtd;
    // This is a Boolean rather than a boolean, so a null leaves BtchBookg out of the XML. The
    // getter is named isBtchBookg, but JAXB reads the field directly.
    @XmlElement(name = "BtchBookg")
    protected Boolean btchBookg;
    // The transaction count and control sum here belong to this instruction alone and are
    // independent of the group header values. Nothing keeps them in step with the list: three
    // transfers of 10.00 need NbOfTxs "3" and CtrlSum 30.00, both set by the caller.
    @XmlElement(name = "NbOfTxs")
    protected String nbOfTxs;
    @XmlElement(name = "CtrlSum")
    protected BigDecimal ctrlSum;
    @XmlElement(name = "PmtTpInf")
    protected PaymentTypeInformation19 pmtTpInf;
    // Mapped to the schema date type, rather than dateTime as used for the group header's creation
    // time.
    @XmlElement(name = "ReqdExctnDt", required = true)
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar reqdExctnDt;
    @XmlElement(name = "Dbtr", required = true)
    protected PartyIdentification32 dbtr;
    @XmlElement(name = "DbtrAcct", required = true)
    protected CashAccount16 dbtrAcct;
    @XmlElement(name = "DbtrAgt", required = true)
    protected BranchAndFinancialInstitutionIdentification4 dbtrAgt;
    // Optional, so a null charge bearer leaves ChrgBr out. When set, the enum constant's name
    // becomes the element text.
    @XmlElement(name = "ChrgBr")
    protected ChargeBearerType1Code chrgBr;
    @XmlElement(name = "CdtTrfTxInf", required = true)
    protected List<CreditTransferTransactionInformation10> cdtTrfTxInf;

    public String getPmtInfId() {
	return pmtInfId;
    }

    public void setPmtInfId(String value) {
	this.pmtInfId = value;
    }

    public PaymentMethod3Code getPmtMtd() {
	return pmtMtd;
    }

    public void setPmtMtd(PaymentMethod3Code value) {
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

    public PaymentTypeInformation19 getPmtTpInf() {
	return pmtTpInf;
    }

    public void setPmtTpInf(PaymentTypeInformation19 value) {
	this.pmtTpInf = value;
    }

    public XMLGregorianCalendar getReqdExctnDt() {
	return reqdExctnDt;
    }

    public void setReqdExctnDt(XMLGregorianCalendar value) {
	this.reqdExctnDt = value;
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

    public BranchAndFinancialInstitutionIdentification4 getDbtrAgt() {
	return dbtrAgt;
    }

    public void setDbtrAgt(BranchAndFinancialInstitutionIdentification4 value) {
	this.dbtrAgt = value;
    }

    public ChargeBearerType1Code getChrgBr() {
	return chrgBr;
    }

    public void setChrgBr(ChargeBearerType1Code value) {
	this.chrgBr = value;
    }

    // Creates the list lazily on the first call and returns that same instance every time, so adds
    // made through it go straight into the instruction.
    public List<CreditTransferTransactionInformation10> getCdtTrfTxInf() {
	if (cdtTrfTxInf == null) {
	    cdtTrfTxInf = new ArrayList<CreditTransferTransactionInformation10>();
	}
	return this.cdtTrfTxInf;
    }

}

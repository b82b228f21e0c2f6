/*
 * Binds a message header: message id, creation timestamp, transaction count, optional control sum
 * and initiating party, marshalled in that order. The header holds no reference to the
 * transactions, so nothing here keeps the count or the sum in step with them; the code that builds
 * the message fills both.
 */
package fr.evlanex.app.sepa.jaxb007;

import java.math.BigDecimal;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Classe Java pour GroupHeader48 complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GroupHeader48", propOrder = {
    "msgId",
    "creDtTm",
    "nbOfTxs",
    "ctrlSum",
    "initgPty"
})
public class GroupHeader48 {

    @XmlElement(name = "MsgId", required = true)
    protected String msgId;
    // Mapped to the XML dateTime type; the calendar is written in its lexical form, so fields left
    // undefined in it are omitted from the text.
    @XmlElement(name = "CreDtTm", required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar creDtTm;
    // A string, not a number: the caller formats the count, e.g. three transactions give "3".
    @XmlElement(name = "NbOfTxs", required = true)
    protected String nbOfTxs;
    // Optional; when filled from the transactions, amounts 10.00, 20.50 and 5.25 give 35.75, and
    // null omits CtrlSum.
    @XmlElement(name = "CtrlSum")
    protected BigDecimal ctrlSum;
    // Uses the same party type as the transaction's creditor, so only Nm is carried.
    @XmlElement(name = "InitgPty", required = true)
    protected PartyIdentification43 initgPty;

    public String getMsgId() {
	return msgId;
    }

    public void setMsgId(String value) {
	this.msgId = value;
    }

    public XMLGregorianCalendar getCreDtTm() {
	return creDtTm;
    }

    public void setCreDtTm(XMLGregorianCalendar value) {
	this.creDtTm = value;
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

    public PartyIdentification43 getInitgPty() {
	return initgPty;
    }

    public void setInitgPty(PartyIdentification43 value) {
	this.initgPty = value;
    }

}

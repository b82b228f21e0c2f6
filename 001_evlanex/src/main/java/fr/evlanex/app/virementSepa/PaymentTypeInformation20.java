/*
 * JAXB type grouping four optional elements in the order InstrPrty, SvcLvl, LclInstrm, SeqTp. Two
 * are enums, Priority2Code and SequenceType1Code, written by constant name. The other two are
 * single-Cd holders, ServiceLevel8Choice and LocalInstrument2Choice, whose Cd text sits one level
 * deeper.
 */
package fr.evlanex.app.virementSepa;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Classe Java pour PaymentTypeInformation20 complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PaymentTypeInformation20", propOrder = {
    "instrPrty",
    "svcLvl",
    "lclInstrm",
    "seqTp"
})
public class PaymentTypeInformation20 {

    // Null omits InstrPrty; otherwise HIGH or NORM is written as text.
    @XmlElement(name = "InstrPrty")
    protected Priority2Code instrPrty;
    @XmlElement(name = "SvcLvl")
    protected ServiceLevel8Choice svcLvl;
    @XmlElement(name = "LclInstrm")
    protected LocalInstrument2Choice lclInstrm;
    // Null omits SeqTp; otherwise one of the four SequenceType1Code constants is written as its
    // name.
    @XmlElement(name = "SeqTp")
    protected SequenceType1Code seqTp;

    public Priority2Code getInstrPrty() {
	return instrPrty;
    }

    public void setInstrPrty(Priority2Code value) {
	this.instrPrty = value;
    }

    public ServiceLevel8Choice getSvcLvl() {
	return svcLvl;
    }

    public void setSvcLvl(ServiceLevel8Choice value) {
	this.svcLvl = value;
    }

    public LocalInstrument2Choice getLclInstrm() {
	return lclInstrm;
    }

    public void setLclInstrm(LocalInstrument2Choice value) {
	this.lclInstrm = value;
    }

    public SequenceType1Code getSeqTp() {
	return seqTp;
    }

    public void setSeqTp(SequenceType1Code value) {
	this.seqTp = value;
    }

}

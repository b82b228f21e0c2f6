/*
 * JAXB binding of the message envelope. Its one required child, CstmrDrctDbtInitn, holds the whole
 * direct debit initiation, header and payment blocks, so a file is built by filling a
 * CustomerDirectDebitInitiationV02 and setting it here.
 */
package fr.evlanex.app.virementSepa;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Classe Java pour Document complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Document", propOrder = {
    "cstmrDrctDbtInitn"
})
public class Document {

    @XmlElement(name = "CstmrDrctDbtInitn", required = true)
    protected CustomerDirectDebitInitiationV02 cstmrDrctDbtInitn;

    public CustomerDirectDebitInitiationV02 getCstmrDrctDbtInitn() {
	return cstmrDrctDbtInitn;
    }

    public void setCstmrDrctDbtInitn(CustomerDirectDebitInitiationV02 value) {
	this.cstmrDrctDbtInitn = value;
    }

}

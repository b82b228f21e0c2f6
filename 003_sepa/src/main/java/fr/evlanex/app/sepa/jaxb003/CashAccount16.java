/*
 * Describes an account only by its identification, nesting an AccountIdentification4Choice under
 * Id, so the IBAN sits two levels below this element. It is used for both debtor and creditor
 * accounts.
 */
package fr.evlanex.app.sepa.jaxb003;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Classe Java pour CashAccount16 complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CashAccount16", propOrder = {
    "id"
})
public class CashAccount16 {

    @XmlElement(name = "Id", required = true)
    protected AccountIdentification4Choice id;

    public AccountIdentification4Choice getId() {
	return id;
    }

    public void setId(AccountIdentification4Choice value) {
	this.id = value;
    }

}

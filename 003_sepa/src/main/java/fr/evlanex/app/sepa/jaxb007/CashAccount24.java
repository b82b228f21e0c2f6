/*
 * Binds a cash account holding only its Id choice, the hop between a transaction's CdtrAcct
 * element and the IBAN string.
 */
package fr.evlanex.app.sepa.jaxb007;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Classe Java pour CashAccount24 complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CashAccount24", propOrder = {
    "id"
})
public class CashAccount24 {

    // Declared required, yet it may be left null; no default instance is created.
    @XmlElement(name = "Id", required = true)
    protected AccountIdentification4Choice id;

    public AccountIdentification4Choice getId() {
	return id;
    }

    public void setId(AccountIdentification4Choice value) {
	this.id = value;
    }

}

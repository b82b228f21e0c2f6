/*
 * Binds an account identification choice in which only the IBAN branch is mapped, as a plain
 * string.
 */
package fr.evlanex.app.sepa.jaxb007;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Classe Java pour AccountIdentification4Choice complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AccountIdentification4Choice", propOrder = {
    "iban"
})
public class AccountIdentification4Choice {

    // The setter stores the string as given with no format check; a null value leaves the IBAN
    // element out of the output.
    @XmlElement(name = "IBAN")
    protected String iban;

    public String getIBAN() {
	return iban;
    }

    public void setIBAN(String value) {
	this.iban = value;
    }

}

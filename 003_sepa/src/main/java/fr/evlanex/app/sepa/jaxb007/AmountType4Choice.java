/*
 * Binds an amount choice that maps only the InstdAmt branch, which wraps the decimal value and its
 * currency attribute.
 */
package fr.evlanex.app.sepa.jaxb007;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Classe Java pour AmountType4Choice complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AmountType4Choice", propOrder = {
    "instdAmt"
})
public class AmountType4Choice {

    // Optional here, so a null amount makes the marshaller drop the InstdAmt element and leaves
    // the parent Amt element empty.
    @XmlElement(name = "InstdAmt")
    protected ActiveOrHistoricCurrencyAndAmount instdAmt;

    public ActiveOrHistoricCurrencyAndAmount getInstdAmt() {
	return instdAmt;
    }

    public void setInstdAmt(ActiveOrHistoricCurrencyAndAmount value) {
	this.instdAmt = value;
    }

}

/*
 * Wraps the instructed amount of a transaction in an InstdAmt element. The number and its currency
 * live in the nested ActiveOrHistoricCurrencyAndAmount, so callers fill both there before
 * attaching it with setInstdAmt.
 */
package fr.evlanex.app.sepa.jaxb003;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Classe Java pour AmountType3Choice complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AmountType3Choice", propOrder = {
    "instdAmt"
})
public class AmountType3Choice {

    @XmlElement(name = "InstdAmt")
    protected ActiveOrHistoricCurrencyAndAmount instdAmt;

    public ActiveOrHistoricCurrencyAndAmount getInstdAmt() {
	return instdAmt;
    }

    public void setInstdAmt(ActiveOrHistoricCurrencyAndAmount value) {
	this.instdAmt = value;
    }

}

/*
 * Holds the two identifiers of a transfer, written as InstrId then EndToEndId per propOrder.
 */
package fr.evlanex.app.sepa.jaxb003;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Classe Java pour PaymentIdentification1 complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PaymentIdentification1", propOrder = {
    "instrId",
    "endToEndId"
})
public class PaymentIdentification1 {

    // InstrId is optional and omitted when null.
    @XmlElement(name = "InstrId")
    protected String instrId;
    // EndToEndId is marked required, though nothing here stops it from being left null.
    @XmlElement(name = "EndToEndId", required = true)
    protected String endToEndId;

    public String getInstrId() {
	return instrId;
    }

    public void setInstrId(String value) {
	this.instrId = value;
    }

    public String getEndToEndId() {
	return endToEndId;
    }

    public void setEndToEndId(String value) {
	this.endToEndId = value;
    }

}

/*
 * Carries the payment type of an instruction as one optional service level, held as a
 * ServiceLevel8Choice and written under SvcLvl. When it is null, the element is omitted.
 */
package fr.evlanex.app.sepa.jaxb003;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Classe Java pour PaymentTypeInformation19 complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PaymentTypeInformation19", propOrder = {
    "svcLvl"
})
public class PaymentTypeInformation19 {

    @XmlElement(name = "SvcLvl")
    protected ServiceLevel8Choice svcLvl;

    public ServiceLevel8Choice getSvcLvl() {
	return svcLvl;
    }

    public void setSvcLvl(ServiceLevel8Choice value) {
	this.svcLvl = value;
    }

}

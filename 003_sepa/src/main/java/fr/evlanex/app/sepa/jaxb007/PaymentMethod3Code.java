package fr.evlanex.app.sepa.jaxb007;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Classe Java pour PaymentMethod3Code.
 */
@XmlType(name = "PaymentMethod3Code")
@XmlEnum
public enum PaymentMethod3Code {

    CHK,
    TRF,
    TRA;

    public String value() {
	return name();
    }

    public static PaymentMethod3Code fromValue(String v) {
	return valueOf(v);
    }

}

/*
 * XML enumeration with one constant; value and fromValue both go through the constant name, so
 * fromValue throws IllegalArgumentException on any other text.
 */
package fr.evlanex.app.virementSepa;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Classe Java pour PaymentMethod2Code.
 */
@XmlType(name = "PaymentMethod2Code")
@XmlEnum
public enum PaymentMethod2Code {

    DD;

    public String value() {
	return name();
    }

    public static PaymentMethod2Code fromValue(String v) {
	return valueOf(v);
    }

}

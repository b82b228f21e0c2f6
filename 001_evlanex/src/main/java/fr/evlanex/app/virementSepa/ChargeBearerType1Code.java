/*
 * JAXB enumeration of charge bearer codes; each constant is written under its own name.
 */
package fr.evlanex.app.virementSepa;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Classe Java pour ChargeBearerType1Code.
 */
@XmlType(name = "ChargeBearerType1Code")
@XmlEnum
public enum ChargeBearerType1Code {

    DEBT,
    CRED,
    SHAR,
    SLEV;

    public String value() {
	return name();
    }

    /**
     * Relies on valueOf, so an unknown or null code throws rather than returning null.
     */
    public static ChargeBearerType1Code fromValue(String v) {
	return valueOf(v);
    }

}

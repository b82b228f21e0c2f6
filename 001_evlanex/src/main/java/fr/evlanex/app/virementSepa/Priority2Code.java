/*
 * XML enumeration of HIGH and NORM written by constant name; fromValue relies on valueOf, so
 * lower-case or unknown text throws IllegalArgumentException.
 */
package fr.evlanex.app.virementSepa;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Classe Java pour Priority2Code.
 */
@XmlType(name = "Priority2Code")
@XmlEnum
public enum Priority2Code {

    HIGH,
    NORM;

    public String value() {
	return name();
    }

    public static Priority2Code fromValue(String v) {
	return valueOf(v);
    }

}

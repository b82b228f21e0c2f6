/*
 * XML enumeration of four sequence codes, each written as its constant name; fromValue uses
 * valueOf, so null throws NullPointerException and unknown text throws IllegalArgumentException.
 */
package fr.evlanex.app.virementSepa;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Classe Java pour SequenceType1Code.
 */
@XmlType(name = "SequenceType1Code")
@XmlEnum
public enum SequenceType1Code {

    FRST,
    RCUR,
    FNAL,
    OOFF;

    public String value() {
	return name();
    }

    public static SequenceType1Code fromValue(String v) {
	return valueOf(v);
    }

}

/*
 * Enumerates the document type codes; each constant's name is its XML value.
 */
package fr.evlanex.app.sepa.jaxb007;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Classe Java pour DocumentType6Code.
 */
@XmlType(name = "DocumentType6Code")
@XmlEnum
public enum DocumentType6Code {

    MSIN,
    CNFA,
    DNFA,
    CINV,
    CREN,
    DEBN,
    HIRI,
    SBIN,
    CMCN,
    SOAC,
    DISP,
    BOLD,
    VCHR,
    AROI,
    TSUT,
    PUOR;

    /**
     * value() and fromValue() convert through name() and valueOf(), so an unknown or null string
     * throws instead of mapping to a constant.
     */
    public String value() {
	return name();
    }

    public static DocumentType6Code fromValue(String v) {
	return valueOf(v);
    }

}

package fr.evlanex.app.virementSepa;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Classe Java pour TaxParty2 complex type (aucun élément renseigné par les écritures SEPA).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TaxParty2")
public class TaxParty2 {

}

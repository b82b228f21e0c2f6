package fr.evlanex.app.sepa.jaxb007;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Classe Java pour PersonIdentification5 complex type (aucun élément renseigné par les écritures SEPA).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PersonIdentification5")
public class PersonIdentification5 {

}

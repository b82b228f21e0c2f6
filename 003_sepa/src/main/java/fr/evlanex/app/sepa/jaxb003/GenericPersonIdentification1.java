package fr.evlanex.app.sepa.jaxb003;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Classe Java pour GenericPersonIdentification1 complex type (aucun élément renseigné par les écritures SEPA).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GenericPersonIdentification1")
public class GenericPersonIdentification1 {

}

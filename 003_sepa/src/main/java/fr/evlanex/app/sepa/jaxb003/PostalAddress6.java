package fr.evlanex.app.sepa.jaxb003;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Classe Java pour PostalAddress6 complex type (aucun élément renseigné par les écritures SEPA).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PostalAddress6")
public class PostalAddress6 {

}

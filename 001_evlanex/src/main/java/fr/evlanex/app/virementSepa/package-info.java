/**
 * Puts this package's JAXB types in the pain.008.001.02 namespace, with namespace-qualified local
 * elements.
 */
@XmlSchema(namespace = "urn:iso:std:iso:20022:tech:xsd:pain.008.001.02", elementFormDefault = XmlNsForm.QUALIFIED)
package fr.evlanex.app.virementSepa;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;

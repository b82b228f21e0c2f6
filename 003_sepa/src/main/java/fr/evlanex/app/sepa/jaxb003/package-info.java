/**
 * Binds all JAXB types in this package to the pain.001.001.03 namespace, with namespace-qualified
 * elements.
 */
@XmlSchema(namespace = "urn:iso:std:iso:20022:tech:xsd:pain.001.001.03", elementFormDefault = XmlNsForm.QUALIFIED)
package fr.evlanex.app.sepa.jaxb003;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;

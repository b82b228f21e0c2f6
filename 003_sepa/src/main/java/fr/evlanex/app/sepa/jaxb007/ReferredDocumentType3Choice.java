package fr.evlanex.app.sepa.jaxb007;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Classe Java pour ReferredDocumentType3Choice complex type.
 * 
 * <p>
 * Le fragment de schéma suivant indique le contenu attendu figurant dans cette
 * classe.
 * 
 * <pre>
 * &lt;complexType name="ReferredDocumentType3Choice">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;choice>
 *         &lt;element name="Cd" type="{urn:iso:std:iso:20022:tech:xsd:pain.001.001.07}DocumentType6Code"/>
 *         &lt;element name="Prtry" type="{urn:iso:std:iso:20022:tech:xsd:pain.001.001.07}Max35Text"/>
 *       &lt;/choice>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReferredDocumentType3Choice", propOrder = {
    "cd",
    "prtry"
})
public class ReferredDocumentType3Choice {

    // Cd and Prtry are the two branches of an xs:choice. For output that matches the schema,
    // exactly one of them must be non-null, and a null field is omitted on marshal.
    @XmlElement(name = "Cd")
    protected DocumentType6Code cd;
    // Prtry's schema type Max35Text is bound to a plain String, so its length limit is enforced
    // only when a Schema validates the output.
    @XmlElement(name = "Prtry")
    protected String prtry;

    /**
     * Obtient la valeur de la propriété cd.
     * 
     * @return possible object is {@link DocumentType6Code }
     * 
     */
    public DocumentType6Code getCd() {
	// Null when the element held the Prtry branch or was never set.
	return cd;
    }

    /**
     * Définit la valeur de la propriété cd.
     * 
     * @param value
     *            allowed object is {@link DocumentType6Code }
     * 
     */
    public void setCd(DocumentType6Code value) {
	this.cd = value;
    }

    /**
     * Obtient la valeur de la propriété prtry.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getPrtry() {
	return prtry;
    }

    /**
     * Définit la valeur de la propriété prtry.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setPrtry(String value) {
	this.prtry = value;
    }

}

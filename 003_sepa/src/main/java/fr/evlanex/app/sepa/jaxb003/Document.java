package fr.evlanex.app.sepa.jaxb003;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Classe Java pour Document complex type.
 * 
 * <p>
 * Le fragment de schéma suivant indique le contenu attendu figurant dans cette
 * classe.
 * 
 * <pre>
 * &lt;complexType name="Document">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{urn:iso:std:iso:20022:tech:xsd:pain.001.001.03}CstmrCdtTrfInitn"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Document", propOrder = {
    "cstmrCdtTrfInitn"
})
public class Document {

    // required = true only mirrors the schema; JAXB does not enforce it unless a Schema is set on
    // the marshaller, so a null value here is written as a Document with no CstmrCdtTrfInitn
    // child.
    @XmlElement(name = "CstmrCdtTrfInitn", required = true)
    protected CustomerCreditTransferInitiationV03 cstmrCdtTrfInitn;

    /**
     * Obtient la valeur de la propriété cstmrCdtTrfInitn.
     * 
     * @return possible object is {@link CustomerCreditTransferInitiationV03 }
     * 
     */
    public CustomerCreditTransferInitiationV03 getCstmrCdtTrfInitn() {
        // Returns null until the setter is called, or until a document containing the element has
        // been unmarshalled.
        return cstmrCdtTrfInitn;
    }

    /**
     * Définit la valeur de la propriété cstmrCdtTrfInitn.
     * 
     * @param value
     *            allowed object is {@link CustomerCreditTransferInitiationV03
     *            }
     * 
     */
    public void setCstmrCdtTrfInitn(CustomerCreditTransferInitiationV03 value) {
        this.cstmrCdtTrfInitn = value;
    }

}

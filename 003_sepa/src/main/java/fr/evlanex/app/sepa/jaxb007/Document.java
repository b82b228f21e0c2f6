package fr.evlanex.app.sepa.jaxb007;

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
 *         &lt;element ref="{urn:iso:std:iso:20022:tech:xsd:pain.001.001.07}CstmrCdtTrfInitn"/>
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

    // required = true is not enforced without a Schema on the marshaller; if this is left null,
    // the Document is written without CstmrCdtTrfInitn.
    @XmlElement(name = "CstmrCdtTrfInitn", required = true)
    protected CustomerCreditTransferInitiationV07 cstmrCdtTrfInitn;

    /**
     * Obtient la valeur de la propriété cstmrCdtTrfInitn.
     * 
     * @return possible object is {@link CustomerCreditTransferInitiationV07 }
     * 
     */
    public CustomerCreditTransferInitiationV07 getCstmrCdtTrfInitn() {
	// Null until set or unmarshalled from input that contains the element.
	return cstmrCdtTrfInitn;
    }

    /**
     * Définit la valeur de la propriété cstmrCdtTrfInitn.
     * 
     * @param value
     *            allowed object is {@link CustomerCreditTransferInitiationV07
     *            }
     * 
     */
    public void setCstmrCdtTrfInitn(CustomerCreditTransferInitiationV07 value) {
	this.cstmrCdtTrfInitn = value;
    }

}

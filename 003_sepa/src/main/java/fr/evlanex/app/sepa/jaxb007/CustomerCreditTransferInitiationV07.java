package fr.evlanex.app.sepa.jaxb007;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Classe Java pour CustomerCreditTransferInitiationV07 complex type.
 * 
 * <p>
 * Le fragment de schéma suivant indique le contenu attendu figurant dans cette
 * classe.
 * 
 * <pre>
 * &lt;complexType name="CustomerCreditTransferInitiationV07">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="GrpHdr" type="{urn:iso:std:iso:20022:tech:xsd:pain.001.001.07}GroupHeader48"/>
 *         &lt;element name="PmtInf" type="{urn:iso:std:iso:20022:tech:xsd:pain.001.001.07}PaymentInstruction20" maxOccurs="unbounded"/>
 *         &lt;element name="SplmtryData" type="{urn:iso:std:iso:20022:tech:xsd:pain.001.001.07}SupplementaryData1" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CustomerCreditTransferInitiationV07", propOrder = {
    "grpHdr",
    "pmtInf",
    "splmtryData"
})
public class CustomerCreditTransferInitiationV07 {

    // GrpHdr is required by the schema, but nothing here checks it; a null header is simply left
    // out on marshal.
    @XmlElement(name = "GrpHdr", required = true)
    protected GroupHeader48 grpHdr;
    // The schema wants at least one PmtInf (required, maxOccurs unbounded). An empty list marshals
    // with no PmtInf at all, and this class does not check the count.
    @XmlElement(name = "PmtInf", required = true)
    protected List<PaymentInstruction20> pmtInf;
    // SplmtryData is optional: a null field and an empty list both marshal as no elements.
    @XmlElement(name = "SplmtryData")
    protected List<SupplementaryData1> splmtryData;

    /**
     * Obtient la valeur de la propriété grpHdr.
     * 
     * @return possible object is {@link GroupHeader48 }
     * 
     */
    public GroupHeader48 getGrpHdr() {
	return grpHdr;
    }

    /**
     * Définit la valeur de la propriété grpHdr.
     * 
     * @param value
     *            allowed object is {@link GroupHeader48 }
     * 
     */
    public void setGrpHdr(GroupHeader48 value) {
	this.grpHdr = value;
    }

    /**
     * Gets the value of the pmtInf property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the pmtInf property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getPmtInf().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PaymentInstruction20 }
     * 
     * 
     */
    public List<PaymentInstruction20> getPmtInf() {
	// Creating the list on first access means this never returns null. There is no setter, so
	// items are added through the returned live list, and they are written in list order.
	if (pmtInf == null) {
	    pmtInf = new ArrayList<PaymentInstruction20>();
	}
	return this.pmtInf;
    }

    /**
     * Gets the value of the splmtryData property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the splmtryData property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getSplmtryData().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link SupplementaryData1 }
     * 
     * 
     */
    public List<SupplementaryData1> getSplmtryData() {
	// The same lazy creation as getPmtInf: never null, and an empty list produces no SplmtryData
	// elements.
	if (splmtryData == null) {
	    splmtryData = new ArrayList<SupplementaryData1>();
	}
	return this.splmtryData;
    }

}

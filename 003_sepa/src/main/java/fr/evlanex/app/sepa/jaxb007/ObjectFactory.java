package fr.evlanex.app.sepa.jaxb007;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the
 * fr.evlanex.app.sepa.jaxb007 package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _Document_QNAME = new QName(
	    "urn:iso:std:iso:20022:tech:xsd:pain.001.001.07", "Document");

    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package:
     * fr.evlanex.app.sepa.jaxb007
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Purpose2Choice }
     * 
     */
    public Purpose2Choice createPurpose2Choice() {
	// Each no-argument factory only calls the public constructor, so required fields start null
	// and the caller must fill them.
	return new Purpose2Choice();
    }

    /**
     * Create an instance of {@link RemittanceInformation11 }
     * 
     */
    public RemittanceInformation11 createRemittanceInformation11() {
	return new RemittanceInformation11();
    }

    /**
     * Create an instance of {@link EquivalentAmount2 }
     * 
     */
    public EquivalentAmount2 createEquivalentAmount2() {
	return new EquivalentAmount2();
    }

    /**
     * Create an instance of {@link Garnishment1 }
     * 
     */
    public Garnishment1 createGarnishment1() {
	return new Garnishment1();
    }

    /**
     * Create an instance of {@link TaxRecord1 }
     * 
     */
    public TaxRecord1 createTaxRecord1() {
	return new TaxRecord1();
    }

    /**
     * Create an instance of {@link ReferredDocumentType4 }
     * 
     */
    public ReferredDocumentType4 createReferredDocumentType4() {
	return new ReferredDocumentType4();
    }

    /**
     * Create an instance of {@link GarnishmentType1Choice }
     * 
     */
    public GarnishmentType1Choice createGarnishmentType1Choice() {
	return new GarnishmentType1Choice();
    }

    /**
     * Create an instance of {@link NameAndAddress10 }
     * 
     */
    public NameAndAddress10 createNameAndAddress10() {
	return new NameAndAddress10();
    }

    /**
     * Create an instance of {@link DocumentAdjustment1 }
     * 
     */
    public DocumentAdjustment1 createDocumentAdjustment1() {
	return new DocumentAdjustment1();
    }

    /**
     * Create an instance of {@link TaxRecordDetails1 }
     * 
     */
    public TaxRecordDetails1 createTaxRecordDetails1() {
	return new TaxRecordDetails1();
    }

    /**
     * Create an instance of {@link AccountIdentification4Choice }
     * 
     */
    public AccountIdentification4Choice createAccountIdentification4Choice() {
	return new AccountIdentification4Choice();
    }

    /**
     * Create an instance of {@link RemittanceLocation4 }
     * 
     */
    public RemittanceLocation4 createRemittanceLocation4() {
	return new RemittanceLocation4();
    }

    /**
     * Create an instance of {@link CreditorReferenceInformation2 }
     * 
     */
    public CreditorReferenceInformation2 createCreditorReferenceInformation2() {
	return new CreditorReferenceInformation2();
    }

    /**
     * Create an instance of {@link PersonIdentification5 }
     * 
     */
    public PersonIdentification5 createPersonIdentification5() {
	return new PersonIdentification5();
    }

    /**
     * Create an instance of {@link ChequeDeliveryMethod1Choice }
     * 
     */
    public ChequeDeliveryMethod1Choice createChequeDeliveryMethod1Choice() {
	return new ChequeDeliveryMethod1Choice();
    }

    /**
     * Create an instance of {@link PersonIdentificationSchemeName1Choice }
     * 
     */
    public PersonIdentificationSchemeName1Choice createPersonIdentificationSchemeName1Choice() {
	return new PersonIdentificationSchemeName1Choice();
    }

    /**
     * Create an instance of {@link Authorisation1Choice }
     * 
     */
    public Authorisation1Choice createAuthorisation1Choice() {
	return new Authorisation1Choice();
    }

    /**
     * Create an instance of {@link DocumentLineType1Choice }
     * 
     */
    public DocumentLineType1Choice createDocumentLineType1Choice() {
	return new DocumentLineType1Choice();
    }

    /**
     * Create an instance of {@link OrganisationIdentification8 }
     * 
     */
    public OrganisationIdentification8 createOrganisationIdentification8() {
	return new OrganisationIdentification8();
    }

    /**
     * Create an instance of {@link ClearingSystemIdentification2Choice }
     * 
     */
    public ClearingSystemIdentification2Choice createClearingSystemIdentification2Choice() {
	return new ClearingSystemIdentification2Choice();
    }

    /**
     * Create an instance of {@link CreditorReferenceType1Choice }
     * 
     */
    public CreditorReferenceType1Choice createCreditorReferenceType1Choice() {
	return new CreditorReferenceType1Choice();
    }

    /**
     * Create an instance of {@link ReferredDocumentType3Choice }
     * 
     */
    public ReferredDocumentType3Choice createReferredDocumentType3Choice() {
	return new ReferredDocumentType3Choice();
    }

    /**
     * Create an instance of {@link BranchData2 }
     * 
     */
    public BranchData2 createBranchData2() {
	return new BranchData2();
    }

    /**
     * Create an instance of {@link DatePeriodDetails }
     * 
     */
    public DatePeriodDetails createDatePeriodDetails() {
	return new DatePeriodDetails();
    }

    /**
     * Create an instance of {@link InstructionForCreditorAgent1 }
     * 
     */
    public InstructionForCreditorAgent1 createInstructionForCreditorAgent1() {
	return new InstructionForCreditorAgent1();
    }

    /**
     * Create an instance of {@link PostalAddress6 }
     * 
     */
    public PostalAddress6 createPostalAddress6() {
	return new PostalAddress6();
    }

    /**
     * Create an instance of {@link DiscountAmountAndType1 }
     * 
     */
    public DiscountAmountAndType1 createDiscountAmountAndType1() {
	return new DiscountAmountAndType1();
    }

    /**
     * Create an instance of {@link SupplementaryData1 }
     * 
     */
    public SupplementaryData1 createSupplementaryData1() {
	// A SupplementaryData1 made here appears in the output only after it is added to the live list
	// returned by CustomerCreditTransferInitiationV07.getSplmtryData.
	return new SupplementaryData1();
    }

    /**
     * Create an instance of {@link GenericFinancialIdentification1 }
     * 
     */
    public GenericFinancialIdentification1 createGenericFinancialIdentification1() {
	return new GenericFinancialIdentification1();
    }

    /**
     * Create an instance of {@link AmountType4Choice }
     * 
     */
    public AmountType4Choice createAmountType4Choice() {
	return new AmountType4Choice();
    }

    /**
     * Create an instance of {@link FinancialIdentificationSchemeName1Choice }
     * 
     */
    public FinancialIdentificationSchemeName1Choice createFinancialIdentificationSchemeName1Choice() {
	return new FinancialIdentificationSchemeName1Choice();
    }

    /**
     * Create an instance of {@link ServiceLevel8Choice }
     * 
     */
    public ServiceLevel8Choice createServiceLevel8Choice() {
	return new ServiceLevel8Choice();
    }

    /**
     * Create an instance of {@link ClearingSystemMemberIdentification2 }
     * 
     */
    public ClearingSystemMemberIdentification2 createClearingSystemMemberIdentification2() {
	return new ClearingSystemMemberIdentification2();
    }

    /**
     * Create an instance of {@link FinancialInstitutionIdentification8 }
     * 
     */
    public FinancialInstitutionIdentification8 createFinancialInstitutionIdentification8() {
	return new FinancialInstitutionIdentification8();
    }

    /**
     * Create an instance of {@link ExchangeRate1 }
     * 
     */
    public ExchangeRate1 createExchangeRate1() {
	return new ExchangeRate1();
    }

    /**
     * Create an instance of {@link ReferredDocumentInformation7 }
     * 
     */
    public ReferredDocumentInformation7 createReferredDocumentInformation7() {
	return new ReferredDocumentInformation7();
    }

    /**
     * Create an instance of {@link DocumentLineType1 }
     * 
     */
    public DocumentLineType1 createDocumentLineType1() {
	return new DocumentLineType1();
    }

    /**
     * Create an instance of {@link DocumentLineInformation1 }
     * 
     */
    public DocumentLineInformation1 createDocumentLineInformation1() {
	return new DocumentLineInformation1();
    }

    /**
     * Create an instance of {@link ActiveOrHistoricCurrencyAndAmount }
     * 
     */
    public ActiveOrHistoricCurrencyAndAmount createActiveOrHistoricCurrencyAndAmount() {
	return new ActiveOrHistoricCurrencyAndAmount();
    }

    /**
     * Create an instance of {@link CategoryPurpose1Choice }
     * 
     */
    public CategoryPurpose1Choice createCategoryPurpose1Choice() {
	return new CategoryPurpose1Choice();
    }

    /**
     * Create an instance of {@link RegulatoryReporting3 }
     * 
     */
    public RegulatoryReporting3 createRegulatoryReporting3() {
	return new RegulatoryReporting3();
    }

    /**
     * Create an instance of {@link StructuredRemittanceInformation13 }
     * 
     */
    public StructuredRemittanceInformation13 createStructuredRemittanceInformation13() {
	return new StructuredRemittanceInformation13();
    }

    /**
     * Create an instance of {@link SupplementaryDataEnvelope1 }
     * 
     */
    public SupplementaryDataEnvelope1 createSupplementaryDataEnvelope1() {
	return new SupplementaryDataEnvelope1();
    }

    /**
     * Create an instance of {@link GenericOrganisationIdentification1 }
     * 
     */
    public GenericOrganisationIdentification1 createGenericOrganisationIdentification1() {
	return new GenericOrganisationIdentification1();
    }

    /**
     * Create an instance of {@link TaxAmountAndType1 }
     * 
     */
    public TaxAmountAndType1 createTaxAmountAndType1() {
	return new TaxAmountAndType1();
    }

    /**
     * Create an instance of {@link DiscountAmountType1Choice }
     * 
     */
    public DiscountAmountType1Choice createDiscountAmountType1Choice() {
	return new DiscountAmountType1Choice();
    }

    /**
     * Create an instance of {@link RemittanceAmount2 }
     * 
     */
    public RemittanceAmount2 createRemittanceAmount2() {
	return new RemittanceAmount2();
    }

    /**
     * Create an instance of {@link PaymentTypeInformation19 }
     * 
     */
    public PaymentTypeInformation19 createPaymentTypeInformation19() {
	return new PaymentTypeInformation19();
    }

    /**
     * Create an instance of {@link TaxPeriod1 }
     * 
     */
    public TaxPeriod1 createTaxPeriod1() {
	return new TaxPeriod1();
    }

    /**
     * Create an instance of {@link StructuredRegulatoryReporting3 }
     * 
     */
    public StructuredRegulatoryReporting3 createStructuredRegulatoryReporting3() {
	return new StructuredRegulatoryReporting3();
    }

    /**
     * Create an instance of {@link RegulatoryAuthority2 }
     * 
     */
    public RegulatoryAuthority2 createRegulatoryAuthority2() {
	return new RegulatoryAuthority2();
    }

    /**
     * Create an instance of {@link CustomerCreditTransferInitiationV07 }
     * 
     */
    public CustomerCreditTransferInitiationV07 createCustomerCreditTransferInitiationV07() {
	// Attach this to Document.setCstmrCdtTrfInitn; on its own it has no element name to be written
	// under.
	return new CustomerCreditTransferInitiationV07();
    }

    /**
     * Create an instance of {@link DocumentLineIdentification1 }
     * 
     */
    public DocumentLineIdentification1 createDocumentLineIdentification1() {
	return new DocumentLineIdentification1();
    }

    /**
     * Create an instance of {@link RemittanceAmount3 }
     * 
     */
    public RemittanceAmount3 createRemittanceAmount3() {
	return new RemittanceAmount3();
    }

    /**
     * Create an instance of {@link Party11Choice }
     * 
     */
    public Party11Choice createParty11Choice() {
	return new Party11Choice();
    }

    /**
     * Create an instance of {@link RemittanceLocationDetails1 }
     * 
     */
    public RemittanceLocationDetails1 createRemittanceLocationDetails1() {
	return new RemittanceLocationDetails1();
    }

    /**
     * Create an instance of {@link GenericPersonIdentification1 }
     * 
     */
    public GenericPersonIdentification1 createGenericPersonIdentification1() {
	return new GenericPersonIdentification1();
    }

    /**
     * Create an instance of {@link TaxAuthorisation1 }
     * 
     */
    public TaxAuthorisation1 createTaxAuthorisation1() {
	return new TaxAuthorisation1();
    }

    /**
     * Create an instance of {@link PartyIdentification43 }
     * 
     */
    public PartyIdentification43 createPartyIdentification43() {
	return new PartyIdentification43();
    }

    /**
     * Create an instance of {@link TaxParty1 }
     * 
     */
    public TaxParty1 createTaxParty1() {
	return new TaxParty1();
    }

    /**
     * Create an instance of {@link CashAccount24 }
     * 
     */
    public CashAccount24 createCashAccount24() {
	return new CashAccount24();
    }

    /**
     * Create an instance of {@link ContactDetails2 }
     * 
     */
    public ContactDetails2 createContactDetails2() {
	return new ContactDetails2();
    }

    /**
     * Create an instance of {@link LocalInstrument2Choice }
     * 
     */
    public LocalInstrument2Choice createLocalInstrument2Choice() {
	return new LocalInstrument2Choice();
    }

    /**
     * Create an instance of {@link OrganisationIdentificationSchemeName1Choice
     * }
     * 
     */
    public OrganisationIdentificationSchemeName1Choice createOrganisationIdentificationSchemeName1Choice() {
	return new OrganisationIdentificationSchemeName1Choice();
    }

    /**
     * Create an instance of {@link DateAndPlaceOfBirth }
     * 
     */
    public DateAndPlaceOfBirth createDateAndPlaceOfBirth() {
	return new DateAndPlaceOfBirth();
    }

    /**
     * Create an instance of {@link PaymentInstruction20 }
     * 
     */
    public PaymentInstruction20 createPaymentInstruction20() {
	// The schema requires at least one of these in getPmtInf(), but the list accepts zero and
	// nothing checks it.
	return new PaymentInstruction20();
    }

    /**
     * Create an instance of {@link CashAccountType2Choice }
     * 
     */
    public CashAccountType2Choice createCashAccountType2Choice() {
	return new CashAccountType2Choice();
    }

    /**
     * Create an instance of {@link BranchAndFinancialInstitutionIdentification5
     * }
     * 
     */
    public BranchAndFinancialInstitutionIdentification5 createBranchAndFinancialInstitutionIdentification5() {
	return new BranchAndFinancialInstitutionIdentification5();
    }

    /**
     * Create an instance of {@link GroupHeader48 }
     * 
     */
    public GroupHeader48 createGroupHeader48() {
	return new GroupHeader48();
    }

    /**
     * Create an instance of {@link GenericAccountIdentification1 }
     * 
     */
    public GenericAccountIdentification1 createGenericAccountIdentification1() {
	return new GenericAccountIdentification1();
    }

    /**
     * Create an instance of {@link TaxAmountType1Choice }
     * 
     */
    public TaxAmountType1Choice createTaxAmountType1Choice() {
	return new TaxAmountType1Choice();
    }

    /**
     * Create an instance of {@link TaxParty2 }
     * 
     */
    public TaxParty2 createTaxParty2() {
	return new TaxParty2();
    }

    /**
     * Create an instance of {@link Document }
     * 
     */
    public Document createDocument() {
	// Document lacks @XmlRootElement, so marshal it through createDocument(Document) below rather
	// than directly.
	return new Document();
    }

    /**
     * Create an instance of {@link CreditorReferenceType2 }
     * 
     */
    public CreditorReferenceType2 createCreditorReferenceType2() {
	return new CreditorReferenceType2();
    }

    /**
     * Create an instance of {@link Cheque7 }
     * 
     */
    public Cheque7 createCheque7() {
	return new Cheque7();
    }

    /**
     * Create an instance of {@link GarnishmentType1 }
     * 
     */
    public GarnishmentType1 createGarnishmentType1() {
	return new GarnishmentType1();
    }

    /**
     * Create an instance of {@link AccountSchemeName1Choice }
     * 
     */
    public AccountSchemeName1Choice createAccountSchemeName1Choice() {
	return new AccountSchemeName1Choice();
    }

    /**
     * Create an instance of {@link TaxAmount1 }
     * 
     */
    public TaxAmount1 createTaxAmount1() {
	return new TaxAmount1();
    }

    /**
     * Create an instance of {@link TaxInformation4 }
     * 
     */
    public TaxInformation4 createTaxInformation4() {
	return new TaxInformation4();
    }

    /**
     * Create an instance of {@link CreditTransferTransaction26 }
     * 
     */
    public CreditTransferTransaction26 createCreditTransferTransaction26() {
	return new CreditTransferTransaction26();
    }

    /**
     * Create an instance of {@link PaymentIdentification1 }
     * 
     */
    public PaymentIdentification1 createPaymentIdentification1() {
	return new PaymentIdentification1();
    }

    /**
     * Create an instance of {@link TaxInformation3 }
     * 
     */
    public TaxInformation3 createTaxInformation3() {
	return new TaxInformation3();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Document }
     * {@code >}
     * 
     */
    @XmlElementDecl(namespace = "urn:iso:std:iso:20022:tech:xsd:pain.001.001.07", name = "Document")
    public JAXBElement<Document> createDocument(Document value) {
	// A null scope makes this a global element declaration. It is the root used to marshal a
	// pain.001.001.07 document, and unmarshalled roots come back as JAXBElement, read with
	// getValue().
	return new JAXBElement<Document>(_Document_QNAME, Document.class, null,
		value);
    }

}

package fr.evlanex.app.sepa.jaxb003;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the
 * fr.evlanex.app.sepa.jaxb003 package.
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
	    "urn:iso:std:iso:20022:tech:xsd:pain.001.001.03", "Document");

    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package:
     * fr.evlanex.app.sepa.jaxb003
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link ClearingSystemIdentification2Choice }
     * 
     */
    public ClearingSystemIdentification2Choice createClearingSystemIdentification2Choice() {
	// Like every no-argument factory here, this only calls the public constructor. Fields start
	// null and lists start empty, so the caller must fill the required elements.
	return new ClearingSystemIdentification2Choice();
    }

    /**
     * Create an instance of {@link Document }
     * 
     */
    public Document createDocument() {
	// Document has no @XmlRootElement, so marshalling this bare object directly is rejected by
	// JAXB as having no root element. Wrap it with createDocument(Document) below before
	// marshalling.
	return new Document();
    }

    /**
     * Create an instance of {@link InstructionForCreditorAgent1 }
     * 
     */
    public InstructionForCreditorAgent1 createInstructionForCreditorAgent1() {
	return new InstructionForCreditorAgent1();
    }

    /**
     * Create an instance of {@link DateAndPlaceOfBirth }
     * 
     */
    public DateAndPlaceOfBirth createDateAndPlaceOfBirth() {
	return new DateAndPlaceOfBirth();
    }

    /**
     * Create an instance of {@link TaxPeriod1 }
     * 
     */
    public TaxPeriod1 createTaxPeriod1() {
	return new TaxPeriod1();
    }

    /**
     * Create an instance of {@link PaymentIdentification1 }
     * 
     */
    public PaymentIdentification1 createPaymentIdentification1() {
	return new PaymentIdentification1();
    }

    /**
     * Create an instance of {@link PostalAddress6 }
     * 
     */
    public PostalAddress6 createPostalAddress6() {
	return new PostalAddress6();
    }

    /**
     * Create an instance of {@link ServiceLevel8Choice }
     * 
     */
    public ServiceLevel8Choice createServiceLevel8Choice() {
	return new ServiceLevel8Choice();
    }

    /**
     * Create an instance of {@link PaymentInstructionInformation3 }
     * 
     */
    public PaymentInstructionInformation3 createPaymentInstructionInformation3() {
	return new PaymentInstructionInformation3();
    }

    /**
     * Create an instance of {@link CreditorReferenceType1Choice }
     * 
     */
    public CreditorReferenceType1Choice createCreditorReferenceType1Choice() {
	return new CreditorReferenceType1Choice();
    }

    /**
     * Create an instance of {@link ReferredDocumentType1Choice }
     * 
     */
    public ReferredDocumentType1Choice createReferredDocumentType1Choice() {
	return new ReferredDocumentType1Choice();
    }

    /**
     * Create an instance of {@link GenericPersonIdentification1 }
     * 
     */
    public GenericPersonIdentification1 createGenericPersonIdentification1() {
	return new GenericPersonIdentification1();
    }

    /**
     * Create an instance of {@link LocalInstrument2Choice }
     * 
     */
    public LocalInstrument2Choice createLocalInstrument2Choice() {
	return new LocalInstrument2Choice();
    }

    /**
     * Create an instance of {@link RemittanceLocation2 }
     * 
     */
    public RemittanceLocation2 createRemittanceLocation2() {
	return new RemittanceLocation2();
    }

    /**
     * Create an instance of {@link GenericFinancialIdentification1 }
     * 
     */
    public GenericFinancialIdentification1 createGenericFinancialIdentification1() {
	return new GenericFinancialIdentification1();
    }

    /**
     * Create an instance of {@link TaxRecordDetails1 }
     * 
     */
    public TaxRecordDetails1 createTaxRecordDetails1() {
	return new TaxRecordDetails1();
    }

    /**
     * Create an instance of {@link Cheque6 }
     * 
     */
    public Cheque6 createCheque6() {
	return new Cheque6();
    }

    /**
     * Create an instance of {@link ExchangeRateInformation1 }
     * 
     */
    public ExchangeRateInformation1 createExchangeRateInformation1() {
	return new ExchangeRateInformation1();
    }

    /**
     * Create an instance of {@link RemittanceInformation5 }
     * 
     */
    public RemittanceInformation5 createRemittanceInformation5() {
	return new RemittanceInformation5();
    }

    /**
     * Create an instance of {@link OrganisationIdentification4 }
     * 
     */
    public OrganisationIdentification4 createOrganisationIdentification4() {
	return new OrganisationIdentification4();
    }

    /**
     * Create an instance of {@link ActiveOrHistoricCurrencyAndAmount }
     * 
     */
    public ActiveOrHistoricCurrencyAndAmount createActiveOrHistoricCurrencyAndAmount() {
	return new ActiveOrHistoricCurrencyAndAmount();
    }

    /**
     * Create an instance of {@link Party6Choice }
     * 
     */
    public Party6Choice createParty6Choice() {
	return new Party6Choice();
    }

    /**
     * Create an instance of {@link CreditorReferenceInformation2 }
     * 
     */
    public CreditorReferenceInformation2 createCreditorReferenceInformation2() {
	return new CreditorReferenceInformation2();
    }

    /**
     * Create an instance of {@link StructuredRegulatoryReporting3 }
     * 
     */
    public StructuredRegulatoryReporting3 createStructuredRegulatoryReporting3() {
	return new StructuredRegulatoryReporting3();
    }

    /**
     * Create an instance of {@link TaxAuthorisation1 }
     * 
     */
    public TaxAuthorisation1 createTaxAuthorisation1() {
	return new TaxAuthorisation1();
    }

    /**
     * Create an instance of {@link EquivalentAmount2 }
     * 
     */
    public EquivalentAmount2 createEquivalentAmount2() {
	return new EquivalentAmount2();
    }

    /**
     * Create an instance of {@link GroupHeader32 }
     * 
     */
    public GroupHeader32 createGroupHeader32() {
	return new GroupHeader32();
    }

    /**
     * Create an instance of {@link PersonIdentificationSchemeName1Choice }
     * 
     */
    public PersonIdentificationSchemeName1Choice createPersonIdentificationSchemeName1Choice() {
	return new PersonIdentificationSchemeName1Choice();
    }

    /**
     * Create an instance of {@link BranchAndFinancialInstitutionIdentification4
     * }
     * 
     */
    public BranchAndFinancialInstitutionIdentification4 createBranchAndFinancialInstitutionIdentification4() {
	return new BranchAndFinancialInstitutionIdentification4();
    }

    /**
     * Create an instance of {@link AmountType3Choice }
     * 
     */
    public AmountType3Choice createAmountType3Choice() {
	return new AmountType3Choice();
    }

    /**
     * Create an instance of {@link CategoryPurpose1Choice }
     * 
     */
    public CategoryPurpose1Choice createCategoryPurpose1Choice() {
	return new CategoryPurpose1Choice();
    }

    /**
     * Create an instance of {@link DatePeriodDetails }
     * 
     */
    public DatePeriodDetails createDatePeriodDetails() {
	return new DatePeriodDetails();
    }

    /**
     * Create an instance of {@link CreditorReferenceType2 }
     * 
     */
    public CreditorReferenceType2 createCreditorReferenceType2() {
	return new CreditorReferenceType2();
    }

    /**
     * Create an instance of {@link TaxParty2 }
     * 
     */
    public TaxParty2 createTaxParty2() {
	return new TaxParty2();
    }

    /**
     * Create an instance of {@link BranchData2 }
     * 
     */
    public BranchData2 createBranchData2() {
	return new BranchData2();
    }

    /**
     * Create an instance of {@link ChequeDeliveryMethod1Choice }
     * 
     */
    public ChequeDeliveryMethod1Choice createChequeDeliveryMethod1Choice() {
	return new ChequeDeliveryMethod1Choice();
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
     * Create an instance of {@link DocumentAdjustment1 }
     * 
     */
    public DocumentAdjustment1 createDocumentAdjustment1() {
	return new DocumentAdjustment1();
    }

    /**
     * Create an instance of {@link TaxRecord1 }
     * 
     */
    public TaxRecord1 createTaxRecord1() {
	return new TaxRecord1();
    }

    /**
     * Create an instance of {@link CreditTransferTransactionInformation10 }
     * 
     */
    public CreditTransferTransactionInformation10 createCreditTransferTransactionInformation10() {
	return new CreditTransferTransactionInformation10();
    }

    /**
     * Create an instance of {@link FinancialInstitutionIdentification7 }
     * 
     */
    public FinancialInstitutionIdentification7 createFinancialInstitutionIdentification7() {
	return new FinancialInstitutionIdentification7();
    }

    /**
     * Create an instance of {@link AccountSchemeName1Choice }
     * 
     */
    public AccountSchemeName1Choice createAccountSchemeName1Choice() {
	return new AccountSchemeName1Choice();
    }

    /**
     * Create an instance of {@link RemittanceAmount1 }
     * 
     */
    public RemittanceAmount1 createRemittanceAmount1() {
	return new RemittanceAmount1();
    }

    /**
     * Create an instance of {@link FinancialIdentificationSchemeName1Choice }
     * 
     */
    public FinancialIdentificationSchemeName1Choice createFinancialIdentificationSchemeName1Choice() {
	return new FinancialIdentificationSchemeName1Choice();
    }

    /**
     * Create an instance of {@link ClearingSystemMemberIdentification2 }
     * 
     */
    public ClearingSystemMemberIdentification2 createClearingSystemMemberIdentification2() {
	return new ClearingSystemMemberIdentification2();
    }

    /**
     * Create an instance of {@link CashAccountType2 }
     * 
     */
    public CashAccountType2 createCashAccountType2() {
	return new CashAccountType2();
    }

    /**
     * Create an instance of {@link PersonIdentification5 }
     * 
     */
    public PersonIdentification5 createPersonIdentification5() {
	return new PersonIdentification5();
    }

    /**
     * Create an instance of {@link CashAccount16 }
     * 
     */
    public CashAccount16 createCashAccount16() {
	return new CashAccount16();
    }

    /**
     * Create an instance of {@link Purpose2Choice }
     * 
     */
    public Purpose2Choice createPurpose2Choice() {
	return new Purpose2Choice();
    }

    /**
     * Create an instance of {@link PaymentTypeInformation19 }
     * 
     */
    public PaymentTypeInformation19 createPaymentTypeInformation19() {
	return new PaymentTypeInformation19();
    }

    /**
     * Create an instance of {@link CustomerCreditTransferInitiationV03 }
     * 
     */
    public CustomerCreditTransferInitiationV03 createCustomerCreditTransferInitiationV03() {
	// The instance has no element name of its own. It is written only once it is passed to
	// Document.setCstmrCdtTrfInitn.
	return new CustomerCreditTransferInitiationV03();
    }

    /**
     * Create an instance of {@link RegulatoryAuthority2 }
     * 
     */
    public RegulatoryAuthority2 createRegulatoryAuthority2() {
	return new RegulatoryAuthority2();
    }

    /**
     * Create an instance of {@link GenericOrganisationIdentification1 }
     * 
     */
    public GenericOrganisationIdentification1 createGenericOrganisationIdentification1() {
	return new GenericOrganisationIdentification1();
    }

    /**
     * Create an instance of {@link PartyIdentification32 }
     * 
     */
    public PartyIdentification32 createPartyIdentification32() {
	return new PartyIdentification32();
    }

    /**
     * Create an instance of {@link GenericAccountIdentification1 }
     * 
     */
    public GenericAccountIdentification1 createGenericAccountIdentification1() {
	return new GenericAccountIdentification1();
    }

    /**
     * Create an instance of {@link ContactDetails2 }
     * 
     */
    public ContactDetails2 createContactDetails2() {
	return new ContactDetails2();
    }

    /**
     * Create an instance of {@link StructuredRemittanceInformation7 }
     * 
     */
    public StructuredRemittanceInformation7 createStructuredRemittanceInformation7() {
	return new StructuredRemittanceInformation7();
    }

    /**
     * Create an instance of {@link NameAndAddress10 }
     * 
     */
    public NameAndAddress10 createNameAndAddress10() {
	return new NameAndAddress10();
    }

    /**
     * Create an instance of {@link Authorisation1Choice }
     * 
     */
    public Authorisation1Choice createAuthorisation1Choice() {
	return new Authorisation1Choice();
    }

    /**
     * Create an instance of {@link ReferredDocumentType2 }
     * 
     */
    public ReferredDocumentType2 createReferredDocumentType2() {
	return new ReferredDocumentType2();
    }

    /**
     * Create an instance of {@link ReferredDocumentInformation3 }
     * 
     */
    public ReferredDocumentInformation3 createReferredDocumentInformation3() {
	return new ReferredDocumentInformation3();
    }

    /**
     * Create an instance of {@link TaxParty1 }
     * 
     */
    public TaxParty1 createTaxParty1() {
	return new TaxParty1();
    }

    /**
     * Create an instance of {@link AccountIdentification4Choice }
     * 
     */
    public AccountIdentification4Choice createAccountIdentification4Choice() {
	return new AccountIdentification4Choice();
    }

    /**
     * Create an instance of {@link RegulatoryReporting3 }
     * 
     */
    public RegulatoryReporting3 createRegulatoryReporting3() {
	return new RegulatoryReporting3();
    }

    /**
     * Create an instance of {@link TaxInformation3 }
     * 
     */
    public TaxInformation3 createTaxInformation3() {
	return new TaxInformation3();
    }

    /**
     * Create an instance of {@link TaxAmount1 }
     * 
     */
    public TaxAmount1 createTaxAmount1() {
	return new TaxAmount1();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Document }
     * {@code >}
     * 
     */
    @XmlElementDecl(namespace = "urn:iso:std:iso:20022:tech:xsd:pain.001.001.03", name = "Document")
    public JAXBElement<Document> createDocument(Document value) {
	// A null scope makes this a global element. Marshalling goes through this wrapper, and
	// unmarshalling a pain.001.001.03 Document root gives a JAXBElement, so callers read the
	// content with getValue().
	return new JAXBElement<Document>(_Document_QNAME, Document.class, null,
		value);
    }

}

/*
 * Builds SEPA credit-transfer orders in the ISO 20022 pain.001.001.03 layout, using the JAXB
 * classes of the jaxb003 package, and writes each order to an XML file. The five static methods
 * follow one path: fill a group header, add one payment block that debits a journal's account on
 * the order date, add one credit transfer per creditor, then write the document under the
 * company's SEPA folder with the path of the pain.001.001.03 schema. They differ in where
 * creditors and amounts come from and in how transaction ids are built. Shared settings come from
 * the single Parametre instance: the documents root, whether the creation time is the clock or the
 * order date, and the batch-booking flag.
 */
package fr.evlanex.app.sepa;

import fr.evlanex.app.main.InitLogiciel;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.sepa.jaxb003.AccountIdentification4Choice;
import fr.evlanex.app.sepa.jaxb003.ActiveOrHistoricCurrencyAndAmount;
import fr.evlanex.app.sepa.jaxb003.AmountType3Choice;
import fr.evlanex.app.sepa.jaxb003.BranchAndFinancialInstitutionIdentification4;
import fr.evlanex.app.sepa.jaxb003.CashAccount16;
import fr.evlanex.app.sepa.jaxb003.ChargeBearerType1Code;
import fr.evlanex.app.sepa.jaxb003.CreditTransferTransactionInformation10;
import fr.evlanex.app.sepa.jaxb003.CustomerCreditTransferInitiationV03;
import fr.evlanex.app.sepa.jaxb003.Document;
import fr.evlanex.app.sepa.jaxb003.FinancialInstitutionIdentification7;
import fr.evlanex.app.sepa.jaxb003.GroupHeader32;
import fr.evlanex.app.sepa.jaxb003.ObjectFactory;
import fr.evlanex.app.sepa.jaxb003.PartyIdentification32;
import fr.evlanex.app.sepa.jaxb003.PaymentIdentification1;
import fr.evlanex.app.sepa.jaxb003.PaymentInstructionInformation3;
import fr.evlanex.app.sepa.jaxb003.PaymentMethod3Code;
import fr.evlanex.app.sepa.jaxb003.PaymentTypeInformation19;
import fr.evlanex.app.sepa.jaxb003.RemittanceInformation5;
import fr.evlanex.app.sepa.jaxb003.ServiceLevel8Choice;
import fr.evlanex.app.sepa.write.GenereXML003;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.fournisseur.Fournisseur;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.preparationFraisProprietaire.LignePreparationFraisProprietaire;
import fr.evlanex.gestion.preparationReddition.oldPreparationReddition;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.societe.Societe;
import fr.evlanex.gestion.validationReddition.CumulReddition;

import java.io.File;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds only static methods and no fields. Each call builds and writes its own Document, so calls
 * do not depend on each other except through the shared Parametre settings.
 */
public class SepaUtils03 {

	/**
	 * Writes one transfer per oldPreparationReddition, in list order, paying each entry's
	 * getMontant to its owner's bank account. An empty list still produces a file with a header
	 * and a payment block but no transaction.
	 */
	public static void genererSepa03OldReddition(String nomXml, LocalDateTime dateOrdreVirement, String msgInformation,
			Societe societe, Journal journal, List<oldPreparationReddition> listeReddition, BigDecimalCompta ctrlSum)
			throws Exception {
		ObjectFactory of = new ObjectFactory();
		// The calendars below call DatatypeFactory.newInstance() directly, outside this try, so a
		// factory failure there reaches the caller through the throws clause.
		DatatypeFactory df = null;
		try {
			df = DatatypeFactory.newInstance();
		} catch (DatatypeConfigurationException e) {
			e.printStackTrace();
		}

		Document doc = of.createDocument();
		CustomerCreditTransferInitiationV03 ccti = new CustomerCreditTransferInitiationV03();
		doc.setCstmrCdtTrfInitn(ccti);
		ccti.setGrpHdr(new GroupHeader32());
		GroupHeader32 grpHd = ccti.getGrpHdr();
		// The raison sociale needs at least two characters once spaces are removed, or substring
		// throws before anything is written. The time part joins year, month, day, hour, minute
		// and second, read from one clock value, with no separator and each padded to two digits:
		// month 3, day 7, 9:05:02 gives the year followed by 0307090502.
		grpHd.setMsgId(StringUtils
				.stripAccents(societe.getRaisonSociale().replaceAll(" ", "").substring(0, 2)) + "/"
				+ societe.getNum() + "/"
				+ LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));

		// newXMLGregorianCalendar() starts with every field undefined. Only time, day, month and
		// year are set below, so the timezone stays undefined and the value is written with no
		// offset.
		grpHd.setCreDtTm(DatatypeFactory.newInstance().newXMLGregorianCalendar());

		LocalDateTime dateCredtTm = LocalDateTime.now();

		// When the isDateCredtTm setting is off, the creation date-time is the order date, time of
		// day included. When it is on, it is the clock read just above, which is a separate read
		// from the one used for MsgId.
		if (!Parametre.getMyInstance().isDateCredtTm()) {
			dateCredtTm = dateOrdreVirement ;
		}
		grpHd.getCreDtTm().setTime(dateCredtTm.getHour(), dateCredtTm.getMinute(),
								  dateCredtTm.getSecond());
		grpHd.getCreDtTm().setDay(dateCredtTm.getDayOfMonth());
		grpHd.getCreDtTm().setMonth(dateCredtTm.getMonthValue());
		grpHd.getCreDtTm().setYear(dateCredtTm.getYear());

		// NbOfTxs is text. Header and block both take the list size, which matches the loop below
		// because it adds exactly one transaction per entry.
		grpHd.setNbOfTxs(Integer.toString(listeReddition.size()));
		// ctrlSum is used as given. Nothing here adds up the line amounts, so the caller keeps it
		// equal to their total.
		grpHd.setCtrlSum(ctrlSum);
		grpHd.setInitgPty(new PartyIdentification32());
		grpHd.getInitgPty().setNm(journal.getSocieteEmettrice());

		// The block is appended and then read back as the last element. The list starts empty, so
		// this is the only block and every transaction of the file goes under it.
		ccti.getPmtInf().add(new PaymentInstructionInformation3());
		PaymentInstructionInformation3 pII = ccti
				.getPmtInf().get(ccti.getPmtInf().size() - 1);
		pII.setPmtInfId(grpHd.getMsgId());
		pII.setPmtMtd(PaymentMethod3Code.TRF);

		// The batch-booking flag follows the global setting, so every file made by this class uses
		// the same choice.
		pII.setBtchBookg(Parametre.getMyInstance().isBatchBooking());
		pII.setNbOfTxs(Integer.toString(listeReddition.size()));
		pII.setCtrlSum(ctrlSum);
		pII.setPmtTpInf(new PaymentTypeInformation19());
		PaymentTypeInformation19 pTI = pII.getPmtTpInf();
		pTI.setSvcLvl(new ServiceLevel8Choice());
		// SEPA is the service-level code. ChrgBr below is SLEV, so charges follow that service
		// level.
		pTI.getSvcLvl().setCd("SEPA");

		// Only year, month and day are set, so the execution date is written as a plain date. It
		// always comes from the order date, whatever the creation-time setting is.
		pII.setReqdExctnDt(DatatypeFactory.newInstance().newXMLGregorianCalendar());
		pII.getReqdExctnDt().setYear(dateOrdreVirement.getYear());
		pII.getReqdExctnDt().setMonth(dateOrdreVirement.getMonthValue());
		pII.getReqdExctnDt().setDay(dateOrdreVirement.getDayOfMonth());

		pII.setDbtr(new PartyIdentification32());
		pII.getDbtr().setNm(journal.getSocieteEmettrice());
		pII.setDbtrAcct(new CashAccount16());
		pII.getDbtrAcct().setId(new AccountIdentification4Choice());
		// Spaces are removed from the debtor IBAN and BIC, so a stored grouped value such as AB12
		// 3456 becomes AB123456. This journal's account is debited for every transaction in the
		// file.
		pII.getDbtrAcct().getId().setIBAN(journal.getCodeIBAN().replaceAll(" ", ""));
		pII.setDbtrAgt(new BranchAndFinancialInstitutionIdentification4());
		pII.getDbtrAgt().setFinInstnId(new FinancialInstitutionIdentification7());
		pII.getDbtrAgt().getFinInstnId().setBIC(journal.getCodeBIC().replaceAll(" ", ""));
		pII.setChrgBr(ChargeBearerType1Code.SLEV);

		// Payement
		for (int i = 0; i < listeReddition.size(); i++) {
			// i is zero-based. The id below uses i + 1, so transactions are numbered 1, 2, 3 in
			// list order.
			oldPreparationReddition reddition = listeReddition.get(i);
			Proprietaire proprietaire = reddition.getLeProprietaire();

			CreditTransferTransactionInformation10 ctti1 = new CreditTransferTransactionInformation10();
			pII.getCdtTrfTxInf().add(ctti1);

			ctti1.setPmtId(new PaymentIdentification1());
			// InstrId and EndToEndId share one value: the owner's name with spaces removed, cut to
			// two characters and stripped of accents, then the owner code, the fixed CCT001 and
			// the position. An owner Le Blanc with code C042 in third place gives
			// Le/C042/CCT001/3. A name with fewer than two non-space characters makes substring
			// throw, and no file is written.
			String id = UtilForm
					.deAccent(StringUtils
							.stripAccents(proprietaire.getNom().replaceAll(" ", "").substring(0, 2)) + "/"
							+ proprietaire.getCode() + "/CCT001" + "/" + (i + 1));
			ctti1.getPmtId().setInstrId(id);
			ctti1.getPmtId().setEndToEndId(id);
			AmountType3Choice amt = new AmountType3Choice();
			amt.setInstdAmt(new ActiveOrHistoricCurrencyAndAmount());
			amt.getInstdAmt().setCcy("EUR");
			// Every amount is in euros. The value is the entry's getMontant, with no rounding
			// applied here.
			amt.getInstdAmt().setValue(reddition.getMontant());
			ctti1.setAmt(amt);

			ctti1.setCdtr(new PartyIdentification32());
			// Unlike the id, the creditor name keeps its spaces. It goes through stripAccents and
			// then UtilForm.deAccent.
			ctti1.getCdtr().setNm(UtilForm.deAccent(
					StringUtils.stripAccents(proprietaire.getNom())));

			ctti1.setCdtrAcct(new CashAccount16());
			ctti1.getCdtrAcct().setId(new AccountIdentification4Choice());
			ctti1.getCdtrAcct().getId()
					.setIBAN(proprietaire.getCompteBancaire().getIBAN().replaceAll(" ", ""));

			ctti1.setCdtrAgt(new BranchAndFinancialInstitutionIdentification4());
			ctti1.getCdtrAgt().setFinInstnId(new FinancialInstitutionIdentification7());
			ctti1.getCdtrAgt().getFinInstnId()
					.setBIC(proprietaire.getCompteBancaire().getBIC().replaceAll(" ", ""));

			ctti1.setRmtInf(new RemittanceInformation5());
			// The same free-text remittance message is attached to every transaction.
			ctti1.getRmtInf().getUstrd().add(msgInformation);
		}

		// writeDocument
		String path = Parametre.getMyInstance().getCheminDocuments() + File.separator
				+ societe.getCheminDoc() + File.separator + "SEPA" + File.separator;
		// The target is documents root, company folder, SEPA, then nomXml.xml. mkdirs creates any
		// missing folder in that chain before writeDocument receives the file path and the schema
		// path under the application directory.
		new File(path).mkdirs();
		new GenereXML003().writeDocument(doc, path + nomXml + ".xml",
				InitLogiciel.mainDir + File.separator + "sepa" + File.separator
						+ "pain.001.001.03.xsd");

	}

	/**
	 * Same layout as the oldPreparationReddition version, but fed by CumulReddition entries, each
	 * paying getMontantAffichage to its owner. Ids prefer the bank account holder's name over the
	 * owner's name, and both ids and creditor name also pass through
	 * UtilForm.removeIllegalCharactersForWindows.
	 */
	public static void genererSepa03Reddition(String nomXml, LocalDateTime dateOrdreVirement, String msgInformation,
			Societe societe, Journal journal, List<CumulReddition> listeReddition, BigDecimalCompta ctrlSum)
			throws Exception {
		ObjectFactory of = new ObjectFactory();
		DatatypeFactory df = null;
		try {
			df = DatatypeFactory.newInstance();
		} catch (DatatypeConfigurationException e) {
			e.printStackTrace();
		}

		Document doc = of.createDocument();
		CustomerCreditTransferInitiationV03 ccti = new CustomerCreditTransferInitiationV03();
		doc.setCstmrCdtTrfInitn(ccti);
		ccti.setGrpHdr(new GroupHeader32());
		GroupHeader32 grpHd = ccti.getGrpHdr();
		grpHd.setMsgId(StringUtils
				.stripAccents(societe.getRaisonSociale().replaceAll(" ", "").substring(0, 2)) + "/"
				+ societe.getNum() + "/"
				+ LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));

		grpHd.setCreDtTm(DatatypeFactory.newInstance().newXMLGregorianCalendar());

		LocalDateTime dateCredtTm = LocalDateTime.now();

		if (!Parametre.getMyInstance().isDateCredtTm()) {
			dateCredtTm = dateOrdreVirement ;
		}

		grpHd.getCreDtTm().setTime(dateCredtTm.getHour(), dateCredtTm.getMinute(),
								  dateCredtTm.getSecond());
		grpHd.getCreDtTm().setDay(dateCredtTm.getDayOfMonth());
		grpHd.getCreDtTm().setMonth(dateCredtTm.getMonthValue());
		grpHd.getCreDtTm().setYear(dateCredtTm.getYear());

		grpHd.setNbOfTxs(Integer.toString(listeReddition.size()));
		grpHd.setCtrlSum(ctrlSum);
		grpHd.setInitgPty(new PartyIdentification32());
		grpHd.getInitgPty().setNm(journal.getSocieteEmettrice());

		ccti.getPmtInf().add(new PaymentInstructionInformation3());
		PaymentInstructionInformation3 pII = ccti
				.getPmtInf().get(ccti.getPmtInf().size() - 1);
		// The payment block id reuses the MsgId, so it stays short and changes with every file.
		pII.setPmtInfId(grpHd.getMsgId());

		pII.setPmtMtd(PaymentMethod3Code.TRF);

		pII.setBtchBookg(Parametre.getMyInstance().isBatchBooking());

		pII.setNbOfTxs(Integer.toString(listeReddition.size()));
		pII.setCtrlSum(ctrlSum);
		pII.setPmtTpInf(new PaymentTypeInformation19());
		PaymentTypeInformation19 pTI = pII.getPmtTpInf();
		pTI.setSvcLvl(new ServiceLevel8Choice());
		pTI.getSvcLvl().setCd("SEPA");

		pII.setReqdExctnDt(DatatypeFactory.newInstance().newXMLGregorianCalendar());
		pII.getReqdExctnDt().setYear(dateOrdreVirement.getYear());
		pII.getReqdExctnDt().setMonth(dateOrdreVirement.getMonthValue());
		pII.getReqdExctnDt().setDay(dateOrdreVirement.getDayOfMonth());

		pII.setDbtr(new PartyIdentification32());
		pII.getDbtr().setNm(journal.getSocieteEmettrice());
		pII.setDbtrAcct(new CashAccount16());
		pII.getDbtrAcct().setId(new AccountIdentification4Choice());
		pII.getDbtrAcct().getId().setIBAN(journal.getCodeIBAN().replaceAll(" ", ""));
		pII.setDbtrAgt(new BranchAndFinancialInstitutionIdentification4());
		pII.getDbtrAgt().setFinInstnId(new FinancialInstitutionIdentification7());
		pII.getDbtrAgt().getFinInstnId().setBIC(journal.getCodeBIC().replaceAll(" ", ""));
		pII.setChrgBr(ChargeBearerType1Code.SLEV);

		// Payement
		for (int i = 0; i < listeReddition.size(); i++) {
			// getProprietaire supplies both the id source and the receiving bank account for this
			// entry.
			CumulReddition reddition = listeReddition.get(i);
			Proprietaire proprietaire = reddition.getProprietaire();

			CreditTransferTransactionInformation10 ctti1 = new CreditTransferTransactionInformation10();
			pII.getCdtTrfTxInf().add(ctti1);

			ctti1.setPmtId(new PaymentIdentification1());
			String id = "";

			// The holder name is used when it is longer than two characters, spaces counted.
			// Otherwise the owner's name is used, and it then needs two non-space characters for
			// substring. Holder Jean Dupont, code P7, first entry gives Je/P7/CCT001/1.
			if (!proprietaire.getCompteBancaire().getTitulaireCompte().isEmpty()
					&& proprietaire.getCompteBancaire().getTitulaireCompte().length() > 2) {
				id = UtilForm.deAccent(
						StringUtils.stripAccents(proprietaire.getCompteBancaire().getTitulaireCompte().replaceAll(" ", "").substring(0, 2)) + "/"
								+ proprietaire.getCode() + "/CCT001" + "/" + (i + 1));
			} else {
				id = UtilForm
						.deAccent(StringUtils
								.stripAccents(proprietaire.getNom().replaceAll(" ", "").substring(0, 2)) + "/"
								+ proprietaire.getCode() + "/CCT001" + "/" + (i + 1));
			}
			// InstrId and EndToEndId receive the same cleaned value, computed from the same id
			// string.
			ctti1.getPmtId().setInstrId(UtilForm.removeIllegalCharactersForWindows(id));
			ctti1.getPmtId().setEndToEndId(UtilForm.removeIllegalCharactersForWindows(id));
			AmountType3Choice amt = new AmountType3Choice();
			amt.setInstdAmt(new ActiveOrHistoricCurrencyAndAmount());
			amt.getInstdAmt().setCcy("EUR");
			// The amount is the entry's getMontantAffichage as given, in euros.
			amt.getInstdAmt().setValue(reddition.getMontantAffichage()); // InstdAmt
			ctti1.setAmt(amt);

			ctti1.setCdtr(new PartyIdentification32());
			// The creditor name is always the owner's name, even when the id came from the account
			// holder's name.
			ctti1.getCdtr().setNm(
					UtilForm.removeIllegalCharactersForWindows(UtilForm.deAccent(StringUtils.stripAccents(proprietaire.getNom()))));

			ctti1.setCdtrAcct(new CashAccount16());
			ctti1.getCdtrAcct().setId(new AccountIdentification4Choice());
			ctti1.getCdtrAcct().getId()
					.setIBAN(proprietaire.getCompteBancaire().getIBAN().replaceAll(" ", ""));

			ctti1.setCdtrAgt(new BranchAndFinancialInstitutionIdentification4());
			ctti1.getCdtrAgt().setFinInstnId(new FinancialInstitutionIdentification7());
			ctti1.getCdtrAgt().getFinInstnId()
					.setBIC(proprietaire.getCompteBancaire().getBIC().replaceAll(" ", ""));

			ctti1.setRmtInf(new RemittanceInformation5());
			ctti1.getRmtInf().getUstrd().add(msgInformation);
		}

		// writeDocument
		String path = Parametre.getMyInstance().getCheminDocuments() + File.separator
				+ societe.getCheminDoc() + File.separator + "SEPA" + File.separator;
		// Same folder and schema as the other methods. Two calls with the same nomXml for one
		// company target the same path.
		new File(path).mkdirs();
		new GenereXML003().writeDocument(doc, path + nomXml + ".xml",
				InitLogiciel.mainDir + File.separator + "sepa" + File.separator
						+ "pain.001.001.03.xsd");

	}
	
	
	/**
	 * Pays suppliers from a map of supplier to amount. The map size gives NbOfTxs, and each key
	 * yields one transaction worth its mapped value. Here the ids and creditor name go through
	 * stripAccents only, not UtilForm.
	 */
	public static void genererSepa03Facture(String nomXml, LocalDateTime dateOrdreVirement, String msgInformation,
			Societe societe, Journal journal, HashMap<Fournisseur, BigDecimalCompta> hmFou, BigDecimalCompta ctrlSum)
			throws Exception {
		ObjectFactory of = new ObjectFactory();
		DatatypeFactory df = null;
		try {
			df = DatatypeFactory.newInstance();
		} catch (DatatypeConfigurationException e) {
			e.printStackTrace();
		}

		Document doc = of.createDocument();
		CustomerCreditTransferInitiationV03 ccti = new CustomerCreditTransferInitiationV03();
		doc.setCstmrCdtTrfInitn(ccti);
		ccti.setGrpHdr(new GroupHeader32());
		GroupHeader32 grpHd = ccti.getGrpHdr();
		grpHd.setMsgId(StringUtils
				.stripAccents(societe.getRaisonSociale().replaceAll(" ", "").substring(0, 2)) + "/"
				+ societe.getNum() + "/"
				+ LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));

		grpHd.setCreDtTm(DatatypeFactory.newInstance().newXMLGregorianCalendar());

		LocalDateTime dateCredtTm = LocalDateTime.now();

		if (!Parametre.getMyInstance().isDateCredtTm()) {
			dateCredtTm = dateOrdreVirement ;
		}

		grpHd.getCreDtTm().setTime(dateCredtTm.getHour(), dateCredtTm.getMinute(),
								  dateCredtTm.getSecond());
		grpHd.getCreDtTm().setDay(dateCredtTm.getDayOfMonth());
		grpHd.getCreDtTm().setMonth(dateCredtTm.getMonthValue());
		grpHd.getCreDtTm().setYear(dateCredtTm.getYear());

		grpHd.setNbOfTxs(Integer.toString(hmFou.size()));
		grpHd.setCtrlSum(ctrlSum);
		grpHd.setInitgPty(new PartyIdentification32());
		grpHd.getInitgPty().setNm(journal.getSocieteEmettrice());

		ccti.getPmtInf().add(new PaymentInstructionInformation3());
		PaymentInstructionInformation3 pII = ccti
				.getPmtInf().get(ccti.getPmtInf().size() - 1);
		pII.setPmtInfId(grpHd.getMsgId());

		pII.setPmtMtd(PaymentMethod3Code.TRF);

		pII.setBtchBookg(Parametre.getMyInstance().isBatchBooking());

		pII.setNbOfTxs(Integer.toString(hmFou.size()));
		pII.setCtrlSum(ctrlSum);
		pII.setPmtTpInf(new PaymentTypeInformation19());
		PaymentTypeInformation19 pTI = pII.getPmtTpInf();
		pTI.setSvcLvl(new ServiceLevel8Choice());
		pTI.getSvcLvl().setCd("SEPA");

		pII.setReqdExctnDt(DatatypeFactory.newInstance().newXMLGregorianCalendar());
		pII.getReqdExctnDt().setYear(dateOrdreVirement.getYear());
		pII.getReqdExctnDt().setMonth(dateOrdreVirement.getMonthValue());
		pII.getReqdExctnDt().setDay(dateOrdreVirement.getDayOfMonth());

		pII.setDbtr(new PartyIdentification32());
		pII.getDbtr().setNm(journal.getSocieteEmettrice());
		pII.setDbtrAcct(new CashAccount16());
		pII.getDbtrAcct().setId(new AccountIdentification4Choice());
		pII.getDbtrAcct().getId().setIBAN(journal.getCodeIBAN().replaceAll(" ", ""));
		pII.setDbtrAgt(new BranchAndFinancialInstitutionIdentification4());
		pII.getDbtrAgt().setFinInstnId(new FinancialInstitutionIdentification7());
		pII.getDbtrAgt().getFinInstnId().setBIC(journal.getCodeBIC().replaceAll(" ", ""));
		pII.setChrgBr(ChargeBearerType1Code.SLEV);

		// i starts at -1 and is raised at the top of each pass, so the first supplier has i = 0
		// and id number 1.
		int i = -1;
		// Payement
		for (Fournisseur fou : hmFou.keySet()) {
			// HashMap returns keys in no fixed order, so which supplier receives number 1 can
			// change from one run to the next.
			i++;

			CreditTransferTransactionInformation10 ctti1 = new CreditTransferTransactionInformation10();
			pII.getCdtTrfTxInf().add(ctti1);

			ctti1.setPmtId(new PaymentIdentification1());
			String id = "" ;

			// The holder name is preferred when it is longer than two characters. Holder Dupont
			// SARL, code F12, first key gives Du/F12/CCT001/1. Otherwise the supplier name is used
			// and needs two non-space characters.
			if (!fou.getCompteBancaire().getTitulaireCompte().isEmpty() && fou.getCompteBancaire().getTitulaireCompte().length() > 2) {
				id = StringUtils
						.stripAccents(fou.getCompteBancaire().getTitulaireCompte().replaceAll(" ", "").substring(0, 2)) + "/"
						+ fou.getCode() + "/CCT001" + "/" + (i + 1);
			}else {
				id = StringUtils
						.stripAccents(fou.getNom().replaceAll(" ", "").substring(0, 2)) + "/"
						+ fou.getCode() + "/CCT001" + "/" + (i + 1);
			}
			ctti1.getPmtId().setInstrId(id);
			ctti1.getPmtId().setEndToEndId(id);
			AmountType3Choice amt = new AmountType3Choice();
			amt.setInstdAmt(new ActiveOrHistoricCurrencyAndAmount());
			amt.getInstdAmt().setCcy("EUR");
			// The amount is the value mapped to this supplier key.
			amt.getInstdAmt().setValue(hmFou.get(fou));
			ctti1.setAmt(amt);

			ctti1.setCdtr(new PartyIdentification32());
			// The creditor name is the supplier name with accents stripped and spaces kept.
			ctti1.getCdtr().setNm(StringUtils.stripAccents(fou.getNom()));

			ctti1.setCdtrAcct(new CashAccount16());
			ctti1.getCdtrAcct().setId(new AccountIdentification4Choice());
			ctti1.getCdtrAcct().getId()
					.setIBAN(fou.getCompteBancaire().getIBAN().replaceAll(" ", ""));

			ctti1.setCdtrAgt(new BranchAndFinancialInstitutionIdentification4());
			ctti1.getCdtrAgt().setFinInstnId(new FinancialInstitutionIdentification7());
			ctti1.getCdtrAgt().getFinInstnId()
					.setBIC(fou.getCompteBancaire().getBIC().replaceAll(" ", ""));

			ctti1.setRmtInf(new RemittanceInformation5());
			ctti1.getRmtInf().getUstrd().add(msgInformation);
		}

		// writeDocument
		String path = Parametre.getMyInstance().getCheminDocuments() + File.separator
				+ societe.getCheminDoc() + File.separator + "SEPA" + File.separator;
		new File(path).mkdirs();
		new GenereXML003().writeDocument(doc, path + nomXml + ".xml",
				InitLogiciel.mainDir + File.separator + "sepa" + File.separator
						+ "pain.001.001.03.xsd");

	}

	/***
	 * Création d'un sepa03Frais
	 * 
	 * @param nomXml
	 * @param dateOrdreVirement
	 * @param msgInformation
	 * @param societe
	 * @param journal
	 * @param listeFrais
	 * @param ctrlSum
	 * @throws Exception
	 */
	public static void genererSepa03FraisProprietaire(String nomXml, LocalDateTime dateOrdreVirement, String msgInformation,
			Societe societe, Journal journal, List<LignePreparationFraisProprietaire> listeFrais,
			BigDecimalCompta ctrlSum) throws Exception {
		// Each LignePreparationFraisProprietaire becomes one transfer of its getMontant to its
		// owner, numbered by list position. Ids prefer the account holder's name, as in the
		// CumulReddition version, but skip removeIllegalCharactersForWindows.
		ObjectFactory of = new ObjectFactory();
		DatatypeFactory df = null;
		try {
			df = DatatypeFactory.newInstance();
		} catch (DatatypeConfigurationException e) {
			e.printStackTrace();
		}

		Document doc = of.createDocument();
		CustomerCreditTransferInitiationV03 ccti = new CustomerCreditTransferInitiationV03();
		doc.setCstmrCdtTrfInitn(ccti);
		ccti.setGrpHdr(new GroupHeader32());
		GroupHeader32 grpHd = ccti.getGrpHdr();
		grpHd.setMsgId(StringUtils
				.stripAccents(societe.getRaisonSociale().replaceAll(" ", "").substring(0, 2)) + "/"
				+ societe.getNum() + "/"
				+ LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));

		grpHd.setCreDtTm(DatatypeFactory.newInstance().newXMLGregorianCalendar());

		LocalDateTime dateCredtTm = LocalDateTime.now();

		if (!Parametre.getMyInstance().isDateCredtTm()) {
			dateCredtTm = dateOrdreVirement ;
		}
		grpHd.getCreDtTm().setTime(dateCredtTm.getHour(), dateCredtTm.getMinute(),
								  dateCredtTm.getSecond());
		grpHd.getCreDtTm().setDay(dateCredtTm.getDayOfMonth());
		grpHd.getCreDtTm().setMonth(dateCredtTm.getMonthValue());
		grpHd.getCreDtTm().setYear(dateCredtTm.getYear());

		// The transaction count is the number of fee lines, one transfer each, whatever their
		// amounts.
		grpHd.setNbOfTxs(Integer.toString(listeFrais.size()));
		grpHd.setCtrlSum(ctrlSum);
		grpHd.setInitgPty(new PartyIdentification32());
		grpHd.getInitgPty().setNm(journal.getSocieteEmettrice());

		ccti.getPmtInf().add(new PaymentInstructionInformation3());
		PaymentInstructionInformation3 pII = ccti
				.getPmtInf().get(ccti.getPmtInf().size() - 1);
		pII.setPmtInfId(grpHd.getMsgId());

		pII.setPmtMtd(PaymentMethod3Code.TRF);

		pII.setBtchBookg(Parametre.getMyInstance().isBatchBooking());
		pII.setNbOfTxs(Integer.toString(listeFrais.size()));
		pII.setCtrlSum(ctrlSum);
		pII.setPmtTpInf(new PaymentTypeInformation19());
		PaymentTypeInformation19 pTI = pII.getPmtTpInf();
		pTI.setSvcLvl(new ServiceLevel8Choice());
		pTI.getSvcLvl().setCd("SEPA");

		pII.setReqdExctnDt(DatatypeFactory.newInstance().newXMLGregorianCalendar());
		pII.getReqdExctnDt().setYear(dateOrdreVirement.getYear());
		pII.getReqdExctnDt().setMonth(dateOrdreVirement.getMonthValue());
		pII.getReqdExctnDt().setDay(dateOrdreVirement.getDayOfMonth());

		pII.setDbtr(new PartyIdentification32());
		pII.getDbtr().setNm(journal.getSocieteEmettrice());
		pII.setDbtrAcct(new CashAccount16());
		pII.getDbtrAcct().setId(new AccountIdentification4Choice());
		pII.getDbtrAcct().getId().setIBAN(journal.getCodeIBAN().replaceAll(" ", ""));
		pII.setDbtrAgt(new BranchAndFinancialInstitutionIdentification4());
		pII.getDbtrAgt().setFinInstnId(new FinancialInstitutionIdentification7());
		pII.getDbtrAgt().getFinInstnId().setBIC(journal.getCodeBIC().replaceAll(" ", ""));
		pII.setChrgBr(ChargeBearerType1Code.SLEV);

		// Payement
		for (int i = 0; i < listeFrais.size(); i++) {
			LignePreparationFraisProprietaire frais = listeFrais.get(i);
			Proprietaire proprietaire = frais.getProprietaire();

			CreditTransferTransactionInformation10 ctti1 = new CreditTransferTransactionInformation10();
			pII.getCdtTrfTxInf().add(ctti1);

			ctti1.setPmtId(new PaymentIdentification1());
			String id ="" ;
			// Holder Marie Roy, code R3, second line gives Ma/R3/CCT001/2. A holder name of two
			// characters or fewer falls back to the owner's name.
			if (!proprietaire.getCompteBancaire().getTitulaireCompte().isEmpty() && proprietaire.getCompteBancaire().getTitulaireCompte().length() > 2) {
				id = UtilForm
						.deAccent(StringUtils
								.stripAccents(proprietaire.getCompteBancaire().getTitulaireCompte().replaceAll(" ", "").substring(0, 2)) + "/"
								+ proprietaire.getCode() + "/CCT001" + "/" + (i + 1));
			}else {
				id = UtilForm
						.deAccent(StringUtils
								.stripAccents(proprietaire.getNom().replaceAll(" ", "").substring(0, 2)) + "/"
								+ proprietaire.getCode() + "/CCT001" + "/" + (i + 1));
			}
			ctti1.getPmtId().setInstrId(id);
			ctti1.getPmtId().setEndToEndId(id);
			AmountType3Choice amt = new AmountType3Choice();
			amt.setInstdAmt(new ActiveOrHistoricCurrencyAndAmount());
			amt.getInstdAmt().setCcy("EUR");
			// The amount is the fee line's getMontant, in euros.
			amt.getInstdAmt().setValue(frais.getMontant());
			ctti1.setAmt(amt);

			ctti1.setCdtr(new PartyIdentification32());
			ctti1.getCdtr().setNm(
					UtilForm.deAccent(StringUtils.stripAccents(proprietaire.getNom())));

			ctti1.setCdtrAcct(new CashAccount16());
			ctti1.getCdtrAcct().setId(new AccountIdentification4Choice());
			ctti1.getCdtrAcct().getId()
					.setIBAN(proprietaire.getCompteBancaire().getIBAN().replaceAll(" ", ""));

			ctti1.setCdtrAgt(new BranchAndFinancialInstitutionIdentification4());
			ctti1.getCdtrAgt().setFinInstnId(new FinancialInstitutionIdentification7());
			ctti1.getCdtrAgt().getFinInstnId()
					.setBIC(proprietaire.getCompteBancaire().getBIC().replaceAll(" ", ""));

			ctti1.setRmtInf(new RemittanceInformation5());
			ctti1.getRmtInf().getUstrd().add(msgInformation);
		}

		// writeDocument
		String path = Parametre.getMyInstance().getCheminDocuments() + File.separator
				+ societe.getCheminDoc() + File.separator + "SEPA" + File.separator;
		new File(path).mkdirs();
		new GenereXML003().writeDocument(doc, path + nomXml + ".xml",
				InitLogiciel.mainDir + File.separator + "sepa" + File.separator
						+ "pain.001.001.03.xsd");
	}

	
	/**
	 * Makes a single transfer of ctrlSum from journalE's account to journalD's account. journalE
	 * supplies the debtor and initiating party, and journalD supplies the creditor name, IBAN and
	 * BIC.
	 */
	public static void genererSepa03Cloture(String nomXml, LocalDateTime dateOrdreVirement, String msgInformation,
			Societe societe, Journal journalE, Journal journalD,BigDecimalCompta ctrlSum)
			throws Exception {
		ObjectFactory of = new ObjectFactory();
		DatatypeFactory df = null;
		try {
			df = DatatypeFactory.newInstance();
		} catch (DatatypeConfigurationException e) {
			e.printStackTrace();
		}

		Document doc = of.createDocument();
		CustomerCreditTransferInitiationV03 ccti = new CustomerCreditTransferInitiationV03();
		doc.setCstmrCdtTrfInitn(ccti);
		ccti.setGrpHdr(new GroupHeader32());
		GroupHeader32 grpHd = ccti.getGrpHdr();
		grpHd.setMsgId(StringUtils
				.stripAccents(societe.getRaisonSociale().replaceAll(" ", "").substring(0, 2)) + "/"
				+ societe.getNum() + "/"
				+ LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));

		grpHd.setCreDtTm(DatatypeFactory.newInstance().newXMLGregorianCalendar());

		LocalDateTime dateCredtTm = LocalDateTime.now();

		if (!Parametre.getMyInstance().isDateCredtTm()) {
			dateCredtTm = dateOrdreVirement ;
		}

		grpHd.getCreDtTm().setTime(dateCredtTm.getHour(), dateCredtTm.getMinute(),
								  dateCredtTm.getSecond());
		grpHd.getCreDtTm().setDay(dateCredtTm.getDayOfMonth());
		grpHd.getCreDtTm().setMonth(dateCredtTm.getMonthValue());
		grpHd.getCreDtTm().setYear(dateCredtTm.getYear());

		// Both counts are fixed at one because exactly one transaction is added below.
		grpHd.setNbOfTxs(Integer.toString(1));
		grpHd.setCtrlSum(ctrlSum);
		grpHd.setInitgPty(new PartyIdentification32());
		grpHd.getInitgPty().setNm(journalE.getSocieteEmettrice());

		ccti.getPmtInf().add(new PaymentInstructionInformation3());
		PaymentInstructionInformation3 pII = ccti
				.getPmtInf().get(ccti.getPmtInf().size() - 1);
		pII.setPmtInfId(grpHd.getMsgId());
		pII.setPmtMtd(PaymentMethod3Code.TRF);
		pII.setBtchBookg(Parametre.getMyInstance().isBatchBooking());
		pII.setNbOfTxs(Integer.toString(1));
		pII.setCtrlSum(ctrlSum);
		pII.setPmtTpInf(new PaymentTypeInformation19());
		PaymentTypeInformation19 pTI = pII.getPmtTpInf();
		pTI.setSvcLvl(new ServiceLevel8Choice());
		pTI.getSvcLvl().setCd("SEPA");

		pII.setReqdExctnDt(DatatypeFactory.newInstance().newXMLGregorianCalendar());
		pII.getReqdExctnDt().setYear(dateOrdreVirement.getYear());
		pII.getReqdExctnDt().setMonth(dateOrdreVirement.getMonthValue());
		pII.getReqdExctnDt().setDay(dateOrdreVirement.getDayOfMonth());

		pII.setDbtr(new PartyIdentification32());
		pII.getDbtr().setNm(journalE.getSocieteEmettrice());
		pII.setDbtrAcct(new CashAccount16());
		pII.getDbtrAcct().setId(new AccountIdentification4Choice());
		pII.getDbtrAcct().getId().setIBAN(journalE.getCodeIBAN().replaceAll(" ", ""));
		pII.setDbtrAgt(new BranchAndFinancialInstitutionIdentification4());
		pII.getDbtrAgt().setFinInstnId(new FinancialInstitutionIdentification7());
		pII.getDbtrAgt().getFinInstnId().setBIC(journalE.getCodeBIC().replaceAll(" ", ""));
		pII.setChrgBr(ChargeBearerType1Code.SLEV);

		// Payement
		CreditTransferTransactionInformation10 ctti1 = new CreditTransferTransactionInformation10();
		pII.getCdtTrfTxInf().add(ctti1);

		ctti1.setPmtId(new PaymentIdentification1());

		String id = "";
		// The id carries no code or sequence number because the file holds one transaction: a
		// creditor name Ab Cd gives Ab/CCT001/. journalD's name needs at least two non-space
		// characters for substring.
		if (!journalD.getSocieteEmettrice().isEmpty() && journalD.getSocieteEmettrice().length() > 2) {
			id = UtilForm.deAccent(StringUtils.stripAccents(journalD.getSocieteEmettrice().replaceAll(" ", "").substring(0, 2)) + "/CCT001/");
		} else {
			id = UtilForm.deAccent(StringUtils.stripAccents(journalD.getSocieteEmettrice().replaceAll(" ", "").substring(0, 2)) + "/CCT001/");
		}
		ctti1.getPmtId().setInstrId(UtilForm.removeIllegalCharactersForWindows(id));
		ctti1.getPmtId().setEndToEndId(UtilForm.removeIllegalCharactersForWindows(id));
		AmountType3Choice amt = new AmountType3Choice();
		amt.setInstdAmt(new ActiveOrHistoricCurrencyAndAmount());
		amt.getInstdAmt().setCcy("EUR");
		// The single amount is ctrlSum itself, so the control sum matches the transaction by
		// construction.
		amt.getInstdAmt().setValue(ctrlSum);
		ctti1.setAmt(amt);

		ctti1.setCdtr(new PartyIdentification32());
		// The creditor is journalD's issuing company name, with accents stripped and passed
		// through the same UtilForm cleaning as the id.
		ctti1.getCdtr().setNm(UtilForm
				.removeIllegalCharactersForWindows(UtilForm.deAccent(StringUtils.stripAccents(journalD.getSocieteEmettrice()))));

		ctti1.setCdtrAcct(new CashAccount16());
		ctti1.getCdtrAcct().setId(new AccountIdentification4Choice());
		ctti1.getCdtrAcct().getId().setIBAN(journalD.getCodeIBAN().replaceAll(" ", ""));

		ctti1.setCdtrAgt(new BranchAndFinancialInstitutionIdentification4());
		ctti1.getCdtrAgt().setFinInstnId(new FinancialInstitutionIdentification7());
		ctti1.getCdtrAgt().getFinInstnId().setBIC(journalD.getCodeBIC().replaceAll(" ", ""));

		ctti1.setRmtInf(new RemittanceInformation5());
		ctti1.getRmtInf().getUstrd().add(msgInformation);

		// writeDocument
		String path = Parametre.getMyInstance().getCheminDocuments() + File.separator
				+ societe.getCheminDoc() + File.separator + "SEPA" + File.separator;
		// Written to the same SEPA folder and with the same schema path as the other methods.
		new File(path).mkdirs();
		new GenereXML003().writeDocument(doc, path + nomXml + ".xml",
				InitLogiciel.mainDir + File.separator + "sepa" + File.separator
						+ "pain.001.001.03.xsd");

	}

}

/*
 * Builds a SEPA direct debit initiation (pain.008.001.02) for tenant rent collection and writes it
 * as XML. One call makes a group header, then one payment block with the creditor, its account and
 * its scheme identifier. That block holds one transaction per PrelevementLocataire, carrying the
 * tenant's mandate, account and amount. The document goes to GenereXML008 with an output path
 * under the company's document folder and the path of the pain.008 schema file.
 */
package fr.evlanex.app.sepa;

import fr.evlanex.app.main.InitLogiciel;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.app.virementSepa.AccountIdentification4Choice;
import fr.evlanex.app.virementSepa.ActiveOrHistoricCurrencyAndAmount;
import fr.evlanex.app.virementSepa.BranchAndFinancialInstitutionIdentification4;
import fr.evlanex.app.virementSepa.CashAccount16;
import fr.evlanex.app.virementSepa.ChargeBearerType1Code;
import fr.evlanex.app.virementSepa.CustomerDirectDebitInitiationV02;
import fr.evlanex.app.virementSepa.DirectDebitTransaction6;
import fr.evlanex.app.virementSepa.DirectDebitTransactionInformation9;
import fr.evlanex.app.virementSepa.Document;
import fr.evlanex.app.virementSepa.FinancialInstitutionIdentification7;
import fr.evlanex.app.virementSepa.GenereXML008;
import fr.evlanex.app.virementSepa.GenericPersonIdentification1;
import fr.evlanex.app.virementSepa.GroupHeader39;
import fr.evlanex.app.virementSepa.LocalInstrument2Choice;
import fr.evlanex.app.virementSepa.MandateRelatedInformation6;
import fr.evlanex.app.virementSepa.ObjectFactory;
import fr.evlanex.app.virementSepa.Party6Choice;
import fr.evlanex.app.virementSepa.PartyIdentification32;
import fr.evlanex.app.virementSepa.PaymentIdentification1;
import fr.evlanex.app.virementSepa.PaymentInstructionInformation4;
import fr.evlanex.app.virementSepa.PaymentMethod2Code;
import fr.evlanex.app.virementSepa.PaymentTypeInformation20;
import fr.evlanex.app.virementSepa.PersonIdentification5;
import fr.evlanex.app.virementSepa.PersonIdentificationSchemeName1Choice;
import fr.evlanex.app.virementSepa.Priority2Code;
import fr.evlanex.app.virementSepa.RemittanceInformation5;
import fr.evlanex.app.virementSepa.SequenceType1Code;
import fr.evlanex.app.virementSepa.ServiceLevel8Choice;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.prelevementLocataire.PrelevementLocataire;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.File;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import org.apache.commons.lang3.StringUtils;

public class SepaUtils008 {

    /**
     * msgInformation becomes the remittance text of every transaction. ctrlSum is written as given
     * into both the header and the payment block and is not summed from the list. type must be
     * "frst" or "rcur" in lower case to set the sequence type, and it is also upper-cased into the
     * message id.
     */
    public static void genererSepaPrelevementLocataire(String msgInformation, List<PrelevementLocataire> listePrelevement, String nomXml, LocalDateTime dateOrdrePrelevement, BigDecimalCompta ctrlSum, Journal journal, String type) throws Exception {

        ObjectFactory of = new ObjectFactory();
        DatatypeFactory df = null;

        try {
            df = DatatypeFactory.newInstance();
        } catch (DatatypeConfigurationException e) {
            e.printStackTrace();
        }

        Document doc = of.createDocument();
        CustomerDirectDebitInitiationV02 ccti = new CustomerDirectDebitInitiationV02();
        doc.setCstmrDrctDbtInitn(ccti);
        ccti.setGrpHdr(new GroupHeader39());
        // The message id joins four parts: the company name with spaces removed, cut to two
        // characters and stripped of accents; the company number; a yyyyMMddHHmmss timestamp; and
        // the upper-cased type. Example: "Ab/12/<timestamp>/FRST". The name needs two non-space
        // characters or substring throws.
        GroupHeader39 grpHd = ccti.getGrpHdr();

        // FRST and RCUR files can be written in the same second, so the sequence type ends the id.
        grpHd.setMsgId(StringUtils.stripAccents(SocieteController.getMySociete().getRaisonSociale().replaceAll(" ", "").substring(0, 2)) + "/" + SocieteController.getMySociete().getNum() + "/" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + "/" + type.toUpperCase() );
        grpHd.setCreDtTm(DatatypeFactory.newInstance().newXMLGregorianCalendar());
        // Creation time is the current time unless the isDateCredtTm parameter is off; in that
        // case the requested collection date-time is used.
        LocalDateTime dateCredtTm = LocalDateTime.now();
        if (!Parametre.getMyInstance().isDateCredtTm()) {
            dateCredtTm = dateOrdrePrelevement;
        }
        grpHd.getCreDtTm().setTime(dateCredtTm.getHour(), dateCredtTm.getMinute(), dateCredtTm.getSecond());
        grpHd.getCreDtTm().setDay(dateCredtTm.getDayOfMonth());
        grpHd.getCreDtTm().setMonth(dateCredtTm.getMonthValue());
        grpHd.getCreDtTm().setYear(dateCredtTm.getYear());
        // Both transaction counts come from the list size, so an empty list gives "0" and a
        // payment block with no transactions.
        grpHd.setNbOfTxs(Integer.toString(listePrelevement.size()));
        grpHd.setCtrlSum(ctrlSum);
        grpHd.setInitgPty(new PartyIdentification32());
        grpHd.getInitgPty().setNm(journal.getSocieteEmettrice());

        ccti.getPmtInf().add(new PaymentInstructionInformation4());

        // Takes the block just added as the last element of the list; all later settings go into
        // it.
        PaymentInstructionInformation4 pII = ccti.getPmtInf().get(ccti.getPmtInf().size() - 1);

            pII.setPmtInfId(grpHd.getMsgId()); // reprend le MsgId du fichier
            pII.setPmtMtd(PaymentMethod2Code.DD); // type de methode de paiement (prelevement)
            pII.setBtchBookg(Parametre.getMyInstance().isBatchBooking());  // affectation lot
            pII.setNbOfTxs(Integer.toString(listePrelevement.size()));  // dans l'encaissement, nb de prelevement 
            pII.setCtrlSum(ctrlSum);
            pII.setPmtTpInf(new PaymentTypeInformation20());
            PaymentTypeInformation20 pTI = pII.getPmtTpInf();
            pTI.setInstrPrty(Priority2Code.NORM);
            pTI.setSvcLvl(new ServiceLevel8Choice());
            pTI.getSvcLvl().setCd("SEPA");
            pTI.setLclInstrm(new LocalInstrument2Choice());
            pTI.getLclInstrm().setCd("CORE"); //CORE : prelevement standard | B2B : Business to business
            // The match is case-sensitive: "FRST" or any other value leaves the sequence type
            // unset, yet it still ends the message id.
            if (type.equals("frst")) {
                pTI.setSeqTp(SequenceType1Code.FRST); //OOFF : prelevement ponctuel | FRST : Premier prelevement RCUR : recurrent FNAL : dernier prelevement
            } else if (type.equals("rcur")) {
                pTI.setSeqTp(SequenceType1Code.RCUR);
            }
            // Only year, month and day are set, so the collection date carries no time.
            pII.setReqdColltnDt(DatatypeFactory.newInstance().newXMLGregorianCalendar());
            pII.getReqdColltnDt().setYear(dateOrdrePrelevement.getYear());
            pII.getReqdColltnDt().setMonth(dateOrdrePrelevement.getMonthValue());
            pII.getReqdColltnDt().setDay(dateOrdrePrelevement.getDayOfMonth());  // date prelevement
            pII.setCdtr(new PartyIdentification32());
            pII.getCdtr().setNm(journal.getSocieteEmettrice());
            pII.setCdtrAcct(new CashAccount16());
            pII.getCdtrAcct().setId(new AccountIdentification4Choice());
            // Spaces are removed from the IBAN and the BIC, so "FR76 1234" is written as
            // "FR761234".
            pII.getCdtrAcct().getId().setIBAN(journal.getCodeIBAN().replaceAll(" ", ""));
            pII.setCdtrAgt(new BranchAndFinancialInstitutionIdentification4());
            pII.getCdtrAgt().setFinInstnId(new FinancialInstitutionIdentification7());
            pII.getCdtrAgt().getFinInstnId().setBIC(journal.getCodeBIC().replaceAll(" ", ""));
            pII.setChrgBr(ChargeBearerType1Code.SLEV); // regle les frais
            pII.setCdtrSchmeId(new PartyIdentification32());
            // The company's ICS goes under private identification, in Othr, with the proprietary
            // scheme name SEPA.
            Party6Choice party6Choice = new Party6Choice();
            PersonIdentification5 personIdentification5 = new PersonIdentification5();
            GenericPersonIdentification1 genericPersonIdentification1 = new GenericPersonIdentification1();
            genericPersonIdentification1.setId(SocieteController.getMySociete().getIcs());

            genericPersonIdentification1.setSchmeNm(new PersonIdentificationSchemeName1Choice());
            genericPersonIdentification1.getSchmeNm().setPrtry("SEPA");

            personIdentification5.getOthr().add(genericPersonIdentification1);
            party6Choice.setPrvtId(personIdentification5);
            pII.getCdtrSchmeId().setId(party6Choice);

            // The index only numbers each transaction within the file, starting at 1.
            for (int i = 0; i < listePrelevement.size(); i++) {

                PrelevementLocataire prelev = listePrelevement.get(i);
                Locataire loc = prelev.getLocataire();

                DirectDebitTransactionInformation9 ctti1 = new DirectDebitTransactionInformation9();
                pII.getDrctDbtTxInf().add(ctti1);

                ctti1.setPmtId(new PaymentIdentification1());
                String id ="";
                // The prefix comes from the account holder name when its raw length exceeds 2,
                // otherwise from the tenant name. In both cases the first two characters after
                // removing spaces are kept, so that name needs two non-space characters. Example:
                // holder "Ab cd", tenant code 42, third debit gives "Ab/42/CCT001/3".
                if (!loc.getCompteBancaire().getTitulaireCompte().isEmpty() && loc.getCompteBancaire().getTitulaireCompte().length() > 2) {
                    id = StringUtils.stripAccents(loc.getCompteBancaire().getTitulaireCompte().replaceAll(" ", "").substring(0, 2)) + "/" + loc.getCode() + "/CCT001/" + (i + 1);
                } else {
                    id = StringUtils.stripAccents(loc.getNom().replaceAll(" ", "").substring(0, 2)) + "/" + loc.getCode() + "/CCT001/" + (i + 1);
                }
                // deAccent is applied to the whole id, including the tenant code.
                id = UtilForm.deAccent(id);
                // The same value serves as both the instruction id and the end-to-end id.
                ctti1.getPmtId().setInstrId(id);  // identifiant d'instruction
                ctti1.getPmtId().setEndToEndId(id); // identifiant de bout en bout
                ActiveOrHistoricCurrencyAndAmount amt = new ActiveOrHistoricCurrencyAndAmount();
                amt.setCcy("EUR"); // devise
                // The amount is the debit's amount due, in euros.
                amt.setValue(prelev.getMontantDu()); //  montant a prelever
                ctti1.setInstdAmt(amt);
                ctti1.setDrctDbtTx(new DirectDebitTransaction6());
                MandateRelatedInformation6 mandat = new MandateRelatedInformation6();
                // The mandate reference and signing date come from the tenant record; the date is
                // written without a time.
                mandat.setMndtId(loc.getRum()); // RUM (reference unique du mandat)
                mandat.setDtOfSgntr(DatatypeFactory.newInstance().newXMLGregorianCalendar());
                mandat.getDtOfSgntr().setYear(loc.getDateSignatureMandatPrelevement().getYear()); // date signature mandat
                mandat.getDtOfSgntr().setMonth(loc.getDateSignatureMandatPrelevement().getMonthValue());
                mandat.getDtOfSgntr().setDay(loc.getDateSignatureMandatPrelevement().getDayOfMonth());
                ctti1.getDrctDbtTx().setMndtRltdInf(mandat);
                ctti1.setDbtrAcct(new CashAccount16()); // compte debiteur (locataire)
                ctti1.getDbtrAcct().setId(new AccountIdentification4Choice());
                // The debtor IBAN and BIC come from the tenant's bank account, with spaces removed
                // as for the creditor.
                ctti1.getDbtrAcct().getId().setIBAN(loc.getCompteBancaire().getIBAN().replaceAll(" ", "")); // iban a prelever
                ctti1.setDbtrAgt(new BranchAndFinancialInstitutionIdentification4());
                ctti1.getDbtrAgt().setFinInstnId(new FinancialInstitutionIdentification7());
                ctti1.getDbtrAgt().getFinInstnId().setBIC(loc.getCompteBancaire().getBIC().replaceAll(" ", ""));
                ctti1.setDbtr(new PartyIdentification32());
                // The debtor name is the tenant name with accents removed, not the account holder
                // name.
                ctti1.getDbtr().setNm(UtilForm.deAccent(loc.getNom()));
                ctti1.setRmtInf(new RemittanceInformation5());
                ctti1.getRmtInf().getUstrd().add(msgInformation);  // message d'information

            }

        // creer chemin
        String path = Parametre.getMyInstance().getCheminDocuments() + File.separator + SocieteController.getMySociete().getCheminDoc() + File.separator + "SEPA" + File.separator;
        // Creates the documents folder, the company subfolder and SEPA if they are missing, before
        // the file is written.
        new File(path).mkdirs();
        GenereXML008 xml = new GenereXML008();
        // The file is named nomXml plus ".xml"; the schema path points to pain.008.001.02.xsd in
        // the sepa folder under the application's main directory.
        xml.writeDocument(doc, path + nomXml + ".xml", InitLogiciel.mainDir + File.separator + "sepa" + File.separator + "pain.008.001.02.xsd");

    }
}

package fr.evlanex.app.sepa;

import fr.evlanex.app.main.InitLogiciel;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.sepa.jaxb007.AccountIdentification4Choice;
import fr.evlanex.app.sepa.jaxb007.ActiveOrHistoricCurrencyAndAmount;
import fr.evlanex.app.sepa.jaxb007.AmountType4Choice;
import fr.evlanex.app.sepa.jaxb007.BranchAndFinancialInstitutionIdentification5;
import fr.evlanex.app.sepa.jaxb007.CashAccount24;
import fr.evlanex.app.sepa.jaxb007.ChargeBearerType1Code;
import fr.evlanex.app.sepa.jaxb007.CreditTransferTransaction26;
import fr.evlanex.app.sepa.jaxb007.CustomerCreditTransferInitiationV07;
import fr.evlanex.app.sepa.jaxb007.Document;
import fr.evlanex.app.sepa.jaxb007.FinancialInstitutionIdentification8;
import fr.evlanex.app.sepa.jaxb007.GroupHeader48;
import fr.evlanex.app.sepa.jaxb007.ObjectFactory;
import fr.evlanex.app.sepa.jaxb007.PartyIdentification43;
import fr.evlanex.app.sepa.jaxb007.PaymentIdentification1;
import fr.evlanex.app.sepa.jaxb007.PaymentInstruction20;
import fr.evlanex.app.sepa.jaxb007.PaymentMethod3Code;
import fr.evlanex.app.sepa.jaxb007.PaymentTypeInformation19;
import fr.evlanex.app.sepa.jaxb007.RemittanceInformation11;
import fr.evlanex.app.sepa.jaxb007.ServiceLevel8Choice;
import fr.evlanex.app.sepa.write.GenereXML007;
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
 * Builds pain.001.001.07 credit transfer files. Each method fills one JAXB Document with a group
 * header, a single payment instruction debiting a journal's account, and the transfers. It then
 * writes the file under the company's SEPA folder, passing the pain.001.001.07 schema path to
 * GenereXML007.
 */
public class SepaUtils07 {

	/** Current clock as yyyyMMddHHmmss, read once so every field comes from the same instant. */
	private static String horodatageMsgId() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
	}
	
	/**
	 * Makes one transfer per oldPreparationReddition, in list order. ctrlSum is used as given and
	 * is not summed here, so the caller must pass the total of every getMontant(). Throws if the
	 * company name or an owner name has fewer than two non-space characters.
	 */
	public static void genererSepa07OldReddition(
			String nomXml, 
			LocalDateTime dateOrdreVirement,
			String msgInformation,
			Societe societe, 
			Journal journal, 
			List<oldPreparationReddition> listeReddition,
			BigDecimalCompta ctrlSum
			) throws Exception {
		
        ObjectFactory of = new ObjectFactory();

        DatatypeFactory df = null;
        try {
            df = DatatypeFactory.newInstance();
        } catch (DatatypeConfigurationException e) {
            e.printStackTrace();
        }
		 
		 
		Document 	doc = of.createDocument();
        CustomerCreditTransferInitiationV07 ccti = new CustomerCreditTransferInitiationV07();
        doc.setCstmrCdtTrfInitn(ccti);

		ccti.setGrpHdr(new GroupHeader48());
		GroupHeader48 grpHd = ccti.getGrpHdr();
	    // MsgId is built from the first two characters of the company name with spaces removed and
	    // accents stripped, then the company number and the current clock. The clock is read once
	    // and appended as yyyyMMddHHmmss. Example: "Le Toit", number 12, at
	    // 2024-03-05 09:07:04 gives "Le/12/20240305090704". The clock is always now, whatever
	    // isDateCredtTm says.
	    grpHd.setMsgId(StringUtils.stripAccents(societe.getRaisonSociale().replaceAll(" ", "").substring(0, 2))  + "/" + societe.getNum() +  "/" + horodatageMsgId());

		// c'est le generation time / date
		grpHd.setCreDtTm(DatatypeFactory.newInstance().newXMLGregorianCalendar());
		

		grpHd.setCreDtTm(DatatypeFactory.newInstance().newXMLGregorianCalendar());
		
		// CreDtTm is now by default. When the isDateCredtTm option is off, the date and time of
		// dateOrdreVirement are used instead, so CreDtTm may lie in the future.
		LocalDateTime dateCredtTm = LocalDateTime.now();
		
		//specifique suivant l'option dans le menu
		if( !Parametre.getMyInstance().isDateCredtTm() ) {
			dateCredtTm  = dateOrdreVirement;
		}
		
		// The calendar starts with every field undefined. Only the fields set here are written, so
		// CreDtTm carries no time zone and no fractional seconds.
		grpHd.getCreDtTm().setTime(dateCredtTm.getHour(), dateCredtTm.getMinute(), dateCredtTm.getSecond());
		grpHd.getCreDtTm().setDay(dateCredtTm.getDayOfMonth());
		grpHd.getCreDtTm().setMonth(dateCredtTm.getMonthValue());
		grpHd.getCreDtTm().setYear(dateCredtTm.getYear());

	    
	    // NbOfTxs must equal the number of CdtTrfTxInf entries. The loop below adds exactly one
	    // per list element, so both come from size(). An empty list gives "0" and a file with no
	    // transfer.
	    grpHd.setNbOfTxs(Integer.toString(listeReddition.size()));

	    // The same caller value goes into the header and the payment instruction. Nothing here
	    // checks it against the individual amounts.
	    grpHd.setCtrlSum(ctrlSum);
	    

	    grpHd.setInitgPty(new PartyIdentification43());
	    
	    grpHd.getInitgPty().setNm(journal.getSocieteEmettrice() );
	    
	    

		
		//Information d'identification PAiement
		ccti.getPmtInf().add(new PaymentInstruction20());
		// The instruction just added is the last and only entry in PmtInf.
		PaymentInstruction20 pII = ccti.getPmtInf().get(ccti.getPmtInf().size() - 1);

		
		// PmtInfId reuses the MsgId, so it stays short and changes with every file.
		pII.setPmtInfId(grpHd.getMsgId());
		pII.setPmtMtd(PaymentMethod3Code.TRF);
		// Batch booking follows the Parametre setting instead of being fixed.
		pII.setBtchBookg(Parametre.getMyInstance().isBatchBooking() );
		pII.setNbOfTxs(Integer.toString(listeReddition.size()));
		pII.setCtrlSum(ctrlSum);

		pII.setPmtTpInf(new PaymentTypeInformation19());
		PaymentTypeInformation19 pTI = pII.getPmtTpInf();
		pTI.setSvcLvl(new ServiceLevel8Choice());
		pTI.getSvcLvl().setCd("SEPA");

		
	  	//dateOrdreVirement
		pII.setReqdExctnDt(DatatypeFactory.newInstance().newXMLGregorianCalendar());
		// Only year, month and day are set, so ReqdExctnDt is written as a date without time or
		// zone. The time of dateOrdreVirement is not used here.
		pII.getReqdExctnDt().setYear(dateOrdreVirement.getYear());
		pII.getReqdExctnDt().setMonth(dateOrdreVirement.getMonthValue());
		pII.getReqdExctnDt().setDay(dateOrdreVirement.getDayOfMonth());

    
	    pII.setDbtr(new PartyIdentification43());
	    pII.getDbtr().setNm(journal.getSocieteEmettrice());

	    pII.setDbtrAcct(new CashAccount24());
	    pII.getDbtrAcct().setId(new AccountIdentification4Choice());
	    // Only space characters are removed from IBAN and BIC. Other separators and letter case
	    // pass through unchanged.
	    pII.getDbtrAcct().getId().setIBAN(journal.getCodeIBAN().replaceAll(" ", ""));

	    pII.setDbtrAgt(new BranchAndFinancialInstitutionIdentification5());
	    pII.getDbtrAgt().setFinInstnId(new FinancialInstitutionIdentification8());
	    pII.getDbtrAgt().getFinInstnId().setBICFI( journal.getCodeBIC().replaceAll(" ", ""));

	    // SLEV: les frais selon le niveau de service sepa
	    pII.setChrgBr(ChargeBearerType1Code.SLEV);

	    //Liste des Proprietaires à rembourser
	    for(int i = 0;i<listeReddition.size();i++) {
	    	
	    	oldPreparationReddition reddition = listeReddition.get(i);
	    	Proprietaire proprietaire = reddition.getLeProprietaire();
	    	
	    	//un virement par proprietaire
	        CreditTransferTransaction26 ctti1 = new CreditTransferTransaction26();
	        // Transactions appear in the file in list order, and the 1-based position goes into
	        // the id.
	        pII.getCdtTrfTxInf().add(ctti1);

	        ctti1.setPmtId(new PaymentIdentification1());
	        
	        // The id is the first two non-space characters of the owner name, accent-stripped,
	        // then "/" + owner code + "/CCT001/" + position. Example: "Le Roy", code 42, third
	        // entry gives "Le/42/CCT001/3". The position keeps ids distinct within one file even
	        // for a repeated owner. InstrId and EndToEndId get the same value.
	        String id = UtilForm.deAccent(StringUtils.stripAccents(proprietaire.getNom().replaceAll(" ", "").substring(0, 2)) + "/" + proprietaire.getCode() + "/CCT001/" + (i + 1));
	        ctti1.getPmtId().setInstrId( id );
	        ctti1.getPmtId().setEndToEndId( id );

	        AmountType4Choice amt = new AmountType4Choice();
	        amt.setInstdAmt(new ActiveOrHistoricCurrencyAndAmount());
	        // Currency is always EUR. The amount is passed on unchanged, with no rounding or sign
	        // check here.
	        amt.getInstdAmt().setCcy("EUR");
	        amt.getInstdAmt().setValue( reddition.getMontant() );
	        
	        ctti1.setAmt(amt);

	        ctti1.setCdtr(new PartyIdentification43());

	        ctti1.getCdtr().setNm( UtilForm.deAccent( proprietaire.getNom() ) );
	        ctti1.setCdtrAcct(new CashAccount24());
	        ctti1.getCdtrAcct().setId(new AccountIdentification4Choice());
	        ctti1.getCdtrAcct().getId().setIBAN(proprietaire.getCompteBancaire().getIBAN().replaceAll(" ", ""));

		    ctti1.setCdtrAgt(new BranchAndFinancialInstitutionIdentification5());
		    ctti1.getCdtrAgt().setFinInstnId(new FinancialInstitutionIdentification8());
		    ctti1.getCdtrAgt().getFinInstnId().setBICFI(proprietaire.getCompteBancaire().getBIC().replaceAll(" ", ""));

	        ctti1.setRmtInf(new RemittanceInformation11());	        
	        
	        // Every transfer carries the same msgInformation as its unstructured remittance line.
	        ctti1.getRmtInf().getUstrd().add( msgInformation );

	
	    }//fin boucle for
	    
	    //chemin du repertoire
	    String path = Parametre.getMyInstance().getCheminDocuments() + File.separator + societe.getCheminDoc() + File.separator + "SEPA" +  File.separator;

	    //creation du path si n'existe pas
	    new File(path).mkdirs();
	    
	    // nomXml is given without extension, and ".xml" is appended here. The file goes under
	    // getCheminDocuments()/getCheminDoc()/SEPA, which is created just above if absent. The
	    // schema path points to mainDir/sepa.
	    new GenereXML007().writeDocument(doc, path+ nomXml +".xml", InitLogiciel.mainDir + File.separator + "sepa" +  File.separator + "pain.001.001.07.xsd");

	}

	
	
	/**
	 * Same layout as genererSepa07OldReddition, for CumulReddition entries. Amounts come from
	 * getMontantAffichage(), and the id prefix prefers the account holder name. ctrlSum must be
	 * the total of those amounts.
	 */
	public static void genererSepa07Reddition(
			String nomXml, 
			LocalDateTime dateOrdreVirement,
			String msgInformation,
			Societe societe, 
			Journal journal, 
			List<CumulReddition> listeReddition,
			BigDecimalCompta ctrlSum
			) throws Exception {
		
        ObjectFactory of = new ObjectFactory();

        DatatypeFactory df = null;
        try {
            df = DatatypeFactory.newInstance();
        } catch (DatatypeConfigurationException e) {
            e.printStackTrace();
        }
		 
		 
		Document 	doc = of.createDocument();
        CustomerCreditTransferInitiationV07 ccti = new CustomerCreditTransferInitiationV07();
        doc.setCstmrCdtTrfInitn(ccti);

		ccti.setGrpHdr(new GroupHeader48());
		GroupHeader48 grpHd = ccti.getGrpHdr();
	    // Same MsgId rule as in genererSepa07OldReddition, always taken from the current clock.
	    grpHd.setMsgId(StringUtils.stripAccents(societe.getRaisonSociale().replaceAll(" ", "").substring(0, 2))  + "/" + societe.getNum() +  "/" + horodatageMsgId());

		//les DatatypeFactory permettent de commencer avec les dates
		grpHd.setCreDtTm(DatatypeFactory.newInstance().newXMLGregorianCalendar());
		
		LocalDateTime dateCredtTm = LocalDateTime.now();
		
		//specifique suivant l'option dans le menu
		if( !Parametre.getMyInstance().isDateCredtTm() ) {
			dateCredtTm  = dateOrdreVirement;
		}
		
		grpHd.getCreDtTm().setTime(dateCredtTm.getHour(), dateCredtTm.getMinute(), dateCredtTm.getSecond());
		grpHd.getCreDtTm().setDay(dateCredtTm.getDayOfMonth());
		grpHd.getCreDtTm().setMonth(dateCredtTm.getMonthValue());
		grpHd.getCreDtTm().setYear(dateCredtTm.getYear());

	    
	    // Must equal the number of transfers added by the loop, one per CumulReddition.
	    grpHd.setNbOfTxs(Integer.toString(listeReddition.size()));

	    grpHd.setCtrlSum(ctrlSum);
	    
	    //Identifiant qui a produit le lot de transfert
	    grpHd.setInitgPty(new PartyIdentification43());
	    grpHd.getInitgPty().setNm(journal.getSocieteEmettrice() );
	    
		//Information d'identification PAiement
		ccti.getPmtInf().add(new PaymentInstruction20());
		PaymentInstruction20 pII = ccti.getPmtInf().get(ccti.getPmtInf().size() - 1);
		
		//unique identifiant pour ce virement
		// reprend le MsgId du fichier
		pII.setPmtInfId(grpHd.getMsgId());

		//------------------------------------------------
		
		//norme SEPA
		pII.setPmtMtd(PaymentMethod3Code.TRF);
		//specifique suivant le parametrage
		pII.setBtchBookg(Parametre.getMyInstance().isBatchBooking());
		pII.setNbOfTxs(Integer.toString(listeReddition.size()));
		
	    pII.setCtrlSum(ctrlSum);

		//information de paiement
		pII.setPmtTpInf(new PaymentTypeInformation19());
		PaymentTypeInformation19 pTI = pII.getPmtTpInf();
		pTI.setSvcLvl(new ServiceLevel8Choice());
		pTI.getSvcLvl().setCd("SEPA");

		
	  	//dateOrdreVirement
		pII.setReqdExctnDt(DatatypeFactory.newInstance().newXMLGregorianCalendar());
		pII.getReqdExctnDt().setYear(dateOrdreVirement.getYear());
		pII.getReqdExctnDt().setMonth(dateOrdreVirement.getMonthValue());
		pII.getReqdExctnDt().setDay(dateOrdreVirement.getDayOfMonth());

    
	    //Information de débiteurs
	    pII.setDbtr(new PartyIdentification43());
	    pII.getDbtr().setNm(journal.getSocieteEmettrice());
	    
	    //compte de la societe emettrice
	    pII.setDbtrAcct(new CashAccount24());
	    pII.getDbtrAcct().setId(new AccountIdentification4Choice());
	    pII.getDbtrAcct().getId().setIBAN(journal.getCodeIBAN().replaceAll(" ", ""));

	    
	    //banque du debiteur
	    pII.setDbtrAgt(new BranchAndFinancialInstitutionIdentification5());
	    pII.getDbtrAgt().setFinInstnId(new FinancialInstitutionIdentification8());
	    pII.getDbtrAgt().getFinInstnId().setBICFI( journal.getCodeBIC().replaceAll(" ", "") );

	    // SHAR: les frais de perception à la charge du débiteur et du creancier
	    // SLEV: les frais de perception selon le niveau de service sepa
	    pII.setChrgBr(ChargeBearerType1Code.SLEV);

	    //Liste des Proprietaires à rembourser
	    for(int i = 0;i<listeReddition.size();i++) {
	    	
	    	CumulReddition reddition = listeReddition.get(i);
	    	
	    	Proprietaire proprietaire = reddition.getProprietaire();
	    	
	    	//un virement par proprietaire
	        CreditTransferTransaction26 ctti1 = new CreditTransferTransaction26();
	        pII.getCdtTrfTxInf().add(ctti1);

	        //norme sepa
	        ctti1.setPmtId(new PaymentIdentification1());
	        
	        //NOM TITULAIRE COMPTE + numero /numProprietaire + offset
	        String id = "";

	        // The holder name is used only when it has at least three characters, counted before
	        // spaces are removed. Otherwise the owner name gives the two-letter prefix and must
	        // itself hold two non-space characters.
	        if( !proprietaire.getCompteBancaire().getTitulaireCompte().isEmpty() && proprietaire.getCompteBancaire().getTitulaireCompte().length() > 2) {
		        id = UtilForm.deAccent(StringUtils.stripAccents(proprietaire.getCompteBancaire().getTitulaireCompte().replaceAll(" ", "").substring(0, 2)) + "/" + proprietaire.getCode() + "/CCT001/" + (i + 1));	        	
	        } else {
		        id = UtilForm.deAccent(StringUtils.stripAccents(proprietaire.getNom().replaceAll(" ", "").substring(0, 2)) + "/" + proprietaire.getCode() + "/CCT001/" + (i + 1));	        	
	        }
	        
	        // Cf. Règles infrastructures de la banque
	        ctti1.getPmtId().setInstrId( id );
	        //identifiant de bout en bout
	        ctti1.getPmtId().setEndToEndId( id );

	        //Montant du paiement
	        AmountType4Choice amt = new AmountType4Choice();
	        amt.setInstdAmt(new ActiveOrHistoricCurrencyAndAmount());
	        amt.getInstdAmt().setCcy("EUR");
	        // The display amount is what gets paid, so ctrlSum has to be built from the same
	        // values.
	        amt.getInstdAmt().setValue( reddition.getMontantAffichage() );
	        
	        ctti1.setAmt(amt);
	        
	        //Identification du proprietaire
	        ctti1.setCdtr(new PartyIdentification43());
	        //nom du proprietaire
	        ctti1.getCdtr().setNm( UtilForm.deAccent( proprietaire.getNom() )  );
	        
	        //IBAN du proprietaire
	        ctti1.setCdtrAcct(new CashAccount24());
	        ctti1.getCdtrAcct().setId(new AccountIdentification4Choice());
	        ctti1.getCdtrAcct().getId().setIBAN(proprietaire.getCompteBancaire().getIBAN().replaceAll(" ", ""));

	        //banque du proprietaire (creancier)
		    ctti1.setCdtrAgt(new BranchAndFinancialInstitutionIdentification5());
		    ctti1.getCdtrAgt().setFinInstnId(new FinancialInstitutionIdentification8());
		    ctti1.getCdtrAgt().getFinInstnId().setBICFI( proprietaire.getCompteBancaire().getBIC().replaceAll(" ", "") );

	        //les informations destination Proprietaire
	        ctti1.setRmtInf(new RemittanceInformation11());	        
	        
	        ctti1.getRmtInf().getUstrd().add( msgInformation );      
	
	    }//fin boucle for
	    
	    //chemin du repertoire
	    String path = Parametre.getMyInstance().getCheminDocuments() + File.separator + societe.getCheminDoc() + File.separator + "SEPA" +  File.separator;

	    //creation du path si n'existe pas
	    new File(path).mkdirs();
	    
	    new GenereXML007().writeDocument(doc, path+ nomXml +".xml", InitLogiciel.mainDir + File.separator + "sepa" +  File.separator + "pain.001.001.07.xsd");

	}
	
	/**
	 * Supplier variant with one transfer per map entry, whose amount is the map value. NbOfTxs is
	 * the map size. ctrlSum must equal the sum of the map values.
	 */
	public static void genererSepa07Facture(
			String nomXml, 
			LocalDateTime dateOrdreVirement,
			String msgInformation,
			Societe societe, 
			Journal journal, 
			HashMap<Fournisseur, BigDecimalCompta> hmFou,
			BigDecimalCompta ctrlSum
			) throws Exception {
		
        ObjectFactory of = new ObjectFactory();

        DatatypeFactory df = null;
        
        try {
            df = DatatypeFactory.newInstance();
        } catch (DatatypeConfigurationException e) {
            e.printStackTrace();
        }
		 
		 
		Document 	doc = of.createDocument();
        CustomerCreditTransferInitiationV07 ccti = new CustomerCreditTransferInitiationV07();
        doc.setCstmrCdtTrfInitn(ccti);

		ccti.setGrpHdr(new GroupHeader48());
		GroupHeader48 grpHd = ccti.getGrpHdr();
	    grpHd.setMsgId(StringUtils.stripAccents(societe.getRaisonSociale().replaceAll(" ", "").substring(0, 2))  + "/" + societe.getNum() +  "/" + horodatageMsgId());

		//les DatatypeFactory permettent de commencer avec les dates
		grpHd.setCreDtTm(DatatypeFactory.newInstance().newXMLGregorianCalendar());
		
		LocalDateTime dateCredtTm = LocalDateTime.now();
		
		//specifique suivant l'option dans le menu
		if( !Parametre.getMyInstance().isDateCredtTm() ) {
			dateCredtTm  = dateOrdreVirement;
		}
		
		
		grpHd.getCreDtTm().setTime(dateCredtTm.getHour(), dateCredtTm.getMinute(), dateCredtTm.getSecond());
		grpHd.getCreDtTm().setDay(dateCredtTm.getDayOfMonth());
		grpHd.getCreDtTm().setMonth(dateCredtTm.getMonthValue());
		grpHd.getCreDtTm().setYear(dateCredtTm.getYear());

	    
	    // The map size equals the number of keys visited below, one transfer each.
	    grpHd.setNbOfTxs(Integer.toString(hmFou.size()));

	    grpHd.setCtrlSum(ctrlSum);
	    
	    //Identifiant qui a produit le lot de transfert
	    grpHd.setInitgPty(new PartyIdentification43());
	    grpHd.getInitgPty().setNm(journal.getSocieteEmettrice() );
	    
		//Information d'identification PAiement
		ccti.getPmtInf().add(new PaymentInstruction20());
		PaymentInstruction20 pII = ccti.getPmtInf().get(ccti.getPmtInf().size() - 1);
		
		//unique identifiant pour ce virement
		// reprend le MsgId du fichier
		pII.setPmtInfId(grpHd.getMsgId());

		//------------------------------------------------
		
		//norme SEPA
		pII.setPmtMtd(PaymentMethod3Code.TRF);
		
		//specifique suivant le parametrage
		pII.setBtchBookg(Parametre.getMyInstance().isBatchBooking());
		pII.setNbOfTxs(Integer.toString(hmFou.size()));
		
	    pII.setCtrlSum(ctrlSum);

		//information de paiement
		pII.setPmtTpInf(new PaymentTypeInformation19());
		PaymentTypeInformation19 pTI = pII.getPmtTpInf();
		pTI.setSvcLvl(new ServiceLevel8Choice());
		pTI.getSvcLvl().setCd("SEPA");

		
	  	//dateOrdreVirement
		pII.setReqdExctnDt(DatatypeFactory.newInstance().newXMLGregorianCalendar());
		pII.getReqdExctnDt().setYear(dateOrdreVirement.getYear());
		pII.getReqdExctnDt().setMonth(dateOrdreVirement.getMonthValue());
		pII.getReqdExctnDt().setDay(dateOrdreVirement.getDayOfMonth());

    
	    //Information de débiteurs
	    pII.setDbtr(new PartyIdentification43());
	    pII.getDbtr().setNm(journal.getSocieteEmettrice());
	    
	    //compte de la societe emettrice
	    pII.setDbtrAcct(new CashAccount24());
	    pII.getDbtrAcct().setId(new AccountIdentification4Choice());
	    pII.getDbtrAcct().getId().setIBAN(journal.getCodeIBAN().replaceAll(" ", ""));

	    
	    //banque du debiteur
	    pII.setDbtrAgt(new BranchAndFinancialInstitutionIdentification5());
	    pII.getDbtrAgt().setFinInstnId(new FinancialInstitutionIdentification8());
	    pII.getDbtrAgt().getFinInstnId().setBICFI( journal.getCodeBIC().replaceAll(" ", "") );

	    // SHAR: les frais de perception à la charge du débiteur et du créancier
	    // SLEV: les frais de perception selon le niveau de service sepa
	    pII.setChrgBr(ChargeBearerType1Code.SLEV);

	    //Liste des fournisseur à payer
        int i = -1;
        // HashMap iteration order is unspecified, so which supplier gets which position suffix can
        // change between runs. Ids stay distinct within the file.
        for(Fournisseur fou : hmFou.keySet()) {
        	
	    	// i starts at -1 and is incremented first, so the first supplier has i = 0 and suffix
	    	// 1, as in the list loops.
	    	i++;
	    	
	    	//un virement par fournisseur
	        CreditTransferTransaction26 ctti1 = new CreditTransferTransaction26();
	        pII.getCdtTrfTxInf().add(ctti1);

	        //norme sepa
	        ctti1.setPmtId(new PaymentIdentification1());
	        
	        //NOM TITULAIRE COMPTE + numero /codeFournisseur + offset
	        String id = "";

	        // Same rule as for owners: the holder name needs at least three raw characters,
	        // otherwise the supplier name must hold two non-space characters.
	        if( !fou.getCompteBancaire().getTitulaireCompte().isEmpty() && fou.getCompteBancaire().getTitulaireCompte().length() > 2) {
		        id = UtilForm.deAccent(StringUtils.stripAccents(fou.getCompteBancaire().getTitulaireCompte().replaceAll(" ", "").substring(0, 2)) + "/" + fou.getCode() + "/CCT001/" + (i + 1));	        	
	        } else {
		        id = UtilForm.deAccent(StringUtils.stripAccents(fou.getNom().replaceAll(" ", "").substring(0, 2)) + "/" + fou.getCode() + "/CCT001/" + (i + 1));	        	
	        }
	        
	        // Vérifiez les règles de l'infrastructure de la banque
	        ctti1.getPmtId().setInstrId( id );
	        
	        //identifiant de bout en bout
	        ctti1.getPmtId().setEndToEndId( id );

	        
	        //Montant du paiement
	        AmountType4Choice amt = new AmountType4Choice();
	        amt.setInstdAmt(new ActiveOrHistoricCurrencyAndAmount());
	        amt.getInstdAmt().setCcy("EUR");
	        // The amount is read back through the key, so it is the value paired with this
	        // supplier in hmFou.
	        amt.getInstdAmt().setValue( hmFou.get(fou) );
	        
	        ctti1.setAmt(amt);
	        
	        //Identification du fournisseur
	        ctti1.setCdtr(new PartyIdentification43());
	        //nom du fournisseur
	        ctti1.getCdtr().setNm( UtilForm.deAccent( fou.getNom() )  );
	        
	        //IBAN du fournisseur
	        ctti1.setCdtrAcct(new CashAccount24());
	        ctti1.getCdtrAcct().setId(new AccountIdentification4Choice());
	        ctti1.getCdtrAcct().getId().setIBAN(fou.getCompteBancaire().getIBAN().replaceAll(" ", ""));

	        //banque du fournisseur (creancier)
		    ctti1.setCdtrAgt(new BranchAndFinancialInstitutionIdentification5());
		    ctti1.getCdtrAgt().setFinInstnId(new FinancialInstitutionIdentification8());
		    ctti1.getCdtrAgt().getFinInstnId().setBICFI( fou.getCompteBancaire().getBIC().replaceAll(" ", "") );

	        //les informations destination fournisseur
	        ctti1.setRmtInf(new RemittanceInformation11());	        
	        
	        ctti1.getRmtInf().getUstrd().add( msgInformation );      
	    }//fin boucle for
	    
	    //chemin du repertoire
	    String path = Parametre.getMyInstance().getCheminDocuments() + File.separator + societe.getCheminDoc() + File.separator + "SEPA" +  File.separator;

	    //creation du path si n'existe pas
	    new File(path).mkdirs();
	    
	    new GenereXML007().writeDocument(doc, path + nomXml +".xml", InitLogiciel.mainDir + File.separator + "sepa" +  File.separator + "pain.001.001.07.xsd");

	}

	
	/**
	 * Owner expenses variant: one transfer per LignePreparationFraisProprietaire in list order,
	 * with the amount from getMontant(). ctrlSum must total those amounts.
	 */
	public static void genererSepa07FraisProprietaire(
			String nomXml, 
			LocalDateTime dateOrdreVirement,
			String msgInformation,
			Societe societe, 
			Journal journal, 
			List<LignePreparationFraisProprietaire> listeFraisProprietaire,
			BigDecimalCompta ctrlSum
			) throws Exception {
		
        ObjectFactory of = new ObjectFactory();

        DatatypeFactory df = null;
        try {
            df = DatatypeFactory.newInstance();
        } catch (DatatypeConfigurationException e) {
            e.printStackTrace();
        }
		 
		 
		Document 	doc = of.createDocument();
        CustomerCreditTransferInitiationV07 ccti = new CustomerCreditTransferInitiationV07();
        doc.setCstmrCdtTrfInitn(ccti);

		ccti.setGrpHdr(new GroupHeader48());
		GroupHeader48 grpHd = ccti.getGrpHdr();
	    grpHd.setMsgId(StringUtils.stripAccents(societe.getRaisonSociale().replaceAll(" ", "").substring(0, 2))  + "/" + societe.getNum() +  "/" + horodatageMsgId());

		//les DatatypeFactory permettent de commencer avec les dates
		grpHd.setCreDtTm(DatatypeFactory.newInstance().newXMLGregorianCalendar());
		
		LocalDateTime dateCredtTm = LocalDateTime.now();
		
		//specifique suivant l'option dans le menu
		if( !Parametre.getMyInstance().isDateCredtTm() ) {
			dateCredtTm  = dateOrdreVirement;
		}
		
		
		grpHd.getCreDtTm().setTime(dateCredtTm.getHour(), dateCredtTm.getMinute(), dateCredtTm.getSecond());
		grpHd.getCreDtTm().setDay(dateCredtTm.getDayOfMonth());
		grpHd.getCreDtTm().setMonth(dateCredtTm.getMonthValue());
		grpHd.getCreDtTm().setYear(dateCredtTm.getYear());

	    
	    // Must equal the number of transfers added by the loop, one per expense line.
	    grpHd.setNbOfTxs(Integer.toString(listeFraisProprietaire.size()));

	    grpHd.setCtrlSum(ctrlSum);
	    
	    //Identifiant qui a produit le lot de transfert
	    grpHd.setInitgPty(new PartyIdentification43());
	    grpHd.getInitgPty().setNm(journal.getSocieteEmettrice() );
	    
		//Information d'identification PAiement
		ccti.getPmtInf().add(new PaymentInstruction20());
		PaymentInstruction20 pII = ccti.getPmtInf().get(ccti.getPmtInf().size() - 1);
		
		//unique identifiant pour ce virement
		// reprend le MsgId du fichier
		//Vérifiez les règles de l'infrastructure de la banque
		pII.setPmtInfId(grpHd.getMsgId());

		//------------------------------------------------
		
		//norme SEPA
		pII.setPmtMtd(PaymentMethod3Code.TRF);
		//specifique suivant le parametrage
		pII.setBtchBookg(Parametre.getMyInstance().isBatchBooking());
		pII.setNbOfTxs(Integer.toString(listeFraisProprietaire.size()));
		
	    pII.setCtrlSum(ctrlSum);

		//information de paiement
		pII.setPmtTpInf(new PaymentTypeInformation19());
		PaymentTypeInformation19 pTI = pII.getPmtTpInf();
		pTI.setSvcLvl(new ServiceLevel8Choice());
		pTI.getSvcLvl().setCd("SEPA");

		
	  	//dateOrdreVirement
		pII.setReqdExctnDt(DatatypeFactory.newInstance().newXMLGregorianCalendar());
		pII.getReqdExctnDt().setYear(dateOrdreVirement.getYear());
		pII.getReqdExctnDt().setMonth(dateOrdreVirement.getMonthValue());
		pII.getReqdExctnDt().setDay(dateOrdreVirement.getDayOfMonth());

    
	    //Information de débiteurs
	    pII.setDbtr(new PartyIdentification43());
	    pII.getDbtr().setNm(journal.getSocieteEmettrice());
	    
	    //compte de la societe emettrice
	    pII.setDbtrAcct(new CashAccount24());
	    pII.getDbtrAcct().setId(new AccountIdentification4Choice());
	    pII.getDbtrAcct().getId().setIBAN(journal.getCodeIBAN().replaceAll(" ", ""));

	    
	    //banque du debiteur
	    pII.setDbtrAgt(new BranchAndFinancialInstitutionIdentification5());
	    pII.getDbtrAgt().setFinInstnId(new FinancialInstitutionIdentification8());
	    pII.getDbtrAgt().getFinInstnId().setBICFI( journal.getCodeBIC().replaceAll(" ", "") );

	    // SHAR: les frais de perception à la charge du débiteur et du creancier
	    // SLEV: les frais de perception selon le niveau de service sepa
	    pII.setChrgBr(ChargeBearerType1Code.SLEV);

	    //Liste des Proprietaires à rembourser
	    for(int i = 0;i < listeFraisProprietaire.size();i++) {
	    	
	    	LignePreparationFraisProprietaire frais = listeFraisProprietaire.get(i);
	    	
	    	Proprietaire proprietaire = frais.getProprietaire();
	    	
	    	//un virement par proprietaire
	        CreditTransferTransaction26 ctti1 = new CreditTransferTransaction26();
	        pII.getCdtTrfTxInf().add(ctti1);

	        //norme sepa
	        ctti1.setPmtId(new PaymentIdentification1());
	        
	        //NOM TITULAIRE COMPTE + numero /numProprietaire + offset
	        //Vérifiez les règles de l'infrastructure de la banque
	        
	        String id = "";

	        // The holder name needs at least three raw characters, otherwise the owner name must
	        // hold two non-space characters.
	        if( !proprietaire.getCompteBancaire().getTitulaireCompte().isEmpty() && proprietaire.getCompteBancaire().getTitulaireCompte().length() > 2) {
		        id = UtilForm.deAccent(StringUtils.stripAccents(proprietaire.getCompteBancaire().getTitulaireCompte().replaceAll(" ", "").substring(0, 2)) + "/" + proprietaire.getCode() + "/CCT001/" + (i + 1));	        	
	        } else {
		        id = UtilForm.deAccent(StringUtils.stripAccents(proprietaire.getNom().replaceAll(" ", "").substring(0, 2)) + "/" + proprietaire.getCode() + "/CCT001/" + (i + 1));	        	
	        }
	        
	        // Vérifiez les règles de l'infrastructure de la banque
	        ctti1.getPmtId().setInstrId( id );
	        //identifiant de bout en bout
	        ctti1.getPmtId().setEndToEndId( id );

	        //Montant du paiement
	        AmountType4Choice amt = new AmountType4Choice();
	        amt.setInstdAmt(new ActiveOrHistoricCurrencyAndAmount());
	        amt.getInstdAmt().setCcy("EUR");
	        amt.getInstdAmt().setValue( frais.getMontant() );
	        
	        ctti1.setAmt(amt);
	        
	        //Identification du proprietaire
	        ctti1.setCdtr(new PartyIdentification43());
	        //nom du proprietaire
	        ctti1.getCdtr().setNm( UtilForm.deAccent( proprietaire.getNom() )  );
	        
	        //IBAN du proprietaire
	        ctti1.setCdtrAcct(new CashAccount24());
	        ctti1.getCdtrAcct().setId(new AccountIdentification4Choice());
	        ctti1.getCdtrAcct().getId().setIBAN(proprietaire.getCompteBancaire().getIBAN().replaceAll(" ", ""));

	        //banque du proprietaire (creancier)
		    ctti1.setCdtrAgt(new BranchAndFinancialInstitutionIdentification5());
		    ctti1.getCdtrAgt().setFinInstnId(new FinancialInstitutionIdentification8());
		    ctti1.getCdtrAgt().getFinInstnId().setBICFI( proprietaire.getCompteBancaire().getBIC().replaceAll(" ", "") );

	        //les informations destination Proprietaire
	        ctti1.setRmtInf(new RemittanceInformation11());	        
	        
	        ctti1.getRmtInf().getUstrd().add( msgInformation );      
	    }//fin boucle for
	    
	    //chemin du repertoire
	    String path = Parametre.getMyInstance().getCheminDocuments() + File.separator + societe.getCheminDoc() + File.separator + "SEPA" +  File.separator;

	    //creation du path si n'existe pas
	    new File(path).mkdirs();
	    
	    new GenereXML007().writeDocument(doc, path + nomXml +".xml", InitLogiciel.mainDir + File.separator + "sepa" +  File.separator + "pain.001.001.07.xsd");

	}
	
	
	/**
	 * Closing transfer: a single transfer of ctrlSum from journalE's account to journalD's
	 * account. The debtor and initiating party come from journalE, the creditor from journalD.
	 */
	public static void genererSepa07Cloture(
			String nomXml, 
			LocalDateTime dateOrdreVirement,
			String msgInformation,
			Societe societe, 
			Journal journalE, 
			Journal journalD, 
			BigDecimalCompta ctrlSum
			) throws Exception {
		
        ObjectFactory of = new ObjectFactory();

        DatatypeFactory df = null;
        try {
            df = DatatypeFactory.newInstance();
        } catch (DatatypeConfigurationException e) {
            e.printStackTrace();
        }
		 
		 
		Document 	doc = of.createDocument();
        CustomerCreditTransferInitiationV07 ccti = new CustomerCreditTransferInitiationV07();
        doc.setCstmrCdtTrfInitn(ccti);

		ccti.setGrpHdr(new GroupHeader48());
		GroupHeader48 grpHd = ccti.getGrpHdr();
	    grpHd.setMsgId(StringUtils.stripAccents(societe.getRaisonSociale().replaceAll(" ", "").substring(0, 2))  + "/" + societe.getNum() +  "/" + horodatageMsgId());

		//les DatatypeFactory permettent de commencer avec les dates
		grpHd.setCreDtTm(DatatypeFactory.newInstance().newXMLGregorianCalendar());
		
		LocalDateTime dateCredtTm = LocalDateTime.now();
		
		//specifique suivant l'option dans le menu
		if( !Parametre.getMyInstance().isDateCredtTm() ) {
			dateCredtTm  = dateOrdreVirement;
		}
		
		
		grpHd.getCreDtTm().setTime(dateCredtTm.getHour(), dateCredtTm.getMinute(), dateCredtTm.getSecond());
		grpHd.getCreDtTm().setDay(dateCredtTm.getDayOfMonth());
		grpHd.getCreDtTm().setMonth(dateCredtTm.getMonthValue());
		grpHd.getCreDtTm().setYear(dateCredtTm.getYear());

	    
	    // Exactly one transaction is built below, so the count is fixed at 1.
	    grpHd.setNbOfTxs(Integer.toString(1));

	    grpHd.setCtrlSum(ctrlSum);
	    
	    //Identifiant qui a produit le lot de transfert
	    grpHd.setInitgPty(new PartyIdentification43());
	    grpHd.getInitgPty().setNm(journalE.getSocieteEmettrice() );
	    
		//Information d'identification PAiement
		ccti.getPmtInf().add(new PaymentInstruction20());
		PaymentInstruction20 pII = ccti.getPmtInf().get(ccti.getPmtInf().size() - 1);
		
		//unique identifiant pour ce virement
		// reprend le MsgId du fichier
		pII.setPmtInfId(grpHd.getMsgId());

		//------------------------------------------------
		
		//norme SEPA
		pII.setPmtMtd(PaymentMethod3Code.TRF);
		//specifique suivant le parametrage
		pII.setBtchBookg(Parametre.getMyInstance().isBatchBooking());
		pII.setNbOfTxs(Integer.toString(1));
		
	    pII.setCtrlSum(ctrlSum);

		//information de paiement
		pII.setPmtTpInf(new PaymentTypeInformation19());
		PaymentTypeInformation19 pTI = pII.getPmtTpInf();
		pTI.setSvcLvl(new ServiceLevel8Choice());
		pTI.getSvcLvl().setCd("SEPA");

		
	  	//dateOrdreVirement
		pII.setReqdExctnDt(DatatypeFactory.newInstance().newXMLGregorianCalendar());
		pII.getReqdExctnDt().setYear(dateOrdreVirement.getYear());
		pII.getReqdExctnDt().setMonth(dateOrdreVirement.getMonthValue());
		pII.getReqdExctnDt().setDay(dateOrdreVirement.getDayOfMonth());

    
	    //Information de débiteurs
	    pII.setDbtr(new PartyIdentification43());
	    pII.getDbtr().setNm(journalE.getSocieteEmettrice());
	    
	    //compte de la societe emettrice
	    pII.setDbtrAcct(new CashAccount24());
	    pII.getDbtrAcct().setId(new AccountIdentification4Choice());
	    pII.getDbtrAcct().getId().setIBAN(journalE.getCodeIBAN().replaceAll(" ", ""));

	    
	    //banque du debiteur
	    pII.setDbtrAgt(new BranchAndFinancialInstitutionIdentification5());
	    pII.getDbtrAgt().setFinInstnId(new FinancialInstitutionIdentification8());
	    pII.getDbtrAgt().getFinInstnId().setBICFI( journalE.getCodeBIC().replaceAll(" ", "") );

	    // SHAR: les frais de perception à la charge du débiteur et du creancier
	    // SLEV: les frais de perception selon le niveau de service sepa
	    pII.setChrgBr(ChargeBearerType1Code.SLEV);

	   	    
		//virement unique vers le compte du journal destinataire
		CreditTransferTransaction26 ctti1 = new CreditTransferTransaction26();
        pII.getCdtTrfTxInf().add(ctti1);

        //norme sepa
        ctti1.setPmtId(new PaymentIdentification1());
        
        //SOCIETE EMETTRICE (ou libelle) + code journal + offset
        //Vérifiez les règles de l'infrastructure de la banque
        String id = "";

        // The prefix comes from journalD's issuing company when it has more than two characters,
        // otherwise from the journal label. The suffix is always 1. Example: "Ab Cd" with code
        // "BQ" gives "Ab/BQ/CCT001/1".
        if( !journalD.getSocieteEmettrice().isEmpty() && journalD.getSocieteEmettrice().length() > 2) {
	        id = UtilForm.deAccent(StringUtils.stripAccents(journalD.getSocieteEmettrice().replaceAll(" ", "").substring(0, 2)) + "/" + journalD.getCode() + "/CCT001/" + (1));    	
        } else {
	        id = UtilForm.deAccent(StringUtils.stripAccents(journalD.getLib().replaceAll(" ", "").substring(0, 2)) + "/" + journalD.getCode() + "/CCT001/" + (1));	        	
        }
        
        // Vérifiez les règles de l'infrastructure de la banque
        ctti1.getPmtId().setInstrId( id );
        //identifiant de bout en bout
        ctti1.getPmtId().setEndToEndId( id );

        //Montant du paiement
        AmountType4Choice amt = new AmountType4Choice();
        amt.setInstdAmt(new ActiveOrHistoricCurrencyAndAmount());
        amt.getInstdAmt().setCcy("EUR");
        // The single amount is ctrlSum itself, so CtrlSum and the transfer amount always agree in
        // this file.
        amt.getInstdAmt().setValue( ctrlSum );
        
        ctti1.setAmt(amt);
        
        //Identification du creancier
        ctti1.setCdtr(new PartyIdentification43());
        //libelle du journal destinataire
        ctti1.getCdtr().setNm( UtilForm.deAccent( journalD.getLib())  );
        
        //IBAN du journal destinataire
        ctti1.setCdtrAcct(new CashAccount24());
        ctti1.getCdtrAcct().setId(new AccountIdentification4Choice());
        // The creditor IBAN and BIC come from journalD, while the debtor side above uses journalE.
        ctti1.getCdtrAcct().getId().setIBAN(journalD.getCodeIBAN().replaceAll(" ", ""));

        //banque du creancier
	    ctti1.setCdtrAgt(new BranchAndFinancialInstitutionIdentification5());
	    ctti1.getCdtrAgt().setFinInstnId(new FinancialInstitutionIdentification8());
	    ctti1.getCdtrAgt().getFinInstnId().setBICFI( journalD.getCodeBIC().replaceAll(" ", "") );

        //les informations destination creancier
        ctti1.setRmtInf(new RemittanceInformation11());	        
        
        ctti1.getRmtInf().getUstrd().add( msgInformation );      

	    
	    //chemin du repertoire
	    String path = Parametre.getMyInstance().getCheminDocuments() + File.separator + societe.getCheminDoc() + File.separator + "SEPA" +  File.separator;

	    //creation du path si n'existe pas
	    new File(path).mkdirs();
	    
	    new GenereXML007().writeDocument(doc, path + nomXml +".xml", InitLogiciel.mainDir + File.separator + "sepa" +  File.separator + "pain.001.001.07.xsd");

	}

	
}//fin Classe

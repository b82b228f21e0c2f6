/*
 * Reads rent-revision data from the "metier" H2 database and writes revision results back to it.
 * getListeObj turns each row of a tenant query into a Revision. The query covers active persons
 * whose HAB_DATESORTIE is after today, joined with their lot, lease, lease type, last index and
 * rubric tables. It then walks an ordered rubric query and attaches one RubriqueRevisee per lot
 * and rubric to every Revision of that lot, linking percentage rubrics to base rubrics read before
 * them. revisionLoyer writes each rubric's new value, the new index number and the current year in
 * one transaction, and every other DAO operation throws UnsupportedOperationException.
 */
package fr.evlanex.gestion.revision;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.agence.Agence;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.parametre.Qualite;
import fr.evlanex.gestion.parametre.TypeLot;
import fr.evlanex.gestion.periode.Periode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Only getListeObj and revisionLoyer do any work; the other DAO members throw, so callers must go
 * through these two methods.
 */
public class RevisionDAO implements DAO<Revision> {
    
    /**
     * Runs both queries on one connection, fills listDATA from the first result set, then uses the
     * second to build and attach the rubrics. Any exception is shown and the list built so far,
     * possibly empty or partial, is returned.
     */
    @Override
    public List<Revision> getListeObj() {
        
        // One Revision per row of the first query; the rubric loop later searches this same list,
        // through trouverRubrique, for rubrics that are already built.
        List<Revision> listDATA = new ArrayList<>();
        
        ConnexionH2 connexionH2 = new ConnexionH2();
        // Placeholder only; each tenant row replaces it with a new Revision before it is added.
        Revision revision = new Revision();
        // Lot and rubric numbers of the previous rubric row. Starting at 0, the first row always
        // triggers a lookup unless both its lot and rubric numbers are 0, in which case the object
        // created just below is filled instead.
        int lastNum = 0;
        int lastNumLot = 0;
        // The rubric currently being filled. It stays the same object across consecutive rows that
        // share lot and rubric number, such as the one-row-per-base rows of a percentage rubric.
        RubriqueRevisee rubriqueRevision = new RubriqueRevisee();
        // Pool of candidate base rubrics across all lots. Every non-PasAReviserPourcent row adds
        // its rubric here, so the same object can appear several times. A PasAReviserPourcent
        // rubric can link only to bases whose rows came earlier in the ORDER BY.
        List<RubriqueRevisee> listRubriqueRevision = new ArrayList<>();
        
        try{
            // The connection is closed in the finally block whether reading succeeds or fails.
            Connection connect = connexionH2.getConnection("metier");
            
            // Requête SQL pour les données du locataire
            String req = " SELECT DISTINCT " +
                " PER.PER_NUM AS PER_NUM, " +
                " HAB.LOT_NUM AS LOT_NUM, " +
                " BAI.BAI_NUM AS BAI_NUM, " +
                " BAI_DATEDEBUT, " +
                " TPB.TPB_NUM AS TPB_NUM, " +
                " TPB_LIB, " +
                " TPB_PERIODEQUITTANCEMENT, " +
                " IND_NUMDERNIERINDICE, " +
                " IND_TRIMESTRE, " +
                " IND_ANNEE, " +
                " IND_VALEUR, " +
                " IND.TPI_NUM, " +
                " TPI.TPI_LIB, " +
                " PER_IDSOCIETE, " +
                " PER_NOM, " +
                " PER_PRENOM, " +
                " PER_PROFESSION, " +
                " PER_SIRETTVA, " +
                " PER_DATENAISSANCE, " +
                " PER_LIEUNAISSANCE, " +
                " PER_ADRESSE1, " +
                " PER_ADRESSE2, " +
                " PER_ADRESSE3, " +
                " PER_CP, " +
                " PER_VILLE, " +
                " PER_PAYS, " +
                " PER_TEL1, " +
                " PER_TEL2, " +
                " PER_TEL3, " +
                " PER_TEL4, " +
                " PER_EMAIL1, " +
                " PER_EMAIL2, " +
                " PER_EMAIL3, " +
                " PER_EMAIL4, " +
                " PER_REMARQUE, " +
                " PER_DOSSIER, " +
                " QUA.QUA_NUM AS QUA_NUM, " +
                " QUA.QUA_LIB AS QUA_LIB, " +
                " QUA.QUA_LIBLONG AS QUA_LIBLONG, " +
                " LOC_CODE, " +
                " LOC_MOISREVISION, " +
                " LOC_MOISQUITTANCEMENT, " +
                " LOC_PERIODICITEANNUELLEREVISION, " +
                " LOC_ANNEEDERNIEREREVISION, " +
                " LOC_NOREVISERLOYER, " +
                " LOC_REVISIONDEPOTGARANTIE, " +
                " LOC_DEPOTGARANTIEPRO, " +
                " LOC_DEPOTGARANTIEAGE, " +
                " LOC_NOMQUITTAN, " +
                " LOC_PRENOMQUITTAN, " +
                " LOC_ADRESSE1QUITTAN, " +
                " LOC_ADRESSE2QUITTAN, " +
                " LOC_ADRESSE3QUITTAN, " +
                " LOC_CPQUITTAN, " +
                " LOC_VILLEQUITTAN, " +
                " LOC_PAYSQUITTAN, " +
                " LOC_EDITIONAVISECHEANCEAUTO, " +
                " LOC_EDITIONQUITTANCEAUTO, " +
                " LOC_ENVOIQUITTANCESAVISMAIL, " +
                " LOC_PAIETERMEECHU, " +
                " LOC_INDEMNITEOCCU, " +
                " LOC_CONTENTIEUX, " +
                " LOC_TITREAVISECHEANCEQUITTANCE, " +
                " LOC.QUA_NUM AS LOC_QUANUM, " +
                " QUAQUI.QUA_LIB AS LOC_QUALIB, " +
                " QUAQUI.QUA_LIBLONG AS LOC_QUALIBLong, " +
                " LOT_CODE, " +
                " LOT_NUMEROCOPRO, " +
                " LOT_LOCALISATIONCOPRO, " +
                " LOT_SITUATION, " +
                " LOT_ADRESSE1, " +
                " LOT_ADRESSE2, " +
                " LOT_ADRESSE3, " +
                " LOT_CP, " +
                " LOT_VILLE, " +
                " LOT_PAYS, " +
                " LOT_DOSSIER, " +
                " LOT_REMARQUE, " +
                " LOT_MONTANTFIXEHONO, " +
                " LOT_POURCENTAGEHONO, " +
                " LOT_HONOTOUTENCAISSEMENT, " +
                " LOT_HONOTOUTENCAISSEMENTPRO, " +
                " LOT_DATECONSTRUCTION, " +
                " LOT_DEDUCTIONREVENUFONCIER, " +
                " LOT_ANNEETAXEFONCIERE, " +
                " LOT_DEC2044, " +
                " LOT_RECAPSANSDECLA, " +
                " LOT_NODEDUCTIONASSIMPAY, " +
                " LOT_NOSOUMISCRL, " +
                " LOT_ECHEANCEASSPRO, " +
                " LOT_FRAISVISITE, " +
                " LOT_PLAFONDLOYER, " +
                " LOT_FRAISAGENCE, " +
                " LOT_FRAISETATSLIEUX, " +
                " LOT_PNOMONTANT, " +
                " LOT_DATEDISPONIBILITE, " +
                " LOT_NEPASPROPOSERLOC, " +
                " TPL.TPL_NUM, " +
                " TPL_LIB  " +
            "FROM T_PERSONNE_PER PER " +
                "INNER JOIN T_QUALITE_QUA QUA ON QUA.QUA_NUM = PER.QUA_NUM " +
                "INNER JOIN T_QUALITE_QUA QUAQUI on QUAQUI.QUA_NUM = LOC.QUA_NUM " +
                "INNER JOIN T_LOCATAIRE_LOC LOC ON PER.PER_NUM = LOC.PER_NUM " +
                "INNER JOIN T_HABITER_HAB HAB ON HAB.PER_NUM = LOC.PER_NUM " +
                "INNER JOIN T_LOT_LOT LOT ON LOT.LOT_NUM = HAB.LOT_NUM " +
                "INNER JOIN T_TYPELOT_TPL TPL ON TPL.TPL_NUM = LOT.TPL_NUM " +
                "INNER JOIN T_BAIL_BAI BAI ON BAI.BAI_NUM = HAB.BAI_NUM " +
                "INNER JOIN T_TYPEBAIL_TPB TPB ON TPB.TPB_NUM = BAI.TPB_NUM " +
                "INNER JOIN T_INDICE_IND IND ON IND_NUMDERNIERINDICE = IND.IND_NUM " +
                "INNER JOIN T_TYPEINDICE_TPI TPI ON IND.TPI_NUM = TPI.TPI_NUM " +
                "INNER JOIN T_MATRICE_MAT MAT ON MAT.LOT_NUM = LOT.LOT_NUM " +
                "INNER JOIN T_LIGNEMATRICE_LMA LMA ON LMA.MAT_NUM = MAT.MAT_NUM " +
                "INNER JOIN T_RUBRIQUE_RUB RUB ON RUB.RUB_NUM = LMA.RUB_NUM " +
                "LEFT JOIN T_RUBRIQUEPOURPOURCENTAGE_RPP RPP ON RPP.RUB_NUM = LMA.RUB_NUM " +
            "WHERE HAB_DATESORTIE > CURRENT_DATE " +
                "AND PER.PER_ACTIF = TRUE ";

            
            // Uses the same joins and filter as req, so a row whose HAB_DATESORTIE is NULL is
            // excluded by both, since NULL > CURRENT_DATE is not true. TypeRevisionRub combines
            // two facts: whether RUB_AUGMENTER is 0, and whether an RPP row exists. For example,
            // RUB_AUGMENTER = 0 with RPP_NUMPOURCENTAGESUR = 12 gives 'PasAReviserPourcent', and
            // RUB_AUGMENTER = 1 with no RPP row gives 'AReviser'. The LEFT JOIN yields one row per
            // base of a percentage rubric.
            String req2 = " SELECT DISTINCT " +
                " RUB.RUB_NUM AS RUB_NUM, " +
                " RUB_LIB, " +
                " RUB_AUGMENTER, " +
                " RUB_Type, " +
                " LMA_VALEUR, " +
                " PER.PER_NUM AS PER_NUM, " +
                " HAB.LOT_NUM AS LOT_NUM, " +
                " BAI.BAI_NUM AS BAI_NUM, " +
                " BAI_DATEDEBUT, " +
                " TPB.TPB_NUM AS TPB_NUM, " +
                " TPB_LIB, " +
                " TPB_PERIODEQUITTANCEMENT, " +
                " IND_NUMDERNIERINDICE, " +
                " IND_TRIMESTRE, " +
                " IND_ANNEE, " +
                " IND_VALEUR, " +
                " IND.TPI_NUM, " +
                " TPI.TPI_LIB, " +
                " RPP.RPP_NUMPOURCENTAGESUR, " +
                " RUB.RUB_Pourcentage, " +
                " PER_IDSOCIETE, " +
                " PER_NOM, " +
                " PER_PRENOM, " +
                " PER_PROFESSION, " +
                " PER_SIRETTVA, " +
                " PER_DATENAISSANCE, " +
                " PER_LIEUNAISSANCE, " +
                " PER_ADRESSE1, " +
                " PER_ADRESSE2, " +
                " PER_ADRESSE3, " +
                " PER_CP, " +
                " PER_VILLE, " +
                " PER_PAYS, " +
                " PER_TEL1, " +
                " PER_TEL2, " +
                " PER_TEL3, " +
                " PER_TEL4, " +
                " PER_EMAIL1, " +
                " PER_EMAIL2, " +
                " PER_EMAIL3, " +
                " PER_EMAIL4, " +
                " PER_REMARQUE, " +
                " PER_DOSSIER, " +
                " QUA.QUA_NUM AS QUA_NUM, " +
                " QUA.QUA_LIB AS QUA_LIB, " +
                " QUA.QUA_LIBLONG AS QUA_LIBLONG, " +
                " LOC_CODE, " +
                " LOC_MOISREVISION, " +
                " LOC_MOISQUITTANCEMENT, " +
                " LOC_PERIODICITEANNUELLEREVISION, " +
                " LOC_ANNEEDERNIEREREVISION, " +
                " LOC_NOREVISERLOYER, " +
                " LOC_REVISIONDEPOTGARANTIE, " +
                " LOC_DEPOTGARANTIEPRO, " +
                " LOC_DEPOTGARANTIEAGE, " +
                " LOC_NOMQUITTAN, " +
                " LOC_PRENOMQUITTAN, " +
                " LOC_ADRESSE1QUITTAN, " +
                " LOC_ADRESSE2QUITTAN, " +
                " LOC_ADRESSE3QUITTAN, " +
                " LOC_CPQUITTAN, " +
                " LOC_VILLEQUITTAN, " +
                " LOC_PAYSQUITTAN, " +
                " LOC_EDITIONAVISECHEANCEAUTO, " +
                " LOC_EDITIONQUITTANCEAUTO, " +
                " LOC_ENVOIQUITTANCESAVISMAIL, " +
                " LOC_PAIETERMEECHU, " +
                " LOC_INDEMNITEOCCU, " +
                " LOC_CONTENTIEUX, " +
                " LOC_TITREAVISECHEANCEQUITTANCE, " +
                " LOC.QUA_NUM AS LOC_QUANUM, " +
                " QUAQUI.QUA_LIB AS LOC_QUALIB, " +
                " QUAQUI.QUA_LIBLONG AS LOC_QUALIBLong, " +
                " LOT_CODE, " +
                " LOT_NUMEROCOPRO, " +
                " LOT_LOCALISATIONCOPRO, " +
                " LOT_SITUATION, " +
                " LOT_ADRESSE1, " +
                " LOT_ADRESSE2, " +
                " LOT_ADRESSE3, " +
                " LOT_CP, " +
                " LOT_VILLE, " +
                " LOT_PAYS, " +
                " LOT_DOSSIER, " +
                " LOT_REMARQUE, " +
                " LOT_MONTANTFIXEHONO, " +
                " LOT_POURCENTAGEHONO, " +
                " LOT_HONOTOUTENCAISSEMENT, " +
                " LOT_HONOTOUTENCAISSEMENTPRO, " +
                " LOT_DATECONSTRUCTION, " +
                " LOT_DEDUCTIONREVENUFONCIER, " +
                " LOT_ANNEETAXEFONCIERE, " +
                " LOT_DEC2044, " +
                " LOT_RECAPSANSDECLA, " +
                " LOT_NODEDUCTIONASSIMPAY, " +
                " LOT_NOSOUMISCRL, " +
                " LOT_ECHEANCEASSPRO, " +
                " LOT_FRAISVISITE, " +
                " LOT_PLAFONDLOYER, " +
                " LOT_FRAISAGENCE, " +
                " LOT_FRAISETATSLIEUX, " +
                " LOT_PNOMONTANT, " +
                " LOT_DATEDISPONIBILITE, " +
                " LOT_NEPASPROPOSERLOC, " +
                " TPL.TPL_NUM, " +
                " TPL_LIB, " +
            " CASE WHEN RUB_AUGMENTER = 0 THEN  " +
                " CASE WHEN RPP_NUMPOURCENTAGESUR IS NULL " +
                " THEN 'PasAReviser' ELSE 'PasAReviserPourcent' END  " +
                " ELSE CASE WHEN RPP_NUMPOURCENTAGESUR IS NULL " +
                " THEN 'AReviser' ELSE 'AReviserPourcent' END " +
                " END AS TypeRevisionRub, " +
                " RPP_NUMPOURCENTAGESUR, " +
                " RUB_Pourcentage " +
            "FROM T_PERSONNE_PER PER " +
                "INNER JOIN T_QUALITE_QUA QUA ON QUA.QUA_NUM = PER.QUA_NUM " +
                "INNER JOIN T_QUALITE_QUA QUAQUI on QUAQUI.QUA_NUM = LOC.QUA_NUM " +
                "INNER JOIN T_LOCATAIRE_LOC LOC ON PER.PER_NUM = LOC.PER_NUM " +
                "INNER JOIN T_HABITER_HAB HAB ON HAB.PER_NUM = LOC.PER_NUM " +
                "INNER JOIN T_LOT_LOT LOT ON LOT.LOT_NUM = HAB.LOT_NUM " +
                "INNER JOIN T_TYPELOT_TPL TPL ON TPL.TPL_NUM = LOT.TPL_NUM " +
                "INNER JOIN T_BAIL_BAI BAI ON BAI.BAI_NUM = HAB.BAI_NUM " +
                "INNER JOIN T_TYPEBAIL_TPB TPB ON TPB.TPB_NUM = BAI.TPB_NUM " +
                "INNER JOIN T_INDICE_IND IND ON IND_NUMDERNIERINDICE = IND.IND_NUM " +
                "INNER JOIN T_TYPEINDICE_TPI TPI ON IND.TPI_NUM = TPI.TPI_NUM " +
                "INNER JOIN T_MATRICE_MAT MAT ON MAT.LOT_NUM = LOT.LOT_NUM " +
                "INNER JOIN T_LIGNEMATRICE_LMA LMA ON LMA.MAT_NUM = MAT.MAT_NUM " +
                "INNER JOIN T_RUBRIQUE_RUB RUB ON RUB.RUB_NUM = LMA.RUB_NUM " +
                "LEFT JOIN T_RUBRIQUEPOURPOURCENTAGE_RPP RPP ON RPP.RUB_NUM = LMA.RUB_NUM " +
            "WHERE HAB_DATESORTIE > CURRENT_DATE " +
                "AND PER.PER_ACTIF = TRUE " +
            " ORDER BY HAB.LOT_NUM, RPP_NUMPOURCENTAGESUR, RUB_AUGMENTER ;";
        
            // Both result sets are forward-only and read once. All tenant rows are consumed first
            // because the rubric loop attaches rubrics to revisions by lot number, so listDATA
            // must already be complete.
            ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY).executeQuery(req);
            ResultSet result1 = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY).executeQuery(req2);
            
            // Each row yields a fresh Locataire, Lot and Revision. Nothing is merged here, so two
            // rows for the same lot give two separate revisions.
            while(result.next()) { // les locataires
                // Objet locataire
                Locataire loc = new Locataire();
                // Les propriétés du locataire
                loc.setCode(result.getString("LOC_CODE"));
                loc.setMoisRevision(result.getString("LOC_MOISREVISION"));
                // The stored month number is mapped through Periode.correspondanceBase rather than
                // kept as the raw integer.
                loc.setMoisQuittancement(Periode.correspondanceBase(result.getInt("LOC_MOISQUITTANCEMENT")));
                loc.setPeriodiciteAnnuelleRevision(result.getInt("LOC_PERIODICITEANNUELLEREVISION"));
                loc.setAnneeDerniereRevision(result.getInt("LOC_ANNEEDERNIEREREVISION"));
                loc.setNoReviserLoyer(result.getBoolean("LOC_NOREVISERLOYER"));
                loc.setRevisionDepotGarantie(result.getBoolean("LOC_REVISIONDEPOTGARANTIE"));
                loc.setDepotGarantiePro(new BigDecimalCompta(result.getBigDecimal("LOC_DEPOTGARANTIEPRO")));
                loc.setDepotGarantieAge(new BigDecimalCompta(result.getBigDecimal("LOC_DEPOTGARANTIEAGE")));
                loc.setNomQuittan(result.getString("LOC_NOMQUITTAN"));
                loc.setPrenomQuittan(result.getString("LOC_PRENOMQUITTAN"));
                loc.setAdresse1Quittan(result.getString("LOC_ADRESSE1QUITTAN"));
                loc.setAdresse2Quittan(result.getString("LOC_ADRESSE2QUITTAN"));
                loc.setAdresse3Quittan(result.getString("LOC_ADRESSE3QUITTAN"));
                loc.setCPQuittan(result.getString("LOC_CPQUITTAN"));
                loc.setVilleQuittan(result.getString("LOC_VILLEQUITTAN"));
                loc.setPaysQuittan(result.getString("LOC_PAYSQUITTAN"));
                loc.setEditionAvisEcheanceAuto(result.getBoolean("LOC_EDITIONAVISECHEANCEAUTO"));
                loc.setEditionQuittanceAuto(result.getBoolean("LOC_EDITIONQUITTANCEAUTO"));
                loc.setEnvoiQuittancesAvisMail(result.getBoolean("LOC_ENVOIQUITTANCESAVISMAIL"));
                loc.setPaieTermeEchu(result.getBoolean("LOC_PAIETERMEECHU"));
                loc.setIndemniteOccu(result.getBoolean("LOC_INDEMNITEOCCU"));
                loc.setContentieux(result.getBoolean("LOC_CONTENTIEUX"));
                loc.setTitreAvisEcheanceQuittance(result.getString("LOC_TITREAVISECHEANCEQUITTANCE"));
                loc.setIdSociete(result.getString("PER_IDSOCIETE"));
                loc.setNum(result.getInt("PER_NUM"));
                loc.setNom(result.getString("PER_NOM"));
                loc.setPrenom(result.getString("PER_PRENOM"));
                loc.setProfession(result.getString("PER_PROFESSION"));
                loc.setSiretTVA(result.getString("PER_SIRETTVA"));
                loc.setLieuNaissance(result.getString("PER_LIEUNAISSANCE"));
                loc.setAdresse1(result.getString("PER_ADRESSE1"));
                loc.setAdresse2(result.getString("PER_ADRESSE2"));
                loc.setAdresse3(result.getString("PER_ADRESSE3"));
                loc.setCP(result.getString("PER_CP"));
                loc.setVille(result.getString("PER_VILLE"));
                loc.setPays(result.getString("PER_PAYS"));
                loc.setTel1(result.getString("PER_TEL1"));
                loc.setTel2(result.getString("PER_TEL2"));
                loc.setTel3(result.getString("PER_TEL3"));
                loc.setTel4(result.getString("PER_TEL4"));
                loc.setEmail1(result.getString("PER_EMAIL1"));
                loc.setEmail2(result.getString("PER_EMAIL2"));
                loc.setEmail3(result.getString("PER_EMAIL3"));
                loc.setEmail4(result.getString("PER_EMAIL4"));
                loc.setRemarque(result.getString("PER_REMARQUE"));
                loc.setDossier(result.getString("PER_DOSSIER"));
                // A null PER_DATENAISSANCE, LOT_ECHEANCEASSPRO, LOT_DATEDISPONIBILITE or
                // BAI_DATEDEBUT is kept as an empty date.
                loc.setDateNaissance(result.getDate("PER_DATENAISSANCE") == null ? null : result.getDate("PER_DATENAISSANCE").toLocalDate());
                // No agency column is selected, so the tenant receives a new, empty Agence.
                loc.setAgence(new Agence());
                // The person's quality comes from the QUA join on PER.QUA_NUM.
                Qualite qualite = new Qualite();
                qualite.setNum(result.getInt("QUA_NUM"));
                qualite.setLib(result.getString("QUA_LIB"));
                qualite.setLibLong(result.getString("QUA_LIBLONG"));
                
                // The billing quality comes from LOC.QUA_NUM through the QUAQUI alias. The
                // LOC_QUANUM, LOC_QUALIB and LOC_QUALIBLong aliases keep it apart from the
                // person's QUA_* columns.
                Qualite qualiteQuittancement = new Qualite();
                qualiteQuittancement.setNum(result.getInt("LOC_QUANUM"));
                qualiteQuittancement.setLib(result.getString("LOC_QUALIB"));
                qualiteQuittancement.setLibLong(result.getString("LOC_QUALIBLong"));
                               
                loc.setQualite(qualite);
                loc.setLaQualiteQuittan(qualiteQuittancement);
                
                // Objet lot
                Lot leLot = new Lot(
                result.getInt("LOT_NUM"), // numéro
                result.getString("LOT_CODE"), // code
                result.getString("LOT_NUMEROCOPRO"), // numero au sein copropriété
                result.getString("LOT_LOCALISATIONCOPRO"), // localisation au sein copro
                result.getString("LOT_SITUATION"), // situation
                result.getString("LOT_SITUATION"), // suite situation
                result.getString("LOT_ADRESSE1"), // adresse 1 lot
                result.getString("LOT_ADRESSE2"), // adresse 2 lot
                result.getString("LOT_ADRESSE3"), // adresse 3 lot
                result.getString("LOT_CP"), // CP lot
                result.getString("LOT_VILLE"), // ville lot
                result.getString("LOT_PAYS"), // pays lot
                result.getString("LOT_DOSSIER"), // dossier externe
                result.getString("LOT_REMARQUE"), // remaruque lot
                new BigDecimalCompta(result.getBigDecimal("LOT_MONTANTFIXEHONO")), //montantFixeHonoraire
                new BigDecimalCompta(result.getBigDecimal("LOT_POURCENTAGEHONO")), //pourcentageHonoraire
                new BigDecimalCompta(result.getBigDecimal("LOT_PLAFONDLOYER")), //montantPlafond
                new BigDecimalCompta(result.getBigDecimal("LOT_FRAISAGENCE")), //fraisAgence                  
                new BigDecimalCompta(result.getBigDecimal("LOT_FRAISVISITE")), //fraisVisite                  
                new BigDecimalCompta(result.getBigDecimal("LOT_FRAISETATSLIEUX")), //fraisEtatsLieux                  
                new BigDecimalCompta(result.getBigDecimal("LOT_PNOMONTANT")), //montantProprio                  
                result.getInt("LOT_DATECONSTRUCTION"), // date construction                  
                new BigDecimalCompta(result.getBigDecimal("LOT_DEDUCTIONREVENUFONCIER")), // deductionReveneu foncier
                result.getInt("LOT_ANNEETAXEFONCIERE"), // annee taxe fonciere
                result.getBoolean("LOT_DEC2044"), // dec2044
                result.getBoolean("LOT_RECAPSANSDECLA"), // recapSans dec2044
                result.getBoolean("LOT_NODEDUCTIONASSIMPAY"), // noDesuction Assurance impay
                result.getBoolean("LOT_NOSOUMISCRL"), // noSoumis CRL
                result.getBoolean("LOT_HONOTOUTENCAISSEMENT"), // honotout encaiss
                result.getBoolean("LOT_HONOTOUTENCAISSEMENTPRO"), // honoTout encaiss Pro
                result.getDate("LOT_ECHEANCEASSPRO") == null ? null : result.getDate("LOT_ECHEANCEASSPRO").toLocalDate(), // echeance ass Pro
                result.getDate("LOT_DATEDISPONIBILITE") == null ? null : result.getDate("LOT_DATEDISPONIBILITE").toLocalDate(), // date disponibilite
                 null, // proprio
                 new TypeLot(result.getInt("TPL_NUM"),
                    result.getString("TPL_LIB"), "", 
                    false, 0, null), // typeLot
                result.getBoolean("LOT_NEPASPROPOSERLOC") // noProposerLoc
             ); 
                
            // The Revision combines the tenant and lot just built with the lease, lease-type and
            // last-index columns of the same row. Its lot number is the key the rubric loop
            // matches on.
            revision = new Revision(
                    loc, // objet Locataire
                    leLot,
                    result.getInt("BAI_NUM"), // NumBail
                    result.getDate("BAI_DATEDEBUT") == null ? null : result.getDate("BAI_DATEDEBUT").toLocalDate(), // Date de debut
                    result.getInt("TPB_NUM"), // NumTypeBail
                    result.getString("TPB_LIB"), // LibTypeBail
                    result.getString("TPB_PERIODEQUITTANCEMENT"), // PeriodeQuittancement
                    result.getInt("IND_NUMDERNIERINDICE"), // NumDernIndice
                    result.getInt("TPI_NUM"), // NumTypeIndice
                    result.getString("TPI_LIB"), // LibTypeIndice
                    result.getInt("IND_TRIMESTRE"), // TrimestreNouvelIndice
                    result.getInt("IND_ANNEE"), // AnneeNouvelIndice
                    new BigDecimalCompta (result.getBigDecimal("IND_VALEUR")) // NouvelIndiceLoyer
                    );

                // At this point the revision has an empty rubric list; rubrics are only added in
                // the second loop.
                listDATA.add(revision); // ajout de l'objet Revision à la liste
            }               

            // Rows arrive grouped by lot, then by RPP_NUMPOURCENTAGESUR, then by RUB_AUGMENTER,
            // and each row updates and attaches the current rubric.
            while(result1.next()){ // les rubriques
                
               // The computed CASE column selects the branch of the switch below.
               String typeRevisionRub = result1.getString("TypeRevisionRub");
               int currentNum = result1.getInt("RUB_NUM");
               int currentNumLot = result1.getInt("LOT_NUM");
               
               // When the lot or the rubric number changes, the rubric already read for this lot
               // is taken up again, or a new one is started. The ORDER BY can put another
               // rubric between the RPP rows of one percentage rubric; they still fill the same
               // object, so that rubric collects all its bases, each once.
               if(currentNumLot != lastNumLot){
                // A lot change forces a lookup even when the rubric number equals the previous
                // one, because the same rubric number can occur in several lots.
                rubriqueRevision = trouverRubrique(listDATA, currentNumLot, currentNum);
               } else if(currentNum != lastNum){
                // Same lot, different rubric: fetch the one already attached for this lot and
                // number, or start a new one.
                rubriqueRevision = trouverRubrique(listDATA, currentNumLot, currentNum);
               }

                // These setters run on every row, so a rubric read across several rows is
                // rewritten each time with the same non-RPP columns.
                rubriqueRevision.setNumProp(result1.getInt("RUB_NUM")); // numero de la rubrique
                rubriqueRevision.setLibProp(result1.getString("RUB_LIB")); // libellé de la rubrique
                rubriqueRevision.setValeurRub(new BigDecimalCompta(result1.getBigDecimal("LMA_VALEUR"))); // valeur de la rubrique
                rubriqueRevision.setAugmenter(result1.getBoolean("RUB_AUGMENTER"));
                rubriqueRevision.setLotNum(result1.getInt("LOT_NUM")); // numero du lot ou se trouve la rubrique
                rubriqueRevision.setTypeProp(result1.getString("RUB_Type")); // type de la rubrique
                rubriqueRevision.setTypeRevisionRub(typeRevisionRub);
                
                // Remembered so that the next row can tell whether it continues the same lot and
                // rubric.
                lastNumLot = result1.getInt("LOT_NUM");
                lastNum = result1.getInt("RUB_NUM");
               
                // Only PasAReviserPourcent sets the percentage and links bases. The three other
                // values just add the rubric to the base pool, and an unmatched value does
                // neither.
                switch (typeRevisionRub){
                    case "PasAReviserPourcent":
                        // Re-read on each of the rubric's rows; all of them carry the same
                        // RUB_Pourcentage.
                        rubriqueRevision.setPourcentage(new BigDecimalCompta(result1.getBigDecimal("RUB_Pourcentage"))); // pourcentage de la rubrique
                        
                        // Links every pool entry of the same lot whose number equals this row's
                        // RPP_NUMPOURCENTAGESUR. The contains check stops a base from being linked
                        // twice when the pool holds it several times or rows repeat. For example,
                        // rubric 30 on lot 5 with bases 10 and 11 arrives as two rows, and each
                        // row links one base if that base was pooled earlier.
                        for(RubriqueRevisee rub : listRubriqueRevision){
                            if(rub.getLotNum() == result1.getInt("LOT_NUM") 
                                    && result1.getInt("RPP_NUMPOURCENTAGESUR") == rub.getNumProp()
                                    && !rubriqueRevision.getListRubriquesPourPourcentage().contains(rub)){
                            rubriqueRevision.addRubriquePourPourcentage(rub);
                            }
                        }
                        
                        break;
                    case "AReviser":
                        // A rubric spanning several rows is added once per row; later matching
                        // relies on the contains check above.
                        listRubriqueRevision.add(rubriqueRevision);
                        break;
                    case "AReviserPourcent":
                        listRubriqueRevision.add(rubriqueRevision);
                        break;
                    case "PasAReviser":
                        listRubriqueRevision.add(rubriqueRevision);
                        break;
                }
                
                 // The same rubric object is attached to every Revision of its lot, so revisions
                 // sharing a lot share it. The contains check prevents a second attachment when
                 // the rubric is met again.
                 for (Revision revisionData : listDATA) {
                    if(revisionData.getLeLot().getNum() == rubriqueRevision.getLotNum() && 
                            !revisionData.getListeRubriquesRevisees().contains(rubriqueRevision)){
                        revisionData.addRubriqueRevisee(rubriqueRevision);
                    }
                    // Runs for every revision on every rubric row, keeping each list in
                    // RubriqueRevisee.compareTo order after any addition.
                    Collections.sort(revisionData.getListeRubriquesRevisees(), new Comparator<RubriqueRevisee>() {
                        @Override
                        public int compare(RubriqueRevisee rub1, RubriqueRevisee rub2) {
                            return rub1.compareTo(rub2);
                        }
                    });
                        
                 }
            } 
        } catch(Exception e){
            // The exception is shown rather than thrown, and the method still returns listDATA as
            // far as it was filled.
            ExceptionManager.showException(e);
        } finally{
            // Runs on both the success path and the failure path.
            connexionH2.closeConnection();
        }
        
        return listDATA;
    }
    
    /**
     * Writes back the revised rubric values, the new index number and the revision year for each
     * revision, in one transaction. An exception stops the remaining updates, undoes those already
     * executed and makes the method return false.
     */
    public boolean revisionLoyer(List<Revision> listObj){
        // connect is declared outside the try so the catch block can roll back on it.
        ConnexionH2 connexionH2 = new ConnexionH2();
        Connection connect = null;
        
        try{
            connect = connexionH2.getConnection("metier");
            // Must be set before the first UPDATE so that every statement below joins the same
            // transaction.
            connect.setAutoCommit(false);
            
            for(Revision revision : listObj){
                for(RubriqueRevisee rubRevisee : revision.getListeRubriquesRevisees()){
                    // The subquery is compared with =, so each lot must have at most one
                    // T_MATRICE_MAT row. More than one is a database error, which rolls back the
                    // whole revision run.
                    PreparedStatement pstmt = connect.prepareStatement(" UPDATE T_LIGNEMATRICE_LMA SET "
                        + " LMA_VALEUR = ? "
                        + " WHERE RUB_NUM = ? "
                        + " AND MAT_NUM = ( "
                        + " SELECT MAT_NUM FROM T_MATRICE_MAT WHERE LOT_NUM = ? "
                        + " ) ");

                    // The new value is stored as its absolute value, so -120.50 is written as
                    // 120.50. getNouvelleValeurRub is used, not the value read by getListeObj.
                    pstmt.setBigDecimal(1, rubRevisee.getNouvelleValeurRub().toBigDecimal().abs());
                    pstmt.setInt(2, rubRevisee.getNumProp());
                    pstmt.setInt(3, rubRevisee.getLotNum());
                  
                    pstmt.executeUpdate();
                }
                
                // The occupancy row is identified by tenant, lot and lease together, and it
                // receives the new index number.
                PreparedStatement pstmt2 = connect.prepareStatement(" UPDATE T_HABITER_HAB SET "
                    + " IND_NUMDERNIERINDICE = ? "
                    + " WHERE PER_NUM = ? "
                    + " AND LOT_NUM = ? "
                    + " AND BAI_NUM = ? ");
                
                pstmt2.setInt(1, revision.getNumNouvelIndice());
                pstmt2.setInt(2, revision.getLeLocataire().getNum());
                pstmt2.setInt(3, revision.getLeLot().getNum());
                pstmt2.setInt(4, revision.getNumBail());
                
                pstmt2.executeUpdate();
                
                PreparedStatement pstmt3 = connect.prepareStatement(" UPDATE T_LOCATAIRE_LOC SET "
                    + " LOC_ANNEEDERNIEREREVISION = ? "
                    + " WHERE PER_NUM = ? ");

                // Uses the current year at run time. A tenant with several revisions is updated
                // once per revision, each time with the same year.
                pstmt3.setInt(1, (LocalDate.now()).getYear());
                pstmt3.setInt(2, revision.getLeLocataire().getNum());
                
                pstmt3.executeUpdate();
            }
            // true is returned only after the commit, and auto-commit is restored for whoever uses
            // the connection next.
            connect.commit();
            connect.setAutoCommit(true);
            return true;
        } catch(Exception e) {
            ExceptionManager.showException(e);
            if (connect != null) {
                try {
                    // Undoes every update already executed in this run. A failure during rollback
                    // is shown as well and does not escape the method.
                    connect.rollback();
                    connect.setAutoCommit(true);
                } catch (Exception exRollback) {
                    ExceptionManager.showException(exRollback);
                }
            }
        } finally {
            // The connection is closed after commit or rollback alike.
            connexionH2.closeConnection();
        }
        // Reached only when an exception was caught.
        return false;
    }
    
    /**
     * This and each following DAO operation throw UnsupportedOperationException rather than
     * returning a value.
     */
    @Override
    public List<Revision> getListeObjBy(int num) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }
    
    @Override
    public Revision create(Revision obj) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }
    
    @Override
    public Revision find(String code) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public Revision find(int num) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public Revision update(Revision obj) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public void delete(Revision obj) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }
    
    @Override
    public List<MyIdentifiant> getListe(){
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }
    
    @Override
    public List<MyIdentifiant> getListeBy(int num){
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }
    
    /**
     * Linear search through every rubric already attached to any revision, returning the first
     * that matches both lot and rubric number. Because the rubric loop attaches each rubric right
     * after filling it, a later row for lot 5, rubric 10 gets back the same object instead of a
     * duplicate.
     */
    private static RubriqueRevisee trouverRubrique(List<Revision> listDATA, int numLot, int num) {
        for (Revision revisionData : listDATA) {
            for (RubriqueRevisee rub : revisionData.getListeRubriquesRevisees()) {
                if (rub.getLotNum() == numLot && rub.getNumProp() == num) {
                    return rub;
                }
            }
        }
        // The new object is not attached anywhere yet; the rubric loop in getListeObj adds it to
        // the revisions of its lot.
        return new RubriqueRevisee();
    }
   
}

/*
 * Reads archived owner statements from the "Metier" H2 database and rebuilds them as RedditionOld
 * object trees so duplicates can be produced. Private static mappers each turn the current
 * ResultSet row into one level of the tree: the statement with its owner, a detail with its tenant
 * and lot, a statement line, or a detailed accounting line. The public readers either list
 * statements filtered by owner name, date and payment type, or load full trees with one query per
 * statement and two more per detail. Each public reader opens its own ConnexionH2, reports any
 * exception through ExceptionManager, closes the connection in finally and returns whatever it had
 * built by then.
 */
package fr.evlanex.gestion.editionDesRedditions;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.ecriture.Ecriture;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.parametre.Periodicite;
import fr.evlanex.gestion.parametre.Qualite;
import fr.evlanex.gestion.parametre.TypeLot;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.preparationReddition.oldPreparationReddition;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.reddition.RedditionOld;
import fr.evlanex.gestion.reddition.oldDetailReddition;
import fr.evlanex.gestion.reddition.oldLigneReddition;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * The DAO contract is typed on oldPreparationReddition, but the working readers below build and
 * return RedditionOld objects.
 */
public class EditionDesRedditionsDAO implements DAO<oldPreparationReddition> {

    /**
     * Maps the current row without moving the cursor, so the caller must already have called
     * next(). Owner, quality, payment type and periodicity are built fresh for every row, so two
     * rows for the same owner never share these objects.
     */
    private static RedditionOld duplicataReddition(ResultSet result) throws Exception {

        //Instanciation
        RedditionOld prepRedd = new RedditionOld();
        Proprietaire leProprietaire = new Proprietaire();
        Qualite laQualite = new Qualite();
        TypePaiement leTypePaiement = new TypePaiement();
        Periodicite laPeriodicite = new Periodicite();

        //Initialisation du propriétaire
        leProprietaire.setNum(result.getInt("PER_Num"));
        leProprietaire.setCode(result.getString("PRO_Code"));
        leProprietaire.setNom(result.getString("PER_Nom"));
        leProprietaire.setPrenom(result.getString("PER_Prenom"));
        leProprietaire.setEmail1(result.getString("PER_Email1"));
        // PER_Email1 and PRO_RedditionMail come from the joined person and owner tables rather
        // than from RED, so when no owner row matches, the email is null and getBoolean yields
        // false for the SQL NULL.
        leProprietaire.setRedditionMail(result.getBoolean("PRO_RedditionMail"));
        leProprietaire.setAdresse1(result.getString("PER_Adresse1"));
        leProprietaire.setAdresse2(result.getString("PER_Adresse2"));
        leProprietaire.setAdresse3(result.getString("PER_Adresse3"));
        leProprietaire.setCP(result.getString("PER_CP"));
        leProprietaire.setVille(result.getString("PER_Ville"));
        leProprietaire.setMoisPeriodicite(result.getString("PRO_MoisPeriodicite"));

        //Initialisation de la qualite
        laQualite.setLib(result.getString("QUA_Lib"));
        laQualite.setLibLong(result.getString("QUA_LibLong"));

        //Initialisation du type de paiement
        leTypePaiement.setLib(result.getString("TPP_Lib"));
      
        //Initialisation de la periodicite
        laPeriodicite.setLib(result.getString("PEI_Lib"));

        //Ajout au propriétaire
        leProprietaire.setQualite(laQualite);
        leProprietaire.setTypePaiement(leTypePaiement);
        leProprietaire.setLaPeriodicite(laPeriodicite);

        //Ajout à laPrepRedd
        prepRedd.setLeProprietaire(leProprietaire);

        //Initialisation du lot
        Lot leLot = new Lot();
        leLot.setNumeroCopro(result.getString("LOT_NumeroCopro"));
        leLot.setCode("");

        //Ajout à laPrepRedd
        prepRedd.setLeLot(leLot);

        //Initialisation de la reddition
        prepRedd.setMontantHono(new BigDecimalCompta(result.getBigDecimal("RED_MontantHono")));
        // A NULL RED_DATEDEBUT makes toLocalDate throw; the exception reaches the calling reader's
        // catch block and stops the remaining rows.
        prepRedd.setDateDebut(result.getDate("RED_DATEDEBUT").toLocalDate());
        prepRedd.setNum(result.getInt("RED_Num"));
        // The validation date is read from the same RED_DATEDEBUT column as the start date, so
        // both fields hold equal values, and the date filters in getListeDuplicataReddition also
        // compare against RED_DATEDEBUT.
        prepRedd.setDateValidation(result.getDate("RED_DATEDEBUT").toLocalDate());

        return prepRedd;
    }

    /**
     * Expects tenant columns under the aliases LOC_NUM, LOC_Nom, LOC_Prenom, LOCQUA_Lib and
     * LOCQUA_LibLong. The detail queries rename DRE.PER_NUM, PER_NOM and QUA_LIB to these aliases
     * so they do not clash with the owner's PER_ and QUA_ names.
     */
    private static oldDetailDuplicataReddition detailDuplicataReddition(ResultSet result) throws Exception {

        //Instanciation
        oldDetailDuplicataReddition detailReddition = new oldDetailDuplicataReddition();
        Locataire leLocataireDetail = new Locataire();
        Qualite laQualiteLocataireDetail = new Qualite();
        Lot leLotDetail = new Lot();
        TypeLot leTypeLotDetail = new TypeLot();

        //Initialisation du locataire du detail d'un duplicata de la reddition
        leLocataireDetail.setNum(result.getInt("LOC_NUM"));
        leLocataireDetail.setCode(result.getString("LOC_Code"));
        leLocataireDetail.setNom(result.getString("LOC_Nom"));
        leLocataireDetail.setPrenom(result.getString("LOC_Prenom"));
        //Initialisation de la qualite du locataire dans detail d'un duplicata de la reddition
        laQualiteLocataireDetail.setLib(result.getString("LOCQUA_Lib"));
        laQualiteLocataireDetail.setLibLong(result.getString("LOCQUA_LibLong"));

        //Ajout au locataire
        leLocataireDetail.setQualite(laQualiteLocataireDetail);

        //Ajout du lot dans detail d'un duplicata de la reddition
        leLotDetail.setNum(result.getInt("LOT_Num"));
        leLotDetail.setCode(result.getString("LOT_Code"));
        leLotDetail.setNumeroCopro(result.getString("LOT_NumeroCopro"));
        leLotDetail.setAdresse1(result.getString("LOT_Adresse1"));
        leLotDetail.setAdresse2(result.getString("LOT_Adresse2"));
        leLotDetail.setAdresse3(result.getString("LOT_Adresse3"));
        leLotDetail.setCP(result.getString("LOT_CP"));
        leLotDetail.setVille(result.getString("LOT_Ville"));
        //Init du type du lot dans detail d'un duplicata de la reddition
        leTypeLotDetail.setLib(result.getString("TPL_Lib"));

        //Ajout au lot
        leLotDetail.setLeTypeLot(leTypeLotDetail);

        //Ajout au detail d'un duplicata de la reddition
        detailReddition.setLeLocataire(leLocataireDetail);
        detailReddition.setLeLot(leLotDetail);
        // This DRE_Num is the key that the tree readers later bind, through dre.getNum(), into the
        // line and accounting-line queries for this detail.
        detailReddition.setNum(result.getInt("DRE_Num"));

        return detailReddition;
    }

    /**
     * Returns null when LRD_Lib is NULL, which is how a left-join row with no statement line is
     * recognised. constructRedditions skips such nulls.
     */
    private static oldLigneReddition ligneDuplicataReddition(ResultSet result) throws Exception {
        oldLigneReddition laOldLigneReddition = null;
        if (result.getString("LRD_Lib") != null) {
            laOldLigneReddition = new oldLigneReddition();

            laOldLigneReddition.setLib(result.getString("LRD_Lib"));
            laOldLigneReddition.setType(result.getString("LRD_Type"));
            laOldLigneReddition.setMontantDepense(new BigDecimalCompta(result.getBigDecimal("LRD_MontantDepense")));
            laOldLigneReddition.setMontantRecette(new BigDecimalCompta(result.getBigDecimal("LRD_MontantRecette")));
            // Both dates are dereferenced without a check, so a line with a NULL start or end date
            // throws instead of being mapped.
            laOldLigneReddition.setDateDebut(result.getDate("LRD_DateDebut").toLocalDate());
            laOldLigneReddition.setDateFin(result.getDate("LRD_DateFin").toLocalDate());
            // getInt turns a NULL REG_Num into 0, so a line without a payment cannot be told apart
            // from one with payment number 0.
            laOldLigneReddition.setReglement(result.getInt("REG_Num"));
        }
        return laOldLigneReddition;
    }

    /**
     * Follows the same null-on-missing-label rule, keyed on LRC_Lib. The Ecriture carries only its
     * entry date and the Locataire only its code, because those are the only related fields the
     * LRC table supplies.
     */
    private static LigneEcritureDetaillee ligneEcritureDetailleeDuplicataReddition(ResultSet result) throws Exception {
        LigneEcritureDetaillee led = null;
        if (result.getString("LRC_Lib") != null) {
            led = new LigneEcritureDetaillee();

            led.setLib(result.getString("LRC_Lib"));
            led.setMontantDebit(new BigDecimalCompta(result.getBigDecimal("LRC_MontantDebit")));
            led.setMontantCredit(new BigDecimalCompta(result.getBigDecimal("LRC_MontantCredit")));
            Ecriture ecriture = new Ecriture();
            ecriture.setDateEcriture(result.getDate("LRC_DateEcriture").toLocalDate());
            led.setLecriture(ecriture);
            Locataire locataire = new Locataire();
            locataire.setCode(result.getString("LRC_CodeLocataire"));
            led.setLeLocataire(locataire);
        }
        return led;
    }

    /**
     * Returns flat statements without details or lines. Owner names are compared as strings and
     * both bounds are inclusive. The condition chain here and the binding chain below must pick
     * the same branch so the placeholders line up. When datePrecise is set, the date is matched
     * exactly. Otherwise a one-month window is used. With no date, only the name range applies and
     * typePaiement is ignored, even when it is given.
     */
    public static List<RedditionOld> getListeDuplicataReddition(boolean datePrecise, LocalDate dateValidation, Proprietaire proprietaireDu, Proprietaire proprietaireAu, TypePaiement typePaiement) {
        ConnexionH2 connexionH2 = new ConnexionH2();

        //La liste de préparation de reddition à retourner
        List<RedditionOld> listDATA = new ArrayList<>();
        // Stays empty when dateValidation is null, so only the two name placeholders exist.
        String conditionSQL = "";
        if (datePrecise && dateValidation != null && typePaiement != null) {
            conditionSQL = "  AND RED_DATEDEBUT = ? AND TPP_Lib = ?  ";
        } else if (datePrecise && dateValidation != null) {
            conditionSQL = " AND RED_DATEDEBUT = ? ";
        } else if (dateValidation != null && typePaiement != null) {
            // The window starts at dateValidation inclusive and ends one month later exclusive: a
            // value on day 15 covers up to, but not including, day 15 of the next month.
            conditionSQL = " AND RED_DATEDEBUT >= ? AND RED_DATEDEBUT < ? AND TPP_Lib = ? ";
        } else if (dateValidation != null) {
            conditionSQL = " AND RED_DATEDEBUT >= ? AND RED_DATEDEBUT < ? ";
        }

        try {
            // Opens a named connection through ConnexionH2. The same ConnexionH2 instance closes
            // it in finally, whether or not the query succeeded.
            Connection connect = connexionH2.getConnection("Metier");

            //Recuperation des redditions
            PreparedStatement pstmt = connect.prepareStatement(
                    "SELECT DISTINCT "
                    + "        RED.RED_Num, RED.RED_COMMENTAIRE, RED.RED_DATEDEBUT, RED.RED_DATEFIN, RED.RED_MONTANTHONO, RED.RED_MONTANTHONOTTC, "
                    + "        RED.RED_MONTANTTVAHONO, RED.RED_MONTANTDEPENSE, RED.RED_MONTANTRECETTE, RED.RED_MONTANT, RED.RED_SOLDEDEPENSE, RED.RED_SOLDERECETTE, "
                    + "        RED.PER_NUM, RED.PRO_CODE, RED.PER_NOM, RED.PER_PRENOM, PER_EMAIL1, PRO_RedditionMail, RED.PER_ADRESSE1, RED.PER_ADRESSE2, RED.PER_ADRESSE3, RED.PER_CP, RED.PER_VILLE, "
                    + "        RED.PRO_MOISPERIODICITE, RED.QUA_LIB, RED.QUA_LIBLONG, RED.TPP_LIB, RED.PEI_LIB, RED.LOT_NUMEROCOPRO"
                    + " FROM  "
                    + "        T_OLDREDDITION_RED RED"
                    + " LEFT JOIN "
                    + "        T_DETAILREDDITION_DRE DRE ON DRE.RED_Num = RED.RED_Num"
                    + " LEFT JOIN "
                    + "            T_OLDLIGNEREDDITION_LRD LRD ON LRD.DRE_Num = DRE.DRE_Num"
                    + " LEFT JOIN "
                    + "        T_OLDLIGNEREDDITIONCOMPTA_LRC LRC ON LRC.DRE_Num = DRE.DRE_Num "
                    + " LEFT JOIN T_PERSONNE_PER PER ON PER.PER_Num = RED.PER_Num "
                    + " LEFT JOIN T_PROPRIETAIRE_PRO PRO ON PRO.PER_Num = PER.PER_Num "
                    + " WHERE RED.PER_Nom >= ? AND RED.PER_Nom <= ? " + conditionSQL
                    + " ORDER BY RED.PER_Nom "
            );
            // Placeholders 1 and 2 are always the name bounds; a null proprietaireDu or
            // proprietaireAu throws here and is handled by the catch below.
            pstmt.setString(1, proprietaireDu.getNom());
            pstmt.setString(2, proprietaireAu.getNom());
            if (datePrecise && dateValidation != null && typePaiement != null) {
                pstmt.setDate(3, Date.valueOf(dateValidation));
                pstmt.setString(4, typePaiement.getLib());

            } else if (datePrecise && dateValidation != null) {
                pstmt.setDate(3, Date.valueOf(dateValidation));
            } else if (dateValidation != null && typePaiement != null) {
                pstmt.setDate(3, Date.valueOf(dateValidation));
                // plusMonths clamps to the end of the shorter month, so a date on day 31 gets an
                // upper bound on the last day of the following month.
                pstmt.setDate(4, Date.valueOf(dateValidation.plusMonths(1)));
                pstmt.setString(5, typePaiement.getLib());
            } else if (dateValidation != null) {
                pstmt.setDate(3, Date.valueOf(dateValidation));
                pstmt.setDate(4, Date.valueOf(dateValidation.plusMonths(1)));
            }
            ResultSet result = pstmt.executeQuery();

            // The query joins details and both line tables but selects only statement and owner
            // columns, so DISTINCT folds the join's repeated rows back to one row per statement,
            // ordered by owner name.
            while (result.next()) {
                RedditionOld reddition = duplicataReddition(result);
                // RED_Montant is read here rather than in duplicataReddition, so only this reader
                // fills montantValide.
                reddition.setMontantValide(new BigDecimalCompta(result.getBigDecimal("RED_Montant")));
                listDATA.add(reddition);
            }

        } catch (Exception e) {
            // Errors are shown rather than rethrown, so the caller receives the statements read
            // before the failure, or an empty list.
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }

        return listDATA;

    }

    /**
     * Regroups a flat joined result into statement, detail and line trees. Rows are attached to
     * the most recently added statement and detail, so the rows for each statement, and for each
     * detail within it, must arrive consecutively. The contains checks rely on the equals methods
     * of RedditionOld and the detail class to recognise a repeated parent.
     */
    private static List<RedditionOld> constructRedditions(ResultSet result) throws Exception {
        List<RedditionOld> listDATA = new ArrayList<>();
        RedditionOld currentPrepRedd = null;
        oldDetailReddition currentDetailRedd = null;

        while (result.next()) {
            RedditionOld prepRedd = duplicataReddition(result);
            if (!listDATA.contains(prepRedd)) {
                listDATA.add(prepRedd);
                currentPrepRedd = prepRedd;
            }
            // A detail is mapped from every row, but it is added only when the current statement
            // does not already contain an equal one. Otherwise the lines on this row go to the
            // detail that was current before.
            oldDetailDuplicataReddition detailRedd = detailDuplicataReddition(result);
            if (!currentPrepRedd.getLesDetailsReddition().contains(detailRedd)) {
                currentPrepRedd.addDetailReddition(detailRedd);
                currentDetailRedd = detailRedd;
            }
            oldLigneReddition ligneRedd = ligneDuplicataReddition(result);
            LigneEcritureDetaillee ledRedd = ligneEcritureDetailleeDuplicataReddition(result);
            // Null results mean this left-join row had no line of that kind. A row can carry a
            // statement line, an accounting line, both or neither.
            if (ligneRedd != null) {
                currentDetailRedd.addLigneReddition(ligneRedd);
            }
            if (ledRedd != null) {
                currentDetailRedd.addLigneEcritureDetaillee(ledRedd);
            }

        }

        return listDATA;
    }

    /**
     * The generic DAO methods do no database work: the finders and list methods return null and
     * delete does nothing. Callers must use the static readers and getListObjRed instead.
     */
    @Override
    public oldPreparationReddition create(oldPreparationReddition obj) {
        return null;
    }

    @Override
    public oldPreparationReddition find(String code) {
        return null;
    }

    @Override
    public oldPreparationReddition find(int num) {
        return null;
    }

    @Override
    public oldPreparationReddition update(oldPreparationReddition obj) {
        return null;
    }

    @Override
    public void delete(oldPreparationReddition obj) {

    }

    @Override
    public List<MyIdentifiant> getListe() {
        return null;
    }

    @Override
    public List<MyIdentifiant> getListeBy(int num) {
        return null;
    }

    @Override
    public List<oldPreparationReddition> getListeObj() {
        return null;
    }

    /**
     * Loads every archived statement as a full tree. One query reads the statements, ordered by
     * owner number and then statement number. For each statement a detail query runs, and for each
     * detail two more queries read its lines and accounting lines. So 1 + S + 2D queries run in
     * total: for example, 3 statements with 2 details each cost 1 + 3 + 12 = 16 queries.
     */
    public List<RedditionOld> getListObjRed() {
        ConnexionH2 connexionH2 = new ConnexionH2();
        List<RedditionOld> listDATA = new ArrayList<>();
        StringBuilder preparationReddition = new StringBuilder();
        try {
            Connection connect = connexionH2.getConnection("Metier");
            ResultSet rs;
            PreparedStatement pstmt;
            //Récupération des redditions
            pstmt = connect.prepareStatement(
                    "SELECT RED.RED_Num, RED.RED_COMMENTAIRE, RED.RED_DATEDEBUT, RED.RED_DATEFIN, RED.RED_MONTANTHONO, RED.RED_MONTANTHONOTTC, "
                    + "RED.RED_MONTANTTVAHONO, RED.RED_MONTANTDEPENSE, RED.RED_MONTANTRECETTE, RED.RED_MONTANT, RED.RED_SOLDEDEPENSE, RED.RED_SOLDERECETTE, "
                    + "RED.PER_NUM, RED.PRO_CODE, RED.PER_NOM, RED.PER_PRENOM, PER_Email1, PRO_RedditionMail, RED.PER_ADRESSE1, RED.PER_ADRESSE2, RED.PER_ADRESSE3, RED.PER_CP, RED.PER_VILLE, "
                    + "RED.PRO_MOISPERIODICITE, RED.QUA_LIB, RED.QUA_LIBLONG, RED.TPP_LIB, RED.PEI_LIB, RED.LOT_NUMEROCOPRO "
                    + "FROM  T_OLDREDDITION_RED RED "
                    + " LEFT JOIN T_PERSONNE_PER PER ON PER.PER_Num = RED.PER_Num "
                    + " LEFT JOIN T_PROPRIETAIRE_PRO PRO ON PRO.PER_Num = PER.PER_Num ORDER BY RED.PER_Num, RED.RED_Num");
            rs = pstmt.executeQuery();

            while (rs.next()) {
                //Récupérer les redditions
                RedditionOld red = duplicataReddition(rs);
                listDATA.add(red);
                //Récupérer les detailReddition
                pstmt = connect.prepareStatement("SELECT DRE.DRE_Num, DRE.PER_NUM as LOC_NUM, DRE.LOC_CODE, DRE.PER_NOM AS LOC_Nom, DRE.PER_PRENOM AS LOC_Prenom, DRE.QUA_LIB AS LOCQUA_Lib, DRE.QUA_LIBLONG AS LOCQUA_LibLong, "
                        + "DRE.LOT_NUM, DRE.LOT_CODE, DRE.LOT_NUMEROCOPRO, DRE.LOT_ADRESSE1, DRE.LOT_ADRESSE2, DRE.LOT_ADRESSE3, DRE.LOT_CP, DRE.LOT_VILLE, DRE.TPL_LIB, "
                        + "DRE.DRE_MONTANTDEPENSE, DRE.DRE_MONTANTRECETTE"
                        + " FROM T_DetailReddition_DRE DRE WHERE DRE.RED_Num=? "
                );
                // red.getNum() holds the RED_Num that duplicataReddition copied from the current
                // statement row.
                pstmt.setInt(1, red.getNum());
                ResultSet rs2 = pstmt.executeQuery();
                while (rs2.next()) {
                    oldDetailDuplicataReddition dre = detailDuplicataReddition(rs2);
                    // The detail is attached before its lines are loaded. The lines are then added
                    // to the same object, so the tree is complete once the inner loops finish.
                    red.addDetailReddition(dre);
                    //Récupérer les oldLigneReddition
                    pstmt = connect.prepareStatement("SELECT LRD_LIB, LRD_TYPE, LRD_MONTANTDEPENSE, LRD_MONTANTRECETTE, LRD_DATEDEBUT, LRD_DATEFIN, REG_NUM"
                            + " FROM T_OLDLigneReddition_LRD LRD WHERE DRE_Num=?");
                    pstmt.setInt(1, dre.getNum());

                    ResultSet rs3 = pstmt.executeQuery();
                    while (rs3.next()) {
                        // These rows come straight from the line table rather than from an outer
                        // join, so each row normally carries a label and maps to a line.
                        oldLigneReddition lrd = ligneDuplicataReddition(rs3);
                        dre.addLigneReddition(lrd);
                    }
                    //Récupérer les oldLigneRedditionCompta
                    pstmt = connect.prepareStatement("SELECT LRC_Num,LRC_LIB, LRC_MONTANTDEBIT, LRC_MONTANTCREDIT, LRC_DATEECRITURE, LRC_CODELOCATAIRE"
                            + " FROM T_OLDLigneRedditionCompta_LRC LRC WHERE DRE_Num=? "
                    );
                    pstmt.setInt(1, dre.getNum());
                    // rs3 is reused for the accounting lines of the same detail, after the
                    // statement-line loop has consumed it.
                    rs3 = pstmt.executeQuery();
                    while (rs3.next()) {
                        LigneEcritureDetaillee lrc = ligneEcritureDetailleeDuplicataReddition(rs3);
                        dre.addLigneEcritureDetaillee(lrc);
                    }
                }
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    @Override
    public List<oldPreparationReddition> getListeObjBy(int num) {
        return null;
    }

    /**
     * Same tree building as getListObjRed, restricted to the given statement numbers. The numbers
     * are inlined into an IN list rather than bound as parameters, and results come back ordered
     * by owner and statement number, not in the order of the input list.
     */
    public static List<RedditionOld> getListeObjBy(List<Integer> listNumRedditions) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        List<RedditionOld> listDATA = new ArrayList<>();
        StringBuilder nums = new StringBuilder();
        // Joins the numbers with commas and no trailing separator: the list [4, 7, 9] becomes
        // "4,7,9".
        for (int i = 0; i < listNumRedditions.size(); i++) {
            int num = listNumRedditions.get(i);
            nums.append(num);
            if (i != listNumRedditions.size() - 1) {
                nums.append(",");
            }
        }
        try {
            Connection connect = connexionH2.getConnection("Metier");
            ResultSet rs;
            PreparedStatement pstmt;
            //Récupération des redditions
            pstmt = connect.prepareStatement(
                    "SELECT RED.RED_Num, RED.RED_COMMENTAIRE, RED.RED_DATEDEBUT, RED.RED_DATEFIN, RED.RED_MONTANTHONO, RED.RED_MONTANTHONOTTC, "
                    + "RED.RED_MONTANTTVAHONO, RED.RED_MONTANTDEPENSE, RED.RED_MONTANTRECETTE, RED.RED_MONTANT, RED.RED_SOLDEDEPENSE, RED.RED_SOLDERECETTE, "
                    + "RED.PER_NUM, RED.PRO_CODE, RED.PER_NOM, RED.PER_PRENOM, PER_Email1, PRO_RedditionMail, RED.PER_ADRESSE1, RED.PER_ADRESSE2, RED.PER_ADRESSE3, RED.PER_CP, RED.PER_VILLE, "
                    + "RED.PRO_MOISPERIODICITE, RED.QUA_LIB, RED.QUA_LIBLONG, RED.TPP_LIB, RED.PEI_LIB, RED.LOT_NUMEROCOPRO "
                    + "FROM  T_OLDREDDITION_RED RED "
                    + " LEFT JOIN T_PERSONNE_PER PER ON PER.PER_Num = RED.PER_Num "
                    + " LEFT JOIN T_PROPRIETAIRE_PRO PRO ON PRO.PER_Num = PER.PER_Num "
                    + "WHERE RED_Num in (" + nums + ") ORDER BY RED.PER_Num, RED.RED_Num");
            // Each matching statement then triggers the same per-statement and per-detail queries
            // as getListObjRed, reusing pstmt for every query.
            rs = pstmt.executeQuery();
            while (rs.next()) {
                //Récupérer les redditions
                RedditionOld red = duplicataReddition(rs);
                listDATA.add(red);
                //Récupérer les detailReddition
                pstmt = connect.prepareStatement("SELECT DRE.DRE_Num, DRE.PER_NUM as LOC_NUM, DRE.LOC_CODE, DRE.PER_NOM AS LOC_Nom, DRE.PER_PRENOM AS LOC_Prenom, DRE.QUA_LIB AS LOCQUA_Lib, DRE.QUA_LIBLONG AS LOCQUA_LibLong, "
                        + "DRE.LOT_NUM, DRE.LOT_CODE, DRE.LOT_NUMEROCOPRO, DRE.LOT_ADRESSE1, DRE.LOT_ADRESSE2, DRE.LOT_ADRESSE3, DRE.LOT_CP, DRE.LOT_VILLE, DRE.TPL_LIB, "
                        + "DRE.DRE_MONTANTDEPENSE, DRE.DRE_MONTANTRECETTE"
                        + " FROM T_DetailReddition_DRE DRE WHERE DRE.RED_Num=? "
                );
                // Binds the statement number taken from the current row, so the details fetched
                // belong only to this statement.
                pstmt.setInt(1, red.getNum());
                ResultSet rs2 = pstmt.executeQuery();
                while (rs2.next()) {
                    oldDetailDuplicataReddition dre = detailDuplicataReddition(rs2);
                    red.addDetailReddition(dre);
                    //Récupérer les oldLigneReddition
                    pstmt = connect.prepareStatement("SELECT LRD_LIB, LRD_TYPE, LRD_MONTANTDEPENSE, LRD_MONTANTRECETTE, LRD_DATEDEBUT, LRD_DATEFIN, REG_NUM"
                            + " FROM T_OLDLigneReddition_LRD LRD WHERE DRE_Num=?");
                    // Statement lines are fetched by the detail's DRE_Num, which
                    // detailDuplicataReddition copied from the detail row.
                    pstmt.setInt(1, dre.getNum());

                    ResultSet rs3 = pstmt.executeQuery();
                    while (rs3.next()) {
                        oldLigneReddition lrd = ligneDuplicataReddition(rs3);
                        dre.addLigneReddition(lrd);
                    }
                    //Récupérer les oldLigneRedditionCompta
                    pstmt = connect.prepareStatement("SELECT LRC_Num,LRC_LIB, LRC_MONTANTDEBIT, LRC_MONTANTCREDIT, LRC_DATEECRITURE, LRC_CODELOCATAIRE"
                            + " FROM T_OLDLigneRedditionCompta_LRC LRC WHERE DRE_Num=? "
                    );
                    // The accounting lines of the same detail are read next with a separate query,
                    // and rs3 is reused once the previous loop has consumed it.
                    pstmt.setInt(1, dre.getNum());
                    rs3 = pstmt.executeQuery();
                    while (rs3.next()) {
                        LigneEcritureDetaillee lrc = ligneEcritureDetailleeDuplicataReddition(rs3);
                        dre.addLigneEcritureDetaillee(lrc);
                    }
                }
            }
        } catch (Exception e) {
            // As in the other readers, a failure partway through leaves the statements already
            // read, with whatever details and lines they had so far, in the returned list.
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

}

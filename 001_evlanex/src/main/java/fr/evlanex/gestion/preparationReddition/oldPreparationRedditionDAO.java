/*
 * Builds the list of reddition preparations, one per owner and co-ownership number, and saves,
 * reloads or deletes that list as one serialized file in the current company's folder. getListeObj
 * reads owner rows and fee totals from the Metier database. getListeLigne then attaches tenant
 * details and receipt lines from a view. getListeLigneCompta then adds unvalidated accounting
 * lines from the Compta database and creates preparations for pairs not seen yet. A list of (owner
 * number, copro number) pairs is filled by the second step and read by the third, which fixes that
 * order. Each database step uses its own H2 connection, closed in finally, and on error shows the
 * exception and keeps what it built.
 */
package fr.evlanex.gestion.preparationReddition;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.main.InitLogiciel;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.DirTools;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.SerializationManager;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.categorieCompte.ListeCategorieCompte;
import fr.evlanex.gestion.ecriture.Ecriture;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.parametre.Periodicite;
import fr.evlanex.gestion.parametre.Qualite;
import fr.evlanex.gestion.parametre.TypeLot;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.reddition.oldDetailReddition;
import fr.evlanex.gestion.reddition.oldLigneReddition;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class oldPreparationRedditionDAO implements DAO<oldPreparationReddition> {

    /**
     * Unlike the database methods, nothing is caught here, so deserialization failures reach the
     * caller as the declared IOException or ClassNotFoundException. Returns the list written by
     * sauvePrepaReddition for whichever company SocieteController reports at call time.
     */
    public SerializableListPrepaReddition getListeObjSauve() throws IOException, ClassNotFoundException {
        // The file path mainDir/action/<company num>/preparationReddition.evlanex is built the same
        // way in the save and delete methods. All three must stay in step.
        return SerializationManager.deserialize(InitLogiciel.mainDir + File.separator + "action" + File.separator + SocieteController.getMySociete().getNum() + File.separator + "preparationReddition" + ".evlanex",
                SerializableListPrepaReddition.class);
    }

    public void sauvePrepaReddition(List<oldPreparationReddition> listObj) {
        // Wrapping the list in SerializableListPrepaReddition lets the whole list be written as
        // one object and read back by getListeObjSauve with that same class.
        SerializableListPrepaReddition serLPrepRedd = new SerializableListPrepaReddition();
        serLPrepRedd.setLesPrepRedd(listObj);

        // The company folder under action is created before serializing so the write has a
        // directory to go into.
        DirTools.Create(InitLogiciel.mainDir + File.separator + "action" + File.separator + SocieteController.getMySociete().getNum());
		SerializationManager.serialize(serLPrepRedd,
                InitLogiciel.mainDir + File.separator + "action" + File.separator + SocieteController.getMySociete().getNum() + File.separator + "preparationReddition.evlanex");
    }

    /**
     * Removes the current company's saved list; File.delete returns false instead of throwing when
     * the file is absent, and that result is not checked.
     */
    public void deletePrepaReddition() {
        new File(InitLogiciel.mainDir + File.separator + "action" + File.separator + SocieteController.getMySociete().getNum() + File.separator + "preparationReddition" + ".evlanex").delete();
    }

    /**
     * The general account number is read before any query because getListeLigneCompta uses it to
     * pick the owner accounts. Result order: rows of the Metier query in its ORDER BY, then any
     * preparations created from accounting lines appended at the end.
     */
    @Override
    public List<oldPreparationReddition> getListeObj() {
        //Récupérer le favoris d'un centralisateur propriétaire
        String numCompteGeneral = DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.CENTRALISATEURPROPRIETAIRE).getNumCompteGeneral();

        List<oldPreparationReddition> listDATA = new ArrayList<>();
        // The finally block closes this connection even when the query fails, before the next two
        // steps open their own.
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("Metier");
            // Gives one row per active owner and copro number for payments whose slip is validated
            // (REG_BordereauValide = 1) and whose reddition is not (REG_RedditionValide = 0).
            // Subquery PR sums paid amounts on P rubriques, negating P-, so P+ 1000 and P- 150
            // give 850. Subquery HPR sums fees. Both are inner joins on owner and copro, so a pair
            // appears only when PR finds at least one P line. DISTINCT folds the repeated rows
            // that the outer joins yield per payment line.
            String query = "SELECT DISTINCT \n"
                    + "\tPRO.PER_Num, \n"
                    + "\tPRO_Code, \n"
                    + "\tPER.QUA_Num, \n"
                    + "\tQUA_Lib, \n"
                    + "\tQUA_LibLong, \n"
                    + "\tPER_Nom, \n"
                    + "\tPER_Prenom, \n"
                    + "\tPER_Adresse1, \n"
                    + "\tPER_Adresse2,\n"
                    + "\tPER_Adresse3, \n"
                    + "\tPER_CP, \n"
                    + "\tPER_Ville, \n"
                    + "\tPRO_MoisPeriodicite, \n"
                    + "\tPEI.PEI_Num, \n"
                    + "\tPEI_Lib, \n"
                    + "\tTPP.TPP_Num, \n"
                    + "\tTPP_Lib, \n"
                    + "\t\t\n"
                    + "\tLOT.LOT_NumeroCopro,\n"
                    + "\tRED_Montant,\n"
                    + "\tRED_MontantHono\n"
                    + "FROM \n"
                    + "\t\tT_ReglementLocataire_REG REG\n"
                    + "\t\tJOIN T_LigneReglementLocataire_LRE LRE ON REG.REG_Num = LRE.REG_Num\n"
                    + "\t\t\n"
                    + "\t\tJOIN T_LigneQuittance_LQU LQU ON LQU.LQU_Num = LRE.LQU_Num\n"
                    + "\t\t\n"
                    + "\t\tJOIN T_Rubrique_RUB RUB ON RUB.RUB_Num = LQU.RUB_Num\n"
                    + "\t\t\n"
                    + "\t\tJOIN T_Quittance_QUI QUI ON QUI.QUI_Num = LQU.QUI_Num\n"
                    + "\t\t\n"
                    + "\t\tJOIN T_Locataire_LOC LOC ON LOC.PER_Num = QUI.PER_Num\n"
                    + "\t    \t\tJOIN T_Habiter_HAB HAB ON HAB.PER_Num = LOC.PER_Num\n"
                    + "\t    \t\tJOIN T_Lot_LOT LOT ON HAB.LOT_Num = LOT.Lot_Num\n"
                    + "\t    \t\tJOIN T_Personne_PER PER ON PER.PER_Num = LOT.PER_Num\n"
                    + "\t\t\n"
                    + "\t\tJOIN T_Qualite_QUA QUA ON PER.QUA_Num = QUA.QUA_Num\n"
                    + "\t\t\n"
                    + "\t\tJOIN T_Proprietaire_PRO PRO ON PRO.PER_Num = PER.PER_Num\n"
                    + "\t\t\n"
                    + "\t\tJOIN T_Periodicite_PEI PEI ON PEI.PEI_Num = PRO.PEI_Num\n"
                    + "\t\t\n"
                    + "\t\tJOIN T_TypePaiement_TPP TPP ON TPP.TPP_Num = PER.TPP_Num\n"
                    + "\t   \t\t"
                    + "JOIN \n"
                    + "\t(SELECT\n"
                    + "\t\t \n"
                    + "\t\tPRO.PER_Num, \n"
                    + "\t\tLOT_NumeroCopro, \n"
                    + "\t\tSUM(CASE (RUB_Type) WHEN 'P-' THEN -LRE_MontantPaye ELSE LRE_MontantPaye END) AS RED_Montant\n"
                    + "\tFROM \n"
                    + "\t\tT_ReglementLocataire_REG REG\n"
                    + "\t\tJOIN T_LigneReglementLocataire_LRE LRE ON REG.REG_Num = LRE.REG_Num\n"
                    + "\t\t\n"
                    + "\t\tJOIN T_LigneQuittance_LQU LQU ON LQU.LQU_Num = LRE.LQU_Num\n"
                    + "\t\t\n"
                    + "\t\tJOIN T_Rubrique_RUB RUB ON RUB.RUB_Num = LQU.RUB_Num\n"
                    + "\t\t\n"
                    + "\t\tJOIN T_Quittance_QUI QUI ON QUI.QUI_Num = LQU.QUI_Num\n"
                    + "\t\t\n"
                    + "\t\tJOIN T_Locataire_LOC LOC ON LOC.PER_Num = QUI.PER_Num\n"
                    + "\t    \t\tJOIN T_Habiter_HAB HAB ON HAB.PER_Num = LOC.PER_Num\n"
                    + "\t    \t\tJOIN T_Lot_LOT LOT ON HAB.LOT_Num = LOT.Lot_Num\n"
                    + "\t    \t\tJOIN T_Personne_PER PER ON PER.PER_Num = LOT.PER_Num\n"
                    + "\t\t\n"
                    + "\t\tJOIN T_Qualite_QUA QUA ON PER.QUA_Num = QUA.QUA_Num\n"
                    + "\t\t\n"
                    + "\t\tJOIN T_Proprietaire_PRO PRO ON PRO.PER_Num = PER.PER_Num\n"
                    + "\t\t\n"
                    + "\t\tJOIN T_Periodicite_PEI PEI ON PEI.PEI_Num = PRO.PEI_Num\n"
                    + "\t\t\n"
                    + "\t\tJOIN T_TypePaiement_TPP TPP ON TPP.TPP_Num = PER.TPP_Num \n"
                    + "\t \tWHERE \n"
                    + "\t\t \n"
                    + "\t\tREG_BordereauValide = 1 AND REG_RedditionValide = 0 AND RUB_Type LIKE 'P%' AND PER.PER_ACTIF=true \n"
                    + "\tGROUP BY \n"
                    + "\t\t \n"
                    + "\t\tPRO.PER_Num, \n"
                    + "\t\tLOT_NumeroCopro) PR ON PR.PER_Num = PRO.PER_Num AND PR.LOT_NumeroCopro = LOT.LOT_NumeroCopro  "
                    + "  JOIN \n"
                    + "\t(SELECT \n"
                    + "\t\t\tPRO.PER_Num, LOT_NumeroCopro, \n"
                    + "\t\t\tSUM(CASE \n"
                    + "\t\t\t\tWHEN LQU.RUB_Num IN (SELECT RPH.RUB_Num FROM T_RubriquePourHonoraires_RPH RPH WHERE RPH.LOT_Num = LOT.LOT_Num) \n"
                    + "\t\t\t\t\tTHEN \n"
                    + "\t\t\t\t\t\tCASE (LOT_HonoToutEncaissement)\n"
                    + "\t\t\t\t\t\t\tWHEN 1 \n"
                    + "\t\t\t\t\t\t\t\tTHEN 0\n"
                    + "\t\t\t\t\t\t\tELSE \n"
                    + "\t\t\t\t\t\t\t\tCASE (LOT_HonoToutEncaissementPro) \n"
                    + "\t\t\t\t\t\t\t\t\t\tWHEN 1 \n"
                    + "\t\t\t\t\t\t\t\t\t\tTHEN 0 \n"
                    + "\t\t\t\t\t\t\t\t\tELSE \n"
                    + "\t\t\t\t\t\t\t\t\t\t(LOT_PourcentageHono * LRE_MontantPaye) / 100 \n"
                    + "\t\t\t\t\t\t\t\tEND \n"
                    + "\t\t\t\t\t\tEND \n"
                    + "\t\t\t\tELSE\n"
                    + "\t\t\t\t\tCASE (LOT_HonoToutEncaissement)\n"
                    + "\t\t\t\t\t\tWHEN 0\n"
                    + "\t\t\t\t\t\t\tTHEN\n"
                    + "\t\t\t\t\t\t\t\tCASE (LOT_HonoToutEncaissementPro)\n"
                    + "\t\t\t\t\t\t\t\t\tWHEN 0\n"
                    + "\t\t\t\t\t\t\t\t\t\tTHEN 0\n"
                    + "\t\t\t\t\t\t\t\t\tELSE\n"
                    + "\t\t\t\t\t\t\t\t\t\tCASE (RUB.RUB_Type)\n"
                    + "\t\t\t\t\t\t\t\t\t\t\tWHEN 'P+'\n"
                    + "\t\t\t\t\t\t\t\t\t\t\t\tTHEN (LOT_PourcentageHono * LRE_MontantPaye) / 100\n"
                    + "\t\t\t\t\t\t\t\t\t\t\tWHEN 'P-'\n"
                    + "\t\t\t\t\t\t\t\t\t\t\t\tTHEN (LOT_PourcentageHono * LRE_MontantPaye) / 100\n"
                    + "\t\t\t\t\t\t\t\t\t\t\tELSE 0\n"
                    + "\t\t\t\t\t\t\t\t\t\tEND\n"
                    + "\t\t\t\t\t\t\t\tEND\n"
                    + "\t\t\t\t\t\tELSE \n"
                    + "\t\t\t\t\t\t\t(LOT_PourcentageHono * LRE_MontantPaye) / 100\n"
                    + "\t\t\t\t\tEND\n"
                    + "\t\t\tEND \n"
                    + "\t\t\t)AS RED_MontantHono\n"
                    + "\t\tFROM \n"
                    + "\t\t\tT_ReglementLocataire_REG REG\n"
                    + "\t\t\tJOIN T_LigneReglementLocataire_LRE LRE ON REG.REG_Num = LRE.REG_Num\n"
                    + "\t\t\tJOIN T_LigneQuittance_LQU LQU ON LQU.LQU_Num = LRE.LQU_Num\n"
                    + "\t\t\tJOIN T_Rubrique_RUB RUB ON LQU.RUB_Num = RUB.RUB_Num\n"
                    + "\t\t\tJOIN T_Quittance_QUI QUI ON QUI.QUI_Num = LQU.QUI_Num\n"
                    + "\t\t\tJOIN T_Locataire_LOC LOC ON LOC.PER_Num = QUI.PER_Num\n"
                    + "\t\t    JOIN T_Habiter_HAB HAB ON HAB.PER_Num = LOC.PER_Num\n"
                    + "\t\t    JOIN T_Lot_LOT LOT ON HAB.LOT_Num = LOT.Lot_Num\n"
                    + "\t\t\tLEFT JOIN T_Proprietaire_PRO PRO ON PRO.PER_Num = LOT.PER_Num\n"
                    + "\t\t\tJOIN T_Personne_PER PER ON PRO.PER_Num = PER.PER_Num\n"
                    + "\t\tWHERE \n"
                    + "\t\t\tREG_BordereauValide = 1 AND REG_RedditionValide = 0 AND PER.PER_ACTIF=true\n"
                    + "\t\t\tGROUP BY \n"
                    + "\t\t \n"
                    + "\t\tPRO.PER_Num, \n"
                    + "\t\tLOT_NumeroCopro) HPR  ON PRO.PER_Num = HPR.PER_Num AND LOT.LOT_NumeroCopro = HPR.LOT_NumeroCopro "
                    + "ORDER BY PRO.PER_Nom, LOT.LOT_NumeroCopro";

            // RED_MontantHono, read from each row, sums LOT_PourcentageHono percent of each paid
            // amount. For rubriques listed for the lot in T_RubriquePourHonoraires_RPH, the fee is
            // 0 when LOT_HonoToutEncaissement or LOT_HonoToutEncaissementPro is 1. For other
            // rubriques it applies when LOT_HonoToutEncaissement is not 0, or only to P+ and P-
            // lines when just the Pro flag is not 0. Example: 8 percent on 500 paid gives 40; P-
            // lines add a positive fee as well.
            ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY).executeQuery(query);
            while (result.next()) {
                // Each row becomes one preparation carrying the owner and the fee total; no
                // details are attached yet.
                listDATA.add(preparationReddition(result));
            }
        } catch (Exception e) {
            // The error is shown and the method carries on with the rows read so far, so both
            // follow-up steps still run.
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        // numProRedd must be filled by getListeLigne before getListeLigneCompta reads it;
        // otherwise accounting lines would create second preparations for pairs the Metier query
        // already returned.
        List<Map.Entry<Integer, String>> numProRedd = new ArrayList<>();
        listDATA = this.getListeLigne(listDATA, numProRedd);
        listDATA = this.getListeLigneCompta(listDATA, numCompteGeneral, numProRedd);
        return listDATA;
    }

    /**
     * Attaches details and receipt lines to the preparations in place and returns the same list;
     * view rows whose owner and copro match no preparation are dropped.
     */
    public List<oldPreparationReddition> getListeLigne(List<oldPreparationReddition> listDATA, List<Map.Entry<Integer, String>> numProRedd) {
        // numProRedd receives the pair of every preparation. getListeLigneCompta then treats
        // these pairs as already having a preparation.
        for (oldPreparationReddition prepRedd : listDATA) {
            // SimpleEntry equality compares both key and value, so later contains checks match on
            // owner number and copro string together.
            numProRedd.add(new AbstractMap.SimpleEntry(prepRedd.getLeProprietaire().getNum(), prepRedd.getLeLot().getNumeroCopro()));
        }
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("Metier");
            //Récupérér les lignes de reddition
            ResultSet result2 = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY).executeQuery("SELECT LQU_Num, RUB_Lib, RUB_Type, PRO_Num, PRO_Code, PRO_Nom, PRO_Prenom, LOC_Num, LOC_Code, QUA_Num, QUA_Lib, QUA_LibLong, LOC_Nom, LOC_Prenom, LQU_DateDebut, LQU_DateFin, LOT_Num, LOT_Code, LOT_NumeroCopro, LOT_Adresse1, LOT_Adresse2, LOT_Adresse3, LOT_CP, LOT_Ville,  TPL_Num, TPL_Lib, SUM(LRD_Montant) AS LRD_Montant,REG_Num FROM V_LignePreparationReddition GROUP BY LQU_Num,REG_Num ORDER BY PRO_Num, PRO_Code, PRO_Nom, PRO_Prenom, LOC_Num, LOC_Code, QUA_Num, QUA_Lib, QUA_LibLong, LOC_Nom, LOC_Prenom, LQU_DateDebut, LQU_DateFin, LOT_Num, LOT_Code, LOT_NumeroCopro, LOT_Adresse1, LOT_Adresse2, LOT_Adresse3, LOT_CP, LOT_Ville, TPL_Num, TPL_Lib, LQU_Num, LQU_DateDebut, LQU_DateFin");
            //Rattacher chaque ligne à la préparation du même propriétaire et du même lot
            while (result2.next()) {
                // A detail is built for every row. It is kept only when the matching preparation
                // has no equal detail yet; otherwise the line goes to existing details.
                oldDetailReddition oldDetailReddition = detailReddition(result2);
                for (oldPreparationReddition prepRedd : listDATA) {
                    // Compares the view's PRO_Num with the owner number taken from PER_Num, and
                    // compares the copro strings; the break below means only the first matching
                    // preparation takes the row.
                    if (result2.getInt("PRO_Num") == prepRedd.getLeProprietaire().getNum() && result2.getString("LOT_NumeroCopro").equals(prepRedd.getLeLot().getNumeroCopro())) {
                        oldLigneReddition laOldLigneReddition = ligneReddition(result2);
                        // contains uses oldDetailReddition equality; a new detail enters the
                        // preparation already holding its first line.
                        if (!prepRedd.getLesDetailsReddition().contains(oldDetailReddition)) {
                            oldDetailReddition.addLigneReddition(laOldLigneReddition);
                            prepRedd.addDetailReddition(oldDetailReddition);
                        } else {
                            // Every detail whose tenant number equals LOC_Num receives the line,
                            // so several details for one tenant would each get a copy.
                            for (oldDetailReddition leOldDetailReddition : prepRedd.getLesDetailsReddition()) {
                                if (leOldDetailReddition.getLeLocataire().getNum() == result2.getInt("LOC_Num")) {
                                    leOldDetailReddition.addLigneReddition(laOldLigneReddition);
                                }
                            }
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
            // Returns with the details attached before the failing row; the finally block still
            // closes the connection.
            return listDATA;
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    /**
     * Returns the 1-based position of the first line in the detail with the same label, start date
     * and end date, or 0 when none matches. For lines [rent January, charges January], searching
     * charges January gives 2. The stored lines' label and dates must be non-null, since equals is
     * called on them.
     */
    public static int containLib(oldDetailReddition list, oldLigneReddition oldLigneReddition) {
        int i = 1;
        for (oldLigneReddition currentLR : list.getLesLignesReddition()) {
            if (currentLR.getLib().equals(oldLigneReddition.getLib()) && currentLR.getDateDebut().equals(oldLigneReddition.getDateDebut()) && currentLR.getDateFin().equals(oldLigneReddition.getDateFin())) {
                return i;
            }
            i++;
        }
        return 0;
    }

    /**
     * Adds unvalidated accounting lines to the preparations in place and returns the same list,
     * possibly longer. Pairs absent from numProRedd get new preparations and are also recorded
     * there.
     */
    public List<oldPreparationReddition> getListeLigneCompta(List<oldPreparationReddition> listDATA, String numCompteGeneral, List<Map.Entry<Integer, String>> numProRedd) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            // The query keeps lines on person-linked accounts under the given general account
            // number that carry one of the listed ECR_Action codes and have LEC_Validee NULL.
            // Their journal's JOU_NOLIAISONREDDITION must not be 1, and a NULL flag also fails the
            // != test. Without ORDER BY, new preparations follow database order.
            Connection connectCompta = connexionH2.getConnection("Compta");
            //Récupérer les LigneEcritureDetaillé(LEC)
            String requete = " SELECT "
                    + "LEC_Num, "
                    + "ECR_DateEcriture, "
                    + "ECR_Action, "
                    + "LEC_Lib, "
                    + "LEC_MontantDebit, "
                    + "LEC_MontantCredit, "
                    + "LEC_CodeLocataire, "
                    + "LEC_NumeroCopro, "
                    + "PCO.PER_Num, "
                    + "PCO_Lib "
                    + "FROM T_LIGNEECRITURE_LEC LEC "
                    + "JOIN T_ECRITURE_ECR ECR ON LEC.ECR_Num = ECR.ECR_Num "
                    + "JOIN T_JOURNAL_JOU JOU ON JOU.JOU_Num = ECR.JOU_Num "
                    + "LEFT JOIN T_PLANCOMPTABLE_PCO PCO ON PCO.PCO_Num = LEC.PCO_Num "
                    + "WHERE LEC.PCO_Num IN (SELECT PCO.PCO_Num FROM T_PLANCOMPTABLE_PCO PCO WHERE PCO_NumCompteGeneral=? AND PER_Num IS NOT NULL) "
                    + "AND ECR_Action IN ('OPC','DPP','DPL','TLG','TDG', 'PREPASS', 'VALFAC', 'VRLD') "
                    + "AND LEC_Validee IS NULL "
                    + "AND JOU_NOLIAISONREDDITION != 1";
            //Résultat
            PreparedStatement stmtCompta = connectCompta.prepareStatement(requete, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            // The value comes from the owner-centralizer favourite read in getListeObj.
            stmtCompta.setString(1, numCompteGeneral);
            ResultSet result3 = stmtCompta.executeQuery();
            // For each row, unless it is VRLD with a strictly positive debit, a (PER_Num,
            // LEC_NumeroCopro) pair not in numProRedd is recorded and its owner is loaded through
            // the owner DAO. A preparation with zero fee and one detail for the row's tenant code
            // is then appended. The isEmpty and contains branches do the same work. A VRLD row
            // with debit 120.00 creates nothing but is still attached below when its pair already
            // has a preparation.
            while (result3.next()) {
                //Les lignes VRLD au débit ne créent pas de nouvelle préparation
                if (!(result3.getString("ECR_Action").equals("VRLD") && result3.getBigDecimal("LEC_MontantDebit").compareTo(new BigDecimalCompta(BigDecimal.ZERO)) > 0)) {
                    //Si liste Num Pro Redd est vide
                    if (numProRedd.isEmpty()) {
                        //Ajouter le numéro de proprio et le numéro de copro
                        numProRedd.add(new AbstractMap.SimpleEntry(result3.getInt("PER_Num"), result3.getString("LEC_NumeroCopro")));
                        //trouver le propriétaire associé à la ligne
                        Proprietaire leProprietaire = DAOFactory.getProprietaireDAO().find(result3.getInt("PER_Num"));
                        //Creer une nouvelle ligne de préparation de réddition
                        oldPreparationReddition prepRedd = newPreparationReddition(leProprietaire, result3);
                        //Créer le nouveau détail de reddition
                        newDetailReddition(prepRedd, result3);
                        //Ajoute la ligne de préparation de reddition à la liste
                        listDATA.add(prepRedd);
                    } else {
                        //Si il y a déjà quelque chose dans numProRedd, voir si le contenu de la ligne ne s'y trouve pas déjà
                        if (!numProRedd.contains(new AbstractMap.SimpleEntry(result3.getInt("PER_Num"), result3.getString("LEC_NumeroCopro")))) {
                            //Ajouter le pro et copro à la liste des Num Pro Redd
                            numProRedd.add(new AbstractMap.SimpleEntry(result3.getInt("PER_Num"), result3.getString("LEC_NumeroCopro")));
                            //trouver le proprio associé à la ligne
                            Proprietaire leProprietaire = DAOFactory.getProprietaireDAO().find(result3.getInt("PER_Num"));
                            //créer une nouvelle ligne de reddition
                            oldPreparationReddition prepRedd = newPreparationReddition(leProprietaire, result3);
                            //créer le nouveau détail de reddition
                            newDetailReddition(prepRedd, result3);
                            //Ajouter la ligne de préparation de reddition à la liste
                            listDATA.add(prepRedd);
                        }
                    }
                }
                //Pour la préparation de reddition à ajouter
                for (oldPreparationReddition prepRedd : listDATA) {
                    // detailTrouve restarts for each preparation; every preparation with the same
                    // owner number and copro takes the row, once for each detail whose tenant code
                    // equals LEC_CodeLocataire.
                    boolean detailTrouve = false;
                    //Si le numéro de proprio de la ligne est le même que celui de la préparation de reddition a ajouter et le numéro de copro aussi
                    if (result3.getInt("PER_Num") == prepRedd.getLeProprietaire().getNum() && result3.getString("LEC_NumeroCopro").equals(prepRedd.getLeLot().getNumeroCopro())) {
                        //Pour chaque détail de reddition contenu dans la préparation de reddition
                        for (oldDetailReddition leOldDetailReddition : prepRedd.getLesDetailsReddition()) {
                            //Si le code du locataire du détail est le même que celui de la ligne
                            if (leOldDetailReddition.getLeLocataire().getCode().equals(result3.getString("LEC_CodeLocataire"))) {
                                //Ajouter la ligne au détail de reddition
                                newLigneEcritureDetaillee(leOldDetailReddition, result3);
                                detailTrouve = true;
                            }
                        }
                        // With no detail for this tenant code, a placeholder detail is created and
                        // added before the line is attached. A preparation created just above
                        // already holds one with this code and takes the first path instead.
                        if (!detailTrouve) {
                            //alors créer le nouveau détail de reddition
                            oldDetailReddition oldDetailReddition = newDetailReddition(prepRedd, result3);
                            //On rajoute la ligne d'écriture au Détail
                            newLigneEcritureDetaillee(oldDetailReddition, result3);
                            detailTrouve = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // The returned list keeps the preparations and lines added before the failing row.
            ExceptionManager.showException(e);
            return listDATA;
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    /**
     * Maps one row of the getListeObj query: the owner with quality, payment type and periodicity,
     * a lot known only by its copro number, and the fee total. The owner number comes from PER_Num
     * and is what getListeLigne and getListeLigneCompta compare with.
     */
    private oldPreparationReddition preparationReddition(ResultSet result) throws Exception {
        oldPreparationReddition prepRedd = new oldPreparationReddition();

        Proprietaire leProprietaire = new Proprietaire();
        Qualite laQualite = new Qualite();
        TypePaiement leTypePaiement = new TypePaiement();
        Periodicite laPeriodicite = new Periodicite();

        leProprietaire.setNum(result.getInt("PER_Num"));
        leProprietaire.setCode(result.getString("PRO_Code"));
        leProprietaire.setNom(result.getString("PER_Nom"));
        leProprietaire.setPrenom(result.getString("PER_Prenom"));
        leProprietaire.setAdresse1(result.getString("PER_Adresse1"));
        leProprietaire.setAdresse2(result.getString("PER_Adresse2"));
        leProprietaire.setAdresse3(result.getString("PER_Adresse3"));
        leProprietaire.setCP(result.getString("PER_CP"));
        leProprietaire.setVille(result.getString("PER_Ville"));
        leProprietaire.setMoisPeriodicite(result.getString("PRO_MoisPeriodicite"));

        laQualite.setNum(result.getInt("QUA_Num"));
        laQualite.setLib(result.getString("QUA_Lib"));
        laQualite.setLibLong(result.getString("QUA_LibLong"));

        leTypePaiement.setNum(result.getInt("TPP_Num"));
        leTypePaiement.setLib(result.getString("TPP_Lib"));

        laPeriodicite.setNum(result.getInt("PEI_Num"));
        laPeriodicite.setLib(result.getString("PEI_Lib"));

        leProprietaire.setQualite(laQualite);
        leProprietaire.setTypePaiement(leTypePaiement);
        leProprietaire.setLaPeriodicite(laPeriodicite);

        prepRedd.setLeProprietaire(leProprietaire);

        Lot leLot = new Lot();
        leLot.setNumeroCopro(result.getString("LOT_NumeroCopro"));
        // Only the copro number identifies this lot; every match in this class uses
        // getNumeroCopro, so the code stays empty.
        leLot.setCode("");

        prepRedd.setLeLot(leLot);

        // The SQL fee sum is wrapped in BigDecimalCompta, the money type this class uses for every
        // amount it sets.
        prepRedd.setMontantHono(new BigDecimalCompta(result.getBigDecimal("RED_MontantHono")));

        return prepRedd;
    }

    /**
     * Builds a detail from one view row: the tenant with quality, and the lot with address and
     * type. getListeLigne keeps it only when the preparation holds no equal detail.
     */
    private oldDetailReddition detailReddition(ResultSet result2) throws Exception {
        oldDetailReddition oldDetailReddition = new oldDetailReddition();

        Locataire leLocataireDetail = new Locataire();
        Qualite laQualiteLocataireDetail = new Qualite();
        Lot leLotDetail = new Lot();
        TypeLot leTypeLotDetail = new TypeLot();

        leLocataireDetail.setNum(result2.getInt("LOC_Num"));
        leLocataireDetail.setCode(result2.getString("LOC_Code"));
        leLocataireDetail.setNom(result2.getString("LOC_Nom"));
        leLocataireDetail.setPrenom(result2.getString("LOC_Prenom"));
        laQualiteLocataireDetail.setNum(result2.getInt("QUA_Num"));
        laQualiteLocataireDetail.setLib(result2.getString("QUA_Lib"));
        laQualiteLocataireDetail.setLibLong(result2.getString("QUA_LibLong"));
        leLocataireDetail.setQualite(laQualiteLocataireDetail);

        leLotDetail.setNum(result2.getInt("LOT_Num"));
        leLotDetail.setCode(result2.getString("LOT_Code"));
        leLotDetail.setNumeroCopro(result2.getString("LOT_NumeroCopro"));
        leLotDetail.setAdresse1(result2.getString("LOT_Adresse1"));
        leLotDetail.setAdresse2(result2.getString("LOT_Adresse2"));
        leLotDetail.setAdresse3(result2.getString("LOT_Adresse3"));
        leLotDetail.setCP(result2.getString("LOT_CP"));
        leLotDetail.setVille(result2.getString("LOT_Ville"));
        leTypeLotDetail.setNum(result2.getInt("TPL_Num"));
        leTypeLotDetail.setLib(result2.getString("TPL_Lib"));
        leLotDetail.setLeTypeLot(leTypeLotDetail);

        oldDetailReddition.setLeLocataire(leLocataireDetail);
        oldDetailReddition.setLeLot(leLotDetail);

        return oldDetailReddition;
    }

    /**
     * RUB_Type decides which amount takes the summed LRD_Montant: P- fills the expense, P+ the
     * receipt, and any other type leaves both unset. Example: a P+ row with 300.00 gives receipt
     * 300.00. LQU_Num and REG_Num are the two columns the view rows were grouped on.
     */
    private oldLigneReddition ligneReddition(ResultSet result2) throws Exception {
        oldLigneReddition laOldLigneReddition = new oldLigneReddition();
        laOldLigneReddition.setLib(result2.getString("RUB_Lib"));
        laOldLigneReddition.setType(result2.getString("RUB_Type"));

        switch (laOldLigneReddition.getType()) {
            case "P-":
                laOldLigneReddition.setMontantDepense(new BigDecimalCompta(result2.getBigDecimal("LRD_Montant")));
                break;
            case "P+":
                laOldLigneReddition.setMontantRecette(new BigDecimalCompta(result2.getBigDecimal("LRD_Montant")));
                break;
        }

        // toLocalDate is called directly, so each view row needs non-null LQU_DateDebut and
        // LQU_DateFin.
        laOldLigneReddition.setDateDebut(result2.getDate("LQU_DateDebut").toLocalDate());
        laOldLigneReddition.setDateFin(result2.getDate("LQU_DateFin").toLocalDate());
        laOldLigneReddition.setNumQui(result2.getInt("LQU_Num"));
        laOldLigneReddition.setReglement(result2.getInt("REG_Num"));

        return laOldLigneReddition;
    }

    /**
     * Preparation for a pair seen only in accounting lines. The owner is loaded through the owner
     * DAO and the lot is reduced to the copro number. The fee is zero because the getListeObj
     * query computed none for this pair.
     */
    private oldPreparationReddition newPreparationReddition(Proprietaire leProprietaire, ResultSet result3) throws Exception {
        oldPreparationReddition prepRedd = new oldPreparationReddition();

        prepRedd.setLeProprietaire(leProprietaire);

        Lot leLot = new Lot();
        leLot.setNumeroCopro(result3.getString("LEC_NumeroCopro"));
        leLot.setCode("");
        prepRedd.setLeLot(leLot);

        prepRedd.setMontantHono(new BigDecimalCompta(BigDecimal.ZERO));
        return prepRedd;
    }

    /**
     * Placeholder detail for an accounting line: only the tenant code and copro number carry data,
     * numbers are 0 and texts empty. The detail is added to the preparation and also returned so
     * the caller can attach the line to it.
     */
    private oldDetailReddition newDetailReddition(oldPreparationReddition prepRedd, ResultSet result3) throws Exception {
        oldDetailReddition oldDetailReddition = new oldDetailReddition();

        Locataire leLocataireDetail = new Locataire();
        Qualite laQualiteLocataireDetail = new Qualite();
        Lot leLotDetail = new Lot();
        TypeLot leTypeLotDetail = new TypeLot();

        leLocataireDetail.setNum(0);
        leLocataireDetail.setCode(result3.getString("LEC_CodeLocataire"));
        leLocataireDetail.setNom("");
        leLocataireDetail.setPrenom("");
        laQualiteLocataireDetail.setNum(0);
        laQualiteLocataireDetail.setLib("");
        laQualiteLocataireDetail.setLibLong("");
        leLocataireDetail.setQualite(laQualiteLocataireDetail);

        leLotDetail.setNum(0);
        leLotDetail.setCode("");
        leLotDetail.setNumeroCopro(result3.getString("LEC_NumeroCopro"));
        leLotDetail.setAdresse1("");
        leLotDetail.setAdresse2("");
        leLotDetail.setAdresse3("");
        leLotDetail.setCP("");
        leLotDetail.setVille("");
        leTypeLotDetail.setNum(0);
        leTypeLotDetail.setLib("");
        leLotDetail.setLeTypeLot(leTypeLotDetail);

        oldDetailReddition.setLeLocataire(leLocataireDetail);
        oldDetailReddition.setLeLot(leLotDetail);

        prepRedd.addDetailReddition(oldDetailReddition);

        return oldDetailReddition;
    }

    /**
     * Copies one accounting row into a detailed line: label, debit, credit, line number, an entry
     * holding only its date, a tenant holding only its code, and the copro number.
     * ECR_DateEcriture must be non-null for toLocalDate.
     */
    private void newLigneEcritureDetaillee(oldDetailReddition oldDetailReddition, ResultSet result3) throws Exception {
        LigneEcritureDetaillee led = new LigneEcritureDetaillee();
        led.setLib(result3.getString("LEC_Lib"));
        led.setMontantDebit(new BigDecimalCompta(result3.getBigDecimal("LEC_MontantDebit")));
        led.setMontantCredit(new BigDecimalCompta(result3.getBigDecimal("LEC_MontantCredit")));
        led.setNum(result3.getInt("LEC_Num"));
        Ecriture ecriture = new Ecriture();
        ecriture.setDateEcriture(result3.getDate("ECR_DateEcriture").toLocalDate());
        led.setLecriture(ecriture);
        Locataire locataire = new Locataire();
        locataire.setCode(result3.getString("LEC_CodeLocataire"));
        led.setLeLocataire(locataire);
        led.setNumCopro(result3.getString("LEC_NumeroCopro"));
        oldDetailReddition.addLigneEcritureDetaillee(led);
    }

    /**
     * The generic DAO operations all throw UnsupportedOperationException; in this class, data
     * comes only from getListeObj and the saved-file methods.
     */
    @Override
    public oldPreparationReddition create(oldPreparationReddition obj) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public oldPreparationReddition find(String code) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public oldPreparationReddition find(int num) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public oldPreparationReddition update(oldPreparationReddition obj) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public void delete(oldPreparationReddition obj) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public List<MyIdentifiant> getListe() {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public List<MyIdentifiant> getListeBy(int num) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public List<oldPreparationReddition> getListeObjBy(int num) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }
}

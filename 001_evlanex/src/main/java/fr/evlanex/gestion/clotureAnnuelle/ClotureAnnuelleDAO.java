/*
 * Runs the annual closing of the current société as a background task. The task backs up the data
 * and clones the société into a closed-year copy that has its own database. It then moves the
 * current société's fiscal year forward by one year, writes opening entries and deletes data on
 * each side of the closing date. All steps share the two JDBC connections held in fields, which
 * openConnexion and closeConnexion create and release, while selectSociete repoints the connection
 * pools between the two databases. The current database ends up keeping what is dated after the
 * closing date and the copy keeps what is dated before it, so balances must be computed before the
 * deletions remove the entries they read.
 */
package fr.evlanex.gestion.clotureAnnuelle;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.sauvegarde.SauvegardeController;
import fr.evlanex.app.sidebar.SidebarController;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.ecriture.Ecriture;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.ligneEcriture.LigneEcriture;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.rubrique.Rubrique;
import fr.evlanex.gestion.societe.Societe;
import fr.evlanex.gestion.societe.SocieteController;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.List;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

/**
 * Each closing keeps its connections, unpaid-tenant list and journal in instance fields, so one
 * instance serves one closing at a time; a second call on the same object while a task runs would
 * overwrite them.
 */
public class ClotureAnnuelleDAO {

    /**
     * Recreated by every openConnexion call and released by closeConnexion once both connections
     * are closed.
     */
    private ConnexionH2 connexionH2;
    /**
     * Business ("metier") connection; it is null between closeConnexion and the next
     * openConnexion, which failed() relies on to tell whether anything is still open.
     */
    private Connection connectMetier;
    /**
     * Accounting ("compta") connection, opened and closed together with connectMetier.
     */
    private Connection connectCompta;
    /**
     * Filled once in the task before the société is copied and reused unchanged by both deletion
     * passes, so tenants judged unpaid in the current database are also spared in the copy.
     */
    private List<Locataire> listeLocataireImpaye;
    /**
     * Opening-balance journal taken from cloturer's argument; both balance steps attach their
     * entries to it.
     */
    private Journal jouANouveau; 

    /**
     * Opens both named connections from a fresh ConnexionH2; the task calls selectSociete before
     * reopening whenever it moves to the other database.
     */
    private void openConnexion() {
        this.connexionH2 = new ConnexionH2();
        this.connectMetier = connexionH2.getConnection("metier");
        this.connectCompta = connexionH2.getConnection("compta");
    }

    /**
     * Closes both connections and clears the fields so failed() sees nothing left to close; if
     * closing the first connection throws, the second connection and the ConnexionH2 stay open and
     * the fields keep their values.
     */
    private void closeConnexion() throws SQLException {
        this.connectMetier.close();
        this.connectCompta.close();
        this.connectMetier = null;
        this.connectCompta = null;
        this.connexionH2.closeConnection();
    }

    /**
     * Checks the journal on the calling thread, then runs every closing step inside a JavaFX Task
     * handed to Tache.pleaseWait; pcoResultat is only used in huissier mode, where it receives the
     * result line.
     */
    public void cloturer(LocalDate dateCloture, Journal journal, PlanComptable pcoResultat, List<Rubrique> listeRub) {

        try {
            //récupération journal d'à nouveau
            this.jouANouveau = journal;
            // A null journal stops the closing before any backup, copy or connection is made; only
            // the alert is shown.
            if (this.jouANouveau == null) {
                MyAlert alert = new MyAlert(Alert.AlertType.ERROR, "Impossible de trouver de le journal d'à nouveau. \n"
                        + "Parametrez le dans le menu \"Paramètres comptables\"", ButtonType.OK);
                alert.showAndWait();
            } else {
                // call() runs off the FX thread; an exception thrown from it ends the task as
                // failed and runs failed(), not the catch below, which only covers building and
                // starting the task.
                Task task = new Task() {
                    @Override
                    protected Object call() throws Exception {
                        String msg = "Cloture en cours...\n";

                        //listage des locataire en impayé
                        updateMessage(msg + "Recherche du journal d'à nouveaux");
                        // The automatic backup and the unpaid-tenant search both happen on the
                        // current société before anything is changed, so the list reflects the
                        // state at the moment of closing.
                        openConnexion();
                        SauvegardeController.doSvgAutoMetierCompta("CLOTURE ANNUELLE");
                        updateMessage(msg + "Calcul des impayés");
                        // The tenants returned here are excluded from the payment and rent-call
                        // deletions in both passes.
                        listeLocataireImpaye = DAOFactory.getImpayesLocatairesDAO().getListPourCloture(dateCloture, connectMetier);

                        //copie de la société
                        updateMessage(msg + "Copie de la société");
                        Societe societeActuelle = SocieteController.getMySociete();
                        // The clone becomes the closed-year société and only its name changes
                        // here: "ABC" closed on 2023-12-31 becomes "ABC-2023".
                        Societe societeCloture = societeActuelle.clone();
                        int numSocActuelle = societeActuelle.getNum();
                        societeCloture.setRaisonSociale(societeCloture.getRaisonSociale() + "-" + dateCloture.getYear());
                        // create returns the stored société, whose number is used just below to
                        // reload it.
                        societeCloture = DAOFactory.getSocieteDAO().create(societeCloture);

                        int numSocCloture = societeCloture.getNum();
                        //modification dates d'exercice
                        updateMessage(msg + "Changement des dates d'exercice");
                        societeActuelle = DAOFactory.getSocieteDAO().find(numSocActuelle);
                        societeCloture = DAOFactory.getSocieteDAO().find(numSocCloture);
                        // The copy ends its year on the closing date while the current société
                        // starts a new one there: with a closing on 2023-12-31 the current year
                        // runs from 2023-12-31 to 2024-12-31.
                        societeCloture.setFinExerciceComptable(dateCloture);
                        societeActuelle.setDebutExerciceComptable(dateCloture);
                        societeActuelle.setFinExerciceComptable(dateCloture.plusYears(1));

                        DAOFactory.getSocieteDAO().update(societeActuelle);
                        DAOFactory.getSocieteDAO().update(societeCloture);

                        //copie de la base en cours
                        SauvegardeController.copieSociete(societeActuelle, societeCloture);
                        // The copy is taken before any opening entry is written or any row
                        // deleted; the connections are then closed and reopened for the steps that
                        // follow.
                        closeConnexion();
                        openConnexion();
                        //reprise des soldes
                        updateMessage(msg + "Reprise des soldes");
                        // In huissier mode the charge and product accounts (general numbers
                        // starting with 6 or 7) are settled into pcoResultat first, and
                        // repriseSolde then skips them.
                        if (SocieteController.getMySociete().isModeHuissier()) {
                            repriseSoldeHuissier(pcoResultat, dateCloture);
                        }
                        // Both balance steps read entries dated before the closing date, so they
                        // must run before supprimerElementsCompta(true, …) removes those entries.
                        repriseSolde(dateCloture);
                        // Carries per-tenant charge balances from validated redditions forward
                        // into the business database.
                        aNouveauCharges(dateCloture);
                        //gestion avant dateCloture
                        //suppression met
                        updateMessage(msg + "Suppression des élements métier 1/2");
                        // First pass, on the current database: removes what is dated strictly
                        // before the closing date; rows dated exactly on it, including the opening
                        // entries written above, stay.
                        supprimerElementsMetier(true, dateCloture);
                        //suppression compta
                        updateMessage(msg + "Suppression des élements comptables 1/2");
                        supprimerElementsCompta(true, dateCloture);
                        // Closed before selectSociete repoints the pools, so the next
                        // openConnexion reaches the closed-year database.
                        closeConnexion();
                        //gestion après dateCloture
                        //ouverture base
                        selectSociete(societeCloture);
                        openConnexion();

                        //suppression met  
                        updateMessage(msg + "Suppression des élements métier 2/2");
                        // Second pass, on the closed-year database: removes what is dated strictly
                        // after the closing date, so each database keeps only its own side and
                        // both keep rows dated on the closing date itself.
                        supprimerElementsMetier(false, dateCloture);
                        //suppression compta
                        updateMessage(msg + "Suppression des élements comptables 2/2");
                        supprimerElementsCompta(false, dateCloture);
                        closeConnexion();
                        //reselect base
                        selectSociete(societeActuelle);
                        // reset de la sidebar 
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                // UI changes go through Platform.runLater because call() runs on a
                                // background thread; closing the tabs and refreshing the société
                                // list lets the new closed-year société appear.
                                SidebarController.getMyInstance().closeAllTabs();
                                SidebarController.getMyInstance().majComboBoxSociete();
                            }
                        });
                            
                        return true;
                    }

                    // A step that throws ends the task with its connections still open; they are
                    // closed here.
                    @Override
                    protected void failed() {
                        try {
                            // connectMetier is null right after a completed closeConnexion, so a
                            // failure between a close and the next open does not try to close
                            // twice.
                            if (connectMetier != null) {
                                closeConnexion();
                            }
                        } catch (SQLException e) {
                            ExceptionManager.showException(e);
                        }
                    }
                };
                Tache.pleaseWait(task);
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
    }

    /**
     * Deletes business rows on one side of date: before=true gives "<" and false gives ">", so
     * rows dated exactly on date are never removed. Child rows go first, then their parents, and
     * rows still referenced by reddition tables or belonging to unpaid tenants are kept. A single
     * catch wraps every step, so an exception skips the remaining deletions and is only shown
     * while the closing goes on.
     */
    private void supprimerElementsMetier(Boolean before, LocalDate date) {
        // Only the comparison operator is spliced into the SQL; in the statements below the date
        // itself is a bound parameter.
        String signe = ">";
        if (before) {
            signe = "<";
        }
        // The preparation/reddition DAO is given the same operator and date before the statements
        // below run.
        try {
            //supprime les préparations et les reddition
            DAOFactory.getPreparationRedditionDAO().cloturePRD(signe, date);

            //suppression element suivi
            PreparedStatement pstmtSUI = connectMetier.prepareStatement(" DELETE FROM T_ETAPESUIVI_ETA "
                    + " WHERE SUI_NUM IN "
                    + " ( "
                    + "  SELECT SUI_NUM FROM T_SUIVI_SUI"
                    + " WHERE SUI_DATECREATION " + signe + " ? )"
                    + " ;");
            // Steps of a suivi are removed first, chosen through the parent suivi's creation date,
            // then the suivis themselves.
            pstmtSUI.setDate(1, Date.valueOf(date));
            pstmtSUI.executeUpdate();
            //suppression des suivi
            pstmtSUI = connectMetier.prepareStatement("DELETE FROM T_SUIVI_SUI WHERE SUI_DATECREATION " + signe + " ?;");
            pstmtSUI.setDate(1, Date.valueOf(date));
            pstmtSUI.executeUpdate();

            //suppression des virements organisme
            PreparedStatement pstmtVIG = connectMetier.prepareStatement(" DELETE FROM T_VIREMENTORGANISME_VIG "
                    + " WHERE PVG_NUM IN "
                    + " ( "
                    + "  SELECT PVG_NUM FROM T_PREPARATIONVIREMENTORGANISME_PVG"
                    + " WHERE PVG_IMPUTATION " + signe + " ? )"
                    + " ;");
            // Organisation transfers go before their preparations, both selected by the
            // preparation's imputation date.
            pstmtVIG.setDate(1, Date.valueOf(date));
            pstmtVIG.executeUpdate();
            //suppression des prepa virement organsime
            pstmtVIG = connectMetier.prepareStatement("DELETE FROM T_PREPARATIONVIREMENTORGANISME_PVG "
                    + " WHERE PVG_IMPUTATION " + signe + " ?;");
            pstmtVIG.setDate(1, Date.valueOf(date));
            pstmtVIG.executeUpdate();

            //suppresion regul ltematiceprovcision
            PreparedStatement pstmtRegul = connectMetier.prepareStatement(" DELETE FROM T_LIGNEMATRICEPROVISIONCHARGE_LPR "
                    + " WHERE RDC_NUM IN "
                    + " ( "
                    + "  SELECT RDC_NUM FROM T_REGULARISATIONDECHARGE_RDC"
                    + " WHERE RDC_PERIODEFIN " + signe + " ? )"
                    + " ;");
            // Both matrix line tables are emptied for the regularisations in range before those
            // regularisations are deleted.
            pstmtRegul.setDate(1, Date.valueOf(date));
            pstmtRegul.executeUpdate();

            //suppression regul lematircharge
            pstmtRegul = connectMetier.prepareStatement(" DELETE FROM T_LIGNEMATRICECHARGE_LMC "
                    + " WHERE RDC_NUM IN "
                    + " ( "
                    + "  SELECT RDC_NUM FROM T_REGULARISATIONDECHARGE_RDC"
                    + " WHERE RDC_PERIODEFIN " + signe + " ? )"
                    + " ;");
            pstmtRegul.setDate(1, Date.valueOf(date));
            pstmtRegul.executeUpdate();

            //suppression regulCharge
            pstmtRegul = connectMetier.prepareStatement(" DELETE FROM T_REGULARISATIONDECHARGE_RDC "
                    + " WHERE RDC_PERIODEFIN " + signe + " ? ;");
            pstmtRegul.setDate(1, Date.valueOf(date));
            pstmtRegul.executeUpdate();

            //suppression old reddition
            PreparedStatement pstmtOldRed = connectMetier.prepareStatement(" DELETE FROM T_OLDLIGNEREDDITION_LRD WHERE DRE_NUM IN "
                    + "(SELECT DRE_NUM FROM T_DETAILREDDITION_DRE WHERE RED_NUM IN (SELECT RED_NUM FROM T_OLDREDDITION_RED"
                    + " WHERE RED_DATEDEBUT "+signe+" ? )) ");
            // Old reddition lines and their accounting lines are reached through the details of
            // each old reddition by its start date; the details follow and the old reddition goes
            // last.
            pstmtOldRed.setDate(1, Date.valueOf(date));
            pstmtOldRed.executeUpdate();

            pstmtOldRed = connectMetier.prepareStatement(" DELETE FROM T_OLDLIGNEREDDITIONCOMPTA_LRC WHERE DRE_NUM IN "
                    + "(SELECT DRE_NUM FROM T_DETAILREDDITION_DRE WHERE RED_NUM IN (SELECT RED_NUM FROM T_OLDREDDITION_RED"
                    + " WHERE RED_DATEDEBUT "+signe+" ? )) ");
            pstmtOldRed.setDate(1, Date.valueOf(date));
            pstmtOldRed.executeUpdate();

            pstmtOldRed = connectMetier.prepareStatement(" DELETE FROM T_DETAILREDDITION_DRE WHERE RED_NUM IN ( "
                    + " SELECT RED_NUM FROM T_OLDREDDITION_RED WHERE RED_DATEDEBUT "+signe+" ? ) ; ");
            pstmtOldRed.setDate(1, Date.valueOf(date));
            pstmtOldRed.executeUpdate();

            pstmtOldRed = connectMetier.prepareStatement(" DELETE FROM T_OLDREDDITION_RED WHERE RED_DATEDEBUT "+signe+" ? ; ");
            pstmtOldRed.setDate(1, Date.valueOf(date));
            pstmtOldRed.executeUpdate();

            //suppression historique relance
            PreparedStatement pstmtRelance = connectMetier.prepareStatement("DELETE FROM T_HISTORIQUERELANCE_HRE WHERE HRE_DATERELANCE" + signe + "?;");
            pstmtRelance.setDate(1, Date.valueOf(date));
            pstmtRelance.executeUpdate();

            //suppression facture
            PreparedStatement pstmtFacture = connectMetier.prepareStatement("DELETE FROM T_FACTURE_FAC "
                    + "WHERE FAC_DATE " + signe + "? "
                    + "AND FAC_NUM NOT IN ("
                    + "SELECT FAC_NUM FROM T_LIGNEREDDITIONFACTUREPRO_RFP"
                    + ") "
                    + "AND FAC_NUM NOT IN ("
                    + "SELECT FAC_NUM FROM T_LIGNEREDDITIONFACTURELOT_RFL)");
            // Invoices in range are kept when a reddition line in either the RFP or the RFL table
            // points at them.
            pstmtFacture.setDate(1, Date.valueOf(date));
            pstmtFacture.executeUpdate();

            //suppression assurance ligne preparation
            PreparedStatement pstmtAssurance = connectMetier.prepareStatement("DELETE FROM T_LIGNEPREPARATIONASSURANCE_LPA "
                    + "WHERE LPA_NUM NOT IN ("
                    + "SELECT LPA_NUM FROM T_LIGNEREDDITIONASSURANCE_LRA"
                    + ")"
                    + "AND PAS_NUM IN ("
                    + "SELECT PAS_NUM FROM T_PREPARATIONASSURANCE_PAS "
                    + "WHERE PAS_IMPUTATION" + signe + "?)");
            // Assurance preparation lines in range survive when an assurance reddition line refers
            // to them; the lot variant below follows the same rule.
            pstmtAssurance.setDate(1, Date.valueOf(date));
            pstmtAssurance.executeUpdate();

            pstmtAssurance = connectMetier.prepareStatement("DELETE FROM T_LIGNEPREPARATIONASSURANCELOT_LPO "
                    + "WHERE LPO_NUM NOT IN ("
                    + "SELECT LPO_NUM FROM T_LIGNEREDDITIONASSURANCELOT_LAL"
                    + ")"
                    + "AND PAS_NUM IN ("
                    + "SELECT PAS_NUM FROM T_PREPARATIONASSURANCE_PAS "
                    + "WHERE PAS_IMPUTATION" + signe + "?)");
            pstmtAssurance.setDate(1, Date.valueOf(date));
            pstmtAssurance.executeUpdate();
            //suppression preparation assurance rubrique
            pstmtAssurance = connectMetier.prepareStatement("DELETE FROM T_PREPARATIONASSURANCERUBRIQUE_PAR "
                    + "WHERE PAS_NUM IN ("
                    + "SELECT PAS_NUM FROM T_PREPARATIONASSURANCE_PAS "
                    + "WHERE PAS_IMPUTATION" + signe + "?)");
            // Rubrique links go for every preparation in range, even those whose lines are kept.
            pstmtAssurance.setDate(1, Date.valueOf(date));
            pstmtAssurance.executeUpdate();
            //suppression prepa assu
            pstmtAssurance = connectMetier.prepareStatement("DELETE FROM T_PREPARATIONASSURANCE_PAS "
                    + "WHERE PAS_IMPUTATION" + signe + "? "
                    + "AND PAS_NUM NOT IN ("
                    + "SELECT PAS_NUM FROM T_LIGNEPREPARATIONASSURANCE_LPA"
                    + ")");
            // A preparation is deleted only if none of its lines remain, so preparations holding
            // kept lines survive.
            pstmtAssurance.setDate(1, Date.valueOf(date));
            pstmtAssurance.executeUpdate();

            // Builds the unpaid-tenant exclusion: tenants 12 and 40 give "AND PER_NUM NOT IN
            // (12,40)", the substring cutting the last comma. An empty list leaves the string
            // empty, so no tenant is spared.
            String restriLoc = "";
            if (!listeLocataireImpaye.isEmpty()) {
                restriLoc = "AND PER_NUM NOT IN (";
                for (Locataire loc : listeLocataireImpaye) {
                    restriLoc += loc.getNum() + ",";
                }
                restriLoc = restriLoc.substring(0, restriLoc.length() - 1);
                restriLoc += ")";
            }

            //suppression ligne reglement locataire
            PreparedStatement pstmtReglement = connectMetier.prepareStatement("DELETE FROM T_LIGNEREGLEMENTLOCATAIRE_LRE "
                    + "WHERE REG_NUM IN ("
                    + "    SELECT REG_NUM "
                    + "    FROM T_REGLEMENTLOCATAIRE_REG "
                    + "    WHERE REG_DATEREGLEMENT " + signe + "? "
                    + "   AND REG_NUM NOT IN (SELECT REG_NUM FROM T_LIGNEREDDITIONREGLEMENT_LRG)"
                    + restriLoc + ")");
            // Payment lines go only for payments in range that no reddition uses and that do not
            // belong to an unpaid tenant; the payments themselves follow with the same filter.
            pstmtReglement.setDate(1, Date.valueOf(date));
            pstmtReglement.executeUpdate();
            //suppression reglement locataire
            pstmtReglement = connectMetier.prepareStatement("DELETE FROM T_REGLEMENTLOCATAIRE_REG "
                    + " WHERE REG_DATEREGLEMENT " + signe + "? "
                    + "AND REG_NUM NOT IN (SELECT REG_NUM FROM T_LIGNEREDDITIONREGLEMENT_LRG)"
                    + restriLoc
                    + "");
            pstmtReglement.setDate(1, Date.valueOf(date));
            pstmtReglement.executeUpdate();

            //suppression ligne quitance
            PreparedStatement pstmtAppel = connectMetier.prepareStatement("DELETE FROM T_LIGNEQUITTANCE_LQU "
                    + "WHERE LQU_NUM NOT IN "
                    + "(SELECT LQU_NUM "
                    + "FROM T_LIGNEREGLEMENTLOCATAIRE_LRE)"
                    + "AND LQU_NUM NOT IN (SELECT LQU_NUM FROM T_LIGNEPREPARATIONASSURANCE_LPA) "
                    + "AND QUI_NUM IN (SELECT QUI_NUM FROM T_QUITTANCE_QUI "
                    + "WHERE QUI_DATEDEBUT" + signe + "? "
                    + "AND QUI_ESTREGLEE=2" + restriLoc + ")");
            // Rent-call lines are deleted only once no payment line or assurance preparation line
            // refers to them, which is why payment lines are removed first; only rent calls with
            // QUI_ESTREGLEE=2 outside the unpaid tenants qualify.
            pstmtAppel.setDate(1, Date.valueOf(date));
            pstmtAppel.executeUpdate();
            //suppression appel de loyer
            pstmtAppel = connectMetier.prepareStatement("DELETE FROM T_QUITTANCE_QUI "
                    + "WHERE QUI_DATEDEBUT" + signe + "? "
                    + "AND QUI_ESTREGLEE=2 "
                    + restriLoc
                    + "AND QUI_NUM NOT IN (SELECT QUI_NUM FROM T_LIGNEQUITTANCE_LQU)");
            // A rent call goes only when none of its lines remain after the previous step.
            pstmtAppel.setDate(1, Date.valueOf(date));
            pstmtAppel.executeUpdate();

        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
    }

    /**
     * Deletes accounting entries on one side of date with the same operator rule as the business
     * pass, then bank reconciliations left without lines; a failure is only shown and the
     * remaining steps are skipped.
     */
    private void supprimerElementsCompta(Boolean before, LocalDate date) {

        String signe = ">";

        if (before) {
            signe = "<";
        }

        try {
            // Subquery of the entries to delete, reused in each statement; every occurrence
            // carries its own placeholder, so a statement binds date once per occurrence.
            String sql = " SELECT ECR_NUM "
                    + " FROM T_ECRITURE_ECR "
                    + " WHERE ECR_DATEECRITURE " + signe + " ? ";

            // References to a doomed entry through ECR_VALIDEEPAR are cleared first, so entries on
            // the kept side no longer point at removed ones.
            PreparedStatement pstmt = connectCompta.prepareStatement(" UPDATE T_ECRITURE_ECR "
                    + " SET ECR_VALIDEEPAR = NULL "
                    + " WHERE ECR_VALIDEEPAR IN (" + sql + ") ");

            pstmt.setDate(1, Date.valueOf(date));
            pstmt.executeUpdate();

            // A counterpart row goes when either of its two entries is in range; the subquery
            // appears twice, hence two parameters.
            PreparedStatement pstmtDeleteContrepartie = connectCompta.prepareStatement(" DELETE FROM T_ECRITURECONTREPARTIE_ECC "
                    + " WHERE ECC_NUM IN(" + sql + ")  "
                    + "OR ECR_NUM IN (" + sql + ") ");
            pstmtDeleteContrepartie.setDate(1, Date.valueOf(date));
            pstmtDeleteContrepartie.setDate(2, Date.valueOf(date));
            pstmtDeleteContrepartie.executeUpdate();

            // Lines are deleted before their entries, since each line belongs to an entry by
            // ECR_NUM.
            PreparedStatement pstmtDeleteLigneEcriture = connectCompta.prepareStatement(" DELETE FROM T_LIGNEECRITURE_LEC LEC "
                    + " WHERE ECR_NUM IN (" + sql + ") ");

            pstmtDeleteLigneEcriture.setDate(1, Date.valueOf(date));
            pstmtDeleteLigneEcriture.executeUpdate();

            PreparedStatement pstmtDeleteEcriture = connectCompta.prepareStatement(" DELETE FROM T_ECRITURE_ECR "
                    + " WHERE ECR_NUM IN ( "+ sql +" ) ");

            pstmtDeleteEcriture.setDate(1, Date.valueOf(date));
            pstmtDeleteEcriture.executeUpdate();

            // Runs after the lines are gone, so a reconciliation in range that only deleted lines
            // used is now free to delete.
            PreparedStatement pstmtDeleteRappro = connectCompta.prepareStatement(" DELETE FROM T_RAPPROCHEMENTBANCAIRE_RAB "
                    + " WHERE RAB_DATEVALIDATION " + signe + " ? "
                    + "AND RAB_NUM NOT IN (SELECT RAB_NUM FROM T_LIGNEECRITURE_LEC)");

            pstmtDeleteRappro.setDate(1, Date.valueOf(date));
            pstmtDeleteRappro.executeUpdate();

        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
    }

    /**
     * Writes one opening entry in the closing-date journal, with one line per account, or per
     * tenant code, whose balance strictly before date is not zero.
     */
    private void repriseSolde(LocalDate date) {

        try {
            //création de l'écriture de clotûre
            Ecriture ecr = new Ecriture();
            ecr.setLeJournal(jouANouveau);
            ecr.setLib("A NOUVEAU CLOTURE ANNUELLE");
            // The action code is "CLO" plus the closing year, "CLO2023" for 2023-12-31; the
            // balance query below leaves out entries carrying this code.
            ecr.setAction("CLO" + date.getYear());
            ecr.setDateSaisie(LocalDate.now());
            ecr.setDateEcriture(date);
            // The entry is saved before its lines, and the returned entry is the one each line
            // references.
            ecr = DAOFactory.getEcritureDAO().create(ecr);
            //récupération liste des plan comptables
            String sql = " SELECT PCO_NUM, PCO_LIB,PCO_LOCOBLIGATOIRE FROM T_PLANCOMPTABLE_PCO ";
            //on récupère tous PCO sauf les charges/produits si mode huissier
            if (SocieteController.getMySociete().isModeHuissier()) {
                // In huissier mode accounts starting with 6 or 7 are left to repriseSoldeHuissier,
                // which has already settled them into the result account.
                sql += "WHERE PCO_NUMCOMPTEGENERAL NOT LIKE '6%' AND PCO_NUMCOMPTEGENERAL NOT LIKE '7%'";
            }
            sql += " ORDER BY PCO_NUM ";
            PreparedStatement pstmtPCO = connectCompta.prepareStatement(sql);
            ResultSet rsPCO = pstmtPCO.executeQuery();
            while (rsPCO.next()) {
                //calcul des soldes
                BigDecimalCompta sommeCredit = new BigDecimalCompta(BigDecimal.ZERO);
                BigDecimalCompta sommeDebit = new BigDecimalCompta(BigDecimal.ZERO);
                BigDecimalCompta solde = new BigDecimalCompta(BigDecimal.ZERO);

                String sqlSolde = " SELECT COALESCE(SUM(LEC.LEC_MONTANTDEBIT), 0) AS SommeDebit, "
                        + " COALESCE(SUM(LEC.LEC_MONTANTCREDIT), 0) AS SommeCredit ";
                // Accounts that require a tenant are summed per tenant code, giving one row and
                // one opening line per tenant; other accounts give a single row.
                if (rsPCO.getBoolean("PCO_LOCOBLIGATOIRE")) {
                    sqlSolde += ",LEC_CODELOCATAIRE ";
                }
                sqlSolde += " FROM T_LIGNEECRITURE_LEC LEC "
                        + " INNER JOIN T_ECRITURE_ECR ECR ON ECR.ECR_NUM = LEC.ECR_NUM "
                        + " WHERE LEC.PCO_NUM = ? "
                        + " AND ECR.ECR_DATEECRITURE < ? AND ECR_ACTION <> ? ";

                if (rsPCO.getBoolean("PCO_LOCOBLIGATOIRE")) {
                    sqlSolde += "GROUP BY LEC_CODELOCATAIRE";
                }
                PreparedStatement pstmtSolde = connectCompta.prepareStatement(sqlSolde);
                pstmtSolde.setInt(1, rsPCO.getInt("PCO_NUM"));
                pstmtSolde.setDate(2, Date.valueOf(date));
                pstmtSolde.setString(3, "CLO" + date.getYear());
                ResultSet rsSolde = pstmtSolde.executeQuery();

                // Without grouping the aggregate returns one row even for an account with no
                // lines, both sums being 0 through COALESCE, and a zero balance writes nothing;
                // with grouping such an account returns no rows.
                while (rsSolde.next()) {
                    sommeCredit = new BigDecimalCompta(rsSolde.getBigDecimal("SommeCredit"));
                    sommeDebit = new BigDecimalCompta(rsSolde.getBigDecimal("SommeDebit"));
                    if (sommeCredit == null) {
                        sommeCredit = new BigDecimalCompta(BigDecimal.ZERO);
                    }
                    if (sommeDebit == null) {
                        sommeDebit = new BigDecimalCompta(BigDecimal.ZERO);
                    }
                    //calcul du solde
                    solde = sommeDebit.subtract(sommeCredit);
                    // Balance is debit minus credit: debits of 1200 and credits of 700 give 500,
                    // written below as a debit of 500.
                    if (solde.compareTo(new BigDecimalCompta(0.0)) != 0) {
                        //création de la ligne d'écriture dans le nouveau journal
                        PlanComptable pco = new PlanComptable();
                        pco.setNumPlanComptable(rsPCO.getInt("PCO_NUM"));
                        pco.setLib(rsPCO.getString("PCO_LIB"));

                        BigDecimalCompta montantDebit = new BigDecimalCompta(BigDecimal.ZERO);
                        BigDecimalCompta montantCredit = new BigDecimalCompta(BigDecimal.ZERO);

                        // A positive balance goes to debit; a negative one goes to credit as its
                        // absolute value, so -500 is stored as a credit of 500.
                        if (solde.compareTo(new BigDecimalCompta(0.0)) == 1) {
                            montantDebit = solde;
                        } else if (solde.compareTo(new BigDecimalCompta(0.0)) == -1) {
                            montantCredit = new BigDecimalCompta(BigDecimal.ZERO).subtract(solde);
                        }

                        LigneEcritureDetaillee lec = new LigneEcritureDetaillee();
                        lec.setLePlanComptable(pco);
                        lec.setLecriture(ecr);
                        lec.setMontantDebit(montantDebit);
                        lec.setMontantCredit(montantCredit);
                        lec.setLib("A NOUVEAU " + pco.getLib());

                        // Lines on tenant accounts carry the tenant code in their label and a
                        // Locataire holding only that code.
                        if (rsPCO.getBoolean("PCO_LOCOBLIGATOIRE")) {
                            Locataire loc = new Locataire();
                            loc.setCode(rsSolde.getString("LEC_CODELOCATAIRE"));
                            lec.setLib(lec.getLib() + " " + loc.getCode());
                            lec.setLeLocataire(loc);
                        }

                        lec = DAOFactory.getLigneEcritureDAO().create(lec);
                    }
                }
            }
        } catch (Exception e) {
            // Unlike the deletion steps, a failure here is rethrown so the task fails and failed()
            // closes the connections.
            ExceptionManager.showException(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Posts the balance of each charge or product account (general number starting with 6 or 7)
     * into one entry, then adds a line on pcoResultat for the sum of those balances, so the
     * entry's debits equal its credits.
     */
    private void repriseSoldeHuissier(PlanComptable pcoResultat, LocalDate date) {
        try {
            //création de l'écriture 
            Ecriture ecr = new Ecriture();
            ecr.setLeJournal(jouANouveau);
            ecr.setLib("RESULTAT CLOTURE ANNUELLE");
            ecr.setAction("CLO" + date.getYear());
            ecr.setDateSaisie(LocalDate.now());
            ecr.setDateEcriture(date);
            ecr = DAOFactory.getEcritureDAO().create(ecr);
            //récupération liste des plan comptables
            PreparedStatement pstmtPCO = connectCompta.prepareStatement(" SELECT PCO_NUM, PCO_LIB "
                    + "FROM T_PLANCOMPTABLE_PCO "
                    + "WHERE PCO_NUMCOMPTEGENERAL LIKE '6%' "
                    + "OR PCO_NUMCOMPTEGENERAL LIKE '7%' "
                    + "ORDER BY PCO_NUM ");

            ResultSet rsPCO = pstmtPCO.executeQuery();
            // Running sum of every account's balance, zero or not, used for the result line.
            BigDecimalCompta total = new BigDecimalCompta(BigDecimal.ZERO);
            while (rsPCO.next()) {
                //calcul des soldes
                BigDecimalCompta sommeCredit = new BigDecimalCompta(BigDecimal.ZERO);
                BigDecimalCompta sommeDebit = new BigDecimalCompta(BigDecimal.ZERO);
                BigDecimalCompta solde = new BigDecimalCompta(BigDecimal.ZERO);

                // No action filter here: every entry dated before date counts.
                PreparedStatement pstmtSolde = connectCompta.prepareStatement(" SELECT COALESCE(SUM(LEC.LEC_MONTANTDEBIT), 0) AS SommeDebit, "
                        + " COALESCE(SUM(LEC.LEC_MONTANTCREDIT), 0) AS SommeCredit "
                        + " FROM T_LIGNEECRITURE_LEC LEC "
                        + " INNER JOIN T_ECRITURE_ECR ECR ON ECR.ECR_NUM = LEC.ECR_NUM "
                        + " WHERE LEC.PCO_NUM = ? AND ECR.ECR_DATEECRITURE < ? ");
                pstmtSolde.setInt(1, rsPCO.getInt("PCO_NUM"));
                pstmtSolde.setDate(2, Date.valueOf(date));

                ResultSet rsSolde = pstmtSolde.executeQuery();

                // The query has no GROUP BY, so it yields exactly one row, with 0 from COALESCE
                // when the account has no lines.
                if (rsSolde.next()) {
                    sommeCredit = new BigDecimalCompta(rsSolde.getBigDecimal("SommeCredit"));
                    sommeDebit = new BigDecimalCompta(rsSolde.getBigDecimal("SommeDebit"));
                    if (sommeCredit == null) {
                        sommeCredit = new BigDecimalCompta(BigDecimal.ZERO);
                    }
                    if (sommeDebit == null) {
                        sommeDebit = new BigDecimalCompta(BigDecimal.ZERO);
                    }
                    //calcul du solde
                    solde = sommeDebit.subtract(sommeCredit);
                    // Example: a charge account at +800 becomes a debit of 800, a product account
                    // at -1000 a credit of 1000, the total is -200 and the result line debits 200,
                    // so debits and credits both reach 1000.
                    total = total.add(solde);
                    if (solde.compareTo(new BigDecimalCompta(0.0)) != 0) {
                        //création de la ligne d'écriture dans le nouveau journal
                        PlanComptable pco = new PlanComptable();
                        pco.setNumPlanComptable(rsPCO.getInt("PCO_NUM"));
                        pco.setLib(rsPCO.getString("PCO_LIB"));

                        BigDecimalCompta montantDebit = new BigDecimalCompta(BigDecimal.ZERO);
                        BigDecimalCompta montantCredit = new BigDecimalCompta(BigDecimal.ZERO);

                        if (solde.compareTo(new BigDecimalCompta(0.0)) == 1) {
                            montantDebit = solde;
                        } else if (solde.compareTo(new BigDecimalCompta(0.0)) == -1) {
                            montantCredit = new BigDecimalCompta(BigDecimal.ZERO).subtract(solde);
                        }

                        LigneEcriture lec = new LigneEcritureDetaillee();
                        lec.setLePlanComptable(pco);
                        lec.setLecriture(ecr);
                        lec.setMontantDebit(montantDebit);
                        lec.setMontantCredit(montantCredit);
                        lec.setLib("A NOUVEAU " + pco.getLib());
                        lec = DAOFactory.getLigneEcritureDAO().create(lec);
                    }
                }
            }
            //création de la ligne d'écriture prenant la somme des lignes d'écriture
            LigneEcriture lec = new LigneEcritureDetaillee();
            // The result line is written even when no account had a balance.
            lec.setLePlanComptable(pcoResultat);
            lec.setLecriture(ecr);
            // A positive total is credited to the result account; otherwise the total goes to
            // debit as its absolute value, so -200 is a debit of 200, and a zero total still writes
            // a zero line.
            if (total.compareTo(new BigDecimalCompta(0.0)) == 1) {
                lec.setMontantCredit(total);
                lec.setMontantDebit(new BigDecimalCompta(0.00));
            } else {
                lec.setMontantDebit(new BigDecimalCompta(BigDecimal.ZERO).subtract(total));
                lec.setMontantCredit(new BigDecimalCompta(0.00));
            }
            lec.setLib("A NOUVEAU " + pcoResultat.getLib());
            lec = DAOFactory.getLigneEcritureDAO().create(lec);
        } catch (Exception e) {
            ExceptionManager.showException(e);
            // Rethrown so the task fails instead of going on to repriseSolde with a half-written
            // result entry.
            throw new RuntimeException(e);
        }
    }

    /**
     * For each active person and each rubrique whose type starts with 'P', sums expenses and
     * receipts from selected, validated redditions dated before date and stores receipts minus
     * expenses with the closing year: receipts of 900 and expenses of 750 store 150.
     */
    private void aNouveauCharges(LocalDate date) {
        try {
            //récupération des soldes locataire/Rubriques
            PreparedStatement pstmtLocataire = connectMetier.prepareStatement("SELECT RUB.RUB_NUM,PER.PER_NUM,"
                    + " SUM(LRD_MONTANTDEPENSE) LRD_MONTANTDEPENSE,SUM(LRD_MONTANTRECETTE) LRD_MONTANTRECETTE FROM"
                    + " T_LOCATAIRE_LOC LOC"
                    + " INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM=LOC.PER_NUM"
                    + " INNER JOIN T_DETAILLOCREDDITION_DLO DLO ON DLO.PER_NUM=LOC.PER_NUM"
                    + " INNER JOIN T_LIGNEREDDITIONREGLEMENT_LRG LRG ON LRG.DLO_NUM=DLO.DLO_NUM"
                    + " INNER JOIN T_DETAILLOTREDDITION_DLL DLL ON DLL.DLL_NUM=DLO.DLL_NUM"
                    + " INNER JOIN T_REDDITION_RED RED ON RED.RED_NUM=DLL.RED_NUM"
                    + " INNER JOIN T_RUBRIQUE_RUB RUB ON RUB.RUB_NUM=LRG.RUB_NUM"
                    + " INNER JOIN T_LIGNEREDDITION_LRD LRD ON LRD.LRD_NUM=LRG.LRD_NUM"
                    + " WHERE PER_ACTIF=TRUE AND RUB_TYPE LIKE 'P%'"
                    + "AND RED_DATE<? AND RED_SELECTED=TRUE AND RED_VALIDE=TRUE"
                    + " GROUP BY LOC.PER_NUM,RUB.RUB_NUM");
            pstmtLocataire.setDate(1, Date.valueOf(date));
            ResultSet rsLocataire = pstmtLocataire.executeQuery();

            // One row per person and rubrique, and each row inserts one record, zero balances
            // included.
            while (rsLocataire.next()) {
                Rubrique rub = new Rubrique();
                rub.setNumProp(rsLocataire.getInt("RUB_NUM"));
                Locataire loc = new Locataire();
                loc.setNum(rsLocataire.getInt("PER_NUM"));
                BigDecimalCompta montantDepense = new BigDecimalCompta(rsLocataire.getBigDecimal("LRD_MONTANTDEPENSE"));
                BigDecimalCompta montantRecette = new BigDecimalCompta(rsLocataire.getBigDecimal("LRD_MONTANTRECETTE"));
                BigDecimalCompta solde = montantRecette.subtract(montantDepense);
                //creation anouveaucharge
                PreparedStatement pstmtInsert = connectMetier.prepareStatement("INSERT INTO T_ANOUVEAUCHARGE_ANC (ANC_ANNEE, ANC_MONTANT, RUB_NUM, PER_NUM) VALUES ( ?, ?, ?, ?)");
                pstmtInsert.setInt(1, date.getYear());
                pstmtInsert.setBigDecimal(2, solde.toBigDecimal());
                pstmtInsert.setInt(3, rub.getNumProp());
                pstmtInsert.setInt(4, loc.getNum());
                pstmtInsert.executeUpdate();
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
            // Rethrown so the task fails and skips the deletions that follow.
            throw new RuntimeException(e);
        }
    }

    /**
     * Repoints ConnexionH2 to the database path of soc and rebuilds both pools; openConnexion
     * calls made afterwards use them, which is why the task closes its connections before calling
     * it.
     */
    private void selectSociete(Societe soc) {
        ConnexionH2.setNameDB(soc.getCheminBd());
        ConnexionH2.constructPoolCompta();
        ConnexionH2.constructPoolMetier();
    }
}

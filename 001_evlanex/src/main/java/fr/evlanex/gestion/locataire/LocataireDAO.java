/*
 * Reads and writes tenants across two H2 databases: person and tenant rows are in "metier", ledger
 * accounts and lines in "Compta". Reads share one query text, SELECT_LOCATAIRE, whose rows
 * lireLocataire turns into Locataire objects; the list methods only append a WHERE, extra joins or
 * an ORDER BY to it. Writes bind the COLONNES_LOC columns through remplirParametres, so the column
 * array and the order of the setters must stay aligned. Person data goes through PersonneDAO:
 * create inserts the person before the tenant row, while update writes the tenant row first.
 * Balances are summed in Compta into maps keyed by tenant code or person number, then matched to
 * tenants in memory.
 */
package fr.evlanex.gestion.locataire;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.agence.Agence;
import fr.evlanex.gestion.categorieCompte.ListeCategorieCompte;
import fr.evlanex.gestion.habiter.Habiter;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.organisme.Organisme;
import fr.evlanex.gestion.parametre.Qualite;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.periode.Periode;
import fr.evlanex.gestion.personne.Personne;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.proprietaire.Proprietaire;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

/**
 * DAO for tenants. A tenant is a T_PERSONNE_PER row plus a T_LOCATAIRE_LOC row with the same
 * PER_NUM. A co-tenant (colocataire) is a tenant whose PER_PERPRINCIPALE holds the main tenant's
 * number; only main tenants have occupations (T_HABITER_HAB). Balances are read in the "Compta"
 * database, on the accounts of T_LIGNEECRITURE_LEC whose LEC_CODELOCATAIRE is the tenant's code.
 * Each method opens its own ConnexionH2 and closes it in finally. Errors are shown through
 * ExceptionManager and not rethrown, so callers get null, an empty list or a default value.
 */
public class LocataireDAO implements DAO<Locataire> {

    /**
     * Columns of T_LOCATAIRE_LOC written by create and update, in the order of remplirParametres.
     */
    private static final String[] COLONNES_LOC = {
        "LOC_CODE", "LOC_MOISREVISION", "LOC_MOISQUITTANCEMENT", "LOC_PERIODICITEANNUELLEREVISION",
        "LOC_ANNEEDERNIEREREVISION", "LOC_NOREVISERLOYER", "LOC_REVISIONDEPOTGARANTIE", "LOC_ETUDIANT",
        "LOC_DEPOTGARANTIEPRO", "LOC_DEPOTGARANTIEAGE", "LOC_NOMQUITTAN", "LOC_PRENOMQUITTAN",
        "LOC_ADRESSE1QUITTAN", "LOC_ADRESSE2QUITTAN", "LOC_ADRESSE3QUITTAN", "LOC_CPQUITTAN",
        "LOC_VILLEQUITTAN", "LOC_PAYSQUITTAN", "QUA_NUM", "LOC_EDITIONAVISECHEANCEAUTO",
        "LOC_EDITIONQUITTANCEAUTO", "LOC_ENVOIQUITTANCESAVISMAIL", "LOC_PAIETERMEECHU", "LOC_INDEMNITEOCCU",
        "LOC_CONTENTIEUX", "LOC_TITREAVISECHEANCEQUITTANCE", "LOC_LOCPRECEDENT", "LOC_LOYERLOCPRECEDENT",
        "LOC_DATEDEBUTBAILLOCPRECEDENT", "LOC_DATEDERNIERREGLOCPRECEDENT", "LOC_ASSREF", "LOC_ASSDATEADH",
        "LOC_ASSDATEFIN", "LOC_ASSPASSGRL", "ORG_NUM", "LOC_NUMALLOCATAIRE", "LOC_MONTANTVERSEPARORGA",
        "LOC_AGENCEPAYEEPARORGA", "LOC_JOURPRELEVEMENT", "LOC_POURCENTAGECOLOC", "LOC_RUM",
        "LOC_DATESIGNATUREMANDATPRELEVEMENT"
    };

    /**
     * Every column read by lireLocataire. The tenant's own quality for notices comes from LOC.QUA_NUM
     * (LOCQUA_ aliases), the person's quality from PER.QUA_NUM. Left joins keep tenants whose
     * quality, payment type or organisme is missing.
     */
    private static final String COLONNES_LOCATAIRE = " PER.PER_NUM, PER.PER_IDSOCIETE, PER.PER_NOM, PER.PER_PRENOM, "
            + " PER.PER_PROFESSION, PER.PER_SIRETTVA, PER.PER_LIEUNAISSANCE, PER.PER_ADRESSE1, PER.PER_ADRESSE2, "
            + " PER.PER_ADRESSE3, PER.PER_CP, PER.PER_VILLE, PER.PER_PAYS, PER.PER_TEL1, PER.PER_TEL2, PER.PER_TEL3, "
            + " PER.PER_TEL4, PER.PER_LABELTEL1, PER.PER_LABELTEL2, PER.PER_LABELTEL3, PER.PER_LABELTEL4, "
            + " PER.PER_EMAIL1, PER.PER_EMAIL2, PER.PER_EMAIL3, PER.PER_EMAIL4, PER.PER_REMARQUE, PER.PER_DOSSIER, "
            + " PER.PER_DATENAISSANCE, PER.PER_NOMNAISSANCE, PER.PER_PERPRINCIPALE, PER.PER_ACTIF, PER.AGE_NUM, "
            + " PER.QUA_NUM AS QUA_NUM, QUA.QUA_LIB AS QUA_LIB, QUA.QUA_LIBLONG AS QUA_LIBLONG, "
            + " PER.TPP_NUM AS TPP_NUM, TPP.TPP_LIB, TPP.TPP_POS, TPP.TPP_TYPE, "
            + " LOC.LOC_CODE, LOC.LOC_MOISREVISION, LOC.LOC_MOISQUITTANCEMENT, LOC.LOC_PERIODICITEANNUELLEREVISION, "
            + " LOC.LOC_ANNEEDERNIEREREVISION, LOC.LOC_NOREVISERLOYER, LOC.LOC_REVISIONDEPOTGARANTIE, LOC.LOC_ETUDIANT, "
            + " LOC.LOC_DEPOTGARANTIEPRO, LOC.LOC_DEPOTGARANTIEAGE, LOC.LOC_NOMQUITTAN, LOC.LOC_PRENOMQUITTAN, "
            + " LOC.LOC_ADRESSE1QUITTAN, LOC.LOC_ADRESSE2QUITTAN, LOC.LOC_ADRESSE3QUITTAN, LOC.LOC_CPQUITTAN, "
            + " LOC.LOC_VILLEQUITTAN, LOC.LOC_PAYSQUITTAN, LOC.LOC_EDITIONAVISECHEANCEAUTO, LOC.LOC_EDITIONQUITTANCEAUTO, "
            + " LOC.LOC_ENVOIQUITTANCESAVISMAIL, LOC.LOC_PAIETERMEECHU, LOC.LOC_INDEMNITEOCCU, LOC.LOC_CONTENTIEUX, "
            + " LOC.LOC_TITREAVISECHEANCEQUITTANCE, LOC.LOC_LOCPRECEDENT, LOC.LOC_LOYERLOCPRECEDENT, "
            + " LOC.LOC_DATEDEBUTBAILLOCPRECEDENT, LOC.LOC_DATEDERNIERREGLOCPRECEDENT, LOC.LOC_ASSREF, LOC.LOC_ASSDATEADH, "
            + " LOC.LOC_ASSDATEFIN, LOC.LOC_ASSPASSGRL, LOC.ORG_NUM, ORG.PER_NOM AS ORG_NOM, LOC.LOC_NUMALLOCATAIRE, "
            + " LOC.LOC_MONTANTVERSEPARORGA, LOC.LOC_AGENCEPAYEEPARORGA, LOC.LOC_JOURPRELEVEMENT, LOC.LOC_POURCENTAGECOLOC, "
            + " LOC.LOC_RUM, LOC.LOC_DATESIGNATUREMANDATPRELEVEMENT, "
            + " LOC.QUA_NUM AS LOCQUA_NUM, QUAQ.QUA_LIB AS LOCQUA_LIB, QUAQ.QUA_LIBLONG AS LOCQUA_LIBLONG ";

    /**
     * The inner join on T_LOCATAIRE_LOC keeps only persons that have a tenant row. ORG is a second
     * alias of T_PERSONNE_PER, so the organisme's name comes back as ORG_NOM without clashing with
     * the tenant's PER_NOM. Methods that need more tables (getTaxe, getListeLocByLot,
     * getListeLocataire) append their joins right after this fragment, so their WHERE has to come
     * after those joins.
     */
    private static final String FROM_LOCATAIRE = " FROM T_PERSONNE_PER PER "
            + " INNER JOIN T_LOCATAIRE_LOC LOC ON LOC.PER_NUM = PER.PER_NUM "
            + " LEFT JOIN T_QUALITE_QUA QUA ON QUA.QUA_NUM = PER.QUA_NUM "
            + " LEFT JOIN T_TYPEPAIEMENT_TPP TPP ON TPP.TPP_NUM = PER.TPP_NUM "
            + " LEFT JOIN T_QUALITE_QUA QUAQ ON QUAQ.QUA_NUM = LOC.QUA_NUM "
            + " LEFT JOIN T_PERSONNE_PER ORG ON ORG.PER_NUM = LOC.ORG_NUM ";

    /**
     * Every query that ends in lireLocataire starts from this text. A column read in lireLocataire
     * must also be listed in COLONNES_LOCATAIRE, because asking the ResultSet for a label that is
     * not in the select list throws a SQLException.
     */
    private static final String SELECT_LOCATAIRE = " SELECT " + COLONNES_LOCATAIRE + FROM_LOCATAIRE;

    /**
     * The person row is inserted first through PersonneDAO; the tenant row then shares its PER_NUM.
     * If the person cannot be inserted, obj comes back with number 0 and no tenant row.
     */
    @Override
    public Locataire create(Locataire obj) {
        // The tenant row reuses the PER_NUM that PersonneDAO.create leaves on obj, so the person
        // has to be inserted before the tenant row can be written.
        DAOFactory.getPersonneDAO().create(obj);
        // A number still at 0 means no person row was created. The tenant insert is then skipped,
        // and callers can test getNum() to learn that the creation did not happen.
        if (obj.getNum() == 0) {
            return obj;
        }
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // The column list is COLONNES_LOC followed by PER_NUM, and nCopies builds one
            // placeholder for each. With the 42 columns of the array, that gives 43 question
            // marks.
            PreparedStatement pstmt = connect.prepareStatement(" INSERT INTO T_LOCATAIRE_LOC ( "
                    + String.join(", ", COLONNES_LOC) + ", PER_NUM ) "
                    + " VALUES (" + String.join(",", java.util.Collections.nCopies(COLONNES_LOC.length + 1, "?")) + ") ");
            // remplirParametres fills placeholders 1 to 42 and returns 43, which is the index left
            // for PER_NUM.
            int index = remplirParametres(pstmt, obj);
            pstmt.setInt(index, obj.getNum());
            pstmt.executeUpdate();
        } catch (Exception e) {
            // If this insert fails, the person row created just above stays in place. The error is
            // shown and obj is still returned carrying its new number.
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    /**
     * Returns the tenant with this PER_NUM, archived or not, with its agency and bank account, or
     * null when there is none.
     */
    @Override
    public Locataire find(int num) {
        // loc stays null when no row matches or when the query throws. That null is what the
        // caller receives in both cases.
        Locataire loc = null;
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(SELECT_LOCATAIRE + " WHERE PER.PER_NUM = ? ");
            pstmt.setInt(1, num);
            ResultSet rs = pstmt.executeQuery();
            // Only the first row is read. The agency and the bank account are looked up with their
            // own DAOs while the result set is still open on this connection.
            if (rs.next()) {
                loc = lireLocataire(rs);
                // lireLocataire sets an Agence that holds only its number. Here it is replaced by
                // the full agency that AgenceDAO reads, using AGE_NUM taken from the same row.
                loc.setAgence(DAOFactory.getAgenceDAO().find(rs.getInt("AGE_NUM")));
                // Compte bancaire lu par le numéro de personne (prélèvements, fichier SEPA)
                loc.setCompteBancaire(DAOFactory.getCompteBancaireDAO().find(num));
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return loc;
    }

    /**
     * Returns the tenant whose LOC_CODE is code (the code written on the accounting lines), or
     * null. Archived tenants are found too.
     */
    @Override
    public Locataire find(String code) {
        Locataire loc = null;
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(SELECT_LOCATAIRE + " WHERE LOC.LOC_CODE = ? ");
            pstmt.setString(1, code);
            ResultSet rs = pstmt.executeQuery();
            // Unlike find(int), this method does not load the bank account. A tenant found by code
            // therefore carries only what lireLocataire and the agency lookup provide.
            if (rs.next()) {
                loc = lireLocataire(rs);
                loc.setAgence(DAOFactory.getAgenceDAO().find(rs.getInt("AGE_NUM")));
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return loc;
    }

    /**
     * Rewrites the tenant row, then the person row through PersonneDAO (which needs an agency on
     * obj). An empty RUM is generated here by Locataire.getRum before it is stored.
     */
    @Override
    public Locataire update(Locataire obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // The join with " = ?, " puts that text between the column names, and the trailing " =
            // ? " closes the last one. The result runs "LOC_CODE = ?, … ,
            // LOC_DATESIGNATUREMANDATPRELEVEMENT = ?", which is 42 placeholders, followed by the
            // PER_NUM of the WHERE clause.
            PreparedStatement pstmt = connect.prepareStatement(" UPDATE T_LOCATAIRE_LOC SET "
                    + String.join(" = ?, ", COLONNES_LOC) + " = ? "
                    + " WHERE PER_NUM = ? ");
            // The binding order is the same as in create, so COLONNES_LOC and remplirParametres
            // must change together. The returned index, 43, is the placeholder of the WHERE
            // clause.
            int index = remplirParametres(pstmt, obj);
            pstmt.setInt(index, obj.getNum());
            pstmt.executeUpdate();
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        // The person row is written after this connection has been closed in finally. Because the
        // exception above is caught and not rethrown, PersonneDAO.update still runs when the
        // tenant row could not be written.
        DAOFactory.getPersonneDAO().update(obj);
        return obj;
    }

    /**
     * Archives the tenant (PER_ACTIF = FALSE) through PersonneDAO. supprimer removes it for good.
     */
    @Override
    public void delete(Locataire obj) {
        DAOFactory.getPersonneDAO().delete(obj);
    }

    /**
     * Removes the tenant for good, with its co-tenants, occupations, leases, bank accounts,
     * attestations, cautions and ledger accounts. Nothing is removed while an accounting line
     * exists on one of its accounts; the user is told either way.
     */
    public void supprimer(Locataire obj) {
        int numLoc = obj.getNum();
        // The value -1 means "not counted". Only a count that was actually read as 0 allows the
        // deletion. A result with no row leaves -1 and leads to the "impossible" message, while a
        // query that throws shows the error and no message at all.
        int nbLEC = -1;
        // The name is built before any row is removed, so the final message can still show it.
        String nomLoc = obj.getNom() + " " + obj.getPrenom();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connectMet = connexionH2.getConnection("metier");
            Connection connectCom = connexionH2.getConnection("Compta");
            // The count covers the ledger accounts whose PER_NUM is the tenant's own number. The
            // subquery runs inside Compta, where both tables are located.
            PreparedStatement pstmt = connectCom.prepareStatement(" SELECT COUNT(*) AS nbLEC FROM T_LIGNEECRITURE_LEC "
                    + " WHERE PCO_NUM IN ( SELECT PCO_NUM FROM T_PLANCOMPTABLE_PCO WHERE PER_NUM = ? ) ");
            pstmt.setInt(1, numLoc);
            ResultSet rs = pstmt.executeQuery();
            if (rs.next()) {
                nbLEC = rs.getInt("nbLEC");
            }
            if (nbLEC == 0) {
                // Ledger accounts are removed first, in Compta, before any row in metier. They are
                // only reached when the count above found no line on them.
                PreparedStatement pstmt1 = connectCom.prepareStatement(" DELETE FROM T_PLANCOMPTABLE_PCO WHERE PER_NUM = ? ");
                pstmt1.setInt(1, numLoc);
                pstmt1.executeUpdate();

                // Leases are read before the occupations that point to them are removed.
                List<Integer> baux = new ArrayList<>();
                PreparedStatement pstmt2 = connectMet.prepareStatement(" SELECT BAI_NUM FROM T_HABITER_HAB WHERE PER_NUM = ? ");
                pstmt2.setInt(1, numLoc);
                ResultSet rs2 = pstmt2.executeQuery();
                while (rs2.next()) {
                    baux.add(rs2.getInt("BAI_NUM"));
                }
                // The order of these statements matters. Rows that refer to the person
                // (occupations, bank accounts, attestations, cautions, tenant rows) go before the
                // person rows, and co-tenants before the main tenant. The bank-account and
                // tenant-row deletes find co-tenants through PER_PERPRINCIPALE in T_PERSONNE_PER,
                // so they must run while those person rows still exist. Otherwise their subqueries
                // would match nothing.
                String[] suppressions = {
                    " DELETE FROM T_HABITER_HAB WHERE PER_NUM = ? ",
                    " DELETE FROM T_COMPTEBANCAIRE_COM WHERE PER_NUM = ? OR PER_NUM IN ( SELECT PER_NUM FROM T_PERSONNE_PER WHERE PER_PERPRINCIPALE = ? ) ",
                    " DELETE FROM T_ATTESTATION_ATT WHERE PER_NUM = ? ",
                    " DELETE FROM T_CAUTION_CAU WHERE LOC_NUM = ? ",
                    " DELETE FROM T_LOCATAIRE_LOC WHERE PER_NUM = ? OR PER_NUM IN ( SELECT PER_NUM FROM T_PERSONNE_PER WHERE PER_PERPRINCIPALE = ? ) ",
                    " DELETE FROM T_PERSONNE_PER WHERE PER_PERPRINCIPALE = ? ",
                    " DELETE FROM T_PERSONNE_PER WHERE PER_NUM = ? "
                };
                for (String suppression : suppressions) {
                    PreparedStatement pstmtSupp = connectMet.prepareStatement(suppression);
                    // Each statement is bound according to its own placeholder count, one or two,
                    // and every placeholder gets the tenant's number. A new statement whose
                    // parameters are all that number can be added to the array without changing
                    // this loop.
                    for (int i = 1; i <= pstmtSupp.getParameterMetaData().getParameterCount(); i++) {
                        pstmtSupp.setInt(i, numLoc);
                    }
                    pstmtSupp.executeUpdate();
                }
                // One DELETE is run per collected lease number. If baux holds the same number
                // twice, the second run simply finds no row.
                for (Integer bailNum : baux) {
                    PreparedStatement pstmt3 = connectMet.prepareStatement(" DELETE FROM T_BAIL_BAI WHERE BAI_NUM = ? ");
                    pstmt3.setInt(1, bailNum);
                    pstmt3.executeUpdate();
                }
                MyAlert myAlert = new MyAlert(Alert.AlertType.INFORMATION,
                        "Suppression du locataire : " + nomLoc + " effectuée !", ButtonType.CLOSE);
                myAlert.showAndWait();
            } else {
                MyAlert myAlert = new MyAlert(Alert.AlertType.INFORMATION,
                        "Suppression du locataire : " + nomLoc + " impossible en raison de lignes écritures existantes !",
                        ButtonType.CLOSE);
                myAlert.showAndWait();
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
    }

    /**
     * Active tenants, co-tenants included, as identifiers: PER_NUM in num and perNum, the code in
     * code and locCode, "N°: code - nom prenom" as label.
     */
    @Override
    public List<MyIdentifiant> getListe() {
        // A null param tells lireIdentifiants to bind nothing, which matches this WHERE clause
        // having no placeholder.
        return lireIdentifiants(" WHERE PER.PER_ACTIF = TRUE ", null);
    }

    /**
     * Active co-tenants of the main tenant num, as identifiers.
     */
    @Override
    public List<MyIdentifiant> getListeBy(int num) {
        // The single placeholder in the WHERE clause is bound to num by lireIdentifiants.
        return lireIdentifiants(" WHERE PER.PER_ACTIF = TRUE AND PER.PER_PERPRINCIPALE = ? ", num);
    }

    /**
     * Active main tenants (no co-tenant), as identifiers.
     */
    public List<MyIdentifiant> getListeSansColoc() {
        return lireIdentifiants(" WHERE PER.PER_ACTIF = TRUE AND PER.PER_PERPRINCIPALE IS NULL ", null);
    }

    /**
     * Active tenants of the lots of an owner, one entry per tenant and co-ownership number (in
     * copro), as identifiers.
     */
    public List<MyIdentifiant> getListeByProprio(int numProprietaire) {
        // The results are sorted by tenant code, not by name as in lireIdentifiants.
        List<MyIdentifiant> listDATA = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // LOT.PER_NUM is the owner of the lot. Occupations are joined whatever their exit
            // date. Because LOT_NUMEROCOPRO is part of the DISTINCT, a tenant who occupied two of
            // the owner's lots with different co-ownership numbers appears twice; if the numbers
            // are equal, the tenant appears once.
            PreparedStatement pstmt = connect.prepareStatement(" SELECT DISTINCT PER.PER_NUM, PER.PER_IDSOCIETE, "
                    + " PER.PER_NOM, PER.PER_PRENOM, LOC.LOC_CODE, LOT.LOT_NUMEROCOPRO "
                    + " FROM T_LOCATAIRE_LOC LOC "
                    + " INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = LOC.PER_NUM "
                    + " INNER JOIN T_HABITER_HAB HAB ON HAB.PER_NUM = PER.PER_NUM "
                    + " INNER JOIN T_LOT_LOT LOT ON LOT.LOT_NUM = HAB.LOT_NUM "
                    + " WHERE LOT.PER_NUM = ? "
                    + " AND PER.PER_ACTIF = TRUE "
                    + " ORDER BY LOC.LOC_CODE ");
            pstmt.setInt(1, numProprietaire);
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                MyIdentifiant identifiant = lireIdentifiant(rs);
                // lireIdentifiant fills the common fields. The co-ownership number is then added
                // from the same row.
                identifiant.setCopro(rs.getString("LOT_NUMEROCOPRO"));
                listDATA.add(identifiant);
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    /**
     * Active tenants, co-tenants included, sorted by name. A co-tenant carries its main tenant (a
     * Locataire holding only its number) as personne principale.
     */
    @Override
    public List<Locataire> getListeObj() {
        // Sorting on UPPER(PER_NOM) puts "dupont" and "Dupont" together. First names are compared
        // as stored, without case folding.
        return lireLocataires(" WHERE PER.PER_ACTIF = TRUE ORDER BY UPPER(PER.PER_NOM), PER.PER_PRENOM ", null);
    }

    /**
     * Active co-tenants of the main tenant num.
     */
    @Override
    public List<Locataire> getListeObjBy(int num) {
        return lireLocataires(" WHERE PER.PER_ACTIF = TRUE AND PER.PER_PERPRINCIPALE = ? ORDER BY PER.PER_NUM ", num);
    }

    /**
     * Active co-tenants of a main tenant.
     */
    public List<Locataire> getListeColocs(Locataire locataire) {
        return getListeObjBy(locataire.getNum());
    }

    /**
     * Active main tenants (no co-tenant), sorted by name.
     */
    public List<Locataire> getListeNoColoc() {
        return lireLocataires(" WHERE PER.PER_ACTIF = TRUE AND PER.PER_PERPRINCIPALE IS NULL "
                + " ORDER BY UPPER(PER.PER_NOM), PER.PER_PRENOM ", null);
    }

    /**
     * Archived tenants: co-tenants when coloc is true, main tenants otherwise.
     */
    public List<Locataire> getListeObjArchives(boolean coloc) {
        // coloc only chooses between "IS NOT NULL" and "IS NULL", which are appended to the query
        // text. Nothing is bound, so null is passed as param.
        return lireLocataires(" WHERE PER.PER_ACTIF = FALSE AND PER.PER_PERPRINCIPALE IS "
                + (coloc ? "NOT NULL " : "NULL ") + " ORDER BY PER.PER_NUM ", null);
    }

    /**
     * Active tenants who have occupied the lot (for the reddition of that lot), whatever their
     * exit date.
     */
    public List<Locataire> getListeObjBy(Lot lot) {
        // The IN subquery returns each tenant once, even when it occupied the lot several times. A
        // join would repeat the tenant for every occupation.
        return lireLocataires(" WHERE PER.PER_ACTIF = TRUE AND PER.PER_NUM IN "
                + " ( SELECT HAB.PER_NUM FROM T_HABITER_HAB HAB WHERE HAB.LOT_NUM = ? ) "
                + " ORDER BY LOC.LOC_CODE ", lot.getNum());
    }

    /**
     * Active main tenants who occupied the lot during the year: lease started by 31 December and
     * exit on or after 1 January.
     */
    public List<Locataire> getTaxe(int lotNum, int annee) {
        List<Locataire> listDATA = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // The two joins are appended after FROM_LOCATAIRE and before the WHERE clause. With no
            // DISTINCT, a tenant with two occupations of the lot that both overlap the year comes
            // back twice.
            PreparedStatement pstmt = connect.prepareStatement(SELECT_LOCATAIRE
                    + " INNER JOIN T_HABITER_HAB HAB ON HAB.PER_NUM = PER.PER_NUM "
                    + " INNER JOIN T_BAIL_BAI BAI ON BAI.BAI_NUM = HAB.BAI_NUM "
                    + " WHERE PER.PER_ACTIF = TRUE "
                    + " AND HAB.LOT_NUM = ? "
                    + " AND BAI.BAI_DATEDEBUT <= ? "
                    + " AND HAB.HAB_DATESORTIE >= ? ");
            pstmt.setInt(1, lotNum);
            // This is an overlap test with the calendar year. For year Y, the lease must start on
            // or before 31 December Y and the exit must be on or after 1 January Y, both bounds
            // included. An exit on 31 December of Y-1 leaves the tenant out.
            pstmt.setDate(2, Date.valueOf(LocalDate.of(annee, 12, 31)));
            pstmt.setDate(3, Date.valueOf(LocalDate.of(annee, 1, 1)));
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                listDATA.add(lireLocataire(rs));
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    /**
     * Tenants who have occupied the lot, latest lease first, each labelled with its code, name and
     * period of occupation (affichage property).
     */
    public List<Locataire> getListeLocByLot(int lotNum) {
        List<Locataire> listDATA = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // The lease start and exit date are added to the usual columns. There is no PER_ACTIF
            // filter, so archived tenants who lived in the lot are listed too.
            PreparedStatement pstmt = connect.prepareStatement(" SELECT " + COLONNES_LOCATAIRE
                    + " , BAI.BAI_DATEDEBUT, HAB.HAB_DATESORTIE " + FROM_LOCATAIRE
                    + " INNER JOIN T_HABITER_HAB HAB ON HAB.PER_NUM = PER.PER_NUM "
                    + " INNER JOIN T_BAIL_BAI BAI ON BAI.BAI_NUM = HAB.BAI_NUM "
                    + " WHERE HAB.LOT_NUM = ? "
                    + " ORDER BY BAI.BAI_DATEDEBUT DESC ");
            pstmt.setInt(1, lotNum);
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                Locataire loc = lireLocataire(rs);
                LocalDate dateSortie = lireDate(rs, "HAB_DATESORTIE");
                // A missing exit date, or one equal to UtilForm.DATEMAX, stands for a tenant still
                // in the lot and shows "en place". Any other date is shown as "au" followed by
                // that date.
                String sortie = (dateSortie == null || dateSortie.equals(UtilForm.DATEMAX))
                        ? "en place" : "au " + UtilForm.convertDateToStringStandardFormat(dateSortie);
                // This label replaces the one lireLocataire built from toString. Its shape is "N°:
                // code - nom prénom (du début en place)" or "(du début au sortie)".
                loc.setAffichageProperty("N°: " + loc.getCode() + " - " + loc.getNom() + " " + loc.getPrenom()
                        + " (du " + UtilForm.convertDateToStringStandardFormat(lireDate(rs, "BAI_DATEDEBUT")) + " " + sortie + ")");
                listDATA.add(loc);
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    /**
     * True when the lot still has occupations (T_HABITER_HAB rows), archived tenants included, so
     * that the lot cannot be deleted before its tenants.
     */
    public boolean getAllLocArchives(int lotNum) {
        boolean retour = false;
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // Every occupation of the lot is counted, whatever the tenant's PER_ACTIF or exit
            // date. If the query fails, false is returned, the same as for an empty lot.
            PreparedStatement pstmt = connect.prepareStatement(" SELECT COUNT(*) AS NB FROM T_HABITER_HAB WHERE LOT_NUM = ? ");
            pstmt.setInt(1, lotNum);
            ResultSet rs = pstmt.executeQuery();
            if (rs.next()) {
                retour = rs.getInt("NB") > 0;
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return retour;
    }

    /**
     * Active main tenants for the tenant list, each with its current or last occupation: lot number
     * and co-ownership number, lease end (baiFin), presence (1 while the exit date is today or
     * later, else 0), number of active co-tenants, owner of the lot and balance of its accounts
     * (credit minus debit, negative when the tenant owes money).
     */
    public List<Locataire> getListeLocataire() {
        List<Locataire> listDATA = new ArrayList<>();
        // The balances of all persons are read from Compta once, before the main query, so each
        // tenant then costs a map lookup instead of a query.
        Map<Integer, BigDecimalCompta> soldes = getSoldesComptes();
        // This cache makes tenants of the same owner trigger a single ProprietaireDAO.find between
        // them.
        Map<Integer, Proprietaire> proprietaires = new HashMap<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // The left join keeps only the occupation with the latest exit date. A tenant with no
            // occupation still appears, with null lot fields. Two occupations sharing that latest
            // exit date would list the tenant twice. NBCOLOC counts the active persons whose
            // PER_PERPRINCIPALE is this tenant.
            PreparedStatement pstmt = connect.prepareStatement(" SELECT " + COLONNES_LOCATAIRE
                    + " , HAB.LOT_NUM AS HAB_LOT_NUM, HAB.HAB_DATESORTIE, BAI.BAI_DATEFIN, LOT.LOT_NUMEROCOPRO, "
                    + " LOT.PER_NUM AS PRO_NUM, "
                    + " ( SELECT COUNT(*) FROM T_PERSONNE_PER COL WHERE COL.PER_PERPRINCIPALE = PER.PER_NUM AND COL.PER_ACTIF = TRUE ) AS NBCOLOC "
                    + FROM_LOCATAIRE
                    + " LEFT JOIN T_HABITER_HAB HAB ON HAB.PER_NUM = PER.PER_NUM "
                    + " AND HAB.HAB_DATESORTIE = ( SELECT MAX(HAB2.HAB_DATESORTIE) FROM T_HABITER_HAB HAB2 WHERE HAB2.PER_NUM = PER.PER_NUM ) "
                    + " LEFT JOIN T_BAIL_BAI BAI ON BAI.BAI_NUM = HAB.BAI_NUM "
                    + " LEFT JOIN T_LOT_LOT LOT ON LOT.LOT_NUM = HAB.LOT_NUM "
                    + " WHERE PER.PER_ACTIF = TRUE "
                    + " AND PER.PER_PERPRINCIPALE IS NULL "
                    + " ORDER BY LOC.LOC_CODE ");
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                Locataire loc = lireLocataire(rs);
                // getInt gives 0 when the left join found no occupation. That 0 is stored as the
                // lot number.
                loc.setLotNum(rs.getInt("HAB_LOT_NUM"));
                loc.setNumeroCopro(rs.getString("LOT_NUMEROCOPRO"));
                loc.setBaiFin(lireDate(rs, "BAI_DATEFIN"));
                LocalDate dateSortie = lireDate(rs, "HAB_DATESORTIE");
                // A tenant with no occupation has a null exit date and counts as absent (0). An
                // exit date equal to today still counts as present.
                loc.setPresenceLot(dateSortie != null && !dateSortie.isBefore(LocalDate.now()) ? 1 : 0);
                loc.setNbColoc(rs.getInt("NBCOLOC"));
                // PRO_NUM is read as 0 when there is no lot. In that case no owner is set on the
                // tenant.
                int proNum = rs.getInt("PRO_NUM");
                if (proNum != 0) {
                    if (!proprietaires.containsKey(proNum)) {
                        proprietaires.put(proNum, DAOFactory.getProprietaireDAO().find(proNum));
                    }
                    loc.setProprietaire(proprietaires.get(proNum));
                }
                // This map is keyed by PER_NUM, while getSoldesParCode is keyed by tenant code. A
                // tenant with no ledger line gets a balance of zero.
                loc.setSoldeCompte(soldes.getOrDefault(loc.getNum(), new BigDecimalCompta(BigDecimal.ZERO)));
                listDATA.add(loc);
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    /**
     * Postal code and city of every active tenant, one entry per distinct pair.
     */
    public List<Locataire> getListeVille() {
        List<Locataire> listDATA = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // Each Locataire returned carries only a postal code and a city. DISTINCT applies to
            // the pair, so one city with two postal codes gives two entries.
            PreparedStatement pstmt = connect.prepareStatement(" SELECT DISTINCT PER.PER_CP, PER.PER_VILLE "
                    + " FROM T_PERSONNE_PER PER "
                    + " INNER JOIN T_LOCATAIRE_LOC LOC ON LOC.PER_NUM = PER.PER_NUM "
                    + " WHERE PER.PER_ACTIF = TRUE ");
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                Locataire loc = new Locataire();
                loc.setCP(rs.getString("PER_CP"));
                loc.setVille(rs.getString("PER_VILLE"));
                listDATA.add(loc);
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    /**
     * Next free tenant code for a lot: the lot code followed by a two-digit counter starting at 01.
     * With lot "123401" and tenants "12340101" and "12340102" already created, it returns
     * "12340103".
     */
    public String getCodeLocataire(String codeLot) {
        // The pattern has eight zeros, which sets a minimum of eight digits. It keeps the leading
        // zeros that parsing drops: lot "012301" starts at "01230101", parses to 1230101, becomes
        // 1230102 and is formatted back as "01230102".
        DecimalFormat codeDF = new DecimalFormat("00000000");
        // The search starts at counter 01 and moves up one code at a time, with one query for each
        // code that is already taken.
        String newCode = codeLot + "01";
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(" SELECT LOC_CODE FROM T_LOCATAIRE_LOC WHERE LOC_CODE = ? ");
            boolean codeFound = false;
            while (!codeFound) {
                pstmt.setString(1, newCode);
                ResultSet rs = pstmt.executeQuery();
                if (rs.next()) {
                    // The whole code is incremented as one number, so past counter 99 the carry
                    // goes into the lot digits: "12340199" is followed by "12340200". A
                    // non-numeric code makes parseLong throw; the error is shown and the last code
                    // tried is returned.
                    newCode = codeDF.format(Long.parseLong(newCode) + 1);
                } else {
                    codeFound = true;
                }
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return newCode;
    }

    /**
     * Share of the rent paid by the active co-tenants of a main tenant (sum of their
     * LOC_POURCENTAGECOLOC); the main tenant pays the rest up to 100.
     */
    public BigDecimalCompta getTotalPourcentageColocation(Locataire locataire) {
        BigDecimalCompta pourcentage = new BigDecimalCompta(BigDecimal.ZERO);
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // SUM returns a single row even when there is no active co-tenant, and its value is
            // then NULL. That value is passed as it is to BigDecimalCompta. The zero set above
            // only remains if the query throws.
            PreparedStatement pstmt = connect.prepareStatement(" SELECT SUM(LOC_POURCENTAGECOLOC) AS POURCENTAGE "
                    + " FROM T_LOCATAIRE_LOC LOC "
                    + " INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = LOC.PER_NUM "
                    + " WHERE PER.PER_ACTIF = TRUE "
                    + " AND PER.PER_PERPRINCIPALE = ? ");
            pstmt.setInt(1, locataire.getNum());
            ResultSet rs = pstmt.executeQuery();
            if (rs.next()) {
                pourcentage = new BigDecimalCompta(rs.getBigDecimal("POURCENTAGE"));
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return pourcentage;
    }

    /**
     * Deposit held by the agency for this tenant: credit minus debit of the tenant's lines on the
     * favourite account of DEPOTDEGARANTIECONSERVE.
     */
    public BigDecimalCompta getDGAgence(Locataire locataire) {
        // The balances of every code in the category are built, then one code is kept. The
        // tenant's LOC_CODE must equal LEC_CODELOCATAIRE exactly. A code with no lines, or a
        // category with no favourite account, gives zero.
        BigDecimalCompta solde = getSoldesParCode(ListeCategorieCompte.DEPOTDEGARANTIECONSERVE).get(locataire.getCode());
        return solde != null ? solde : new BigDecimalCompta(BigDecimal.ZERO);
    }

    /**
     * Active main tenants whose deposit is held by the agency (positive balance), with that amount
     * as depotGarantieAge.
     */
    public List<Locataire> getAllHavingDGAgence() {
        // There is one Compta query for all codes, then one query for the active main tenants,
        // which are filtered in memory. A balance of zero or below leaves the tenant out.
        Map<String, BigDecimalCompta> soldes = getSoldesParCode(ListeCategorieCompte.DEPOTDEGARANTIECONSERVE);
        List<Locataire> listDATA = new ArrayList<>();
        for (Locataire loc : getListeNoColoc()) {
            BigDecimalCompta solde = soldes.get(loc.getCode());
            if (solde != null && solde.compareTo(BigDecimal.ZERO) > 0) {
                loc.setDepotGarantieAge(solde);
                listDATA.add(loc);
            }
        }
        return listDATA;
    }

    /**
     * Active main tenants with a deposit held by the agency or by the owner (LOC_DEPOTGARANTIEPRO),
     * with the agency's part as depotGarantieAge.
     */
    public List<Locataire> getListeLocAvecDepot() {
        Map<String, BigDecimalCompta> soldes = getSoldesParCode(ListeCategorieCompte.DEPOTDEGARANTIECONSERVE);
        List<Locataire> listDATA = new ArrayList<>();
        for (Locataire loc : getListeNoColoc()) {
            // Every tenant gets depotGarantieAge set before the test, and it is zero when its code
            // has no balance. For example, an agency balance of 0 with LOC_DEPOTGARANTIEPRO at 500
            // keeps the tenant in the list, with depotGarantieAge 0.
            BigDecimalCompta solde = soldes.getOrDefault(loc.getCode(), new BigDecimalCompta(BigDecimal.ZERO));
            loc.setDepotGarantieAge(solde);
            if (solde.compareTo(BigDecimal.ZERO) > 0
                    || (loc.getDepotGarantiePro() != null && loc.getDepotGarantiePro().compareTo(BigDecimal.ZERO) > 0)) {
                listDATA.add(loc);
            }
        }
        return listDATA;
    }

    /**
     * Adds montant to the deposit held by the owner (LOC_DEPOTGARANTIEPRO): positive when the deposit
     * goes to the owner, negative when it comes back to the agency.
     */
    public void updateDepotGarantie(int num, BigDecimalCompta montant) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // COALESCE turns a NULL stored amount into 0. Without it, the first addition would
            // give NULL instead of montant. Because the sum is computed in SQL, no earlier read is
            // needed. montant must not be null, since toBigDecimal is called on it.
            PreparedStatement pstmt = connect.prepareStatement(" UPDATE T_LOCATAIRE_LOC "
                    + " SET LOC_DEPOTGARANTIEPRO = COALESCE(LOC_DEPOTGARANTIEPRO, 0) + ? "
                    + " WHERE PER_NUM = ? ");
            pstmt.setBigDecimal(1, montant.toBigDecimal());
            pstmt.setInt(2, num);
            pstmt.executeUpdate();
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
    }

    /**
     * Tenants with an overpayment: positive balance (credit minus debit) of their lines on the
     * favourite account of TROPPERCULOCATAIRE, each loaded with that amount as soldeCompte.
     */
    public List<Locataire> getListeLocatairesTropPercu() {
        List<Locataire> listDATA = new ArrayList<>();
        // The loop runs over the balances rather than over the tenants, so each positive code
        // costs one find(String). Codes with no tenant row are skipped. find does not filter on
        // PER_ACTIF, so archived tenants can appear. The order follows the HashMap and is not
        // sorted.
        for (Map.Entry<String, BigDecimalCompta> solde : getSoldesParCode(ListeCategorieCompte.TROPPERCULOCATAIRE).entrySet()) {
            if (solde.getValue().compareTo(BigDecimal.ZERO) > 0) {
                Locataire loc = find(solde.getKey());
                if (loc != null) {
                    loc.setSoldeCompte(solde.getValue());
                    listDATA.add(loc);
                }
            }
        }
        return listDATA;
    }

    /**
     * Active main tenants to call for the month [debutMois, finMois]: lease started by the end of
     * the month, not gone before its start, and a quittancement period (LOC_MOISQUITTANCEMENT) that
     * includes the month (Periode.appartientA).
     */
    public List<Locataire> getListeNumLocatairesAAppeler(LocalDate debutMois, LocalDate finMois) {
        List<Locataire> listDATA = new ArrayList<>();
        // appartientA returns the period numbers that the month belongs to. The IN list gets one
        // placeholder for each of them.
        List<Integer> periodes = Periode.appartientA(debutMois);
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(" SELECT DISTINCT PER.PER_NUM, PER.PER_NOM, PER.PER_PRENOM, LOC.LOC_CODE "
                    + " FROM T_LOCATAIRE_LOC LOC "
                    + " INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = LOC.PER_NUM "
                    + " INNER JOIN T_HABITER_HAB HAB ON HAB.PER_NUM = PER.PER_NUM "
                    + " INNER JOIN T_BAIL_BAI BAI ON BAI.BAI_NUM = HAB.BAI_NUM "
                    + " WHERE PER.PER_ACTIF = TRUE "
                    + " AND PER.PER_PERPRINCIPALE IS NULL "
                    + " AND BAI.BAI_DATEDEBUT <= ? "
                    + " AND HAB.HAB_DATESORTIE >= ? "
                    + " AND LOC.LOC_MOISQUITTANCEMENT IN (" + String.join(",", java.util.Collections.nCopies(periodes.size(), "?")) + ") "
                    + " ORDER BY LOC.LOC_CODE ");
            // Placeholders 1 and 2 hold the dates, making an overlap test between the occupation
            // and the month. The periods start at index 3: with three periods the list is
            // "(?,?,?)", bound at 3, 4 and 5.
            pstmt.setDate(1, Date.valueOf(finMois));
            pstmt.setDate(2, Date.valueOf(debutMois));
            for (int i = 0; i < periodes.size(); i++) {
                pstmt.setInt(3 + i, periodes.get(i));
            }
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                Locataire loc = new Locataire();
                loc.setNum(rs.getInt("PER_NUM"));
                loc.setNom(rs.getString("PER_NOM"));
                loc.setPrenom(rs.getString("PER_PRENOM"));
                loc.setCode(rs.getString("LOC_CODE"));
                listDATA.add(loc);
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    /**
     * Numbers of the active main tenants who have never been called (no T_QUITTANCE_QUI row).
     */
    public ArrayList<Integer> getListeLocatairesSansAppel() {
        ArrayList<Integer> listDATA = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // NOT EXISTS keeps only the tenants that have no T_QUITTANCE_QUI row at all, whatever
            // its period or state.
            PreparedStatement pstmt = connect.prepareStatement(" SELECT LOC.PER_NUM "
                    + " FROM T_LOCATAIRE_LOC LOC "
                    + " INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = LOC.PER_NUM "
                    + " WHERE PER.PER_ACTIF = TRUE "
                    + " AND PER.PER_PERPRINCIPALE IS NULL "
                    + " AND NOT EXISTS ( SELECT 1 FROM T_QUITTANCE_QUI QUI WHERE QUI.PER_NUM = LOC.PER_NUM ) ");
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                listDATA.add(rs.getInt("PER_NUM"));
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    /**
     * Numbers of the tenants whose exit date falls within [debutPeriode, finPeriode].
     */
    public ArrayList<Integer> getListeLocatairesPartant(LocalDate debutPeriode, LocalDate finPeriode) {
        ArrayList<Integer> listDATA = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // BETWEEN includes both bounds. DISTINCT returns a tenant once even when several of
            // its exit dates fall within the period. No filter on PER_PERPRINCIPALE is applied.
            PreparedStatement pstmt = connect.prepareStatement(" SELECT DISTINCT HAB.PER_NUM "
                    + " FROM T_HABITER_HAB HAB "
                    + " INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = HAB.PER_NUM "
                    + " WHERE PER.PER_ACTIF = TRUE "
                    + " AND HAB.HAB_DATESORTIE BETWEEN ? AND ? ");
            pstmt.setDate(1, Date.valueOf(debutPeriode));
            pstmt.setDate(2, Date.valueOf(finPeriode));
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                listDATA.add(rs.getInt("PER_NUM"));
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    /**
     * The occupation of the lot that precedes a lease starting on dateDebut (latest lease start
     * before it), or null when the lot had no earlier tenant.
     */
    public Habiter getLocatairePrecedent(int lotNum, LocalDate dateDebut) {
        Habiter habiter = null;
        int perNum = 0;
        int baiNum = 0;
        String lotCode = null;
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // The comparison on the lease start is strict, so an occupation starting on dateDebut
            // itself is not returned as its own predecessor. LIMIT 1 after the descending sort
            // keeps the latest earlier lease.
            PreparedStatement pstmt = connect.prepareStatement(" SELECT HAB.PER_NUM, HAB.BAI_NUM, LOT.LOT_CODE "
                    + " FROM T_HABITER_HAB HAB "
                    + " INNER JOIN T_BAIL_BAI BAI ON BAI.BAI_NUM = HAB.BAI_NUM "
                    + " INNER JOIN T_LOT_LOT LOT ON LOT.LOT_NUM = HAB.LOT_NUM "
                    + " WHERE HAB.LOT_NUM = ? "
                    + " AND BAI.BAI_DATEDEBUT < ? "
                    + " ORDER BY BAI.BAI_DATEDEBUT DESC "
                    + " LIMIT 1 ");
            pstmt.setInt(1, lotNum);
            pstmt.setDate(2, Date.valueOf(dateDebut));
            ResultSet rs = pstmt.executeQuery();
            if (rs.next()) {
                perNum = rs.getInt("PER_NUM");
                baiNum = rs.getInt("BAI_NUM");
                lotCode = rs.getString("LOT_CODE");
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        // HabiterDAO.findBy runs after this connection is closed and reads the occupation again by
        // person, lot code and lease. A perNum still at 0 means no earlier occupation was found,
        // or the query failed.
        if (perNum != 0) {
            habiter = DAOFactory.getHabiterDAO().findBy(perNum, lotCode, baiNum);
        }
        return habiter;
    }

    /**
     * Date of the tenant's latest payment (T_REGLEMENTLOCATAIRE_REG), or null when it has none.
     */
    public LocalDate getDateDernierReglement(Locataire locataire) {
        LocalDate date = null;
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // MAX always returns one row, and its value is NULL when the tenant has no payment.
            // lireDate turns that NULL into null.
            PreparedStatement pstmt = connect.prepareStatement(" SELECT MAX(REG_DATEREGLEMENT) AS DATEREG "
                    + " FROM T_REGLEMENTLOCATAIRE_REG WHERE PER_NUM = ? ");
            pstmt.setInt(1, locataire.getNum());
            ResultSet rs = pstmt.executeQuery();
            if (rs.next()) {
                date = lireDate(rs, "DATEREG");
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return date;
    }

    /**
     * Payments of a tenant, latest first, as identifiers: REG_NUM in regNum and num, label
     * "dd/MM/yyyy - montant € (type de paiement)".
     */
    public List<MyIdentifiant> getListeReglementBy(int num) {
        List<MyIdentifiant> listDATA = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // The left join keeps payments that have no payment type. Their label then ends in
            // "(null)", because the null string is concatenated as it is. When two payments share
            // a date, the higher REG_NUM is listed first.
            PreparedStatement pstmt = connect.prepareStatement(" SELECT REG.REG_NUM, REG.REG_DATEREGLEMENT, REG.REG_MONTANT, TPP.TPP_LIB "
                    + " FROM T_REGLEMENTLOCATAIRE_REG REG "
                    + " LEFT JOIN T_TYPEPAIEMENT_TPP TPP ON TPP.TPP_NUM = REG.TPP_NUM "
                    + " WHERE REG.PER_NUM = ? "
                    + " ORDER BY REG.REG_DATEREGLEMENT DESC, REG.REG_NUM DESC ");
            pstmt.setInt(1, num);
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                MyIdentifiant identifiant = new MyIdentifiant();
                identifiant.setRegNum(rs.getInt("REG_NUM"));
                identifiant.setNum(rs.getInt("REG_NUM"));
                identifiant.setPerNum(num);
                identifiant.setDateDebut(lireDate(rs, "REG_DATEREGLEMENT"));
                identifiant.setAffichage(UtilForm.convertDateToStringStandardFormat(lireDate(rs, "REG_DATEREGLEMENT"))
                        + " - " + new BigDecimalCompta(rs.getBigDecimal("REG_MONTANT")) + " € (" + rs.getString("TPP_LIB") + ")");
                listDATA.add(identifiant);
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    /**
     * Number of active tenants present on the date: lease started by then and exit on or after it.
     * -1 means the count could not be read.
     */
    public int locataireDate(LocalDate date) {
        int nombre = -1;
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // COUNT(DISTINCT) counts a person once even when several occupations cover the date.
            PreparedStatement pstmt = connect.prepareStatement(" SELECT COUNT(DISTINCT HAB.PER_NUM) AS NOMBRE "
                    + " FROM T_HABITER_HAB HAB "
                    + " INNER JOIN T_BAIL_BAI BAI ON BAI.BAI_NUM = HAB.BAI_NUM "
                    + " INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = HAB.PER_NUM "
                    + " WHERE PER.PER_ACTIF = TRUE "
                    + " AND BAI.BAI_DATEDEBUT <= ? "
                    + " AND HAB.HAB_DATESORTIE >= ? ");
            // The same date is used for both bounds: the lease started on or before it, and the
            // exit is on or after it.
            pstmt.setDate(1, Date.valueOf(date));
            pstmt.setDate(2, Date.valueOf(date));
            ResultSet rs = pstmt.executeQuery();
            if (rs.next()) {
                nombre = rs.getInt("NOMBRE");
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return nombre;
    }

    /**
     * Gives every tenant without a RUM (direct-debit mandate reference) the one Locataire.getRum
     * builds, and stores it.
     */
    public void genererRUMS() {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // Both NULL and empty RUMs are selected. The UPDATE is prepared once and reused for
            // every row while the SELECT's result set stays open on the same connection. Only the
            // number is set on the Locataire passed to getRum.
            PreparedStatement pstmt = connect.prepareStatement(" SELECT PER_NUM FROM T_LOCATAIRE_LOC "
                    + " WHERE LOC_RUM IS NULL OR LOC_RUM = '' ");
            PreparedStatement pstmt2 = connect.prepareStatement(" UPDATE T_LOCATAIRE_LOC SET LOC_RUM = ? WHERE PER_NUM = ? ");
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                Locataire loc = new Locataire();
                loc.setNum(rs.getInt("PER_NUM"));
                pstmt2.setString(1, loc.getRum());
                pstmt2.setInt(2, loc.getNum());
                pstmt2.executeUpdate();
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
    }

    /**
     * Rebuilds PER_DOSSIER of the active tenants: a main tenant's folder is under the folder of its
     * last lot (Personne.majDossier with its code), a co-tenant's under its main tenant's folder
     * plus "colocs", with the main tenant's code.
     */
    public void updateDossier() {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // The inner joins keep only active main tenants that have at least one occupation,
            // each with the lot of its latest exit date. A tenant with no occupation keeps its
            // current PER_DOSSIER.
            PreparedStatement pstmt = connect.prepareStatement(" SELECT PER.PER_NUM, PER.PER_IDSOCIETE, PER.PER_NOM, LOC.LOC_CODE, LOT.LOT_DOSSIER "
                    + " FROM T_PERSONNE_PER PER "
                    + " INNER JOIN T_LOCATAIRE_LOC LOC ON LOC.PER_NUM = PER.PER_NUM "
                    + " INNER JOIN T_HABITER_HAB HAB ON HAB.PER_NUM = PER.PER_NUM "
                    + " AND HAB.HAB_DATESORTIE = ( SELECT MAX(HAB2.HAB_DATESORTIE) FROM T_HABITER_HAB HAB2 WHERE HAB2.PER_NUM = PER.PER_NUM ) "
                    + " INNER JOIN T_LOT_LOT LOT ON LOT.LOT_NUM = HAB.LOT_NUM "
                    + " WHERE PER.PER_ACTIF = TRUE "
                    + " AND PER.PER_PERPRINCIPALE IS NULL ");
            PreparedStatement pstmt2 = connect.prepareStatement(" UPDATE T_PERSONNE_PER SET PER_DOSSIER = ? WHERE PER_NUM = ? ");
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                Personne obj = new Personne();
                obj.setNum(rs.getInt("PER_NUM"));
                obj.setIdSociete(rs.getString("PER_IDSOCIETE"));
                obj.setNom(rs.getString("PER_NOM"));
                obj.majDossier(rs.getString("LOT_DOSSIER"), rs.getString("LOC_CODE"));
                pstmt2.setString(1, obj.getDossier());
                pstmt2.setInt(2, obj.getNum());
                pstmt2.executeUpdate();

                // Co-tenants are read by the main tenant's number. Their folder is built from the
                // folder obj has just received, so this loop must run after obj.majDossier.
                // PersonneDAO opens its own connection inside the loop.
                for (Personne coloc : DAOFactory.getPersonneDAO().getListeObjBy(obj.getNum())) {
                    coloc.majDossier(obj.getDossier() + File.separator + "colocs", rs.getString("LOC_CODE"));
                    pstmt2.setString(1, coloc.getDossier());
                    pstmt2.setInt(2, coloc.getNum());
                    pstmt2.executeUpdate();
                }
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
    }

    /**
     * Copies the coordinates of each tenant (name, first name, address, quality) into its
     * quittancement data, and returns the message shown to the user.
     */
    public String updateDonneesQuittancement() {
        String message;
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // Each pair gives the target column in T_LOCATAIRE_LOC first, then the source column
            // in T_PERSONNE_PER. Adding a pair adds one correlated subquery to the SET list.
            String[][] correspondances = {
                {"LOC_NOMQUITTAN", "PER_NOM"}, {"LOC_PRENOMQUITTAN", "PER_PRENOM"},
                {"LOC_ADRESSE1QUITTAN", "PER_ADRESSE1"}, {"LOC_ADRESSE2QUITTAN", "PER_ADRESSE2"},
                {"LOC_ADRESSE3QUITTAN", "PER_ADRESSE3"}, {"LOC_CPQUITTAN", "PER_CP"},
                {"LOC_VILLEQUITTAN", "PER_VILLE"}, {"LOC_PAYSQUITTAN", "PER_PAYS"}, {"QUA_NUM", "QUA_NUM"}
            };
            // There is no WHERE clause, so every tenant row is rewritten, archived ones included.
            // The first pair produces "LOC_NOMQUITTAN = ( SELECT PER.PER_NOM FROM T_PERSONNE_PER
            // PER WHERE PER.PER_NUM = LOC.PER_NUM )".
            StringBuilder sql = new StringBuilder(" UPDATE T_LOCATAIRE_LOC LOC SET ");
            for (int i = 0; i < correspondances.length; i++) {
                sql.append(i > 0 ? ", " : "").append(correspondances[i][0])
                        .append(" = ( SELECT PER.").append(correspondances[i][1])
                        .append(" FROM T_PERSONNE_PER PER WHERE PER.PER_NUM = LOC.PER_NUM ) ");
            }
            // executeUpdate returns the number of tenant rows changed, and that number goes into
            // the message.
            int nb = connect.prepareStatement(sql.toString()).executeUpdate();
            message = "Données de quittancement mises à jour pour " + nb + " locataire(s).";
        } catch (Exception e) {
            ExceptionManager.showException(e);
            // After the error is shown, a failure text is still returned, so the caller always
            // receives a message.
            message = "La mise à jour des données de quittancement a échoué.";
        } finally {
            connexionH2.closeConnection();
        }
        return message;
    }

    // ------------------------------------------------------------------ lecture et écriture

    /**
     * Binds the COLONNES_LOC values of obj from index 1 and returns the next free index.
     */
    private int remplirParametres(PreparedStatement pstmt, Locataire obj) throws SQLException {
        int i = 1;
        pstmt.setString(i++, obj.getCode());
        pstmt.setString(i++, obj.getMoisRevision());
        // A tenant with no period is stored as monthly. lireLocataire applies the same default
        // when it reads a NULL period.
        pstmt.setInt(i++, obj.getMoisQuittancement() != null ? obj.getMoisQuittancement().getNum() : Periode.MENSUEL.getNum());
        pstmt.setInt(i++, obj.getPeriodiciteAnnuelleRevision());
        pstmt.setInt(i++, obj.getAnneeDerniereRevision());
        pstmt.setBoolean(i++, obj.isNoReviserLoyer());
        pstmt.setBoolean(i++, obj.isRevisionDepotGarantie());
        pstmt.setBoolean(i++, obj.isEtudiant());
        // decimal and date pass null through unchanged, so an empty amount or date is written as
        // SQL NULL.
        pstmt.setBigDecimal(i++, decimal(obj.getDepotGarantiePro()));
        pstmt.setBigDecimal(i++, decimal(obj.getDepotGarantieAge()));
        pstmt.setString(i++, obj.getNomQuittan());
        pstmt.setString(i++, obj.getPrenomQuittan());
        pstmt.setString(i++, obj.getAdresse1Quittan());
        pstmt.setString(i++, obj.getAdresse2Quittan());
        pstmt.setString(i++, obj.getAdresse3Quittan());
        pstmt.setString(i++, obj.getCPQuittan());
        pstmt.setString(i++, obj.getVilleQuittan());
        pstmt.setString(i++, obj.getPaysQuittan());
        // A quality number of 0 counts as no quality and is stored as NULL, like the organisme
        // further down.
        if (obj.getLaQualiteQuittan() != null && obj.getLaQualiteQuittan().getNum() != 0) {
            pstmt.setInt(i++, obj.getLaQualiteQuittan().getNum());
        } else {
            pstmt.setNull(i++, Types.INTEGER);
        }
        pstmt.setBoolean(i++, obj.isEditionAvisEcheanceAuto());
        pstmt.setBoolean(i++, obj.isEditionQuittanceAuto());
        pstmt.setBoolean(i++, obj.isEnvoiQuittancesAvisMail());
        pstmt.setBoolean(i++, obj.isPaieTermeEchu());
        pstmt.setBoolean(i++, obj.isIndemniteOccu());
        pstmt.setBoolean(i++, obj.isContentieux());
        pstmt.setString(i++, obj.getTitreAvisEcheanceQuittance());
        pstmt.setString(i++, obj.getLocPrecedent());
        pstmt.setBigDecimal(i++, decimal(obj.getLoyerLocPrecedent()));
        pstmt.setDate(i++, date(obj.getDateDebutBailLocPrecedent()));
        pstmt.setDate(i++, date(obj.getDateDernierReglementLocPrecedent()));
        pstmt.setString(i++, obj.getAssRef());
        pstmt.setDate(i++, date(obj.getAssDateAdh()));
        pstmt.setDate(i++, date(obj.getAssDateFin()));
        pstmt.setBoolean(i++, obj.isAssPassGRL());
        // The "Pas d'organisme" entry has number 0 and is stored as NULL.
        if (obj.getOrganisme() != null && obj.getOrganisme().getNum() != 0) {
            pstmt.setInt(i++, obj.getOrganisme().getNum());
        } else {
            pstmt.setNull(i++, Types.INTEGER);
        }
        pstmt.setString(i++, obj.getNumAllocataire());
        pstmt.setBigDecimal(i++, decimal(obj.getMontantVerseParOrga()));
        pstmt.setBoolean(i++, obj.isAgencePayeeParOrga());
        pstmt.setInt(i++, obj.getJourPrelevement());
        pstmt.setBigDecimal(i++, decimal(obj.getPourcentageColoc()));
        // This is the 41st value, the second to last. The setters must follow the order of
        // COLONNES_LOC exactly; two swapped text columns would be written to each other's place
        // without any error.
        pstmt.setString(i++, obj.getRum());
        pstmt.setDate(i++, date(obj.getDateSignatureMandatPrelevement()));
        // Here i is 43, one past the 42 bound columns.
        return i;
    }

    /**
     * Builds a tenant from a row of SELECT_LOCATAIRE. Missing dates become UtilForm.DATEMIN (or
     * DATEMAX for the end of the insurance adhesion) through the setters.
     */
    private Locataire lireLocataire(ResultSet rs) throws SQLException {
        Locataire loc = new Locataire();
        loc.setNum(rs.getInt("PER_NUM"));
        loc.setIdSociete(rs.getString("PER_IDSOCIETE"));
        loc.setNom(rs.getString("PER_NOM"));
        loc.setPrenom(rs.getString("PER_PRENOM"));
        loc.setProfession(rs.getString("PER_PROFESSION"));
        loc.setSiretTVA(rs.getString("PER_SIRETTVA"));
        loc.setLieuNaissance(rs.getString("PER_LIEUNAISSANCE"));
        loc.setAdresse1(rs.getString("PER_ADRESSE1"));
        loc.setAdresse2(rs.getString("PER_ADRESSE2"));
        loc.setAdresse3(rs.getString("PER_ADRESSE3"));
        loc.setCP(rs.getString("PER_CP"));
        loc.setVille(rs.getString("PER_VILLE"));
        loc.setPays(rs.getString("PER_PAYS"));
        loc.setTel1(rs.getString("PER_TEL1"));
        loc.setTel2(rs.getString("PER_TEL2"));
        loc.setTel3(rs.getString("PER_TEL3"));
        loc.setTel4(rs.getString("PER_TEL4"));
        loc.setLabelTel1(rs.getString("PER_LABELTEL1"));
        loc.setLabelTel2(rs.getString("PER_LABELTEL2"));
        loc.setLabelTel3(rs.getString("PER_LABELTEL3"));
        loc.setLabelTel4(rs.getString("PER_LABELTEL4"));
        loc.setEmail1(rs.getString("PER_EMAIL1"));
        loc.setEmail2(rs.getString("PER_EMAIL2"));
        loc.setEmail3(rs.getString("PER_EMAIL3"));
        loc.setEmail4(rs.getString("PER_EMAIL4"));
        loc.setRemarque(rs.getString("PER_REMARQUE"));
        loc.setDossier(rs.getString("PER_DOSSIER"));
        loc.setDateNaissance(lireDate(rs, "PER_DATENAISSANCE"));
        loc.setNomNaissance(rs.getString("PER_NOMNAISSANCE"));
        loc.setActif(rs.getBoolean("PER_ACTIF"));
        // Only the agency number is known from this row. find replaces it with the full agency
        // afterwards.
        loc.setAgence(new Agence(rs.getInt("AGE_NUM")));
        int numPrincipal = rs.getInt("PER_PERPRINCIPALE");
        // getInt returns 0 for NULL, so wasNull has to be checked immediately after it. Either
        // NULL or 0 leaves personnePrincipale unset, which marks a main tenant.
        if (!rs.wasNull() && numPrincipal != 0) {
            Locataire principal = new Locataire();
            principal.setNum(numPrincipal);
            loc.setPersonnePrincipale(principal);
        }
        // Because of the left joins, a person with no quality or payment type gives number 0 and
        // null labels here. A Qualite and a TypePaiement are built anyway.
        loc.setQualite(new Qualite(rs.getInt("QUA_NUM"), rs.getString("QUA_LIB"), rs.getString("QUA_LIBLONG")));
        loc.setTypePaiement(new TypePaiement(rs.getInt("TPP_NUM"), rs.getString("TPP_LIB"), rs.getInt("TPP_POS"), rs.getString("TPP_TYPE")));

        loc.setCode(rs.getString("LOC_CODE"));
        loc.setMoisRevision(rs.getString("LOC_MOISREVISION"));
        int moisQuittancement = rs.getInt("LOC_MOISQUITTANCEMENT");
        // wasNull refers to the period column read just before, and a NULL period means monthly.
        // Any other value is mapped through Periode.correspondanceBase.
        loc.setMoisQuittancement(rs.wasNull() ? Periode.MENSUEL : Periode.correspondanceBase(moisQuittancement));
        loc.setPeriodiciteAnnuelleRevision(rs.getInt("LOC_PERIODICITEANNUELLEREVISION"));
        loc.setAnneeDerniereRevision(rs.getInt("LOC_ANNEEDERNIEREREVISION"));
        loc.setNoReviserLoyer(rs.getBoolean("LOC_NOREVISERLOYER"));
        loc.setRevisionDepotGarantie(rs.getBoolean("LOC_REVISIONDEPOTGARANTIE"));
        loc.setEtudiant(rs.getBoolean("LOC_ETUDIANT"));
        loc.setDepotGarantiePro(new BigDecimalCompta(rs.getBigDecimal("LOC_DEPOTGARANTIEPRO")));
        loc.setDepotGarantieAge(new BigDecimalCompta(rs.getBigDecimal("LOC_DEPOTGARANTIEAGE")));
        loc.setNomQuittan(rs.getString("LOC_NOMQUITTAN"));
        loc.setPrenomQuittan(rs.getString("LOC_PRENOMQUITTAN"));
        loc.setAdresse1Quittan(rs.getString("LOC_ADRESSE1QUITTAN"));
        loc.setAdresse2Quittan(rs.getString("LOC_ADRESSE2QUITTAN"));
        loc.setAdresse3Quittan(rs.getString("LOC_ADRESSE3QUITTAN"));
        loc.setCPQuittan(rs.getString("LOC_CPQUITTAN"));
        loc.setVilleQuittan(rs.getString("LOC_VILLEQUITTAN"));
        loc.setPaysQuittan(rs.getString("LOC_PAYSQUITTAN"));
        loc.setLaQualiteQuittan(new Qualite(rs.getInt("LOCQUA_NUM"), rs.getString("LOCQUA_LIB"), rs.getString("LOCQUA_LIBLONG")));
        loc.setEditionAvisEcheanceAuto(rs.getBoolean("LOC_EDITIONAVISECHEANCEAUTO"));
        loc.setEditionQuittanceAuto(rs.getBoolean("LOC_EDITIONQUITTANCEAUTO"));
        loc.setEnvoiQuittancesAvisMail(rs.getBoolean("LOC_ENVOIQUITTANCESAVISMAIL"));
        loc.setPaieTermeEchu(rs.getBoolean("LOC_PAIETERMEECHU"));
        loc.setIndemniteOccu(rs.getBoolean("LOC_INDEMNITEOCCU"));
        loc.setContentieux(rs.getBoolean("LOC_CONTENTIEUX"));
        loc.setTitreAvisEcheanceQuittance(rs.getString("LOC_TITREAVISECHEANCEQUITTANCE"));
        loc.setLocPrecedent(rs.getString("LOC_LOCPRECEDENT"));
        loc.setLoyerLocPrecedent(new BigDecimalCompta(rs.getBigDecimal("LOC_LOYERLOCPRECEDENT")));
        loc.setDateDebutBailLocPrecedent(lireDate(rs, "LOC_DATEDEBUTBAILLOCPRECEDENT"));
        loc.setDateDernierReglementLocPrecedent(lireDate(rs, "LOC_DATEDERNIERREGLOCPRECEDENT"));
        loc.setAssRef(rs.getString("LOC_ASSREF"));
        loc.setAssDateAdh(lireDate(rs, "LOC_ASSDATEADH"));
        loc.setAssDateFin(lireDate(rs, "LOC_ASSDATEFIN"));
        loc.setAssPassGRL(rs.getBoolean("LOC_ASSPASSGRL"));
        // No organisme gives the number-0 organisme that the form maps to "Pas d'organisme".
        loc.setOrganisme(new Organisme(rs.getInt("ORG_NUM"), rs.getString("ORG_NOM")));
        loc.setNumAllocataire(rs.getString("LOC_NUMALLOCATAIRE"));
        loc.setMontantVerseParOrga(new BigDecimalCompta(rs.getBigDecimal("LOC_MONTANTVERSEPARORGA")));
        loc.setAgencePayeeParOrga(rs.getBoolean("LOC_AGENCEPAYEEPARORGA"));
        loc.setJourPrelevement(rs.getInt("LOC_JOURPRELEVEMENT"));
        loc.setPourcentageColoc(new BigDecimalCompta(rs.getBigDecimal("LOC_POURCENTAGECOLOC")));
        loc.setRum(rs.getString("LOC_RUM"));
        LocalDate dateSignature = lireDate(rs, "LOC_DATESIGNATUREMANDATPRELEVEMENT");
        loc.setDateSignatureMandatPrelevement(dateSignature != null ? dateSignature : UtilForm.DATEMIN);
        // The display text is set from toString once every field is filled in. Some callers, such
        // as getListeLocByLot, overwrite it afterwards.
        loc.setAffichageProperty(loc.toString());
        return loc;
    }

    /**
     * Runs SELECT_LOCATAIRE with the given end of query; param, when not null, is bound as its
     * only parameter.
     */
    private List<Locataire> lireLocataires(String finRequete, Integer param) {
        List<Locataire> listDATA = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(SELECT_LOCATAIRE + finRequete);
            // Queries without a placeholder pass null, and queries with exactly one pass its
            // value. A query needing two or more parameters cannot be run through this method.
            if (param != null) {
                pstmt.setInt(1, param);
            }
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                listDATA.add(lireLocataire(rs));
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    /**
     * Works like lireLocataires but reads only the number, company id, name, first name and code.
     * The WHERE text is placed before a fixed ORDER BY on the name, so it must not contain an
     * ORDER BY of its own.
     */
    private List<MyIdentifiant> lireIdentifiants(String where, Integer param) {
        List<MyIdentifiant> listDATA = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(" SELECT PER.PER_NUM, PER.PER_IDSOCIETE, PER.PER_NOM, "
                    + " PER.PER_PRENOM, LOC.LOC_CODE "
                    + " FROM T_LOCATAIRE_LOC LOC "
                    + " INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = LOC.PER_NUM "
                    + where
                    + " ORDER BY UPPER(PER.PER_NOM), PER.PER_PRENOM ");
            if (param != null) {
                pstmt.setInt(1, param);
            }
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                listDATA.add(lireIdentifiant(rs));
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    /**
     * Copies one row into an identifier: PER_NUM goes to both num and perNum, LOC_CODE to both
     * code and locCode. The row must contain PER_NUM, PER_IDSOCIETE, PER_NOM, PER_PRENOM and
     * LOC_CODE, which both lireIdentifiants and getListeByProprio select.
     */
    private MyIdentifiant lireIdentifiant(ResultSet rs) throws SQLException {
        MyIdentifiant identifiant = new MyIdentifiant();
        identifiant.setNum(rs.getInt("PER_NUM"));
        identifiant.setPerNum(rs.getInt("PER_NUM"));
        identifiant.setIdSociete(rs.getString("PER_IDSOCIETE"));
        identifiant.setCode(rs.getString("LOC_CODE"));
        identifiant.setLocCode(rs.getString("LOC_CODE"));
        identifiant.setPerNom(rs.getString("PER_NOM") + " " + rs.getString("PER_PRENOM"));
        identifiant.setAffichage("N°: " + rs.getString("LOC_CODE") + " - " + rs.getString("PER_NOM") + " " + rs.getString("PER_PRENOM"));
        return identifiant;
    }

    /**
     * Credit minus debit of every tenant's lines on the favourite account of the category, by
     * LEC_CODELOCATAIRE. Empty when the category has no favourite account.
     */
    private Map<String, BigDecimalCompta> getSoldesParCode(ListeCategorieCompte categorie) {
        Map<String, BigDecimalCompta> soldes = new HashMap<>();
        // The favourite account comes from CategorieCompteDAO. When it is null, no Compta
        // connection is opened at all.
        PlanComptable compte = DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(categorie);
        if (compte == null) {
            return soldes;
        }
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("Compta");
            // Lines are grouped by tenant code, so the map holds one balance per code, and lines
            // without a code are left out. For example, credits of 300 and 100 with a debit of 50
            // give a balance of 350.
            PreparedStatement pstmt = connect.prepareStatement(" SELECT LEC_CODELOCATAIRE, "
                    + " SUM(LEC_MONTANTCREDIT) - SUM(LEC_MONTANTDEBIT) AS SOLDE "
                    + " FROM T_LIGNEECRITURE_LEC "
                    + " WHERE PCO_NUM = ? "
                    + " AND LEC_CODELOCATAIRE IS NOT NULL "
                    + " GROUP BY LEC_CODELOCATAIRE ");
            pstmt.setInt(1, compte.getNumPlanComptable());
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                soldes.put(rs.getString("LEC_CODELOCATAIRE"), new BigDecimalCompta(rs.getBigDecimal("SOLDE")));
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return soldes;
    }

    /**
     * Credit minus debit of the ledger accounts of every person (T_PLANCOMPTABLE_PCO.PER_NUM).
     */
    private Map<Integer, BigDecimalCompta> getSoldesComptes() {
        Map<Integer, BigDecimalCompta> soldes = new HashMap<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("Compta");
            // Lines are grouped by the person who owns the account, across all of that person's
            // accounts, so a tenant with two accounts gets their combined balance. Lines on
            // accounts with no PER_NUM are ignored.
            PreparedStatement pstmt = connect.prepareStatement(" SELECT PCO.PER_NUM, "
                    + " SUM(LEC.LEC_MONTANTCREDIT) - SUM(LEC.LEC_MONTANTDEBIT) AS SOLDE "
                    + " FROM T_LIGNEECRITURE_LEC LEC "
                    + " INNER JOIN T_PLANCOMPTABLE_PCO PCO ON PCO.PCO_NUM = LEC.PCO_NUM "
                    + " WHERE PCO.PER_NUM IS NOT NULL "
                    + " GROUP BY PCO.PER_NUM ");
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                soldes.put(rs.getInt("PER_NUM"), new BigDecimalCompta(rs.getBigDecimal("SOLDE")));
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return soldes;
    }

    /**
     * Converts a SQL date to a LocalDate, returning null for a NULL column instead of calling
     * toLocalDate on null.
     */
    private static LocalDate lireDate(ResultSet rs, String colonne) throws SQLException {
        Date date = rs.getDate(colonne);
        return date != null ? date.toLocalDate() : null;
    }

    /**
     * The reverse of lireDate: null stays null, so setDate writes SQL NULL.
     */
    private static Date date(LocalDate date) {
        return date != null ? Date.valueOf(date) : null;
    }

    /**
     * Unwraps an amount for setBigDecimal, with null staying null.
     */
    private static BigDecimal decimal(BigDecimalCompta montant) {
        return montant != null ? montant.toBigDecimal() : null;
    }
}

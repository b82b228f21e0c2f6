/*
 * Copies the tenants of one lot from the old "gestdata" database into the current model. goRecup
 * reads each rental period row for the old lot code. For each one it loads the tenant row joined
 * with its lease type and indices, and recuperationLocataire builds and persists a lease, a
 * tenant, an accounting account, a bank account and a Habiter link, in that order. The lease type
 * is resolved or created before the lease is saved, because the index lookup later reads the lease
 * type's index type. The remarqueError buffer is replaced for every tenant and shared through
 * ToolsDAO.remarqueError, and its contents are appended to the tenant's remark. Each tenant also
 * gets a document folder, filled from the old folder when that option is on.
 */
package fr.evlanex.data.locataire;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.DirTools;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.data.access.Connexion;
import fr.evlanex.data.organisme.RecuperationOrganismeDAO;
import fr.evlanex.data.parametre.ParametreController;
import fr.evlanex.data.recuperation.RecuperationController;
import fr.evlanex.data.tools.ToolsDAO;
import fr.evlanex.gestion.DAOFactories.DAOComptaFactory;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.bail.Bail;
import fr.evlanex.gestion.compteBancaire.CompteBancaire;
import fr.evlanex.gestion.habiter.Habiter;
import fr.evlanex.gestion.indice.Indice;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.organisme.Organisme;
import fr.evlanex.gestion.parametre.Qualite;
import fr.evlanex.gestion.parametre.TypeBail;
import fr.evlanex.gestion.parametre.TypeIndice;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.periode.Periode;
import fr.evlanex.gestion.planComptable.PlanComptable;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class RecuperationLocataireDAO {
    /**
     * Database name read once per instance; it forms one level of the tenant folder path built in
     * recuperationLocataire.
     */
    private final String societe = ConnexionH2.getNameDB();
    private final DAO<Locataire> myLocataireDao = DAOFactory.getLocataireDAO();
    private final DAO<Habiter> myHabiterDao = DAOFactory.getHabiterDAO();
    private final DAO<Bail> myBailDao = DAOFactory.getBailDAO();
    private final DAO<TypeBail> myTypeBailDao = DAOFactory.getTypeBailDAO();
    private final DAO<Indice> myIndiceDao = DAOFactory.getIndiceDAO();
    private final DAO<PlanComptable> myPlanComptableDao = DAOComptaFactory.getPlanComptableDAO();
    private final DAO<CompteBancaire> myCompteBancaireDao = DAOFactory.getCompteBancaireDAO();
    /**
     * Per-tenant message buffer, replaced at the start of each recuperationLocataire and also
     * published through the static ToolsDAO.remarqueError field, so an instance should process one
     * tenant at a time.
     */
    private StringBuilder remarqueError;

    /**
     * Returns a text report with one line per tenant copied. It is empty when the lot has no
     * rental period. Any exception stops the loop and is thrown to the caller. Tenants already saved
     * stay saved.
     */
    public String goRecup(Lot myLot, String ancienCodeLot) throws Exception {
        // Sorting by old tenant number sets the order of the lines in the returned report.
        String sqlPeriodeLocation = "SELECT * FROM TPeriodeLocation WHERE [N°Lot] = ? ORDER BY [N°Locataire]";
        // TIndice is joined three times, so several column names repeat; that is why some columns
        // are later read by position (156, 167, 174). Because the joins are INNER, a tenant whose
        // lease or index references find no match returns no row and is skipped without a report
        // line.
        String sqlLocataire = "SELECT * FROM TLocataire LOC "
                + "INNER JOIN TTypeBail TPB ON TPB.[N°Bail] = LOC.[N°Bail]  "
                + "INNER JOIN TIndice IND ON IND.[N°Bail] = TPB.[N°Bail] "
                + "INNER JOIN TIndice INDE ON INDE.[N°Indice] = LOC.Indice  "
                + "INNER JOIN TIndice INDR ON INDR.[N°Indice] = LOC.IndiceDentree "
                + "WHERE [N°Locataire] = ? ";
        StringBuilder locatairesRecuperes = new StringBuilder();
        // A single connection serves both queries; the period result set stays open and positioned
        // while each tenant query runs, because recuperationLocataire reads dates from the current
        // period row.
        try (Connection con = Connexion.getCon("gestdata")) {
            try (PreparedStatement pstmtPeriodeLocation = con.prepareStatement(sqlPeriodeLocation)) {
                pstmtPeriodeLocation.setString(1, ancienCodeLot);
                try (ResultSet rsPeriodeLocation = pstmtPeriodeLocation.executeQuery()) {
                    while (rsPeriodeLocation.next()) {
                        String ancienCodeLocataire = rsPeriodeLocation.getString("N°Locataire");
                        // Period rows whose tenant code is the string "0" are skipped.
                        if (!"0".equals(ancienCodeLocataire)) {
                            try (PreparedStatement pstmtLocataire = con.prepareStatement(sqlLocataire)) {
                                pstmtLocataire.setString(1, ancienCodeLocataire);
                                try (ResultSet rsLocataire = pstmtLocataire.executeQuery()) {
                                    // Only the first joined row is used; further rows produced by
                                    // the index joins are ignored.
                                    if (rsLocataire.next()) {
                                        //On créé un locataire
                                        Locataire myLocataire = recuperationLocataire(myLot, rsLocataire, rsPeriodeLocation);
                                        //On l'ajoute a la fin de la chaine de caractère
                                        locatairesRecuperes.append(" \n  - Locataire ");
                                        locatairesRecuperes.append(ancienCodeLocataire);
                                        locatairesRecuperes.append(" vers ");
                                        // Appends the tenant's toString, giving lines such as " \n
                                        // - Locataire 12 vers " followed by the new tenant's text.
                                        locatairesRecuperes.append(myLocataire);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // The trace is printed here and the same exception is rethrown, so the caller sees the
            // original failure.
            ex.printStackTrace();
            throw ex;
        }
        return locatairesRecuperes.toString();
    }

    /**
     * Builds and saves everything for one period row. Tenant fields are filled first, then the
     * lease and its type, the organism, then the tenant is created, followed by its account, bank
     * account and the Habiter link with its indices. It also changes the availability date on the
     * Lot passed in, which this class does not save.
     */
    private Locataire recuperationLocataire(Lot myLot, ResultSet rsLocataire, ResultSet rsPeriodeLocation) throws Exception {
        Locataire myLocataire = new Locataire();
        // Resetting the buffer before any ToolsDAO call keeps messages from the previous tenant
        // out of this tenant's remark.
        remarqueError = new StringBuilder();
        ToolsDAO.remarqueError = remarqueError;
        // The new code is set first because both the stored folder name and the created directory
        // are built from it.
        myLocataire.setCode(DAOFactory.getLocataireDAO().getCodeLocataire(myLot.getCode()));

        /**
         * Les trois premiers caractères du nom peuvent marquer un locataire inactif
         */
        String nom = rsLocataire.getString("Nom") != null ? rsLocataire.getString("Nom").trim().toUpperCase() : "";
        if (nom.length() >= 3 && ParametreController.caracteresInactifs.equals(nom.substring(0, 3))) {
            nom = nom.substring(3, nom.length());
            myLocataire.setActif(false);
        }
        // Collapses runs of spaces, for example "LE  GALL " becomes "LE GALL".
        nom = nom.trim().replaceAll(" +", " ");
        // Every copied tenant gets society id "R", the same letter used as the "R_" prefix of its
        // folder name.
        myLocataire.setIdSociete("R");
        myLocataire.setNom(ToolsDAO.convertLength(nom, 50));
        String prenom = (ToolsDAO.convertLength(rsLocataire.getString("Prenom"), 50));
        /**
         * Supprime les espace en trop
         */
        prenom = prenom.trim().replaceAll(" +", " ");
        myLocataire.setPrenom(prenom);
        /*
        Adresse du Locataire
         */
        String adresse3 = "";
        String adresse2 = "";
        String adresse1 = "";
        String adresseComplete = rsLocataire.getString("Adresse");
        if (adresseComplete != null && adresseComplete.length() > 0) {
            if (adresseComplete.length() > 100) {
                if (adresseComplete.length() > 200) {
                    adresse3 = adresseComplete.substring(200, adresseComplete.length());
                    adresse2 = adresseComplete.substring(100, 200);
                    adresse1 = adresseComplete.substring(0, 100);
                } else {
                    adresse2 = adresseComplete.substring(100, adresseComplete.length());
                    adresse1 = adresseComplete.substring(0, 100);
                }
            } else {
                adresse1 = (adresseComplete.substring(0, adresseComplete.length()));
            }
        }
        // Profession comes only from the student flag: "Etudiant" when it is true, otherwise
        // empty.
        myLocataire.setProfession(rsLocataire.getBoolean("Etudiant") ? "Etudiant" : "");
        myLocataire.setSiretTVA(ToolsDAO.convertLength(rsLocataire.getString("siret"), 32));
        myLocataire.setDateNaissance(ToolsDAO.convertDateToLocalDate(rsLocataire.getDate("Date_Naissance")));
        myLocataire.setLieuNaissance(rsLocataire.getString("lieu_naissance") != null ? rsLocataire.getString("lieu_naissance").trim() : "");
        myLocataire.setAdresse1(adresse1);
        myLocataire.setAdresse2(adresse2);
        myLocataire.setAdresse3(adresse3);
        myLocataire.setCP(rsLocataire.getString("Code_Postal") != null ? rsLocataire.getString("Code_Postal").trim() : "");
        myLocataire.setVille(rsLocataire.getString("Ville") != null ? rsLocataire.getString("Ville").trim() : "");
        String tel1 = rsLocataire.getString("N°Tel");
        String tel2 = rsLocataire.getString("N°Tel_Prof");
        String tel3 = rsLocataire.getString("Portable");
        String tel4 = rsLocataire.getString("Portable_Prof");
        myLocataire.setTel1(ToolsDAO.convertLength(tel1, "N°Tel", 20));
        myLocataire.setTel2(ToolsDAO.convertLength(tel2, "N°Tel_Prof", 20));
        myLocataire.setTel3(ToolsDAO.convertLength(tel3, "Portable", 20));
        myLocataire.setTel4(ToolsDAO.convertLength(tel4, "Portable_Prof", 20));
        String email1 = rsLocataire.getString("Email");
        String email2 = rsLocataire.getString("Email_Prof");
        myLocataire.setEmail1(ToolsDAO.convertLength(email1, "Email", 100));
        myLocataire.setEmail2(ToolsDAO.convertLength(email2, "Email_Prof", 100));
        myLocataire.setPays(rsLocataire.getString("Pays") != null ? rsLocataire.getString("Pays").trim() : "");
        // The stored folder is relative to the lot folder. For example, lot folder "L1", code
        // "0005" and name "DUPONT" give "L1/R_0005_DUPONT". It must stay in step with the absolute
        // path created below.
        myLocataire.setDossier(myLot.getDossier() + File.separator + "R_" + myLocataire.getCode() + "_" + myLocataire.getNom());
        /*
        Les informations quittancements
         */
        myLocataire.setLaQualiteQuittan(getQualite(rsLocataire.getString("Quittance_Qual") != null ? rsLocataire.getString("Quittance_Qual").trim() : ""));
        String nomQuittan = rsLocataire.getString("Quittance_Nom") != null ? rsLocataire.getString("Quittance_Nom").trim().toUpperCase() : "";
        // The same inactive marker is stripped from the receipt name, but here it does not change
        // the tenant's active flag.
        if (nomQuittan.length() >= 3 && ParametreController.caracteresInactifs.equals(nomQuittan.substring(0, 3))) {
            nomQuittan = nomQuittan.substring(3, nomQuittan.length());
        }
        nomQuittan = nomQuittan.trim().replaceAll(" +", " ");
        myLocataire.setNomQuittan(ToolsDAO.convertLength(nomQuittan, 50));
        String prenomQuittan = (ToolsDAO.convertLength(rsLocataire.getString("Quittance_Prenom"), 50));
        /**
         * Supprime les espace en trop
         */
        prenomQuittan = prenomQuittan.trim().replaceAll(" +", " ");
        myLocataire.setPrenomQuittan(prenomQuittan);
        /*
        Adresse de quittancement
         */
        String adresseQuittan3 = "";
        String adresseQuittan2 = "";
        String adresseQuittan1 = "";
        String adresseQuittanComplete = rsLocataire.getString("Quittance_Adresse");
        if (adresseQuittanComplete != null && adresseQuittanComplete.length() > 0) {
            if (adresseQuittanComplete.length() > 100) {
                if (adresseQuittanComplete.length() > 200) {
                    adresseQuittan3 = adresseQuittanComplete.substring(200, adresseQuittanComplete.length());
                    adresseQuittan2 = adresseQuittanComplete.substring(100, 200);
                    adresseQuittan1 = adresseQuittanComplete.substring(0, 100);
                } else {
                    adresseQuittan2 = adresseQuittanComplete.substring(100, adresseQuittanComplete.length());
                    adresseQuittan1 = adresseQuittanComplete.substring(0, 100);
                }
            } else {
                adresseQuittan1 = (adresseQuittanComplete.substring(0, adresseQuittanComplete.length()));
            }
        }
        myLocataire.setAdresse1Quittan(adresseQuittan1);
        myLocataire.setAdresse2Quittan(adresseQuittan2);
        myLocataire.setAdresse3Quittan(adresseQuittan3);
        myLocataire.setCPQuittan(rsLocataire.getString("Quittance_Code_Postal") != null ? rsLocataire.getString("Quittance_Code_Postal").trim() : "");
        myLocataire.setVilleQuittan(rsLocataire.getString("Quittance_Ville") != null ? rsLocataire.getString("Quittance_Ville").trim() : "");
        myLocataire.setPaysQuittan(rsLocataire.getString("Quittance_Pays") != null ? rsLocataire.getString("Quittance_Pays").trim() : "");
        myLocataire.setContentieux(rsLocataire.getBoolean("EnContentieux"));
        myLocataire.setEditionAvisEcheanceAuto(rsLocataire.getBoolean("Edition_Avis"));
        myLocataire.setEditionQuittanceAuto(rsLocataire.getBoolean("Quittance_Auto"));
        myLocataire.setEnvoiQuittancesAvisMail(rsLocataire.getBoolean("EnvoiAppelParMail"));
        myLocataire.setIndemniteOccu(rsLocataire.getBoolean("IndemniteOccup"));
        // These two fields have no source column and get fixed values.
        myLocataire.setPaieTermeEchu(false);
        myLocataire.setTitreAvisEcheanceQuittance("");

        // Of the previous-tenant fields, only the rent is copied; the name and dates are cleared.
        myLocataire.setLocPrecedent("");
        myLocataire.setLoyerLocPrecedent(new BigDecimalCompta(rsLocataire.getBigDecimal("LoyerLocPreced")));
        myLocataire.setDateDebutBailLocPrecedent(null);
        myLocataire.setDateDernierReglementLocPrecedent(null);

        myLocataire.setPeriodiciteAnnuelleRevision(rsLocataire.getInt("PeriodiciteRevisionLoyer"));
        myLocataire.setAnneeDerniereRevision(rsLocataire.getInt("AnneeDerniereRevision"));
        myLocataire.setNoReviserLoyer(rsLocataire.getBoolean("NePasMAJleLoyer"));
        myLocataire.setRevisionDepotGarantie(rsLocataire.getBoolean("ReviserDG"));
        myLocataire.setDepotGarantiePro(new BigDecimalCompta(rsLocataire.getBigDecimal("Caution_Proprietaire")));
        myLocataire.setDepotGarantieAge(UtilForm.convertStringToBigDecimalCompta(""));
        myLocataire.setAssRef(rsLocataire.getString("Assureur_N°Police"));

        // The insurance start date is not read from the old row; it is always UtilForm.DATEMIN.
        myLocataire.setAssDateAdh(UtilForm.DATEMIN);
        myLocataire.setAssDateFin(ToolsDAO.convertDateToLocalDate(rsLocataire.getDate("Assureur_Echeance")));
        myLocataire.setAssPassGRL(rsLocataire.getBoolean("passgrl"));

        /**
         * Créer le dossier du Locataire dans le dossier du lot
         */
        DirTools.CreateDirServer(Parametre.getMyInstance().getCheminDocuments() + File.separator + societe + File.separator + "Proprietaires" + File.separator + myLot.getDossier() + File.separator + "R_" + myLocataire.getCode() + "_" + myLocataire.getNom());
        // The copy runs only when the global recovery option is set and the tenant has an old
        // folder.
        if (RecuperationController.recupererDocuments) {
            // The Dossier column is relative to RecuperationController.cheminAncienDoc. A null
            // value, or a path that is not an existing directory, skips the copy.
            String cheminAncienDocLocataireCourant = rsLocataire.getString("Dossier");
            if (cheminAncienDocLocataireCourant != null
                    && new File(RecuperationController.cheminAncienDoc + File.separator + cheminAncienDocLocataireCourant).isDirectory()) {
                FileUtils.copyDirectory(
                        new File(RecuperationController.cheminAncienDoc + File.separator + cheminAncienDocLocataireCourant),
                        new File(Parametre.getMyInstance().getCheminDocuments() + File.separator + societe + File.separator + "Proprietaires" + File.separator + myLot.getDossier() + File.separator + "R_" + myLocataire.getCode() + "_" + myLocataire.getNom()));
            }
        }

        myLocataire.setLaQualite(getQualite(rsLocataire.getString("Qual") != null ? rsLocataire.getString("Qual").trim() : ""));
        setTypePaiement(myLocataire, rsLocataire);
        // The remark is the old remark followed by the messages gathered so far. Messages that
        // ToolsDAO adds after this snapshot, for example while the lease is built, do not reach
        // the remark.
        String remarque = rsLocataire.getString("Remarque");
        if (remarque != null) {
            remarque = remarque + remarqueError.toString();
        } else {
            remarque = remarqueError.toString();
        }
        myLocataire.setRemarque(remarque);

        Bail bail = creerBailLocataire(rsLocataire, rsPeriodeLocation);
        setQuittancementRevision(myLocataire, bail, rsLocataire);
        myBailDao.create(bail);
        // Starts from a placeholder organism numbered 1. The loop then takes the recovered
        // organism whose number equals NumOs, or the one numbered 1 when NumOs is 0. Since getInt
        // returns 0 for SQL NULL, a missing NumOs also selects organism 1.
        Organisme organismeVide = new Organisme(1, "Pas d'organisme");
        myLocataire.setOrganisme(organismeVide);
        for (Organisme organisme : RecuperationOrganismeDAO.getLesOrganismesRecuperes()) {
            if ((organisme.getNum() == rsLocataire.getInt("NumOs")) || ((0 == rsLocataire.getInt("NumOs")) && (organisme.getNum() == 1))) {
                myLocataire.setOrganisme(organisme);
                break;
            }
        }
        myLocataire.setMontantVerseParOrga(new BigDecimalCompta(rsLocataire.getDouble("Montant_APL")));
        myLocataire.setNumAllocataire(rsLocataire.getString("N°Allocataire"));
        myLocataire.setAgencePayeeParOrga(rsLocataire.getBoolean("APL"));
        /*
        Création du locataire
         */
        myLocataire = myLocataireDao.create(myLocataire);
        /*
        Ajoute plan Comptable
         */
        createPlanComptable(myLocataire);
        /*
        Compte Ban
         */
        createCompteBancaire(myLocataire, rsLocataire);
        Habiter habiter = creerHabiter(myLocataire, myLot, bail);
        habiter.setLoyerEntree(new BigDecimalCompta(rsLocataire.getBigDecimal("LoyerEntrée")));
        habiter.setLoyerSortie(new BigDecimalCompta(BigDecimal.ZERO));
        //Les indices
        List<Indice> listeIndices = myIndiceDao.getListeObjBy(bail.getLeTypeBail().getLeTypeIndice().getNum());
        // These positional reads depend on the exact column order of SELECT * across the five
        // joined tables; changing the query's tables or joins shifts them. Both values must be
        // non-null, because trim is called on them below.
        String libIndiceEntree = rsLocataire.getString(167);
        String libIndiceCourant = rsLocataire.getString(174);
        Indice myIndiceEntree = null;
        Indice myIndiceCourant = null;
        for (Indice indiceEntree : listeIndices) {
            // Builds a label such as "2etrim19" from a quarter of 2 and year 2019. The old label
            // "2e Trim 19" is trimmed, stripped of spaces and lower-cased to the same string. The
            // year must have at least four digits, or substring throws.
            String indiceEntreeLib = indiceEntree.getTrimestre() + "etrim" + Integer.toString(indiceEntree.getAnnee()).substring(2, 4);
            if (indiceEntreeLib.equals(libIndiceEntree.trim().replaceAll(" ", "").toLowerCase())) {
                myIndiceEntree = indiceEntree;
                break;
            }
        }

        for (Indice indiceCourant : listeIndices) {
            String indiceCourantLib = indiceCourant.getTrimestre() + "etrim" + Integer.toString(indiceCourant.getAnnee()).substring(2, 4);
            if (indiceCourantLib.equals(libIndiceCourant.trim().replaceAll(" ", "").toLowerCase())) {
                myIndiceCourant = indiceCourant;
                break;
            }
        }

        // When the current index label matches nothing, the index with id 1 is used; an unmatched
        // entry index then falls back to the current one.
        if (myIndiceCourant == null) {
            myIndiceCourant = myIndiceDao.find(1);
        }
        if (myIndiceEntree == null) {
            myIndiceEntree = myIndiceCourant;
        }
        habiter.setlIndiceEntree(myIndiceEntree);
        habiter.setLeDernierIndice(myIndiceCourant);
        // A missing end date or notice date becomes UtilForm.DATEMAX.
        habiter.setDateSortie(rsPeriodeLocation.getDate("Date_Fin") != null ? rsPeriodeLocation.getDate("Date_Fin").toLocalDate() : UtilForm.DATEMAX);
        habiter.setDateDebutPreavis(rsPeriodeLocation.getDate("Date_Preavis") != null ? rsPeriodeLocation.getDate("Date_Preavis").toLocalDate() : UtilForm.DATEMAX);
        habiter.setDateFinPreavis(null);

        myHabiterDao.create(habiter);
        // With several periods on one lot, the last one processed sets this date, and it stays
        // only on the in-memory Lot unless the caller saves it.
        myLot.setDateDisponibilite(rsPeriodeLocation.getDate("Date_Disponibilite") != null ? rsPeriodeLocation.getDate("Date_Disponibilite").toLocalDate() : UtilForm.DATEMIN);
        return myLocataire;
    }

    /**
     * Creates an auxiliary account under general account 418000. Its auxiliary number is the
     * tenant code and its label is the name followed by the first name, for example "DUPONT Jean".
     */
    private void createPlanComptable(Locataire myLocataire) {
        PlanComptable myPlanComptable = new PlanComptable();
        myPlanComptable.setNumCompteGeneral("418000");
        myPlanComptable.setNumCompteAuxiliaire(myLocataire.getCode());
        myPlanComptable.setType("A");
        myPlanComptable.setLib(myLocataire.getNom() + " " + myLocataire.getPrenom());
        myPlanComptable.setLocObligatoire(false);
        myPlanComptable.setLaPersonne(myLocataire);
        myPlanComptable.setActif(true);
        myPlanComptableDao.create(myPlanComptable);
    }

    /**
     * Null bank columns become empty strings. Spaces are removed from the IBAN after
     * convertLength, so "AB12 3456" is stored as "AB123456".
     */
    private void createCompteBancaire(Locataire myLocataire, ResultSet rsLocataire) throws Exception {
        CompteBancaire myCompteBan = new CompteBancaire();
        myCompteBan.setTitulaireCompte(rsLocataire.getString("TitulaireDuCpte") != null ? rsLocataire.getString("TitulaireDuCpte").trim() : "");
        myCompteBan.setBanque(rsLocataire.getString("Banque") != null ? rsLocataire.getString("Banque").trim() : "");
        myCompteBan.setCodeGuichet(rsLocataire.getString("Code_Guichet") != null ? rsLocataire.getString("Code_Guichet").trim() : "");
        myCompteBan.setCodeBanque(rsLocataire.getString("Code_Banque") != null ? rsLocataire.getString("Code_Banque").trim() : "");
        myCompteBan.setNumCompte(rsLocataire.getString("N°Compte") != null ? rsLocataire.getString("N°Compte").trim() : "");
        myCompteBan.setCleRIB(rsLocataire.getString("Cle_RIB") != null ? rsLocataire.getString("Cle_RIB").trim() : "");
        myCompteBan.setIBAN(ToolsDAO.convertLength(rsLocataire.getString("IBAN"), 50).replaceAll(" ", ""));
        myCompteBan.setBIC(ToolsDAO.convertLength(rsLocataire.getString("BIC"), 50));
        myCompteBan.setLaPersonne(myLocataire);
        myCompteBancaireDao.create(myCompteBan);
    }

    /**
     * Matching is exact and case-sensitive, so "MME" or any unknown text falls to the default 1,
     * the same as "Mr". A null argument would leave the number unset, but the callers pass ""
     * instead of null, which reaches the default.
     */
    private Qualite getQualite(String qual) {
        Qualite locQua = new Qualite();
        if (null != qual) {
            switch (qual) {
                case "Mme":
                    locQua.setNum(2);
                    break;
                case "Mr":
                    locQua.setNum(1);
                    break;
                case "M & Mme":
                    locQua.setNum(3);
                    break;
                case "S.C.I.":
                    locQua.setNum(7);
                    break;
                case "S.A.R.L.":
                    locQua.setNum(4);
                    break;
                case "E.U.R.L.":
                    locQua.setNum(5);
                    break;
                case "S.A.":
                    locQua.setNum(6);
                    break;
                default:
                    locQua.setNum(1);
                    break;
            }
        }

        return locQua;
    }

    /**
     * Virement true gives payment type 2, otherwise 1; a NULL column reads as false and gives 1.
     */
    private void setTypePaiement(Locataire myLocataire, ResultSet rsLocataire) throws Exception {
        TypePaiement typePai = new TypePaiement();
        boolean typePaiement = rsLocataire.getBoolean("Virement");
        if (typePaiement) {
            typePai.setNum(2);
        } else {
            typePai.setNum(1);
        }
        myLocataire.setLeTypePaiement(typePai);
    }

    private Bail creerBailLocataire(ResultSet rsLocataire, ResultSet rsPeriodeLocation) throws Exception {
        Bail myBail = new Bail();
        myBail.setDateSignature(ToolsDAO.convertDateToLocalDate(rsLocataire.getDate("DateSignatureBail")));
        // A missing start date becomes UtilForm.DATEMAX.
        myBail.setDateDebut(rsPeriodeLocation.getDate("Date_Debut") == null ? UtilForm.DATEMAX : rsPeriodeLocation.getDate("Date_Debut").toLocalDate());
        myBail.setDateFin(ToolsDAO.convertDateToLocalDate(rsLocataire.getDate("DateFinBail")));
        myBail.setEdlSortieConforme(rsLocataire.getBoolean("EDLdeSortieConforme"));
        // Pas de date de relance dans l'ancienne base, comme un champ relance laissé vide
        myBail.setDateRelance(null);
        return myBail;
    }

    private Habiter creerHabiter(Locataire loc, Lot lot, Bail bail) {
        Habiter myHabiter = new Habiter();
        myHabiter.setLeLocataire(loc);
        myHabiter.setLeLot(lot);
        myHabiter.setLeBail(bail);
        return myHabiter;
    }

    /**
     * Sets the tenant's revision month and billing period, and attaches to the lease an existing
     * or newly created lease type.
     */
    private void setQuittancementRevision(Locataire myLocataire, Bail myBail, ResultSet rsLocataire) throws Exception {

        int moisRevision = rsLocataire.getInt("MoisDeRevision");
        String moisRevisionStr;
        // Values 1 to 11 map to month names; 12, 0 (also returned for NULL) and any other value
        // give "Décembre".
        switch (moisRevision) {
            case 1:
                moisRevisionStr = "Janvier";
                break;
            case 2:
                moisRevisionStr = "Février";
                break;
            case 3:
                moisRevisionStr = "Mars";
                break;
            case 4:
                moisRevisionStr = "Avril";
                break;
            case 5:
                moisRevisionStr = "Mai";
                break;
            case 6:
                moisRevisionStr = "Juin";
                break;
            case 7:
                moisRevisionStr = "Juillet";
                break;
            case 8:
                moisRevisionStr = "Aout";
                break;
            case 9:
                moisRevisionStr = "Septembre";
                break;
            case 10:
                moisRevisionStr = "Octobre";
                break;
            case 11:
                moisRevisionStr = "Novembre";
                break;
            default:
                moisRevisionStr = "Décembre";
                break;
        }
        myLocataire.setMoisRevision(moisRevisionStr);

        // The label is normalised by lower-casing and removing all spaces, for example "Bail
        // Commercial ILC" becomes "bailcommercialilc". It is compared with each existing type
        // normalised the same way; there is no break, so the last match wins.
        String typeBail = rsLocataire.getString(156);
        if (typeBail != null) {
            typeBail = typeBail.trim().toLowerCase().replaceAll(" ", "");
            List<TypeBail> lesBaux = myTypeBailDao.getListeObj();
            TypeBail myTypeBail = null;
            for (TypeBail bail : lesBaux) {
                if (bail.getLib().trim().toLowerCase().replaceAll(" ", "").equals(typeBail)) {
                    myTypeBail = bail;
                }
            }
            // With no match, a new type is created. Its index type is 3 for "commercial" with
            // "ilc", 2 for other commercial labels, 4 for "ferme", "fermage" or "annuel", and 1
            // otherwise.
            if (myTypeBail == null) {
                myTypeBail = new TypeBail();
                myTypeBail.setDuree(rsLocataire.getInt("Dure"));
                TypeIndice typeIndice = new TypeIndice();
                if (typeBail.contains("commercial")) {
                    if (typeBail.contains("ilc")) {
                        typeIndice.setNum(3);
                    } else {
                        typeIndice.setNum(2);
                    }
                } else if (typeBail.contains("ferme") || typeBail.contains("fermage") || (typeBail.contains("annuel"))) {
                    typeIndice.setNum(4);
                } else {
                    typeIndice.setNum(1);
                }
                myTypeBail.setLeTypeIndice(typeIndice);
                myTypeBail.setLib(rsLocataire.getString(156));
                myTypeBail.setPasMajIndicesAuto(false);
                String periodeQuittancement;
                // The tests run in this order, so a label containing both "annuel" and
                // "trimestriel" is billed yearly. "3ans" matches "3 ans" because spaces were
                // removed.
                if (typeBail.contains("annuel")) {
                    periodeQuittancement = "Annuel";
                } else if (typeBail.contains("trimestriel")) {
                    periodeQuittancement = "Trimestriel";
                } else if (typeBail.contains("semestriel")) {
                    periodeQuittancement = "Semestriel";
                } else if (typeBail.contains("3ans")) {
                    periodeQuittancement = "3 ans";
                } else {
                    periodeQuittancement = "Mensuel";
                }
                myTypeBail.setPeriodeQuittancement(periodeQuittancement);
                myTypeBail.setPeriodiciteRevision(rsLocataire.getInt("Periode_Revision"));
                myTypeBail = myTypeBailDao.create(myTypeBail);
            }
            myBail.setLeTypeBail(myTypeBail);
        }

        // Codes 1 to 3 are quarterly, 4 to 9 half-yearly and 10 to 21 the months January to
        // December (for example 15 gives JUIN). Anything else, including 0 for NULL, gives
        // MENSUEL.
        int moisQuittancement = rsLocataire.getInt("MoisDeQuittancement");
        Periode moisQuittancementPer;
        switch (moisQuittancement) {
            case 1:
                moisQuittancementPer = Periode.TRIMESTRIEL1;
                break;
            case 2:
                moisQuittancementPer = Periode.TRIMESTRIEL2;
                break;
            case 3:
                moisQuittancementPer = Periode.TRIMESTRIEL3;
                break;
            case 4:
                moisQuittancementPer = Periode.SEMESTRIEL1;
                break;
            case 5:
                moisQuittancementPer = Periode.SEMESTRIEL2;
                break;
            case 6:
                moisQuittancementPer = Periode.SEMESTRIEL3;
                break;
            case 7:
                moisQuittancementPer = Periode.SEMESTRIEL4;
                break;
            case 8:
                moisQuittancementPer = Periode.SEMESTRIEL5;
                break;
            case 9:
                moisQuittancementPer = Periode.SEMESTRIEL6;
                break;
            case 10:
                moisQuittancementPer = Periode.JANVIER;
                break;
            case 11:
                moisQuittancementPer = Periode.FEVRIER;
                break;
            case 12:
                moisQuittancementPer = Periode.MARS;
                break;
            case 13:
                moisQuittancementPer = Periode.AVRIL;
                break;
            case 14:
                moisQuittancementPer = Periode.MAI;
                break;
            case 15:
                moisQuittancementPer = Periode.JUIN;
                break;
            case 16:
                moisQuittancementPer = Periode.JUILLET;
                break;
            case 17:
                moisQuittancementPer = Periode.AOUT;
                break;
            case 18:
                moisQuittancementPer = Periode.SEPTEMBRE;
                break;
            case 19:
                moisQuittancementPer = Periode.OCTOBRE;
                break;
            case 20:
                moisQuittancementPer = Periode.NOVEMBRE;
                break;
            case 21:
                moisQuittancementPer = Periode.DECEMBRE;
                break;
            default:
                moisQuittancementPer = Periode.MENSUEL;
                break;
        }
        myLocataire.setMoisQuittancement(moisQuittancementPer);
    }
}

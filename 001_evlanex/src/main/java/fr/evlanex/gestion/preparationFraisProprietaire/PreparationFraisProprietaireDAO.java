/*
 * Reads and writes the tables behind monthly owner payment preparations in the "metier" H2
 * database: a header row per month, year and mode, and one line per owner and lot with an amount
 * and a validated flag. A typical sequence is to look for an unvalidated preparation, else call
 * create to get a header number, then generate candidate lines from active lots and insert them
 * with that number. Lines are later re-read, validated, re-priced or deleted one by one. Each
 * method opens its own connection and closes it in finally. Errors are passed to ExceptionManager
 * and never rethrown, so callers get null, an empty or partial list, or the unchanged input.
 */
package fr.evlanex.gestion.preparationFraisProprietaire;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.compteBancaire.CompteBancaire;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.proprietaire.Proprietaire;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Month;
import java.time.Year;
import java.util.ArrayList;
import java.util.List;

/**
 * Only create plus the named helper methods below talk to the database; the other inherited DAO
 * methods throw UnsupportedOperationException, so callers must not reach this class through the
 * generic DAO calls.
 */
public class PreparationFraisProprietaireDAO implements DAO<PreparationFraisProprietaire> {

    /**
     * Inserts a header row and copies the generated key into obj's num, which
     * addLignePreparationFraisProprietaire later needs. Month and year are stored as plain ints,
     * for example March 2024 becomes 3 and 2024. If the insert fails or no key comes back, obj is
     * returned with its num unchanged.
     */
    @Override
    public PreparationFraisProprietaire create(PreparationFraisProprietaire obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");

            PreparedStatement pstmt = connect.prepareStatement(
                    " INSERT INTO T_PREPARATIONACOMPTE_PAC ( "
                    + " PAC_MOIS, PAC_ANNEE, PAC_MODE "
                    + " ) "
                    + " VALUES (?,?,?) ", Statement.RETURN_GENERATED_KEYS);
            pstmt.setInt(1, obj.getMois().getValue());
            pstmt.setInt(2, obj.getAnnee().getValue());
            pstmt.setString(3, obj.getMode());

            pstmt.executeUpdate();
            ResultSet result = pstmt.getGeneratedKeys();
            if (result.next()) {
                obj.setNum(result.getInt(1));
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    @Override
    public PreparationFraisProprietaire find(String code) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public PreparationFraisProprietaire find(int num) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Removes a preparation together with all its lines, validated or not, keyed on the header
     * number.
     */
    public void deletePreparationFrais(PreparationFraisProprietaire preparationFraisProprietaire) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("Metier");

            // Lines are deleted before the header so that no line is left pointing at a header
            // that no longer exists.
            PreparedStatement pstmt = connect.prepareStatement(
                    " DELETE "
                    + " FROM T_LIGNEPREPARATIONACOMPTE_LPC "
                    + " WHERE PAC_NUM = ? ");
            pstmt.setInt(1, preparationFraisProprietaire.getNum());
            pstmt.executeUpdate();

            // Runs on the same connection right after the line delete; if the first delete throws,
            // this one is skipped and the header stays.
            PreparedStatement pstmtPac = connect.prepareStatement(
                    " DELETE "
                    + " FROM T_PREPARATIONACOMPTE_PAC "
                    + " WHERE PAC_NUM = ? ");
            pstmtPac.setInt(1, preparationFraisProprietaire.getNum());
            pstmtPac.executeUpdate();
            
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
    }

    @Override
    public PreparationFraisProprietaire update(PreparationFraisProprietaire obj) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void delete(PreparationFraisProprietaire obj) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<MyIdentifiant> getListe() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<MyIdentifiant> getListeBy(int num) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<PreparationFraisProprietaire> getListeObj() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<PreparationFraisProprietaire> getListeObjBy(int num) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Returns some preparation that still has at least one unvalidated line, or null when none
     * exists or the query fails.
     */
    public PreparationFraisProprietaire existePreparationFrais() {
        PreparationFraisProprietaire pac = null;
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");

            // TOP 1 with no ORDER BY means that, when several preparations qualify, the query does
            // not fix which one is returned. The join only matters for the filter; line columns
            // are not read.
            PreparedStatement pstmt = connect.prepareStatement((" SELECT TOP 1 PAC.PAC_NUM, PAC_MOIS, PAC_ANNEE, PAC_MODE "
                    + " FROM T_PREPARATIONACOMPTE_PAC PAC "
                    + " INNER JOIN T_LIGNEPREPARATIONACOMPTE_LPC LPC ON LPC.PAC_NUM = PAC.PAC_NUM "
                    + " WHERE LPC_VALIDE = FALSE "));

            ResultSet rs = pstmt.executeQuery();
            if (rs.next()) {
                pac = new PreparationFraisProprietaire();
                // Month.of accepts 1 to 12 only; any other stored value throws, is caught below,
                // and the method returns null.
                pac.setMois(Month.of(rs.getInt("PAC_MOIS")));
                pac.setAnnee(Year.of(rs.getInt("PAC_ANNEE")));
                pac.setNum(rs.getInt("PAC_NUM"));
                pac.setMode(rs.getString("PAC_MODE"));
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return pac; //May be null
    }

    /**
     * Finds the preparation for one month, year and mode whose lines are all still unvalidated.
     */
    public PreparationFraisProprietaire findByPeriodeNonValide(Month month, Year year, String mode) {
        PreparationFraisProprietaire pac = null;
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");

            // The two subqueries require at least one unvalidated line and no validated line.
            // Example: a header with three lines, one of them validated, is excluded; a header
            // with no lines at all is excluded too. Only the first matching row is read.
            PreparedStatement pstmt = connect.prepareStatement(
                    " SELECT PAC_NUM, PAC_MOIS, PAC_ANNEE, PAC_MODE "
                    + " FROM T_PREPARATIONACOMPTE_PAC PAC "
                    + " WHERE PAC.PAC_MOIS = ? "
                    + " AND PAC.PAC_ANNEE = ? "
                    + " AND PAC_MODE = ? "
                    + " AND PAC_NUM IN ( "
                    + " SELECT PAC_NUM FROM T_LIGNEPREPARATIONACOMPTE_LPC WHERE LPC_VALIDE = FALSE "
                    + " ) "
                    + " AND PAC_NUM NOT IN ( "
                    + " SELECT PAC_NUM FROM T_LIGNEPREPARATIONACOMPTE_LPC WHERE LPC_VALIDE = TRUE "
                    + " ) ");

            pstmt.setInt(1, month.getValue());
            pstmt.setInt(2, year.getValue());
            pstmt.setString(3, mode);

            ResultSet rs = pstmt.executeQuery();
            if (rs.next()) {
                pac = new PreparationFraisProprietaire();
                pac.setMois(Month.of(rs.getInt("PAC_MOIS")));
                pac.setAnnee(Year.of(rs.getInt("PAC_ANNEE")));
                pac.setNum(rs.getInt("PAC_NUM"));
                pac.setMode(rs.getString("PAC_MODE"));
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return pac; //May be null
    }

    /**
     * Récupère les lignes non validées des préparations pour un mode donné.
     *
     * @param mode
     * @return List<LignePreparationFraisProprietaire>
     */
    public List<LignePreparationFraisProprietaire> getListeLigneFraisProprietaire(String mode) {
        // Builds each line from a single joined row, nesting a preparation, an owner with its
        // payment type and bank account, and a lot.
        ConnexionH2 connexionH2 = new ConnexionH2();

        List<LignePreparationFraisProprietaire> liste = new ArrayList<>();// On commence par créer une liste vide

        try {
            Connection connect = connexionH2.getConnection("metier");

            // Inner joins drop any line whose owner has no bank account, person, payment type or
            // lot row, and lines on inactive lots. DISTINCT does not merge rows that differ in
            // account columns, so an owner with two bank accounts yields two objects for the same
            // line number.
            PreparedStatement pstmt = connect.prepareStatement(
                    " SELECT DISTINCT LPC_NUM, LPC_MONTANT, LPC_MONTANTDISPO, LPC_VALIDE, PAC.PAC_NUM, PAC_MOIS, "
                    + " PAC_ANNEE, COM_NUM, COM_NUMCOMPTE, COM_IBAN, COM_BIC, LOT.LOT_NUM, LOT_CODE, LOT_ADRESSE1, "
                    + " LOT_ADRESSE2, LOT_ADRESSE3, LOT_CP, LOT_VILLE, LOT_NUMEROCOPRO , LOT_MONTANTACOMPTE, "
                    + " PER.PER_NOM, PER.PER_PRENOM, PRO_CODE, PRO.PER_NUM, TPP.TPP_NUM, TPP_LIB, TPP_POS, "
                    + " TPP_TYPE, LOT_PNOMONTANT, LOT_MONTANTFRAISADMINISTRATIFS, PAC_MODE, PER_PERPRINCIPALE, COM_TITULAIRECOMPTE "
                    + " FROM T_LIGNEPREPARATIONACOMPTE_LPC LPC "
                    + " INNER JOIN T_PREPARATIONACOMPTE_PAC PAC ON PAC.PAC_NUM = LPC.PAC_NUM "
                    + " INNER JOIN T_PROPRIETAIRE_PRO PRO ON PRO.PER_NUM = LPC.PER_NUM "
                    + " INNER JOIN T_COMPTEBANCAIRE_COM COM ON COM.PER_NUM = PRO.PER_NUM "
                    + " INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = PRO.PER_NUM "
                    + " INNER JOIN T_TYPEPAIEMENT_TPP TPP ON PER.TPP_NUM = TPP.TPP_NUM "
                    + " INNER JOIN T_LOT_LOT LOT ON LOT.LOT_NUM = LPC.LOT_NUM "
                    + " WHERE LPC_VALIDE = FALSE "
                    + " AND LOT.LOT_ACTIF = TRUE "
                    + " AND PAC_MODE = ? ");// On construit la requête, on utilise une prepared statement afin d'éviter le risque classique de SQL injection
            // Le "?" sera remplacé par la valeur correspondante (voir ligne suivante)
            pstmt.setString(1, mode);
            ResultSet rs = pstmt.executeQuery();// On exécute la requête
            while (rs.next()) { // Tant qu'il y a des résultats on créé l'objet
                LignePreparationFraisProprietaire lignePrepp = new LignePreparationFraisProprietaire();
                lignePrepp.setNum(rs.getInt("LPC_NUM"));

                PreparationFraisProprietaire pac = new PreparationFraisProprietaire();
                pac.setNum(rs.getInt("PAC_NUM"));
                pac.setMois(Month.of(rs.getInt("PAC_MOIS")));
                pac.setAnnee(Year.of(rs.getInt("PAC_ANNEE")));
                pac.setMode(rs.getString("PAC_MODE"));

                lignePrepp.setPreparationFraisProprietaire(pac);

                Proprietaire pro = new Proprietaire();
                pro.setNum(rs.getInt("PER_NUM"));
                pro.setNom(rs.getString("PER_NOM"));
                pro.setPrenom(rs.getString("PER_PRENOM"));

                // When the owner row has no code of its own, the code is borrowed from the owner
                // numbered by PER_PERPRINCIPALE, loaded through the proprietaire DAO. Any
                // exception there ends the loop, and the lines built so far are returned.
                if (rs.getString("PRO_CODE") == null) {
                    pro.setCode(DAOFactory.getProprietaireDAO().find(rs.getInt("PER_PERPRINCIPALE")).getCode());
                } else {
                    pro.setCode(rs.getString("PRO_CODE"));
                }

                TypePaiement tpp = new TypePaiement(rs.getInt("TPP_NUM"),
                        rs.getString("TPP_LIB"),
                        rs.getInt("TPP_POS"),
                        rs.getString("TPP_TYPE"));

                pro.setTypePaiement(tpp);

                CompteBancaire com = new CompteBancaire();
                com.setNum(rs.getInt("COM_NUM"));
                com.setNumCompte(rs.getString("COM_NUMCOMPTE"));
                com.setIBAN(rs.getString("COM_IBAN"));
                com.setBIC(rs.getString("COM_BIC"));
                // Unlike the lookup by preparation, this query also carries the account holder
                // name, and the preparation mode is filled in.
                com.setTitulaireCompte(rs.getString("COM_TITULAIRECOMPTE"));

                pro.setCompteBancaire(com);

                lignePrepp.setProprietaire(pro);

                Lot lot = new Lot();
                lot.setNum(rs.getInt("LOT_NUM"));
                lot.setCode(rs.getString("LOT_CODE"));
                lot.setAdresse1(rs.getString("LOT_ADRESSE1"));
                lot.setAdresse2(rs.getString("LOT_ADRESSE2"));
                lot.setAdresse3(rs.getString("LOT_ADRESSE3"));
                lot.setCP(rs.getString("LOT_CP"));
                lot.setVille(rs.getString("LOT_VILLE"));
                lot.setNumeroCopro(rs.getString("LOT_NUMEROCOPRO"));

                lignePrepp.setLot(lot);

                lignePrepp.setValide(rs.getBoolean("LPC_VALIDE"));
                lignePrepp.setMontant(new BigDecimalCompta(rs.getBigDecimal("LPC_MONTANT")));
                // The available amount is set to zero on every loaded line, not read from the row.
                lignePrepp.setMontantDispo(new BigDecimalCompta(BigDecimal.ZERO));

                liste.add(lignePrepp);// Puis au fur et à mesure on l'ajoute à la liste
            }
        } catch (Exception e) {
            // An exception at any row stops the loop; the list keeps the rows already added and is
            // returned as is.
            ExceptionManager.showException(e);// On gère les erreurs
        } finally {
            connexionH2.closeConnection();// Et on ferme la connexion
        }

        return liste;// On retourne la liste
    }

    /**
     * Methode permettant de récupérer la liste des lignes (propriétaires)
     * d'une préparation donnée.
     *
     * @param preparationFraisProprietaire
     * @return List<LignePreparationFraisProprietaire>
     */
    public List<LignePreparationFraisProprietaire> getListeLigneFraisProprietaire(PreparationFraisProprietaire preparationFraisProprietaire) {
        // Loads every line of one preparation, keyed by its number, whatever their validated
        // state, still limited to active lots.
        ConnexionH2 connexionH2 = new ConnexionH2();

        List<LignePreparationFraisProprietaire> liste = new ArrayList<>();// On commence par créer une liste vide

        try {
            Connection connect = connexionH2.getConnection("metier");

            // Same joins as the mode-based lookup, so lines without a matching bank account,
            // person, payment type or active lot are left out. The column list has no mode,
            // principal person or account holder.
            PreparedStatement pstmt = connect.prepareStatement(
                    " SELECT DISTINCT LPC_NUM, LPC_MONTANT, LPC_MONTANTDISPO, LPC_VALIDE, PAC.PAC_NUM, PAC_MOIS, "
                    + " PAC_ANNEE, COM_NUM, COM_NUMCOMPTE, COM_IBAN, COM_BIC, LOT.LOT_NUM, LOT_CODE, LOT_ADRESSE1, "
                    + " LOT_ADRESSE2, LOT_ADRESSE3, LOT_CP, LOT_VILLE, LOT_NUMEROCOPRO , LOT_MONTANTACOMPTE, "
                    + " PER.PER_NOM, PER.PER_PRENOM, PRO_CODE, PRO.PER_NUM, TPP.TPP_NUM, TPP_LIB, TPP_POS, "
                    + " TPP_TYPE, LOT_PNOMONTANT, LOT_MONTANTFRAISADMINISTRATIFS "
                    + " FROM T_LIGNEPREPARATIONACOMPTE_LPC LPC "
                    + " INNER JOIN T_PREPARATIONACOMPTE_PAC PAC ON PAC.PAC_NUM = LPC.PAC_NUM "
                    + " INNER JOIN T_PROPRIETAIRE_PRO PRO ON PRO.PER_NUM = LPC.PER_NUM "
                    + " INNER JOIN T_COMPTEBANCAIRE_COM COM ON COM.PER_NUM = PRO.PER_NUM "
                    + " INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = PRO.PER_NUM "
                    + " INNER JOIN T_TYPEPAIEMENT_TPP TPP ON PER.TPP_NUM = TPP.TPP_NUM "
                    + " INNER JOIN T_LOT_LOT LOT ON LOT.LOT_NUM = LPC.LOT_NUM "
                    + " WHERE PAC.PAC_NUM = ? "
                    + " AND LOT.LOT_ACTIF = TRUE ");// On construit la requête, on utilise une prepared statement afin d'éviter le risque classique de SQL injection
            // Le "?" sera remplacé par la valeur correspondante (voir ligne suivante)
            pstmt.setInt(1, preparationFraisProprietaire.getNum());
            ResultSet rs = pstmt.executeQuery();// On exécute la requête
            while (rs.next()) { // Tant qu'il y a des résultats on créé l'objet
                LignePreparationFraisProprietaire lignePrepp = new LignePreparationFraisProprietaire();
                lignePrepp.setNum(rs.getInt("LPC_NUM"));

                PreparationFraisProprietaire pac = new PreparationFraisProprietaire();
                pac.setNum(rs.getInt("PAC_NUM"));
                pac.setMois(Month.of(rs.getInt("PAC_MOIS")));
                // The nested preparation gets number, month and year but no mode, so getMode on it
                // is whatever a new PreparationFraisProprietaire holds.
                pac.setAnnee(Year.of(rs.getInt("PAC_ANNEE")));

                lignePrepp.setPreparationFraisProprietaire(pac);

                Proprietaire pro = new Proprietaire();
                pro.setNum(rs.getInt("PER_NUM"));
                pro.setNom(rs.getString("PER_NOM"));
                pro.setPrenom(rs.getString("PER_PRENOM"));
                // The code is taken as stored, so an owner without one keeps a null code here,
                // with no fallback to a principal owner.
                pro.setCode(rs.getString("PRO_CODE"));

                TypePaiement tpp = new TypePaiement(rs.getInt("TPP_NUM"),
                        rs.getString("TPP_LIB"),
                        rs.getInt("TPP_POS"),
                        rs.getString("TPP_TYPE"));

                pro.setTypePaiement(tpp);

                CompteBancaire com = new CompteBancaire();
                com.setNum(rs.getInt("COM_NUM"));
                com.setNumCompte(rs.getString("COM_NUMCOMPTE"));
                com.setIBAN(rs.getString("COM_IBAN"));
                com.setBIC(rs.getString("COM_BIC"));

                pro.setCompteBancaire(com);

                lignePrepp.setProprietaire(pro);

                Lot lot = new Lot();
                lot.setNum(rs.getInt("LOT_NUM"));
                lot.setCode(rs.getString("LOT_CODE"));
                lot.setAdresse1(rs.getString("LOT_ADRESSE1"));
                lot.setAdresse2(rs.getString("LOT_ADRESSE2"));
                lot.setAdresse3(rs.getString("LOT_ADRESSE3"));
                lot.setCP(rs.getString("LOT_CP"));
                lot.setVille(rs.getString("LOT_VILLE"));
                lot.setNumeroCopro(rs.getString("LOT_NUMEROCOPRO"));

                lignePrepp.setLot(lot);

                lignePrepp.setValide(rs.getBoolean("LPC_VALIDE"));
                lignePrepp.setMontant(new BigDecimalCompta(rs.getBigDecimal("LPC_MONTANT")));
                lignePrepp.setMontantDispo(new BigDecimalCompta(BigDecimal.ZERO));

                liste.add(lignePrepp);// Puis au fur et à mesure on l'ajoute à la liste
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);// On gère les erreurs
        } finally {
            connexionH2.closeConnection();// Et on ferme la connexion
        }

        return liste;// On retourne la liste
    }

    /**
     * Creation d'une liste de LignePreparationFraisProprietaire (pro) pour une
     * préparation donnée, selon son mode et la périodicité demandée.
     *
     * @param pac
     * @param periodicite
     * @return List<LignePreparationFraisProprietaire>
     */
    public List<LignePreparationFraisProprietaire> genererListeLignePreparationFraisProprietaire(PreparationFraisProprietaire pac, String periodicite) {
        // Produces unsaved lines, with no line number and not validated, one per active lot and
        // its owner that match the periodicity and the preparation's mode. They are meant to be
        // passed to addLignePreparationFraisProprietaire.
        ConnexionH2 connexionH2 = new ConnexionH2();
        List<LignePreparationFraisProprietaire> liste = new ArrayList<>();
        // On commence par créer une liste vide
        try {
            Connection connect = connexionH2.getConnection("metier");
            String sql = " SELECT DISTINCT LOT_NUM, LOT_CODE, LOT_ADRESSE1, LOT_ADRESSE2, LOT_ADRESSE3, LOT_CP, "
                    + " LOT_VILLE, LOT_MONTANTACOMPTE, PER.PER_NOM, PER.PER_PRENOM, PRO_CODE, PRO.PER_NUM, "
                    + " LOT_PNOMONTANT, LOT_MONTANTFRAISADMINISTRATIFS "
                    + " FROM T_PROPRIETAIRE_PRO PRO "
                    + " INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = PRO.PER_NUM "
                    + " INNER JOIN T_LOT_LOT LOT ON PRO.PER_NUM = LOT.PER_NUM "
                    + " WHERE LOT_ACTIF = TRUE ";

            // The single placeholder is used either way. Example: "15" keeps lots whose
            // LOT_JOURACOMPTE equals "15"; "Tous" switches to <> and binds "0", keeping every lot
            // whose day value is not "0". A null periodicite throws here and the method returns an
            // empty list.
            if (!(periodicite.equals("Tous"))) {
                sql = sql + " AND LOT_JOURACOMPTE = ? ";
            } else {
                sql = sql + " AND LOT_JOURACOMPTE <> ? ";
                periodicite = "0";
            }

            // These SQL filters compare the mode with exact case, so "pno" adds no amount filter
            // here. It would still read LOT_PNOMONTANT below, because that choice is made in lower
            // case. A mode matching none of the three adds no amount filter.
            if (pac.getMode().equals("Frais Administratifs")) {
                sql = sql + " AND LOT_MONTANTFRAISADMINISTRATIFS <> 0.00 ";
            }
            if (pac.getMode().equals("Acompte")) {
                // Acompte mode also restricts to lots with TPP_NUM = 2, on top of a non-zero
                // amount.
                sql = sql + " AND LOT_MONTANTACOMPTE <> 0.00 AND TPP_NUM = 2 ";
            }
            if (pac.getMode().equals("PNO")) {
                sql = sql + " AND LOT_PNOMONTANT <> 0.00 ";
            }

            PreparedStatement pstmt = connect.prepareStatement(sql);
            pstmt.setString(1, periodicite);
            ResultSet rs = pstmt.executeQuery();

            while (rs.next()) {
                LignePreparationFraisProprietaire lignePrepp = new LignePreparationFraisProprietaire();

                // Every generated line refers to the same pac instance, not a copy.
                lignePrepp.setPreparationFraisProprietaire(pac);

                Proprietaire pro = new Proprietaire();
                pro.setNum(rs.getInt("PER_NUM"));
                pro.setNom(rs.getString("PER_NOM"));
                pro.setPrenom(rs.getString("PER_PRENOM"));
                pro.setCode(rs.getString("PRO_CODE"));

                lignePrepp.setProprietaire(pro);

                Lot lot = new Lot();
                lot.setNum(rs.getInt("LOT_NUM"));
                lot.setCode(rs.getString("LOT_CODE"));
                lot.setAdresse1(rs.getString("LOT_ADRESSE1"));
                lot.setAdresse2(rs.getString("LOT_ADRESSE2"));
                lot.setAdresse3(rs.getString("LOT_ADRESSE3"));
                lot.setCP(rs.getString("LOT_CP"));
                lot.setVille(rs.getString("LOT_VILLE"));

                lignePrepp.setLot(lot);

                lignePrepp.setValide(false);
                // Picks the lot column that supplies the amount. Example: mode "Frais
                // Administratifs" reads LOT_MONTANTFRAISADMINISTRATIFS, "PNO" reads
                // LOT_PNOMONTANT, and "Acompte" or any other mode falls back to
                // LOT_MONTANTACOMPTE.
                String champ = "LOT_MONTANTACOMPTE";
                if (pac.getMode().toLowerCase().equals("pno")) {
                    champ = "LOT_PNOMONTANT";
                }

                if (pac.getMode().toLowerCase().equals("frais administratifs")) {
                    champ = "LOT_MONTANTFRAISADMINISTRATIFS";
                }

                lignePrepp.setMontant(new BigDecimalCompta(rs.getBigDecimal(champ)));

                lignePrepp.setMontantDispo(new BigDecimalCompta(BigDecimal.ZERO));

                liste.add(lignePrepp);
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);// On gère les erreurs
        } finally {
            connexionH2.closeConnection();// Et on ferme la connexion
        }

        return liste;// On retourne la liste
    }

    /**
     * Inserts each line under the given preparation's number, ignoring the preparation held by the
     * line itself. The header must already have its num from create. The same list is returned
     * with each line's num set from its generated key.
     */
    public List<LignePreparationFraisProprietaire> addLignePreparationFraisProprietaire(List<LignePreparationFraisProprietaire> liste,
            PreparationFraisProprietaire preparationFraisProprietaire) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");

            // One prepared statement is reused for all lines; every iteration rebinds all six
            // parameters before executing.
            PreparedStatement pstmt = connect.prepareStatement(
                    " INSERT INTO T_LIGNEPREPARATIONACOMPTE_LPC ( "
                    + " LPC_MONTANT, LPC_MONTANTDISPO, LPC_VALIDE, PAC_NUM, LOT_NUM, PER_NUM "
                    + " ) "
                    + " VALUES (?,?,?,?,?,?) ", Statement.RETURN_GENERATED_KEYS);

            for (LignePreparationFraisProprietaire ligne : liste) {
                pstmt.setBigDecimal(1, ligne.getMontant().toBigDecimal());
                pstmt.setBigDecimal(2, ligne.getMontantDispo().toBigDecimal());
                // Lines from genererListeLignePreparationFraisProprietaire arrive with valide
                // false and a zero available amount, so that is what gets stored for them.
                pstmt.setBoolean(3, ligne.isValide());
                pstmt.setInt(4, preparationFraisProprietaire.getNum());
                pstmt.setInt(5, ligne.getLot().getNum());
                pstmt.setInt(6, ligne.getProprietaire().getNum());

                // Each row is sent on its own; this method issues no rollback, so rows inserted
                // before a failure stay in place while the rest of the list keeps no num.
                pstmt.executeUpdate();
                ResultSet result = pstmt.getGeneratedKeys();
                if (result.next()) {
                    ligne.setNum(result.getInt(1));
                }
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return liste;
    }

    /**
     * Writes only the validated flag of one line, keyed by its number; the amount and other
     * columns stay untouched.
     */
    public LignePreparationFraisProprietaire updateLigne(LignePreparationFraisProprietaire obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("Metier");

            PreparedStatement pstmt = connect.prepareStatement(
                    " UPDATE T_LIGNEPREPARATIONACOMPTE_LPC "
                    + " SET  LPC_VALIDE = ? "
                    + " WHERE LPC_NUM = ? ;");
            pstmt.setBoolean(1, obj.isValide());
            pstmt.setInt(2, obj.getNum());
            pstmt.executeUpdate();

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    /**
     * Copies the line's amount back onto its lot, into the column chosen by the mode code.
     * Example: mode 1 writes LOT_MONTANTACOMPTE, 2 writes LOT_PNOMONTANT, and any other value,
     * such as 0 or 3, writes LOT_MONTANTFRAISADMINISTRATIFS.
     */
    public LignePreparationFraisProprietaire updateMontant(LignePreparationFraisProprietaire obj, int mode) {
        String sql = "";
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {

            if (mode == 1) {
                sql = " LOT_MONTANTACOMPTE = ? ";
            } else if (mode == 2) {
                sql = " LOT_PNOMONTANT = ? ";
            } else {
                sql = " LOT_MONTANTFRAISADMINISTRATIFS = ? ";
            }

            Connection connect = connexionH2.getConnection("Metier");

            // Only one of the three fixed column fragments above is concatenated into the
            // statement; the amount and lot number stay bound parameters.
            PreparedStatement pstmt = connect.prepareStatement(
                    " UPDATE T_LOT_LOT "
                    + " SET " + sql
                    + " WHERE LOT_NUM = ? ");
            pstmt.setBigDecimal(1, obj.getMontant().toBigDecimal());
            pstmt.setInt(2, obj.getLot().getNum());

            pstmt.executeUpdate();

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    /**
     * Deletes one line by number only while it is unvalidated; for a validated line the statement
     * matches nothing and the method returns without any sign of it.
     */
    public void deleteLigneFraisProprietaire(LignePreparationFraisProprietaire lignePreparationFraisProprietaire) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("Metier");

            PreparedStatement pstmt = connect.prepareStatement(
                    " DELETE "
                    + " FROM T_LIGNEPREPARATIONACOMPTE_LPC "
                    + " WHERE LPC_VALIDE = FALSE "
                    + " AND LPC_NUM = ? ; ");
            pstmt.setInt(1, lignePreparationFraisProprietaire.getNum());
            pstmt.executeUpdate();

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
    }

    /**
     * Overload of update for lines: it changes only the stored line amount, whereas updateMontant
     * writes the amount onto the lot. The validated flag is not touched.
     */
    public LignePreparationFraisProprietaire update(LignePreparationFraisProprietaire obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");

            PreparedStatement pstmt = connect.prepareStatement(
                    " UPDATE T_LIGNEPREPARATIONACOMPTE_LPC "
                    + " SET LPC_MONTANT = ? "
                    + " WHERE LPC_NUM = ? ");
            // getMontant must be non-null; otherwise the exception is caught and the line is left
            // unchanged in the database.
            pstmt.setBigDecimal(1, obj.getMontant().toBigDecimal());

            pstmt.setInt(2, obj.getNum());

            pstmt.executeUpdate();

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }
}

package fr.evlanex.gestion.matriceCharge;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.parametre.TypeCharge;
import fr.evlanex.gestion.regularisationDeCharge.RegularisationDeCharge;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

//Data Access Object
public class LigneMatriceChargeDAO implements DAO<LigneMatriceCharge> {

    /**
     * Insertion d'une nouvelle ligne de charge dans la base de données
     * @param lmc LigneMatriceCharge
     * @return LigneMatriceCharge
     */
    @Override
    public LigneMatriceCharge create(LigneMatriceCharge lmc) {

        // Each call opens its own connection and the finally block closes it, so nothing is shared
        // between calls or kept open afterwards.
        ConnexionH2 connexionH2 = new ConnexionH2();

        // Errors are passed to ExceptionManager and not rethrown. The caller gets lmc back whether
        // or not the insert succeeded.
        try {
            Connection connect = connexionH2.getConnection("metier");

            //On initialise la requète préparée
            PreparedStatement pstmt = connect.prepareStatement(
                    " INSERT INTO T_LIGNEMATRICECHARGE_LMC (" +
                            "  LMC_MONTANTSAISI," +
                            " LMC_MONTANTCALCULE," +
                            " TPC_NUM, " +
                            " RDC_NUM," +
                            " LMC_PRORATA" +
                            "  ) " +
                            " VALUES( ? ,?, ?, ?, ? ) "
            );
            // LMC_NUM is not supplied and no generated key is read back, so the returned lmc keeps
            // whatever num it had before.
            pstmt.setBigDecimal (1, lmc.getMontantSaisi().toBigDecimal());
            pstmt.setBigDecimal (2, lmc.getMontantCalcule().toBigDecimal());
            // Type de charge and régularisation must both be set on lmc before calling. Only their
            // num is written.
            pstmt.setInt (3, lmc.getTypeCharge().getNum());
            pstmt.setInt (4, lmc.getRegularisationDeCharge().getNum());
            pstmt.setBoolean (5, lmc.isProrata());

            //On exécute la requète préparée
            pstmt.executeUpdate();

        } catch (Exception e) {
           ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return lmc;
    }

    /**
     * Mise a jour d'une ligne de charge dans la base de données
     * @param lmc LigneMatriceCharge
     * @return LigneMatriceCharge
     */
    @Override
    public LigneMatriceCharge update(LigneMatriceCharge lmc) {

        ConnexionH2 connexionH2 = new ConnexionH2();

        // Exceptions are only shown, so a failed update still returns lmc unchanged to the caller.
        try {
            // All other methods of this class open the connection under this name.
            Connection connect = connexionH2.getConnection("Metier");

            PreparedStatement pstmt = connect.prepareStatement(
                    " UPDATE T_LIGNEMATRICECHARGE_LMC " +
                            " SET LMC_MONTANTSAISI = ?," +
                            " LMC_MONTANTCALCULE = ?, " +
                            " TPC_NUM = ?," +
                            " RDC_NUM = ?," +
                            " LMC_PRORATA = ? " +
                            " WHERE LMC_NUM = ? "
            );
            pstmt.setBigDecimal (1, lmc.getMontantSaisi().toBigDecimal());
            pstmt.setBigDecimal (2, lmc.getMontantCalcule().toBigDecimal());
            pstmt.setInt (3, lmc.getTypeCharge().getNum());
            pstmt.setInt (4, lmc.getRegularisationDeCharge().getNum());
            pstmt.setBoolean (5, lmc.isProrata());
            // The row is matched on num. If no row has this LMC_NUM, nothing changes and no error
            // is raised.
            pstmt.setInt(6, lmc.getNum());

            pstmt.executeUpdate();
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return lmc;
    }

    /**
     * Suppression de la ligne de charge dans la base de données
     * @param lmc LigneMatriceCharge
     */
    @Override
    public void delete(LigneMatriceCharge lmc) {

        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connect = connexionH2.getConnection("Metier");

            PreparedStatement pstmt = connect.prepareStatement(
                    " DELETE FROM T_LIGNEMATRICECHARGE_LMC " +
                            " WHERE LMC_NUM = ? "
            );
            // Only the row with this num is removed. An unknown num deletes nothing.
            pstmt.setInt(1, lmc.getNum());
            pstmt.executeUpdate();
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
    }

    /**
     * Suppression des lignes de charges dans la base de données pour la regularisation de charge en paramètre
     * @param rdc regularisation indiquée
     */
    public void deleteListeLignesBy(RegularisationDeCharge rdc) {
        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connect = connexionH2.getConnection("Metier");
            // Every line of the given régularisation is removed in one statement. A régularisation
            // without lines deletes zero rows.
            PreparedStatement pstmt = connect.prepareStatement(
                    " DELETE FROM T_LIGNEMATRICECHARGE_LMC " +
                            " WHERE RDC_NUM = ? "
            );
            pstmt.setInt(1, rdc.getNum());
            pstmt.executeUpdate();
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
    }

    /**
     * Recuperation d'une liste de toutes les lignes de charge dans la base de données
     * @return List<LigneMatriceCharge>
     */
    @Override
    public List<LigneMatriceCharge> getListeObj() {

        //On initialise la liste à retourner en final
        List<LigneMatriceCharge> liste = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();

        try{
            Connection connect = connexionH2.getConnection("Metier");
            // The INNER JOIN drops lines whose TPC_NUM has no matching type de charge. The result
            // is sorted by ascending LMC_NUM.
            PreparedStatement pstmt = connect.prepareStatement(
                    " SELECT LMC_NUM, LMC_MONTANTSAISI, LMC_MONTANTCALCULE, " +
                            " TPC.TPC_NUM AS TPC_NUM, TPC_LIB, RDC_NUM " +
                            " FROM T_LIGNEMATRICECHARGE_LMC LMC " +
                            " INNER JOIN T_TYPECHARGE_TPC TPC ON TPC.TPC_NUM = LMC.TPC_NUM "
                            + " ORDER BY LMC_NUM ");

            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                //Affectation des valeurs de la table dans des variables
                //via la colonne de la query
                int lmcNum = rs.getInt("LMC_NUM");
                int tpcNum = rs.getInt("TPC_NUM");
                // JDBC getInt returns 0 for a SQL NULL, so a line without régularisation gets a
                // RegularisationDeCharge with num 0.
                int rdcNum = rs.getInt("RDC_NUM");

                BigDecimalCompta lmcMontantSaisi = new BigDecimalCompta(rs.getBigDecimal("LMC_MONTANTSAISI"));
                BigDecimalCompta lmcMontantCalcule = new BigDecimalCompta(rs.getBigDecimal("LMC_MONTANTCALCULE"));

                //On recupere le libelle du type de charge et on le stocke dans
                //un nouveau TypeCharge
                String tpcLibelle = rs.getString("TPC_LIB");
                TypeCharge tc = new TypeCharge();
                tc.setNum(tpcNum);
                tc.setLib(tpcLibelle);

                //On crée une regularisation de charge identifiée par son Num
                RegularisationDeCharge rdc = new RegularisationDeCharge();
                // Only the num is filled in. The other fields of this régularisation are not
                // loaded.
                rdc.setNum(rdcNum);

                //On crée une instance de ligne de charge comme une nouvelle ligne dans la matrice de charge
                LigneMatriceCharge lmc = new LigneMatriceCharge();

                //On set les valeurs pour la nouvelle instance
                lmc.setNum(lmcNum);
                lmc.setMontantSaisi(lmcMontantSaisi);
                lmc.setMontantCalcule(lmcMontantCalcule);
                lmc.setTypeCharge(tc);
                lmc.setRegularisationDeCharge(rdc);

                //On ajoute l'nstance dans la liste
                liste.add(lmc);
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        // The list is empty if the table is empty or if the query failed, because errors are only
        // shown.
        return liste;
    }

    /**
     * Recuperation d'une liste de toutes les lignes de charge pour la regularisation de charge requêtée
     * @param rdc Regularisation indiquée
     * @return List<LigneMatriceCharge>
     */
    public List<LigneMatriceCharge> getListeLMCBy(RegularisationDeCharge rdc) {

        List<LigneMatriceCharge> liste = new ArrayList<>();

        ConnexionH2 connexionH2 = new ConnexionH2();
        try{
            Connection connect = connexionH2.getConnection("Metier");

            // Same join and ordering as getListeObj, restricted to one régularisation and also
            // reading LMC_PRORATA.
            PreparedStatement pstmt = connect.prepareStatement(
                    " SELECT LMC_NUM, LMC_MONTANTSAISI, LMC_MONTANTCALCULE, " +
                            " TPC.TPC_NUM AS TPC_NUM, TPC.TPC_LIB AS TPC_LIB, RDC_NUM, LMC_PRORATA " +
                            " FROM T_LIGNEMATRICECHARGE_LMC LMC " +
                            " INNER JOIN T_TYPECHARGE_TPC TPC ON TPC.TPC_NUM = LMC.TPC_NUM " +
                            " WHERE RDC_NUM = ? "
                            + " ORDER BY LMC_NUM ");
            // rdc must not be null; its num is the only filter.
            pstmt.setInt(1, rdc.getNum());

            ResultSet rs = pstmt.executeQuery();

            while (rs.next()) {
                //Affectation des valeurs de la table dans des variables
                //via la colonne de la query
                int lmcNum = rs.getInt("LMC_NUM");
                int tpcNum = rs.getInt("TPC_NUM");
                int rdcNum = rs.getInt("RDC_NUM");

                BigDecimalCompta lmcMontantSaisi = new BigDecimalCompta(rs.getBigDecimal("LMC_MONTANTSAISI"));
                BigDecimalCompta lmcMontantCalcule = new BigDecimalCompta(rs.getBigDecimal("LMC_MONTANTCALCULE"));
                // JDBC getBoolean returns false for a SQL NULL, so a missing prorata reads as
                // false.
                Boolean prorata = rs.getBoolean("LMC_PRORATA");

                //On recupere le libelle du type de charge et on le stocke dans
                //un nouveau TypeCharge
                String tpcLibelle = rs.getString("TPC_LIB");
                TypeCharge typeCharge = new TypeCharge();
                typeCharge.setNum(tpcNum);
                typeCharge.setLib(tpcLibelle);

                //On crée une regularisation de charge identifiée par son Num
                RegularisationDeCharge regularisationDeCharge = new RegularisationDeCharge();
                regularisationDeCharge.setNum(rdcNum);

                //On crée une instance de ligne de charge comme une nouvelle ligne dans la matrice de charge
                LigneMatriceCharge lmc = new LigneMatriceCharge();

                //On set les valeurs pour la nouvelle instance, avec la regularisation passée en paramètre
                lmc.setNum(lmcNum);
                lmc.setMontantSaisi(lmcMontantSaisi);
                lmc.setMontantCalcule(lmcMontantCalcule);
                lmc.setTypeCharge(typeCharge);
                // Every returned line references the very rdc passed in, so changes to it are seen
                // through all lines.
                lmc.setRegularisationDeCharge(rdc);
                lmc.setProrata(prorata);

                //On ajoute l'nstance dans la liste
                liste.add(lmc);
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return liste;
    }

    /**
     * Exception voulue pour identifier les méthodes à mettre à jour
     * @return List<MyIdentifiant>
     */
    @Override
    public List<MyIdentifiant> getListe() {
        // Always throws. Callers must not rely on this method.
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    /**
     * Exception voulue pour identifier les méthodes à mettre à jour
     * @param num int
     * @return List<MyIdentifiant>
     */
    @Override
    public List<MyIdentifiant> getListeBy(int num) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    /**
     * Exception voulue pour identifier les méthodes à mettre à jour
     * @param code String
     * @return LigneMatriceCharge
     */
    @Override
    public LigneMatriceCharge find(String code) {

        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    /**
     * Recherche par numéro non implémentée, retourne toujours null
     * @param num int
     * @return LigneMatriceCharge
     */
    @Override
    public LigneMatriceCharge find(int num) {
        // Callers always receive null here and must handle it.
        return null;
    }

    /**
     * Exception voulue pour identifier les méthodes à mettre à jour
     * @param num int
     * @return List<LigneMatriceCharge>
     */
    @Override
    public List<LigneMatriceCharge> getListeObjBy(int num) {
        // Always throws. Use getListeLMCBy to filter by régularisation.
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }
}

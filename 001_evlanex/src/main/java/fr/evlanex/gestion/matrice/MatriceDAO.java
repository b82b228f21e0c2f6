package fr.evlanex.gestion.matrice;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.exception.EVLANEXException;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.lot.Lot;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import sun.reflect.generics.reflectiveObjects.NotImplementedException;

/**
 * Data access for T_MATRICE_MAT on the "metier" connection. Each method opens its own ConnexionH2
 * and closes it in finally. SQL errors are shown through ExceptionManager and never rethrown, so
 * callers always get a result back and must check it themselves.
 */
public class MatriceDAO implements DAO<Matrice> {

    @Override
    public Matrice create(Matrice obj) {

        // Création de la connexion
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(""
                    + " INSERT INTO T_MATRICE_MAT ("
                    + "  LOT_NUM "
                    + " ) "
                    + " VALUES (?) ", Statement.RETURN_GENERATED_KEYS);

            // A null lot throws here; the exception is shown and obj is returned unchanged.
            pstmt.setInt(1, obj.getLot().getNum());
            pstmt.executeUpdate();

            // The generated MAT_NUM is copied into obj only if the driver returns a key.
            // Otherwise, or if the insert fails, obj keeps the number it came with.
            ResultSet result = pstmt.getGeneratedKeys();
            if (result.next()) {
                obj.setNum(result.getInt(1));
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            // Fermeture de la connexion
            connexionH2.closeConnection();
        }
        return obj;
    }

    @Override
    public void delete(Matrice obj) {

        // Création de la connexion
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // suppression des lignes de la matrice puis de la matrice du lot
            connect
                    .createStatement(
                            ResultSet.TYPE_FORWARD_ONLY,
                            ResultSet.CONCUR_READ_ONLY)
                    .executeUpdate(
                            " DELETE FROM T_LIGNEMATRICE_LMA "
                            + " WHERE MAT_NUM = " + obj.getNum());
            // Line rows are deleted first so none is left pointing at a removed matrix. This
            // second delete is keyed on obj's number, so other matrices of the same lot stay.
            connect
                    .createStatement(
                            ResultSet.TYPE_FORWARD_ONLY,
                            ResultSet.CONCUR_READ_ONLY)
                    .executeUpdate(
                            " DELETE FROM T_MATRICE_MAT "
                            + " WHERE MAT_NUM = " + obj.getNum());

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            // Fermeture de la connexion
            connexionH2.closeConnection();
        }
    }

    @Override
    public Matrice update(Matrice arg) {
        try {
            throw new EVLANEXException("Erreur fonction non-implémentée", new NotImplementedException());
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
        return arg;
    }

    public void updateMontant(Matrice arg) {
        try {
            throw new EVLANEXException("Erreur fonction non-implémentée", new NotImplementedException());
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
    }

    @Override
    public Matrice find(int id) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public Matrice find(String name) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    public Matrice find(Lot lot) {
        // Préparation de la variable qui va être retournée
        Matrice matrice = new Matrice();
        // Création de la connexion
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // Préparation de la requête qui va récuperer la Matrice d'un
            // Lot
            PreparedStatement pstmt = connect.prepareStatement(""
                    + " SELECT MAT.MAT_NUM "
                    + " FROM T_MATRICE_MAT MAT "
                    + " WHERE LOT_NUM = ? ");

            // Le numéro du Lot est envoyé à la requête
            pstmt.setInt(1, lot.getNum());

            // Execution de la requête
            ResultSet rs = pstmt.executeQuery();

            // Only the first row is read. With no matrix for the lot, an empty Matrice, not null,
            // is returned.
            if (rs.next()) {
                matrice.setNum(rs.getInt("MAT_NUM"));
                matrice.setLot(lot);
                // Num and lot are set before this call because the matrix itself is handed to the
                // line lookup.
                matrice.setLesLignesMatrice(DAOFactory.getLigneMatriceDAO().getListeLigneMatriceBy(matrice));
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            // Fermeture de la connexion
            connexionH2.closeConnection();
        }
        return matrice;
    }

    public Matrice findByLocataire(int locNum) {
        // Préparation de la variable qui va être retournée
        Matrice matrice = new Matrice();
        // Création de la connexion
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // Préparation de la requête qui va récuperer la Matrice du Lot
            // habité par un Locataire
            PreparedStatement pstmt = connect.prepareStatement(""
                    + " SELECT MAT.MAT_NUM, HAB.LOT_NUM "
                    + " FROM T_MATRICE_MAT MAT "
                    + " INNER JOIN T_HABITER_HAB HAB ON HAB.LOT_NUM = MAT.LOT_NUM "
                    + " INNER JOIN T_LOCATAIRE_LOC LOC ON LOC.PER_NUM = HAB.PER_NUM "
                    + " WHERE LOC.PER_NUM = ? ");

            // Le numéro du Locataire est envoyé à la requête
            pstmt.setInt(1, locNum);

            // Execution de la requête
            ResultSet rs = pstmt.executeQuery();

            // A tenant linked to several lots can give several rows. There is no ORDER BY, so
            // which matrix comes back is not fixed. An empty Matrice is returned when nothing
            // matches.
            if (rs.next()) {
                matrice.setNum(rs.getInt("MAT_NUM"));
                // The lot is rebuilt with only its number; its other fields stay unset.
                Lot lot = new Lot();
                lot.setNum(rs.getInt("LOT_NUM"));
                matrice.setLot(lot);
                matrice.setLesLignesMatrice(DAOFactory.getLigneMatriceDAO().getListeLigneMatriceBy(matrice));
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            // Fermeture de la connexion
            connexionH2.closeConnection();
        }
        return matrice;
    }

    @Override
    public List<MyIdentifiant> getListe() {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public List<MyIdentifiant> getListeBy(int parentId) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public List<Matrice> getListeObj() {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public List<Matrice> getListeObjBy(int parentId) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

}

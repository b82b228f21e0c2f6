package fr.evlanex.gestion.assurance;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.parametre.TypeContrat;
import fr.evlanex.gestion.rubrique.Rubrique;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access for T_CONTRAT_CON in the "metier" schema. Every method opens its own ConnexionH2 and
 * closes it in finally, even after an error. Errors go to ExceptionManager and are never rethrown.
 */
public class ContratDAO implements DAO<Contrat> {

    @Override
    public Contrat create(Contrat obj) {
        // Création d'une connexion via la classe de paramètrage de connexion
        ConnexionH2 connexionH2 = new ConnexionH2();
        // Assureur, TypeContrat and pourcentage must be non-null, because their getters are
        // dereferenced or unboxed below. The resulting exception is caught, and nothing is
        // inserted.
        try {

            // Construction de la requête
            // Récupération de la connexion vers le schéma "metier"
            Connection connect = connexionH2.getConnection("metier");

            // Requête à effectuer
            // Retour des clé autogénérés par le sgbd en une fois
            PreparedStatement pstmt
                = connect.prepareStatement(
                    " INSERT INTO T_CONTRAT_CON ( "
                    + " PER_NUM, "
                    + " TCO_NUM, "
                    + " CON_MONTANT, "
                    + " CON_POURCENTAGE, "
                    + " CON_NUMCONTRAT "
                    + " ) "
                    + " VALUES (?,?,?,?,?) ", Statement.RETURN_GENERATED_KEYS);

            // Injection des paramètres
            pstmt.setInt(1, obj.getAssureur().getNum());
            pstmt.setInt(2, obj.getTypeContrat().getNum());
            pstmt.setBigDecimal(3, obj.getMontant().toBigDecimal());
            pstmt.setBoolean(4, obj.getPourcentage());
            pstmt.setString(5, obj.getNumContrat());

            // Execution de la requête
            pstmt.executeUpdate();

            // Récupération de la clé autogénérée si existe via un objet ResultSet
            ResultSet result = pstmt.getGeneratedKeys();

            // Only the first generated key is read, and it becomes the contract's num. If the
            // driver returns none, num keeps its previous value.
            if (result.next()) {
                // L'id n'est pas dans la méthode "create" de la classe métier mais il est généré par le sgbd dans la requête précédente. Il faut donc le récupérer.
                obj.setNum(result.getInt(1));
            }

        } catch (Exception e) {
            // On any failure the same object comes back, so a caller can only tell a failed insert
            // by its num being unchanged.
            ExceptionManager.showException(e);
            // La méthode renvoie l'objet sans le num généré
            return obj;
        } finally {
            // Dans tous les cas on ferme la connexion.
            connexionH2.closeConnection();
        }
        return obj;
    }

    @Override
    public Contrat find(String code) {
        // Contracts are looked up by num only; this variant always throws.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    // Recherche un objet
    @Override
    public Contrat find(int num) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        Contrat obj = null;
        try {

            Connection connect = connexionH2.getConnection("metier");

            // The LEFT JOIN on T_RUBRIQUE_RUB keeps contracts whose type has no rubrique, as
            // getListeObj does.
            PreparedStatement pstmt
                = connect.prepareStatement(" SELECT "
                    + " PER_NUM, "
                    + " TCO.TCO_NUM, " // on précise en plus le nom de la table pour éviter une ambiguité avec le même nom de champ dans la table TYPECONTRAT
                    + " CON_MONTANT, "
                    + " CON_POURCENTAGE, "
                    + " CON_NUMCONTRAT, "
                    + " TCO_LIBELLE, "
                    + " CON_NUM, "
                    + " RUB.RUB_NUM, "
                    + " RUB_LIB, "
                    + " MCC_NUM "
                    + " FROM T_CONTRAT_CON CON "
                    + " INNER JOIN T_TYPECONTRAT_TCO TCO ON TCO.TCO_NUM = CON.TCO_NUM "
                    + " LEFT JOIN T_RUBRIQUE_RUB RUB ON RUB.RUB_NUM = TCO.RUB_NUM "
                    + " WHERE CON_NUM = ? ");

            // La méthode setInt attend un index de paramètre en premier paramètre, puis la valeur en second paramètre
            // L'index de paramètre commence à 1. 
            // A chaque "?" dans la requête correspond un index de paramètre.
            pstmt.setInt(1, num);

            ResultSet rs = pstmt.executeQuery();

            // Si l'on trouve l'élément, on remplit un objet avec les données
            if (rs.next()) {
                obj = new Contrat();
                obj.setNum(rs.getInt("CON_NUM"));
                // JDBC getters match column labels case-insensitively, so "CON_Montant" reads
                // CON_MONTANT.
                obj.setMontant(new BigDecimalCompta(rs.getBigDecimal("CON_Montant")));
                obj.setPourcentage(rs.getBoolean("CON_Pourcentage"));
                obj.setNumContrat(rs.getString("CON_NUMCONTRAT"));
                // Le mode de calcul est un enum : on le retrouve par sa position dans la liste des valeurs
                TypeContrat type = new TypeContrat();
                type.setNum(rs.getInt("TCO_NUM"));
                type.setLibelle(rs.getString("TCO_LIBELLE"));
                // MCC_NUM is 1-based: 1 gives values()[0] and 3 gives values()[2]. A 0, or a value
                // past the enum size, throws ArrayIndexOutOfBoundsException, which the catch
                // reports.
                type.setModeCalculContrat(ModeCalculContrat.values()[rs.getInt("MCC_NUM") - 1]);
                if (rs.getInt("RUB_NUM") != 0) {
                    Rubrique rub = new Rubrique();
                    rub.setNumProp(rs.getInt("Rub_NUM"));
                    rub.setLibProp(rs.getString("Rub_Lib"));
                    type.setRubrique(rub);
                }
                obj.setTypeContrat(type);
                // The Assureur is rebuilt from PER_NUM by its own DAO, not from the columns of
                // this row.
                obj.setAssureur(DAOFactory.getAssureurDAO().find(rs.getInt("PER_NUM"))); // On récupère l'assureur à partir de son id récupéré dans la table.
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
            return obj;
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    // Mise à jour des caractéristiques d'un Contrat à partir de l'objet en paramètre
    @Override
    public Contrat update(Contrat obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {

            // Construction de la requête
            Connection connect = connexionH2.getConnection("metier");

            PreparedStatement pstmt
                = connect.prepareStatement(" UPDATE T_CONTRAT_CON SET "
                    + " PER_NUM = ?, "
                    + " TCO_NUM = ?, "
                    + " CON_MONTANT = ?, "
                    + " CON_POURCENTAGE = ?, "
                    + " CON_NUMCONTRAT = ? "
                    + " WHERE CON_NUM = ? ");

            pstmt.setInt(1, obj.getAssureur().getNum());
            pstmt.setInt(2, obj.getTypeContrat().getNum());
            pstmt.setBigDecimal(3, obj.getMontant().toBigDecimal());
            pstmt.setBoolean(4, obj.getPourcentage());
            pstmt.setString(5, obj.getNumContrat());
            pstmt.setInt(6, obj.getNum()); // Clé primaire utilisée dans la clause where

            // The updated row count is not checked. A num that matches no row changes nothing, and
            // the object is still returned as is.
            pstmt.executeUpdate();

        } catch (Exception e) {
            ExceptionManager.showException(e);
            return obj;
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    // Suppression d'un Contrat à partir de l'objet en paramètre
    @Override
    public void delete(Contrat obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {

            Connection connect = connexionH2.getConnection("metier");

            PreparedStatement pstmt
                = connect.prepareStatement(" DELETE FROM T_CONTRAT_CON "
                    + " WHERE CON_NUM = ? ");

            pstmt.setInt(1, obj.getNum());

            pstmt.executeUpdate();

        } catch (Exception e) {
            // A failed delete is only reported; the caller gets no return value or exception to
            // act on.
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
    }

    @Override
    public List<MyIdentifiant> getListe() {
        // getListe and getListeBy always throw; contracts are listed through getListeObj and
        // getListeObjBy.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<MyIdentifiant> getListeBy(int num) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<Contrat> getListeObj() {
        ConnexionH2 connexionH2 = new ConnexionH2();
        List<Contrat> liste = new ArrayList<>();
        try {

            Connection connect = connexionH2.getConnection("metier");

            // Only contracts whose insurer person has PER_ACTIF true are listed. The LEFT JOIN
            // keeps types that have no rubrique.
            PreparedStatement pstmt
                = connect.prepareStatement(" SELECT "
                    + " PER.PER_NUM, " // on précise en plus le nom de la table pour éviter une ambiguité avec le même nom de champ dans la table ASSUREUR
                    + " TCO.TCO_NUM, " // on précise en plus le nom de la table pour éviter une ambiguité avec le même nom de champ dans la table TYPECONTRAT
                    + " CON_MONTANT, "
                    + " CON_POURCENTAGE, "
                    + " CON_NUMCONTRAT, "
                    + " TCO_LIBELLE, "
                    + " CON_NUM, "
                    + " RUB.RUB_NUM, "
                    + " RUB_LIB, "
                    + " MCC_NUM "
                    + " FROM T_CONTRAT_CON CON "
                    + " INNER JOIN T_TYPECONTRAT_TCO TCO ON TCO.TCO_NUM = CON.TCO_NUM "
                    + " LEFT JOIN T_RUBRIQUE_RUB RUB ON TCO.RUB_NUM = RUB.RUB_NUM "
                    + " INNER JOIN T_ASSUREUR_ASS ASS ON ASS.PER_NUM = CON.PER_NUM "
                    + " INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = ASS.PER_NUM "
                    + " WHERE PER_ACTIF = TRUE ");

            ResultSet rs = pstmt.executeQuery();

            // Tant que l'on trouve l'élément, on remplit un objet avec les données que l'on ajoute à une liste.
            while (rs.next()) {
                Contrat obj = new Contrat();
                obj.setNum(rs.getInt("CON_NUM"));
                obj.setMontant(new BigDecimalCompta(rs.getBigDecimal("CON_Montant")));
                obj.setPourcentage(rs.getBoolean("CON_Pourcentage"));
                obj.setNumContrat(rs.getString("CON_NUMCONTRAT"));
                TypeContrat type = new TypeContrat();
                type.setNum(rs.getInt("TCO_NUM"));
                type.setLibelle(rs.getString("TCO_LIBELLE"));
                type.setModeCalculContrat(ModeCalculContrat.values()[rs.getInt("MCC_NUM") - 1]);
                // getInt returns 0 for SQL NULL, so 0 here means the LEFT JOIN found no rubrique,
                // and the type is left without one.
                if (rs.getInt("RUB_NUM") != 0) {
                    Rubrique rub = new Rubrique();
                    rub.setNumProp(rs.getInt("Rub_NUM"));
                    rub.setLibProp(rs.getString("Rub_Lib"));
                    type.setRubrique(rub);
                }
                obj.setTypeContrat(type);

                obj.setAssureur(DAOFactory.getAssureurDAO().find(rs.getInt("PER_NUM"))); // On récupère l'assureur à partir de son id récupéré dans la table.
                liste.add(obj);
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
            return liste;
        } finally {
            connexionH2.closeConnection();
        }
        return liste;
    }

    @Override
    public List<Contrat> getListeObjBy(int num) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        List<Contrat> liste = new ArrayList<>();
        try {

            Connection connect = connexionH2.getConnection("metier");

            // num is the insurer's PER_NUM, not a contract number. No rubrique column is selected,
            // so the types built here never carry a Rubrique.
            PreparedStatement pstmt
                = connect.prepareStatement(" SELECT "
                    + " PER.PER_NUM, " // on précise en plus le nom de la table pour éviter une ambiguité avec le même nom de champ dans la table ASSUREUR
                    + " TCO.TCO_NUM, " // on précise en plus le nom de la table pour éviter une ambiguité avec le même nom de champ dans la table TYPECONTRAT
                    + " CON_MONTANT, "
                    + " CON_POURCENTAGE, "
                    + " CON_NUMCONTRAT, "
                    + " TCO_LIBELLE, "
                    + " CON_NUM, "
                    + " MCC_NUM "
                    + " FROM T_CONTRAT_CON CON "
                    + " INNER JOIN T_TYPECONTRAT_TCO TCO ON TCO.TCO_NUM = CON.TCO_NUM "
                    + " INNER JOIN T_ASSUREUR_ASS ASS ON ASS.PER_NUM = CON.PER_NUM "
                    + " INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = ASS.PER_NUM "
                    + " WHERE PER.PER_NUM = ? "
                    + " AND PER_ACTIF = TRUE ");

            pstmt.setInt(1, num);

            ResultSet rs = pstmt.executeQuery();

            // Tant que l'on trouve l'élément, on remplit un objet avec les données que l'on ajoute à une liste.
            while (rs.next()) {
                Contrat obj = new Contrat();
                obj.setNum(rs.getInt("CON_NUM"));
                obj.setMontant(new BigDecimalCompta(rs.getBigDecimal("CON_Montant")));
                obj.setPourcentage(rs.getBoolean("CON_Pourcentage"));
                obj.setNumContrat(rs.getString("CON_NUMCONTRAT"));
                TypeContrat type = new TypeContrat();
                type.setNum(rs.getInt("TCO_NUM"));
                type.setLibelle(rs.getString("TCO_LIBELLE"));
                type.setModeCalculContrat(ModeCalculContrat.values()[rs.getInt("MCC_NUM") - 1]);
                obj.setTypeContrat(type);

                obj.setAssureur(DAOFactory.getAssureurDAO().find(rs.getInt("PER_NUM"))); // On récupère l'assureur à partir de son id récupéré dans la table.
                liste.add(obj);
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
            return liste;
        } finally {
            connexionH2.closeConnection();
        }
        return liste;
    }

    // Indique si le contrat est déjà lié à d'autres données
    public Boolean getUsed(Contrat obj) {
        // Tells whether a contract is still referenced, for example before deleting it.
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {

            Connection connect = connexionH2.getConnection("metier");

            // A row, and so true, comes back when the contract has a link in
            // T_LOCATAIRECONTRAT_LCN or is referenced in T_PREPARATIONASSURANCE_PAS.
            PreparedStatement pstmt
                = connect.prepareStatement(" SELECT CON.CON_NUM "
                    + " FROM T_CONTRAT_CON CON "
                    + " LEFT JOIN T_LOCATAIRECONTRAT_LCN LCN ON LCN.CON_NUM = CON.CON_NUM "
                    + " LEFT JOIN T_PREPARATIONASSURANCE_PAS PAS ON PAS.CON_NUM = CON.CON_NUM "
                    + " WHERE CON.CON_NUM = ? "
                    + " AND (LCN.CON_NUM IS NOT NULL OR PAS.CON_NUM IS NOT NULL) ");

            pstmt.setInt(1, obj.getNum());

            ResultSet rs = pstmt.executeQuery();

            // Envoie vrai si l'objet est trouvé car cela correspond au cas ou c'est utilisé
            if (rs.next()) {
                return true;
            }
            return false;

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        // Reached only after an exception: a contract whose state cannot be read counts as used.
        return true;
    }

}

/*
 * Reads and writes Caution records, each stored as a T_PERSONNE_PER row plus a T_CAUTION_CAU row
 * that links that person (PER_NUM) to a Locataire (LOC_NUM). The person part is written, updated
 * and removed through the DAO returned by DAOFactory.getPersonneDAO(), while the reads join the
 * person with T_QUALITE_QUA and T_TYPEPAIEMENT_TPP and resolve LOC_NUM through the Locataire DAO.
 * PER_ACTIF splits active cautions, read by find, getListeObj and getListeObjBy, from the archived
 * ones read by getListeObjArchives. Errors are caught and passed to ExceptionManager.showException
 * rather than thrown, so a caller gets null, a possibly partial list or its own input object back.
 */
package fr.evlanex.gestion.caution;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.parametre.Qualite;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.personne.Personne;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Besides the DAO<Caution> contract, the class adds supprimer, getListeObjArchives and a
 * getListeObjBy overload that takes a Locataire.
 */
public class CautionDAO implements DAO<Caution> {

    /**
     * Méthode CREATE La Caution: insert en base de la personne
     * (DAOFactory.getPersonneDAO()) puis insert dans la table T_CAUTION_CAU
     *
     * @param obj la caution
     * @return la caution avec son numéro
     */
    @Override
    public Caution create(Caution obj) {
        // A new ConnexionH2 is made for this call alone and is closed in the finally block,
        // whether the inserts succeed or fail.
        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connect = connexionH2.getConnection("metier");

            // INSERT pour la table T_PERSONNE_PER
            Personne p = DAOFactory.getPersonneDAO().create(obj);
            // The number produced by the person insert is copied onto obj, so the same value
            // becomes PER_NUM in the link row and the number of the returned caution; the person
            // row must therefore be written first.
            obj.setNum(p.getNum());

            PreparedStatement pstmt = connect.prepareStatement(" INSERT INTO T_CAUTION_CAU ( "
                    + " PER_NUM, LOC_NUM "
                    + " ) "
                    + " VALUES (?,?) "
            , Statement.RETURN_GENERATED_KEYS);

            pstmt.setInt(1, obj.getNum());
            // obj must carry a Locataire; a null one throws here inside the try, and the exception
            // is only shown.
            pstmt.setInt(2, obj.getLocataire().getNum());
            pstmt.executeUpdate();
        } catch (Exception ex) {
            // Nothing is rethrown; a caller can't tell success from failure by the return value
            // alone.
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }

        return obj;
    }

    /**
     * Méthode FIND
     *
     * @param num le numéro de la Caution recherchée
     * @return la Caution avec le numéro rentré en paramètre
     */
    @Override
    public Caution find(int num) {
        // Stays null when no row matches, so callers must handle null for an unknown, inactive or
        // unjoinable number.
        Caution obj = null;
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");

            // The joins are inner joins, so a person whose QUA_NUM or TPP_NUM has no row in its
            // table is not found, even if active and linked to a Locataire.
            PreparedStatement pstmt = connect.prepareStatement(" SELECT PER_IDSOCIETE, PER_NOM, PER_PRENOM, PER_PROFESSION, PER_SIRETTVA, PER_LIEUNAISSANCE,  "
                    + "PER_ADRESSE1, PER_ADRESSE2, PER_ADRESSE3, PER_CP, PER_VILLE, PER_PAYS, PER_TEL1, PER_TEL2, "
                    + " PER_TEL3, PER_TEL4, PER_EMAIL1, PER_EMAIL2, PER_EMAIL3, PER_EMAIL4, PER_REMARQUE, "
                    + " PER_DOSSIER, PER_DATENAISSANCE, PER_NOMNAISSANCE, PER.QUA_NUM, QUA.QUA_LIB, QUA.QUA_LIBLONG, "
                    + " PER.TPP_NUM AS TPP_NUM, TPP_LIB, TPP_POS, TPP_TYPE, LOC_NUM "
                    + " FROM T_PERSONNE_PER PER "
                    + " JOIN T_CAUTION_CAU CAU ON CAU.PER_NUM = PER.PER_NUM "
                    + " JOIN T_QUALITE_QUA QUA ON QUA.QUA_NUM = PER.QUA_NUM "
                    + " JOIN T_TYPEPAIEMENT_TPP TPP ON TPP.TPP_NUM = PER.TPP_NUM "
                    + " WHERE PER.PER_NUM = ? "
                    + " AND PER.PER_ACTIF = TRUE "
            );

            pstmt.setInt(1, num);

            ResultSet result = pstmt.executeQuery();

            // Only the first row is read; one person number is expected to give at most one
            // caution row.
            if (result.next()) {
                obj = new Caution();
                obj.setIdSociete(result.getString("PER_IDSOCIETE"));
                // The number is taken from the argument rather than the row, since the WHERE
                // clause makes them equal.
                obj.setNum(num);
                obj.setNom(result.getString("PER_NOM"));
                obj.setPrenom(result.getString("PER_PRENOM"));
                obj.setProfession(result.getString("PER_PROFESSION"));
                obj.setSiretTVA(result.getString("PER_SIRETTVA"));
                obj.setLieuNaissance(result.getString("PER_LIEUNAISSANCE"));
                obj.setAdresse1(result.getString("PER_ADRESSE1"));
                obj.setAdresse2(result.getString("PER_ADRESSE2"));
                obj.setAdresse3(result.getString("PER_ADRESSE3"));
                obj.setCP(result.getString("PER_CP"));
                obj.setVille(result.getString("PER_VILLE"));
                obj.setPays(result.getString("PER_PAYS"));
                obj.setTel1(result.getString("PER_TEL1"));
                obj.setTel2(result.getString("PER_TEL2"));
                obj.setTel3(result.getString("PER_TEL3"));
                obj.setTel4(result.getString("PER_TEL4"));
                obj.setEmail1(result.getString("PER_EMAIL1"));
                obj.setEmail2(result.getString("PER_EMAIL2"));
                obj.setEmail3(result.getString("PER_EMAIL3"));
                obj.setEmail4(result.getString("PER_EMAIL4"));
                obj.setRemarque(result.getString("PER_REMARQUE"));
                obj.setDossier(result.getString("PER_DOSSIER"));
                // getDate is read twice so that a null SQL date gives a null LocalDate instead of
                // failing on toLocalDate.
                obj.setDateNaissance(result.getDate("PER_DATENAISSANCE") == null ? null : result.getDate("PER_DATENAISSANCE").toLocalDate());
                obj.setNomNaissance(result.getString("PER_NOMNAISSANCE"));

                Qualite qua = new Qualite(result.getInt("QUA_NUM"), result.getString("QUA_LIB"), result.getString("QUA_LIBLONG"));
                // The payment type is built from the joined columns; TPP_NUM is aliased in the
                // query so this label reads PER.TPP_NUM.
                TypePaiement tpp = new TypePaiement(result.getInt("TPP_NUM"), result.getString("TPP_LIB"), result.getInt("TPP_POS"), result.getString("TPP_TYPE"));

                obj.setQualite(qua);
                obj.setTypePaiement(tpp);
                
                // The Locataire set here is looked up from LOC_NUM in the row.
                Locataire loc = DAOFactory.getLocataireDAO().find(result.getInt("LOC_NUM"));
                // Unlike the list methods, find keeps the caution even when the Locataire lookup
                // returns null, so getLocataire() can be null here.
                obj.setLocataire(loc);
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    /**
     * Méthode UPDATE : met à jour la personne associée
     * (DAOFactory.getPersonneDAO().update(obj);)
     *
     * @param obj la Caution à modifier
     */
    @Override
    public Caution update(Caution obj) {

        // Only the person columns go through the person DAO; LOC_NUM in T_CAUTION_CAU is not
        // changed by this method, so a different Locataire set on obj is not saved here.
        DAOFactory.getPersonneDAO().update(obj);

        return obj;
    }

    /**
     * Méthode DELETE : délègue la suppression à la personne associée
     * (DAOFactory.getPersonneDAO().delete(obj);)
     *
     * @param obj la caution à supprimer
     */
    @Override
    public void delete(Caution obj) {
        // Only the person DAO is called; the T_CAUTION_CAU row is left as is, whereas supprimer
        // removes it first.
        DAOFactory.getPersonneDAO().delete(obj);
    }

    // Supprime la ligne de T_CAUTION_CAU puis la personne associée
    public void supprimer(Caution obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            
            Statement st = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

            // The number is an int, so joining it into the SQL text can only yield digits; a
            // number with no link row deletes nothing and the method goes on.
            st.executeUpdate(" DELETE FROM T_CAUTION_CAU "
                    + " WHERE PER_NUM = " + obj.getNum() );
            // The connection is closed before the person DAO is called, and only on this success
            // path, since there is no finally block.
            connexionH2.closeConnection();

            // The person row is removed only after the link row delete has run without throwing.
            DAOFactory.getPersonneDAO().supprimer(obj);

        } catch (Exception e) {
            // An error from either delete is shown and swallowed; if it came from the person step,
            // the link row is already gone.
            ExceptionManager.showException(e);
        }
    }

    /**
     * Méthode GETLISTEOBJECT
     *
     * @return liste (de Caution)
     */
    @Override
    public List<Caution> getListeObj() {
        // Lists the active cautions; archived ones are listed by getListeObjArchives. Returns an
        // empty list when there is none, or the rows read so far if an error occurs.
        List<Caution> liste = new ArrayList<>();

        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");

            PreparedStatement pstmt = connect.prepareStatement(" SELECT PER.PER_IDSOCIETE, PER.PER_NOM, PER.PER_PRENOM, PER.PER_PROFESSION, PER.PER_SIRETTVA, "
                    + " PER.PER_LIEUNAISSANCE, PER.PER_ADRESSE1, PER.PER_ADRESSE2, PER.PER_ADRESSE3, PER.PER_CP, "
                    + " PER.PER_VILLE, PER.PER_PAYS, PER.PER_TEL1, PER.PER_TEL2, PER.PER_TEL3, PER.PER_TEL4, "
                    + " PER.PER_EMAIL1, PER.PER_EMAIL2,PER.PER_NUM, PER.PER_EMAIL3, PER.PER_EMAIL4, "
                    + " PER.PER_REMARQUE, PER.PER_DOSSIER, PER.PER_DATENAISSANCE,PER.PER_NOMNAISSANCE, PER.QUA_NUM, "
                    + " QUA.QUA_LIB, QUA.QUA_LIBLONG, PER.TPP_NUM AS TPP_NUM, TPP_LIB, TPP_POS, TPP_TYPE, LOC_NUM "
                    + " FROM T_PERSONNE_PER PER "
                    + " JOIN T_CAUTION_CAU CAU ON CAU.PER_NUM = PER.PER_NUM "
                    + " JOIN T_QUALITE_QUA QUA ON QUA.QUA_NUM = PER.QUA_NUM "
                    + " JOIN T_TYPEPAIEMENT_TPP TPP ON TPP.TPP_NUM = PER.TPP_NUM "
                    + " WHERE PER.PER_ACTIF = TRUE "
            );

            ResultSet result = pstmt.executeQuery();

            // Each row yields a new Caution; the query has no ORDER BY, so the list follows the
            // order the database returns.
            while (result.next()) {
                Caution obj = new Caution();
                obj.setIdSociete(result.getString("PER_IDSOCIETE"));
                // Unlike find, the number comes from the PER_NUM column, which is selected in this
                // query for that reason.
                obj.setNum(result.getInt("PER_NUM"));
                obj.setNom(result.getString("PER_NOM"));
                obj.setPrenom(result.getString("PER_PRENOM"));
                obj.setProfession(result.getString("PER_PROFESSION"));
                obj.setSiretTVA(result.getString("PER_SIRETTVA"));
                obj.setLieuNaissance(result.getString("PER_LIEUNAISSANCE"));
                obj.setAdresse1(result.getString("PER_ADRESSE1"));
                obj.setAdresse2(result.getString("PER_ADRESSE2"));
                obj.setAdresse3(result.getString("PER_ADRESSE3"));
                obj.setCP(result.getString("PER_CP"));
                obj.setVille(result.getString("PER_VILLE"));
                obj.setPays(result.getString("PER_PAYS"));
                obj.setTel1(result.getString("PER_TEL1"));
                obj.setTel2(result.getString("PER_TEL2"));
                obj.setTel3(result.getString("PER_TEL3"));
                obj.setTel4(result.getString("PER_TEL4"));
                obj.setEmail1(result.getString("PER_EMAIL1"));
                obj.setEmail2(result.getString("PER_EMAIL2"));
                obj.setEmail3(result.getString("PER_EMAIL3"));
                obj.setEmail4(result.getString("PER_EMAIL4"));
                obj.setRemarque(result.getString("PER_REMARQUE"));
                obj.setDossier(result.getString("PER_DOSSIER"));
                // Same null guard as in find: a missing birth date becomes null rather than
                // throwing.
                obj.setDateNaissance(result.getDate("PER_DATENAISSANCE") == null ? null : result.getDate("PER_DATENAISSANCE").toLocalDate());
                obj.setNomNaissance(result.getString("PER_NOMNAISSANCE"));

                Qualite qua = new Qualite(result.getInt("QUA_NUM"), result.getString("QUA_LIB"), result.getString("QUA_LIBLONG"));
                TypePaiement tpp = new TypePaiement(result.getInt("TPP_NUM"), result.getString("TPP_LIB"), result.getInt("TPP_POS"), result.getString("TPP_TYPE"));

                obj.setQualite(qua);
                obj.setTypePaiement(tpp);
                
                // One Locataire lookup runs per row, so N active cautions cost N further calls to
                // the Locataire DAO.
                obj.setLocataire(DAOFactory.getLocataireDAO().find(result.getInt("LOC_NUM")));

                // Rows whose Locataire lookup returns null are dropped: with three active
                // cautions, one of whose LOC_NUM yields null, the list holds two.
                if(obj.getLocataire() != null) {
                    liste.add(obj);
                }
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        // Returns what was gathered up to the error, or the empty list, never null.
        return liste;
    }
    
    /**
     * Méthode GETLISTECAUTIONS_ARCHIVES qui retourne les cautions inactives
     * (PER_ACTIF = FALSE)
     * @return liste (de Caution)
     */
    public List<Caution> getListeObjArchives(){
        // Starts empty, so with no archived caution, or an error before the first row, the caller
        // gets an empty list.
        List<Caution> liste = new ArrayList<>();
        
        ConnexionH2 connexionH2 = new ConnexionH2();
        
        try {
            Connection connect = connexionH2.getConnection("metier");
            
            // Only a few columns are selected, and there is no join on qualité or payment type, so
            // archived persons lacking those rows are still listed.
            PreparedStatement pstmt = connect.prepareStatement( " SELECT PER.PER_NUM, PER.PER_NOM, PER.PER_PRENOM, PER.PER_ADRESSE1, PER.PER_ADRESSE2, "
                    + " PER.PER_ADRESSE3, PER.PER_CP, PER.PER_VILLE, LOC_NUM, PER.PER_DOSSIER "
                    + " FROM T_PERSONNE_PER PER "
                    + " JOIN T_CAUTION_CAU CAU ON CAU.PER_NUM = PER.PER_NUM "
                    + " WHERE PER.PER_ACTIF = FALSE "
            );
            
            ResultSet result = pstmt.executeQuery();
            
            while(result.next()){
                // Fields not selected, such as telephones, emails, qualité and payment type, keep
                // whatever a new Caution holds.
                Caution obj = new Caution();
                obj.setNum(result.getInt("PER_NUM"));
                obj.setNom(result.getString("PER_NOM"));
                obj.setPrenom(result.getString("PER_PRENOM"));
                obj.setAdresse1(result.getString("PER_ADRESSE1"));
                obj.setAdresse2(result.getString("PER_ADRESSE2"));
                obj.setAdresse3(result.getString("PER_ADRESSE3"));
                obj.setCP(result.getString("PER_CP"));
                obj.setVille(result.getString("PER_VILLE"));

                // As in getListeObj, the Locataire is fetched again per row through its own DAO.
                obj.setLocataire(DAOFactory.getLocataireDAO().find(result.getInt("LOC_NUM")));
                obj.setDossier(result.getString("PER_DOSSIER"));
                
                // Archived cautions whose Locataire lookup returns null are left out, just like
                // active ones.
                if(obj.getLocataire() != null) {
                    liste.add(obj);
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
     * @param loc le Locataire dont on cherche les cautions actives
     * @return liste (de Caution) dont le Locataire correspond au Locataire passé
     * en paramètre
     */
    public List<Caution> getListeObjBy(Locataire loc) {
        // Returned empty when the Locataire has no active caution or the query fails.
        List<Caution> liste = new ArrayList<>();
        
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            
            
            PreparedStatement pstmt = connect.prepareStatement( " SELECT PER.PER_IDSOCIETE, PER.PER_NOM, PER.PER_PRENOM, PER.PER_PROFESSION, PER.PER_SIRETTVA, "
                    + " PER.PER_LIEUNAISSANCE, PER.PER_ADRESSE1, PER.PER_ADRESSE2, PER.PER_ADRESSE3, PER.PER_CP, "
                    + " PER.PER_VILLE, PER.PER_PAYS, PER.PER_TEL1, PER.PER_TEL2, PER.PER_TEL3, PER.PER_TEL4, "
                    + " PER.PER_EMAIL1, PER.PER_EMAIL2,PER.PER_NUM, PER.PER_EMAIL3, PER.PER_EMAIL4, PER.PER_REMARQUE, "
                    + " PER.PER_DOSSIER, PER.PER_DATENAISSANCE,PER.PER_NOMNAISSANCE, PER.QUA_NUM, QUA.QUA_LIB, "
                    + " QUA.QUA_LIBLONG, PER.TPP_NUM AS TPP_NUM, TPP_LIB, TPP_POS, TPP_TYPE, LOC_NUM "
                    + " FROM T_PERSONNE_PER PER "
                    + " JOIN T_CAUTION_CAU CAU ON CAU.PER_NUM = PER.PER_NUM "
                    + " JOIN T_QUALITE_QUA QUA ON QUA.QUA_NUM = PER.QUA_NUM "
                    + " JOIN T_TYPEPAIEMENT_TPP TPP ON TPP.TPP_NUM = PER.TPP_NUM "
                    + " WHERE LOC_NUM = ? "
                    + " AND PER.PER_ACTIF = TRUE ");
            
            // loc must be non-null; a null one throws here and is only shown, and the method
            // returns the empty list.
            pstmt.setInt(1, loc.getNum());
            
            ResultSet result = pstmt.executeQuery();
            
            while(result.next()){
                
                Caution obj = new Caution();
                obj.setIdSociete(result.getString("PER_IDSOCIETE"));
                obj.setNum(result.getInt("PER_NUM"));
                obj.setNom(result.getString("PER_NOM"));
                obj.setPrenom(result.getString("PER_PRENOM"));
                obj.setProfession(result.getString("PER_PROFESSION"));
                obj.setSiretTVA(result.getString("PER_SIRETTVA"));
                obj.setLieuNaissance(result.getString("PER_LIEUNAISSANCE"));
                obj.setAdresse1(result.getString("PER_ADRESSE1"));
                obj.setAdresse2(result.getString("PER_ADRESSE2"));
                obj.setAdresse3(result.getString("PER_ADRESSE3"));
                obj.setCP(result.getString("PER_CP"));
                obj.setVille(result.getString("PER_VILLE"));
                obj.setPays(result.getString("PER_PAYS"));
                obj.setTel1(result.getString("PER_TEL1"));
                obj.setTel2(result.getString("PER_TEL2"));
                obj.setTel3(result.getString("PER_TEL3"));
                obj.setTel4(result.getString("PER_TEL4"));
                obj.setEmail1(result.getString("PER_EMAIL1"));
                obj.setEmail2(result.getString("PER_EMAIL2"));
                obj.setEmail3(result.getString("PER_EMAIL3"));
                obj.setEmail4(result.getString("PER_EMAIL4"));
                obj.setRemarque(result.getString("PER_REMARQUE"));
                obj.setDossier(result.getString("PER_DOSSIER"));
                obj.setDateNaissance(result.getDate("PER_DATENAISSANCE") == null ? null : result.getDate("PER_DATENAISSANCE").toLocalDate());
                obj.setNomNaissance(result.getString("PER_NOMNAISSANCE"));

                Qualite qua = new Qualite(result.getInt("QUA_NUM"), result.getString("QUA_LIB"), result.getString("QUA_LIBLONG"));
                TypePaiement tpp = new TypePaiement(result.getInt("TPP_NUM"), result.getString("TPP_LIB"), result.getInt("TPP_POS"), result.getString("TPP_TYPE"));

                obj.setQualite(qua);
                obj.setTypePaiement(tpp);
                
                // Each caution gets the given Locataire instance itself, with no per-row lookup,
                // so all items share one object.
                obj.setLocataire(loc);
                
                // No null check is needed here, since the Locataire comes from the caller; every
                // matching active row is added.
                liste.add(obj);
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        
        return liste;
    }

    /**
     * Returns null, not an empty list, so callers going through the DAO interface must check for
     * null before iterating.
     */
    @Override
    public List<Caution> getListeObjBy(int num) {
         return null;
    }

    @Override
    public Caution find(String code) {
        return null;
    }

    @Override
    public List<MyIdentifiant> getListe() {
        return null;
    }

    @Override
    public List<MyIdentifiant> getListeBy(int num) {
        return null;
    }
}

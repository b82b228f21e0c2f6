/*
 * Reads and writes insurers, each stored as a row of T_PERSONNE_PER plus a row of T_ASSUREUR_ASS
 * that shares its PER_NUM. Create and update go through the person DAO first, which handles the
 * shared person row, and then touch only ASS_CODE in the insurer table. The reads join the two
 * tables and keep only rows with PER_ACTIF true. They map columns onto an Assureur, leaving
 * quality and payment type as fresh default objects and giving the agency only its number. Each
 * method that queries opens its own ConnexionH2 on "metier", shows errors through ExceptionManager
 * instead of throwing, and closes the connection in finally.
 */
package fr.evlanex.gestion.assurance;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.agence.Agence;
import fr.evlanex.gestion.parametre.CategoriePersonne;
import fr.evlanex.gestion.parametre.Qualite;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.personne.Personne;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the generic DAO contract for Assureur. The int key used throughout is PER_NUM, the
 * same number as in the person table.
 */
public class AssureurDAO implements DAO<Assureur>{

    @Override
    public Assureur create(Assureur obj){
        ConnexionH2 connexionH2 = new ConnexionH2();
        try{     
            //creation de la personne pour récupérer le num (clé primaire)
            Personne myPersonne = DAOFactory.getPersonneDAO().create(obj);

            //creation dans la table spécifique Assureur 
            Connection connect = connexionH2.getConnection("metier");
            // The key for the insurer row is read from the Personne the person DAO returns, not
            // from obj, so the insert links to the person row just created.
            int num = myPersonne.getNum();
            PreparedStatement pstmt = connect.prepareStatement(
                " INSERT INTO T_ASSUREUR_ASS ( "+
                    " PER_NUM, ASS_CODE "+
                " ) "+
                " VALUES (?,?) ");
            pstmt.setInt(1, num);
            pstmt.setString(2, obj.getCode());
            pstmt.executeUpdate();
            
            
        } catch (Exception e){
            // Failures, including one in the person insert, are shown rather than thrown, and obj
            // is returned either way.
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();            
        }
        return obj;
    }

    /**
     * Looks up the active insurer whose ASS_CODE equals code. It returns null when there is no
     * match, when the person is inactive, or when an error was shown; only the first matching row
     * is mapped.
     */
    @Override
    public Assureur find(String code){
        Assureur ass = null;
        ConnexionH2 connexionH2 = new ConnexionH2();
        try{
            Connection connect = connexionH2.getConnection("metier");

            PreparedStatement pstmt = connect.prepareStatement( //version simple
                " SELECT PER.PER_NUM, PER_IDSOCIETE, PER_NOM, PER_PRENOM, PER_PROFESSION, PER_SIRETTVA, "+
                " PER_DATENAISSANCE, PER_LIEUNAISSANCE, PER_ADRESSE1, PER_ADRESSE2, PER_ADRESSE3, PER_CP, "+ 
                " PER_VILLE, PER_PAYS, PER_TEL1, PER_TEL2, PER_TEL3, PER_TEL4, PER_EMAIL1, PER_EMAIL2, "+ 
                " PER_EMAIL3, PER_EMAIL4, PER_REMARQUE, PER_DOSSIER, AGE_NUM, PER_ACTIF "+
                " FROM T_PERSONNE_PER PER "+
                " INNER JOIN T_ASSUREUR_ASS ASS ON ASS.PER_NUM = PER.PER_NUM "+
                " WHERE ASS.ASS_CODE = ? "+
                " AND PER_ACTIF = TRUE ");

            pstmt.setString(1, code);
            ResultSet rs = pstmt.executeQuery();
            if(rs.next()){
                ass = new Assureur();
                //initialisation de l'ass
                ass.setNum(rs.getInt("PER_NUM"));
                // The code is copied from the argument rather than read back, since this query
                // does not select ASS_CODE.
                ass.setCode(code);
                ass.setIdSociete(rs.getString("PER_IDSOCIETE"));
                // Mixed-case labels such as PER_Nom or Per_Ville still resolve, because JDBC looks
                // up column labels case-insensitively.
                ass.setNom(rs.getString("PER_Nom"));
                ass.setPrenom(rs.getString("PER_Prenom"));
                ass.setProfession(rs.getString("PER_Profession"));
                ass.setSiretTVA(rs.getString("PER_SiretTVA"));
                // getDate yields null for a NULL column, so the birth date stays unset instead of
                // toLocalDate being called on null.
                java.sql.Date dn = rs.getDate("PER_DateNaissance");
                if(dn != null) ass.setDateNaissance(dn.toLocalDate());
                ass.setLieuNaissance(rs.getString("PER_LieuNaissance"));
                ass.setAdresse1(rs.getString("PER_Adresse1"));
                ass.setAdresse2(rs.getString("PER_Adresse2"));
                ass.setAdresse3(rs.getString("PER_Adresse3"));
                ass.setCP(rs.getString("PER_CP"));
                ass.setVille(rs.getString("Per_Ville"));
                ass.setPays(rs.getString("PER_PAYS"));
                ass.setTel1(rs.getString("PER_TEL1"));
                ass.setTel2(rs.getString("PER_TEL2"));
                ass.setTel3(rs.getString("PER_TEL3"));
                ass.setEmail1(rs.getString("PER_EMAIL1"));
                ass.setEmail2(rs.getString("PER_EMAIL2"));
                ass.setEmail3(rs.getString("PER_EMAIL3"));
                ass.setEmail4(rs.getString("PER_EMAIL4"));
                ass.setRemarque(rs.getString("PER_Remarque"));
                ass.setDossier(rs.getString("PER_Dossier"));
                
                CategoriePersonne cat = new CategoriePersonne(); //mettre à jour la categorie assureur
                ass.setCategorie(cat);
                
                Qualite qua = new Qualite(); //mettre à jour la qualité depuis la pseudo BDD
                ass.setQualite(qua);
                
                TypePaiement typePaiement = new TypePaiement(); //mettre à jour le type de paiement depuis la pseudo BDD
                ass.setTypePaiement(typePaiement);
                
                // Only the agency number is filled; the rest of the Agence keeps whatever its
                // no-arg constructor gives.
                Agence a = new Agence(); //mettre à jour l'agence depuis la pseudo BDD
                a.setNum(rs.getInt("AGE_NUM")); 
                ass.setAgence(a);                
                
                ass.setActif(rs.getBoolean("PER_ACTIF"));
                
                ass.setDossier(rs.getString("PER_Dossier"));
           }  
        } catch (Exception e){
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return ass;
    }

    /**
     * Same mapping as find(String), but keyed on PER_NUM and reading ASS_CODE from the row. No
     * category object is set in this lookup.
     */
    @Override
    public Assureur find(int num){
        Assureur ass = null;
        ConnexionH2 connexionH2 = new ConnexionH2();
        try{
            Connection connect = connexionH2.getConnection("metier");

            PreparedStatement pstmt = connect.prepareStatement( //version simple
                " SELECT PER.PER_NUM, PER_IDSOCIETE, PER_NOM, PER_PRENOM, PER_PROFESSION, ASS.ASS_CODE, PER_SIRETTVA, "+
                " PER_DATENAISSANCE, PER_LIEUNAISSANCE, PER_ADRESSE1, PER_ADRESSE2, PER_ADRESSE3, PER_CP, "+ 
                " PER_VILLE, PER_PAYS, PER_TEL1, PER_TEL2, PER_TEL3, PER_TEL4, PER_EMAIL1, PER_EMAIL2, "+ 
                " PER_EMAIL3, PER_EMAIL4, PER_REMARQUE, PER_DOSSIER, AGE_NUM, PER_ACTIF "+
                " FROM T_PERSONNE_PER PER "+
                " INNER JOIN T_ASSUREUR_ASS ASS ON ASS.PER_NUM = PER.PER_NUM "+
                " WHERE PER.PER_NUM = ? "+
                " AND PER_ACTIF = TRUE ");

            pstmt.setInt(1, num);
            ResultSet rs = pstmt.executeQuery();
            if(rs.next()){
                ass = new Assureur();
                //initialisation de la Personne
                ass.setNum(rs.getInt("PER_NUM"));
                ass.setCode(rs.getString("ASS_CODE"));
                ass.setIdSociete(rs.getString("PER_IDSOCIETE"));
                ass.setNom(rs.getString("PER_Nom"));
                ass.setPrenom(rs.getString("PER_Prenom"));
                ass.setProfession(rs.getString("PER_Profession"));
                ass.setSiretTVA(rs.getString("PER_SiretTVA"));
                java.sql.Date dn = rs.getDate("PER_DateNaissance");
                if(dn != null) ass.setDateNaissance(dn.toLocalDate());
                ass.setLieuNaissance(rs.getString("PER_LieuNaissance"));
                ass.setAdresse1(rs.getString("PER_Adresse1"));
                ass.setAdresse2(rs.getString("PER_Adresse2"));
                ass.setAdresse3(rs.getString("PER_Adresse3"));
                ass.setCP(rs.getString("PER_CP"));
                ass.setVille(rs.getString("PER_Ville"));
                ass.setPays(rs.getString("PER_PAYS"));
                ass.setTel1(rs.getString("PER_TEL1"));
                ass.setTel2(rs.getString("PER_TEL2"));
                ass.setTel3(rs.getString("PER_TEL3"));
                ass.setEmail1(rs.getString("PER_EMAIL1"));
                ass.setEmail2(rs.getString("PER_EMAIL2"));
                ass.setEmail3(rs.getString("PER_EMAIL3"));
                ass.setEmail4(rs.getString("PER_EMAIL4"));
                ass.setRemarque(rs.getString("PER_Remarque"));
                ass.setDossier(rs.getString("PER_Dossier"));
                
                Qualite qua = new Qualite(); //mettre à jour la qualité depuis la pseudo BDD
                ass.setQualite(qua);
                
                TypePaiement typePaiement = new TypePaiement(); //mettre à jour le type de paiement depuis la pseudo BDD
                ass.setTypePaiement(typePaiement);
                
                Agence a = new Agence(); //mettre à jour l'agence depuis la pseudo BDD
                a.setNum(rs.getInt("AGE_NUM")); 
                ass.setAgence(a);                
                
                ass.setActif(rs.getBoolean("PER_ACTIF"));
                
                ass.setDossier(rs.getString("PER_Dossier"));
           }  
        } catch (Exception e){
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return ass;
    }

    /**
     * Updates the person columns through the person DAO, then rewrites ASS_CODE for the row with
     * obj's PER_NUM. If no insurer row has that number, the UPDATE changes zero rows without
     * error.
     */
    @Override
    public Assureur update(Assureur obj){
        ConnexionH2 connexionH2 = new ConnexionH2();
        try{
            Connection connect = connexionH2.getConnection("metier");

            //mise a jour de la personne
            DAOFactory.getPersonneDAO().update(obj);

            //mise a jour dans la table assureur
            PreparedStatement pstmt = connect.prepareStatement(
                " UPDATE T_ASSUREUR_ASS " +
                " SET ASS_CODE = ? " +
                " WHERE PER_NUM = ? ");
            pstmt.setString(1, obj.getCode());
            pstmt.setInt(2, obj.getNum());
            pstmt.executeUpdate();

        } catch (Exception e){
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    /**
     * Removal is left entirely to the person DAO; no statement here touches T_ASSUREUR_ASS.
     */
    @Override
    public void delete(Assureur obj){
        DAOFactory.getPersonneDAO().delete(obj);
    }

    /**
     * Builds the selection list of active insurers, each entry holding PER_NUM and a label built
     * from code and name. For example, code A12 and name ALPHA give "N°: A12 - ALPHA". With no
     * ORDER BY, entries come in whatever order the database returns.
     */
    @Override
    public List<MyIdentifiant> getListe(){
        List <MyIdentifiant> liste = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try{
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(
                " SELECT PER.PER_NUM, PER_NOM, ASS_CODE " +
                " FROM T_ASSUREUR_ASS ASS "+
                " INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = ASS.PER_NUM "+
                " WHERE PER_ACTIF = TRUE ");
            
            ResultSet rs = pstmt.executeQuery();
            while(rs.next()){
                MyIdentifiant ident = new MyIdentifiant();
                ident.setNum(rs.getInt("Per_NUM"));
                ident.setAffichage("N°: "+rs.getString("ASS_CODE")+" - "+rs.getString("PER_Nom"));
                liste.add(ident);
            }
                
        } catch (Exception e){
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return liste;
    }
    
    
    @Override
    public List<MyIdentifiant> getListeBy(int num){
        List <MyIdentifiant> liste = new ArrayList<>();
        System.out.println("ne pas utiliser AssureurDAO:getListeBy(int num)");
        return liste;
    }

    /**
     * Loads every active insurer as a full object, sorted by ASS_CODE. If an error is shown
     * partway, the rows mapped before it are still returned; with no active insurers the list is
     * empty.
     */
    @Override
    public List<Assureur> getListeObj(){
        List <Assureur> liste = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try{
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement( //version simple
                " SELECT PER.PER_NUM, PER_IDSOCIETE, PER_NOM, PER_PRENOM, PER_PROFESSION, ASS_CODE, PER_SIRETTVA, "+
                " PER_DATENAISSANCE, PER_LIEUNAISSANCE, PER_ADRESSE1, PER_ADRESSE2, PER_ADRESSE3, PER_CP, "+ 
                " PER_VILLE, PER_PAYS, PER_TEL1, PER_TEL2, PER_TEL3, PER_TEL4, PER_EMAIL1, PER_EMAIL2, "+ 
                " PER_EMAIL3, PER_EMAIL4, PER_REMARQUE, PER_DOSSIER, AGE_NUM, PER_ACTIF "+
                " FROM T_PERSONNE_PER PER "+
                " INNER JOIN T_ASSUREUR_ASS ASS ON ASS.PER_NUM = PER.PER_NUM "+
                " WHERE PER_ACTIF = TRUE "+
                " ORDER BY ASS_CODE ");

            ResultSet rs = pstmt.executeQuery();
            while(rs.next()){
                Assureur ass = new Assureur();
                //initialisation de l'ass
                ass.setNum(rs.getInt("PER_NUM"));
                ass.setCode(rs.getString("ASS_CODE"));
                ass.setIdSociete(rs.getString("PER_IDSOCIETE"));
                ass.setNom(rs.getString("PER_Nom"));
                ass.setPrenom(rs.getString("PER_Prenom"));
                ass.setProfession(rs.getString("PER_Profession"));
                ass.setSiretTVA(rs.getString("PER_SiretTVA"));
                java.sql.Date dn = rs.getDate("PER_DateNaissance");
                if(dn != null) ass.setDateNaissance(dn.toLocalDate());
                ass.setLieuNaissance(rs.getString("PER_LieuNaissance"));
                ass.setAdresse1(rs.getString("PER_Adresse1"));
                ass.setAdresse2(rs.getString("PER_Adresse2"));
                ass.setAdresse3(rs.getString("PER_Adresse3"));
                ass.setCP(rs.getString("PER_CP"));
                ass.setVille(rs.getString("Per_Ville"));
                ass.setPays(rs.getString("PER_PAYS"));
                ass.setTel1(rs.getString("PER_TEL1"));
                ass.setTel2(rs.getString("PER_TEL2"));
                ass.setTel3(rs.getString("PER_TEL3"));
                ass.setEmail1(rs.getString("PER_EMAIL1"));
                ass.setEmail2(rs.getString("PER_EMAIL2"));
                ass.setEmail3(rs.getString("PER_EMAIL3"));
                ass.setEmail4(rs.getString("PER_EMAIL4"));
                ass.setRemarque(rs.getString("PER_Remarque"));
                ass.setDossier(rs.getString("PER_DOSSIER"));
                
                CategoriePersonne cat = new CategoriePersonne(); //mettre à jour la categorie assureur
                ass.setCategorie(cat);
                
                Qualite qua = new Qualite(); //mettre à jour la qualité depuis la pseudo BDD
                ass.setQualite(qua);
                
                TypePaiement typePaiement = new TypePaiement(); //mettre à jour le type de paiement depuis la pseudo BDD
                ass.setTypePaiement(typePaiement);
                
                Agence a = new Agence(); //mettre à jour l'agence depuis la pseudo BDD
                a.setNum(rs.getInt("AGE_NUM")); 
                ass.setAgence(a);
                
                ass.setActif(rs.getBoolean("PER_ACTIF"));
                ass.setDossier(rs.getString("PER_Dossier"));

                liste.add(ass);
           }
        } catch (Exception e){
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();            
        }
        return liste;
    }
   
    @Override
    public List<Assureur> getListeObjBy(int num){
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    /**
     * Returns true as soon as one row of T_CONTRAT_CON carries this PER_NUM, and false when none
     * does or the query failed. The return inside try still runs finally, so the connection is
     * closed on both paths.
     */
    public Boolean isUsed(int num){
        ConnexionH2 connexionH2 = new ConnexionH2();
        try{
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(
                " SELECT PER_NUM " +
                " FROM T_CONTRAT_CON " +
                " WHERE PER_NUM = ? ");
            pstmt.setInt(1, num);

            ResultSet rs = pstmt.executeQuery();
            if(rs.next()) {
                return true;
            }

        } catch (Exception e){
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return false;
    }
    
    /**
     * Recomputes PER_DOSSIER for every active insurer. Each row is loaded into a bare Personne,
     * majDossier is given an empty string and the insurer code, and whatever getDossier then
     * returns is written back by PER_NUM.
     */
    public void updateDossier(){
        //parcourir tous les assureurs actifs et recalculer leur nom de dossier
        ConnexionH2 connexionH2 = new ConnexionH2();
        try{
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(
                " SELECT PER_NOM, PER.PER_NUM, ASS_CODE "+
                " FROM T_PERSONNE_PER PER "+
                " INNER JOIN T_ASSUREUR_ASS ASS ON PER.PER_NUM = ASS.PER_NUM "+
                " WHERE PER_ACTIF = TRUE ");
            
            ResultSet rs = pstmt.executeQuery();
            while(rs.next()){
                Personne obj = new Personne();
                obj.setNum(rs.getInt("PER_NUM"));
                obj.setNom(rs.getString("PER_Nom"));
                obj.majDossier("", rs.getString("ASS_CODE"));
                // The update runs on the same connection while rs is still being read, with a new
                // statement prepared for each row.
                PreparedStatement pstmt2 = connect.prepareStatement(
                    " UPDATE T_PERSONNE_PER " +
                    " SET PER_DOSSIER = ? " +
                    " WHERE PER_NUM = ?");
                pstmt2.setString(1,obj.getDossier());
                pstmt2.setInt(2, obj.getNum());
                pstmt2.executeUpdate();
            }
                
        } catch (Exception e){
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        
        
    }
}

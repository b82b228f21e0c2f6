/*
 * Data access for mails in the "metier" H2 database: a mail row, its recipient links and its
 * attachment rows. Each method opens its own connection and closes it in finally. SQL or other
 * errors are shown through ExceptionManager, not thrown, so callers get whatever was built before
 * the failure: the object passed in, null, or a partial list.
 */
package fr.evlanex.app.mail;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.personne.Personne;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class MailDAO implements DAO<Mail>{
    
    /**
     * Inserts the mail row first, because its generated MAI_Num is needed as the foreign key of
     * every recipient and attachment row that follows.
     */
    @Override
    public Mail create(Mail obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();     
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt;
            pstmt = connect.prepareStatement("insert into T_Mail_MAI (MAI_Objet,MAI_Message,MAI_Type,MAI_Date,AGE_Num) values (?,?,?,?,?)",Statement.RETURN_GENERATED_KEYS);
            pstmt.setString(1, obj.getObjet());
            pstmt.setString(2, obj.getMessage());
            pstmt.setString(3, obj.getType());
            // obj.getDate() must be set, since its time is read to build the timestamp.
            pstmt.setTimestamp(4, new Timestamp(obj.getDate().getTime()));
            // AGE_Num is bound to the constant 1, whatever agency the Mail carries.
            pstmt.setInt(5,1);
            pstmt.executeUpdate();
            
            ResultSet rs = pstmt.getGeneratedKeys();
            if(rs.next()){
                obj.setNum(rs.getInt(1));
            }
            
            // One insert per recipient links the person's num to this mail; only the person number
            // is stored here, not the address.
            if(!obj.getListeDestinataire().isEmpty()){
                for(Personne per : obj.getListeDestinataire()){
                    pstmt = connect.prepareStatement("insert into T_Destinataire_DES (PER_Num,Mai_Num) values (?,?)",Statement.RETURN_GENERATED_KEYS);
                    pstmt.setInt(1,per.getNum());
                    pstmt.setInt(2, obj.getNum());
                    pstmt.executeUpdate();
                }
            }
            if(!obj.getListePiecesJointes().isEmpty()){
                for(PieceJointe pj :obj.getListePiecesJointes()){
                    pstmt = connect.prepareStatement("insert into T_PieceJointe_PIJ (PIJ_Chemin,PIJ_Nom,PIJ_Description,Mai_Num) values (?,?,?,?)",Statement.RETURN_GENERATED_KEYS);
                    pstmt.setString(1, pj.getChemin());
                    pstmt.setString(2,pj.getNom());
                    pstmt.setString(3, pj.getDescription());
                    pstmt.setInt(4,obj.getNum());
                    pstmt.executeUpdate();
                    // Each attachment receives its own generated key, so after create both the
                    // Mail and its attachments carry database numbers.
                    rs = pstmt.getGeneratedKeys();
                    if(rs.next()){
                        pj.setNum(rs.getInt(1));
                    }
                }
            }
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        }finally {
            connexionH2.closeConnection(); 
        }
        return obj;
    }

    @Override
    public Mail find(String code) {
        throw new UnsupportedOperationException("Not supported yet."); 
    }

    /**
     * Reads the mail header, then its attachments, then its recipients. Each recipient only gets
     * num, last name, first name and first email, so other addresses are not loaded.
     */
    @Override
    public Mail find(int num) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        Mail obj = null;
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement("select MAI_Objet,MAI_Message,MAI_Type,MAI_Date from T_Mail_MAI where MAI_Num=?");
            pstmt.setInt(1, num);
            ResultSet rs = pstmt.executeQuery();
            // No row for num leaves obj null.
            if (rs.next()) {
                obj = new Mail();
                obj.setNum(num);
                obj.setObjet(rs.getString(1));
                obj.setMessage(rs.getString(2));
                obj.setType(rs.getString(3));
                obj.setDate(rs.getTimestamp(4));
            }
            pstmt = connect.prepareStatement("select PIJ_Num,PIJ_Chemin,PIJ_Nom,PIJ_Description from T_PieceJointe_PIJ where MAI_Num=?");
            pstmt.setInt(1, num);
            rs = pstmt.executeQuery();
            while(rs.next()){
                PieceJointe pj = new PieceJointe();
                pj.setNum(rs.getInt("PIJ_Num"));
                pj.setChemin(rs.getString("PIJ_Chemin"));
                pj.setNom(rs.getString("PIJ_Nom"));
                pj.setDescription(rs.getString("PIJ_Description"));
                obj.getListePiecesJointes().add(pj);
            }
            // Recipients are found through the link table joined to the person table, so a link to
            // a missing person yields no recipient.
            pstmt = connect.prepareStatement("select PER.PER_Num, PER_Nom, PER_Prenom,PER_Email1 from T_Destinataire_DES DES inner join T_Personne_PER PER on PER.Per_Num=DES.PER_Num where MAI_Num=?");
            pstmt.setInt(1, num);
            rs = pstmt.executeQuery();
            while(rs.next()){
                Personne per = new Personne();
                per.setNum(rs.getInt("PER_Num"));
                per.setNom(rs.getString("PER_Nom"));
                per.setPrenom(rs.getString("PER_Prenom"));
                per.setEmail1(rs.getString("PER_Email1"));
                obj.getListeDestinataire().add(per);
            }
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    @Override
    public Mail update(Mail obj){
        throw new UnsupportedOperationException("Not supported yet."); 
    }

    /**
     * The three deletes run in one statement: links and attachments go before the mail row they
     * reference, and the same num is bound to all three parameters.
     */
    @Override
    public void delete(Mail obj){
        ConnexionH2 connexionH2 = new ConnexionH2();      
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt;
            pstmt = connect.prepareStatement("delete from T_Destinataire_DES where MAI_num=?;delete from T_PieceJointe_PIJ where MAI_num=?;delete from T_Mail_MAI where MAI_num=?");
            pstmt.setInt(1, obj.getNum());
            pstmt.setInt(2, obj.getNum());
            pstmt.setInt(3, obj.getNum());
            pstmt.executeUpdate();     
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        }finally {
            connexionH2.closeConnection(); 
        }
    }

    /**
     * Returns every mail, newest first, without message bodies or attachments. Each mail's
     * recipients are read by a separate query, so one list costs one query plus one per mail.
     */
    @Override
    public List<Mail> getListeObj() {
        ConnexionH2 connexionH2 = new ConnexionH2();
        List<Mail> liste = new ArrayList<>();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement("select MAI_Num,MAI_Objet,MAI_Type, MAI_Date from T_Mail_MAI ORDER BY MAI_Date DESC");
            ResultSet rs = pstmt.executeQuery();     
            while (rs.next()) {    
                Mail obj = new Mail();
                obj.setNum(rs.getInt("MAI_Num"));
                obj.setObjet(rs.getString("MAI_Objet"));
                obj.setType(rs.getString("MAI_Type"));
                obj.setDate(rs.getTimestamp("MAI_Date"));
                pstmt = connect.prepareStatement("select PER.PER_Num ,PER_Email1 from T_Destinataire_DES DES inner join T_Personne_PER PER on PER.Per_Num=DES.PER_Num where MAI_Num=?");
                pstmt.setInt(1,obj.getNum());
                ResultSet result = pstmt.executeQuery();
                while(result.next()){
                    Personne per = new Personne();
                    per.setNum(result.getInt("PER_Num"));
                    per.setEmail1(result.getString("PER_Email1"));
                    obj.getListeDestinataire().add(per);
                }
                liste.add(obj);
            }
         } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return liste;
    }

    /**
     * Returns the mails sent to person num, oldest first. The join gives one row per link, so each
     * Mail holds only that person as recipient, with num and first email.
     */
    @Override
    public List<Mail> getListeObjBy(int num) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        List<Mail> liste = new ArrayList<>();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement("select MAI.MAI_Num,MAI_Objet,MAI_Type, MAI_Date,PER.PER_Num ,PER_Email1 from T_Mail_MAI MAI inner join T_Destinataire_DES DES on DES.MAI_Num=MAI.MAI_Num inner join T_Personne_PER PER on PER.Per_Num=DES.PER_Num where DES.PER_Num=? ORDER BY MAI_Date");
            pstmt.setInt(1, num);
            ResultSet rs = pstmt.executeQuery();     
            while (rs.next()) {    
                Mail obj = new Mail();
                obj.setNum(rs.getInt("MAI_Num"));
                obj.setObjet(rs.getString("MAI_Objet"));
                obj.setType(rs.getString("MAI_Type"));
                obj.setDate(rs.getTimestamp("MAI_Date"));
                Personne per = new Personne();
                per.setNum(rs.getInt("PER_Num"));
                per.setEmail1(rs.getString("PER_Email1"));
                obj.getListeDestinataire().add(per);
                liste.add(obj);
            }
         } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return liste;
    }

    /**
     * Builds id/label pairs where the label is the mail subject, e.g. for a selection list.
     */
    @Override
    public List<MyIdentifiant> getListe() {
        ConnexionH2 connexionH2 = new ConnexionH2();
        List<MyIdentifiant> liste = new ArrayList<>();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement("select MAI_Num,MAI_Objet,MAI_Message,MAI_Type from T_Mail_MAI");
            ResultSet rs = pstmt.executeQuery();     
                while (rs.next()) {    
                    MyIdentifiant obj = new MyIdentifiant();
                    obj.setNum(rs.getInt(1));
                    obj.setAffichage(rs.getString(2));
                    liste.add(obj);
                }
            } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return liste; 
    }

    @Override
    public List<MyIdentifiant> getListeBy(int num) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment."); 
    }
}

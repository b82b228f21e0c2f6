/*
 * Reads and writes photo rows in the metier H2 base. Each method opens its own ConnexionH2, runs
 * one prepared statement and closes the connection in finally, so calls share no state and need no
 * order. Errors go to ExceptionManager and are not rethrown: create and update then return the
 * object as it stands, and the list methods return the rows read so far, or an empty list if the
 * query failed. Both queries map rows through lire.
 */
package fr.evlanex.app.photo;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Accès aux photos dans la base "metier" : table T_PHOTO_PHO (PHO_Num, PHO_Index, PHO_Libelle, PHO_Path,
 * PHO_Type, PHO_NumObjParent). PHO_NumObjParent est le LOT_Num (type 1) ou le RES_Num (type 2) de l'objet parent.
 */
public class PhotoDAO {

    public Photo create(Photo obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // RETURN_GENERATED_KEYS lets the new PHO_Num be read back, since the insert does not
            // give the number.
            PreparedStatement pstmt = connect.prepareStatement("INSERT INTO T_PHOTO_PHO (PHO_Index, PHO_Libelle, PHO_Path, PHO_Type, PHO_NumObjParent) VALUES (?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
            pstmt.setInt(1, obj.getIndex());
            pstmt.setString(2, obj.getLibelle());
            pstmt.setString(3, obj.getPath());
            pstmt.setInt(4, obj.getType());
            pstmt.setInt(5, obj.getNumObjParent());
            pstmt.executeUpdate();
            ResultSet rs = pstmt.getGeneratedKeys();
            // If no key comes back, num keeps its old value, 0 for a new Photo.
            if (rs.next()) {
                obj.setNum(rs.getInt(1));
            }
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    public Photo update(Photo obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // Only index, libelle and path change; the row keeps the type and parent number it was
            // created with.
            PreparedStatement pstmt = connect.prepareStatement("UPDATE T_PHOTO_PHO SET PHO_Index = ?, PHO_Libelle = ?, PHO_Path = ? WHERE PHO_Num = ?");
            pstmt.setInt(1, obj.getIndex());
            pstmt.setString(2, obj.getLibelle());
            pstmt.setString(3, obj.getPath());
            pstmt.setInt(4, obj.getNum());
            pstmt.executeUpdate();
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    public void delete(Photo obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement("DELETE FROM T_PHOTO_PHO WHERE PHO_Num = ?");
            // The row is matched by PHO_Num alone; type and parent are not checked.
            pstmt.setInt(1, obj.getNum());
            pstmt.executeUpdate();
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
    }

    /**
     * Renvoie les photos d'un objet, dans l'ordre de leur index.
     * @param type type de photo (1 = lot, 2 = résidence, 3 = EDL)
     * @param numObjParent numéro de l'objet parent
     */
    public List<Photo> getListeObjByType(int type, int numObjParent) {
        List<Photo> liste = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // ORDER BY PHO_Index gives the order of the parent's list; photos with the same index
            // come back in an order the query does not fix.
            PreparedStatement pstmt = connect.prepareStatement("SELECT PHO_Num, PHO_Index, PHO_Libelle, PHO_Path, PHO_Type, PHO_NumObjParent FROM T_PHOTO_PHO WHERE PHO_Type = ? AND PHO_NumObjParent = ? ORDER BY PHO_Index");
            pstmt.setInt(1, type);
            pstmt.setInt(2, numObjParent);
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                liste.add(lire(rs));
            }
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return liste;
    }

    /**
     * Renvoie les photos d'un lot pour l'export des annonces, retrouvé par son code.
     * @param type type de photo (1 = lot)
     * @param codeLot LOT_Code du lot
     */
    public List<Photo> getListeObjByTypeForExport(int type, String codeLot) {
        List<Photo> liste = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // The join compares PHO_NumObjParent with LOT_Num, so with type 1 these are the photos
            // of the lot with this code; if several lots share the code, photos of all of them are
            // returned.
            PreparedStatement pstmt = connect.prepareStatement("SELECT PHO_Num, PHO_Index, PHO_Libelle, PHO_Path, PHO_Type, PHO_NumObjParent FROM T_PHOTO_PHO PHO "
                                                             + "INNER JOIN T_LOT_LOT LOT ON LOT.LOT_Num = PHO.PHO_NumObjParent "
                                                             + "WHERE PHO_Type = ? AND LOT.LOT_Code = ? ORDER BY PHO_Index");
            pstmt.setInt(1, type);
            pstmt.setString(2, codeLot);
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                liste.add(lire(rs));
            }
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return liste;
    }

    private Photo lire(ResultSet rs) throws java.sql.SQLException {
        // Only the six stored columns are set; file, image, display fields and url are left for
        // the caller. A NULL PHO_Libelle makes libelle null, replacing the empty default.
        Photo photo = new Photo();
        photo.setNum(rs.getInt("PHO_Num"));
        photo.setIndex(rs.getInt("PHO_Index"));
        photo.setLibelle(rs.getString("PHO_Libelle"));
        photo.setPath(rs.getString("PHO_Path"));
        photo.setType(rs.getInt("PHO_Type"));
        photo.setNumObjParent(rs.getInt("PHO_NumObjParent"));
        return photo;
    }
}

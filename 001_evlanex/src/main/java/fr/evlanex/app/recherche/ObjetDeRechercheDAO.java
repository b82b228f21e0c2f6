/*
 * Reads search entries from the "metier" database through ConnexionH2; only the full-list read is
 * implemented, and every other DAO operation throws UnsupportedOperationException. Each
 * getListeObj call opens its own connection and maps each row of V_MoteurDeRecherche to an
 * ObjetDeRecherche. It then calls closeConnection in a finally block.
 */
package fr.evlanex.app.recherche;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.MyIdentifiant;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class ObjetDeRechercheDAO implements DAO<ObjetDeRecherche> {

    @Override
    public ObjetDeRecherche create(ObjetDeRecherche obj) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public ObjetDeRecherche find(String code) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public ObjetDeRecherche find(int num) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public ObjetDeRecherche update(ObjetDeRecherche obj) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public void delete(ObjetDeRecherche obj) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public List<MyIdentifiant> getListe() {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public List<MyIdentifiant> getListeBy(int num) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public List<ObjetDeRecherche> getListeObj() {
        
        // Created before the try, so a failure still returns the rows read up to that point,
        // possibly an empty list, rather than null.
        List<ObjetDeRecherche> listDATA = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            
            Connection connect = connexionH2.getConnection("metier");
            // Rows with a null Affichage are filtered out here, so every returned entry has
            // display text; Code may still be null and the constructor turns it into an empty
            // string.
            PreparedStatement pstmt = connect.prepareStatement("SELECT Num, NumPro, Affichage, Code, Type FROM V_MoteurDeRecherche WHERE Affichage IS NOT NULL");
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                
                // JDBC getInt returns 0 for a SQL NULL Num or NumPro.
                ObjetDeRecherche objetDeRecherche = new ObjetDeRecherche(rs.getInt("Num"), rs.getInt("NumPro"), rs.getString("Code"), rs.getString("Type"), rs.getString("Affichage"));
                listDATA.add(objetDeRecherche);
                
            }
            
        } catch (Exception e) {
            
            // Any exception, from connecting, querying or mapping, goes to ExceptionManager and is
            // not rethrown, so the caller only sees a shorter list.
            ExceptionManager.showException(e);
    
        } finally {
            
            // Called on both success and failure of the query.
            connexionH2.closeConnection();
            
        }
        
        return listDATA;
        
    }

    @Override
    public List<ObjetDeRecherche> getListeObjBy(int num) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }
    
}

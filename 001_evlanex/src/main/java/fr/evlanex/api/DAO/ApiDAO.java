/*
 * Reads lot description data from the "metier" H2 database over plain JDBC, outside the Hibernate
 * helpers. Each query method opens its own connection through a new ConnexionH2, maps the rows
 * into Description or LigneDescription objects, then closes the statement and the connection. On
 * an SQLException the error goes to ExceptionManager and the method still returns its list,
 * holding whatever rows were read before the failure.
 */
package fr.evlanex.api.DAO;

import fr.evlanex.api.Model.ExportTiers;
import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.lot.Description;
import fr.evlanex.gestion.lot.LigneDescription;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ApiDAO implements DAO<ExportTiers> {

    @Override
    public ExportTiers create(ExportTiers obj) {
        return null;
    }

    @Override
    public ExportTiers find(String code) {
        return null;
    }

    @Override
    public ExportTiers find(int num) {
        return null;
    }

    @Override
    public ExportTiers update(ExportTiers obj) {
        return null;
    }

    @Override
    public void delete(ExportTiers obj) {

    }

    @Override
    public List<MyIdentifiant> getListe() {
        return null;
    }

    @Override
    public List<MyIdentifiant> getListeBy(int num) {
        return null;
    }

    @Override
    public List<ExportTiers> getListeObj() {
        return null;
    }

    @Override
    public List<ExportTiers> getListeObjBy(int num) {
        return null;
    }

    /**
     * Returns one LigneDescription per row of the lot numbered num, in the order the database
     * gives them. An unknown lot number gives an empty list.
     */
    public List<LigneDescription> getLigneDescriptionByLotNum(int num) {
        List<LigneDescription> listeLigneDescription = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        Connection connect = connexionH2.getConnection("metier");

        try {
            // num is an int, so the text it adds is only digits and a sign. For example, num 12
            // gives "... WHERE LOT_NUM =12 ;".
            PreparedStatement pstm = connect
                    .prepareStatement("SELECT * FROM T_LIGNEDESCRIPTION_LDE WHERE LOT_NUM =" + num + " ;");

            ResultSet result = pstm.executeQuery();

            while (result.next()) {
                LigneDescription ligneDescription = new LigneDescription();
                ligneDescription.setLaValeurAssociee(result.getString("LDE_VALEUR"));
                // Only DES_NUM is set on this Description and its label stays unset; rows with
                // labels come from getDescription, under the same DES_NUM.
                Description descri = new Description();
                descri.setNum(result.getInt("DES_NUM"));
                ligneDescription.setLaDescription(descri);
                listeLigneDescription.add(ligneDescription);
            }
            pstm.close();
            // The ConnexionH2 wrapper is closed before the raw Connection it handed out.
            connexionH2.closeConnection();
            connect.close();

        } catch (SQLException sqlE) {
            ExceptionManager.showException(sqlE);
        }

        return listeLigneDescription;
    }

    /**
     * Loads every row of T_DESCRIPTION_DES as a Description with both number and label set. An
     * empty table gives an empty list.
     */
    public List<Description> getDescription() {

        List<Description> listeDescription = new ArrayList<>();


        ConnexionH2 connexionH2 = new ConnexionH2();
        Connection connect = connexionH2.getConnection("metier");


        try {
            ResultSet result = connect.createStatement().executeQuery("SELECT * FROM T_DESCRIPTION_DES ;");
            while (result.next()) {
                Description descri = new Description();
                descri.setNum(result.getInt("DES_NUM"));
                descri.setLib(result.getString("DES_LIB"));
                listeDescription.add(descri);
            }
            // Closing the statement closes its result set too; a closed result set can no longer
            // give its statement.
            result.getStatement().close();
            connexionH2.closeConnection();
            connect.close();


        } catch (SQLException sqlE) {
            // The list returned after an error may be partial.
            ExceptionManager.showException(sqlE);
        }

        return listeDescription;
    }
}

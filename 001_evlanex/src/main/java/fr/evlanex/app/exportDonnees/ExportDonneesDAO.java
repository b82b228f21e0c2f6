/*
 * Builds semicolon-separated CSV exports from the H2 databases and writes them to a folder the
 * user picks. Export runs one joined query over active tenants on the "metier" connection. For
 * each row it runs two more queries on that same open connection, one for lot description lines
 * and one for rent matrix lines, then hands all rows to creerFichierCSV with a fixed header.
 * getLignes builds rows in the same way for any query on a named database. Text cells pass through
 * removeIllegalChar so that no value can split a cell or a row.
 */
package fr.evlanex.app.exportDonnees;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyAlert;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.stage.DirectoryChooser;
import javafx.stage.Stage;

public class ExportDonneesDAO {
    
    /**
     * Returns the base file name "exportABL" from creerFichierCSV, whether or not a file was
     * written.
     */
    public String  Export(){
        //query principal
        ConnexionH2 connexionH2 = new ConnexionH2();
        List<String> liste = new ArrayList<>();
        // creerFichierCSV adds ".csv" to this name, so the file is exportABL.csv.
        String name = "exportABL";
        String entete = "codeLoc;nomLoc;prenomLoc;adresseLot;cpLot;villeLot;typeLot;nbPiecesLot;surfaceLot;ascenseurLot;LoyerHC;LoyerTTC;";
        

        try {
            Connection connect = connexionH2.getConnection("metier");
            
            // Because every join is an INNER JOIN, a tenant with no lot, lease or matrix gives no
            // row. A tenant with several HAB rows or matrices gives one row per combination.
            PreparedStatement pstmtLoc = connect.prepareStatement("SELECT * FROM T_LOCATAIRE_LOC LOC INNER JOIN "
                + "T_PERSONNE_PER PER ON PER.PER_NUM=LOC.PER_NUM "
                + "INNER JOIN T_HABITER_HAB HAB ON HAB.PER_NUM=LOC.PER_NUM "
                + "INNER JOIN T_LOT_LOT LOT ON HAB.LOT_NUM=LOT.LOT_NUM "
                + "INNER JOIN T_TYPELOT_TPL TPL ON TPL.TPL_NUM=LOT.TPL_NUM "
                + "INNER JOIN T_BAIL_BAI BAI ON BAI.BAI_NUM=HAB.BAI_NUM "
                + "INNER JOIN T_TYPEBAIL_TPB TPB ON BAI.TPB_NUM=TPB.TPB_NUM "
                + "INNER JOIN T_MATRICE_MAT MAT ON MAT.LOT_NUM=LOT.LOT_NUM "
                               + "WHERE PER_ACTIF=TRUE ");   
        
        ResultSet rs = pstmtLoc.executeQuery();
        
            
            // Each result row becomes one CSV line, built up cell by cell in ligne.
            while(rs.next()){
                String ligne = "";
                
                // nonNull comes first because removeIllegalChar calls replaceAll on its argument
                // and cannot take null.
                ligne += this.removeIllegalChar(this.nonNull(rs.getString("LOC_CODE")));
                ligne += ";" + this.removeIllegalChar(this.nonNull(rs.getString("PER_NOM")));
                ligne += ";" + this.removeIllegalChar(this.nonNull(rs.getString("PER_PRENOM")));
                // The three address lines are joined with spaces after nulls become empty. For
                // example, "10 rue A", null, null gives "10 rue A" with two trailing spaces.
                ligne += ";" + this.removeIllegalChar(this.nonNull(rs.getString("LOT_ADRESSE1")) + " "+ this.nonNull(rs.getString("LOT_ADRESSE2"))+ " "+ this.nonNull(rs.getString("LOT_ADRESSE3")));
                ligne += ";" + this.removeIllegalChar(this.nonNull(rs.getString("LOT_CP")).replaceAll(";", " "));
                ligne += ";" + this.removeIllegalChar(this.nonNull(rs.getString("LOT_VILLE")).replaceAll(";", " "));
                ligne += ";" + this.removeIllegalChar(this.nonNull(rs.getString("TPL_LIB")).replaceAll(";", " "));
                
                // A new statement is prepared for each tenant row, keyed by that row's LOT_NUM.
                PreparedStatement pstmtLigneDesc = connect.prepareStatement("SELECT * FROM T_LIGNEDESCRIPTION_LDE "
                 + " WHERE LOT_NUM=? ORDER BY DES_NUM");
                pstmtLigneDesc.setInt(1,rs.getInt("LOT_NUM"));
                ResultSet rsLigneDesc = pstmtLigneDesc.executeQuery();
                String pieces = "0";
                String surface = "";
                String ascenseur = "Non";
                
                // Rows come in DES_NUM order, so if one number appears twice, the later value
                // overwrites the earlier one.
                while(rsLigneDesc.next()){
                    //Seules les descriptions 1, 2 et 12 sont exportées
                    if(rsLigneDesc.getInt("DES_NUM")!=1 && rsLigneDesc.getInt("DES_NUM")!=2 && rsLigneDesc.getInt("DES_NUM")!=12){
                    }else{
                        // A missing surface gives an empty cell, a missing room count gives
                        // "0" and a missing lift gives "Non". Each of these columns appears once.
                        if(rsLigneDesc.getInt("DES_NUM")==2){
                            //surface
                            surface = this.removeIllegalChar((rsLigneDesc.getString("LDE_VALEUR")==null)
                                    ? "" : rsLigneDesc.getString("LDE_VALEUR"));
                            
                        }else if(rsLigneDesc.getInt("DES_NUM")==1){
                            //pieces
                            pieces = this.removeIllegalChar((rsLigneDesc.getString("LDE_VALEUR")==null)
                                    ? "0" : rsLigneDesc.getString("LDE_VALEUR"));
                            
                        }else {
                            //decodage des booleen
                            String valeur = (rsLigneDesc.getString("LDE_VALEUR") != null
                                    && rsLigneDesc.getString("LDE_VALEUR").contains("true"))
                                    ?"Oui":"Non";
                            // Any value containing "true" gives "Oui", so "true" becomes Oui,
                            // while "false" or null become Non.
                            ascenseur = valeur;
                        }
                    }
                }
                // pieces and surface were already cleaned, and ascenseur can only be Oui or Non,
                // so no further cleaning is needed here.
                ligne += ";" + pieces + ";" + surface + ";" + ascenseur;
                
                PreparedStatement pstmtLigneMatrice = connect.prepareStatement("SELECT * FROM T_LIGNEMATRICE_LMA"
                 + " WHERE MAT_NUM=?");
                // The matrix is the one joined to the lot in the main query.
                pstmtLigneMatrice.setInt(1,rs.getInt("MAT_NUM"));
                ResultSet rsLigneMatrice = pstmtLigneMatrice.executeQuery();
                
                // Both totals start at zero, so a matrix with no lines exports 0 for HC and TTC.
                BigDecimalCompta ttc = new BigDecimalCompta(0.0);
                BigDecimalCompta hc = new BigDecimalCompta(0.0); 
                
                while(rsLigneMatrice.next()){
                    // Only rubric 1 counts toward the rent before charges, while TTC sums every
                    // line. For example, rubric 1 at 500 and rubric 3 at 50 give HC 500 and TTC
                    // 550.
                    if (rsLigneMatrice.getInt("RUB_NUM")==1){
                        hc = hc.add(rsLigneMatrice.getBigDecimal("LMA_VALEUR"));
                    }
                    ttc = ttc.add(rsLigneMatrice.getBigDecimal("LMA_VALEUR"));
                }
                //loyerHC et TTC
                ligne += ";"+ hc.toString();
                // Only the last cell ends the line, and the newline is added here, so
                // creerFichierCSV writes lines as they are.
                ligne += ";"+ ttc.toString()+"\n";
                liste.add(ligne);
               }
      
            } catch (Exception ex) {
                // After an error the rows gathered so far are kept, and the file is still offered
                // for writing below.
                ExceptionManager.showException(ex);
            } finally {
                // The connection is closed here only after the main loop and all per-row queries
                // have run, since they all use it.
                connexionH2.closeConnection();
            }
        
        // The CSV is written outside the try, after the connection has been closed.
        return this.creerFichierCSV(name,entete,liste);
        
    } 
    
    /**
     * One CSV row per record of the query, its columns joined with ';' and a trailing one, as the
     * header built by ExportDonneesController. A NULL value gives an empty cell.
     */
    public List<String> getLignes(String bdd, String sql) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        List<String> liste = new ArrayList<>();
        try {
            // The connection comes from bdd, and the statement runs the caller's SQL text as
            // given.
            ResultSet rs = connexionH2.getConnection(bdd).prepareStatement(sql).executeQuery();
            while (rs.next()) {
                String ligne = "";
                // JDBC columns are 1-based, so the loop runs from 1 to the column count inclusive.
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    ligne += this.removeIllegalChar(rs.getString(i) == null ? "" : rs.getString(i)) + ";";
                }
                liste.add(ligne + "\n");
            }
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return liste;
    }

    /**
     * Cancelling the chooser writes nothing and shows nothing. Otherwise the alert gives the path
     * of the written file. The name is returned in every case.
     */
    public String creerFichierCSV(String name,String entete,List<String> data) {
        try {
            FileWriter fw = null;

            DirectoryChooser chooser = new DirectoryChooser();
            chooser.setTitle("Choix du dossier de destination");
            // showDialog returns null when the user cancels, and that skips the whole write.
            File f = chooser.showDialog(new Stage());
            if (f != null) {
                if(!f.exists()){
                    f.mkdirs();
                }
                // f now names the target file inside the chosen folder instead of the folder
                // itself.
                f = new File(f.getAbsolutePath() + File.separator + name + ".csv");

                // Supprime le fichier si déjà présent sur le PC
                f.delete();
                
                               
                // The earlier delete means this check normally passes, so a fresh empty file is
                // created and nothing old is appended to.
                if (!f.exists()) {
                    f.createNewFile();                    
                }
                
                fw = new FileWriter(f, true);
                // The header gets its own newline, while data lines already end with "\n".
                fw.append(entete +"\n");
                
                for (String ligne : data){
                    fw.append(ligne);
                }
                fw.close();

                MyAlert alert = new MyAlert(
                        Alert.AlertType.INFORMATION,
                        "Le fichier a été généré : " + f.getAbsolutePath(),
                        ButtonType.OK
                );
                alert.showAndWait();
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
        return name;
    }
    
    /**
     * Each of ';', ',', newline, tab and carriage return becomes a space, so "12, rue A;B" gives
     * "12  rue A B". The length is kept, and the value can no longer break a cell or a line.
     */
    public String removeIllegalChar(String value){
        value = value.replaceAll(";", " ");
        value = value.replaceAll(",", " ");
        value = value.replaceAll("\n", " ");
        value = value.replaceAll("\t", " ");
        value = value.replaceAll("\r", " ");
        return value;
    }

    /**
     * Maps null to the empty string so the cell stays empty instead of causing an error in
     * removeIllegalChar.
     */
    private String nonNull(String value){
        return value == null ? "" : value;
    }
}

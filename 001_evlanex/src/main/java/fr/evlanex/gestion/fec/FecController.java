/*
 * JavaFX controller for a window where the user picks a date range and exports accounting lines to
 * a file. generer asks FecDAO for the lines, which also adds each line's debit and credit into
 * this class's static totals. creerFichier then writes the lines into a chosen folder and closes
 * the window held in the static stage, so stage must be set before the button is used. After
 * writing, the two totals are compared to warn about an unbalanced period.
 */
package fr.evlanex.gestion.fec;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.File;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.List;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
import javafx.scene.layout.GridPane;
import javafx.stage.DirectoryChooser;
import javafx.stage.Stage;

public class FecController implements Initializable {

    @FXML
    private GridPane gpFiche;
    @FXML
    private Button btnGenerer;
    
    /**
     * Assigned by whatever opens this window; creerFichier closes it in every case, including when
     * the folder dialog is cancelled.
     */
    public static Stage stage; 
    
    /**
     * Shared with FecDAO, so the file name and the date columns use the same eight-digit year,
     * month, day form.
     */
    public static SimpleDateFormat formater = new SimpleDateFormat("yyyyMMdd");
    /**
     * Static so FecDAO can add to them row by row; generer resets both to zero before each query.
     */
    public static BigDecimal totalCredit =  BigDecimal.ZERO;
    public static BigDecimal totalDebit =  BigDecimal.ZERO;
    @FXML
    private DatePicker dpDebut;
    @FXML
    private DatePicker dpFin;
    @FXML
    private CheckBox chkFec;
    /**
     * Fallbacks used when a picker is left empty, read from the company when the controller is
     * created.
     */
    private LocalDate dateDebut = SocieteController.getMySociete().getDebutExerciceComptable();
    private LocalDate dateFin = SocieteController.getMySociete().getFinExerciceComptable() ;
    
        
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        dpDebut.setPrefWidth(Double.MAX_VALUE);
        dpFin.setPrefWidth(Double.MAX_VALUE);
        btnGenerer.setPrefWidth(Double.MAX_VALUE);
        // A company number of 0 means no company is loaded, so export is disabled.
        if(SocieteController.getMySociete().getNum() != 0){
            dpDebut.setValue(SocieteController.getMySociete().getDebutExerciceComptable());
            dpFin.setValue(SocieteController.getMySociete().getFinExerciceComptable());
        }
        else{
            btnGenerer.setDisable(true);
        }
    }    

    @FXML
    private void generer(ActionEvent event) {
        MyAlert alert;
        try {
            // Both pickers must be filled to replace the fallbacks; if either is empty, both
            // fallbacks are kept.
            if(dpDebut.getValue() != null && dpFin.getValue() != null) {
                dateDebut = dpDebut.getValue();
                dateFin = dpFin.getValue();
            }
            totalCredit = BigDecimal.ZERO;
            totalDebit = BigDecimal.ZERO;
            List<Fec> liste = DAOFactory.getFecDAO().getLignesFec(dateDebut,dateFin);
            // The list always begins with the header row, so a size of 1 means no entry matched.
            if(liste.size() > 1){
                creerFichier(liste);
                // compareTo ignores scale, so 10.0 and 10.00 count as balanced, where equals would
                // not.
                if(totalCredit.compareTo(totalDebit) != 0){
                    alert = new MyAlert(Alert.AlertType.WARNING,"Ecritures d\u00e9s\u00e9quilibr\u00e9es",ButtonType.OK);
                    alert.showAndWait();
                }
            }
            else{
                alert = new MyAlert(Alert.AlertType.WARNING,"Aucune \u00e9criture comptable trouv\u00e9e",ButtonType.OK);
                alert.showAndWait();
            }
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        }
    }

    private void creerFichier(List<Fec> liste) {
        FileWriter fw = null;
        try {
            fw = null;
            File f;
            String name ="";
            // When checked, the separator is a pipe and the name is the company SIREN followed by
            // FEC. When unchecked, the separator is a semicolon and the name is a fixed title.
            // Either way the end date is appended and .csv is added below.
            if(chkFec.isSelected()){
                Fec.separateur ="|";
                name = SocieteController.getMySociete().getSiren();
                name += "FEC" ;
            }
            else{
                Fec.separateur =";";
                name = "Fichier des Ecritures ";
            }
            name += formater.format(Date.valueOf(dateFin));
            
            DirectoryChooser chooser = new DirectoryChooser();
            chooser.setTitle("Choix du dossier de destination");
            
            f = chooser.showDialog(new Stage());
                if(f != null) {
                    if(!f.exists())
                        f.mkdirs();
                    f = new File(f.getAbsolutePath()+File.separator+name+".csv");
                    if (!f.exists()) {
                        f.createNewFile();
                    }
                    fw = new FileWriter(f);
                    for(Fec fec : liste){
                        fw.append(fec.writeObject()+"\n");
                    }
                    if(fw != null){
                        fw.close();
                    }
                }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
        finally{
            if(fw != null){
                try {
                    fw.close();
                } catch (Exception e) {
                    ExceptionManager.showException(e);
                }
            }
            stage.close();
        }
    }
}

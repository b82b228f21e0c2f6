/*
 * Drives a one-shot data migration screen. The launch handler copies the form fields into shared
 * connection and parameter settings, then runs three background tasks in strict order: rubriques,
 * then organismes, then propriétaires. Each later task is built and started from the previous
 * task's success handler. The progress bar and a string property are bound to each task's progress
 * and message in turn, and a listener on that property appends every new message to the log area.
 * Any failure goes through signalerEchec, which unbinds, reports the exception and re-enables the
 * launch button, while the three browse handlers only fill path fields from a directory chooser.
 */
package fr.evlanex.data.recuperation;

import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.data.access.Connexion;
import fr.evlanex.data.organisme.RecuperationOrganismeDAO;
import fr.evlanex.data.parametre.ParametreController;
import fr.evlanex.data.proprietaire.RecuperationProprietaireDAO;
import fr.evlanex.data.rubrique.RecuperationRubriqueDAO;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.stage.DirectoryChooser;
import javafx.stage.Stage;

public class RecuperationController implements Initializable{

    @FXML
    private GridPane gpRecuperation;
    @FXML
    private ImageView imgvIcone;
    @FXML
    private Button btnLancerRecup;
    @FXML
    private TextArea taInfos;
    @FXML
    private TextField tfCheminBDD;
    @FXML
    private TextField tfNomNewBDD;
    @FXML
    private TextField tfCheminNewDoc;
    @FXML
    private TextField tfCaracteresInactifs;
    @FXML
    private TextField tfCheminAncienDoc;

    /**
     * Recreated at each launch and bound to one task's message at a time; its listener turns every
     * value change into a new line in taInfos.
     */
    private SimpleStringProperty infos;
    @FXML
    private ProgressBar pbInfos;
    @FXML
    private Button btnParcourirBDD;
    @FXML
    private Button btnParcourirDoc;
    @FXML
    private Button btnParcourirAncienDoc;
    /**
     * These static values are filled from the form at each launch, before any task is built; in
     * this class mainStage serves only as owner of the directory choosers.
     */
    public static String cheminAncienDoc;
    public static boolean recupererDocuments;
    public static Stage mainStage;
    @FXML
    private CheckBox cbRecupDocs;
    /**
     * Shared failure handler for the three migration tasks.
     */
    private final EventHandler echecRecup = new EventHandler() {
        @Override
        public void handle(Event event) {
            // A task's events carry the task itself as source, so the cast recovers it and its
            // stored exception for the report.
            signalerEchec(((Task) event.getSource()).getException());
        }
    };
    
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Maximum preferred widths let these controls stretch across their grid cells.
        btnLancerRecup.setPrefWidth(Double.MAX_VALUE);
        btnParcourirBDD.setPrefWidth(Double.MAX_VALUE);
        btnParcourirDoc.setPrefWidth(Double.MAX_VALUE);
        btnParcourirAncienDoc.setPrefWidth(Double.MAX_VALUE);
        pbInfos.setPrefWidth(Double.MAX_VALUE);
        
        // Progress and log stay hidden until a migration is launched.
        pbInfos.setVisible(false);
        taInfos.setVisible(false);
    }
    
    @FXML
    public void lancerRecup() {
        // The button stays disabled for the whole chain so a second run cannot start alongside it;
        // only the final success handler and signalerEchec enable it again.
        btnLancerRecup.setDisable(true);
        cheminAncienDoc = tfCheminAncienDoc.getText();
        recupererDocuments = cbRecupDocs.isSelected();
        
        // A separator is appended to the chosen folder, so "/data/old" is stored as "/data/old/"
        // on a slash-separated system.
        Connexion.cheminBDD = tfCheminBDD.getText() + File.separator;
        Parametre.getMyInstance().setCheminDocuments(tfCheminNewDoc.getText());
        ConnexionH2.setNameDB(tfNomNewBDD.getText());
        // Connection settings and the inactive-character string are applied before any DAO is
        // built, because the rubrique DAO constructor already obtains its DAO from the factory.
        ParametreController myParametreController = new ParametreController();
        myParametreController.setParametreConnexion();
        ParametreController.caracteresInactifs = tfCaracteresInactifs.getText();
        try{
            RecuperationRubriqueDAO myRecuperationRubriqueDao = new RecuperationRubriqueDAO();
            Task taskRecupRubrique = myRecuperationRubriqueDao.goRecup();
            // A fresh property per launch, so the listener of an earlier launch no longer feeds
            // taInfos.
            infos = new SimpleStringProperty();
            infos.addListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    taInfos.setText(taInfos.getText() + "\n" + newValue);
                    taInfos.positionCaret(taInfos.getLength());
                }
            });
            taInfos.clear();
            taInfos.setVisible(true);
            taInfos.setText("Connexion aux bases Access.\nPatienter...");
            // Any binding left from a previous run is released first, because setting a bound
            // property's value throws.
            pbInfos.progressProperty().unbind();
            pbInfos.setVisible(true);
            // -1 draws the bar as indeterminate; the binding just below replaces it with the
            // task's progress, which also starts at -1 until the task first reports.
            pbInfos.setProgress(-1f);
            pbInfos.progressProperty().bind(taskRecupRubrique.progressProperty());
            infos.bind(taskRecupRubrique.messageProperty());
            taskRecupRubrique.setOnFailed(echecRecup);

            // Enchaînement : rubriques, puis organismes, puis propriétaires
            taskRecupRubrique.setOnSucceeded(new EventHandler() {
                @Override
                public void handle(Event event){
                    // Runs on the JavaFX application thread once the rubriques task succeeds: the
                    // organismes task is built, both bindings are moved to it, and only then is
                    // its thread started.
                    try{
                        RecuperationOrganismeDAO myRecuperationOrganismeDao = new RecuperationOrganismeDAO();
                        Task taskRecupOrganisme = myRecuperationOrganismeDao.goRecup();
                        pbInfos.progressProperty().unbind();
                        // Unbinding before rebinding makes sure the finished task's message can no
                        // longer reach the log.
                        infos.unbind();
                        infos.bind(taskRecupOrganisme.messageProperty());
                        pbInfos.progressProperty().bind(taskRecupOrganisme.progressProperty());
                        taskRecupOrganisme.setOnSucceeded(new EventHandler() {
                            @Override
                            public void handle(Event event) {
                                RecuperationProprietaireDAO myRecuperationProprietaireDao = new RecuperationProprietaireDAO();
                                Task taskRecup = myRecuperationProprietaireDao.goRecup();
                                pbInfos.progressProperty().unbind();
                                infos.unbind();
                                infos.bind(taskRecup.messageProperty());
                                pbInfos.progressProperty().bind(taskRecup.progressProperty());
                                taskRecup.setOnFailed(echecRecup);
                                Thread myThread = new Thread(taskRecup);
                                myThread.start();

                                taskRecup.setOnSucceeded(new EventHandler() {
                                    @Override
                                    public void handle(Event event){
                                        // Unbinding freezes infos on the last message, so the
                                        // closing banner written straight to taInfos is not echoed
                                        // by the listener.
                                        infos.unbind();
                                        taInfos.setText(taInfos.getText() + "\n" + " ------ Récupération terminée. ------ ");
                                        taInfos.positionCaret(taInfos.getLength());
                                        // The bar keeps the last value reported by the
                                        // propriétaires task.
                                        pbInfos.progressProperty().unbind();
                                        btnLancerRecup.setDisable(false);
                                    }
                                });
                            }
                        });    
                        taskRecupOrganisme.setOnFailed(echecRecup);
                        Thread threadRecupOrganisme = new Thread(taskRecupOrganisme);
                        threadRecupOrganisme.start();
                    }
                    catch(Exception ex){
                        ex.printStackTrace();
                        signalerEchec(ex);
                    }
                }
            });

            Thread threadRecupRubrique = new Thread(taskRecupRubrique);    
            threadRecupRubrique.start();
        }
        catch(Exception ex){
            ex.printStackTrace();
            signalerEchec(ex);
        }
    }

    /**
     * Can run before infos exists, hence the null check; it also makes taInfos visible, since it
     * is still hidden in that case, and appends the exception's toString before re-enabling the
     * launch button.
     */
    private void signalerEchec(Throwable ex) {
        if (infos != null) {
            infos.unbind();
        }
        pbInfos.progressProperty().unbind();
        // Reset to 0 after unbinding so the bar no longer shows indeterminate or partial progress.
        pbInfos.setProgress(0);
        taInfos.setVisible(true);
        taInfos.setText(taInfos.getText() + "\n" + " ------ Récupération interrompue : " + ex + " ------ ");
        taInfos.positionCaret(taInfos.getLength());
        btnLancerRecup.setDisable(false);
    }

    /**
     * Each browse handler opens a directory chooser owned by mainStage; cancelling returns null,
     * which empties the field instead of keeping the previous path.
     */
    @FXML
    private void parcourirBDD(ActionEvent event) {
        DirectoryChooser directoryChooser = new DirectoryChooser();
        directoryChooser.setTitle("Indiquez le dossier contenant les bases sources");
        File file = directoryChooser.showDialog(mainStage);
        tfCheminBDD.setText(file != null ? file.getAbsolutePath() : "");
    }
    
    @FXML
    private void parcourirAncienDoc(ActionEvent event) {
        DirectoryChooser directoryChooser = new DirectoryChooser();
        directoryChooser.setTitle("Indiquez l'ancien dossier des documents");
        File file = directoryChooser.showDialog(mainStage);
        tfCheminAncienDoc.setText(file != null ? file.getAbsolutePath() : "");
    }

    @FXML
    private void parcourirDoc(ActionEvent event) {
        DirectoryChooser directoryChooser = new DirectoryChooser();
        directoryChooser.setTitle("Indiquez le nouveau dossier des documents");
        File file = directoryChooser.showDialog(mainStage);
        tfCheminNewDoc.setText(file != null ? file.getAbsolutePath() : "");
    }
}

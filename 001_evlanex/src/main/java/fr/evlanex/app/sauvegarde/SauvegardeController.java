/*
 * Runs the backup and restore screen and the static backup jobs used elsewhere in the program.
 * Quick, advanced, automatic and FTP backups all build a timestamped name, YYYY_MM_DD_hh_mm_ss_
 * followed by a kind prefix. Each passes that name and a list of TypeMaj to makeSave, which calls
 * saveBddFile through the DAO on a server instance or sends it as a network Action from a client.
 * Backup folders under svg are read back by parsing that same name, both to list them for restore
 * and to delete those older than a month. A restore is deferred: restauration writes the chosen
 * backup's bd path to action/restauration.evlanex, and the Task returned by restaurationPlanifiee,
 * once run, copies that folder over the live bd folder and deletes the file.
 */
package fr.evlanex.app.sauvegarde;

import fr.evlanex.app.chiffrement.AlgorithmeChiffrement;
import fr.evlanex.app.chiffrement.ChiffrementController;
import fr.evlanex.app.client.Client;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.main.InitLogiciel;
import fr.evlanex.app.maj.TypeMaj;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.reseau.Action;
import fr.evlanex.app.reseau.ReseauController;
import fr.evlanex.app.sidebar.SidebarController;
import fr.evlanex.app.tools.Computer;
import fr.evlanex.app.tools.DirTools;
import fr.evlanex.app.tools.FTPUtils;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.Sauvegarde;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.ToolsDAO;
import fr.evlanex.app.tools.ToolsDynamicController;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.societe.Societe;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Stream;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Accordion;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.stage.DirectoryChooser;
import javafx.stage.Stage;

import org.apache.commons.io.FileUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.controlsfx.control.CheckComboBox;

/**
 * FXML controller for the form; listGp and the initialize lifecycle come from FicheController.
 */
public class SauvegardeController extends FicheController {

    @FXML
    private Label lblError;
    @FXML
    private Label lblLecteur;

    @FXML
    private Accordion accSauvegarde;

    @FXML
    private TitledPane tpSauvegardeRapide;
    @FXML
    private RadioButton rbSvgRapLocale;
    @FXML
    private RadioButton rbSvgRapDisqueDurUsb;
    @FXML
    private ComboBox<String> cbxSvgRapLecteur;
    @FXML
    private Button btnSvgRapide;

    @FXML
    private TitledPane tpSauvegardeAvancee;
    @FXML
    private TextFieldLimited tfSvgAvaDossier;
    @FXML
    private CheckComboBox<Societe> ccbxSvgAvaSociete;
    @FXML
    private TextFieldLimited tfSvgAvaNom;
    @FXML
    private ComboBox<String> cbxTypeSauvegarde;
    @FXML
    private Button btnSvgAvancee;

    @FXML
    private Accordion accRestauration;

    @FXML
    private TitledPane tpRestauration;
    @FXML
    private GridPane gpFiche;
    @FXML
    private GridPane gpDetails;
    @FXML
    private GridPane gpSvgRap;
    @FXML
    private GridPane gpSvgAva;
    @FXML
    private GridPane gpRes;
    @FXML
    private ToggleGroup tgSvgRapSupport;
    @FXML
    private ToggleGroup tgResSupport;
    @FXML
    private RadioButton rbResLocale;
    @FXML
    private RadioButton rbResDisqueDurUsb;
    @FXML
    private Label lblResLecteur;
    @FXML
    private ComboBox<String> cbxResLecteur;
    @FXML
    private Button btnRes;

    @FXML
    private Button btnListeSvg;

    @FXML
    private TableView<Sauvegarde> tvListeSvg;
    @FXML
    private TableColumn<Sauvegarde, String> colDate;
    @FXML
    private TableColumn<Sauvegarde, String> colSociete;
    @FXML
    private TableColumn<Sauvegarde, String> colType;
    @FXML
    private TableColumn<Sauvegarde, String> colNom;

    @FXML
    private Button btnSvgAvaParcourirCheminDossier;

    private Task saveTask;
    /**
     * Owner window for the folder chooser, read at the end of initialize from the sidebar's main
     * app.
     */
    private Stage mainStage;

    private static Alert myAlert;
    private static Button closecancelButton;

    private static String typeMaj;

    /**
     * Set by restaurationPlanifiee as soon as a restore file is found, before the copy runs, and
     * left true even if the copy fails; public and static so it can be read without an instance.
     */
    public static boolean restaurationPlanifiee = false;
    /**
     * Pause in milliseconds after each progress message of the restore Task; its five pauses add
     * about 250 ms in all.
     */
    private static final int sleepingTime = 50;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        // The panes must be in listGp before dynamicController hands that list to resizeForm.
        addGridPanesToClear();
        dynamicController();
        // initControls registers the type listener before majComboBox selects "TOTALE", so that
        // selection fires it and the screen opens with every company checked and the company
        // picker disabled.
        initControls();
        majComboBox();
        eventForm();
        initTvListeSvg();
        // Runs last; it leaves lblError visible, and the check-list listener reads that flag when
        // deciding whether to enable the advanced button.
        validator();
        mainStage = SidebarController.getMyInstance().getMainApp().getMainStage();
    }

    protected void addGridPanesToClear() {
        listGp.add(gpDetails);
        listGp.add(gpSvgRap);
        listGp.add(gpSvgAva);
        listGp.add(gpRes);
    }

    protected void dynamicController() {
        /*
        * dimensionnement dynamique du formulaire
         */
        ToolsDynamicController sauvegardeDC = new ToolsDynamicController();
        sauvegardeDC.resizeForm(gpFiche, listGp);
    }

    private void initControls() {
        // Reloads the companies from the DAO on each call; clearing first keeps a repeated call
        // from listing a company twice.
        List<Societe> listeSociete = DAOFactory.getSocieteDAO().getListeObj();
        ccbxSvgAvaSociete.getItems().clear();
        ccbxSvgAvaSociete.getItems().addAll(FXCollections.observableArrayList(listeSociete));
        // Enables the advanced button only when lblError is hidden and either a company is checked
        // or the type is TOTALE. For example, "METIER ET COMPTA" with none checked leaves it
        // disabled, while one checked company with no error enables it.
        ccbxSvgAvaSociete.getCheckModel().getCheckedItems().addListener(new ListChangeListener<Societe>() {
            @Override
            public void onChanged(ListChangeListener.Change<? extends Societe> c) {

                if (((ccbxSvgAvaSociete.getCheckModel().getCheckedItems().size() > 0) || "TOTALE".equals(cbxTypeSauvegarde.getValue())) && !lblError.isVisible()) {
                    btnSvgAvancee.setDisable(false);
                } else {
                    btnSvgAvancee.setDisable(true);
                }
            }
        });
        // TOTALE checks every company and locks the picker, so a total backup always covers all of
        // them; switching back clears every check, which through the listener above disables the
        // button again.
        cbxTypeSauvegarde.getSelectionModel().selectedItemProperty().
                addListener(new ChangeListener<String>() {
                    @Override
                    public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                        if ("TOTALE".equals(newValue)) {
                            ccbxSvgAvaSociete.setDisable(true);
                            ccbxSvgAvaSociete.getCheckModel().checkAll();
                        } else {
                            ccbxSvgAvaSociete.setDisable(false);
                            ccbxSvgAvaSociete.getCheckModel().clearChecks();
                        }
                    }
                });
        // Only a user whose rank number is 1 gets the advanced pane shown here; for other ranks
        // its visibility stays as the FXML sets it.
        if (Historique.getMyInstance().getUtilisateur().getRang().getNum() == 1) {
            tpSauvegardeAvancee.setVisible(true);
        }
    }

    protected void majComboBox() {
        cbxTypeSauvegarde.getItems().clear();
        cbxTypeSauvegarde.getItems().addAll("TOTALE", "METIER ET COMPTA");
        cbxTypeSauvegarde.getSelectionModel().selectFirst();

        // Drives are read once here, so a drive plugged in later is not offered until this method
        // runs again. With no drive, selectFirst selects nothing and getValue returns null.
        cbxSvgRapLecteur.setItems(FXCollections.observableArrayList(Computer.getLecteursConnectes()));
        cbxSvgRapLecteur.getSelectionModel().selectFirst();

        cbxResLecteur.setItems(FXCollections.observableArrayList(Computer.getLecteursConnectes()));
        cbxResLecteur.getSelectionModel().selectFirst();
    }

    protected void eventForm() {
        // Each "USB drive" radio enables its drive label and list while it is selected and
        // disables them when the local option takes over.
        rbSvgRapDisqueDurUsb.selectedProperty().addListener(new ChangeListener<Boolean>() {
            public void changed(ObservableValue<? extends Boolean> s, Boolean ov, Boolean nv) {
                if (nv) {
                    lblLecteur.setDisable(false);
                    cbxSvgRapLecteur.setDisable(false);
                } else {
                    lblLecteur.setDisable(true);
                    cbxSvgRapLecteur.setDisable(true);
                }
            }
        });
        rbResDisqueDurUsb.selectedProperty().addListener(new ChangeListener<Boolean>() {
            public void changed(ObservableValue<? extends Boolean> s, Boolean ov, Boolean nv) {
                if (nv) {
                    lblResLecteur.setDisable(false);
                    cbxResLecteur.setDisable(false);
                } else {
                    lblResLecteur.setDisable(true);
                    cbxResLecteur.setDisable(true);
                }
            }
        });
    }

    private void initTvListeSvg() {
        // Columns share the table width instead of leaving an empty filler column.
        tvListeSvg.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        // Each cell shows what the getter returned, wrapped read-only; the columns are not bound
        // to properties of Sauvegarde.
        colNom.setCellValueFactory(
                cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getNom()));
        colSociete.setCellValueFactory(
                cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getSociete()));
        colType.setCellValueFactory(
                cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getType()));
        colDate.setCellValueFactory(
                cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getAffichageDate()));
    }

    protected void validator() {
        // The validator watches the name field and drives lblError and the advanced button.
        SauvegardeValidatorController sauvegardeVC = new SauvegardeValidatorController(tfSvgAvaNom);
        sauvegardeVC.createValidatorControls();
        sauvegardeVC.validateControls(lblError, btnSvgAvancee);
        lblError.setVisible(true);
    }

    @FXML
    private void sauvegardeRapide(ActionEvent event) {
        // For a company named ACME the result is "RAPIDE-Manuelle-ACME", put after the timestamp.
        String nomSauv = "RAPIDE-Manuelle-" + SocieteController.getMySociete().getRaisonSociale();
        LocalDateTime now = LocalDateTime.now();
        // Each field is padded to two digits and the year keeps its four, giving
        // YYYY_MM_DD_hh_mm_ss_. The trailing underscore makes the kind prefix the seventh "_"
        // field, which listeSauvegardes reads as the type.
        String dateSauv = String.format("%02d", now.getYear()) + "_" + String.format("%02d", now.getMonthValue()) + "_" + String.format("%02d", now.getDayOfMonth()) + "_" + String.format("%02d", now.getHour()) + "_" + String.format("%02d", now.getMinute()) + "_" + String.format("%02d", now.getSecond()) + "_";
        Societe mySociete = SocieteController.getMySociete();
        try {
            // A quick backup saves only the METIER data of the current company.
            List<TypeMaj> listeTypeMaj = new ArrayList<>();
            listeTypeMaj.add(TypeMaj.METIER);
            String cheminSauv = InitLogiciel.mainDir + File.separator;
            if (rbSvgRapDisqueDurUsb.isSelected()) {
                // Takes the text before the first " - " of the drive entry as the drive root,
                // then appends the GestionLocative folder. With no drive listed, getValue is null
                // and the catch reports it.
                cheminSauv = cbxSvgRapLecteur.getValue().split(" - ")[0].trim() + "GestionLocative" + File.separator;
            }
            // The catch covers errors raised before the Task is handed over, such as the null
            // drive value; failures inside makeSave occur within the Task.
            doSvg(listeTypeMaj, dateSauv + nomSauv, cheminSauv, mySociete.getCheminBd());
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        }
    }

    @FXML
    private void sauvegardeAvancee(ActionEvent event) {
        String libSauv = tfSvgAvaNom.getText();
        String cheminSauv = tfSvgAvaDossier.getText();
        LocalDateTime now = LocalDateTime.now();
        String dateSauv = String.format("%02d", now.getYear()) + "_" + String.format("%02d", now.getMonthValue()) + "_" + String.format("%02d", now.getDayOfMonth()) + "_" + String.format("%02d", now.getHour()) + "_" + String.format("%02d", now.getMinute()) + "_" + String.format("%02d", now.getSecond()) + "_";
        // A blank or spaces-only name falls back to "SauvegardeManuelle"; any other name is
        // trimmed.
        if (libSauv.trim().isEmpty()) {
            libSauv = "SauvegardeManuelle";
        } else {
            libSauv = libSauv.trim();
        }
        String nomSauv = "AVANCEE-" + libSauv;
        // For TOTALE the name gets a single "-TOTALE" suffix. Otherwise the checked companies are
        // appended after a hyphen, separated by spaces.
        if (cbxTypeSauvegarde.getValue().equals("TOTALE")) {
            nomSauv += "-TOTALE";
        } else {
            String separateur = "-";
            // With companies A and B checked, a blank name gives "AVANCEE-SauvegardeManuelle-A B",
            // using each Societe's text form.
            for (Societe mySociete : ccbxSvgAvaSociete.getCheckModel().getCheckedItems()) {
                nomSauv += separateur + mySociete;
                separateur = " ";
            }
        }
        // One backup Task per checked company, each given the same dateSauv + nomSauv and the same
        // target folder. With none checked nothing is saved, which the button rule above normally
        // prevents.
        for (Societe mySociete : ccbxSvgAvaSociete.getCheckModel().getCheckedItems()) { // pour chaque bd selectionnée on sauve
            try {
                List<TypeMaj> listeTypeMaj = new ArrayList<>();
                listeTypeMaj.add(TypeMaj.METIER);
                // TOTALE adds PARAMETRE and APPLICATION, so each company gets three saves in the
                // order METIER, PARAMETRE, APPLICATION.
                if (cbxTypeSauvegarde.getValue().equals("TOTALE")) {
                    listeTypeMaj.add(TypeMaj.PARAMETRE);
                    listeTypeMaj.add(TypeMaj.APPLICATION);
                }
                doSvg(listeTypeMaj, dateSauv + nomSauv, cheminSauv, mySociete.getCheminBd());
            } catch (Exception ex) {
                ExceptionManager.showException(ex);
            }
        }
    }

    @FXML
    private void listeSauvegardes(ActionEvent event) {

        List<Sauvegarde> listeSauvegarde = new ArrayList<>();
        Sauvegarde currentSauvegarde = new Sauvegarde();

        // Uses the same root as the quick backup, local folder or drive, and lists the svg folder
        // beneath it.
        String cheminRes = InitLogiciel.mainDir + File.separator;
        if (rbResDisqueDurUsb.isSelected()) {
            cheminRes = cbxResLecteur.getValue().split(" - ")[0].trim() + "GestionLocative" + File.separator;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy-HH:mm:ss");
        // Only folders are parsed; plain files in svg are ignored.
        for (File dir : DirTools.listDir(cheminRes + File.separator + "svg" + File.separator)) {
            if (dir.isDirectory()) {
                String dirName = dir.getName();
                try {
                    currentSauvegarde = new Sauvegarde();
                    // A name such as YYYY_MM_DD_hh_mm_ss_RAPIDE-Manuelle-ACME splits on "-" into
                    // the date-and-type part, the name and the company. The first part splits on
                    // "_" into seven fields, six of date and time and then the type.
                    String[] tabDirName = dirName.split("-");
                    String[] tabDateType = tabDirName[0].split("_");
                    String nomSauve = tabDirName[1];
                    String societeSauve = tabDirName[2];
                    String typeSauve = tabDateType[6];
                    // Rebuilt as dd/MM/yyyy-HH:mm:ss, which is shown as is and parsed by the
                    // formatter above into the Date used for sorting.
                    String dateSauve = tabDateType[2] + "/" + tabDateType[1] + "/" + tabDateType[0] + "-" + tabDateType[3] + ":" + tabDateType[4] + ":" + tabDateType[5];
                    currentSauvegarde.setNom(nomSauve);
                    currentSauvegarde.setSociete(societeSauve);
                    currentSauvegarde.setChemin(dir.getPath());
                    currentSauvegarde.setAffichageDate(dateSauve);
                    currentSauvegarde.setDate(formatter.parse(dateSauve));
                    currentSauvegarde.setType(typeSauve);
                    listeSauvegarde.add(currentSauvegarde);
                } catch (Exception e) {
                    ExceptionManager.showException(e);
                }
            }
        }
        // Newest first, by comparing the second date with the first.
        listeSauvegarde.sort(new Comparator<Sauvegarde>() {
            @Override
            public int compare(Sauvegarde o1, Sauvegarde o2) {
                return (o2.getDate()).compareTo(o1.getDate());
            }
        });
        tvListeSvg.setItems(FXCollections.observableArrayList(listeSauvegarde));
    }

    @FXML
    private void restauration(ActionEvent event) {
        // Only with a backup selected and on a server instance; otherwise the button does nothing.
        if (tvListeSvg.getSelectionModel().getSelectedItem() != null && Parametre.getMyInstance().getIsServeur()) {
            // The current user counts among the connected ones, so any second user blocks the
            // restore.
            if (DAOFactory.getUtilisateurDAO().getListeObjConnected().size() > 1) {
                /*
                * autres utilisateurs connectés
                 */
                MyAlert alert = new MyAlert(Alert.AlertType.WARNING, "Opération impossible, au moins un autre utilisateur utilise le logiciel", ButtonType.OK);
                alert.showAndWait();
            } else {
                FileWriter fw = null;
                try {
                    // Fixed location that restaurationPlanifiee checks; createNewFile throws if
                    // the action folder is missing, and the catch reports it.
                    File fileRestauration = new File(InitLogiciel.mainDir + File.separator + "action" + File.separator + "restauration.evlanex");

                    // createNewFile does nothing if the file already exists. The writer then
                    // overwrites it, and the startup restore reads only the first line.
                    fileRestauration.createNewFile();
                    fw = new FileWriter(fileRestauration, false);
                    // Stores the bd folder inside the chosen backup. At the next start,
                    // restaurationPlanifiee copies that folder over the live bd directory.
                    fw.append(tvListeSvg.getSelectionModel().getSelectedItem().getChemin() + File.separator + "bd" + File.separator);

                    MyAlert myAlertRestauration = new MyAlert(Alert.AlertType.INFORMATION, "Restauration planifiée. Celle ci se fera au prochain redémarrage du logiciel.", ButtonType.OK);
                    myAlertRestauration.showAndWait();
                } catch (Exception ex) {
                    ExceptionManager.showException(ex);
                } finally {
                    // Closed in finally so the path is flushed to disk even when the confirmation
                    // alert fails.
                    if (fw != null) {
                        try {
                            fw.close();
                        } catch (Exception ex) {
                            ExceptionManager.showException(ex);
                        }

                    }
                }
            }
        }
    }

    /**
     * Wraps makeSave in a Task returning true and hands it to Tache.pleaseWait. In every caller
     * nomSociete receives the company's cheminBd.
     */
    private void doSvg(List<TypeMaj> listeTypeMaj, String dateNomSauv, String cheminSauv, String nomSociete) throws Exception {

        Task task = new Task<Object>() {
            @Override
            protected Object call() throws Exception {
                makeSave(listeTypeMaj, dateNomSauv, cheminSauv, nomSociete);
                return true;
            }
        };
        Tache.pleaseWait(task);
    }

    @FXML
    private void dcSvgAvaCheminDossier(ActionEvent event) {
        DirectoryChooser directoryChooser = new DirectoryChooser();
        directoryChooser.setTitle("Indiquez le dossier de sauvegarde");
        File file = directoryChooser.showDialog(mainStage);

        // Cancelling the chooser returns null and keeps the folder already typed.
        tfSvgAvaDossier.setText(file != null ? file.getAbsolutePath() : tfSvgAvaDossier.getText());
    }

    /**
     * Returns null when no restore is scheduled, so the caller must check before running the Task.
     */
    public static Task restaurationPlanifiee() {
        Task copyDirectory = null;
        File fileRestauration = new File(InitLogiciel.mainDir + File.separator + "action" + File.separator + "restauration.evlanex");
        if (fileRestauration.exists()) {
            restaurationPlanifiee = true;
            copyDirectory = new Task() {
                @Override
                protected Object call() throws Exception {
                    try {
                        updateMessage("Récupération du fichier de restauration...");
                        Thread.sleep(sleepingTime);
                        Path path = Paths.get(InitLogiciel.mainDir + File.separator + "action" + File.separator + "restauration.evlanex");
                        updateProgress(0.3, 1);
                        updateMessage("Lecture du fichier...");
                        Thread.sleep(sleepingTime);
                        // try-with-resources closes the file's stream before the file is deleted
                        // at the end.
                        try (Stream<String> strRestau = Files.lines(path, StandardCharsets.UTF_8)) {
                            updateProgress(0.6, 1);
                            updateMessage("Restauration en cours");
                            Thread.sleep(sleepingTime);
                            // Uses the first line of the file as the source folder and copies it
                            // into mainDir/bd, overwriting files with the same names.
                            FileUtils.copyDirectory(new File(strRestau.findFirst().get()), new File(InitLogiciel.mainDir + File.separator + "bd" + File.separator));
                            updateProgress(0.9, 1);
                            updateMessage("Nettoyage du dossier de restauration");
                            Thread.sleep(sleepingTime);
                            // Reached only after the copy succeeds; if the copy fails the file
                            // stays, and the next call schedules the same restore again.
                            fileRestauration.delete();
                            updateProgress(1, 1);
                            updateMessage("Restauration effectuée");
                            Thread.sleep(sleepingTime);
                        }
                    } catch (Exception ex) {
                        ExceptionManager.showException(ex);
                    }

                    return "";
                }
            };

        }
        return copyDirectory;
    }

    public static void doSvgAutoMetierCompta(String nomSauvegarde) {
        // On the server the save runs in the calling thread, METIER only, into mainDir. With
        // "Nuit" and company ACME the name becomes "AUTO-Nuit-ACME" after the timestamp.
        if (Parametre.getMyInstance().getIsServeur()) {
            Societe mySociete = SocieteController.getMySociete();
            String nomSauv = "AUTO-" + nomSauvegarde + "-" + mySociete.getRaisonSociale();
            LocalDateTime now = LocalDateTime.now();
            String dateSauv = String.format("%02d", now.getYear()) + "_" + String.format("%02d", now.getMonthValue()) + "_" + String.format("%02d", now.getDayOfMonth()) + "_" + String.format("%02d", now.getHour()) + "_" + String.format("%02d", now.getMinute()) + "_" + String.format("%02d", now.getSecond()) + "_";
            List<TypeMaj> listeTypeMaj = new ArrayList<>();
            listeTypeMaj.add(TypeMaj.METIER);
            String cheminSauv = InitLogiciel.mainDir + File.separator;
            makeSave(listeTypeMaj, dateSauv + nomSauv, cheminSauv, mySociete.getCheminBd());
        } else {
            // A client hands the call to ReseauController as an Action carrying the argument's
            // type, this class, the method name and nomSauvegarde.
            Action action = new Action(nomSauvegarde.getClass().getName(), SauvegardeController.class.getName(), "doSvgAutoMetierCompta", nomSauvegarde, false);
            ReseauController.getMyInstance().envoiDeCommande(action);
        }
    }

    public static void copieSociete(Societe socSource, Societe socDest) {
        // Server only; on a client nothing is copied. Both ends use the layout
        // mainDir/bd/Societes/X/X, so company X's files are X-gesMetier.mv.db and
        // X-gesCompta.mv.db.
        if (Parametre.getMyInstance().getIsServeur()) {
            try {
                String urlSource = InitLogiciel.mainDir + File.separator + "bd" + File.separator + "Societes" + File.separator + socSource.getCheminBd() + File.separator + socSource.getCheminBd();
                String urlDest = InitLogiciel.mainDir + File.separator + "bd" + File.separator + "Societes" + File.separator + socDest.getCheminBd() + File.separator + socDest.getCheminBd();
                DirTools.CopieServer(urlSource + "-gesMetier.mv.db", urlDest + "-gesMetier.mv.db");
                DirTools.CopieServer(urlSource + "-gesCompta.mv.db", urlDest + "-gesCompta.mv.db");
            } catch (Exception e) {
                ExceptionManager.showException(e);
            }
        }
    }

    private static void makeSave(List<TypeMaj> listeTypeMaj, String dateNomSauv, String cheminSauv, String nomSociete) {
        // One save request per TypeMaj, in list order.
        for (int i = 0; i < listeTypeMaj.size(); i++) {
            TypeMaj tpMaj = listeTypeMaj.get(i);

            ArrayList<Object> listeParametres = new ArrayList<>();

            // Both paths pass saveBddFile the same four values in this order: type, company
            // folder, timestamped name, target root.
            listeParametres.add(tpMaj);
            listeParametres.add(nomSociete);
            listeParametres.add(dateNomSauv);
            listeParametres.add(cheminSauv);

            // Decided per type, so every entry of a list goes the same way.
            if (!Parametre.getMyInstance().getIsServeur()) {
                /**
                 * pas un serveur du coup on envoie une info à un serveur
                 */
                try {
                    // A failure to send is reported and the loop continues with the next type.
                    Action act = new Action(listeParametres.getClass().getName(), ToolsDAO.class.getName(), "saveBddFile", listeParametres, false);
                    ReseauController.getMyInstance().envoiDeCommande(act);
                } catch (Exception ex) {
                    ExceptionManager.showException(ex);
                }
            } else {
                DAOFactory.getToolsDAO().saveBddFile(listeParametres);
            }
        }
    }

    public static void sauvegardeFTP() {
        try {
            // Runs only on a server; on a client the method does nothing.
            if (Parametre.getMyInstance().getIsServeur()) {
                String nomSauvegarde = "EXPORT FTP";
                Societe mySociete = SocieteController.getMySociete();
                String nomSauv = "AUTO-" + nomSauvegarde + "-" + mySociete.getRaisonSociale();
                LocalDateTime now = LocalDateTime.now();
                // Like the other backup names, this timestamp goes down to the second. findBdForFTP
                // relies only on the hour-level prefix plus "AUTO-EXPORT FTP" to find this save.
                String dateSauv = String.format("%02d", now.getYear()) + "_" + String.format("%02d", now.getMonthValue()) + "_" + String.format("%02d", now.getDayOfMonth()) + "_" + String.format("%02d", now.getHour()) + "_" + String.format("%02d", now.getMinute()) + "_" + String.format("%02d", now.getSecond()) + "_";
                List<TypeMaj> listeTypeMaj = new ArrayList<>();
                listeTypeMaj.add(TypeMaj.METIER);
                String cheminSauv = InitLogiciel.mainDir + File.separator;
                // makeSave is called directly here, not through a Task, before findBdForFTP
                // searches svg for the folder it made.
                makeSave(listeTypeMaj, dateSauv + nomSauv, cheminSauv, mySociete.getCheminBd());

                //SVG et chiffrement
                List<File> liste = findBdForFTP();

                // Only the two database files are encrypted; the remote upload starts only when at
                // least one encrypted file comes back.
                List<File> listeFichierRetour = ChiffrementController.chiffrer(liste, AlgorithmeChiffrement.AES);

                if (!listeFichierRetour.isEmpty()) {
                    //Upload sur le FTP
                    FTPClient ftpClient = FTPUtils.connectSauvegarde();
                    try {
                        // Binary mode keeps FTP from converting line endings inside the encrypted
                        // files.
                        ftpClient.setFileType(FTP.BINARY_FILE_TYPE);

                        //création du dossier des sauvegardes pour le client
                        String dirDest = "/RessourcesGL/BasesCLT/" + Client.getMyInstance().getIdAgenda() + "/";

                        ftpClient.makeDirectory(dirDest);
                        //ajout de la date du jour
                        dirDest += dateSauv + nomSauv + "/";
                        ftpClient.makeDirectory(dirDest);

                        for (File f : listeFichierRetour) {
                            FTPUtils.uploadFile(ftpClient, f.getAbsolutePath(), dirDest + f.getName());
                        }
                    } finally {
                        // Disconnects even when an upload throws; the exception still reaches the
                        // outer catch.
                        ftpClient.disconnect();
                    }
                }

            }
        } catch (Exception e) {
            // Any failure in saving, encrypting or uploading is reported, and no retry is made.
            ExceptionManager.showException(e);
        }
    }

    private static List<File> findBdForFTP() {
        List<File> liste = new ArrayList<>();
        File mainDirSVG = new File(InitLogiciel.mainDir + File.separator + "svg");
        File dirSVG = null;
        File fMetier = null;
        File fCompta = null;
        //on va chercher celle du jour qui vient d'etre faite
        LocalDateTime now = LocalDateTime.now();
        // Matches only down to the hour, YYYY_MM_DD_hh_. If the hour changes between the save and
        // this lookup, nothing matches and no file is uploaded.
        String date = String.format("%02d", now.getYear()) + "_" + String.format("%02d", now.getMonthValue()) + "_" + String.format("%02d", now.getDayOfMonth()) + "_" + String.format("%02d", now.getHour()) + "_" ;

        // listFiles returns null when svg is missing, and the resulting exception reaches the
        // catch in sauvegardeFTP. When several folders match, the last one listFiles returns is
        // kept, and that order is not fixed.
        for (File f : mainDirSVG.listFiles()) {
            if (f.isDirectory() && f.getName().contains("AUTO-EXPORT FTP") && f.getName().contains(date)) {
                dirSVG = f;
            }
        }

        // With no matching folder the list stays empty.
        if (dirSVG != null) {
            //Le chemin pour acceder à la bd interne de la société
            String cheminInterne = dirSVG.getAbsolutePath() + File.separator + "bd" + File.separator + "Societes" + File.separator + SocieteController.getMySociete().getCheminBd();

            // Path inside the backup mirrors the live layout:
            // bd/Societes/<cheminBd>/<cheminBd>-gesMetier.mv.db and -gesCompta.mv.db.
            cheminInterne += File.separator + SocieteController.getMySociete().getCheminBd();

            fMetier = new File(cheminInterne + "-gesMetier.mv.db");
            fCompta = new File(cheminInterne + "-gesCompta.mv.db");

            // retour de la liste des bd à upload
            liste.add(fMetier);
            liste.add(fCompta);
        }

        return liste;
    }

    public static void deleteAnciennesSauvegardes() {
        Sauvegarde currentSauvegarde = new Sauvegarde();

        // Prunes only the local svg folder; backups on external drives are never touched.
        String cheminRes = InitLogiciel.mainDir + File.separator;

        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy-HH:mm:ss");

        // Date.valueOf gives midnight at the start of the day one month back, so a backup made at
        // any time that day is kept and one from the day before is deleted.
        LocalDate lastMonth = LocalDate.now().minusMonths(1);

        for (File dir : DirTools.listDir(cheminRes + File.separator + "svg" + File.separator)) {
            if (dir.isDirectory()) {
                String dirName = dir.getName();
                try {
                    currentSauvegarde = new Sauvegarde();
                    // Same parsing as listeSauvegardes; a folder whose name cannot be parsed is
                    // reported and never deleted.
                    String[] tabDirName = dirName.split("-");
                    String[] tabDateType = tabDirName[0].split("_");
                    String nomSauve = tabDirName[1];
                    String societeSauve = tabDirName[2];
                    String typeSauve = tabDateType[6];
                    String dateSauve = tabDateType[2] + "/" + tabDateType[1] + "/" + tabDateType[0] + "-" + tabDateType[3] + ":" + tabDateType[4] + ":" + tabDateType[5];
                    currentSauvegarde.setNom(nomSauve);
                    currentSauvegarde.setSociete(societeSauve);
                    currentSauvegarde.setChemin(dir.getPath());
                    currentSauvegarde.setAffichageDate(dateSauve);
                    currentSauvegarde.setDate(formatter.parse(dateSauve));
                    currentSauvegarde.setType(typeSauve);

                    if (currentSauvegarde.getDate().before(Date.valueOf(lastMonth))) {
                        DirTools.Delete(dir);
                    }
                } catch (Exception e) {
                    ExceptionManager.showException(e);
                }
            }
        }
    }

    /**
     * The three FicheController hooks below are empty, so this form records no user history, saves
     * no entity and sets up no DAO of its own.
     */
    @Override
    protected void historiqueUtilisateur() {
    }

    @Override
    protected void updateOrCreate() {
    }

    @Override
    protected void factoryDAO() {
    }

}

/*
 * A JavaFX dialog records a reminder history line for each selected attestation lot, and depending
 * on typeExport it first builds a PDF report, a mail-merge CSV or personalised HTML mails. Before
 * valider runs, the caller must set the public fields: the lot list, the parent
 * AssuranceLocataireController and the stage, plus dateButoir, typeEchu and typeAttestation for
 * the PDF case. The type selected in the combo box is stored on every history record created.
 * After history is written, the parent controller's attestation table is refreshed. In the mail
 * path, exportMail opens the inherited mail dialog, and okFromMailController then builds the mails
 * in one background task and sends them in a second, chained task.
 */
package fr.evlanex.gestion.relances;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.mail.EnvoiMail;
import fr.evlanex.app.mail.Mail;
import fr.evlanex.app.mail.PieceJointe;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.attestation.Attestation;
import fr.evlanex.gestion.attestation.AttestationLot;
import fr.evlanex.gestion.habiter.Habiter;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.parametre.TypeAttestation;
import fr.evlanex.gestion.personne.Personne;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.societe.Societe;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.File;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.concurrent.Task;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

/**
 * Uses the inherited mailC, publipostageC, envoiMail and publipostage from FicheController, and
 * overrides the form hooks it has no use for with empty bodies.
 */
public class AjoutHistoriqueController extends FicheController {

    @FXML
    private ComboBox<TypeHistoriqueRelance> cbxTypeRelance;
    @FXML
    private GridPane gpDetails;

    /**
     * Defaults to 1, so the PDF path is taken unless the caller chooses another mode.
     */
    public int typeExport = 1;
    /**
     * Formatted into the report's dateDebut parameter by pdfExport.
     */
    public LocalDate dateButoir;
    /**
     * Upper-cased in pdfExport, so it must be non-null when typeExport is 1.
     */
    public String typeEchu;
    /**
     * Iterated without a null check by addLigneHistorique, docExport, pdfExport and the mail task;
     * only exportMail tests it for null.
     */
    public List<AttestationLot> listeAttestationLot;
    /**
     * When null, the report shows "TOUT TYPE ASSURANCE" instead of a type label.
     */
    public TypeAttestation typeAttestation;
    /**
     * Receives the table refresh after history lines are written, so it must be set before
     * valider.
     */
    public AssuranceLocataireController assuranceLocataireController;
    /**
     * When non-null, its detail view is reopened after history is recorded.
     */
    public Attestation attestation;
    public Stage stage;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        // Lets the combo box stretch to the full width of its grid cell.
        cbxTypeRelance.setPrefWidth(Double.MAX_VALUE);
        majComboBox();
    }

    @Override
    public void majComboBox() {
        cbxTypeRelance.setItems(FXCollections.observableList(DAOFactory.getTypeHistoriqueRelanceDAO().getListeObj()));
        // The selected value becomes the type of every history record; if the DAO returns an empty
        // list, the value is null.
        cbxTypeRelance.getSelectionModel().selectFirst();
    }

    @Override
    public void validator() {
    }

    @FXML
    public void annuler() {
        // Closes the dialog without writing any history.
        stage.close();
    }

    @FXML
    public void valider() {
        // The dialog closes only after export returns; in mode 3 the mail dialog is already open
        // and carries on without this stage.
        export();
        stage.close();
    }

    @FXML
    private void export() {
        Task exportTask = null;
        Boolean bool = false;
        
        // 1 builds a PDF task, 2 runs a mail merge, 3 opens the mail dialog, and any other value
        // only records history. For 2 the history lines are written as soon as the call returns;
        // for 3 they are written once the mails are built.
        switch (typeExport) {
            case 1:
                exportTask = pdfExport();	
                break;
            case 2:
            	docExport();
                bool = true;
                break;
            case 3:
                exportMail();
                break;
            default:
            	addLigneHistorique();
        }
        
        // Only mode 1 sets a task here; in that mode neither this branch nor the next one writes
        // history lines.
        if (exportTask != null) Tache.pleaseWait(exportTask);
        // Runs after docExport returns, even when it only showed the empty-selection alert; with
        // an empty list nothing is written, but the table is still refreshed.
        if (bool) addLigneHistorique();
	}

    public void addLigneHistorique() {
        for (AttestationLot att : listeAttestationLot) {
			// Lots without an attestation get no history line.
			if (att.getAttestation() != null) addLigneHistorique(att.getAttestation());
		}
    	// Dans le cas ou on détaille l'attestation
        if (attestation != null) {
        	assuranceLocataireController.detailAttestation(attestation);
        }
        // The table is refreshed after all records exist, so it shows the new history.
        assuranceLocataireController.fillTvAttestation();
    }
    
    public void addLigneHistorique(Attestation attestation) {
    	// Each call inserts one new record dated today; no check is made for an existing record of
    	// the same type and day.
    	HistoriqueRelance historiqueRelance = new HistoriqueRelance();
        historiqueRelance.setAttestation(attestation);
        historiqueRelance.setTypeHistoriqueRelance(cbxTypeRelance.getValue());
        historiqueRelance.setDate(LocalDate.now());
        DAOFactory.getHistoriqueRelanceDAO().create(historiqueRelance);
    }

    @Override
    protected void eventForm() {
    }

    @Override
    protected void updateOrCreate() {
    }

    @Override
    protected void historiqueUtilisateur() {
    }

    @Override
    protected void addGridPanesToClear() {
    }

    @Override
    protected void dynamicController() {
    }

    @Override
    protected void factoryDAO() {
    }

    public void exportMail() {
        // The mailC == null guard opens the mail dialog at most once; the calls that follow rely
        // on envoiMail having set mailC.
        if ((listeAttestationLot != null) && (!listeAttestationLot.isEmpty()) && (mailC == null)) {
            super.envoiMail(this,"Assurance Locataire");
            mailC.setListeDestinataires(new ArrayList<Personne>());
            mailC.setModeIndividuel();
            mailC.setWaitingForResponse(true);
            
            for (AttestationLot attestationLot : listeAttestationLot) {
                // Only tenants with a non-blank first email are offered as recipients; lots
                // without an attestation are skipped.
                if ((attestationLot.getAttestation() != null) && (attestationLot.getAttestation().getLocataire().getEmail1() != null) && !attestationLot.getAttestation().getLocataire().getEmail1().trim().isEmpty()) {
                    mailC.addDestinataire(attestationLot.getAttestation().getLocataire());
                }
            }
            
            Mail mail = new Mail();
            // The subject and message here are only what the dialog displays;
            // tacheMessagePersonnel overwrites both for each attestation.
            mail.setObjet("Relance [xxx]");
            mail.setMessage("Votre assurance arrive \u00e0 terme le [XXXX] Merci de nous faire  parvenir votre nouvelle attestation." + "<br>" + "<br>" + "Cordialement" + "<br>" + "Le service de gestion");
            mailC.details(mail);
        }
    }

    @Override
    public void okFromMailController(Mail mailPartiel, ProgressIndicator indicatorControl, Label lblProgress) {
        final List<Mail> mailsAEnvoyer = new ArrayList<>();
        // A bound JavaFX property throws if it is set directly, so both bindings are released
        // before the values below are written.
        indicatorControl.progressProperty().unbind();
        lblProgress.textProperty().unbind();

        // A progress of -1 puts the indicator in indeterminate mode until the task binding takes
        // over.
        indicatorControl.setProgress(-1);
        lblProgress.setText("Envoi des messages");

        Task messageTask = tacheMessagePersonnel(mailPartiel, indicatorControl, lblProgress, mailsAEnvoyer);
        new Thread(messageTask).start();

        indicatorControl.progressProperty().bind(messageTask.progressProperty());
        lblProgress.textProperty().bind(messageTask.messageProperty());

        // onSucceeded runs on the JavaFX thread, so sending starts only after every mail is built;
        // a failed build task sends nothing.
        messageTask.setOnSucceeded(new EventHandler<Event>() {
            @Override
            public void handle(Event t) {
                // mailsAEnvoyer has been filled by the finished build task.
                Task envoiMail = EnvoiMail.envoyerHTML(mailsAEnvoyer);

                indicatorControl.progressProperty().unbind();
                lblProgress.textProperty().unbind();

                indicatorControl.progressProperty().bind(envoiMail.progressProperty());
                lblProgress.textProperty().bind(envoiMail.messageProperty());

                new Thread(envoiMail).start();
            }
        });
    }
    
    /**
     * Builds one personalised mail per attestation lot and records a reminder history line for
     * each attestation once every mail is built.
     */
    private Task tacheMessagePersonnel(Mail mailPartiel, ProgressIndicator indicatorControl, Label lblProgress, List<Mail> mailsAEnvoyer) {
        Task<Object> messageTask = new Task<Object>() {
            @Override
            protected Object call() throws Exception {
                try {
                    // Every lot in the list gets a mail, not just the recipients chosen in the
                    // dialog, and each lot must have an attestation with a tenant and type.
                    for (int i = 0; i < listeAttestationLot.size(); i++) {
                        HashMap parametres = new HashMap();
                        parametres.put("Societe", SocieteController.getMySociete());
                        parametres.put("Version", Parametre.getMyInstance().getVersionAppli());
                        parametres.put("Agence", SocieteController.getMyAgence());

                        updateMessage("Envoi du mail \u00e0 : " + listeAttestationLot.get(i).getAttestation().getLocataire());
                        // Progress goes from 1 to the number of lots; with 3 lots the indicator
                        // reads 1/3, 2/3 and then 3/3.
                        updateProgress(i + 1, listeAttestationLot.size());
                        
                        List<Personne> listeDestinataires = new ArrayList<>();
                        listeDestinataires.add(listeAttestationLot.get(i).getAttestation().getLocataire());
                        // mailPartiel is reused on every pass: recipients, attachments, message
                        // and subject are reset for the current lot.
                        mailPartiel.setListeDestinataire(listeDestinataires);                        
                        List<PieceJointe> listePiecesJointes = new ArrayList<>();
                        mailPartiel.setListePiecesJointes(listePiecesJointes);
                        mailPartiel.setMessage("Votre assurance arrive \u00e0 terme le " + UtilForm.convertDateToStringStandardFormat(listeAttestationLot.get(i).getAttestation().getEcheance()) + " Merci de nous faire  parvenir votre nouvelle attestation " + listeAttestationLot.get(i).getAttestation().getTypeAttestation().getLibelle() + "." + "<br>" + "<br>" + "Cordialement" + "<br>" + "Le service de gestion");
                        mailPartiel.setObjet("Relance " + listeAttestationLot.get(i).getAttestation().getTypeAttestation().getLibelle());
                        // A clone is stored rather than mailPartiel itself, because the next pass
                        // changes mailPartiel again.
                        mailsAEnvoyer.add(mailPartiel.clone());
                    }
                    // History is written only after every mail has been built, so an exception
                    // during building leaves no history lines.
                    for (AttestationLot attestationLot : listeAttestationLot) {
                        addLigneHistorique(attestationLot.getAttestation());
                    }
                    // The task runs off the JavaFX thread, so the table refresh is posted with
                    // runLater.
                    Platform.runLater(() -> assuranceLocataireController.fillTvAttestation());
                } catch (Exception e) {
                    ExceptionManager.showException(e);
                    // Rethrowing marks the task as failed, which keeps the onSucceeded sending
                    // step from running.
                    throw e;
                }
                return "";
            }
        };        
        return messageTask;
    }

    public void docExport() {
        // The alert is built in advance but shown only for an empty selection.
        MyAlert myAlert = new MyAlert(Alert.AlertType.ERROR, "Aucune attestation selection\u00e9e", ButtonType.OK);
        if (listeAttestationLot.isEmpty()) {
            myAlert.showAndWait();
        } else {
            // Opens the mail-merge flow on the Publipostage_Locataires template in the Relances
            // folder; the document path then comes back to makeMailMerging.
            super.publipostage(this, "Publipostage_Locataires", File.separator + DirDocGeneraux.Relances.name());
        }
    }

    @Override
    public void makeMailMerging(String pathDoc) {
        // Replaces the last three characters of the path, so the extension must be three letters
        // long: "relance.odt" becomes "relance.csv".
        String pathCSV = pathDoc.substring(0, pathDoc.length() - 3) + "csv";
        
        // The header blocks follow the same order as the row blocks below (company, owner,
        // occupancy, attestation, tenant); PRO_ and LOC_ keep the owner and tenant column names
        // apart.
        List<Object> listChampPublipostage = new ArrayList<>();
        listChampPublipostage.addAll(Societe.getListChampPublipostage(""));
        listChampPublipostage.addAll(Proprietaire.getListChampPublipostage("PRO_"));
        listChampPublipostage.addAll(Habiter.getListChampPublipostage(""));
        listChampPublipostage.addAll(Attestation.getListChampPublipostage(""));
        listChampPublipostage.addAll(Locataire.getListChampPublipostage("LOC_"));
        publipostageC.initCSVPrinter(pathCSV, listChampPublipostage);

        for (AttestationLot ligne : listeAttestationLot) {
            // Entities are reloaded through the DAOs before export, in order: the lot is reloaded
            // before it is copied onto the line, and the tenant is reloaded before it is linked to
            // the occupancy and used to look up the lease.
            ligne.getHabiter().setlIndiceEntree(DAOFactory.getIndiceDAO().find(ligne.getHabiter().getlIndiceEntree().getNum()));
            ligne.getHabiter().setLeDernierIndice(DAOFactory.getIndiceDAO().find(ligne.getHabiter().getLeDernierIndice().getNum()));
            ligne.getHabiter().setLeLot(DAOFactory.getLotDAO().find(ligne.getLot().getNum()));
            ligne.setLot(ligne.getHabiter().getLeLot());
            ligne.getAttestation().setLocataire(DAOFactory.getLocataireDAO().find(ligne.getAttestation().getLocataire().getNum()));
            ligne.getHabiter().setLeLocataire(ligne.getAttestation().getLocataire());
            // The lease is looked up using the tenant's num.
            ligne.getHabiter().setLeBail(DAOFactory.getBailDAO().find(ligne.getHabiter().getLeLocataire().getNum()));

            // Lines whose lot or owner is missing write no CSV row.
            if ((ligne.getLot() != null) && (ligne.getLot().getLeProprietaire() != null)) {
                List<Object> listCSV = new ArrayList<>();
                listCSV.addAll(SocieteController.getMySociete().getListPublipostage());
                listCSV.addAll(ligne.getLot().getLeProprietaire().getListPublipostage());
                listCSV.addAll(ligne.getHabiter().getListPublipostage());
                listCSV.addAll(ligne.getAttestation().getListPublipostage());
                listCSV.addAll(ligne.getAttestation().getLocataire().getListPublipostage());

                publipostageC.writeCsvFile(listCSV);
            }
        }
        
        // Closes the writer once every row has been written.
        publipostageC.closeCsvWriter();
    }

    public Task pdfExport() {
        // The task always returns true; exceptions are shown to the user here and do not reach the
        // caller as a task failure.
        Task<Boolean> task = new Task<Boolean>() {
            @Override
            protected Boolean call() throws Exception {
                try {
                    // Ajout des parametres à l'editeur
                    HashMap h = new HashMap();
                    h.put("dateDebut", UtilForm.convertDateToStringStandardFormat(dateButoir));
                    h.put("typeEchu", typeEchu.toUpperCase());
                    // The type label is upper-cased to match the other report parameters.
                    if (typeAttestation != null) h.put("typeAssurance", typeAttestation.getLibelle().toUpperCase());
                    else h.put("typeAssurance", "TOUT TYPE ASSURANCE");

                    String name = "AssuranceLocataire";
                    String dir = DirDocGeneraux.Relances.name();

                    // Transforme la liste de lignes en liste d'attestations
                    List<Attestation> listeAttestations = new ArrayList<>();
                    for (AttestationLot attestationLot : listeAttestationLot) {
                    	listeAttestations.add(attestationLot.getAttestation());
					}
                    
                    if (listeAttestations.isEmpty()) {
                        // The alert is posted with runLater so it is shown on the JavaFX
                        // application thread, whichever thread runs the task.
                        Platform.runLater(() -> {
                            MyAlert myAlert = new MyAlert(Alert.AlertType.ERROR, "Aucune attestation s\u00e9lectionn\u00e9e", ButtonType.OK);
                            myAlert.showAndWait();
                        });
                    } else {
                        // The number of attestations is passed to the report as the count
                        // parameter.
                        h.put("count", listeAttestations.size());
                        String msg = ExportPDF.makePDF(name, name, dir, listeAttestations, h);
                        // The string returned by makePDF is handed straight to Tache.executePDF.
                        Tache.executePDF(msg);
                    }
                } catch (Exception e) {
                	ExceptionManager.showException(e);
                }
                return true;
            }
        };
        return task;
    }

    /**
     * The stage must be set before annuler or valider is triggered, because both close it.
     */
    public void setStage(Stage stage) {
        this.stage = stage;
    }

}

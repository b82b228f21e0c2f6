/*
 * Drives a JavaFX screen that lists RedditionOld records filtered by validation day or month and
 * year, by an owner range and by payment type, then prints or mails the rows the user has ticked.
 * initialize wires the DAOs, fills the combo boxes, builds the table and calls refresh, which
 * loads listRedd through EditionDesRedditionsDAO. Each row's checkbox writes to that record's
 * selected flag. feedListToPrint turns the ticked rows into listToPrint, which both paths use.
 * exportPDF builds one PDF of all ticked rows. envoiMail opens the mail dialog, and
 * okFromMailController then builds one PDF per record in a background Task before handing the
 * resulting mails to EnvoiMail.
 */
package fr.evlanex.gestion.editionDesRedditions;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.mail.EnvoiMail;
import fr.evlanex.app.mail.Mail;
import fr.evlanex.app.mail.PieceJointe;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.reporting.PDF;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.ToolsDynamicController;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.personne.Personne;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.reddition.RedditionOld;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.File;
import java.net.URL;
import java.text.DateFormatSymbols;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javafx.animation.FadeTransition;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.util.Callback;
import javafx.util.Duration;

public class EditionDesRedditionsController extends FicheController {
	
	@FXML
	private RadioButton rbJourValidation;
	@FXML
	private RadioButton rbMoisValidation;
	@FXML
	private TableColumn<RedditionOld, Integer> colNum;
	@FXML
	private Label lblNbRedditions;
	@FXML
	private ComboBox<Proprietaire> cbxMoisProprietaireDu;
	@FXML
	private ComboBox<Proprietaire> cbxMoisProprietaireAu;
	@FXML
	private GridPane gpFiche;
	@FXML
	private GridPane gpEditionDesRedditions;
	@FXML
	private GridPane gpToolBar;
	/**
	 * Holds "TOUS" at index 0 and then the twelve month names, so a selected index from 1 to 12 is
	 * also the month number.
	 */
	@FXML
	private ComboBox cbxMoisValidation;
	@FXML
	private TextFieldLimited tfAnneeValidation;
	@FXML
	private DatePickerSmart dpJourValidation;
	@FXML
	private ComboBox<TypePaiement> cbxTypePaiement;
	@FXML
	private TableView<RedditionOld> tvRedditionsTrouvees;
	@FXML
	private TableColumn<RedditionOld, Boolean> colSelect;
	@FXML
	private TableColumn<RedditionOld, String> colProprietaire;
	@FXML
	private TableColumn<RedditionOld, String> colDate;
	@FXML
	private TableColumn<RedditionOld, String> colTypePaiement;
	@FXML
	private TableColumn<RedditionOld, BigDecimalCompta> colMontant;
	@FXML
	private VBox vbToolBarEdition;
	@FXML
	private Button btnExportDOC;
	@FXML
	private Button btnExportPDF;
	@FXML
	private Button btnEnvoiMail;
	
	private DAO<TypePaiement> myTypePaiementDao;
	private DAO<Proprietaire> myProprioDao;
	
	/**
	 * Starts true, so the first click on the header icon flips it to false and unticks every row.
	 * Refresh does not reset it.
	 */
	private boolean selectAll = true;
	private ImageView imgvSelectDeselectAll;
	private Label lblSelectDeselectAll;
	
	/**
	 * listRedd holds the rows from the last refresh. listToPrint is rebuilt from the ticked rows
	 * before each export or mailing.
	 */
	private List<RedditionOld> listRedd;
	private List<RedditionOld> listToPrint;
	
	/**
	 * The order matters. listGp must be filled before dynamicController resizes it, the DAOs must
	 * exist before majComboBox reads them, and ftToolBar must be built before the toolbar handlers
	 * play it. initControls must put the form in month mode before refresh, which picks its query
	 * from whether the date picker is disabled.
	 */
	@Override
	public void initialize(URL url, ResourceBundle rb) {	
		super.initialize(url, rb);
		addGridPanesToClear();
		
		factoryDAO();
		majComboBox();
		dynamicController();
		validator();
		historiqueUtilisateur();
		animation();
		initTV();
		initControls();
		refresh(null);
	}
	
	/**
	 * setSelected does not fire the radio button's action handler, so disableJourValidation is
	 * called directly to put the form into month mode.
	 */
	private void initControls() {
		rbMoisValidation.setSelected(true);
		disableJourValidation(null);
	}
	
	private void initTV() {
		colNum.setCellValueFactory(param -> new ReadOnlyObjectWrapper<Integer>(param.getValue().getNum()));
		colProprietaire.setCellValueFactory(param -> new ReadOnlyStringWrapper(param.getValue().getLeProprietaire().getNom() + " " + param.getValue().getLeProprietaire().getPrenom()));
		colDate.setCellValueFactory(param -> new ReadOnlyStringWrapper(UtilForm.convertDateToStringStandardFormat(param.getValue().getDateValidation())));
		colMontant.setCellValueFactory(param -> new ReadOnlyObjectWrapper<BigDecimalCompta>(param.getValue().getMontantValide()));
		colTypePaiement.setCellValueFactory(param -> new ReadOnlyStringWrapper(param.getValue().getLeProprietaire().getLeTypePaiement().getLib()));
		
		// Each checkbox cell is bound by row index to that record's selectedProperty. Ticking a
		// box therefore changes the RedditionOld itself, which feedListToPrint later reads.
		colSelect.setCellFactory(new Callback<TableColumn<RedditionOld, Boolean>, TableCell<RedditionOld, Boolean>>() {
	        @Override
	        public TableCell<RedditionOld, Boolean> call(TableColumn<RedditionOld, Boolean> column) {
	            CheckBoxTableCell<RedditionOld, Boolean> ctCell = new CheckBoxTableCell<RedditionOld, Boolean>();
	            ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>() {
					@Override
					public ObservableValue<Boolean> call(Integer index) {
						return tvRedditionsTrouvees.getItems().get(index).selectedProperty();
					}
				});
	            return ctCell;
	        }
	    });
		
		Image imgSelectDeselectAll = new Image("/fr/evlanex/app/image/glyphicons/all_none.png");
	    imgvSelectDeselectAll = new ImageView();
	    imgvSelectDeselectAll.setImage(imgSelectDeselectAll);
	    lblSelectDeselectAll = new Label("", imgvSelectDeselectAll);
	    lblSelectDeselectAll.setPadding(new Insets(2));
	    lblSelectDeselectAll.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
	    	@Override
			public void handle(MouseEvent event) {
	    		// Flips the shared flag and applies it to every row currently shown. A later click
	    		// always does the opposite of the previous click, whatever the user ticked by hand
	    		// in between.
	    		selectAll  = !selectAll;
				for (RedditionOld currentItem : tvRedditionsTrouvees.getItems()) {
	    			currentItem.setSelected(selectAll);
	    		}
			}
		});
	    colSelect.setGraphic(lblSelectDeselectAll);
	    
		tvRedditionsTrouvees.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
	}
	
	@Override
	protected void factoryDAO() {
		myTypePaiementDao = DAOFactory.getTypePaiementDAO();
		myProprioDao = DAOFactory.getProprietaireDAO();
	}
	
	@Override
	protected void majComboBox() {
		// Calendar.MONTH counts from 0, so adding 1 matches the combo index after "TOUS". For
		// example, month value 2 selects index 3, the third month name. Month names come from the
		// default locale.
		cbxMoisValidation.getItems().add("TOUS");
		for (int i = 0; i < 12; i++) {
			cbxMoisValidation.getItems().add(DateFormatSymbols.getInstance().getMonths()[i].toUpperCase());
		}
		cbxMoisValidation.getSelectionModel().select(Calendar.getInstance().get(Calendar.MONTH) + 1);
		tfAnneeValidation.setText(Integer.toString(LocalDate.now().getYear()));
		// This pseudo-entry is kept by the "P" filter below and selected first. refresh passes no
		// payment-type filter for any entry whose number is 0.
		cbxTypePaiement.getItems().add(new TypePaiement("Tous types de paiement", "P"));
		cbxTypePaiement.getItems().addAll(myTypePaiementDao.getListeObj());
		// Replaces the items with a filtered view that keeps only payment types whose type string
		// contains "P".
		cbxTypePaiement.setItems(cbxTypePaiement.getItems().filtered(new Predicate<TypePaiement>() {
			@Override
			public boolean test(TypePaiement t) {
				return t.getType().contains("P");
			}
		}));
		cbxTypePaiement.getSelectionModel().selectFirst();
		
		// The owner range defaults to the first through the last owner, so the initial query
		// covers every owner.
		updateCbxWithObj(cbxMoisProprietaireDu, myProprioDao);
		cbxMoisProprietaireDu.getSelectionModel().selectFirst();
		updateCbxWithObj(cbxMoisProprietaireAu, myProprioDao);
		cbxMoisProprietaireAu.getSelectionModel().selectLast();
	}
	
	@Override
	protected void dynamicController() {
		ToolsDynamicController editionDesRedditionsDC = new ToolsDynamicController();
		editionDesRedditionsDC.resizeForm(gpFiche, listGp);
	}
	
	@FXML
	private void exportPDF(ActionEvent event) {
		// feedListToPrint runs inside the task, so the PDF reflects the boxes ticked at the moment
		// of export. NbRedditions is the count of those ticked rows.
		Task taskPDF = new Task() {
			@Override
			protected Object call() throws Exception {
				updateMessage("Préparation du PDF...");
				LocalDateTime.now();

				HashMap parametres = new HashMap();
				parametres.put("Societe", SocieteController.getMySociete());
				parametres.put("Agence", SocieteController.getMyAgence());
				feedListToPrint();
				parametres.put("NbRedditions", listToPrint.size());
				
				String dir = DirDocGeneraux.Redditions.name();
				// The enum constant's name is used as the target directory, and the returned text
				// is shown as the task's final message.
				String msg = ExportPDF.makePDF(PDF.getMyInstance().getReddition(), "Redditions", dir, listToPrint, parametres);
				updateMessage(msg);
				return true;
			}
		};
		
		Tache.pleaseWaitPDF(taskPDF);
	}
	
	/**
	 * Reads listRedd rather than the table items. Both hold the same RedditionOld objects, because
	 * refresh copies only the list and not its elements. Only the numbers of ticked rows are kept,
	 * and the records are fetched again from the DAO, so if nothing is ticked the DAO receives an
	 * empty number list.
	 */
	private void feedListToPrint() { // prend les redditions cochees
		List<Integer> numsReddition = new ArrayList<>();
		for (RedditionOld reddition : listRedd) {
			if (reddition.getSelected()) {
				numsReddition.add(reddition.getNum());
			}
		}
		listToPrint = EditionDesRedditionsDAO.getListeObjBy(numsReddition);
	}
	
	@FXML
	public void toolBarEditionDetailsShow() {
		// The VBox id acts as a two-state flag. Showing the toolbar moves gpToolBar to column 1
		// spanning two columns and enables the PDF and mail buttons; hiding it reverses both. Each
		// change replays the 400 ms fade from 0.5 to full opacity.
		if (vbToolBarEdition.getId().equals("notExpanded")) {
			ftToolBar.play();
			gpFiche.getChildren().remove(gpToolBar);
			gpFiche.add(gpToolBar, 1, 0, 2, 1);
			vbToolBarEdition.setId("expanded");
			btnExportPDF.setDisable(false);
			btnEnvoiMail.setDisable(false);
		}
	}
	
	@FXML
	public void toolBarEditionDetailsHide() {
		if (vbToolBarEdition.getId().equals("expanded")) {
			ftToolBar.play();
			gpFiche.getChildren().remove(gpToolBar);
			gpFiche.add(gpToolBar, 2, 0, 1, 1);
			vbToolBarEdition.setId("notExpanded");
			btnExportPDF.setDisable(true);
			btnEnvoiMail.setDisable(true);
		}
	}
	
	private void animation() {
		ftToolBar = new FadeTransition(Duration.millis(400), gpToolBar);
		ftToolBar.setFromValue(0.5);
		ftToolBar.setToValue(1);
		ftToolBar.setCycleCount(1);
		ftToolBar.setAutoReverse(true);
	}
	
	@Override
	protected void addGridPanesToClear() {
		// listGp comes from the superclass and must contain this pane before dynamicController
		// resizes it.
		listGp.add(gpEditionDesRedditions);
	}

	@Override
	protected void validator() {
	}

	@Override
	protected void eventForm() {
	}

	@Override
	public void historiqueUtilisateur() {
		
	}

	@Override
	protected void updateOrCreate() {
		
	}
	
	@FXML
	private void annuler(ActionEvent event) {

	}
	
	@FXML
	private void exportDOC(ActionEvent event) {
		
	}

	@FXML
	private void supprimer(ActionEvent event) {
		
	}

	@FXML
	private void valider(ActionEvent event) {

	}
	
	@Override
	public void makeMailMerging(String docName) {
		throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
	}
	
	public void envoiMail(ActionEvent actionEvent) {
		feedListToPrint(); // peut etre modifie par le user
		// Opens the mail dialog only when at least one row is ticked and no mail controller is
		// already open. The lines below use mailC, so super.envoiMail must have assigned it.
		if (listToPrint != null && !listToPrint.isEmpty() && mailC == null) {
			super.envoiMail(this, "Edition des redditions");
			mailC.setListeDestinataires(new ArrayList<>());
			mailC.addFaussePieceJointe("Redditions.pdf");
			mailC.setModeIndividuel();
			mailC.setWaitingForResponse(true);
			for (RedditionOld reddition : listToPrint) {
				// One recipient is added per ticked record, and each owner is fetched again by
				// number from the owner DAO.
				mailC.addDestinataire(DAOFactory.getProprietaireDAO().find(reddition.getLeProprietaire().getNum()));
			}
			mailC.details((Mail) null);
		}
	}
	
	@Override
	public void okFromMailController(Mail mailPartiel, ProgressIndicator indicatorControl, Label lblProgress) {
		List<Mail> mailsAEnvoyer = new ArrayList<>();
		// A bound property cannot be set directly, so both bindings are removed before the
		// progress and text are changed, and again in each handler below.
		indicatorControl.progressProperty().unbind();
		lblProgress.textProperty().unbind();
		indicatorControl.setProgress(ProgressIndicator.INDETERMINATE_PROGRESS);
		lblProgress.setText("Création des pièces jointes...");
				

		
		/* Creation des piece jointes/ Mails a envoyer dans un thread */
		Task pieceJointeTask = tachePieceJointe(mailPartiel, indicatorControl, lblProgress, mailsAEnvoyer);
		
		new Thread(pieceJointeTask).start();

		// The progress ring and the label follow the attachment task while it runs. The send task
		// is only started on success, so mailsAEnvoyer is read only after it is fully built.
		indicatorControl.progressProperty().bind(pieceJointeTask.progressProperty());
		lblProgress.textProperty().bind(pieceJointeTask.messageProperty());
		
		pieceJointeTask.setOnFailed(new EventHandler() {
			@Override
			public void handle(Event event) {
				indicatorControl.progressProperty().unbind();
				lblProgress.textProperty().unbind();
				indicatorControl.setProgress(0);
				lblProgress.setText("Erreur lors de la création des pièces jointes.");
				ExceptionManager.showException(new Exception(pieceJointeTask.getException()));
			}
		});
		
		pieceJointeTask.setOnSucceeded(new EventHandler() {
			@Override
			public void handle(Event event) {
				// On success the controls are rebound to the send task, which receives every
				// cloned mail and runs on its own thread.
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
	 * For each record in listToPrint this builds one PDF in the owner's folder under the documents
	 * path and the company path. It then sets that owner as the single recipient and the PDF as
	 * the single attachment on the shared mailPartiel, and queues a clone of it. Progress is
	 * reported as i + 1 out of the total, so the second of five records shows 2/5.
	 */
	private Task tachePieceJointe(Mail mailPartiel, ProgressIndicator indicatorControl, Label lblProgress, List<Mail> mailsAEnvoyer) {
		return new Task() {
			@Override
			protected Object call() throws Exception {

				for (int i = 0; i < listToPrint.size(); i++) {
					HashMap parametres = new HashMap();
					parametres.put("Societe", SocieteController.getMySociete());
					parametres.put("Version", Parametre.getMyInstance().getVersionAppli());
					parametres.put("Agence", SocieteController.getMyAgence());
					RedditionOld reddition = listToPrint.get(i);
					Proprietaire proprietaire = DAOFactory.getProprietaireDAO().find(reddition.getLeProprietaire().getNum());
					updateMessage("Préparation de la pièce jointe : " + proprietaire.getNom()
							+ " " + proprietaire.getPrenom() + " " + File.separator + " Reddition.pdf");
									
					
					updateProgress(i + 1, listToPrint.size());
					// création de la PJ
					String nomFichier = "Reddition" + reddition.getNum() + " - " + proprietaire.getNom() + " " + proprietaire.getPrenom().toUpperCase();
					List<RedditionOld> listRedditionToSend = new ArrayList<>();
					listRedditionToSend.add(reddition);
					// The value returned by makePDF is used as the file name inside the owner's
					// folder when the attachment path is built below.
					String nomPdf = ExportPDF.makePDF(PDF.getMyInstance().getReddition(), nomFichier, Parametre.getMyInstance().getCheminDocuments() + File.separator + SocieteController.getMySociete().getChemin() + File.separator + proprietaire.getDossier(), listRedditionToSend, parametres);
					
					// ajout du destinataire à la liste (1 seul)
					List<Personne> listeDestinataires = new ArrayList<>();
					listeDestinataires.add(proprietaire);
					mailPartiel.setListeDestinataire(listeDestinataires);
					// ajout de la piece jointe dans une liste (1 seule)
					List<PieceJointe> listePiecesJointes = new ArrayList<>();
					listePiecesJointes.add(new PieceJointe(Parametre.getMyInstance().getCheminDocuments() + File.separator + SocieteController.getMySociete().getChemin() + File.separator + proprietaire.getDossier() + File.separator + nomPdf, nomPdf));
					mailPartiel.setListePiecesJointes(listePiecesJointes);
					// ajout du mail complet dans la file d'attente
					mailsAEnvoyer.add(mailPartiel.clone());
					
				}
				
				return "";
			}
		};
		
	}
	
	@FXML
	private void refresh(ActionEvent actionEvent) {
		TypePaiement typePaiement = null;
		// Needs a selected payment type, which majComboBox guarantees by selecting the first
		// entry.
		if (cbxTypePaiement.getValue().getNum() != 0) {
			typePaiement = cbxTypePaiement.getValue();
		}
		// An enabled date picker means day mode, which sends the picked date with the flag set to
		// true. Otherwise month mode is used.
		if (!dpJourValidation.isDisable()) {
			listRedd = EditionDesRedditionsDAO.getListeDuplicataReddition(true, dpJourValidation.getValue(), cbxMoisProprietaireDu.getValue(), cbxMoisProprietaireAu.getValue(), typePaiement);
		} else {
			try {
				int anneeValidation = Integer.parseInt(tfAnneeValidation.getText());
				LocalDate moisValidation = null;
				// Index 0 ("TOUS") leaves the month null. Index k builds the first day of month k
				// of the typed year, so index 3 gives day 1 of month 3.
				if (cbxMoisValidation.getSelectionModel().getSelectedIndex() != 0) {
					moisValidation = LocalDate.of(anneeValidation, cbxMoisValidation.getSelectionModel().getSelectedIndex(), 1);
				}
				listRedd = EditionDesRedditionsDAO.getListeDuplicataReddition(false, moisValidation, cbxMoisProprietaireDu.getValue(), cbxMoisProprietaireAu.getValue(), typePaiement);
			} catch(NumberFormatException | DateTimeException e) {
				listRedd = new ArrayList<>();
				Exception ex = new Exception("L'année de validation n'est pas valide.");
				ExceptionManager.showException(ex);
			} catch(Exception e) {
				listRedd = new ArrayList<>();
				ExceptionManager.showException(e);
			}
		}
		// The table gets a new list, and the label shows how many records were found.
		tvRedditionsTrouvees.setItems(FXCollections.observableArrayList(listRedd));
		lblNbRedditions.setText(Integer.toString(listRedd.size()));
		tvRedditionsTrouvees.refresh();
	}
	
	/**
	 * Leaves day mode: clears the date, enables month and year, and resets them to the current
	 * month and year, as at startup.
	 */
	public void disableJourValidation(ActionEvent actionEvent) {
		dpJourValidation.setValue(null);
		dpJourValidation.setDisable(true);
		cbxMoisValidation.setDisable(false);
		tfAnneeValidation.setDisable(false);
		cbxMoisValidation.getSelectionModel().select(Calendar.getInstance().get(Calendar.MONTH) + 1);
		tfAnneeValidation.setText(Integer.toString(LocalDate.now().getYear()));
	}
	
	/**
	 * Enters day mode: sets the year text, selects "TOUS" and disables both. refresh ignores them
	 * while the date picker is enabled.
	 */
	public void disableMoisValidation(ActionEvent actionEvent) {
		tfAnneeValidation.setText("2016");
		cbxMoisValidation.getSelectionModel().selectFirst();
		cbxMoisValidation.setDisable(true);
		tfAnneeValidation.setDisable(true);
		dpJourValidation.setDisable(false);
	}
}

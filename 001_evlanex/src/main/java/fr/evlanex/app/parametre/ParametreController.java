/*
 * Loads the application settings and the current agency's mail settings into a JavaFX settings
 * form, and lets the user edit, test and save them. initialize() registers the three tab panes,
 * fetches the DAOs, sizes the form and then calls details(), which fills the fields from the
 * DAO-read Parametre and, when a company with a non-zero number is selected, from that agency's
 * mail record. valider() checks the server port, copies the fields back into myParam and myAgence,
 * writes them through the DAOs and publishes myParam as the shared Parametre instance. The other
 * handlers open file choosers, run the typed executables, send a test mail, or scan program
 * folders on a background thread to fill a path field.
 */
package fr.evlanex.app.parametre;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.mail.EnvoiMail;
import fr.evlanex.app.mail.Mail;
import fr.evlanex.app.mail.PieceJointe;
import fr.evlanex.app.main.InitLogiciel;
import fr.evlanex.app.reporting.PDF;
import fr.evlanex.app.tools.CMDTools;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.utils.Finder;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.agence.Agence;
import fr.evlanex.gestion.agence.AgenceController;
import fr.evlanex.gestion.agence.AgenceDAO;
import fr.evlanex.gestion.dataSet.DataSetController;
import fr.evlanex.gestion.personne.Personne;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.ResourceBundle;

import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

/**
 * Every agency step (load, copy, save, test mail) sits behind the same check on the current
 * company: a non-null company whose number is not 0.
 */
public class ParametreController extends FicheController
{

    // RESEAU
    @FXML
    private ToggleGroup tgReseau;
    @FXML
    private GridPane gpFiche;
    @FXML
    private Button ajouter;
    //TAB
    @FXML
    private TabPane tabPaneDetails;
    @FXML
    private Tab tabMail;
    @FXML
    private GridPane gpMail;

    // ONGLET MAIL
    @FXML
    private TextFieldLimited tfNom;
    @FXML
    private TextFieldLimited tfAdresseMail;
    @FXML
    private TextFieldLimited tfSmtp;
    @FXML
    private TextFieldLimited tfPortSmtp;
    @FXML
    private TextFieldLimited tfNomUtil;
    @FXML
    private PasswordField tfMotDePasse;
    @FXML
    private CheckBox chkSSL;
    @FXML
    private CheckBox chkCopie;
    @FXML
    private CheckBox chkValiderRedNeg;
    @FXML
    private Button btnTestMail;

    // ONGLET RESEAU
    @FXML
    private Tab tabReseau;
    @FXML
    private GridPane gpReseau;
    @FXML
    private RadioButton rbServeur;
    @FXML
    private RadioButton rbClient;
    @FXML
    private Label lblNomServeur;
    @FXML
    private Label lblPortServeur;
    @FXML
    private TextFieldLimited tfNomServeur;
    @FXML
    private TextFieldLimited tfPortServeur;

    // ONGLET PUBLICATION
    @FXML
    private Tab tabPubliReport;
    @FXML
    private GridPane gpPubliReport;
    @FXML
    private TextFieldLimited tfCheminWord;
    @FXML
    private Button btnParcourirCheminWord;
    @FXML
    private Button btnTestCheminWord;
    @FXML
    private TextFieldLimited tfCheminLecteurPDF;
    @FXML
    private Button btnParcourirCheminLecteurPDF;
    @FXML
    private Button btnTestCheminLecteurPDF;
    @FXML
    private Label lblError;
    @FXML
    private Button btnSupprimer;
    @FXML
    private Button btnAnnuler;
    @FXML
    private Button btnValider;
    @FXML
    private Button btnInsertPro;
    @FXML
    private Button btnRAZ;

    @FXML
    private TextFieldLimited tfCheminDocuments;
    @FXML
    private Button btnParcourirCheminDocuments;
    @FXML
    private Button btnTestCheminDocuments;
    @FXML
    private Button btnSearchOffice;
    @FXML
    private Button btnSearchAdobe;

    @FXML
    private CheckBox chkSepa07;
    @FXML
    private CheckBox tgsModeArrondi;

    @FXML
    public CheckBox chkBatchBooking;
    @FXML
    public CheckBox chkDateCredtTm;
    @FXML
    public CheckBox chkColSolde;
    @FXML
    public CheckBox chkConnexionsSimultanees;
    @FXML
    public CheckBox chkOngletsSimultanes;
    @FXML
    public CheckBox chkAuthentification;
    @FXML
    public CheckBox chkStartTLS;
    @FXML
    public CheckBox chkCheckServeurIdentity;

    /**
     * Owner window for the file and directory choosers; it stays null unless setMainStage is
     * called.
     */
    private Stage mainStage;

    /**
     * Both DAOs are set in factoryDAO(), which initialize() runs before details() reads through
     * them.
     */
    private ParametreDAO myParamDao;
    private AgenceDAO myAgenceDao;
    /**
     * Filled by details() from the DAO, then replaced by the object that update returns when the
     * user saves.
     */
    private Parametre myParam;
    /**
     * Loaded only when a company is selected, so it stays null otherwise; that is why each method
     * using it repeats the company check.
     */
    private Agence myAgence;

    private Task insertPro;

    private static Double compteur;
    private static Button closecancelButton;
    /**
     * Static, so one alert reference is shared by every instance of this controller; valider()
     * overwrites it for each message it shows.
     */
    private static Alert myAlert;

    /*
     * 
     * FONCTIONS DE LA FENETRE
     * 
     */
    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
	// The order matters: the panes must be in listGp before dynamicController() passes that list
	// to resizeForm, and the DAOs must exist before details() calls them.
	super.initialize(url, rb);
	addGridPanesToClear();
	eventForm();
	factoryDAO();
	dynamicController();
	historiqueUtilisateur();
	details();
    }

    @Override
    public void addGridPanesToClear()
    {
	// These three panes are the tab contents that the base class and the resize step handle as one
	// list.
	listGp.add(gpReseau);
	listGp.add(gpMail);
	listGp.add(gpPubliReport);
    }

    @Override
    public void validator()
    {

    }

    @Override
    public void eventForm()
    {

    }

    @Override
    public void factoryDAO()
    {
	myParamDao = DAOFactory.getParametreDAO();
	myAgenceDao = DAOFactory.getAgenceDAO();
    }

    @Override
    protected void updateOrCreate()
    {

    }

    @Override
    protected void majComboBox()
    {
	// Any call throws UnsupportedOperationException; nothing in this class calls it.
	throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public void dynamicController()
    {
	// Receives the main grid, the tab pane and the three registered panes so it can lay out the
	// form.
	ParametreDynamicController parametreDC = new ParametreDynamicController();
	parametreDC.resizeForm(gpFiche, tabPaneDetails, listGp);
    }

    @Override
    public void historiqueUtilisateur()
    {
    }

    /*
     * FONCTIONS TECHNIQUES
     */
    private void details()
    {
	// Settings are always loaded and shown, whether or not a company is selected.
	myParam = myParamDao.find();
	detailsParametre();
	if (SocieteController.getMySociete() != null && SocieteController.getMySociete().getNum() != 0)
	{
	    // Uses the current agency's number to fetch the record that holds its mail settings, then
	    // fills the mail tab from it.
	    myAgence = myAgenceDao.getMail(AgenceController.getAgence().getNum());
	    detailsAgence();
	}
    }

    @FXML
    private void valider(ActionEvent event)
    {
	// The server port must be a whole number. Otherwise the user is told and nothing is written.
	try
	{
	    // Only parses to check the text; the value is discarded, and majObjParametre parses it
	    // again.
	    Integer.parseInt(tfPortServeur.getText());
	} catch (NumberFormatException ex)
	{
	    myAlert = new MyAlert(Alert.AlertType.ERROR, "Le port du serveur doit être un nombre entier.", ButtonType.OK);
	    myAlert.showAndWait();
	    return;
	}
	// Copies every settings field into myParam in memory; nothing is written until update further
	// down.
	majObjParametre();
	// The folder checks below read the shared instance: it takes the settings just typed first.
	Parametre.setMyInstance(myParam);
	// Mail settings are saved and the folder and logo checks run only under the company check;
	// otherwise only the general settings are written.
	if (SocieteController.getMySociete() != null && SocieteController.getMySociete().getNum() != 0)
	{
	    majObjAgence();
	    // The agency returned by setMail replaces the in-memory one, so a later save or mail test
	    // works on the stored copy.
	    myAgence = myAgenceDao.setMail(myAgence);
	    InitLogiciel.checkDossierSociete();
	    InitLogiciel.checkDossiers();
	    InitLogiciel.checkNomPDF();
	    InitLogiciel.checkLogoPDF();
	    InitLogiciel.checkLogoAccueil();
	}
	// The object returned by update becomes the shared instance again below, after the user closes
	// the confirmation alert.
	myParam = myParamDao.update(myParam);
	// showAndWait blocks until the user closes the alert, so the shared instance is replaced only
	// after that.
	myAlert = new MyAlert(Alert.AlertType.INFORMATION, "Paramètres enregistrés.", ButtonType.OK);
	myAlert.showAndWait();
	Parametre.setMyInstance(myParam);

	// Only a null check here, unlike above: a company numbered 0 still sets its flag on the PDF
	// instance.
	if (SocieteController.getMySociete() != null)
	{
	    PDF.getMyInstance().etatsPerso(SocieteController.getMySociete().isEtatsPerso());
	}
    }

    @FXML
    public void clickIsServeur()
    {
	// In server mode the server name and its label are hidden; in client mode both are shown. For
	// example, selecting rbServeur makes both invisible.
	tfNomServeur.setVisible(!rbServeur.isSelected());
	lblNomServeur.setVisible(!rbServeur.isSelected());
    }

    @FXML
    private void fcCheminWord(ActionEvent event)
    {
	FileChooser fileChooser = new FileChooser();
	fileChooser.setTitle("Indiquez le chemin word");
	File file = fileChooser.showOpenDialog(mainStage);
	// A cancelled dialog returns null, so the field keeps its current text.
	tfCheminWord.setText(file != null ? file.getAbsolutePath() : tfCheminWord.getText());
    }

    @FXML
    private void fcCheminLecteurPDF(ActionEvent event)
    {
	FileChooser fileChooser = new FileChooser();
	fileChooser.setTitle("Indiquez le chemin du lecteur PDF");
	File file = fileChooser.showOpenDialog(mainStage);
	tfCheminLecteurPDF.setText(file != null ? file.getAbsolutePath() : tfCheminLecteurPDF.getText());
    }

    public Stage getMainStage()
    {
	return mainStage;
    }

    public void setMainStage(Stage mainStage)
    {
	this.mainStage = mainStage;
    }

    private void majObjParametre()
    {
	myParam.setCheminLecteurPDF(tfCheminLecteurPDF.getText());
	myParam.setCheminWord(tfCheminWord.getText());
	myParam.setIsServeur(rbServeur.isSelected());
	// Called from valider() after the same parse has succeeded, so "8080" is stored as 8080, while
	// text such as "80a" stops valider() before this point.
	myParam.setPortServeur(Integer.parseInt(tfPortServeur.getText()));
	myParam.setNomServeur(tfNomServeur.getText());
	myParam.setSepa07(chkSepa07.isSelected());
	myParam.setCheminDocuments(tfCheminDocuments.getText());
	myParam.setCopieAgence(chkCopie.isSelected());

	myParam.setArrondi(tgsModeArrondi.isSelected());
	myParam.setBatchBooking(chkBatchBooking.isSelected());
	myParam.setDateCredtTm(chkDateCredtTm.isSelected());
	myParam.setSoldePro(chkColSolde.isSelected());
	myParam.setConnexionsSimultanees(chkConnexionsSimultanees.isSelected());
	myParam.setOngletsSimultanes(chkOngletsSimultanes.isSelected());
	myParam.setValideRedNeg(chkValiderRedNeg.isSelected());

    }

    private void majObjAgence()
    {
	// Copies the mail tab fields into myAgence only under the company check, so it never touches a
	// myAgence that was never loaded.
	if (SocieteController.getMySociete() != null && SocieteController.getMySociete().getNum() != 0)
	{
	    myAgence.setMail(tfAdresseMail.getText());
	    myAgence.setSmtp(tfSmtp.getText());
	    myAgence.setPort(tfPortSmtp.getText());
	    myAgence.setNomUtil(tfNomUtil.getText());
	    myAgence.setMdp(tfMotDePasse.getText());
	    myAgence.setSSL(chkSSL.isSelected());
	    myAgence.setCheckServerIdentity(chkCheckServeurIdentity.isSelected());
	    myAgence.setStartTLS(chkStartTLS.isSelected());
	    myAgence.setAuthentification(chkAuthentification.isSelected());
	}
    }

    private void detailsParametre()
    {
	tfCheminLecteurPDF.setText(myParam.getCheminLecteurPDF());
	tfCheminWord.setText(myParam.getCheminWord());

	tfCheminDocuments.setText(myParam.getCheminDocuments());

	// Both radio buttons are set from the one flag, so exactly one of them is selected after
	// loading.
	rbServeur.setSelected(myParam.getIsServeur());
	rbClient.setSelected(!myParam.getIsServeur());

	// The port is stored as an int and shown as text; majObjParametre converts it back.
	tfPortServeur.setText(Integer.toString(myParam.getPortServeur()));
	tfNomServeur.setText(myParam.getNomServeur());

	chkSepa07.setSelected(myParam.isSepa07());
	chkCopie.setSelected(myParam.isCopieAgence());

	chkBatchBooking.setSelected(myParam.isBatchBooking());
	chkDateCredtTm.setSelected(myParam.isDateCredtTm());
	tgsModeArrondi.setSelected(myParam.isArrondi());
	chkColSolde.setSelected(myParam.isSoldePro());
	chkConnexionsSimultanees.setSelected(myParam.isConnexionsSimultanees());
	chkOngletsSimultanes.setSelected(myParam.isOngletsSimultanes());
	chkValiderRedNeg.setSelected(myParam.isValideRedNeg());
	// Syncs the server name field's visibility with the mode just loaded, because setSelected here
	// does not go through the click handler.
	clickIsServeur();
    }

    private void detailsAgence()
    {
	// Same guard as details(), so the mail fields are filled only when myAgence has been loaded.
	if (SocieteController.getMySociete() != null && SocieteController.getMySociete().getNum() != 0)
	{
	    // Onglet Agence
	    tfNom.setText(myAgence.getRaisonSociale());
	    tfAdresseMail.setText(myAgence.getMail());
	    tfSmtp.setText(myAgence.getSmtp());
	    tfPortSmtp.setText(myAgence.getPort());
	    tfNomUtil.setText(myAgence.getNomUtil());
	    tfMotDePasse.setText(myAgence.getMdp());
	    chkSSL.setSelected(myAgence.isSSL());
	    chkCheckServeurIdentity.setSelected(myAgence.isCheckServerIdentity());
	    chkStartTLS.setSelected(myAgence.isStartTLS());
	    chkAuthentification.setSelected(myAgence.isAuthentification());
	}
    }

    @FXML
    private void testCheminLecteurPDF(ActionEvent event)
    {
	// The typed path is run as a command on a separate thread so the window stays responsive while
	// the program starts; the returned true is not read.
	Task taskPDF = new Task()
	{
	    @Override
	    protected Object call()
	    {
		CMDTools.executeCommand(tfCheminLecteurPDF.getText());
		return true;
	    }
	};
	new Thread(taskPDF).start();
    }

    @FXML
    private void testCheminWord(ActionEvent event)
    {
	Task taskWord = new Task()
	{
	    @Override
	    protected Object call()
	    {
		CMDTools.executeCommand(tfCheminWord.getText());
		return true;
	    }
	};
	new Thread(taskWord).start();
    }

    @FXML
    private void genererDataset(ActionEvent event)
    {
	// Runs synchronously in the button handler, so the window waits until dataset generation
	// returns.
	DataSetController.creerJeuComplet();
    }

    @FXML
    private void testMail(ActionEvent event)
    {
	// With no company selected, the button does nothing.
	if (SocieteController.getMySociete() != null && SocieteController.getMySociete().getNum() != 0)
	{
	    // The form values are copied into myAgence without going through the DAO, so the test uses
	    // what is typed even before it is saved, and the in-memory agency keeps those values
	    // afterwards.
	    myAgence.setMail(tfAdresseMail.getText());
	    myAgence.setSmtp(tfSmtp.getText());
	    myAgence.setPort(tfPortSmtp.getText());
	    myAgence.setNomUtil(tfNomUtil.getText());
	    myAgence.setMdp(tfMotDePasse.getText());
	    myAgence.setSSL(chkSSL.isSelected());
	    myAgence.setCheckServerIdentity(chkCheckServeurIdentity.isSelected());
	    myAgence.setStartTLS(chkStartTLS.isSelected());
	    myAgence.setAuthentification(chkAuthentification.isSelected());
	    // Builds an HTML message with one attachment and one recipient, then hands it to
	    // EnvoiMail.
	    Mail mail = new Mail();
	    mail.setAgence(myAgence);
	    mail.setDate(new Date());
	    mail.setMessage("<div>"
		    + "	<div>"
		    + "		<img style=\"float:left;\" src=\"http://www.acme.example/images/logo.png\" alt=\"Logo Acme\" width=\"130\" height=\"130\" />"
		    + "		<h1 style=\"font-family:Calibri;\">"
		    + "			<strong>Félicitations !</strong>"
		    + "		</h1>"
		    + "	</div>"
		    + "	<div style=\"text-align:justify;font-family:Calibri;\">"
		    + "		<p>"
		    + "			Les paramètres <strong>mail</strong> de votre logiciel <strong>Gestion Locative Acme</strong>"
		    + "			sont corrects. Vous pouvez désormais envoyer des emails via le logiciel !"
		    + "		</p>"
		    + "	</div>"
		    + "</div>");
	    mail.setType("html");
	    mail.setObjet("GESTION LOCATIVE : Test envoi de mail");
	    PieceJointe pj = new PieceJointe();
	    pj.setDescription("Logo Acme");
	    pj.setNom("logoBase.png");
	    // The path is the images/base folder under the application's main directory and ends with
	    // a separator; the file name is held separately by setNom.
	    pj.setChemin(InitLogiciel.mainDir + File.separator + "images" + File.separator + "base" + File.separator);
	    mail.getListePiecesJointes().add(pj);
	    Personne test = new Personne();
	    test.setNom("TEST");
	    // The only recipient is a placeholder person whose address is the agency's own, so the
	    // test mail is sent to the sender's address.
	    test.setEmail1(myAgence.getMail());
	    mail.getListeDestinataire().add(test);
	    EnvoiMail.envoyer(mail, true);
	}
    }

    @FXML
    private void dcCheminDocuments(ActionEvent event)
    {
	DirectoryChooser directoryChooser = new DirectoryChooser();
	directoryChooser.setTitle("Indiquez le dossier des documents");
	File file = directoryChooser.showDialog(mainStage);
	// Same as the file choosers: cancelling keeps the current folder.
	tfCheminDocuments.setText(file != null ? file.getAbsolutePath() : tfCheminDocuments.getText());
    }

    @FXML
    private void testCheminDocuments(ActionEvent event)
    {
	// Opens the folder in the Windows file explorer by prefixing its path. It is called directly
	// from the handler, not from a background task like the two executable tests.
	CMDTools.executeCommand("explorer.exe " + tfCheminDocuments.getText());
    }

    @FXML
    private void searchOffice()
    {
	// Scans the program folders on a background thread and returns the found path, or an empty
	// string when nothing is found or the search fails.
	Task task = new Task()
	{
	    @Override
	    protected Object call() throws Exception
	    {
		String errorMessage = "Impossible de trouver l'exécutable d'Office, veuillez le renseigner manuellement.";
		String pattern = "winword.exe";
		String wordPath = "";
		try
		{
		    // The 32-bit program folder is searched first; the other folder is searched only when
		    // that search returns an empty string.
		    wordPath = Finder.searchFile("C:\\Program Files (x86)", pattern);
		    if (wordPath.isEmpty())
		    {
			wordPath = Finder.searchFile("C:\\Program Files", pattern);
		    }
		} catch (Exception ex)
		{
		    // Replaces the error text with a user-facing message but keeps the original stack
		    // trace, then shows it; wordPath then holds whatever was found before the failure,
		    // usually "".
		    Exception e = new Exception(errorMessage);
		    e.setStackTrace(ex.getStackTrace());
		    ExceptionManager.showException(e);
		}
		return wordPath;
	    }
	};
	new Thread(task).start();
	// The handler runs on the FX thread after call() returns normally; an empty result leaves the
	// field unchanged and shows no alert.
	task.setOnSucceeded(new EventHandler()
	{
	    @Override
	    public void handle(Event event)
	    {
		// The task is untyped, so the result is cast back to the String that call() returned.
		String message = (String) task.getValue();
		if (!message.isEmpty())
		{
		    tfCheminWord.setText(message);
		    MyAlert myAlert = new MyAlert(Alert.AlertType.INFORMATION, "Le chemin Word a été trouvé.", ButtonType.FINISH);
		    myAlert.show();
		}
	    }
	});
    }

    @FXML
    private void searchAdobe()
    {
	// Same search as searchOffice, but for the PDF reader executable, and the result goes into the
	// PDF reader path field.
	Task task = new Task()
	{
	    @Override
	    protected Object call() throws Exception
	    {
		String errorMessage = "Impossible de trouver l'exécutable d'Adobe, veuillez le renseigner manuellement.";
		String pattern = "acroRd32.exe";
		String adobePath = "";
		try
		{
		    // As above: the second folder is searched only if the first gives an empty string.
		    adobePath = Finder.searchFile("C:\\Program Files (x86)", pattern);
		    if (adobePath.isEmpty())
		    {
			adobePath = Finder.searchFile("C:\\Program Files", pattern);
		    }
		} catch (Exception ex)
		{
		    Exception e = new Exception(errorMessage);
		    e.setStackTrace(ex.getStackTrace());
		    ExceptionManager.showException(e);
		}
		return adobePath;
	    }
	};
	new Thread(task).start();
	task.setOnSucceeded(new EventHandler()
	{
	    @Override
	    public void handle(Event event)
	    {
		// An empty result means not found or failed, so the field is left unchanged and no alert
		// is shown.
		String message = (String) task.getValue();
		if (!message.isEmpty())
		{
		    tfCheminLecteurPDF.setText(message);
		    MyAlert myAlert = new MyAlert(Alert.AlertType.INFORMATION, "Le chemin Adobe a été trouvé.", ButtonType.FINISH);
		    myAlert.show();
		}
	    }
	});
    }

}

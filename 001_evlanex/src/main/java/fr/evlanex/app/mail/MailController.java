/*
 * Controller for the mail form, used both to view a stored mail and to compose a new one. A caller
 * fills the recipient list first, then calls details, which writes the recipient text and creates
 * or loads the Mail held in myMail. Attachment handlers and the final update then act on that
 * Mail. On validation, the mail is either sent directly or, when the calling form is waiting,
 * partly filled and passed back to that form, which then handles the send and the progress
 * display.
 */
package fr.evlanex.app.mail;

import fr.evlanex.app.champDeFusion.Fusion;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.texte.Texte;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.VueFlottanteDynamicController;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.agence.Agence;
import fr.evlanex.gestion.personne.Personne;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.web.HTMLEditor;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

public class MailController extends FicheController{
    
    @FXML private   GridPane      gpFiche;
    @FXML private   GridPane      gpDetails;
    @FXML private   Label         lblError;
    @FXML private   Button        btnSupprimer;
    @FXML private   Button        btnAnnuler;
    @FXML private   Button        btnValider;
    @FXML private   TextField     tfDestinataires;
    @FXML private   ListView <PieceJointe>     lvPiecesJointes;
    @FXML public TextField    tfObjet;
    @FXML public HTMLEditor   htmlEdMessage;
    @FXML private   Button        btnAjouterPJ;
    @FXML private   Button        btnSupprimerPJ;
    @FXML private   ImageView     imgvAjout;
    @FXML private   ImageView     imgvSupprimer;
    @FXML private Button          btnSwitchHTMLEditor;
    @FXML private ImageView       imgvHTMLEditor;
    @FXML private CheckBox       cbModeIndividuel;
    @FXML public CheckBox        cbModeCautionnaires;
    /**
     * When true, valider hands the mail back to controllerAskingMail instead of sending it itself;
     * set through setWaitingForResponse.
     */
    private boolean controllerAskingMailIsWaiting = false;
    
    @FXML private GridPane      gpProgress;
    @FXML private Label         lblAction;
    @FXML private ProgressBar   pbEnvoiMail;
    
    /**
     * Plain-text editor that replaces htmlEdMessage in the grid when the user switches editors; it
     * is created in dynamicController, so switchHTMLEditor depends on that step having run.
     */
    private   TextArea taMessage;
    private   MailValidatorController mailVC;
    private Stage mailStage;
    /**
     * Recipients shown in tfDestinataires and stored on the Mail; it must be filled before details
     * is called, because details reads it once to build the recipient text.
     */
    private List<Personne> listeDestinataires;
    private Mail myMail;
    private FicheController controllerAskingMail;
    private String ficheControllerAskingMail;
    private boolean htmlEditorVisible = true;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The order matters: listGp is filled before dynamicController resizes with it, and the
        // validator is wired last, once every field exists.
        super.initialize(url, rb);
        addGridPanesToClear();
        factoryDAO();
        majComboBox();
        eventForm();
        historiqueUtilisateur();
        dynamicController();
        initList();
        validator();
    }

    @Override
    protected void addGridPanesToClear() {
        listGp.add(gpDetails);
        listGp.add(gpFiche);
    }
    
    @Override
    protected void factoryDAO() {
    }
    
    @Override
    protected void validator() {
        mailVC = new MailValidatorController(tfDestinataires, tfObjet);
        mailVC.createValidatorControls();
        mailVC.validateControls(lblError, btnValider);
    }

    @Override
    protected void dynamicController() {
        VueFlottanteDynamicController publipostageDC = new VueFlottanteDynamicController();
        publipostageDC.resizeForm(listGp, gpFiche);
        taMessage = new TextArea();
    }

    @Override
    protected void majComboBox() {
        
    }

    @Override
    protected void eventForm() {
       
    }

    @Override
    protected void historiqueUtilisateur() {
    }

    @Override
    protected void updateOrCreate() {
    }

    /**
     * The list starts empty so that addDestinataire can append to it before details runs.
     */
    private void initList(){
        listeDestinataires = new ArrayList<>();
    }
    
    /**
     * Loads the text of type 1, hands it the company, the current user and agency 1 as merge
     * sources, and appends the merged result to the HTML editor after a line break; an empty
     * signature text adds nothing.
     */
    public void gestionSignature(){
        /*Récupération du texte de la signature*/
        Texte texte = DAOFactory.getTexteDAO().getTexteByType(1);
        
        /*Mis à jour des champs de fusion*/
        List<Object> listeObjets = new ArrayList<>();
        listeObjets.add(SocieteController.getMySociete());
        listeObjets.add(Historique.getMyInstance().getUtilisateur());
        listeObjets.add(DAOFactory.getAgenceDAO().find(1));
        
        texte.getTypeTexte().setObjets(listeObjets);
        
        if(!texte.getTexte().equals("")){
            this.htmlEdMessage.setHtmlText(this.htmlEdMessage.getHtmlText()+"<br>"+Fusion.fusionner(texte));
        }
    }
    
    /**
     * Adds one chosen file both to the Mail's attachment list and to the list view; cancelling the
     * chooser (null file) changes nothing. myMail must already exist, so details has to run first.
     */
    @FXML
    private void addPieceJointe(ActionEvent event) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Ajouter une pièce jointe");
        File file = fileChooser.showOpenDialog(mailStage);
        if(file!=null){
            PieceJointe pj = new PieceJointe();
            pj.setDescription("Pièce jointe");
            pj.setNom(file.getName());
            pj.setChemin(file.getPath());
            // This second call overwrites the full path with the directory part only, e.g.
            // /home/docs/a.pdf gives nom a.pdf and chemin /home/docs/ with its trailing separator.
            pj.setChemin(file.getAbsolutePath().substring(0, file.getAbsolutePath().length() - file.getName().length()));

            myMail.getListePiecesJointes().add(pj);
            lvPiecesJointes.getItems().add(pj);
        }
    }

    /**
     * Removes the selected attachment from both the Mail and the view, so the two lists stay in
     * step; with nothing selected it does nothing.
     */
    @FXML
    private void supprimerPieceJointe(ActionEvent event) {
        PieceJointe currentPJ = lvPiecesJointes.getSelectionModel().getSelectedItem();
        if(currentPJ!=null){
            myMail.getListePiecesJointes().remove(currentPJ);
            lvPiecesJointes.getItems().remove(currentPJ);
        }
    }
    
    @FXML
    private void supprimer(ActionEvent event) {
    
    }

    @FXML
    private void annuler(ActionEvent event) {

    }

    /**
     * In direct mode the full mail, recipients included, goes to EnvoiMail, the window closes and
     * the caller's mail controller reference is cleared. In waiting mode the recipients are not
     * set, the progress area is shown, the button is disabled to block a second submit, and the
     * caller gets the mail with the bar and label to report progress.
     */
    @FXML
    public void valider(ActionEvent event) {
        if(!controllerAskingMailIsWaiting){
            majObjetMail();
            EnvoiMail.envoyer(myMail,
                                        false);

            MyAlert myAlert = new MyAlert(Alert.AlertType.INFORMATION,
                                    "L'envoi de mails est en cours, une notification s'affichera lorsque la tâche sera terminée.",
                                    ButtonType.FINISH);
            myAlert.showAndWait();
            mailStage.close();
            
            controllerAskingMail.setMailC(null);
            
        }else{
            majObjetPartielMail();
            gpProgress.setVisible(true);
            this.pbEnvoiMail.setPrefWidth(Double.MAX_VALUE);
            btnValider.setDisable(true);
            controllerAskingMail.okFromMailController(myMail, pbEnvoiMail, lblAction);
        }
    }
    
    /**
     * Builds the recipient text: addresses of one person are joined by ";" and persons by "; ",
     * e.g. a@x with email2 b@x, then c@x, gives "a@x;b@x; c@x".
     */
    public void details(Mail mail){
      tfDestinataires.setEditable(false);  

      StringBuilder destinataires = new StringBuilder();
      int nbDestinataires = listeDestinataires.size();
      for(int i=0; i<listeDestinataires.size();i++){
          Personne personne = listeDestinataires.get(i);
          destinataires.append(personne.getEmail1());
          // email2 to email4 are shown when set and non-blank, as EnvoiMail adds them.
          if(personne.getEmail2() != null && !personne.getEmail2().trim().isEmpty()){
              destinataires.append(";"+personne.getEmail2());
          }
          if(personne.getEmail3() != null && !personne.getEmail3().trim().isEmpty()){
              destinataires.append(";"+personne.getEmail3());
          }
          if(personne.getEmail4() != null && !personne.getEmail4().trim().isEmpty()){
              destinataires.append(";"+personne.getEmail4());
          }
          // No separator after the last person, so the text never ends in "; ".
          if(i!=nbDestinataires-1) destinataires.append("; ");
      }
      tfDestinataires.setText(destinataires.toString());
         
        // A null mail means a new message: an empty Mail is created. Otherwise its message,
        // subject and attachments fill the form.
        if (mail != null) {
            myMail = mail;
            htmlEdMessage.setHtmlText(mail.getMessage());
            tfObjet.setText(mail.getObjet());
            for(PieceJointe pj : mail.getListePiecesJointes()){
                 lvPiecesJointes.getItems().add(pj);
            }
        }else{
            myMail = new Mail();
        }
        
    }
    
    /**
     * Makes the form read-only: attachment buttons are disabled and the validate button is hidden
     * rather than disabled.
     */
    public void bloqueFiche(){
        btnAjouterPJ.setDisable(true);
        btnSupprimerPJ.setDisable(true);
        btnValider.setVisible(false);
        htmlEdMessage.setDisable(true);
        tfDestinataires.setEditable(false);
        tfObjet.setEditable(false);
        lvPiecesJointes.setEditable(false);
    }
    
    /**
     * Full update for direct sending. The message is read from whichever editor is on screen, so
     * text typed in the other one is not used.
     */
    private void majObjetMail(){
        myMail.setAgence(SocieteController.getMyAgence());
        myMail.setDate(new Date());
        myMail.setType("html");
        if(htmlEditorVisible){
           myMail.setMessage(htmlEdMessage.getHtmlText()); 
        }else{
           myMail.setMessage(taMessage.getText()); 
        }
        myMail.setObjet(tfObjet.getText());
        myMail.setListeDestinataire(listeDestinataires);
    }

    /**
     * Same as majObjetMail except that the agency is agency 1 read from the DAO and the recipient
     * list is left as it is on the Mail.
     */
    private void majObjetPartielMail() {
        Agence myAgence = DAOFactory.getAgenceDAO().find(1);
        myMail.setAgence(myAgence);
        myMail.setDate(new Date());
        myMail.setType("html");
        if(htmlEditorVisible){
           myMail.setMessage(htmlEdMessage.getHtmlText());
        }else{
           myMail.setMessage(taMessage.getText());    
        }
        myMail.setObjet(tfObjet.getText());
    }

    /**
     * Swaps the two editors at column 2, row 5 of gpDetails. The HTML markup itself is copied into
     * the text area and back, so the flag stays in line with the visible editor.
     */
    @FXML
    private void switchHTMLEditor(ActionEvent event) {
        if(htmlEditorVisible){
            gpDetails.getChildren().remove(htmlEdMessage);
            taMessage.setText(htmlEdMessage.getHtmlText());
            gpDetails.add(taMessage,2,5);
            htmlEditorVisible = false;
        }else{
            gpDetails.getChildren().remove(taMessage);
            htmlEdMessage.setHtmlText(taMessage.getText());
            gpDetails.add(htmlEdMessage,2,5);
            htmlEditorVisible = true;
        }
        
    }
    
    public void setControllerAskingMail(FicheController controller){
        this.controllerAskingMail = controller;
    } 
    
    public void setFicheControllerAskingMail(String ficheControllerAskingMail){
        this.ficheControllerAskingMail = ficheControllerAskingMail;
    }

    public List<Personne> getListeDestinataires() {
        return listeDestinataires;
    }

    public void setListeDestinataires(List<Personne> listeDestinataires) {
        this.listeDestinataires = listeDestinataires;
    }
    
    /**
     * Persons whose first email is blank after trimming are skipped, so they never reach the
     * recipient text or the Mail.
     */
    public void addDestinataire(Personne destinataire){
        if(!destinataire.getEmail1().trim().isEmpty()) listeDestinataires.add(destinataire);
    }

    public void setMailStage(Stage stage) {
        this.mailStage = stage;
    }

    /**
     * Adds a list entry whose description, name and path are all nom; it is not added to myMail's
     * attachments, and both attachment buttons are disabled.
     */
    public void addFaussePieceJointe(String nom) {
        PieceJointe pj =new PieceJointe();
        pj.setDescription(nom);
            pj.setNom(nom);
            pj.setChemin(nom);
        btnAjouterPJ.setDisable(true);
        btnSupprimerPJ.setDisable(true);
        lvPiecesJointes.getItems().add(pj);
    }

    /**
     * Replaces the attachment list on the current Mail, so details must have created myMail first;
     * the list view is not updated.
     */
    public void setListePiecesJointes(List<PieceJointe> listePiecesJointes) {
        myMail.setListePiecesJointes(listePiecesJointes);
    }

    public void setModeIndividuel() {
        this.cbModeIndividuel.setSelected(true);
    }

    public void setWaitingForResponse(boolean b) {
        this.controllerAskingMailIsWaiting = b;
    }

    public void showProgressBar() {
        
    } 
}

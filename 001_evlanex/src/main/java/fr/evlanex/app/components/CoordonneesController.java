/*
 * Binds a person's identity, address, phone, email and remark fields to a Personne object. init
 * loads the quality and agency choices and links the postal code field to the city combo through
 * UtilForm.findVille. details copies myPersonne into the form and majObj copies the form back.
 * Other controllers read the public fields directly; the bank account controller takes tfPays from
 * here through the supplier controller. When fournisseurController is set, the contact field shows
 * the supplier's contact.
 */
package fr.evlanex.app.components;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.agence.Agence;
import fr.evlanex.gestion.fournisseur.FournisseurController;
import fr.evlanex.gestion.parametre.Qualite;
import fr.evlanex.gestion.personne.Personne;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.GridPane;

public class CoordonneesController {

    // Gestion du formulaire 
    @FXML
    public ComboBox <Qualite>cbxQualite;
    @FXML
    public ComboBox cbxCategorie;

    @FXML
    public TextFieldLimited tfNom;
    @FXML
    public TextFieldLimited tfPrenom;
    @FXML
    public TextFieldLimited tfContact;
    @FXML
     public GridPane gpPersonne;
    @FXML
    public Label lblContact;
    @FXML
    public Label lblCategorie;
    @FXML
    public Label lblNumero;
    @FXML
    public Label lblQualite;
    @FXML
    public Label lblPrenom;
    @FXML
    public Label lblProfession;
    @FXML
    public Label lblSiret;
    @FXML
    public Label lblDateN;
    @FXML
    public Label lblNomN;

    @FXML
    public TextFieldLimited tfProfession;
    @FXML
    public TextFieldLimited tfSiretTva;
    @FXML
    public DatePickerSmart dpDateNaiss;
    @FXML
    public TextFieldLimited tfLieuNaiss;

    @FXML
    public TextFieldLimited tfAdresse1;
    @FXML
    public TextFieldLimited tfAdresse2;
    @FXML
    public TextFieldLimited tfAdresse3;
    @FXML
    public TextFieldLimited tfCp; 
    @FXML
    public ComboBox<String> cbxVille;
    @FXML
    public TextFieldLimited tfPays;
    @FXML
    public TextFieldLimited tfNomNaissance;

    @FXML
    public TextFieldLimited tfTelephone1;
    @FXML
    public TextFieldLimited tfLabelTelephone1;
    @FXML
    public TextFieldLimited tfTelephone2;
    @FXML
    public TextFieldLimited tfLabelTelephone2;
    @FXML
    public TextFieldLimited tfTelephone3;
    @FXML
    public TextFieldLimited tfLabelTelephone3;
    @FXML
    public TextFieldLimited tfTelephone4;
    @FXML
    public TextFieldLimited tfLabelTelephone4;
    @FXML
    public TextFieldLimited tfEmail1;
    @FXML
    public TextFieldLimited tfEmail2;
    @FXML
    public TextFieldLimited tfEmail3;
    @FXML
    public TextFieldLimited tfEmail4;

    @FXML
    public Label lblCode;

    @FXML
    public TextArea taRemarque;

    //Autres
    public ComboBox<Agence> cbxAgence;


    public FicheController controllerParent;
    /**
     * Optional; when present, details fills tfContact from its supplier.
     */
    public FournisseurController fournisseurController;
    /**
     * Must be set before details or majObj; both read and write this object directly.
     */
    public Personne myPersonne;
    public void init() {
        cbxQualite.setItems(FXCollections.observableArrayList(DAOFactory.getQualiteDAO().getListeObj()));
        cbxAgence.setItems(FXCollections.observableArrayList(DAOFactory.getAgenceDAO().getListeObj()));
        // A maximum preferred width lets the combos stretch to fill their grid cells.
        cbxQualite.setPrefWidth(Double.MAX_VALUE);
        cbxAgence.setPrefWidth(Double.MAX_VALUE);
        cbxVille.setPrefWidth(Double.MAX_VALUE);
        eventForm();
    }
    
    public void eventForm() {
        // Passes the postal code field and the city combo to UtilForm.findVille.
        UtilForm.findVille(tfCp, cbxVille);
    }
    
    public void details() {
        // Coordonnées
        tfNom.setText(myPersonne.getNom());
        tfPrenom.setText(myPersonne.getPrenom());
        tfProfession.setText(myPersonne.getProfession());
        tfSiretTva.setText(myPersonne.getSiretTVA());
        // A stored birth date equal to UtilForm.DATEMIN is shown as an empty picker.
        dpDateNaiss.setValue(myPersonne.getDateNaissance().equals(UtilForm.DATEMIN) ? null : myPersonne.getDateNaissance());
        tfLieuNaiss.setText(myPersonne.getLieuNaissance());

        tfAdresse1.setText(myPersonne.getAdresse1());
        tfAdresse2.setText(myPersonne.getAdresse2());
        tfAdresse3.setText(myPersonne.getAdresse3());
        // The postal code is trimmed before display; the other texts are shown as stored.
        tfCp.setText(myPersonne.getCP().trim());
        cbxVille.setValue(myPersonne.getVille());
        tfPays.setText(myPersonne.getPays());

        tfTelephone1.setText(myPersonne.getTel1());
        tfLabelTelephone1.setText(myPersonne.getLabelTel1());
        tfTelephone2.setText(myPersonne.getTel2());
        tfLabelTelephone2.setText(myPersonne.getLabelTel2());
        tfTelephone3.setText(myPersonne.getTel3());
        tfLabelTelephone3.setText(myPersonne.getLabelTel3());
        tfTelephone4.setText(myPersonne.getTel4());
        tfLabelTelephone4.setText(myPersonne.getLabelTel4());
        tfEmail1.setText(myPersonne.getEmail1());
        tfEmail2.setText(myPersonne.getEmail2());
        tfEmail3.setText(myPersonne.getEmail3());
        tfEmail4.setText(myPersonne.getEmail4());

        taRemarque.setText(myPersonne.getRemarque());
        tfNomNaissance.setText(myPersonne.getNomNaissance());
        
        // Selection by object means the person's quality and agency must match items of the lists
        // loaded in init.
        cbxQualite.getSelectionModel().select(myPersonne.getQualite());
        cbxAgence.getSelectionModel().select(myPersonne.getAgence());
        
        // The contact comes from the supplier, not from the person, and only when a supplier
        // controller is attached.
        if (fournisseurController != null) {
             tfContact.setText(fournisseurController.myFournisseur.getContact());
        }
    }
    
    public void majObj() {
        // The company id is always set to "A" whatever the form contains.
        myPersonne.setIdSociete("A");
        myPersonne.setNom(tfNom.getText());
        myPersonne.setPrenom(tfPrenom.getText());
        myPersonne.setProfession(tfProfession.getText());
        myPersonne.setSiretTVA(tfSiretTva.getText()); 

        // When the picker is empty this stores null; the DATEMIN mapping done in details is not
        // reversed here.
        myPersonne.setDateNaissance((dpDateNaiss.getValue()));
        myPersonne.setLieuNaissance(tfLieuNaiss.getText());

        myPersonne.setAdresse1(tfAdresse1.getText());
        myPersonne.setAdresse2(tfAdresse2.getText());
        myPersonne.setAdresse3(tfAdresse3.getText());
        myPersonne.setCP(tfCp.getText());
        myPersonne.setVille(cbxVille.getValue());
        myPersonne.setPays(tfPays.getText());

        myPersonne.setTel1(tfTelephone1.getText());
        myPersonne.setLabelTel1(tfLabelTelephone1.getText());
        myPersonne.setTel2(tfTelephone2.getText());
        myPersonne.setLabelTel2(tfLabelTelephone2.getText());
        myPersonne.setTel3(tfTelephone3.getText());
        myPersonne.setLabelTel3(tfLabelTelephone3.getText());
        myPersonne.setTel4(tfTelephone4.getText());
        myPersonne.setLabelTel4(tfLabelTelephone4.getText());
        myPersonne.setEmail1(tfEmail1.getText());
        myPersonne.setEmail2(tfEmail2.getText());
        myPersonne.setEmail3(tfEmail3.getText());
        myPersonne.setEmail4(tfEmail4.getText());
        myPersonne.setRemarque(taRemarque.getText());

        myPersonne.setNomNaissance(tfNomNaissance.getText());
        // Either selection may be null if nothing is selected in the combo.
        myPersonne.setQualite(cbxQualite.getSelectionModel().getSelectedItem());
        myPersonne.setAgence(cbxAgence.getSelectionModel().getSelectedItem());
    }
}

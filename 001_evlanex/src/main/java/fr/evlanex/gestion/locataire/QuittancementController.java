/*
 * Backs the billing part of the tenant form, whose widgets are injected by FXML. details fills the
 * widgets from the myLocataire object held by the parent LocataireController. majObj writes them
 * back into that object, using the setter that matches each getter. recopierFicheInfo copies
 * quality, name and address from the contact section's controller into the billing widgets without
 * touching the object. locataireController is a public field that is never set here, so it must be
 * assigned before any of these methods runs.
 */
package fr.evlanex.gestion.locataire;

import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.parametre.Qualite;
import fr.evlanex.gestion.periode.Periode;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.GridPane;

public class QuittancementController {
    @FXML
    public ComboBox<Periode> cbxMoisQuittancement;
    @FXML
    public ComboBox<Qualite> cbxQualiteQuittan;
    @FXML
    public TextFieldLimited tfNomQuittan;
    @FXML
    public TextFieldLimited tfPrenomQuittan;
    @FXML
    public TextFieldLimited tfPaysQuittan;
    @FXML
    public TextFieldLimited tfAdresse1Quittan;
    @FXML
    public TextFieldLimited tfAdresse2Quittan;
    @FXML
    public TextFieldLimited tfAdresse3Quittan;
    @FXML
    public TextFieldLimited tfCpQuittan;
    @FXML
    public ComboBox<String> cbxVilleQuittan;

    @FXML
    public Button btnRecopierFicheInfo;
    @FXML
    public CheckBox chkEditionAvisEcheanceAuto;
    @FXML
    public CheckBox chkEditionQuittanceAuto;
    @FXML
    public CheckBox chkEnvoiQuittancesAvisMail;
    @FXML
    public CheckBox chkPaieTermeEchu;
    @FXML
    public CheckBox chkIndemniteOccu;
    @FXML
    public CheckBox chkContentieux;
    @FXML
    public TextFieldLimited tfTitreAvisEcheanceQuittance;
    @FXML
    public GridPane gpQuittancement;

    /**
     * Parent controller, used both for its myLocataire object and for its coordonneesController.
     */
    public LocataireController locataireController;

    /**
     * Hands the billing postal code field and town combo box to UtilForm.findVille; what that
     * helper does with them is decided there.
     */
    public void init() {
        UtilForm.findVille(tfCpQuittan, cbxVilleQuittan);
    }

    /**
     * Copies the widgets into myLocataire with one setter per widget, 17 in all. Until this runs,
     * edits exist only on screen.
     */
    public void majObj() {
        // getSelectedItem returns null when no month is selected, and that null is stored as is.
        locataireController.myLocataire.setMoisQuittancement(cbxMoisQuittancement.getSelectionModel().getSelectedItem());
        locataireController.myLocataire.setNomQuittan(tfNomQuittan.getText());
        locataireController.myLocataire.setPrenomQuittan(tfPrenomQuittan.getText());
        locataireController.myLocataire.setAdresse1Quittan(tfAdresse1Quittan.getText());
        locataireController.myLocataire.setAdresse2Quittan(tfAdresse2Quittan.getText());
        locataireController.myLocataire.setAdresse3Quittan(tfAdresse3Quittan.getText());
        locataireController.myLocataire.setCPQuittan(tfCpQuittan.getText());
        locataireController.myLocataire.setVilleQuittan(cbxVilleQuittan.getValue());
        locataireController.myLocataire.setPaysQuittan(tfPaysQuittan.getText());
        locataireController.myLocataire.setLaQualiteQuittan(cbxQualiteQuittan.getValue());
        locataireController.myLocataire.setEditionAvisEcheanceAuto(chkEditionAvisEcheanceAuto.isSelected());
        locataireController.myLocataire.setEditionQuittanceAuto(chkEditionQuittanceAuto.isSelected());
        locataireController.myLocataire.setEnvoiQuittancesAvisMail(chkEnvoiQuittancesAvisMail.isSelected());
        locataireController.myLocataire.setIndemniteOccu(chkIndemniteOccu.isSelected());
        locataireController.myLocataire.setPaieTermeEchu(chkPaieTermeEchu.isSelected());
        locataireController.myLocataire.setTitreAvisEcheanceQuittance(tfTitreAvisEcheanceQuittance.getText());
        locataireController.myLocataire.setContentieux(chkContentieux.isSelected());
    }

    /**
     * Reverse of majObj, field for field in the same order; the checkboxes take their state from
     * the boolean getters.
     */
    public void details() {
        cbxMoisQuittancement.getSelectionModel().select(locataireController.myLocataire.getMoisQuittancement());
        tfNomQuittan.setText(locataireController.myLocataire.getNomQuittan());
        tfPrenomQuittan.setText(locataireController.myLocataire.getPrenomQuittan());
        tfAdresse1Quittan.setText(locataireController.myLocataire.getAdresse1Quittan());
        tfAdresse2Quittan.setText(locataireController.myLocataire.getAdresse2Quittan());
        tfAdresse3Quittan.setText(locataireController.myLocataire.getAdresse3Quittan());
        tfCpQuittan.setText(locataireController.myLocataire.getCPQuittan());
        cbxVilleQuittan.setValue(locataireController.myLocataire.getVilleQuittan());
        tfPaysQuittan.setText(locataireController.myLocataire.getPaysQuittan());
        cbxQualiteQuittan.setValue(locataireController.myLocataire.getLaQualiteQuittan());
        chkEditionAvisEcheanceAuto.setSelected(locataireController.myLocataire.isEditionAvisEcheanceAuto());
        chkEditionQuittanceAuto.setSelected(locataireController.myLocataire.isEditionQuittanceAuto());
        chkEnvoiQuittancesAvisMail.setSelected(locataireController.myLocataire.isEnvoiQuittancesAvisMail());
        chkIndemniteOccu.setSelected(locataireController.myLocataire.isIndemniteOccu());
        chkPaieTermeEchu.setSelected(locataireController.myLocataire.isPaieTermeEchu());
        tfTitreAvisEcheanceQuittance.setText(locataireController.myLocataire.getTitreAvisEcheanceQuittance());
        chkContentieux.setSelected(locataireController.myLocataire.isContentieux());
    }

    /**
     * Copies only quality, name, first name, the three address lines, postal code, town and
     * country from the contact section. The month, the checkboxes and the title keep their current
     * values, and myLocataire stays unchanged until majObj runs. The raw ComboBox casts drop the
     * generic type, so setValue accepts whatever the contact combo boxes return, with no
     * compile-time check against Qualite or String.
     */
    @FXML
    public void recopierFicheInfo() {
        ((ComboBox) cbxQualiteQuittan).setValue(locataireController.coordonneesController.cbxQualite.getValue());
        tfNomQuittan.setText(locataireController.coordonneesController.tfNom.getText());
        tfPrenomQuittan.setText(locataireController.coordonneesController.tfPrenom.getText());
        tfAdresse1Quittan.setText(locataireController.coordonneesController.tfAdresse1.getText());
        tfAdresse2Quittan.setText(locataireController.coordonneesController.tfAdresse2.getText());
        tfAdresse3Quittan.setText(locataireController.coordonneesController.tfAdresse3.getText());
        tfCpQuittan.setText(locataireController.coordonneesController.tfCp.getText());
        ((ComboBox) cbxVilleQuittan).setValue(locataireController.coordonneesController.cbxVille.getValue());
        tfPaysQuittan.setText(locataireController.coordonneesController.tfPays.getText());
    }
}

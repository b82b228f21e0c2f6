/*
 * Drives a JavaFX form that edits one tenant's insurance certificate for each certificate type.
 * Choosing a type loads the stored certificate for the tenant held by the parent tenant
 * controller, or starts a new one, and then shows the grid. A checkbox switches between a supplier
 * chosen from the supplier list, whose address and contacts fill and lock the fields, and a
 * free-text insurer name. Validating copies the form into the certificate and creates or updates
 * it through the DAO, while deleting or cancelling resets the form. When the partnership option is
 * on, a button builds an HTML quote request from company, user, tenant, bank and lot data, mails
 * it, then records the request.
 */
package fr.evlanex.gestion.attestation;

import fr.evlanex.app.devisAssurance.DevisAssurance;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.mail.EnvoiMail;
import fr.evlanex.app.mail.Mail;
import fr.evlanex.app.option.ListeOptions;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.MyDynamicControl;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.app.utilisateur.Utilisateur;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.fournisseur.Fournisseur;
import fr.evlanex.gestion.locataire.LocataireController;
import fr.evlanex.gestion.parametre.TypeAttestation;
import fr.evlanex.gestion.personne.Personne;
import fr.evlanex.gestion.societe.Societe;
import fr.evlanex.gestion.societe.SocieteController;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.GridPane;

public class AttestationLocataireController {

    @FXML
    public ComboBox<TypeAttestation> cbxTypeAttestation;
    @FXML
    public TextFieldLimited tfNom;
    @FXML
    public TextFieldLimited tfNumContrat;
    @FXML
    public TextFieldLimited tfPays;
    @FXML
    public ComboBox<Fournisseur> cbxFournisseur;
    @FXML
    public TextFieldLimited tfAdresse1;
    @FXML
    public TextFieldLimited tfAdresse2;
    @FXML
    public TextFieldLimited tfAdresse3;
    @FXML
    public TextFieldLimited tfFournisseur;
    @FXML
    public TextFieldLimited tfCp;
    @FXML
    public TextFieldLimited tfTel;
    @FXML
    public TextFieldLimited tfMail;
    @FXML
    public ComboBox<String> cbxVille;
    @FXML
    public CheckBox chkEntretient;
    @FXML
    public DatePicker dpEcheance;
    @FXML
    public GridPane gpAttestation;
    @FXML
    public Button btnValider;
    @FXML
    public Button btnSupprimer;
    @FXML
    public Button btnAnnuler;
    @FXML
    public Label lblError;
    @FXML
    public Label lblDemande;

    @FXML
    private Button btnEnvoyerDevis;

    @FXML
    private TextArea taInfos;

    /**
     * Parent controller that must be set before init() or details() runs. It supplies myLocataire,
     * myLot, myTypeBail and the path back to this controller that is used in the mail heading.
     */
    public LocataireController locataireController;
    /**
     * Certificate being edited. details() replaces it on each type choice with either the stored
     * row or a fresh object, and it is null before the first choice.
     */
    public Attestation myAttestation;
    /**
     * Same list, in the same order, that init() puts into cbxFournisseur, so a combo index can be
     * used directly as an index into this list in detailsFournisseur().
     */
    public List<Fournisseur> listeFournisseur;
    /**
     * True when details() found no stored certificate for the tenant and type. valider() reads it
     * to choose create over update.
     */
    public Boolean creation = true;
    private static String infos = "Avantages pour l'agence :\n"
            + "\t- 20% HT de commission\n"
            + "\t- Attestation fournie sur simple demande\n"
            + "\t- Prime faible\n"
            + "\t- Pas de franchise\n"
            + "\t- Gestion de sinistre en collaboration";

    /**
     * Static field read once, when the class is initialized, from the Historique singleton. Every
     * quote mail therefore uses the user who was current at that moment.
     */
    private static Utilisateur myUtilisateur = Historique.getMyInstance().getUtilisateur();

    /**
     * Setup order matters: suppliers and types are loaded before resetForm() hides the supplier
     * combo, and the type is deselected so the grid stays empty until the user picks one.
     */
    public void init() {
        listeFournisseur = DAOFactory.getFournisseurDAO().getListeObj();
        cbxTypeAttestation.setItems(FXCollections.observableArrayList(DAOFactory.getTypeAttestationDAO().getListeObj()));
        cbxFournisseur.setItems(FXCollections.observableArrayList(listeFournisseur));
        // With an empty supplier list nothing is selected and getValue() stays null, which is the
        // case majObjAttestation() handles.
        cbxFournisseur.getSelectionModel().selectFirst();
        UtilForm.findVille(tfCp, cbxVille);

        resetForm();
        cbxTypeAttestation.getSelectionModel().select(-1);
        validator();
        dynamicControl();
        // The three quote-request controls are shown or hidden according to the
        // PARTENARIATASSURANCE entry of the enabled options.
        activerPartenariat(ListeOptions.getOptionsActivees().get(ListeOptions.PARTENARIATASSURANCE));
        taInfos.setText(infos);
    }

    /**
     * Shows or hides the quote button, its label and the advantages text together.
     */
    public void activerPartenariat(Boolean bool) {
        btnEnvoyerDevis.setVisible(bool);
        lblDemande.setVisible(bool);
        taInfos.setVisible(bool);
    }

    /**
     * Builds a new validator for the due date, phone, mail and postcode fields, then binds its
     * checks to the error label and the validate button.
     */
    public void validator() {
        AttestationValidatorController attVc = new AttestationValidatorController(dpEcheance, tfTel, tfMail, tfCp);
        attVc.createValidatorControls();
        attVc.validateControls(lblError, btnValider);
    }

    /**
     * A preferred width of Double.MAX_VALUE lets these controls stretch to fill their grid cells.
     */
    public void dynamicControl() {
        cbxTypeAttestation.setPrefWidth(Double.MAX_VALUE);
        btnSupprimer.setPrefWidth(Double.MAX_VALUE);
        btnAnnuler.setPrefWidth(Double.MAX_VALUE);
        btnValider.setPrefWidth(Double.MAX_VALUE);
    }

    /**
     * Does nothing while the type selection is at index -1, which is the state annuler(),
     * valider() and supprimer() leave it in. Otherwise it looks up the certificate for the pair of
     * current tenant and chosen type.
     */
    public void details() {
        if (!cbxTypeAttestation.getSelectionModel().isSelected(-1)) {
            gpAttestation.setVisible(true);
            myAttestation = DAOFactory.getAttestationDAO().getObjBy(locataireController.myLocataire, cbxTypeAttestation.getValue());
            creation = (myAttestation == null);
            // A new certificate has no stored row, so the delete button stays disabled until a
            // stored one is loaded.
            btnSupprimer.setDisable(creation);
            if (!creation) {
                detailsAttestation();
                // Applies the restored checkbox state to the widgets. When the certificate is
                // agency-maintained, it also overwrites the address and contact fields with the
                // selected supplier's current data.
                selectEntretien(null);
            } else {
                myAttestation = new Attestation();
                resetForm();
            }
        }
    }

    /**
     * Fills every field from myAttestation. The supplier combo is touched only when the
     * certificate is agency-maintained, and its visibility is left to selectEntretien().
     */
    private void detailsAttestation() {
        tfAdresse1.setText(myAttestation.getAdresse1());
        tfAdresse2.setText(myAttestation.getAdresse2());
        tfAdresse3.setText(myAttestation.getAdresse3());
        tfCp.setText(myAttestation.getCp());
        tfNumContrat.setText(myAttestation.getNumContrat().toString());
        tfTel.setText(myAttestation.getTelephone().toString());
        tfMail.setText(myAttestation.getMail());
        dpEcheance.setValue(myAttestation.getEcheance());
        cbxVille.setValue(myAttestation.getVille());
        tfFournisseur.setText(myAttestation.getNomAssureur());

        if (myAttestation.getEntretienAgence()) {
            cbxFournisseur.getSelectionModel().select(myAttestation.getFournisseur());
        }
        chkEntretient.setSelected(myAttestation.getEntretienAgence());
    }

    public void majObjAttestation() {
        // When maintained by the agency, the stored insurer name is copied from the chosen
        // supplier; with no combo value (empty supplier list) the free-text name is used instead.
        // Otherwise the supplier reference is cleared and the free-text name is kept.
        if (chkEntretient.isSelected()) { //Si on entretient l'assurance
            myAttestation.setFournisseur(cbxFournisseur.getValue());
            myAttestation.setNomAssureur(cbxFournisseur.getValue() != null ? cbxFournisseur.getValue().getNom() : tfFournisseur.getText());
        } else {
            myAttestation.setFournisseur(null);
            myAttestation.setNomAssureur(tfFournisseur.getText());
        }

        // The tenant and the type are stored along with the fields, the same pair details() uses
        // to find the certificate again.
        myAttestation.setNumContrat(tfNumContrat.getText());
        myAttestation.setTelephone(tfTel.getText());
        myAttestation.setMail(tfMail.getText());
        myAttestation.setAdresse1(tfAdresse1.getText());
        myAttestation.setAdresse2(tfAdresse2.getText());
        myAttestation.setAdresse3(tfAdresse3.getText());
        myAttestation.setCp(tfCp.getText());
        myAttestation.setVille(cbxVille.getValue());
        myAttestation.setTypeAttestation(cbxTypeAttestation.getValue());
        myAttestation.setEcheance(dpEcheance.getValue());
        myAttestation.setLocataire(locataireController.myLocataire);
        myAttestation.setEntretienAgence(chkEntretient.isSelected());

    }

    /**
     * The event argument is ignored, which lets details() call this method with null. Exactly one
     * of the supplier combo and the free-text name is visible at any time.
     */
    @FXML
    public void selectEntretien(ActionEvent event) {
        cbxFournisseur.setVisible(chkEntretient.isSelected());
        tfFournisseur.setVisible(!chkEntretient.isSelected());
        detailsFournisseur();

    }

    /**
     * When the certificate is maintained and a supplier is selected, this copies the supplier's
     * address, postcode, town, first phone and first e-mail into the form and locks those fields.
     * Otherwise it only unlocks them and leaves their text as it is.
     */
    @FXML
    public void detailsFournisseur() {
        if (cbxFournisseur.getSelectionModel().getSelectedIndex() != -1 && chkEntretient.isSelected()) {
            tfAdresse1.setText(cbxFournisseur.getValue().getAdresse1());
            tfAdresse2.setText(cbxFournisseur.getValue().getAdresse2());
            tfAdresse3.setText(cbxFournisseur.getValue().getAdresse3());
            // Reads through listeFournisseur at the combo's selected index rather than through
            // getValue(). With index 2 selected, listeFournisseur.get(2) is the same supplier as
            // combo item 2, because init() built the combo from this list.
            tfCp.setText(listeFournisseur.get(cbxFournisseur.getSelectionModel().getSelectedIndex()).getCP());
            cbxVille.setValue(listeFournisseur.get(cbxFournisseur.getSelectionModel().getSelectedIndex()).getVille());
            tfTel.setText(listeFournisseur.get(cbxFournisseur.getSelectionModel().getSelectedIndex()).getTel1());
            tfMail.setText(listeFournisseur.get(cbxFournisseur.getSelectionModel().getSelectedIndex()).getEmail1());
            disableFournisseur(true);
        } else {
            disableFournisseur(false);
        }
    }

    /**
     * Locks or unlocks only the address and contact fields. The contract number, due date, insurer
     * name and checkbox are never affected.
     */
    public void disableFournisseur(Boolean disable) {
        tfAdresse1.setDisable(disable);
        tfAdresse2.setDisable(disable);
        tfAdresse3.setDisable(disable);
        tfCp.setDisable(disable);
        cbxVille.setDisable(disable);
        tfTel.setDisable(disable);
        tfMail.setDisable(disable);
    }

    /**
     * Clears the fields and returns to the free-text insurer mode. The type combo and grid
     * visibility are not changed; callers handle those.
     */
    public void resetForm() {
        tfAdresse1.setText("");
        tfAdresse2.setText("");
        tfAdresse3.setText("");
        tfCp.setText("");
        tfNumContrat.setText("");
        tfTel.setText("");
        tfMail.setText("");
        // The default due date is one year from today. LocalDate.plusYears turns a leap-day date
        // into the last valid day of February of the next year.
        dpEcheance.setValue(LocalDate.now().plusYears(1));
        // Clears the town selection before setting the editor value to an empty string, so neither
        // a selected item nor leftover text remains.
        cbxVille.getSelectionModel().select(-1);
        cbxVille.setValue("");
        tfFournisseur.setText("");
        chkEntretient.setSelected(false);
        tfFournisseur.setVisible(true);
        cbxFournisseur.setVisible(false);
        disableFournisseur(false);
    }

    //----------------------------Supprimer Attestation----------------------------//
    @FXML
    public void supprimer() {

        // Deletes the certificate currently loaded. The button is enabled only after details()
        // found a stored one.
        DAOFactory.getAttestationDAO().delete(myAttestation);

        resetForm();
        cbxTypeAttestation.getSelectionModel().select(-1);//deselect 
        gpAttestation.setVisible(false);
    }

    @FXML
    public void annuler() {
        // Discards the edits without writing anything. myAttestation stays in memory until the
        // next details() call replaces it.
        resetForm();
        cbxTypeAttestation.getSelectionModel().select(-1);
        gpAttestation.setVisible(false);
    }

    @FXML
    public void valider() {
        // The form must be copied into myAttestation before the DAO call, or the old values would
        // be saved.
        majObjAttestation();
        if (!creation) {
            DAOFactory.getAttestationDAO().update(myAttestation);
        } else {
            DAOFactory.getAttestationDAO().create(myAttestation);
        }
        resetForm();
        // Deselecting and hiding the grid returns the form to its initial state, and details()
        // ignores the -1 selection.
        cbxTypeAttestation.getSelectionModel().select(-1);
        gpAttestation.setVisible(false);
    }

    @FXML
    private void envoyerDevis(ActionEvent event) {
        // The mail is built and sent only on YES; any other answer shows the "not sent" notice.
        MyAlert myAlert = new MyAlert(Alert.AlertType.CONFIRMATION, "Confirmez-vous l'envoi d'une demande de devis?", ButtonType.YES, ButtonType.NO);
        myAlert.showAndWait();
        if (myAlert.getResult().equals(ButtonType.YES)) {
            try {
                List<Mail> mailsAEnvoyer = new ArrayList<>();
                Mail mail = new Mail();

                // Informations concernant la société
                Societe mySociete = SocieteController.getMySociete();

                // Informations concernant le locataire
                String infoPaiement = "";
                String banque = "";
                // Each bank value is replaced by an empty string when it is null, so the HTML
                // shows nothing instead of the text "null".
                if(locataireController.myLocataire.getCompteBancaire().getBanque() != null) {
                    banque = locataireController.myLocataire.getCompteBancaire().getBanque();
                }
                String iban = "";
                if(locataireController.myLocataire.getCompteBancaire().getIBAN() != null) {
                    iban = locataireController.myLocataire.getCompteBancaire().getIBAN();
                }
                String bic = "";
                if(locataireController.myLocataire.getCompteBancaire().getBIC() != null) {
                    bic = locataireController.myLocataire.getCompteBancaire().getBIC();
                }
                String codeBanque = "";
                if(locataireController.myLocataire.getCompteBancaire().getCodeBanque() != null) {
                    codeBanque = locataireController.myLocataire.getCompteBancaire().getCodeBanque();
                }
                String codeGuichet = "";
                if(locataireController.myLocataire.getCompteBancaire().getCodeGuichet() != null) {
                    codeGuichet = locataireController.myLocataire.getCompteBancaire().getCodeGuichet();
                }
                String numCompte = "";
                if(locataireController.myLocataire.getCompteBancaire().getNumCompte() != null) {
                    numCompte = locataireController.myLocataire.getCompteBancaire().getNumCompte();
                }
                String cleRib = "";
                if(locataireController.myLocataire.getCompteBancaire().getCleRIB() != null) {
                    cleRib = locataireController.myLocataire.getCompteBancaire().getCleRIB();
                }

                // Only the bank name, IBAN and BIC are placed in the payment block.
                infoPaiement =
                    "       <p>" +
                    "           Informations financières Locataire :" +
                    "       </p>" +
                    "       <p>" +
                    "           \t" + banque + " " + iban +
                    "       </p>" +
                    "       <p>" +
                    "           \t" + bic +
                    "       </p>";

                String dateEch = "";
                // A lot due date equal to UtilForm.DATEMIN is written as "Indéterminée"; any other
                // date is formatted with the standard date format.
                if(!(locataireController.myLot.getEcheanceAssPro().isEqual(UtilForm.DATEMIN))) {
                    dateEch = UtilForm.convertDateToStringStandardFormat(locataireController.myLot.getEcheanceAssPro());
                } else {
                    dateEch = "Indéterminée";
                }

                // The heading takes the type from this controller's combo, reached through the
                // parent controller. The other values are concatenated as they are, so a null
                // value prints as "null".
                String texte =
                    "<html dir=\"ltr\">" +
                    "   <head>" +
                    "DEVIS ASSURANCE LOCATAIRE " + locataireController.attestationLocataireController.cbxTypeAttestation.getValue() + "" +
                    "</head>" +
                    "       <body>" +
                    "       <p>" +
                    "           \t" + myUtilisateur.getIdentifiant() + "" +
                    "       </p>" +
                    "       <br />" +
                    "       <p>" +
                    "           Coordonnées société :" +
                    "       </p>" +
                    "       <p>" +
                    "           \t" + myUtilisateur.getNom() + " " + myUtilisateur.getPrenom() + "" +
                    "       </p>" +
                    "       <p>" +
                    "           \t" + mySociete.getRaisonSociale() + "" +
                    "       </p>" +
                    "       <p>" +
                    "           \t" + mySociete.getAdresse1() + " " + mySociete.getAdresse2() + " " + mySociete.getAdresse3() + "" +
                    "       </p>" +
                    "       <p>" +
                    "           \t" + mySociete.getCP() + " " + mySociete.getVille() + "" +
                    "       </p>" +
                    "       <p>" +
                    "           \tTéléphone : " + mySociete.getTelephone() + "" +
                    "       </p>" +
                    "       <br />" +
                    "       <p>" +
                    "           Coordonnées Locataire :" +
                    "       </p>" +
                    "       <p>" +
                    "           \tLocataire n° " + locataireController.myLocataire.getCode() + "" +
                    "       </p>" +
                    "       <p>" +
                    "           \t" + locataireController.myLocataire.getQualite() + " " + locataireController.myLocataire.getNom() + " " + locataireController.myLocataire.getPrenom() + "" +
                    "       </p>" +
                    "       <p>" +
                    "           \t" + UtilForm.convertDateToStringStandardFormat(locataireController.myLocataire.getDateNaissance()) + "" +
                    "       </p>" +
                    "       <p>" +
                    "           \t" + locataireController.myLocataire.getAdresse1() + " " + locataireController.myLocataire.getAdresse2() + " " + locataireController.myLocataire.getAdresse3() + "" +
                    "       </p>" +
                    "       <p>" +
                    "           \t" + locataireController.myLocataire.getCP() + " " + locataireController.myLocataire.getVille() + "" +
                    "       </p>" +
                    "       <p>" +
                    "           \t" + locataireController.myLocataire.getPays() + "" +
                    "       </p>" +
                    "       <p>" +
                    "           \t" + locataireController.myLocataire.getTel1() + "" +
                    "       </p>" +
                    "       <p>" +
                    "           \t" + locataireController.myLocataire.getTel2() + "" +
                    "       </p>" +
                    "       <p>" +
                    "           \t" + locataireController.myLocataire.getTel3() + "" +
                    "       </p>" +
                    "       <p>" +
                    "           \t" + locataireController.myLocataire.getTel4() + "" +
                    "       </p>" +
                    "       <p>" +
                    "           \t" + locataireController.myLocataire.getEmail1() + "" +
                    "       </p>" +
                    "       <p>" +
                    "           \t" + locataireController.myLocataire.getEmail2() + "" +
                    "       </p>" +
                    "       <p>" +
                    "           \t" + locataireController.myLocataire.getEmail3() + "" +
                    "       </p>" +
                    "       <p>" +
                    "           \t" + locataireController.myLocataire.getEmail4() + "" +
                    "       </p>" +
                    "       <br />" +
                    infoPaiement +
                    "       <br />" +
                    "       <p>" +
                    "           Coordonnées lot :" +
                    "       </p>" +
                    "       <p>" +
                    "           \t" + locataireController.myLot.getAdresse1() + " " + locataireController.myLot.getAdresse2() + " " + locataireController.myLot.getAdresse3() + "" +
                    "       </p>" +
                    "       <p>" +
                    "           \t" + locataireController.myLot.getCP() + " " + locataireController.myLot.getVille() + "" +
                    "       </p>" +
                    "       <p>" +
                    "           \t" + locataireController.myTypeBail.getLib() + "" +
                    "        </p>";

                // Appends one paragraph for each lot description line that has a non-blank value.
                // The values "true" and "false" are shown as "oui" and "non", and this rewrites
                // the value held in the control object itself.
                List<MyDynamicControl> listeDescriptifLot = DAOFactory.getLigneDescriptionDAO().getListeDesc(locataireController.myLot.getNum());

                texte += "</br><p> Descriptif du lot : ";
                for (MyDynamicControl control : listeDescriptifLot) {
                    if (control.getValeurDesc() != null && !control.getValeurDesc().trim().isEmpty()) {
                        texte += "<p>";
                        texte += control.getLibDesc() + " : ";
                        if(control.getValeurDesc().equals("true")) {
                            control.setValeurDesc("oui");
                        }
                        if(control.getValeurDesc().equals("false")) {
                            control.setValeurDesc("non");
                        }
                        texte += control.getValeurDesc();
                        texte += "</p>";
                    }
                }


                texte += "" +
                    "   </p>" +
                    "</body>" +
                    "</html>";
                // The request goes as an HTML message to a single recipient, taken from
                // DevisAssurance.getDestMail(), on behalf of the current agency.
                mail.setMessage(texte);
                mail.setObjet("Lot : DEVIS LOCATAIRE");
                List<Personne> listeDestinataires = new ArrayList<>();
                listeDestinataires.add(DevisAssurance.getDestMail());
                mail.setListeDestinataire(listeDestinataires);
                mail.setAgence(SocieteController.getMyAgence());
                mail.setType("html");

                mailsAEnvoyer.add(mail);

                // The send runs before the quote record is created, so an exception during sending
                // skips the record and jumps to the catch block.
                EnvoiMail.envoyer(mail, true);

                // Records the request with the company name, a fixed label and today's date.
                DevisAssurance devisAssurance = new DevisAssurance(SocieteController.getMySociete().getRaisonSociale(),
                        "Locataire : "+"Devis locataire", LocalDate.now());
                DAOFactory.getDevisAssuranceDAO().create(devisAssurance);

                MyAlert myAlert1 = new MyAlert(Alert.AlertType.INFORMATION, "Demande de devis envoyé", ButtonType.OK);
                myAlert1.showAndWait();
            } catch (Exception ex) {
                // Any failure is shown under a generic mail-error message that keeps the original
                // stack trace but not its message.
                Exception e = new Exception("Erreur lors de l'envoi du mail.");
                e.setStackTrace(ex.getStackTrace());
                ExceptionManager.showException(e);
            }
        } else {
            MyAlert myAlert2 = new MyAlert(Alert.AlertType.INFORMATION, "La demande de devis n'a pas été envoyé", ButtonType.OK);
            myAlert2.showAndWait();
        }
    }
}

/*
 * Edits a person's bank account and payment type, computes the RIB key and IBAN from the bank,
 * branch and account codes, and warns when the user overrides a computed value. init fills the
 * payment type combo. details loads the account through the DAO by the person's number and fills
 * the fields; majObj copies the fields back into myCompteBancaire and the payment type into
 * myPersonne. calculCleRIB chains into calculIban. cleRIB and Iban keep the last computed values
 * that modifCleRIB and modifIban compare against.
 */
package fr.evlanex.app.components;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.tools.CalculBancaires;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.compteBancaire.CompteBancaire;
import fr.evlanex.gestion.fournisseur.FournisseurController;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.personne.Personne;

import java.util.function.Predicate;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

public class CompteBancairePersonneController {

    public GridPane gpCompteBancaire;
    public ComboBox<TypePaiement> cbxTypePaiement;
    public TextFieldLimited tfTitulaire;
    public TextFieldLimited tfBanque;
    public TextFieldLimited tfCodeBanque;
    public TextFieldLimited tfCodeGuichet;
    public TextFieldLimited tfNumCompte;
    public TextFieldLimited tfCleRib;
    public TextFieldLimited tfIban;
    public TextFieldLimited tfBic;
    public TextField tfPays;

    // Autre
    public FournisseurController fournisseurController;
    public FicheController controllerParent;
    public CompteBancaire myCompteBancaire;
    public Personne myPersonne;
    /**
     * Last computed values; while they are empty, the manual-edit warnings stay silent.
     */
    public String cleRIB = "";
    public String Iban = "";

    public void init() {
        updateCbxTypePaiement("");
    }

    public void updateCbxTypePaiement(final String parametre) {
        ObservableList ObsListTypePaiement = FXCollections.observableArrayList(DAOFactory.getTypePaiementDAO().getListeObj());
        // Keeps only the types whose getType text contains the given parameter.
        cbxTypePaiement.setItems(ObsListTypePaiement.filtered(new Predicate<TypePaiement>() {
            @Override
            public boolean test(TypePaiement t) {
                return t.getType().contains(parametre);
            }
        }));
        // Pre-selects the first remaining type; details later replaces this selection with the
        // person's own type.
        cbxTypePaiement.getSelectionModel().selectFirst();
    }
    
    /**
     * Only updates the objects in memory, and myCompteBancaire must already be loaded by details
     * or assigned.
     */
    public void majObj() {
        myCompteBancaire.setTitulaireCompte(tfTitulaire.getText());
        myCompteBancaire.setNumCompte(tfNumCompte.getText());
        myCompteBancaire.setBanque(tfBanque.getText());
        myCompteBancaire.setCodeBanque(tfCodeBanque.getText());
        myCompteBancaire.setCodeGuichet(tfCodeGuichet.getText());
        myCompteBancaire.setBIC(tfBic.getText());;
        myCompteBancaire.setIBAN(tfIban.getText());;
        myCompteBancaire.setCleRIB(tfCleRib.getText());
        myPersonne.setTypePaiement(cbxTypePaiement.getValue());
    }
    
    public void details() {
        cbxTypePaiement.getSelectionModel().select(myPersonne.getTypePaiement());
        // Replaces any previous account object with the one found for the person's number.
        myCompteBancaire = DAOFactory.getCompteBancaireDAO().find(myPersonne.getNum());
        tfNumCompte.setText(myCompteBancaire.getNumCompte());
        tfTitulaire.setText(myCompteBancaire.getTitulaireCompte());
        tfBanque.setText(myCompteBancaire.getBanque());
        tfCodeBanque.setText(myCompteBancaire.getCodeBanque());
        tfCodeGuichet.setText(myCompteBancaire.getCodeGuichet());
        tfCleRib.setText(myCompteBancaire.getCleRIB());
        // The IBAN is trimmed before display while the other fields are shown as stored.
        tfIban.setText(myCompteBancaire.getIBAN().trim());
        tfBic.setText(myCompteBancaire.getBIC());
    }
    
    @FXML
    private void calculCleRIB() {
        // Runs only when the bank and branch codes have exactly 5 characters and the account
        // number exactly 11; otherwise the key and IBAN fields are left unchanged.
        if (!tfCodeBanque.getText().isEmpty() && !tfCodeGuichet.getText().isEmpty() && !tfNumCompte.getText().isEmpty()
                && tfCodeBanque.getText().length() == 5 && tfCodeGuichet.getText().length() == 5 && tfNumCompte.getText().length() == 11) {
            // The account number is lower-cased before the key is computed.
            cleRIB = CalculBancaires.calculCleRIB(tfCodeBanque.getText(), tfCodeGuichet.getText(), tfNumCompte.getText().toLowerCase());
            tfCleRib.setText(cleRIB);
            // The IBAN is recomputed right after the key because it uses the key now shown in
            // tfCleRib.
            calculIban();
        }
    }
    
    @FXML
    private void calculIban() {
        String pays = "";
        // Le pays vient de la fiche fournisseur si elle existe, sinon du champ local
        if (fournisseurController != null) {
             pays = fournisseurController.coordonneesController.tfPays.getText();
        } else  {
            pays = tfPays.getText();
        }
        
        // Uses the current field texts, so a key typed by hand is built into the IBAN as entered.
        Iban = CalculBancaires.getIBAN(tfCodeBanque.getText(), tfCodeGuichet.getText(), tfNumCompte.getText(), tfCleRib.getText(), pays);
        tfIban.setText(Iban);
    }
    
    @FXML
    private void modifCleRIB() {
       // Warns only after a key has been computed and the field now differs from it; the message
       // goes to the parent form's error label.
       if (!cleRIB.equals("") && !tfCleRib.getText().equals(cleRIB)) {
           controllerParent.lblError.setText("Attention vous modifiez la clé RIB manuellement, celle-ci ne semble pas cohérente.");
        } 
    }
    
    @FXML
    private void modifIban() {
       if (!Iban.equals("") && !tfIban.getText().equals(Iban)) {
           controllerParent.lblError.setText("Attention vous modifiez l'IBAN manuellement, celui-ci ne semble pas cohérent.");
        } 
    }
}

package fr.evlanex.gestion.suivi;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.tools.AutoCompleteComboBoxListener;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.NumberTextField;
import fr.evlanex.gestion.DAOFactories.DAOFactory;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;

public class TypeSuiviController extends FicheController {

  // GridPane
  @FXML
  public GridPane gpFiche;
  // TableView
  @FXML
  public TableView<EtapeTypeSuivi> tvEtape;
  @FXML
  public TableColumn<EtapeTypeSuivi, String> colLibelleEtape;
  @FXML
  public TableColumn<EtapeTypeSuivi, Integer> colNbJours;
  // TextField
  @FXML
  public TextField tfLibelleType;
  @FXML
  public Button btnAjouterType;
  @FXML
  public TextField tfLibelleEtape;
  @FXML
  public Button btnAjouterEtape;
  // ComboBox
  @FXML
  public ComboBox<TypeSuivi> cbxType;
  // GridPane
  @FXML
  public GridPane gpDetails;
  // Button
  @FXML
  public Button btnUpEtape;
  @FXML
  public Button btnDownEtape;
  @FXML
  public NumberTextField tfNbJours;
  @FXML
  public Button btnSupprimerEtape;
  @FXML
  public Button btnValiderEtape;
  // Label
  @FXML
  private Label lblLib, lblNbJours;

  // Attributs
  private TypeSuivi typeSuivi;
  private TypeSuivi type;
  private EtapeTypeSuivi etape;

  // Initialise le controller
  @Override
  public void initialize(URL url, ResourceBundle rb) {
    super.initialize(url, rb);
    dynamicController();
    this.initializeTvEtape();
    this.eventForm();
    this.majComboBox();
    this.validator();
    this.addGridPanesToClear();

    // The step editing area stays hidden until a step is selected or Ajouter étape is clicked.
    this.partieDroite(false);
  }

  /**
   * Initialise les composants JavaFX d'une manière dynamique
   */
  @Override
  protected void dynamicController() {
    this.cbxType.setPrefWidth(Double.MAX_VALUE);
  }

  /**
   * Initialise les colonnes du TableView
   */
  private void initializeTvEtape() {
    this.tvEtape.setEditable(false);
    // libelle
    this.colLibelleEtape
        .setCellValueFactory(param -> new ReadOnlyStringWrapper(param.getValue().getLibelle()));
    // nb jours relance
    this.colNbJours.setCellValueFactory(
        param -> new ReadOnlyObjectWrapper<Integer>(param.getValue().getNbJoursRelance()));
    // mode selection
    this.tvEtape.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
    this.tvEtape.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
  }

  /**
   * Les différentes actions sur les différents contrôles de l'écran
   */
  @Override
  protected void eventForm() {
    // Sélection d'une étape dans la TableView
    this.tvEtape.setOnMouseClicked(new EventHandler<MouseEvent>() {
      @Override
      public void handle(MouseEvent event) {
        // The selection is null when the click lands on an empty area of the table. In that case
        // the form is left unchanged.
        etape = tvEtape.getSelectionModel().getSelectedItem();
        if (etape != null) {
          tfLibelleEtape.setText(etape.getLibelle());
          tfNbJours.setText(Integer.toString(etape.getNbJoursRelance()));

          btnValiderEtape.setDisable(false);
          btnSupprimerEtape.setDisable(false);

          partieDroite(true);
        }
      }
    });
  }

  /**
   * Met à jour la ComboBox listant les différents TypeSuivi
   */
  @Override
  protected void majComboBox() {
    this.cbxType.setItems(FXCollections
        .observableList(DAOFactory.getTypeSuiviDAO().getListeObj()));
    new AutoCompleteComboBoxListener<TypeSuivi>(this.cbxType);
    // This is called after setItems so that the freshly loaded list starts with no selection.
    this.resetCbx(this.cbxType);
  }

  /**
   * Validation des différents champs du formulaire afin de vérifier leur conformité
   */
  @Override
  protected void validator() {
    TypeSuiviValidatorController typeSuiviVC = new TypeSuiviValidatorController(this.tfLibelleType);
    typeSuiviVC.createValidatorControls();
    typeSuiviVC.validateControls(this.lblError, this.btnValider);
  }

  /**
   * Ajoute les GridPane qui doivent être vidés
   */
  @Override
  protected void addGridPanesToClear() {
    this.listGp.add(this.gpDetails);
  }

  /**
   * Charge les détails du TypeSuivi sélectionné dans la ComboBox cbxType
   * 
   * @param actionEvent Action sur le bouton Détails
   * 
   * @see #cbxType
   */
  public void details(ActionEvent actionEvent) {
    // The instanceof test also rejects a null value, so details are loaded only for a real
    // TypeSuivi.
    if (!this.cbxType.getSelectionModel().isSelected(-1)
        && this.cbxType.getValue() instanceof TypeSuivi) {
      super.details(this.gpDetails);
      this.typeSuivi = this.cbxType.getValue();

      this.fillTvEtape();
      this.tfLibelleType.setText(this.typeSuivi.getLibelle());
      // Steps can be edited only once typeSuivi has been loaded from the list.
      this.verrouillerFormEtape(false);
    }
  }

  /**
   * Réinitialise le formulaire et le prépare en modification afin d'ajouter un nouveau TypeSuivi
   * 
   * @param actionEvent Action sur le bouton Ajouter
   */
  public void ajouter(ActionEvent actionEvent) {
    super.ajouter(this.gpDetails);
    this.resetCbx(this.cbxType);
    this.typeSuivi = new TypeSuivi();
    // A new TypeSuivi has not been saved yet, so the step controls stay locked until an existing
    // type is loaded through details.
    this.verrouillerFormEtape(true);
    this.tvEtape.getItems().removeAll();
    this.tvEtape.getItems().clear();
    this.tvEtape.refresh();
    this.resetFormEtape();
    this.partieDroite(false);
  }

  /**
   * Annule les modifications ou la création d'un TypeSuivi
   * 
   * @param actionEvent Action sur le bouton Annuler
   */
  public void annuler(ActionEvent actionEvent) {
    super.annuler(this.gpDetails, this.listGp);
    this.resetCbx(this.cbxType);
  }

  /**
   * Valide l'insertion ou la modification d'un TypeSuivi dans la base de données 
   * 
   * @param actionEvent Action sur le bouton Valider
   */
  public void valider(ActionEvent actionEvent) {
    this.updateOrCreate();
    super.valider(this.gpDetails);
    this.majComboBox();
    // The selection is made again after majComboBox, because majComboBox reloads the items and
    // resets the selection.
    this.cbxType.getSelectionModel().select(type);
  }

  /**
   * Supprime le TypeSuivi sélectionné de la base de données
   * 
   * @param actionEvent Action sur le bouton Supprimer
   */
  public void supprimer(ActionEvent actionEvent) {
    if (super.supprimer(DAOFactory.getTypeSuiviDAO(), this.typeSuivi, this.gpDetails,
        this.listGp))
      this.majComboBox();
  }

  /**
   * Met à jour ou crée le TypeSuivi avec les valeurs présentes dans les différents champs
   */
  @Override
  protected void updateOrCreate() {
    // After a save, action becomes "update". A second Valider on the same screen then updates the
    // row instead of inserting a new one.
    if (this.action.equals("create")) {
      this.type = new TypeSuivi();
      // Labels are always stored in upper case, both on creation and on update.
      this.type.setLibelle(this.tfLibelleType.getText().toUpperCase());

      this.type = DAOFactory.getTypeSuiviDAO().create(this.type);
      this.typeSuivi = this.type;
    } else {
      this.typeSuivi.setLibelle(this.tfLibelleType.getText().toUpperCase());

      this.type = DAOFactory.getTypeSuiviDAO().update(this.typeSuivi);
    }
    this.action = "update";
  }

  /**
   * Déverrouille ou vérouille la 'tableau' permettant de voir ou d'ajouter des étapes au
   * TypeSuivi
   * 
   * @param bol Verrouiller ou non
   */
  public void verrouillerFormEtape(Boolean bol) {
    this.btnAjouterEtape.setDisable(bol);
    this.btnUpEtape.setDisable(bol);
    this.btnDownEtape.setDisable(bol);
    this.tvEtape.setDisable(bol);
    this.tfLibelleEtape.setDisable(bol);
    this.tfNbJours.setDisable(bol);
  }

  /**
   * Charge toutes les étapes du TypeSuivi dans le tableau présent à gauche du formulaire
   */
  public void fillTvEtape() {
    resetFormEtape();
    if (typeSuivi != null) {
      this.tvEtape.getItems().clear();
      this.tvEtape.getItems()
          .addAll(DAOFactory.getEtapeTypeSuiviDAO().getListeObjBy(typeSuivi.getNum()));
      this.tvEtape.refresh();
    }
  }

  /**
   * Réinitialise les différents champs d'une étape en mode "ajout" (utilisé lorsque l'on clique
   * sur le bouton "Ajouter")
   */
  public void resetFormEtape() {
    // The number and the text are both set so that getNumber() and the displayed value agree on
    // the 5-day default.
    this.tfNbJours.setNumber(new BigDecimalCompta(5.0));
    this.tfNbJours.setText("5");
    this.tfLibelleEtape.setText("");
    this.btnValiderEtape.setDisable(true);
    this.btnSupprimerEtape.setDisable(true);
  }

  /**
   * Rend le formulaire pour créer une étape modifiable
   * 
   * @param actionEvent Action sur le bouton Ajouter
   */
  public void ajouterEtape(ActionEvent actionEvent) {
    this.resetFormEtape();
    this.partieDroite(true);
    this.btnValiderEtape.setDisable(false);
    this.etape = null;
  }

  /**
   * Ajoute ou modifie une étape du TypeSuivi en fonction de la variable 'etape'
   * 
   * @param actionEvent Action sur le bouton Valider
   */
  public void validerEtape(ActionEvent actionEvent) {
    if (!this.tfLibelleEtape.getText().isEmpty()) {
      if (etape == null) {
        etape = new EtapeTypeSuivi();
        etape.setTypeSuivi(typeSuivi);
        etape.setLibelle(this.tfLibelleEtape.getText().toUpperCase());
        // intValue() drops any decimal part of the entered number of days.
        etape.setNbJoursRelance(this.tfNbJours.getNumber().intValue());
        // The new step goes to the end, with ordre one past the current row count. This is only
        // correct while ordres run from 1 to n without gaps.
        etape.setOrdre(this.tvEtape.getItems().size() + 1);
        DAOFactory.getEtapeTypeSuiviDAO().create(etape);
      } else {
        etape.setLibelle(this.tfLibelleEtape.getText().toUpperCase());
        etape.setNbJoursRelance(this.tfNbJours.getNumber().intValue());
        DAOFactory.getEtapeTypeSuiviDAO().update(etape);
      }
    }
    // etape is cleared even when the label is empty. The next validation therefore creates a new
    // step instead of updating the last selected one.
    etape = null;
    this.fillTvEtape();
  }

  /**
   * Supprime une étape du TypeSuivi
   * 
   * @param actionEvent Action sur le bouton Supprimer
   */
  public void supprimerEtape(ActionEvent actionEvent) {
    // The Supprimer button is enabled only after a row is clicked, so etape is set when this runs.
    DAOFactory.getEtapeTypeSuiviDAO().delete(etape);
    etape = null;
    this.fillTvEtape();
    for (int i = 0; i < this.tvEtape.getItems().size(); i++) {
      EtapeTypeSuivi etapeSuivante = this.tvEtape.getItems().get(i);
      if (etapeSuivante.getOrdre() != i + 1) {
        etapeSuivante.setOrdre(i + 1);
        DAOFactory.getEtapeTypeSuiviDAO().update(etapeSuivante);
      }
    }
  }

  /**
   * Monte l'étape d'un niveau
   * 
   * @param actionEvent Action sur le bouton Monter
   */
  public void monterEtape(ActionEvent actionEvent) {
    this.changerOrdre(-1);
  }

  /**
   * Monter ou descendre d'une place une étape
   * 
   * @param valeur La valeur préselection d'étape (-1 ou 1)
   */
  public void changerOrdre(Integer valeur) {
    if (etape != null) {
      EtapeTypeSuivi etapeTemp = null;
      // Assumes each step's ordre is 1-based and matches its row in tvEtape (ordre n at index
      // n-1). The first step cannot move up and the last cannot move down. For example, ordre 3
      // moving up (-1) swaps with index 1 (ordre 2), and moving down (+1) swaps with index 3
      // (ordre 4).
      if (valeur == 1 && etape.getOrdre() != this.tvEtape.getItems().size()
          || valeur == -1 && etape.getOrdre() != 1) {
        if (valeur == -1)
          etapeTemp = this.tvEtape.getItems().get(this.etape.getOrdre() - 2);
        else
          etapeTemp = this.tvEtape.getItems().get(this.etape.getOrdre());


        // The neighbour takes the moved step's old ordre before the step is shifted, so the two
        // steps swap places. Both rows are then saved.
        etapeTemp.setOrdre(etape.getOrdre());
        // monte ou descend d'un niveau
        this.etape.setOrdre(this.etape.getOrdre() + valeur);

        DAOFactory.getEtapeTypeSuiviDAO().update(etape);
        DAOFactory.getEtapeTypeSuiviDAO().update(etapeTemp);

        // The reload does not clear etape, which keeps its new ordre. Further Monter/Descendre
        // clicks therefore keep moving the same step.
        this.fillTvEtape();
      }
    }
  }

  /**
   * Descend l'étape d'un niveau
   * 
   * @param actionEvent Action sur le bouton Descendre
   */
  public void descendreEtape(ActionEvent actionEvent) {
    this.changerOrdre(1);
  }

  /**
   * Affiche ou masque la partie droite ou la partie modifiable d'une étape metieur au
   * TypeSuivi
   * 
   * @param bool Afficher ou non
   */
  public void partieDroite(Boolean bool) {
    this.lblLib.setVisible(bool);
    this.lblNbJours.setVisible(bool);
    this.tfLibelleEtape.setVisible(bool);
    this.tfNbJours.setVisible(bool);
    this.btnSupprimerEtape.setVisible(bool);
    this.btnValiderEtape.setVisible(bool);
  }

  @Override
  protected void factoryDAO() {
    // Pas de Factory
  }

  @Override
  protected void historiqueUtilisateur() {
    // Pas d'Historique
  }
}

/*
 * Lists the lots of owners that have no tenant yet so the user can pick one, with a start date,
 * for a new tenant; it also offers a dialog that does the same for one known lot. initialize
 * builds the table columns, installs the row and selection handlers, then loads the data. Each
 * path that picks a lot stores it in the shared lot field and copies its availability date into
 * dpDateDebut. ajouter and ajouterLocataireViaFicheLot then pass the owner and lot to
 * locataireController and write the chosen date into its bail form.
 */
package fr.evlanex.gestion.locataire;

import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.proprietaire.Proprietaire;

import java.net.URL;
import java.time.LocalDate;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.FXCollections;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

public class AjouterLocataireController implements Initializable {
  //*** Variables de la vue ***//
  public TextField tfRecherche;
  public TableView<Lot> tvLots;
  public TableColumn<Lot, String>          colLot;
  public TableColumn<Lot, String>          colProprietaire;
  public DatePicker                        dpDateDebut;
  /**
   * Parent controller that receives the chosen lot; it must be set before ajouter, rechercher or
   * ajouterLocataireViaFicheLot run, since all three use it without a null check.
   */
  public LocataireController               locataireController;
  public Button                            btnValider;
  public Button                            btnAnnuler;

  //*** Variables du controleur ***//
  private Lot         lot;
  public Stage        stage;
  /**
   * Unfiltered lots from the last load; rechercher always filters this list, never the table's
   * current items.
   */
  private List<Lot>   listeLots;
  
  @Override
  public void initialize (URL location, ResourceBundle resources) {
    initTv();
    eventForm();
    // eventForm runs before fillTv so the selection listener already exists when fillTv selects
    // the first row.
    fillTv();
  }
  
  public void initTv () {
    // One text cell per lot: code, the three address lines, postal code and town, joined by single
    // spaces.
    colLot.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getCode() + " " + cellData.getValue()
                                                                                                                   .getAdresse1() + " " + cellData.getValue()
                                                                                                                                                  .getAdresse2() + " " + cellData.getValue()
                                                                                                                                                                                 .getAdresse3() + " " + cellData.getValue()
                                                                                                                                                                                                                .getCP() + " " + cellData.getValue()
                                                                                                                                                                                                                                         .getVille()));

    colProprietaire.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(cellData.getValue()
                                                                                      .getLeProprietaire()));

    tvLots.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
    tvLots.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
  }
  
  public void eventForm () {
    //Click gauche ou droit sur une ligne de tv
    tvLots.setRowFactory(tvEcritures -> {
      TableRow<Lot> row = new TableRow<>();
      // Clicking an empty row does nothing, so the last chosen lot stays in place.
      row.setOnMouseClicked(event -> {
       if (!row.isEmpty()) {
          lot = row.getItem();
          dpDateDebut.setValue(lot.getDateDisponibilite());
        }
      });
      return row;
    });
    // Keyboard navigation and selection after a search also change the chosen lot.
    tvLots.getSelectionModel().selectedItemProperty().addListener((obs, ancien, nouveau) -> {
      if (nouveau != null) {
        lot = nouveau;
        dpDateDebut.setValue(nouveau.getDateDisponibilite());
      }
    });
  }
  
  public void fillTv () {
    listeLots = DAOFactory.getProprietaireDAO().getListeProLotVide();
    // The table gets a copy of listeLots, so sorting or filtering the table leaves listeLots
    // unchanged.
    tvLots.setItems(FXCollections.observableArrayList(listeLots));
    tvLots.refresh();
    tvLots.getSelectionModel().selectFirst();
    // With no lot to choose, the validate button is disabled, which keeps ajouter from being
    // called while lot is still null.
    if (!tvLots.getItems().isEmpty()) {
      lot = tvLots.getSelectionModel().getSelectedItem();
      dpDateDebut.setValue(lot.getDateDisponibilite());
      btnValider.setDisable(false);
    } else {
      btnValider.setDisable(true);
    }
  }
  
  /**
   * Runs on each key press and rebuilds the filter from the full list, so deleting characters
   * widens the results again.
   */
  public void rechercher(KeyEvent keyEvent) {
      if (listeLots != null && !listeLots.isEmpty()) {
  
          FilteredList<Lot> filteredList = new FilteredList<>(FXCollections.observableArrayList(listeLots),
                  new Predicate<Lot>() {
              @Override
              public boolean test(Lot lot) {
                  String recherche = tfRecherche.getText();
                  // Each space-separated word must match at least one field (owner name, first
                  // name or code; lot code, first address line, postal code or town),
                  // case-insensitively. For example, "dupont 75" keeps a lot whose owner name
                  // contains "dupont" and whose postal code contains "75". A word that matches
                  // nothing makes the loop return false at the next word, or at the end. Two
                  // spaces in a row produce an empty word, which contains("") matches in every
                  // lot.
                  boolean valid = true;
                  if (!recherche.isEmpty()) {
                      String[] motsCles = recherche.split(" ");
                      for (String motCle : motsCles) {
                          if (valid == false) {
                              return valid;
                          }
                          valid = lot.getLeProprietaire().getNom().toLowerCase().contains(motCle.toLowerCase());
                          valid |= lot.getLeProprietaire().getPrenom().toLowerCase().contains(motCle.toLowerCase());
                          valid |= lot.getLeProprietaire().getCode().toLowerCase().contains(motCle.toLowerCase());
                          valid |= lot.getCode().toLowerCase().contains(motCle.toLowerCase());
                          valid |= lot.getAdresse1().toLowerCase().contains(motCle.toLowerCase());
                          valid |= lot.getCP().toLowerCase().contains(motCle.toLowerCase());
                          valid |= lot.getVille().toLowerCase().contains(motCle.toLowerCase());
                      }
                      
                      /*  Lorsque l'utilisateur effectue une recherche, on désactive l'accès à l'onglet attestation et colocataires */
                      locataireController.tabAttestation.setDisable(true);
                      locataireController.tabColocataire.setDisable(true);                  
                  }
                  return valid;
              }
          });
  
          SortedList<Lot> sortedList = new SortedList<>(filteredList);
          // Binding to the table's comparator keeps sorting by column header working on the
          // filtered rows.
          sortedList.comparatorProperty().bind(tvLots.comparatorProperty());
          tvLots.setItems(sortedList);
          tvLots.refresh();
      }
  }
  
  public void annuler (ActionEvent actionEvent) {
    stage.close();
  }

  public void ajouter () {
    // A start date equal to the lot's availability date is accepted. Only a missing date or an
    // earlier date shows the error and keeps the window open.
    if (dpDateDebut.getValue() == null || dpDateDebut.getValue().isBefore(lot.getDateDisponibilite())) {
      MyAlert alert = new MyAlert(Alert.AlertType.ERROR, "Veuillez saisir une date de début du bail postérieure à la date de disponibilité du lot ", ButtonType.CANCEL);
      alert.showAndWait();
    }else {
      /*
        Positionnements.
       */
      locataireController.myLot = lot;

      /*
        Ajout du locataire et de son bail.
       */
      locataireController.ajouterLocataire(lot.getLeProprietaire(), lot);

      /*
        On personnalise la date de début du bail.
       */
      locataireController.bailController.dpDebutBail.setValue(dpDateDebut.getValue());

      stage.close();
    }
  }
  
  /**
   * Shows a confirmation dialog with a start-date picker for the lot given by its number and code,
   * with its owner given by perNum. It shows the dialog again until the date is valid or the user
   * leaves with a button other than OK.
   */
  public void ajouterLocataireViaFicheLot(int perNum, int lotNum, String lotCode){
    /*
        Initialisation de l'alerte.
    */
    MyAlert alertAddLoc = new MyAlert(Alert.AlertType.CONFIRMATION, "", ButtonType.OK, ButtonType.CANCEL);
    alertAddLoc.setTitle("Ajouter un locataire");

    /*
        Création des composants.
    */
    Label lblDebutBailAlert = new Label("Date de début du bail :");
    Label lblErrorAlert = new Label("");
    lblErrorAlert.getStyleClass().add("lblError");
    DatePickerSmart dpDebutBailAlert = new DatePickerSmart(LocalDate.now());
    dpDebutBailAlert.setTypeConverter("string");
    dpDebutBailAlert.setId("dividedBy2");

    /*
        Création et alimentation du GridPane.
    */
    GridPane gpAddLocAlert = new GridPane();
    // The error label spans both columns in the row below the date row, so the message appears
    // under the picker.
    gpAddLocAlert.add(lblErrorAlert       , 0, 3, 2, 1);
    gpAddLocAlert.add(lblDebutBailAlert   , 0, 2);
    gpAddLocAlert.add(dpDebutBailAlert    , 1, 2);

    alertAddLoc.setGridPaneContent(gpAddLocAlert, false);

    /*
        On balance l'alerte.
    */
    boolean error = true;
    // showAndWait is called on each pass, so the same dialog comes back with the error text filled
    // in.
    while(error){
      alertAddLoc.showAndWait();

      /*
        Si l'utilisateur n'a pas cliqué sur ok, on ne le laisse pas devenir.
       */
      ButtonType result = alertAddLoc.getResult();
      // The lot is reloaded on each pass, and the new value is stored in the parent even when the
      // user cancels.
      locataireController.myLot = DAOFactory.getLotDAO().find(lotNum);
      if(result.getText().equals("OK")){
        /*
            On contrôle que la date de début du bail est postérieure à la date de disponibilité du lot.
         */
        if(dpDebutBailAlert.getValue() == null || dpDebutBailAlert.getValue().compareTo(locataireController.myLot.getDateDisponibilite()) < 0){
          // The message names the day before availability, so "after" matches the rule that allows
          // the availability date itself. With availability on the 10th, the text names the 9th
          // and the 10th is accepted.
          String date = UtilForm.convertDateToStringStandardFormat(locataireController.myLot.getDateDisponibilite().minusDays(1));
          lblErrorAlert.setText("Sélectionnez une date de début de bail postérieure au " + date);
          lblErrorAlert.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/error-triangle.png"));
        }
        else{
          error = false;
          /*
            On va chercher le propriétaire du locataire à ajouter (=proprietaire du lot vide profitant de la ficheLot).
             */
          Proprietaire proprietaire = DAOFactory.getProprietaireDAO().find(perNum);
          /*
            On va chercher le lot pour envoyer aussi l'adresse de la ficheLot au controller Locataire.
           */
          Lot lot = DAOFactory.getLotDAO().find(lotCode);
          /*
            On envoie au controller Locataire toutes les données.
           */
          locataireController.ajouterLocataire(proprietaire, lot);
          locataireController.bailController.dpDebutBail.setValue(dpDebutBailAlert.getValue());
        }
      }else{
        /* S'il a cliqué sur cancel, on ne le laisse pas devenir également. */
        error = false;
      }
    }
  }
}

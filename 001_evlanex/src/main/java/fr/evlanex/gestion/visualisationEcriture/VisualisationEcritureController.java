/*
 * Displays one accounting entry (écriture) at a time, chosen from one of three combo boxes. The
 * first holds the full list loaded from the DAO, the second the entries found by amount through
 * the line DAO, and the third a case-insensitive label filter over the full list. Selecting in any
 * combo clears the other two and calls afficherEcriture. That method loads the entry's lines into
 * the table, fills the header labels and totals, and keeps the entry and its journal in myEcriture
 * and myJournal. PDF export, deletion and the hand-off to the operation screen all read those two
 * fields, and deletion and hand-off appear only when checkModificationPossible allows them.
 */
package fr.evlanex.gestion.visualisationEcriture;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.sauvegarde.SauvegardeController;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.app.validator.typeValidator;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.ecriture.Ecriture;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.ligneEcriture.LigneEcriture;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;
import fr.evlanex.gestion.operationComptable.OperationComptableController;
import fr.evlanex.gestion.rubrique.Rubrique;
import fr.evlanex.gestion.societe.SocieteController;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

/**
 * Extends FicheController, which supplies the inherited listGp and sidebarC used below and the
 * initialize hook whose overridden steps this class fills in.
 */
public class VisualisationEcritureController extends FicheController
{

    @FXML
    private GridPane gpFiche, gpFiltre, gpDetails,gpToolBar;
    @FXML
    private ComboBox<Ecriture> cbxListeEcritures, cbxEcrituresByMontant, cbxEcrituresByLib;
    @FXML
    private TextField tfRechercheNum, tfRechercheLibelle, tfRechercheMontant;
    @FXML
    private Button btnRechercheNum, btnRechercheMontant, btnRechercheLibelle, btnRefreshCompta;
    @FXML
    private Button btnExportDOC, btnExportPDF, btnSupprimer, btnValider;
    @FXML // fx:id="tvVisualisationEcriture"
    private TableView<LigneEcritureDetaillee> tvVisualisationEcriture;
    @FXML // fx:id="colCompteGen"
    private TableColumn<LigneEcritureDetaillee, String> colCompteGen; // Value injected by FXMLLoader

    @FXML // fx:id="colCompteAux"
    private TableColumn<LigneEcritureDetaillee, String> colCompteAux; // Value injected by FXMLLoader

    @FXML // fx:id="colLibCompte"
    private TableColumn<LigneEcritureDetaillee, String> colLibCompte; // Value injected by FXMLLoader

    @FXML // fx:id="colRubrique"
    private TableColumn<LigneEcritureDetaillee, String> colRubrique; // Value injected by FXMLLoader

    @FXML // fx:id="colLibelle"
    private TableColumn<LigneEcritureDetaillee, String> colLibelle; // Value injected by FXMLLoader

    @FXML // fx:id="colDebit"
    private TableColumn<LigneEcritureDetaillee, BigDecimalCompta> colDebit; // Value injected by FXMLLoader

    @FXML // fx:id="colCredit"
    private TableColumn<LigneEcritureDetaillee, BigDecimalCompta> colCredit; // Value injected by FXMLLoader

    @FXML
    private TextFieldLimited tfTotalDebit, tfTotalCredit;
    /**
     * Entry currently shown. It is null before any selection and after a deletion. The selection
     * listeners set it, and afficherEcriture, genererPdf, supprimer and valider read it.
     */
    private Ecriture myEcriture;
    /**
     * Journal of myEcriture, captured in afficherEcriture and attached to the entry again before
     * PDF export.
     */
    private Journal myJournal;
    /**
     * Backing list of the table. afficherEcriture replaces it with a new list on each display and
     * re-points the table at it.
     */
    private ObservableList<LigneEcritureDetaillee> tvVisualisationEcritureData;
    private ObservableList<Ecriture> listeEcrituresByMontant, listeEcrituresByLib;
    /**
     * listeEcrituresByNum holds the last filtered view from the number search, and
     * listeEcrituresDao holds the full DAO load behind cbxListeEcritures.
     */
    private List<Ecriture> listeEcrituresByNum, listeEcrituresDao;
    @FXML
    private VBox vbToolBarEdition;
    @FXML
    private ImageView imgvDoc,imgvPdf;
    @FXML
    private Label lblNumEcriture,lblDateEcriture,lblDateSaisieEcriture,lblLibEcriture,lblJouEcriture;

    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        // The steps after the parent setup depend on their order. The lists exist before anything
        // stores into them, and listGp is filled before dynamicController passes it to the
        // resizer. The combo is also filled before eventForm attaches its listeners.
        super.initialize(url, rb);
        initList();
        addGridPanesToClear();
        factoryDAO();
        majComboBox();
        initialiserTvVisualisationEcriture();
        eventForm();
        dynamicController();
        validator();
        requestFocus();
    }

    @FXML
    private void rechercherParNum(ActionEvent event)
    {
        
        // filtered() returns a live view over the combo's items, and the predicate reads the field
        // text on every test. With text 42, only the entry whose getNum() is 42 is kept. An empty
        // field gives num 0, so only entries numbered 0 would match.
        listeEcrituresByNum = cbxListeEcritures.getItems().filtered(
                new Predicate<Ecriture>()
        {
            @Override
            public boolean test(Ecriture t)
            {
                int num = 0;
                if (!tfRechercheNum.getText().isEmpty())
                    num = Integer.parseInt(tfRechercheNum.getText());
                return t.getNum() == num;
            }
        });
        // Selecting the first match fires the cbxListeEcritures listener, which displays it. With
        // no match, the message is written into the search field itself and the display is
        // emptied.
        if (listeEcrituresByNum.size() > 0)
        {
            cbxListeEcritures.getSelectionModel().select(listeEcrituresByNum.get(0));
        } else
        {
            tfRechercheNum.setText("AUCUNE CORRESPONDANCE TROUVEE");
            clearFiche();
        }
    }

    @FXML
    private void rechercherParMontant(ActionEvent event)
    {
        
        // The button's disabled state follows the NOMBRE validator set up in validator(), so a
        // search runs only when the validator accepts the text.
        if (tfRechercheMontant.getText() != null && !btnRechercheMontant.isDisable())
        {
            listeEcrituresByMontant = FXCollections.observableArrayList();
            BigDecimalCompta valeurTf = new BigDecimalCompta(tfRechercheMontant.getText().trim());
            // The DAO is queried with the trimmed amount. Its result replaces the empty list built
            // just above.
            listeEcrituresByMontant = FXCollections.observableArrayList(
                    DAOFactory.getLigneEcritureDAO().rechercheByMontant(valeurTf));
            if (listeEcrituresByMontant.size() == 0)
            {
                cbxEcrituresByMontant.setPromptText("AUCUNE CORRESPONDANCE TROUVEE EN COMPTABILITE");
            } else
            {
                cbxEcrituresByMontant.setPromptText("");
            }
            // A copy of the result becomes the items. Selecting the first one fires this combo's
            // listener, which shows the entry and clears the other two combos. With an empty
            // result nothing is selected and the prompt shows the message.
            cbxEcrituresByMontant.setItems(FXCollections.observableArrayList(listeEcrituresByMontant));
            cbxEcrituresByMontant.getSelectionModel().selectFirst();
        }
    }

    @FXML
    private void rechercherParLibelle(ActionEvent event)
    {
        
        // Case-insensitive substring match over the full list: the text 'loyer' keeps an entry
        // labelled 'Loyer mars'. The result is a live view over the cbxListeEcritures items.
        listeEcrituresByLib = cbxListeEcritures.getItems().filtered(
                new Predicate<Ecriture>()
        {
            @Override
            public boolean test(Ecriture t)
            {
                return t.getLib().toLowerCase().contains(tfRechercheLibelle.getText().toLowerCase());
            }
        });
        // The prompt is set only when nothing matches. A later search that finds matches does not
        // reset it.
        if (listeEcrituresByLib.size() == 0)
        {
            cbxEcrituresByLib.setPromptText("AUCUNE CORRESPONDANCE TROUVEE EN COMPTABILITE");
        }
        cbxEcrituresByLib.setItems(listeEcrituresByLib);
        // Selecting the first match fires this combo's listener, which displays the entry.
        cbxEcrituresByLib.getSelectionModel().selectFirst();
    }

    @FXML
    private void refreshCompta(ActionEvent event)
    {
        // Reloads the full list from the DAO. The selection is cleared, but the table and labels
        // keep what they were showing.
        majComboBox();
    }

    @FXML
    private void genererPdf(ActionEvent event)
    {
         
        // Export runs only while an entry's lines are in the table.
        if (!tvVisualisationEcriture.getItems().isEmpty())
        {
            Task taskPDF = new Task()
            {
                @Override
                protected Object call() throws Exception
                {
                    updateMessage("Préparation du PDF...");
                    // The displayed rows are copied into a new list, but the row objects
                    // themselves are still shared with the table.
                    ArrayList<LigneEcritureDetaillee> tvListe = new ArrayList<>(tvVisualisationEcriture.getItems());
                    // ecriture and myEcriture are the same object, so the journal and the line
                    // list below are set on the entry being displayed.
                    Ecriture ecriture = myEcriture;
                    myEcriture.setLeJournal(myJournal);
                    /*
                     * S'il existe plusieurs rubrique on n'affiche pas 
                     */
                    for (LigneEcritureDetaillee led : tvListe)
                    {
                        // A line with zero or several rubriques gets a single empty Rubrique
                        // instead, so the report sees exactly one per line. This changes the row
                        // object that the table also shows.
                        if (led.getLesRubriques().size() != 1)
                        {
                            Rubrique rubrique = new Rubrique();

                            List<Rubrique> lesRubriques = new ArrayList<>();
                            lesRubriques.add(rubrique);
                            led.setLesRubriques(lesRubriques);
                        }
                    }
                    ecriture.setLesLignesEcriture(tvListe);

                    // The totals come from the text fields that afficherEcriture filled, not from
                    // a new sum over the lines.
                    BigDecimalCompta totalDebit = new BigDecimalCompta(UtilForm.convertStringToBigDecimalCompta(tfTotalDebit.getText()));
                    BigDecimalCompta totalCredit = new BigDecimalCompta(UtilForm.convertStringToBigDecimalCompta(tfTotalCredit.getText()));

                    // The totals, company, agency and application version are passed to the report
                    // next to the data list, which holds only this entry.
                    HashMap parametres = new HashMap();
                    parametres.put("totalDebit", totalDebit);
                    parametres.put("totalCredit", totalCredit);
                    parametres.put("Societe", SocieteController.getMySociete());
                    parametres.put("Agence", SocieteController.getMyAgence());
                    parametres.put("Version", Parametre.getMyInstance().getVersionAppli());

                    List<Ecriture> listeEcrituresAImprimer = new ArrayList<>();
                    listeEcrituresAImprimer.add(ecriture);
                    String dir = DirDocGeneraux.VisualisationEcriture.name();
                    // The file name is built from the entry number, e.g. 'VisualisationEcriture 42
                    // ', and the folder from the DirDocGeneraux constant's name. The message that
                    // makePDF returns becomes the task message.
                    String msg = ExportPDF.makePDF("VisualisationEcriture", "VisualisationEcriture " + ecriture.getNum() + " ", dir, listeEcrituresAImprimer, parametres);
                    listeEcrituresAImprimer.clear();

                    updateMessage(msg);
                    return true;
                }
            };
            // The task is handed to Tache.pleaseWaitPDF to be run.
            Tache.pleaseWaitPDF(taskPDF);
        }
    }

    @FXML
    public void toolBarEditionDetailsShow()
    {

        // The tool bar's id serves as its expanded state here: the value 'notExpanded' enables the
        // PDF button.
        if (vbToolBarEdition.getId().equals("notExpanded"))
        {
            btnExportPDF.setDisable(false);

        }
    }

    @FXML
    public void toolBarEditionDetailsHide()
    {
        // Mirror of the show handler: the id 'expanded' disables the PDF button, and any other id
        // leaves it as it is.
        if (vbToolBarEdition.getId().equals("expanded"))
        {
            btnExportPDF.setDisable(true);
        }
    }

    @Override
    protected void validator()
    {
        // Each field gets its own validator, bound to the field, its error message, the expected
        // type and the search button it controls. The searches rely on those buttons being
        // disabled for invalid input.
        VisualisationEcritureValidatorController visualisationEcritureVC = new VisualisationEcritureValidatorController();
        visualisationEcritureVC.createAndValidateValidatorControl(tfRechercheNum, "Saisir un numéro d'écriture valide.", typeValidator.ENTIER, btnRechercheNum, true);

        visualisationEcritureVC = new VisualisationEcritureValidatorController();
        visualisationEcritureVC.createAndValidateValidatorControl(tfRechercheMontant, "Saisir un montant valide.", typeValidator.NOMBRE, btnRechercheMontant, true);

        visualisationEcritureVC = new VisualisationEcritureValidatorController();
        visualisationEcritureVC.createAndValidateValidatorControl(tfRechercheLibelle, "Saisir un libellé d'écriture valide.", typeValidator.ALPHANUM, btnRechercheLibelle, true);

    }

    /**
     * Empties the header labels and the table. select(-1) clears the combo selection, and the
     * listener ignores the resulting null, so no display follows.
     */
    private void clearFiche()
    {
        lblDateEcriture.setText("");
        lblDateSaisieEcriture.setText("");
        lblJouEcriture.setText("");
        lblLibEcriture.setText("");
        lblNumEcriture.setText("");
        
        cbxListeEcritures.getSelectionModel().select(-1);
        tvVisualisationEcriture.getItems().clear();
    }
    

    private void initialiserTvVisualisationEcriture()
    {
        // Each cell is a read-only wrapper around a value taken straight from the row or from the
        // object its getLePlanComptable() returns.
        colCompteGen.setCellValueFactory(
                param -> new ReadOnlyObjectWrapper(param.getValue().getLePlanComptable().getNumCompteGeneral()));

        colCompteAux.setCellValueFactory(
                param -> new ReadOnlyObjectWrapper(param.getValue().getLePlanComptable().getNumCompteAuxiliaire()));

        colLibelle.setCellValueFactory(
                param -> new ReadOnlyObjectWrapper(param.getValue().getLib()));

        colDebit.setCellValueFactory(
                param -> new ReadOnlyObjectWrapper(param.getValue().getMontantDebit()));

        colCredit.setCellValueFactory(
                param -> new ReadOnlyObjectWrapper(param.getValue().getMontantCredit()));

        colRubrique.setCellValueFactory(
                param ->
                {
                    ReadOnlyObjectWrapper value;
                    // Shows the rubrique's number and label, separated by two spaces, only when
                    // the line has exactly one rubrique. Zero or several give an empty cell.
                    if (param.getValue().getLesRubriques().size() == 1)
                    {
                        value = new ReadOnlyObjectWrapper(param.getValue().getLesRubriques().get(0).getNumProp() + "  " + param.getValue().getLesRubriques().get(0).getLibProp());
                    } else
                    {
                        value = new ReadOnlyObjectWrapper("");
                    }
                    return value;
                });

        colLibCompte.setCellValueFactory(
                param -> new ReadOnlyObjectWrapper(param.getValue().getLePlanComptable().getLib()));

    }

    private void initList()
    {
        // Every list field starts as an empty list, so the later steps begin from empty lists
        // rather than null.
        tvVisualisationEcritureData = FXCollections.observableArrayList();
        listeEcrituresDao = new ArrayList<>();
        listeEcrituresByNum = new ArrayList<>();
        listeEcrituresByMontant = FXCollections.observableArrayList();
        listeEcrituresByLib = FXCollections.observableArrayList();

    }

    @Override
    protected void addGridPanesToClear()
    {
        // Registers the detail and filter grids in the inherited listGp, which dynamicController
        // later passes to the resizer.
        listGp.add(gpDetails);
        listGp.add(gpFiltre);
    }

    @Override
    protected void majComboBox()
    {
        // The items are cleared, then replaced by a new list built from the DAO load. select(-1)
        // leaves no entry selected.
        cbxListeEcritures.getItems().clear();
        listeEcrituresDao = DAOFactory.getEcritureDAO().getListeObj();
        cbxListeEcritures.setItems(FXCollections.observableArrayList(listeEcrituresDao));
        cbxListeEcritures.getSelectionModel().select(-1);
    }

    @Override
    protected void factoryDAO()
    {
    }

    @Override
    protected void dynamicController()
    {
        // Hands the filter grid, the grid list and all seven columns to the resizer. The
        // constrained policy then fits the columns to the table's width.
        VisualisationEcritureDynamicController visualisationEcritureDC = new VisualisationEcritureDynamicController();
        visualisationEcritureDC.resizeForm(gpFiltre, listGp, colCompteAux, colCompteGen, colCredit, colDebit, colLibCompte, colRubrique, colLibelle);
        tvVisualisationEcriture.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
    }

    @Override
    protected void eventForm()
    {
        // All three listeners follow one pattern: a non-null Ecriture clears the other two combos,
        // becomes myEcriture and is displayed. Clearing uses select(-1), which fires those combos'
        // listeners with null, and the null check stops the chain there.
        cbxListeEcritures.getSelectionModel().selectedItemProperty().addListener(new ChangeListener()
        {
            @Override
            public void changed(ObservableValue ov, Object t, Object t1)
            {
                if (t1 != null)
                {
                    if (t1 instanceof Ecriture)
                    {
                        cbxEcrituresByMontant.getSelectionModel().select(-1);
                        cbxEcrituresByLib.getSelectionModel().select(-1);
                        myEcriture = (Ecriture) t1;
                        
                        afficherEcriture();
                    }
                }
            }
        });

        // Amount-search combo: clears the full-list and label combos.
        cbxEcrituresByMontant.getSelectionModel().selectedItemProperty().addListener(new ChangeListener()
        {
            @Override
            public void changed(ObservableValue ov, Object t, Object t1)
            {
                if (t1 != null)
                {
                    if (t1 instanceof Ecriture)
                    {
                        cbxListeEcritures.getSelectionModel().select(-1);
                        cbxEcrituresByLib.getSelectionModel().select(-1);
                        myEcriture = (Ecriture) t1;
                        
                        afficherEcriture();
                    }
                }
            }
        });
        // Label-search combo: clears the amount and full-list combos.
        cbxEcrituresByLib.getSelectionModel().selectedItemProperty().addListener(new ChangeListener()
        {
            @Override
            public void changed(ObservableValue ov, Object t, Object t1)
            {
                if (t1 != null)
                {
                    if (t1 instanceof Ecriture)
                    {
                        cbxEcrituresByMontant.getSelectionModel().select(-1);
                        cbxListeEcritures.getSelectionModel().select(-1);
                        myEcriture = (Ecriture) t1;
                        
                        afficherEcriture();
                    }
                }
            }
        });

    }

    private void afficherEcriture()
    {
        // The old list is cleared and replaced by a new list of the entry's lines, which the DAO
        // looks up by entry number.
        tvVisualisationEcritureData.clear();
        tvVisualisationEcritureData = FXCollections.observableArrayList(DAOFactory.getLigneEcritureDAO().getListeObjByEcrNum(myEcriture.getNum()));
        tvVisualisationEcriture.setItems(tvVisualisationEcritureData);

        lblNumEcriture.setText("Ecriture : n°"+Integer.toString(myEcriture.getNum()));
        lblDateEcriture.setText("Date de prise en compte : "+UtilForm.convertDateToStringStandardFormat(myEcriture.getDateEcriture()));
        lblDateSaisieEcriture.setText("Date de saisie : "+UtilForm.convertDateToStringStandardFormat(myEcriture.getDateSaisie()));
        // The journal is kept in myJournal for the PDF export.
        myJournal=myEcriture.getLeJournal();
        lblJouEcriture.setText("Journal : "+myJournal.getCode()+" - "+myJournal.getLib());
        lblLibEcriture.setText("Libellé : "+myEcriture.getLib());
        
        
        
        BigDecimalCompta totalDebit = new BigDecimalCompta(BigDecimal.ZERO);
        BigDecimalCompta totalCredit = new BigDecimalCompta(BigDecimal.ZERO);

        // Totals are summed over every line: one line with debit 100 and another with credit 100
        // give a debit total of 100 and a credit total of 100.
        for (LigneEcriture lec : tvVisualisationEcritureData)
        {
            totalDebit = totalDebit.add(lec.getMontantDebit());
            totalCredit = totalCredit.add(lec.getMontantCredit());
        }
        tfTotalCredit.setText(totalCredit.toString());
        tfTotalDebit.setText(totalDebit.toString());
        
        // The lines must be attached to the entry before checkModificationPossible runs, because
        // it loops over getLesLignesEcriture().
        myEcriture.setLesLignesEcriture(tvVisualisationEcritureData);
        
        // The validate and delete buttons are visible only when modification is allowed.
        Boolean valide =checkModificationPossible();
        btnValider.setVisible(valide);
        btnSupprimer.setVisible(valide);
                
    }

    @FXML
    private void supprimer(ActionEvent event)
    {
        // The rule is checked again at click time, which can show the reddition warning a second
        // time.
        if (myEcriture != null && checkModificationPossible())
        {
            
            MyAlert alertSuppr = new MyAlert(Alert.AlertType.CONFIRMATION, "Confirmer la suppression ?", ButtonType.YES, ButtonType.NO);
            alertSuppr.showAndWait();
            ButtonType result = alertSuppr.getResult();
            if (result.equals(ButtonType.YES))
            {
                // A backup labelled with the entry number is taken before the delete.
                SauvegardeController.doSvgAutoMetierCompta("Suppression ecriture " + myEcriture.getNum());
                DAOFactory.getEcritureDAO().delete(myEcriture);
                // After the delete the full list is reloaded and the display emptied, leaving no
                // current entry.
                myEcriture = null;
                refreshCompta(null);
                clearFiche();
            }

        }
    }

    @FXML
    private void valider(ActionEvent event)
    {
        if (myEcriture != null)
        {
            
            // Opens the operation screen through the inherited sidebar controller, gives it the
            // current entry, then calls details() on it.
            OperationComptableController operationComptableC = sidebarC.afficherFicheOperationComptable(null);
            operationComptableC.setMyEcriture(myEcriture);
            operationComptableC.details();
        }
    }
    
    private Boolean checkModificationPossible()
    {
        // Returns false when no entry is shown.
        boolean valide=false;
        if (myEcriture!=null)                
        {
            // A user whose rank number is 1 may modify any entry, unless one of its lines is in a
            // reddition (isDansLRC).
            if (Historique.getMyInstance().getUtilisateur().getRang().getNum() == 1)
            {
                valide=true;
                for(LigneEcriture lec : myEcriture.getLesLignesEcriture()){
                    if (DAOFactory.getLigneEcritureDAO().isDansLRC(lec.getNum())){
                        valide=false;
                    }
                }
            } else if (myEcriture.getAction() != null && 
                    (myEcriture.getAction().equals("OPC") || 
                    myEcriture.getAction().equals("DPL")||
                    myEcriture.getAction().equals("DPP")|| 
                    myEcriture.getAction().equals("DPE") ||
                    myEcriture.getAction().equals("RDG")||
                    myEcriture.getAction().equals("RTP")||
                    myEcriture.getAction().equals("TDG")||
                    myEcriture.getAction().equals("REGUL"))) {
                // Other users may modify an entry only when its action code is one of the listed
                // codes and none of its lines is in reddition, validated or reconciled.
                valide=true;
                // Records a reddition hit so that the warning is shown once after the loop, not
                // once per line.
                Boolean inRed=false;
                for(LigneEcriture lec : myEcriture.getLesLignesEcriture()){
                    /*
                     * Ligne écriture en reddition donc impossible de supprimer
                     */
                    if (DAOFactory.getLigneEcritureDAO().isDansLRC(lec.getNum())){
                        valide=false;
                        inRed=true;
                    }
                    /*
                     * Ligne écriture validée ou rapprochée, impossible de supprimer
                     */
                    if (lec.getValidee()!=null&& !lec.getValidee().trim().isEmpty()||lec.getRapprochementBancaire()!=null){
                        // The test groups as (validee non-null and non-blank) or rapprochement
                        // non-null. A line whose validee is ' ' and that has no reconciliation
                        // does not block modification.
                        valide=false;
                    }
                }
                // The warning appears each time this check runs, so on display and again on
                // delete.
                if (inRed){
                    MyAlert alertSuppr = new MyAlert(Alert.AlertType.WARNING, 
                      "Ecriture présente en reddition, modification impossible", 
                             ButtonType.OK);
                    alertSuppr.showAndWait();
                }
            } else
            {
                // An action code outside the list, or a null one, forbids modification.
                valide =false;
            }
        }
        return valide;
    }
   

    @Override
    protected void historiqueUtilisateur()
    {
        // Calling this throws UnsupportedOperationException.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void updateOrCreate()
    {
        // Calling this also throws UnsupportedOperationException.
        throw new UnsupportedOperationException("Not supported yet.");
    }
    private void requestFocus() {
        // The focus request is queued to run later on the FX thread, after initialize has
        // returned.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                tfRechercheNum.requestFocus();
            }
        });
    }
}

/*
 * Shows an auxiliary-account balance. The user picks a general account, a range of its auxiliary
 * accounts and a date range. refreshCompta then loads rows from the ledger-line DAO, fills the
 * table, and writes the debit, credit and balance totals into the footer fields, along with the
 * split debit and credit balances. Selection listeners copy the chosen accounts into genCompte,
 * duCompte and auCompte, which the refresh and the PDF export read. getCptAuxByCptCen, also an
 * FXML handler, refills both range combos from the current general account. The export turns the
 * table rows and header values into a parameter map for ExportPDF, run as a Task.
 */
package fr.evlanex.gestion.balanceAuxiliaire;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.tools.AutoCompleteComboBoxListener;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.societe.SocieteController;

import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javafx.animation.FadeTransition;
import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

/**
 * FXML Controller class
 *
 */
public class BalanceAuxiliaireController extends FicheController{
    
        @FXML
        private GridPane gpFiche;
        @FXML
        private GridPane gpFiltre;
        @FXML
        private DatePickerSmart dpDateDebut;
        @FXML
        private DatePickerSmart dpDateFin;
        @FXML
        private ComboBox<PlanComptable> cbxCompteGeneral;
        @FXML
        private ComboBox<PlanComptable> cbxDuCompte;
        @FXML
        private ComboBox<PlanComptable> cbxAuCompte;
        @FXML
        private Button btnRefreshCompta;
        @FXML
        private GridPane gpDetails;
        @FXML
        private GridPane gestionPrefixesView;
        @FXML
        private TableView tvBalanceAuxiliaire;
        @FXML
        private TableColumn<LigneEcritureDetaillee,String> colCompteGen;
        @FXML
        private TableColumn<LigneEcritureDetaillee,String> colCompteAux;
        @FXML
        private TableColumn<LigneEcritureDetaillee,BigDecimalCompta> colDebit;
        @FXML
        private TableColumn<LigneEcritureDetaillee,BigDecimalCompta> colCredit;
        @FXML
        private TableColumn<LigneEcritureDetaillee,BigDecimalCompta> colSolde;
        @FXML
        private TableColumn<LigneEcritureDetaillee,String> colLibelle;
        @FXML
        private TableColumn<LigneEcritureDetaillee,String> colSoldeDebit;
        @FXML
        private TableColumn<LigneEcritureDetaillee,String> colSoldeCredit;
        @FXML
        private TextFieldLimited tfTotalDebit;
        @FXML
        private TextFieldLimited tfTotalCredit;
        @FXML
        private TextFieldLimited tfSoldeDebit;
        @FXML
        private TextFieldLimited tfSoldeCredit;
        @FXML
        private TextFieldLimited tfSolde;
        @FXML
        private GridPane gpToolBar;
        @FXML
        private VBox vbToolBarEdition;
        @FXML
        private Button btnExportDOC;
        @FXML
        private ImageView imgvDoc;
        @FXML
        private Button btnExportPDF;
        @FXML
        private Button btnModifierPrefixes;
        @FXML
        private ImageView imgvPdf;
        
        private AutoCompleteComboBoxListener autoCbxDuCompte;
        private AutoCompleteComboBoxListener autoCbxAuCompte;
        private AutoCompleteComboBoxListener autocbxCompteGeneral;
        /**
         * Selected general account, written only by the cbxCompteGeneral listener and read by
         * refreshCompta, getCptAuxByCptCen and the PDF export.
         */
        private PlanComptable genCompte;
        /**
         * Lower and upper bounds of the auxiliary-account range, set by their combo listeners and
         * reassigned by getCptAuxByCptCen; refreshCompta does nothing while either is null.
         */
        private PlanComptable duCompte;
        private PlanComptable auCompte;
        /**
         * Rows currently shown; each refresh replaces it with a new list and points the table at
         * that list.
         */
        private ObservableList<LigneEcritureDetaillee> listeLignesEcriture;
        private BigDecimalCompta totalDebit;
        private BigDecimalCompta totalCredit;
        private BigDecimalCompta totalSoldeCredit;
        private BigDecimalCompta totalSoldeDebit;
        
       
        

        /**
         * Order matters: eventForm must add its listeners before majComboBox selects the first
         * general account. Otherwise genCompte stays null and getCptAuxByCptCen leaves both bound
         * combos empty. addGridPanesToClear must fill listGp before dynamicController uses it,
         * and animation must create ftToolBar before the toolbar handlers play it.
         */
        @Override
        public void initialize( URL url, ResourceBundle rb ) {
            super.initialize( url, rb);
            addGridPanesToClear();
            factoryDAO();
	    eventForm();
            majComboBox();
            historiqueUtilisateur();
            dynamicController();
            initializeTvBalanceAuxiliaire();
            initializeControls();
            animation();
            requestFocus();
        }

        private void initializeTvBalanceAuxiliaire() {
            // Account numbers come from each row's nested plan-comptable entry; the amounts are
            // wrapped as the row holds them, so the columns display those objects.
            colCompteGen.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(cellData.getValue().getLePlanComptable().getNumCompteGeneral()));
            colCompteAux.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(cellData.getValue().getLePlanComptable().getNumCompteAuxiliaire()));
            colLibelle.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(cellData.getValue().getLib()));
            colDebit.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(cellData.getValue().getMontantDebit()));       
            colCredit.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(cellData.getValue().getMontantCredit()));
            colSolde.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(cellData.getValue().getSoldeActuel()));

            // Constrained resizing makes the columns share the table width instead of scrolling
            // sideways.
            tvBalanceAuxiliaire.getSelectionModel().setSelectionMode( SelectionMode.SINGLE );
            tvBalanceAuxiliaire.setColumnResizePolicy( TableView.CONSTRAINED_RESIZE_POLICY );
        }

        private void initializeControls() {
        }

        @Override
        protected void updateOrCreate() {
            
        }
	
	
        @FXML
        private void refreshCompta() {
            // Both range bounds are required; if either is missing, the table and footer keep what
            // the previous refresh put there.
            if(duCompte != null && auCompte != null) {
                // genCompte and the two date-picker values go to the DAO as they are, and the
                // result becomes a new list, so rows from an earlier range never linger.
                listeLignesEcriture = FXCollections.observableArrayList(DAOFactory.getLigneEcritureDAO()
                        .getListeBalanceAuxiliaire(genCompte,duCompte,auCompte,dpDateDebut.getValue(),
                        dpDateFin.getValue()));
                tvBalanceAuxiliaire.setItems(listeLignesEcriture);
                // Totals restart from zero on every refresh, so repeated clicks do not accumulate.
                BigDecimalCompta totalDebit = new BigDecimalCompta(BigDecimal.ZERO);
                BigDecimalCompta totalCredit = new BigDecimalCompta(BigDecimal.ZERO);
                BigDecimalCompta totalSoldeCredit = new BigDecimalCompta(BigDecimal.ZERO);
                BigDecimalCompta totalSoldeDebit = new BigDecimalCompta(BigDecimal.ZERO);
                BigDecimalCompta totalSolde = new BigDecimalCompta(BigDecimal.ZERO);
                for(LigneEcritureDetaillee led : listeLignesEcriture) {
                    totalDebit = totalDebit.add(led.getMontantDebit());
                    totalCredit = totalCredit.add(led.getMontantCredit());
                    // totalSolde adds up each row's own current balance as the DAO supplied it,
                    // apart from the debit/credit split computed below.
                    totalSolde = totalSolde.add(led.getSoldeActuel());
                    // Negative balance (credit - debit) counts as a debit balance
                    BigDecimalCompta solde = led.getMontantCredit().subtract(led.getMontantDebit());
                    // Example: debit 150 and credit 100 give a solde of -50. totalSoldeDebit grows
                    // by 50, and the row stores 50 as its debit balance. A zero solde goes to
                    // the credit side.
                    if(solde.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) == -1) {
                        totalSoldeDebit = totalSoldeDebit.subtract(solde);
                        // The row object is changed in place, so the same objects shown in the
                        // table, and later exported, carry the split balance.
                        led.setSoldeDebit(new BigDecimalCompta(solde.negate()));
                    } else {
                        // Credit 100 and debit 40 give a solde of 60, which is added to
                        // totalSoldeCredit and stored as the row's credit balance.
                        totalSoldeCredit = totalSoldeCredit.add(solde);
                        led.setSoldeCredit(solde);
                    }
                }
                // The footer fields get the text form produced by UtilForm, not the raw amounts.
                tfTotalCredit.setText(UtilForm.convertBigDecimalComptaToString(totalCredit));
                tfTotalDebit.setText(UtilForm.convertBigDecimalComptaToString(totalDebit));
                tfSolde.setText(UtilForm.convertBigDecimalComptaToString(totalSolde));
                tfSoldeDebit.setText(UtilForm.convertBigDecimalComptaToString(totalSoldeDebit));
                tfSoldeCredit.setText(UtilForm.convertBigDecimalComptaToString(totalSoldeCredit));
            }
        }
        
        @FXML
        private void genererPdf( ActionEvent event ) {

		
                // With an empty table the button does nothing.
                if( !tvBalanceAuxiliaire.getItems().isEmpty()){
                    // The export runs as a javafx Task handed to Tache.pleaseWaitPDF; its message
                    // first announces preparation, then shows whatever ExportPDF.makePDF returns.
                    Task taskPDF = new Task() {
                            @Override
                            protected Object call() throws Exception {

                                    updateMessage("Préparation du PDF...");

                                    // The exported rows are the table's current items, the list
                                    // from the last refresh with its split balances filled in.
                                    List<LigneEcritureDetaillee> tvListe = tvBalanceAuxiliaire.getItems();
                                    HashMap parametres = new HashMap();
                                    parametres.put("Societe", SocieteController.getMySociete());
                                    parametres.put("Agence", SocieteController.getMyAgence());
                                    parametres.put("Version", Parametre.getMyInstance().getVersionAppli());
                                    // The second space-separated word of the general account's
                                    // label (or its only word), lower-cased, becomes
                                    // the title, e.g. "Comptes Clients" gives "Balance clients".
                                    String[] motsLib = genCompte.getLib().split(" ");
                                    parametres.put("libellePDF", "Balance " + motsLib[motsLib.length > 1 ? 1 : 0].toLowerCase() );
                                    // Each bound label is built as general account number, space,
                                    // auxiliary number, dash and the auxiliary account's label.
                                    parametres.put("duCompte", genCompte.getNumCompteGeneral()+" "+duCompte.getNumCompteAuxiliaire()+" - "+duCompte.getLib());
                                    parametres.put("auCompte", genCompte.getNumCompteGeneral()+" "+auCompte.getNumCompteAuxiliaire()+" - "+auCompte.getLib());
                                    parametres.put("dateDebut", UtilForm.convertDateToStringStandardFormat(dpDateDebut.getValue()));
                                    parametres.put("dateFin", UtilForm.convertDateToStringStandardFormat(dpDateFin.getValue()));

                                    // The enum constant's name gives the output directory key,
                                    // here "BalanceAuxiliaire".
                                    String dir = DirDocGeneraux.BalanceAuxiliaire.name();
                                    String msg = ExportPDF.makePDF( "BalanceAuxiliaire", "BalanceAuxiliaire", dir, tvListe, parametres );
                                    updateMessage(msg);

                                    return true;
                            }
                    };

                    Tache.pleaseWaitPDF( taskPDF);
		}

	}
        
        @FXML
	private void filtrageTvBalanceAuxiliaire( ActionEvent event ) {
		
	}

        @Override
        protected void addGridPanesToClear() {
            // The filter and detail panes go into the inherited listGp, which dynamicController
            // then passes to the resizer.
            listGp.add(gpDetails);
            listGp.add(gpFiltre);
        }

        @Override
        protected void factoryDAO() {
           
        }

        @Override
        protected void majComboBox() {
           // The general combo is loaded with what the DAO returns for "C"; selecting the first
           // entry fires the listener that sets genCompte.
           ObservableList<PlanComptable> listeComptesCentralisateur = FXCollections.observableArrayList(
			            DAOFactory.getPlanComptableDAO().getListeObj("C"));
		cbxCompteGeneral.setItems( listeComptesCentralisateur );
		autocbxCompteGeneral = new AutoCompleteComboBoxListener( cbxCompteGeneral );
		cbxCompteGeneral.getSelectionModel().selectFirst();
                // Dates default to the current company's accounting-year bounds.
                dpDateDebut.setValue(SocieteController.getMySociete().getDebutExerciceComptable());
                dpDateFin.setValue(SocieteController.getMySociete().getFinExerciceComptable());
                // The handler never reads its event, so null is passed; this fills both range
                // combos for the first general account.
                getCptAuxByCptCen(null);
        }

        @Override
        protected void dynamicController() {
            BalanceAuxiliaireDynamicController balanceAuxiliaireDC = new BalanceAuxiliaireDynamicController();
            balanceAuxiliaireDC.resizeForm(gpFiche,listGp,colCompteGen,colCompteAux,colLibelle,colDebit,colCredit,colSolde,tvBalanceAuxiliaire);
        }

        @Override
        protected void validator() {
            
        }

        @Override
        protected void eventForm() {
            // Each listener ignores a null selection, so clearing a combo leaves its field at the
            // last chosen account.
            cbxCompteGeneral.getSelectionModel().selectedItemProperty().addListener(
			    new ChangeListener() {
				@Override
                                public void changed( ObservableValue observable,
                                        Object oldValue, Object newValue ) {
					if ( newValue != null && newValue instanceof PlanComptable) {
						genCompte = (PlanComptable) newValue;
					}
				}
			});
                    
                    cbxDuCompte.getSelectionModel().selectedItemProperty().addListener(
			    new ChangeListener() {
				@Override
                                public void changed( ObservableValue observable,
                                        Object oldValue, Object newValue ) {
					if ( newValue != null && newValue instanceof PlanComptable) {
						duCompte = (PlanComptable) newValue;
					}
				}
			});
                    
                    cbxAuCompte.getSelectionModel().selectedItemProperty().addListener(
			    new ChangeListener() {
				@Override
                                public void changed( ObservableValue observable,
                                        Object oldValue, Object newValue ) {
					if ( newValue != null && newValue instanceof PlanComptable) {
						auCompte = (PlanComptable) newValue;
					}
				}
			});
        }

        @Override
        protected void historiqueUtilisateur() {
           
        }
        
        @FXML
	public void toolBarEditionDetailsShow() {

            // The VBox id serves as the expanded/collapsed flag, so a second call while expanded
            // does nothing.
            if( vbToolBarEdition.getId().equals( "notExpanded" ) ) {
                ftToolBar.play();

                // JavaFX rejects adding a node twice to the same parent, so the toolbar is removed
                // first and then re-added at column 1, spanning two columns.
                gpFiche.getChildren().remove( gpToolBar );
                gpFiche.add( gpToolBar, 1, 0, 2, 1 );
                vbToolBarEdition.setId( "expanded" );
                // PDF export is enabled only while the toolbar is expanded.
                btnExportPDF.setDisable( false );
            }
        }
        
        @FXML
	public void toolBarEditionDetailsHide() {

            if( vbToolBarEdition.getId().equals( "expanded" ) ) {
                ftToolBar.play();

                gpFiche.getChildren().remove( gpToolBar );
                // Back to column 2 with a one-column span, the collapsed position, and the PDF
                // button is disabled again.
                gpFiche.add( gpToolBar, 2, 0, 1, 1 );
                vbToolBarEdition.setId( "notExpanded" );
                btnExportPDF.setDisable( true );
            }
        }

        private void animation() {
            // ftToolBar is the inherited field both toolbar handlers play: a 400 ms fade of
            // gpToolBar from half to full opacity; with a single cycle, auto-reverse never comes
            // into play.
            ftToolBar = new FadeTransition( Duration.millis( 400 ), gpToolBar );
        ftToolBar.setFromValue( 0.5 );
        ftToolBar.setToValue( 1.0 );
        ftToolBar.setCycleCount( 1 );
        ftToolBar.setAutoReverse( true );
        }
        private void requestFocus() {
             // runLater defers the focus request until after initialize returns; selectAll lets
             // typing replace the preset start date.
             Platform.runLater( new Runnable() {
            @Override
            public void run() {
               dpDateDebut.requestFocus();
               dpDateDebut.getEditor().selectAll();
            }
        } );
        }

        /**
         * Reloads both bound combos with the auxiliary accounts of the selected general account.
         * Does nothing while genCompte is null.
         */
        @FXML
        private void getCptAuxByCptCen(ActionEvent event) {
            if (genCompte == null) return;
            ObservableList<PlanComptable> listePlanComptableAux = FXCollections.observableArrayList(
			            DAOFactory.getPlanComptableDAO().getListeObjByWithoutCentral(genCompte.getNumCompteGeneral()));
                // Both combos get the same list instance, so the two range bounds choose from
                // identical accounts.
                cbxDuCompte.setItems(listePlanComptableAux);
                cbxAuCompte.setItems(listePlanComptableAux);
                autoCbxDuCompte = new AutoCompleteComboBoxListener(cbxDuCompte);
                autoCbxAuCompte = new AutoCompleteComboBoxListener(cbxAuCompte);
                cbxDuCompte.getSelectionModel().selectFirst();
                // The default range spans every auxiliary account, from the first entry to the
                // last.
                cbxAuCompte.getSelectionModel().selectLast();
                // The bounds are taken from the new list itself (first and last entries, or null
                // when it is empty): a selection equal to the previous one fires no listener.
                duCompte = listePlanComptableAux.isEmpty() ? null : listePlanComptableAux.get(0);
                auCompte = listePlanComptableAux.isEmpty() ? null : listePlanComptableAux.get(listePlanComptableAux.size() - 1);
        }
}

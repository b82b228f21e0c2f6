/*
 * Drives a JavaFX screen that lists the entry lines of a range of auxiliary accounts under one
 * general account over a date period, with debit and credit totals and a balance. initialize wires
 * things in a set order: the combo-box listeners come first, so that the default selections made
 * next already fill genCompte, duCompte and auCompte. refreshCompta reads those three fields and
 * the two dates, reloads the table through the DAO and recomputes the four total fields.
 * genererPdf runs refreshCompta on the FX thread from a background task. It then regroups the
 * table rows per account, prepends an opening-balance line to each group and exports the result as
 * a PDF.
 */
package fr.evlanex.gestion.grandLivreAuxiliaire;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.reporting.DetailToPrint;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.reporting.ObjectToPrint;
import fr.evlanex.app.tools.AutoCompleteComboBoxListener;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.ecriture.Ecriture;
import fr.evlanex.gestion.grandLivreGeneral.GrandLivre;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.societe.SocieteController;

import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.FutureTask;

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
public class 
	GrandLivreAuxiliaireController 
		extends FicheController 
{
	
	// Main form
	@FXML 	private GridPane 			gpFiche;
	
	//filtre
	@FXML 	private GridPane 			gpFiltre;
	//debut Période
	@FXML	private DatePickerSmart 	dpDateDebut;
	@FXML	private DatePickerSmart 	dpDateFin;
	//choix compta
	@FXML 	private ComboBox<PlanComptable> cbxCompteGeneral;
	/**
	 * The labels (getLib) of the two range accounts are passed to the DAO as the lower and upper
	 * bounds of the auxiliary accounts to list.
	 */
	@FXML 	private ComboBox<PlanComptable> cbxDuCompte;
	@FXML 	private ComboBox<PlanComptable> cbxAuCompte;
	@FXML 	private Button 				btnRefreshCompta;
	//liste données
	@FXML 	private GridPane 			gpDetails;
	/**
	 * The items are replaced on each refreshCompta, and the PDF export reads them back as its
	 * source rows.
	 */
	@FXML 	private TableView<LigneEcritureDetaillee> tvGrandLivreAuxiliaire;
	@FXML 	private TableColumn<LigneEcritureDetaillee, String> 				colCompteGen;
	@FXML 	private TableColumn<LigneEcritureDetaillee, String> 				colCompteAux;
	@FXML 	private TableColumn<LigneEcritureDetaillee, String> 				colDate;
	@FXML 	private TableColumn<LigneEcritureDetaillee, Integer> 				colNumEcriture ;
	@FXML 	private TableColumn<LigneEcritureDetaillee, String> 				colLibelle;
	@FXML 	private TableColumn<LigneEcritureDetaillee, BigDecimalCompta> 		colDebit;
	@FXML 	private TableColumn<LigneEcritureDetaillee, BigDecimalCompta> 		colCredit;
	
	//total et solde
	@FXML	private TextFieldLimited tfTotalDebit;
	/**
	 * All four fields receive formatted text only from refreshCompta, and are untouched when it
	 * returns early.
	 */
	@FXML	private TextFieldLimited tfTotalCredit;
	@FXML	private TextFieldLimited tfSoldeDebit;
	@FXML	private TextFieldLimited tfSoldeCredit;
	//ToolBarEdition
	@FXML private GridPane 			gpToolBar;
	@FXML private VBox 				vbToolBarEdition;
	@FXML private Button 			btnExportDOC;
	@FXML private ImageView 		imgvDoc;
	@FXML private Button 			btnExportPDF;
	@FXML private ImageView 		imgvPdf;
	
	// Auto complete combo boxes
	private AutoCompleteComboBoxListener autoCbxDuCompte ;
	/**
	 * These listeners are kept only as references, and new ones are built each time the range
	 * lists are reloaded.
	 */
	private AutoCompleteComboBoxListener autoCbxAuCompte;
	private AutoCompleteComboBoxListener autocbxCompteGeneral;
	
	// Data
	private PlanComptable 		genCompte;
	/**
	 * Each field holds the last non-null selection of its combo box, because the listeners ignore
	 * null, so a cleared box keeps its previous account here.
	 */
	private PlanComptable 		duCompte;
	private PlanComptable 		auCompte;
	private ObservableList<LigneEcritureDetaillee> listeLignesEcriture;
	
	/**
	* Initializes the controller class.
	*/
	@Override
	public void 
		initialize
		(
			URL 	url, 
			ResourceBundle rb
		) 
	{
		super.initialize(url, rb);

		// listGp must be filled before dynamicController passes it to resizeForm.
		addGridPanesToClear();
		
		factoryDAO();
		// eventForm runs before majComboBox so the listeners catch the default selections and set
		// the account fields.
		eventForm();
		majComboBox();
		historiqueUtilisateur();	
		dynamicController();
		initializeTvGrandLivreAuxiliaire();
			
		// Animation to highlight toolbar edition when mouse hover 
        animation();
		
		// put focus on the start date picker
		requestFocus();

	}
	
	// Edition pdf
	@FXML
	private void 
                genererPdf(ActionEvent event) 
	{

		//Task
        Task taskPDF = new Task() {
            // call runs on the worker thread, so every use of a JavaFX control must go through the
            // FX thread.
            @Override
            protected Object call() 
        		throws Exception 
            {
                updateMessage("Préparation du PDF...");                
	
				// refreshCompta changes controls, so it is queued on the FX thread, and get blocks
				// the worker until the table holds the current filter's lines.
				FutureTask<Void> refresh = new FutureTask<Void>(GrandLivreAuxiliaireController.this::refreshCompta, null);
				Platform.runLater(refresh);
				refresh.get();
				
				//récupération de la liste ligneEcriture du TV
				List<LigneEcritureDetaillee> tvListe			= tvGrandLivreAuxiliaire.getItems();
				List<ObjectToPrint> listToPrint 				= new ArrayList<ObjectToPrint>();
				GrandLivre grandLivreAuxiliaire 			= new GrandLivre(dpDateDebut.getValue(), dpDateFin.getValue(), duCompte, auCompte, "GRAND LIVRE AUXILIAIRE");
				listToPrint.add(grandLivreAuxiliaire);
				
				//on traite les données de la liste au format du détail
				for	(LigneEcritureDetaillee led : tvListe) 
				{
					// This is called once per table row with that row's account, and the inner
					// loop then adds the row to the detail whose account number matches.
					grandLivreAuxiliaire.addDetailToPrint(led.getLePlanComptable());					
							
					// on ajoute les lignes du grand livre auxiliaire au compte comptable
					for	(DetailToPrint detail : grandLivreAuxiliaire.getDetailsToPrint()) 
					{
						PlanComptable pcoDetail  =(PlanComptable) detail;
										
						if(pcoDetail.getNumPlanComptable() ==  led.getLePlanComptable().getNumPlanComptable()) 
						{
							pcoDetail.addLineToPrint(led);
									
							// On trie la liste des lignes du journal pour lister les lignes par date
							Collections.sort(detail.getLinesToPrint());
							// on récalcule le solde
							detail.resetSolde();		
						}	
					}
				}
				
				// On calcul les soldes pour chaque detail (= chaque compte auxiliaire)
				for	(DetailToPrint detail : grandLivreAuxiliaire.getDetailsToPrint()) 
				{
					PlanComptable pcoDetail  =(PlanComptable) detail;
			
					//on créé une ligne pour le solde antérieur
					Locataire loc = new Locataire();
					loc.setCode("");
					
					Ecriture ecr = new Ecriture();
					ecr.setNum(0);
					ecr.setDateEcriture(dpDateDebut.getValue());
					
					Journal jou = new Journal();
					jou.setCode("");
					
					ecr.setLeJournal(jou);
					
					LigneEcritureDetaillee ledSoldeAnte = new LigneEcritureDetaillee();
					ledSoldeAnte.setLeLocataire(loc);
					ledSoldeAnte.setLib("Solde antérieur");
					ledSoldeAnte.setMontantDebit(new BigDecimalCompta(BigDecimal.ZERO));
					ledSoldeAnte.setMontantCredit(new BigDecimalCompta(BigDecimal.ZERO));
					ledSoldeAnte.setLecriture(ecr);
					ledSoldeAnte.setLePlanComptable(pcoDetail);
					
					// The signed balance of the account at the start date sets the line's side:
					// -150 gives credit 150 and debit 0, 200 gives debit 200, and 0 leaves both at
					// zero.
					BigDecimalCompta soldeAnte = DAOFactory.getLigneEcritureDAO()
							.getSoldeCompte
							(
								pcoDetail.getNumPlanComptable(),
								dpDateDebut.getValue()
							);
					//affectation
					if(soldeAnte.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) < 0)
					{
						ledSoldeAnte.setMontantCredit(new BigDecimalCompta(BigDecimal.ZERO).subtract(soldeAnte));
						ledSoldeAnte.setMontantDebit(new BigDecimalCompta(BigDecimal.ZERO));
					}
					else if(soldeAnte.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) > 0)
					{
						ledSoldeAnte.setMontantCredit(new BigDecimalCompta(BigDecimal.ZERO));
						ledSoldeAnte.setMontantDebit(soldeAnte);
					}
					else
					{
						ledSoldeAnte.setMontantCredit(new BigDecimalCompta(BigDecimal.ZERO));
						ledSoldeAnte.setMontantDebit(new BigDecimalCompta(BigDecimal.ZERO));
					}
					
					//On ajoute la ligne solde antérieure à la liste
					detail.getLinesToPrint().add(0, ledSoldeAnte);
									
					// On calcul le solde de chaque compte comptable
					detail.calculSolde();
				}
						
				// On trie les planComptable par libellé
				Collections.sort
				(
					grandLivreAuxiliaire.getDetailsToPrint(),
		            new Comparator<DetailToPrint>() { 
		                // The account groups are ordered by plain String comparison of their
		                // labels, which is case-sensitive.
		                public int compare(DetailToPrint o1, DetailToPrint o2) {
		                    return o1.getLib().compareTo(o2.getLib()); 
		                    } 
		                } 
		        );

      
                // These named values go to the report with the company, agency and application
                // version.
                HashMap parametres = new HashMap();

                // On affecte les paramètres
                parametres.put("Societe", SocieteController.getMySociete());
                parametres.put("Agence", SocieteController.getMyAgence());
                parametres.put("Version", Parametre.getMyInstance().getVersionAppli());

				// The enum constant's name is used as the output directory argument.
				String dir = DirDocGeneraux.GrandLivreAuxiliaire.name();

                // The text that makePDF returns becomes the task's final message.
                updateMessage(ExportPDF.makePDF("GrandLivre", "GrandLivreAuxiliaire", dir, listToPrint, parametres));
                return true;
            }
        };

		// Runnable Task
        Tache.pleaseWaitPDF(taskPDF);
	}
	
	// ToolBar edition
	@FXML
	public 	void 
			toolBarEditionDetailsShow()
	{
		// The box's id serves as its expanded or collapsed flag, so repeated hover events do not
		// replay the fade or toggle the button twice.
		if (vbToolBarEdition.getId().equals("notExpanded")) 
		{
			// On anime le GridPane ToolBar Edit
			ftToolBar.play();
			vbToolBarEdition.setId("expanded");
			btnExportPDF.setDisable(false);
		}
	}
	
	@FXML
	public 	void 
			toolBarEditionDetailsHide()
	{
		if (vbToolBarEdition.getId().equals("expanded")) 
		{
		// On anime le GridPane ToolBar Edit
			ftToolBar.play();
			vbToolBarEdition.setId("notExpanded");
			// PDF export is only clickable while the toolbar is expanded.
			btnExportPDF.setDisable(true);
		}
	}

	private void 
			animation() 
	{
		// The fade goes from 0.5 to full opacity in 400 ms, and with a cycle count of 1 the
		// auto-reverse setting never takes effect.
		ftToolBar = new FadeTransition(Duration.millis(400), gpToolBar);
		ftToolBar.setFromValue(0.5);
        ftToolBar.setToValue(1);
        ftToolBar.setCycleCount(1);
        ftToolBar.setAutoReverse(true);
	}

	@Override
	protected void 
		addGridPanesToClear() 
	{
		// List of grid pane used to clear textField or combo box
		listGp.add(this.gpDetails);	
		// The filter grid goes into the same list as the details grid, so both are cleared and
		// resized together.
		listGp.add(this.gpFiltre);	
	}

	/**
	 * Nothing is stored here, because DAOs are fetched through static DAOFactory calls at each
	 * use.
	 */
	@Override
	protected void 
		factoryDAO() 
	{
	}

	@Override
	protected void 
		majComboBox() 
	{
		//PlanComptable
		ObservableList<PlanComptable> listePlanComptableGen = FXCollections.observableArrayList(DAOFactory.getPlanComptableDAO().getListeObj("C"));
		//affectation
		this.cbxCompteGeneral.setItems(listePlanComptableGen);
		autocbxCompteGeneral= new AutoCompleteComboBoxListener(this.cbxCompteGeneral);
		// Selecting the first general account fires the listener and sets genCompte before the
		// range lists are loaded.
		this.cbxCompteGeneral.getSelectionModel().selectFirst();
		//période
		this.dpDateDebut.setValue(SocieteController.getMySociete().getDebutExerciceComptable());
		// The period defaults to the company's current fiscal year.
		this.dpDateFin.setValue(SocieteController.getMySociete().getFinExerciceComptable());
		
		// The event argument is not read, so null is enough to load the range lists for the
		// selected general account.
		getCptAuxByCptCen(null);
		
	}
	@Override
	protected void 
		dynamicController() 
	{
		GrandLivreAuxiliaireDynamicController grandLivreAuxiliaireDC = new GrandLivreAuxiliaireDynamicController();
		grandLivreAuxiliaireDC.resizeForm(gpFiche, listGp);
		// This resize policy makes the columns share the table width instead of overflowing it.
		tvGrandLivreAuxiliaire.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY); 
	}

	@Override
	protected void 
		validator() 
	{
		
	}

	@Override
	protected void
		eventForm() 
	{	
		// Combobox listener
		this.cbxCompteGeneral
			.getSelectionModel()
			.selectedItemProperty()
			.addListener
			(
				new ChangeListener() 
				{
		            @Override
					public void 
						changed
						(
							ObservableValue observable, 
							Object oldValue, 
							Object newValue
						) 
		            {
		                // A null new value, as when the list is replaced, leaves genCompte on its
		                // previous account.
		                if 
							(
								newValue != null 
								&& newValue instanceof PlanComptable
							)
		                {
		                    genCompte = (PlanComptable)newValue;
		                }
		            }
				}
			);
		// Combobox listener
		this.cbxDuCompte
			.getSelectionModel()
			.selectedItemProperty()
			.addListener
			(
				new ChangeListener() 
				{
		            @Override
					public void 
						changed
						(
							ObservableValue observable, 
							Object oldValue, 
							Object newValue
						) 
		            {
		                if 
							(
								newValue != null
								&& newValue instanceof PlanComptable
							) 
		                {
		                    duCompte = (PlanComptable)newValue;
		                }
		            }
				}     
			);
		// Combobox listener
		this.cbxAuCompte
			.getSelectionModel()
			.selectedItemProperty()
			.addListener
			(
				new ChangeListener() 
				{
		            @Override
					public void 
						changed
						(
							ObservableValue observable, 
							Object oldValue, 
							Object newValue
						) 
		            {
		                if 
							(
								newValue != null
								&& newValue instanceof PlanComptable
							) 
		                {
		                    auCompte = (PlanComptable)newValue;
		                }
		            }
				}     
			);
	}

	@Override
	protected void 
		historiqueUtilisateur() 
	{
		
	}

	@Override
	protected void 
		updateOrCreate() 
	{
		
	}
	
	@FXML
	private void 
                refreshCompta()
	{
		// With any of the five inputs missing, nothing changes, neither the table nor the totals.
		if 
			(
				genCompte == null
				|| auCompte == null
				|| duCompte == null
				|| dpDateDebut.getValue() == null
				|| dpDateFin.getValue() == null
			)
		{
			return;
		}
		
		// Recherche des lignes ecritures
		listeLignesEcriture = FXCollections.observableArrayList
		(   DAOFactory.getLigneEcritureDAO().getListeObjByCptAux
				(
					genCompte.getNumCompteGeneral(), 
					duCompte.getLib(),
					auCompte.getLib(),
			    	dpDateDebut.getValue(),
			    	dpDateFin.getValue()
				)
		);
		// The table shows this list itself, so later edits to it appear in the view.
		tvGrandLivreAuxiliaire.setItems(listeLignesEcriture);
		
		// Affichage des totaux
		BigDecimalCompta totalDebit = new BigDecimalCompta(BigDecimal.ZERO);
		// Example: debits 500 and credits 300 give a difference of 200, so soldeDebit is 200;
		// debits 100 and credits 250 give soldeCredit 150; equal totals leave both balances at
		// zero.
		BigDecimalCompta totalCredit = new BigDecimalCompta(BigDecimal.ZERO);
		BigDecimalCompta soldeCredit = new BigDecimalCompta(BigDecimal.ZERO);
		BigDecimalCompta soldeDebit = new BigDecimalCompta(BigDecimal.ZERO);

		for 
			(
				LigneEcritureDetaillee led  
				: listeLignesEcriture
			) 
		{
				totalDebit 		= 	totalDebit.add(led.getMontantDebit());
				totalCredit 	= 	totalCredit.add(led.getMontantCredit());
		}
 		    
 		BigDecimalCompta	difference = totalDebit.subtract(totalCredit);
 		     
 		if (difference.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) == 1)
 		{
 			soldeDebit = difference;
 		}
 		else if (difference.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) == -1)
 		{
 			soldeCredit = totalCredit.subtract(totalDebit);
 		}
 		    
 		// Each amount is converted to display text by UtilForm before being set.
 		tfSoldeCredit.setText(UtilForm.convertBigDecimalComptaToString(soldeCredit));
 		tfSoldeDebit.setText(UtilForm.convertBigDecimalComptaToString(soldeDebit));
 		tfTotalCredit.setText(UtilForm.convertBigDecimalComptaToString(totalCredit));
 		tfTotalDebit.setText(UtilForm.convertBigDecimalComptaToString(totalDebit));
                   
	}

	private void 
			initializeTvGrandLivreAuxiliaire()
	{
		// Each column below wraps a value read from the row's entry or account in a read-only
		// wrapper, so the cells can't edit the rows.
		tvGrandLivreAuxiliaire.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
		
		//grand livre Auxiliaire
		colDate.setCellValueFactory
		(
		        c ->  
		        new ReadOnlyObjectWrapper
		        (
		            UtilForm.convertDateToStringStandardFormat(c.getValue().getLecriture().getDateEcriture())
				)
		);
	 
		colNumEcriture.setCellValueFactory
		(
	    	c ->  new ReadOnlyObjectWrapper
	    	(
	    		c.getValue().getLecriture().getNum()
	    	)
	    );
		
		colCompteGen.setCellValueFactory
	    (
	        c ->  new ReadOnlyObjectWrapper
	        (
	    		c.getValue().getLePlanComptable().getNumCompteGeneral()
	    	)
	    );
		
		colCompteAux.setCellValueFactory
	    (
	        c ->  new ReadOnlyObjectWrapper
	        (
	    		c.getValue().getLePlanComptable().getNumCompteAuxiliaire()
	    	)
	    );
	
	    
	    colLibelle.setCellValueFactory
	    (
	        c ->  new ReadOnlyObjectWrapper
	        (
	    		c.getValue().getLib()
	    	)
	    );
	    
	    colDebit.setCellValueFactory
	    (
	        c ->  new ReadOnlyObjectWrapper
	        (
	    		c.getValue().getMontantDebit()
	    	)
	    );
	    
	    colCredit.setCellValueFactory
	    (
	        c ->  new ReadOnlyObjectWrapper
	        (
	    		c.getValue().getMontantCredit()
	    	)
	    );
	}
	
	@FXML
	private void 
			getCptAuxByCptCen
			(
				ActionEvent event
			)
	{
    	// The range lists are loaded only when the general box holds a PlanComptable, so a null or
    	// typed value leaves them as they were.
    	if 
			(
				cbxCompteGeneral
					.getSelectionModel()
					.getSelectedItem() 
				instanceof PlanComptable
			)
    	{
    		ObservableList<PlanComptable> listePlanComptableAux 	= FXCollections
    				.observableArrayList
    					(
    						DAOFactory.getPlanComptableDAO()
    							.getListeObjByWithoutCentral
    								(
    									cbxCompteGeneral.getValue().getNumCompteGeneral()
    								)
    					);
    		// Both boxes share one list instance built from the selected general account number.
    		cbxDuCompte.setItems(listePlanComptableAux);
    		cbxAuCompte.setItems(listePlanComptableAux);
			autoCbxDuCompte = new AutoCompleteComboBoxListener(this.cbxDuCompte);
			autoCbxAuCompte = new AutoCompleteComboBoxListener(this.cbxAuCompte);
			// Selecting the first and last items makes the default range span the whole list and
			// fires the listeners that set duCompte and auCompte; with an empty list nothing is
			// selected and the old values stay.
			cbxDuCompte.getSelectionModel().selectFirst();
			cbxAuCompte.getSelectionModel().selectLast();
    	}

	}
	
	private void requestFocus() 
	{
        // Focus is deferred with runLater so it happens after initialize returns, and selecting
        // all the editor text lets the user overwrite the date at once.
        Platform.runLater(new Runnable() 
        {

			@Override
			public void 
					run() 
			{
				dpDateDebut.requestFocus();
				dpDateDebut.getEditor().selectAll();
			}
		});
	}
        
    /**
     * Copying the "from" account into the "to" box narrows the range to a single account, and the
     * auCompte listener then updates the field.
     */
    public void setAuCompte()
    {
        cbxAuCompte.setValue(cbxDuCompte.getValue());
    }
}

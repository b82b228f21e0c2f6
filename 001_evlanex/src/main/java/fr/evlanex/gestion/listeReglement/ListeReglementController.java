/*
 * Lets the user filter tenant payments by tenant, journal, payment type, lot, origin, date range
 * and cheque text, then exports the matching payments as a PDF list. Each combo listener copies
 * the selected item into a field; majComboBox fills every combo and puts a "TOUS" entry first, and
 * initDatePickers sets the date range to the company's accounting year. genererPDF passes these
 * fields to the payment DAO inside a Task. It wraps each payment in a ListeReglement with its
 * settled calls, excess amount and accounting entries, adds up the totals, and hands the list and
 * totals to ExportPDF.
 */
package fr.evlanex.gestion.listeReglement;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.sidebar.SidebarController;
import fr.evlanex.app.tools.AutoCompleteComboBoxListener;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.appelLoyer.AppelARegler;
import fr.evlanex.gestion.ecriture.Ecriture;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.reglementLocataire.OrigineReglement;
import fr.evlanex.gestion.reglementLocataire.ReglementLocataire;
import fr.evlanex.gestion.societe.SocieteController;

import java.net.URL;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

/**
 * Only initialize, eventForm, majComboBox and initDatePickers hold setup logic; the other
 * inherited hooks are left empty, so this screen saves and validates nothing.
 */
public class ListeReglementController extends FicheController
{
    @FXML private GridPane gpDetails;
    @FXML private ComboBox<Locataire> cbxListeLoc;
	@FXML private ComboBox<Journal> cbxListeJou;
	@FXML private ComboBox<TypePaiement> cbxListeTpp;
	@FXML private ComboBox<Lot> cbxListeLot;
    @FXML private ComboBox<String> cbxListeReg;
	@FXML private DatePickerSmart dpGauche, dpDroite;
	@FXML private TextFieldLimited tfCheque;
	
	/**
	 * Must be set by the caller before genererPDF runs, which moves its stageLR window to the back
	 * and then to the front again.
	 */
	public SidebarController sidebarController; //controleur parent
    private Stage stage = new Stage();
    
    private AutoCompleteComboBoxListener autoCbxLoc;
    /**
     * Holds the last non-null Locataire selected in cbxListeLoc; clearing the selection keeps the
     * previous value.
     */
    private Locataire myLocataire;
    private AutoCompleteComboBoxListener autoCbxJou;
    private Journal myJournal;
    private AutoCompleteComboBoxListener autoCbxTpp;
    private TypePaiement myTypePaiement;
    private AutoCompleteComboBoxListener autoCbxLot;
    private Lot myLot;
    private AutoCompleteComboBoxListener autoCbxReg;
    /**
     * Origin code sent to the payment query; it stays 0 until the origin combo fires its listener.
     */
    private int myOrigineReg;
    
	@Override
	public void initialize(URL url, ResourceBundle rb)
	{
		// eventForm must run before majComboBox: selectFirst in majComboBox then fires each
		// listener, so every my* field starts on the "TOUS" entry instead of null.
		eventForm();
		majComboBox();
		initDatePickers();
	}

	@Override
	protected void updateOrCreate()
	{
	}

	@Override
	protected void factoryDAO()
	{
	}

	@Override
	protected void dynamicController()
	{
	}

	@Override
	protected void addGridPanesToClear()
	{
	}

	@Override
	protected void eventForm()
	{
        // The raw ChangeListener receives Object values; the null and instanceof checks mean that
        // a cleared selection or an item of another type leaves myLocataire as it was.
        cbxListeLoc.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() 
  	  	{
  	        @Override
  	        public void changed(ObservableValue prop, Object oldLoc, Object newLoc)
  	        {
  	        	if (newLoc != null) if (newLoc instanceof Locataire) myLocataire = (Locataire) newLoc; 
  	        }
  	  	});
        
        cbxListeJou.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() 
	  	{
	        @Override
	        public void changed(ObservableValue prop, Object oldLoc, Object newLoc)
	        {
	        	if (newLoc != null) if (newLoc instanceof Journal) myJournal = (Journal) newLoc;
	        }
	  	});
        
        cbxListeTpp.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() 
	  	{
	        @Override
	        public void changed(ObservableValue prop, Object oldLoc, Object newLoc)
	        {
	        	if (newLoc != null) if (newLoc instanceof TypePaiement) myTypePaiement = (TypePaiement) newLoc;
	        }
	  	});
        
        cbxListeLot.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() 
	  	{
	        @Override
	        public void changed(ObservableValue prop, Object oldLoc, Object newLoc)
	        {
	        	if (newLoc != null) if (newLoc instanceof Lot) myLot = (Lot) newLoc;
	        }
	  	});
        
        // Enum.valueOf throws IllegalArgumentException for any string that is not an exact
        // constant name, so this combo's items must stay the exact enum names added in
        // majComboBox.
        cbxListeReg.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() 
	  	{
	        @Override
	        public void changed(ObservableValue prop, Object oldLoc, Object newLoc)
	        {
	        	// The combo holds origin names; "TOUS" gives 0, which leaves the origin unfiltered.
	        	if (newLoc != null) if (newLoc instanceof String) myOrigineReg = newLoc.equals("TOUS") ? 0 : OrigineReglement.valueOf((String) newLoc).getValue();
	        }
	  	});		
	}

	@Override
	public void majComboBox()
	{
        cbxListeLoc.setPrefWidth(Double.MAX_VALUE); 
        // setItems replaces the combo's list with the DAO result; the "TOUS" placeholder is
        // inserted at index 0 afterwards, so with 3 tenants the combo holds 4 items and
        // selectFirst picks the placeholder.
        cbxListeLoc.setItems(FXCollections.observableArrayList(DAOFactory.getLocataireDAO().getListeObj()));
        autoCbxLoc = new AutoCompleteComboBoxListener<Locataire>(cbxListeLoc);
        Locataire locataire = new Locataire();
        locataire.setNom("TOUS");
        cbxListeLoc.getItems().add(0, locataire);
        cbxListeLoc.getSelectionModel().selectFirst();
        
        cbxListeJou.setPrefWidth(Double.MAX_VALUE); 
        cbxListeJou.setItems(FXCollections.observableArrayList(DAOFactory.getJournalDAO().getListeObj()));
        autoCbxJou = new AutoCompleteComboBoxListener<Journal>(cbxListeJou);
        Journal journal = new Journal();
        journal.setCode("");
        journal.setLib("TOUS");
        cbxListeJou.getItems().add(0, journal);
        cbxListeJou.getSelectionModel().selectFirst();
        
        cbxListeTpp.setPrefWidth(Double.MAX_VALUE); 
        cbxListeTpp.setItems(FXCollections.observableArrayList(DAOFactory.getTypePaiementDAO().getListeObj()));
        autoCbxTpp = new AutoCompleteComboBoxListener<TypePaiement>(cbxListeTpp);
        TypePaiement typePaiement = new TypePaiement();
        typePaiement.setLib("TOUS");
        cbxListeTpp.getItems().add(0, typePaiement);
        cbxListeTpp.getSelectionModel().selectFirst();
        
        cbxListeLot.setPrefWidth(Double.MAX_VALUE); 
        cbxListeLot.setItems(FXCollections.observableArrayList(DAOFactory.getLotDAO().getListeObj()));
        autoCbxLot = new AutoCompleteComboBoxListener<Lot>(cbxListeLot);
        Lot lot = new Lot();
        lot.setAdresse1("TOUS");
        cbxListeLot.getItems().add(0, lot);
        cbxListeLot.getSelectionModel().selectFirst();
        
        cbxListeReg.setPrefWidth(Double.MAX_VALUE); 
        cbxListeReg.getItems().add("TOUS");
        // Items are the enum names themselves, which lets the listener turn the chosen text back
        // into an OrigineReglement with valueOf.
        cbxListeReg.getItems().add(OrigineReglement.REGLEMENT_STANDARD.name());
        cbxListeReg.getItems().add(OrigineReglement.VIREMENT_ORGANISME.name());
        cbxListeReg.getItems().add(OrigineReglement.PRELEVEMENT_LOCATAIRE.name());
        cbxListeReg.getItems().add(OrigineReglement.REAFFECTATION_AUTOMATIQUE_TROP_PERCU.name());
        autoCbxReg = new AutoCompleteComboBoxListener<String>(cbxListeReg);
        cbxListeReg.getSelectionModel().selectFirst();
	}

	@Override
	protected void historiqueUtilisateur()
	{
	}

	@Override
	protected void validator()
	{
	}
	
    /**
     * Sets the default date range to the company's accounting year; dpGauche is the start and
     * dpDroite the end, both read when the PDF is generated.
     */
    public void initDatePickers()
	{
    	//Gauche => début de l'exercice comptable
        dpGauche.setValue(SocieteController.getMySociete().getDebutExerciceComptable());

        //Droite => fin de l'exercice comptable
        dpDroite.setValue(SocieteController.getMySociete().getFinExerciceComptable());
	}
    
    /**
     * Génère le PDF
     */
    public void genererPDF()
    {
    	//on met la sidebar en arrière plan
    	sidebarController.stageLR.toBack();
    	
		// After initialize this only happens if no Locataire was ever selected, because
		// majComboBox selects the "TOUS" placeholder.
		if (myLocataire == null) 
		{
	            MyAlert validationImpossible = new MyAlert(
		            Alert.AlertType.ERROR,
		            "Veuillez vérifier les informations bancaires du compte destinataire",
		            ButtonType.CLOSE);
	            validationImpossible.showAndWait();
		}
		else
		{
			try 
            {
            	// call() catches its own exceptions and shows them through ExceptionManager. It
            	// returns true once the finally block has closed the connections.
            	final Task taskPDF = new Task()
				{
					@Override
					protected Object call() throws Exception
	            	{
	                    // One H2 object provides both the "metier" and "compta" connections; the
	                    // finally block closes both, metier is also closed once read.
	                    ConnexionH2 connexionH2 = new ConnexionH2(); 
	                    Connection connectMetier = null;
	                    try
	                    {
	                    	// updateMessage sets the Task's message property, which a progress
	                    	// display bound to the task can show.
	                    	updateMessage("Préparation du PDF...");
	            			
	                    	//On stocke les variables statiques
	            			HashMap parametres = new HashMap();
	            			// These values go to the report as parameters, together with the three
	            			// totals added after the loop.
	            			parametres.put("Societe", SocieteController.getMySociete());
	            			parametres.put("Version", Parametre.getMyInstance().getVersionAppli());
	                        parametres.put("Agence", SocieteController.getMyAgence());
	            			
	            			// Payments and their settled calls are read through the metier
	            			// connection; accounting entries are read through compta.
	            			connectMetier = connexionH2.getConnection("metier");
	            			Connection connectCompta = connexionH2.getConnection("compta");
	            			
	            			// On recherche les réglements selon les critères
	            			List<ReglementLocataire> listeReglements = DAOFactory.getReglementLocataireDAO().getListeByOrigine(
	            					myLocataire,
	            					dpGauche.getValue(),
	            					dpDroite.getValue(),
	            					myJournal,
	            					myTypePaiement,
	            					myLot,
	            					myOrigineReg,
	            					tfCheque.getText(),
	            					connectMetier);
	            			
	            			// totalAffecte sums the amounts paid on settled calls across all
	            			// payments, and totalReg sums the payment amounts.
	            			List<ListeReglement> listeReg = new ArrayList<>();
	            			BigDecimalCompta totalAffecte = new BigDecimalCompta(0D);
	            			BigDecimalCompta totalReg = new BigDecimalCompta(0D);

	            			// Pour chaque réglement on stocke
	            			for (ReglementLocataire reg : listeReglements)
	            			{
	            				//On recherche les quittances affectées
	            				List<AppelARegler> listeAar = DAOFactory.getReglementLocataireDAO().getListeQuittancesByReglement(
	            						reg.getLeLocataire(),
	            						reg.getNum(),
	            						connectMetier);
	            				
	            				// The excess amount starts at 0. Each paid amount is subtracted
	            				// and then the payment amount is added, which leaves amount minus
	            				// total paid. Example: a payment of 500 settling calls of 300 and
	            				// 150 gives 0-300-150+500 = 50.
	            				ListeReglement r = new ListeReglement();
	            				r.setRegLocataire(reg);
	            				r.setListeQuittancesARegler(listeAar);
	            				listeReg.add(r);
	            				for (AppelARegler ar : listeAar)
	            				{
	            					totalAffecte = totalAffecte.add(ar.getMontantPaye());
	            					r.setMontantTropPercu(r.getMontantTropPercu().subtract(ar.getMontantPaye()));
	            				}
	            				totalReg = totalReg.add(reg.getMontant());
	            				r.setMontantTropPercu(r.getMontantTropPercu().add(reg.getMontant()));
	            				
	            				//On rappatrie les ecritures banques et quittances
	            				List<String> listeActions = new ArrayList<String>();
	            				// All four action keys are built from the payment number, so
	            				// payment 42 gives "RL42", "VRLTP42", "VRLDG42" and "VRLCG42". The
	            				// list goes to a single find call that returns at most one
	            				// Ecriture.
	            				listeActions.add("RL" + reg.getNum());
	            				listeActions.add("VRLTP" + reg.getNum());
	            				listeActions.add("VRLDG" + reg.getNum());
	            				listeActions.add("VRLCG" + reg.getNum());
	            				// If find returns null, setEcrQuittance(null) makes
	            				// ListeReglement's getter create an empty Ecriture later; the same
	            				// happens for the bank entry when there is no counterpart.
	            				Ecriture myEcriture = DAOFactory.getEcritureDAO().find(listeActions, connectCompta);
	            				
	            				//quittance
	            				r.setEcrQuittance(myEcriture);
	            				
	            				//Banque (contrepartie de la quittance)
	            				if (myEcriture != null && myEcriture.getEcrContrePartie() != null) r.setEcrBanque(
	            						DAOFactory.getEcritureDAO().find(myEcriture.getEcrContrePartie().getNum(),
		            						connectCompta));
	            			}
	            			
	            			//nombre de reglement différent
	            			parametres.put("NombreReglement", listeReglements.size());
	            			//Total affecté réel (sur les quittances)
	            			parametres.put("totalAffecte", totalAffecte);
	            			//Total des réglements
	            			parametres.put("totalReg", totalReg);
	            			
	            			//On récupère le répertoire
	        				String dir = DirDocGeneraux.Listes.name();	        		        
	        		        
	        		        // closeConnection ne ferme que la dernière connexion prise (compta)
	        		        connectMetier.close();

	        		        //On produit le PDF
	        		        String msg = ExportPDF.makePDF("ListeReglement", "ListeReglement",
	        		        		dir, listeReg, parametres);
	        		        
	        		        //On remet la sidebar au premier plan
	        		        Platform.runLater(new Runnable() {
	        		            // Platform.runLater queues the call on the JavaFX application
	        		            // thread, where changes to the window have to be made.
	        		            @Override
	        		            public void run() {
	        		            	sidebarController.stageLR.toFront();
	        		            }
	        		        });
	        		        
	        		        // msg is the value returned by makePDF and is passed on unchanged.
	        		        Tache.executePDF(msg);
	                    }
	                    catch (Exception e)
	                    {
	                    	//On affiche l'erreur
	                    	ExceptionManager.showException(e);
	                    }
	                    finally
	        			{
	        				// closeConnection closes the compta connection. connectMetier is
	        				// closed again here to cover an exception thrown before the close in
	        				// the try; JDBC makes close on an already closed Connection a no-op.
	        				connexionH2.closeConnection();
	        				if (connectMetier != null) connectMetier.close();
	        			}

						// true is returned whether or not the PDF was produced, because errors are
						// caught and shown above.
						return true;
	            	}
				};
                
				//On affiche l'attente
                Tache.pleaseWaitPDF(taskPDF);

            }
            catch (Exception e)
            {
                // Catches only failures raised while building the Task or handing it to
                // Tache.pleaseWaitPDF; errors inside call() are handled in call().
                ExceptionManager.showException(e);
            }
		}
    	
    }    
	
}

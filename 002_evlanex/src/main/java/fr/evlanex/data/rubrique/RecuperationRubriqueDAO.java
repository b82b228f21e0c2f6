/*
 * Copies the rubriques of the source Access base into the application's model as a background
 * JavaFX task. The constructor rebuilds the static list of rubrique numbers that are kept
 * unchanged and obtains the rubrique DAO. goRecup then returns a new, unstarted task whose call
 * reads every row of TRubrique and recreates only the rows whose number is absent from that list,
 * reporting progress row by row. A recreated rubrique of type G is also linked to a general
 * account, taken from the target chart of accounts if present, otherwise copied from the source
 * accounting base. Per-row outcomes are collected as text and published as one message at the end.
 */
package fr.evlanex.data.rubrique;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.data.access.Connexion;
import fr.evlanex.gestion.DAOFactories.DAOComptaFactory;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.rubrique.Rubrique;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javafx.concurrent.Task;

public class RecuperationRubriqueDAO{

    /**
     * Static and rebuilt by every constructor call, so each new instance replaces the list seen by
     * any other reader.
     */
    public static List<Integer> listeRubriquesIdentiques;
    private final DAO<Rubrique> myRubriqueDao;

    public RecuperationRubriqueDAO(){
        listeRubriquesIdentiques = new ArrayList<>();
        rubriquesIdentiques();
        myRubriqueDao = DAOFactory.getRubriqueDAO();
    }

    // Numéros de rubriques repris tels quels ; les autres sont recréés avec un numéro décalé de 100
    private void rubriquesIdentiques(){
        listeRubriquesIdentiques.add(1);
        listeRubriquesIdentiques.add(3);
        listeRubriquesIdentiques.add(4);
        listeRubriquesIdentiques.add(5);
        listeRubriquesIdentiques.add(9);
        listeRubriquesIdentiques.add(10);
        listeRubriquesIdentiques.add(11);
        listeRubriquesIdentiques.add(12);
        listeRubriquesIdentiques.add(14);
        listeRubriquesIdentiques.add(33);
        listeRubriquesIdentiques.add(35);
        listeRubriquesIdentiques.add(39);
        listeRubriquesIdentiques.add(40);
        listeRubriquesIdentiques.add(41);
        listeRubriquesIdentiques.add(43);
        listeRubriquesIdentiques.add(44);
        listeRubriquesIdentiques.add(49);
        listeRubriquesIdentiques.add(51);
        listeRubriquesIdentiques.add(52);
        listeRubriquesIdentiques.add(55);
        listeRubriquesIdentiques.add(56);
        listeRubriquesIdentiques.add(57);
        listeRubriquesIdentiques.add(58);
        listeRubriquesIdentiques.add(59);
        listeRubriquesIdentiques.add(63);
        listeRubriquesIdentiques.add(80);
        listeRubriquesIdentiques.add(81);
        listeRubriquesIdentiques.add(100);
    }

    /**
     * Each call builds a new task, since a JavaFX Task can run only once; the caller must run it
     * on its own thread.
     */
    public Task goRecup(){
        return new Task(){
            @Override
            protected Object call() throws Exception{
               
                PreparedStatement pstmtRubrique;
                PreparedStatement pstmtCompteRub;
                ResultSet rsRubrique;
                ResultSet rsCompteRub;

                String sqlRubrique = "SELECT * FROM TRubrique";
                String sqlCompteRub = "SELECT * FROM TPlanComptable "
                        + "WHERE Compte_General = ? AND Compte_Auxiliaire = ? ";
                String sqlCount = "SELECT COUNT(*) AS OCCURENCES FROM TRubrique";

                StringBuilder rubriquesRecrees = new StringBuilder();
                StringBuilder rubriquesRecuperees = new StringBuilder();

                // Try-with-resources closes the gestdata connection whether the loop succeeds or
                // throws.
                try (Connection con = Connexion.getCon("gestdata")) {
                    pstmtRubrique = con.prepareStatement(sqlRubrique);
                    rsRubrique = pstmtRubrique.executeQuery();
                    Statement stmt = con.createStatement();
                    ResultSet rsCount = stmt.executeQuery(sqlCount);
                    // The row count taken before the loop is the total for the progress bar.
                    int occurences = 0; 
                    if(rsCount.next())
                        occurences = rsCount.getInt("OCCURENCES");
                    
                    int cpt = 0; // Pour le cheminement de la barre de progression
                    updateProgress(cpt, occurences);
                    updateMessage("Récupération des rubriques en cours...");
                    while(rsRubrique.next()){
                        
                        int oldNumRub = rsRubrique.getInt("N°Rubrique");
                        // Example: old number 2 is absent from the list and is recreated as 102,
                        // while 3 is present and is only reported as recovered, with nothing
                        // written.
                        if(listeRubriquesIdentiques.contains(oldNumRub) == false){
                            Rubrique rubrique = new Rubrique();
                            rubrique.setNumProp(oldNumRub + 100);
                            rubrique.setLibProp(rsRubrique.getString("Libelle"));
                            // The type and sign columns are concatenated into a single code.
                            rubrique.setTypeProp(rsRubrique.getString("Type") + rsRubrique.getString("Signe"));
                            rubrique.setPourcentage(new BigDecimalCompta(rsRubrique.getDouble("Pourcentage_Rubrique")));
                            rubrique.setTauxTVA(new BigDecimalCompta(rsRubrique.getDouble("TauxTVA")));
                            rubrique.setMontantParDefaut(new BigDecimalCompta(rsRubrique.getDouble("Montant_Rubrique")));
                            // A true Quittance/Reddition flag becomes "R", false becomes "Q".
                            rubrique.setQuittanceOuReddition(rsRubrique.getBoolean("Quittance/Reddition")?"R":"Q");
                            // Only type G, after trimming and upper-casing so " g" also matches,
                            // gets an account; any other type, including null, gets account 0.
                            if(rsRubrique.getString("Type") != null && rsRubrique.getString("Type").trim().toUpperCase().equals("G")){
                                String compteGen = rsRubrique.getString("Compte_General");
                                String compteAux = rsRubrique.getString("Compte_Auxiliaire");
                                // The target chart is searched with the auxiliary code suffixed by
                                // "00", the same form used when the account is copied below.
                                PlanComptable compte = DAOComptaFactory.getPlanComptableDAO().find(compteGen, compteAux + "00");
                                DAO<PlanComptable> myPlanComptableDao = DAOComptaFactory.getPlanComptableDAO();
                                // If the account is not in the target, its row is read from
                                // cptdata with the unsuffixed codes, created in the target with
                                // the suffix, and linked; if the source has no such row, the
                                // account field is left unset.
                                if(compte == null){
                                    Connection conCompta = Connexion.getCon("cptdata");
                                    try{
                                        pstmtCompteRub = conCompta.prepareStatement(sqlCompteRub);
                                        pstmtCompteRub.setString(1, compteGen);
                                        pstmtCompteRub.setString(2, compteAux);
                                        rsCompteRub = pstmtCompteRub.executeQuery();
                                        if(rsCompteRub.next()){
                                            compte = new PlanComptable(  rsCompteRub.getString("Compte_General")
                                                    ,   rsCompteRub.getString("Compte_Auxiliaire") + "00" // Correction positionnement des derniers chiffres à 0
                                                    ,   rsCompteRub.getString("Type")
                                                    ,   rsCompteRub.getString("Libelle")
                                                    ,   rsCompteRub.getBoolean("LocataireObligatoire")
                                            );
                                            compte = myPlanComptableDao.create(compte);
                                            rubrique.setCompteGeneral(compte.getNumPlanComptable());
                                        }
                                    }
                                     catch (Exception ex) {
                                     // A failure here is written into the report and the loop goes
                                     // on, so the rubrique is still created without an account;
                                     // the finally block closes the cptdata connection opened for
                                     // this rubrique.
                                     ex.printStackTrace();
                                     rubriquesRecrees.append("\nN° ").append(oldNumRub).append(" : compte général non récupéré (").append(ex.getMessage()).append(").");
                                     } finally {
                                     conCompta.close();
                                     }
                                }
                                else{
                                    // An account already in the target is marked active and
                                    // persisted through activeCompte before it is linked.
                                    compte.setActif(true);
                                    DAOComptaFactory.getPlanComptableDAO().activeCompte(compte);
                                    rubrique.setCompteGeneral(compte.getNumPlanComptable());
                                }
                                    
                            }
                            else{
                                rubrique.setCompteGeneral(0);
                            }
                            // Every recreated rubrique receives the tax codes 999.
                            rubrique.setCodeImpots(999);
                            rubrique.setCodeImpotsSCI(999);
                            rubrique.setAugmenter(rsRubrique.getBoolean("Augmenter"));
                            rubrique.setIndemnites(rsRubrique.getBoolean("IndemninteOccupation"));
                            
                            // The object returned by create replaces the local one, and its text
                            // form is what the report shows.
                            rubrique = myRubriqueDao.create(rubrique);
                            rubriquesRecrees.append("\nN° ").append(oldNumRub).append(" recréée en ").append(rubrique);
                        }
                        else{
                            rubriquesRecuperees.append("\nN° ").append(oldNumRub).append(" récupéree.");
                        }
                        // The counter advances in both branches, so each source row moves the bar
                        // by one step out of occurences.
                        cpt ++;
                        updateProgress(cpt, occurences);
                    }
                    
                    // This single message carries the whole per-row report; the controller's
                    // listener appends it to its log.
                    updateMessage(rubriquesRecrees + "\n" + rubriquesRecuperees + "\nRécupération des rubriques terminée.");
                    // The bar is forced to full, and returning true ends the task in the succeeded
                    // state so the next step can start.
                    updateProgress(occurences, occurences);
                    return true;
                }
            }
        };
    }
}

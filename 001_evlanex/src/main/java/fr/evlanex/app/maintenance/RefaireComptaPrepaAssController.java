package fr.evlanex.app.maintenance;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.assurance.LignePreparationAssurance;
import fr.evlanex.gestion.assurance.LignePreparationAssuranceLot;
import fr.evlanex.gestion.assurance.ModeCalculContrat;
import fr.evlanex.gestion.assurance.PreparationAssurance;
import fr.evlanex.gestion.categorieCompte.ListeCategorieCompte;
import fr.evlanex.gestion.categorieJournal.ListeCategorieJournal;
import fr.evlanex.gestion.ecriture.Ecriture;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.rubrique.Rubrique;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;

/**
 * Regenerates the accounting entry of the insurance preparation chosen in cbxListe. It writes one
 * entry, and for each preparation line an owner debit, an optional fees line and an insurer
 * credit.
 */
public class RefaireComptaPrepaAssController {
    @FXML
    public ComboBox<PreparationAssurance> cbxListe;

    public void majComboBox(){
        cbxListe.setPrefWidth(Double.MAX_VALUE);

        // Every preparation is loaded once, and the list is not reloaded by refaireCompta.
        cbxListe.setItems(FXCollections.observableArrayList(DAOFactory.getPreparationAssuranceDAO().getListeObj()));
    }

    public void refaireCompta(){
        MyAlert myAlert = new MyAlert(Alert.AlertType.CONFIRMATION, "Voulez-vous regénérer la compta de cette préparation assurance ?", ButtonType.YES, ButtonType.NO);
        myAlert.showAndWait();
        if (myAlert.getResult() != ButtonType.YES) {
            return;
        }

        // With no preparation chosen, nothing is written and a warning is shown.
        if(cbxListe.getValue()  != null){
            // Running insurer total of all lines of the preparation; it feeds the single insurer
            // credit line written after the loop, as the preparation screens do.
            BigDecimalCompta montantAssureur = new BigDecimalCompta(BigDecimal.ZERO);

            PreparationAssurance myPreparationAssurance = cbxListe.getValue();
            Ecriture ecriture = new Ecriture();
            List<Rubrique> listeRubrique = new ArrayList<Rubrique>();

            //lecture du compte assureur
            PlanComptable planAssureur = DAOFactory.getPlanComptableDAO().find(myPreparationAssurance.getContrat().getAssureur());

            // Tenant-based contracts use per-tenant preparation lines in the AGL journal. Any
            // other mode uses per-lot lines in the ASSURANCESVACANCE journal.
            if(myPreparationAssurance.getContrat().getTypeContrat().getModeCalculContrat() == ModeCalculContrat.Locataire){
                //Je recupere la liste des LignePreparaAss en fonction de la preparationAss recherché
                List<LignePreparationAssurance> listeLignePreparationAssurances = DAOFactory.getPreparationAssuranceDAO().findLignesPreparationAssurance(myPreparationAssurance);
                //Je récupere le journal des assurances du locataire
                Journal journal = DAOFactory.getCategorieJournalDAO()
                        .findJournalFavoriByCategorie(ListeCategorieJournal.AGL);

                //Creation de l'ecriture de recreation
                ecriture.setLib(myPreparationAssurance.getContrat().getTypeContrat().getLibelle() + " pour " + myPreparationAssurance.getMoisToString() + " " + myPreparationAssurance.getAnnee());
                // Both dates are today, not the preparation month. The month and year appear only
                // in the label.
                ecriture.setDateEcriture(LocalDate.now());
                ecriture.setDateSaisie(LocalDate.now());
                ecriture.setLeJournal(journal);
                ecriture.setAction("PREPASS");
                // The lines below point at the object returned by create, not the unsaved one.
                ecriture = DAOFactory.getEcritureDAO().create(ecriture);

                //Selectionne dans le contrat la rubrique quon envoie dans les ecritures detaillées
                //Si rubrique null on n'envoie pas de rubrique
                //Creation de la liste de rubriques
                if (myPreparationAssurance.getContrat().getTypeContrat().getRubrique() != null) {
                    // All lines share this list. It stays empty when the contract type has no
                    // rubrique.
                    listeRubrique.add(myPreparationAssurance.getContrat().getTypeContrat().getRubrique());
                }
                //Parcours de la liste de lignePreparationAssurance
                for (LignePreparationAssurance ligne : listeLignePreparationAssurances) {
                    //Lecture du compte proprietaire et creation de la ligne ecriture du proprietaire (débit montant proprietaire, crédit 0)
                    PlanComptable planProprio = DAOFactory.getPlanComptableDAO().find(ligne.getProprietaire());
                    LigneEcritureDetaillee ligneEcritureProprio = new LigneEcritureDetaillee();
                    ligneEcritureProprio.setLePlanComptable(planProprio);
                    ligneEcritureProprio.setMontantDebit(ligne.getMontantProprietaire());
                    ligneEcritureProprio.setMontantCredit(new BigDecimalCompta(BigDecimal.ZERO));
                    ligneEcritureProprio.setLib(ecriture.getLib());
                    ligneEcritureProprio.setLesRubriques(listeRubrique);
                    ligneEcritureProprio.setLecriture(ecriture);
                    ligneEcritureProprio.setNumCopro(ligne.getLot().getNumeroCopro());
                    ligneEcritureProprio.setLeLocataire(ligne.getLocataire());
                    DAOFactory.getLigneEcritureDAO().create(ligneEcritureProprio);


                    //Comparaison des taux
                    //Si proportion proprietaire et locataire on crée une ligne d'écriture au compte de l'assureur pour le montant assrueur;
                    BigDecimalCompta tauxProp = DAOFactory.getLocataireContratDAO().getTaux(ligne.getLocataire(), myPreparationAssurance.getContrat());
                    // Fees lines are written only when the contract amount differs from this
                    // tenant's rate. An equal rate only adds the insurer part to the total.
                    if (myPreparationAssurance.getContrat().getMontant().compareTo(tauxProp) != 0) {
                        //Sinon on cree deux nouvelles ecritures pour la part assureur et honoraires
                        BigDecimalCompta montantHono = new BigDecimalCompta(BigDecimal.ZERO);

                        // Both paths give the same fees amount, owner part minus insurer part. For
                        // example, owner 120 and insurer 100 give fees of 20.
                        if (myPreparationAssurance.getContrat().getPourcentage()) {
                            // On ajoute le montant partie assureur au montant total assureur
                            montantAssureur = montantAssureur.add(ligne.getMontantAssureur());
                            montantHono = ligne.getMontantProprietaire().subtract(ligne.getMontantAssureur());
                        } else {
                            // On ajoute le montant part assureur au montant total assureur
                            montantAssureur = montantAssureur.add(ligne.getMontantAssureur());
                            montantHono = montantHono.add(ligne.getMontantProprietaire().subtract(ligne.getMontantAssureur()));
                        }
                        //Creation de la ligne écriture des honoraires
                        LigneEcritureDetaillee ligneEcritureHono = new LigneEcritureDetaillee();
                        ligneEcritureHono.setLecriture(ecriture);

                        // A contract amount below the tenant rate credits the fees. Otherwise the
                        // fees are debited as an absolute value, so owner 90 and insurer 100 give
                        // a debit of 10.
                        if (myPreparationAssurance.getContrat().getMontant().compareTo(tauxProp) < 0)  {
                            ligneEcritureHono.setMontantCredit(montantHono);
                            ligneEcritureHono.setMontantDebit(new BigDecimalCompta(BigDecimal.ZERO));
                        } else {
                            ligneEcritureHono.setMontantCredit(new BigDecimalCompta(BigDecimal.ZERO));
                            ligneEcritureHono.setMontantDebit(new BigDecimalCompta(montantHono.abs()));
                        }
                        // Fees go to the favourite account of the HONORAIRESASSURANCES category,
                        // which is looked up again for each line.
                        ligneEcritureHono.setLePlanComptable(DAOFactory.getCategorieCompteDAO()
                                .findPlanComptableFavoriByCategorie(ListeCategorieCompte.HONORAIRESASSURANCES));
                        ligneEcritureHono.setLesRubriques(listeRubrique);
                        ligneEcritureHono.setLib(ecriture.getLib() + " Honoraires Assurances ");

                        DAOFactory.getLigneEcritureDAO().create(ligneEcritureHono);
                    } else {
                        montantAssureur = montantAssureur.add(ligne.getMontantAssureur());
                    }
                    //fin parcours des LignePreparationAssurance
                }
                //CAS 2
                //Creation de la ligneEcriture du compte Assureur : une seule ligne pour le total
                LigneEcritureDetaillee ligneEcritureAssureur = new LigneEcritureDetaillee();
                ligneEcritureAssureur.setLePlanComptable(planAssureur);
                ligneEcritureAssureur.setMontantCredit(montantAssureur);
                ligneEcritureAssureur.setMontantDebit(new BigDecimalCompta(BigDecimal.ZERO));
                ligneEcritureAssureur.setLib(ecriture.getLib());
                ligneEcritureAssureur.setLesRubriques(listeRubrique);
                ligneEcritureAssureur.setLecriture(ecriture);
                DAOFactory.getLigneEcritureDAO().create(ligneEcritureAssureur);
            }else{//DEBUT ASSURANCE VACANCE
                //Je recupere la liste des LignePreparaAss en fonction de la preparationAss recherché
                List<LignePreparationAssuranceLot> listeLignePreparationAssurancesLot = DAOFactory.getPreparationAssuranceDAO().findLignesPreparationAssuranceLot(myPreparationAssurance);
                //Je récupere le journal des assurances Vacance
                Journal journalVac = DAOFactory.getCategorieJournalDAO()
                        .findJournalFavoriByCategorie(ListeCategorieJournal.ASSURANCESVACANCE);

                //Creation de l'ecriture de recreation
                ecriture.setLib(myPreparationAssurance.getContrat().getTypeContrat().getLibelle() + " pour " + myPreparationAssurance.getMoisToString() + " " + myPreparationAssurance.getAnnee());
                ecriture.setDateEcriture(LocalDate.now());
                ecriture.setDateSaisie(LocalDate.now());
                ecriture.setLeJournal(journalVac);
                ecriture.setAction("PREPASS");
                ecriture = DAOFactory.getEcritureDAO().create(ecriture);

                //Selectionne dans le contrat la rubrique quon envoie dans les ecritures detaillées
                //Si rubrique null on n'envoie pas de rubrique
                //Creation de la liste de rubriques
                if (myPreparationAssurance.getContrat().getTypeContrat().getRubrique() != null) {
                    listeRubrique.add(myPreparationAssurance.getContrat().getTypeContrat().getRubrique());
                }

                //Parcours de la liste de lignePreparationAssurance Lot
                for (LignePreparationAssuranceLot ligne : listeLignePreparationAssurancesLot) {
                    //Lecture du compte proprietaire et creation de la ligne ecriture du proprietaire (débit montant proprietaire, crédit 0)
                    PlanComptable planProprio = DAOFactory.getPlanComptableDAO().find(ligne.getLot().getLeProprietaire());
                    LigneEcritureDetaillee ligneEcritureProprio = new LigneEcritureDetaillee();
                    ligneEcritureProprio.setLePlanComptable(planProprio);
                    ligneEcritureProprio.setMontantDebit(ligne.getMontantProprietaire());
                    ligneEcritureProprio.setMontantCredit(new BigDecimalCompta(BigDecimal.ZERO));
                    ligneEcritureProprio.setLib(ecriture.getLib());
                    ligneEcritureProprio.setLesRubriques(listeRubrique);
                    ligneEcritureProprio.setLecriture(ecriture);
                    ligneEcritureProprio.setNumCopro(ligne.getLot().getNumeroCopro());
                    DAOFactory.getLigneEcritureDAO().create(ligneEcritureProprio);


                    //Comparaison des taux
                    //Si proportion proprietaure identique au taux assureur(liste d'assurance dans lot) on crée une ligne d'écriture au compte de l'assureur pour le montant assureur;
                    // On ajoute le montant part assureur au montant total assureur
                    montantAssureur = montantAssureur.add(ligne.getMontantAssureur());
                    // Amounts are compared directly here, not rates. Equal owner and insurer parts
                    // write no fees line.
                    if (!ligne.getMontantAssureur().equals(ligne.getMontantProprietaire())) {
                        //Sinon on cree deux nouvelles ecritures pour la part assureur et honoraires
                        //Creation de la ligne écriture des honoraires
                        LigneEcritureDetaillee ligneEcritureHono = new LigneEcritureDetaillee();
                        ligneEcritureHono.setLecriture(ecriture);

                        // An owner part above the insurer part credits the difference to fees,
                        // otherwise the difference is debited. For example, owner 50 and insurer
                        // 60 give a debit of 10.
                        if (ligne.getMontantAssureur().compareTo(ligne.getMontantProprietaire()) == -1)  {
                            BigDecimalCompta montantHono = ligne.getMontantProprietaire().subtract(ligne.getMontantAssureur());
                            ligneEcritureHono.setMontantCredit(montantHono);
                            ligneEcritureHono.setMontantDebit(new BigDecimalCompta(BigDecimal.ZERO));

                        } else {
                            BigDecimalCompta montantHono = ligne.getMontantAssureur().subtract(ligne.getMontantProprietaire());
                            ligneEcritureHono.setMontantCredit(new BigDecimalCompta(BigDecimal.ZERO));
                            ligneEcritureHono.setMontantDebit(new BigDecimalCompta(montantHono));
                        }

                        //On appelle les Honoraires assurances
                        ligneEcritureHono.setLePlanComptable(DAOFactory.getCategorieCompteDAO()
                                .findPlanComptableFavoriByCategorie(ListeCategorieCompte.HONORAIRESASSURANCES));

                        ligneEcritureHono.setLesRubriques(listeRubrique);
                        ligneEcritureHono.setLib(ecriture.getLib() + " Honoraires Assurances ");

                        DAOFactory.getLigneEcritureDAO().create(ligneEcritureHono);
                    }

                    //Enregistrer dans la table LignePreparationAssuranceLot
                    DAOFactory.getPreparationAssuranceDAO().createLignePreparationAssuranceLot(ligne);
                    //FIN parcours des LignePreparationAssurance
                }
                //CAS 2
                //Creation de la ligneEcriture du compte Assureur : une seule ligne pour le total
                LigneEcritureDetaillee ligneEcritureAssureur1 = new LigneEcritureDetaillee();
                ligneEcritureAssureur1.setLePlanComptable(planAssureur);
                ligneEcritureAssureur1.setMontantCredit(montantAssureur);
                ligneEcritureAssureur1.setMontantDebit(new BigDecimalCompta(BigDecimal.ZERO));
                ligneEcritureAssureur1.setLib(ecriture.getLib());
                ligneEcritureAssureur1.setLesRubriques(listeRubrique);
                ligneEcritureAssureur1.setLecriture(ecriture);
                DAOFactory.getLigneEcritureDAO().create(ligneEcritureAssureur1);
            }
        }else{
            MyAlert myAlert1 = new MyAlert(Alert.AlertType.WARNING, "Aucune préparation assurance n'est sélectionnée", ButtonType.OK, ButtonType.CLOSE);
            myAlert1.showAndWait();
        }

    }
}

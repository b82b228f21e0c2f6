package fr.evlanex.app.commons;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.ecriture.Ecriture;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.ligneEcriture.LigneEcriture;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;
import fr.evlanex.gestion.operationComptable.OperationComptable;

import java.math.BigDecimal;
import java.util.List;

/**
 * Classe qui va permettre de générer les écritures comptables d'une opération donnée.
 * @param <T> Correspond à la classe de la valeur qui entraine l'écriture comptable
 * @param <E> Correspond à la classe d'une autre valeur qui entraine l'écriture comptable (différente de celle de l'entête)
 */
public abstract class ComptaController<T,E> {
    
    /**
     * L'écriture comptable générée
     */
    protected Ecriture myEcriture = new Ecriture();
    
    /**
     * Libellé du traitement
     */
    protected String libelle;
    
    protected DAO<Journal> myJournalDao = DAOFactory.getJournalDAO();
    
    protected DAO<LigneEcriture> myLigneEcritureDao = DAOFactory.getLigneEcritureDAO();
    
    /**
     * Méthode qui génère une écriture comptable
     * @param t un objet de la classe de type T 
     */
    public abstract void genererEcritureComptableCreation(T t);
    
    /**
     * Méthode qui génère une écriture comptable si l'objet a été modifié
     * @param t un objet de la classe de type T 
     */
    public abstract void genererEcritureComptableModification(T t);
    
    /**
     * Méthode qui génère une écriture comptable
     * @param t un objet de la classe de type T 
     * @param e un objet de la classe de type E 
     */
    public abstract void genererEcritureComptableCreationLigne(T t, E e);
    
    /**
     * Méthode qui génère une écriture comptable si l'objet a été modifié
     * @param t un objet de la classe de type T 
     * @param e un objet de la classe de type E 
     */
    public abstract void genererEcritureComptableModificationLigne(T t, E e);
    
    /**
     * Méthode qui génère une écriture de contre passation
     * @param ancienneEcriture écriture à annuler
     * @param libelle préfixe ajouté aux libellés de l'écriture et de ses lignes
     */
    protected void genererEcritureComptableInverse(Ecriture ancienneEcriture, String libelle){
        // The reversal keeps the old entry's journal and date. Its action code is the old one with
        // "A" in front, and its label is the given prefix, a space, then the old label.
        Ecriture ecritureInverse = OperationComptable.genererEcriture(ancienneEcriture.getLeJournal(),"A"+ancienneEcriture.getAction(),libelle+" "+ancienneEcriture.getLib(),ancienneEcriture.getDateEcriture());
        // The lines are reloaded through DAOFactory by entry number rather than through the
        // myLigneEcritureDao field.
        List<LigneEcritureDetaillee> listeLignesAncienneEcriture = DAOFactory.getLigneEcritureDAO().getListeLEDByEcr(ancienneEcriture.getNum());
        for(LigneEcritureDetaillee ancienneLigne : listeLignesAncienneEcriture){
            
            // A line whose credit equals zero is treated as a debit line and reposted with its
            // debit amount and the flag true. Any other line is reposted with its credit amount
            // and the flag false. A line with both sides at zero takes this first branch with a
            // zero amount.
            if(ancienneLigne.getMontantCredit().compareTo(new BigDecimalCompta(BigDecimal.ZERO))==0){
                OperationComptable.genererLigneEcritureDetaillee(ecritureInverse, ancienneLigne.getMontantDebit(), libelle+" "+ancienneLigne.getLib(), ancienneLigne.getLePlanComptable(), ancienneLigne.getLeLocataire(), true);
            }
            else{
                OperationComptable.genererLigneEcritureDetaillee(ecritureInverse, ancienneLigne.getMontantCredit(), libelle+" "+ancienneLigne.getLib(), ancienneLigne.getLePlanComptable(), ancienneLigne.getLeLocataire(), false);
            }


        }
        
    }
    
    public Ecriture getMyEcriture() {
        return myEcriture;
    }
    
    
}

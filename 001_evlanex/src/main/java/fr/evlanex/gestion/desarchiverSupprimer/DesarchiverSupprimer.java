/*
 * Wraps one archived record of any type with a JavaFX boolean flag, so the record can be shown as
 * a tickable row in a table. The table's checkbox cells bind to the flag through selectedProperty,
 * and the unarchive and delete actions read it back through isSelected. The row label comes from
 * affichage, which picks the record's own affichage method by testing its runtime type.
 */
package fr.evlanex.gestion.desarchiverSupprimer;

import fr.evlanex.gestion.caution.Caution;
import fr.evlanex.gestion.fournisseur.Fournisseur;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.personne.Personne;
import fr.evlanex.gestion.proprietaire.Proprietaire;

import javafx.beans.property.SimpleBooleanProperty;

public class DesarchiverSupprimer {

    /**
     * Starts unticked. The checkbox cells bind to this property, so a tick in the table and
     * setSelected change the same value.
     */
    protected SimpleBooleanProperty selected = new SimpleBooleanProperty(false);
    
    /**
     * Typed as Object so that one wrapper class can carry owners, tenants, lots, suppliers,
     * contacts and guarantors; callers cast it back according to the chosen type.
     */
    private Object obj;

    //Constructeurs
    public DesarchiverSupprimer(Object obj){
        this.obj = obj;
    }

    /**
     * @return the obj
     */
    public Object getObj() {
        return obj;
    }

    /**
     * @param obj the obj to set
     */
    public void setObj(Object obj) {
        this.obj = obj;
    }

    /**
     * @return the selected
     */
    public boolean isSelected() {
        return selected.get();
    }

    /**
     * @param selected the selected to set
     */
    public void setSelected(boolean selected) {
        this.selected.set(selected);
    }

    /**
     * @return the selected
     */
    public SimpleBooleanProperty selectedProperty() {
        return selected;
    }
    
    
    /**
     * Returns the label of the wrapped record, or an empty string when no tested type matches,
     * which includes a null obj because instanceof is false for null.
     */
    public String affichage(){
        String affichage="";
        
        // The tests are independent ifs, not else-ifs, so when an object passes several of them,
        // the last matching branch sets the result.
        if (getObj() instanceof Proprietaire){
            Proprietaire myProprio = (Proprietaire) obj;
            affichage=myProprio.affichage();
        }
        if (getObj() instanceof Locataire){
            Locataire myLoc = (Locataire) obj;
            affichage=myLoc.affichage();
        }      
        if (getObj() instanceof Lot){
            Lot myLot = (Lot) obj;
            affichage=myLot.affichage();
        }
        if (getObj() instanceof Fournisseur){
            Fournisseur myFou = (Fournisseur) obj;
            affichage=myFou.affichage();
        }
        if (getObj() instanceof Personne){
            Personne myContact = (Personne) obj;
            affichage=myContact.affichage();
        }
        if (getObj() instanceof Locataire){
            Locataire myColoc= (Locataire) obj;
            affichage=myColoc.affichage();
        }
        if (getObj() instanceof Caution){
            Caution myCaution = (Caution) obj;
            affichage=myCaution.affichage();
        }
        if (getObj() instanceof Proprietaire){
            Proprietaire myIndiv = (Proprietaire) obj;
            affichage=myIndiv.affichage();
        }
        
        return affichage;
    }
    
    


}

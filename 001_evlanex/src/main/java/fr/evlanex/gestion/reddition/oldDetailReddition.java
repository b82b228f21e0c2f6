/*
 * Groups one tenant's and one lot's entries within a statement: manual statement lines and
 * detailed accounting entry lines, held in two separate lists. Spending and income totals are
 * summed across both lists. Equality rests on the tenant and lot numbers alone. Serialization is
 * custom: the tenant and lot are written as flat field values and rebuilt as new objects on read,
 * so writeObject and readObject must keep the same order. clone copies each line but shares the
 * tenant and lot.
 */
package fr.evlanex.gestion.reddition;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.parametre.Qualite;
import fr.evlanex.gestion.parametre.TypeLot;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class oldDetailReddition implements Serializable {
    
    /**
     * Not part of equals, hashCode, toString or the serialized form.
     */
    private int num;
    private Locataire leLocataire;
    private Lot leLot;
    private List<oldLigneReddition> lesLignesReddition;
    private List<LigneEcritureDetaillee> lesLignesEcritureDetaillee;    

    /**
     * Constructeurs
     */
    
    public oldDetailReddition() {
        this.lesLignesReddition = new ArrayList();
        this.lesLignesEcritureDetaillee = new ArrayList();
    }
    
    public oldDetailReddition(Locataire leLocataire,Lot leLot) {
        this.leLocataire = leLocataire;
        this.leLot = leLot;
        this.lesLignesReddition = new ArrayList();
        this.lesLignesEcritureDetaillee = new ArrayList();
    }
    
    /**
     * Getter et Setter
     */
    
    public Locataire getLeLocataire() {
        return leLocataire;
    }

    public void setLeLocataire(Locataire leLocataire) {
        this.leLocataire = leLocataire;
    }

    public Lot getLeLot() {
        return leLot;
    }

    public void setLeLot(Lot leLot) {
        this.leLot = leLot;
    }

    public List<oldLigneReddition> getLesLignesReddition() {
        return lesLignesReddition;
    }

    /**
     * Replaces the list reference itself; later additions go into whatever list is passed, so
     * passing null makes addLigneReddition and the totals fail.
     */
    public void setLesLignesReddition(List<oldLigneReddition> lesLignesReddition) {
        this.lesLignesReddition = lesLignesReddition;
    }
    
    public void addLigneReddition(oldLigneReddition laOldLigneReddition) {
        this.lesLignesReddition.add(laOldLigneReddition);
    }

    public List<LigneEcritureDetaillee> getLesLignesEcritureDetaillee() {
        return lesLignesEcritureDetaillee;
    }

    public void setLesLignesEcritureDetaillee(List<LigneEcritureDetaillee> lesLignesEcritureDetaillee) {
        this.lesLignesEcritureDetaillee = lesLignesEcritureDetaillee;
    }
    
    public void addLigneEcritureDetaillee(LigneEcritureDetaillee laLigneEcritureDetaillee) {
        this.lesLignesEcritureDetaillee.add(laLigneEcritureDetaillee);
    }
    
    /**
     * Starts at zero and adds each manual line's spending amount, then each entry line's debit.
     * Example: manual lines of 100 and 50 plus one entry with a debit of 20 give 170. Both lists
     * empty gives 0.
     */
    public BigDecimalCompta getMontantDepense() {
        BigDecimalCompta montantDepense = new BigDecimalCompta(BigDecimal.ZERO);
        for (oldLigneReddition laOldLigneReddition : this.lesLignesReddition) {
            montantDepense = montantDepense.add(laOldLigneReddition.getMontantDepense());
        }
        for (LigneEcritureDetaillee laLigneEcritureDetaillee : this.lesLignesEcritureDetaillee) {
            montantDepense = montantDepense.add(laLigneEcritureDetaillee.getMontantDebit());
        }
        return montantDepense;
    }
    
    /**
     * Mirror of getMontantDepense, using each manual line's income amount and each entry line's
     * credit.
     */
    public BigDecimalCompta getMontantRecette() {
        BigDecimalCompta montantRecette = new BigDecimalCompta(BigDecimal.ZERO);
        for (oldLigneReddition laOldLigneReddition : this.lesLignesReddition) {
            montantRecette = montantRecette.add(laOldLigneReddition.getMontantRecette());
        }
        for (LigneEcritureDetaillee laLigneEcritureDetaillee : this.lesLignesEcritureDetaillee) {
            montantRecette = montantRecette.add(laLigneEcritureDetaillee.getMontantCredit());
        }
        return montantRecette;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
    
    /**
     * Methode
     */

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        final oldDetailReddition other = (oldDetailReddition) obj;
        if (other.getLeLocataire().getNum() != this.getLeLocataire().getNum()) return false;
        if (other.getLeLot().getNum() != this.getLeLot().getNum()) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 67 * hash + Objects.hashCode(this.leLocataire);
        hash = 67 * hash + Objects.hashCode(this.leLot);
        return hash;
    }

    @Override
    public String toString() {
        return "\n -- oldDetailReddition{" + "leLocataire=" + leLocataire + ", leLot=" + leLot + ", lesLignesReddition=" + lesLignesReddition + '}';
    }

    /**
     * Writes fields in a fixed order: tenant number, code, last name, first name and its quality
     * (number, short and long label), then lot number, code, condominium number, three address
     * lines, postcode, city and lot type (number, label), then both line lists as objects.
     * writeUTF rejects null, so each of these strings must be non-null, and the tenant, lot,
     * quality and lot type must all be set.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeInt(this.leLocataire.getNum());
        out.writeUTF(this.leLocataire.getCode());
        out.writeUTF(this.leLocataire.getNom());
        out.writeUTF(this.leLocataire.getPrenom());
        out.writeInt(this.leLocataire.getQualite().getNum());
        out.writeUTF(this.leLocataire.getQualite().getLib());
        out.writeUTF(this.leLocataire.getQualite().getLibLong());      
        
        out.writeInt(this.leLot.getNum());
        out.writeUTF(this.leLot.getCode());
        out.writeUTF(this.leLot.getNumeroCopro());
        out.writeUTF(this.leLot.getAdresse1());
        out.writeUTF(this.leLot.getAdresse2());
        out.writeUTF(this.leLot.getAdresse3());
        out.writeUTF(this.leLot.getCP());
        out.writeUTF(this.leLot.getVille());
        out.writeInt(this.leLot.getLeTypeLot().getNum());
        out.writeUTF(this.leLot.getLeTypeLot().getLib());      
        
        out.writeObject(this.lesLignesReddition);
        out.writeObject(this.lesLignesEcritureDetaillee);
    }  
  
    /**
     * Reads values in exactly the order writeObject wrote them; reordering either method alone
     * misaligns every later value. Tenant, quality, lot and lot type come back as new objects
     * holding only the written fields.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {  
        this.leLocataire = new Locataire();
        this.leLocataire.setNum(in.readInt());
        this.leLocataire.setCode(in.readUTF());
        this.leLocataire.setNom(in.readUTF());
        this.leLocataire.setPrenom(in.readUTF());
        Qualite laQua = new Qualite(in.readInt(),in.readUTF(),in.readUTF());
        this.leLocataire.setQualite(laQua);
        
        this.leLot = new Lot();
        this.leLot.setNum(in.readInt());
        this.leLot.setCode(in.readUTF());
        this.leLot.setNumeroCopro(in.readUTF());
        this.leLot.setAdresse1(in.readUTF());
        this.leLot.setAdresse2(in.readUTF());
        this.leLot.setAdresse3(in.readUTF());
        this.leLot.setCP(in.readUTF());
        this.leLot.setVille(in.readUTF());
        TypeLot leTLot = new TypeLot(in.readInt(),in.readUTF());
        this.leLot.setLeTypeLot(leTLot);   
        
        this.lesLignesReddition = (List<oldLigneReddition>) in.readObject();
        this.lesLignesEcritureDetaillee = (List<LigneEcritureDetaillee>) in.readObject();
    }

    /**
     * The new detail starts with empty lists from the default constructor; each line is then
     * cloned into them. Tenant and lot are the same object references as in the source, so edits
     * to them show in both details.
     */
    @Override
    public oldDetailReddition clone() {
        oldDetailReddition detail = new oldDetailReddition();   
        detail.setNum(this.getNum());
        detail.setLeLocataire(this.getLeLocataire());
        detail.setLeLot(this.getLeLot());
        detail.setLesLignesEcritureDetaillee(new ArrayList());
        for (oldLigneReddition ligneRedd : this.getLesLignesReddition()) {
            detail.getLesLignesReddition().add(ligneRedd.clone());
        }
        detail.setLesLignesEcritureDetaillee(new ArrayList());
        for (LigneEcritureDetaillee led : this.getLesLignesEcritureDetaillee()) {
            detail.getLesLignesEcritureDetaillee().add(led.clone());
        }
        return detail;
    }
    
}

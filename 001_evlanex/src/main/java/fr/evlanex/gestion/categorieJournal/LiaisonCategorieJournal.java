/*
 * Holds one link between a journal and a journal category, with a flag telling whether that
 * journal is the category's favourite. Equality and hashing combine all three fields, so the same
 * journal and category with different favourite flags count as different links.
 */
package fr.evlanex.gestion.categorieJournal;

import fr.evlanex.gestion.journal.Journal;

import java.util.Objects;

public class LiaisonCategorieJournal {
    
    private Journal leJournal;
    private CategorieJournal laCategorieJournal;
    private boolean favori;

    /**
     * Starts with empty Journal and CategorieJournal objects rather than null, so getters and
     * toString can be called on a fresh link.
     */
    public LiaisonCategorieJournal(){
        this.leJournal = new Journal();
        this.laCategorieJournal = new CategorieJournal();
    }

    public LiaisonCategorieJournal(Journal leJournal, CategorieJournal laCategorieJournal, boolean favori) {
        this.leJournal = leJournal;
        this.laCategorieJournal = laCategorieJournal;
        this.favori = favori;
    }

    /**
     * Leaves favori at its default value, false.
     */
    public LiaisonCategorieJournal(Journal leJournal, CategorieJournal laCategorieJournal) {
        this.leJournal = leJournal;
        this.laCategorieJournal = laCategorieJournal;
    }

    public Journal getLeJournal() {
        return leJournal;
    }

    public void setLeJournal(Journal leJournal) {
        this.leJournal = leJournal;
    }

    public CategorieJournal getLaCategorieJournal() {
        return laCategorieJournal;
    }

    public void setLaCategorieJournal(CategorieJournal laCategorieJournal) {
        this.laCategorieJournal = laCategorieJournal;
    }

    public boolean isFavori() {
        return favori;
    }

    public void setFavori(boolean favori) {
        this.favori = favori;
    }

    @Override
    public String toString() {
        // Delegates to the journal's label and the category's label, so it throws
        // NullPointerException if either field was set to null.
        return this.leJournal.getLib() +" appartient à "+ this.laCategorieJournal.getLibelle() +" Favori : "+ this.favori ;
    }

    @Override
    public int hashCode() {
        // Each field is folded in with multiplier 67, starting from seed 5; Objects.hashCode gives
        // 0 for null. Example: both objects null and favori true gives 5*67 = 335, then 335*67 =
        // 22445, then 22445*67 + 1 = 1503816.
        int hash = 5;
        hash = 67 * hash + Objects.hashCode(this.leJournal);
        hash = 67 * hash + Objects.hashCode(this.laCategorieJournal);
        hash = 67 * hash + (this.favori ? 1 : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final LiaisonCategorieJournal other = (LiaisonCategorieJournal) obj;
        // The flag is compared first as the cheapest check; the journal and the category are then
        // compared with their own equals.
        if (this.favori != other.favori) {
            return false;
        }
        if (!Objects.equals(this.leJournal, other.leJournal)) {
            return false;
        }
        if (!Objects.equals(this.laCategorieJournal, other.laCategorieJournal)) {
            return false;
        }
        return true;
    }
    
} // LiaisonCategorieJournal

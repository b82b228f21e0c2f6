/*
 * Describes a kind of text: a number, a label and the set of merge-field groups that apply to it.
 * setObjet passes a domain object to every group whose class accepts it, and setObjets repeats
 * this for each object in a list. Equality uses only the number and the label, and toString
 * returns the label, which is what the combo box shows.
 */
package fr.evlanex.app.texte;

import fr.evlanex.app.champDeFusion.GroupeChampDeFusion;

import java.util.List;
import java.util.Set;

/**
 * Modèle de l'entity TypeTexte
 */
public class TypeTexte
{
    private int num;
    private String libelle;

    private Set<GroupeChampDeFusion> groupesChampDeFusions;

    public int getNum()
    {
        return num;
    }

    public void setNum(int num)
    {
        this.num = num;
    }

    public String getLibelle()
    {
        return libelle;
    }

    public void setLibelle(String libelle)
    {
        this.libelle = libelle;
    }

    public Set<GroupeChampDeFusion> getGroupesChampDeFusions()
    {
        return groupesChampDeFusions;
    }

    public void setGroupesChampDeFusions(Set<GroupeChampDeFusion> groupesChampDeFusions)
    {
        this.groupesChampDeFusions = groupesChampDeFusions;
    }

    /**
     * Uses Class.isInstance, so an object goes to every group whose class it matches, subclasses
     * included. Two groups can both receive it, and an object that matches no group is ignored.
     * The group set must be non-null.
     */
    public void setObjet(Object objet)
    {
        for(GroupeChampDeFusion groupe : this.groupesChampDeFusions)
        {
            if(groupe.getLaClasse().isInstance(objet))
            {
                groupe.setObjet(objet);
            }
        }
    }

    public void setObjets(List<Object> listeObjets)
    {
        for(Object objet : listeObjets)
        {
            setObjet(objet);
        }
    }

    /**
     * Ignores the group set and dereferences libelle, so the label must be set.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TypeTexte typeTexte = (TypeTexte) o;

        if (num != typeTexte.num) return false;
        return libelle.equals(typeTexte.libelle);
    }

    @Override
    public int hashCode()
    {
        int result = num;
        result = 31 * result + libelle.hashCode();
        return result;
    }

    @Override
    public String toString()
    {
        return libelle;
    }
}

/*
 * Holds one HTML text of a given TypeTexte together with the merge fields that can be inserted
 * into it. The merge-field list is not stored with the text: loadListeChampDeFusion rebuilds it
 * from the groups of the text's type, so typeTexte must be set before calling it. Equality,
 * hashing and display all rest on the number, the HTML content and the type.
 */
package fr.evlanex.app.texte;

import fr.evlanex.app.champDeFusion.ChampDeFusion;
import fr.evlanex.app.champDeFusion.GroupeChampDeFusion;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;

/**
 * Modèle de l'entity Texte
 */
public class Texte
{
    private int num;
    private String texte;
    private TypeTexte typeTexte;

    private List<ChampDeFusion> listeChampDeFusion = new ArrayList<>();

    public int getNum()
    {
        return num;
    }

    public void setNum(int num)
    {
        this.num = num;
    }

    public String getTexte()
    {
        return texte;
    }

    /**
     * Jsoup parses the stored HTML and keeps only its text content, so "<p>Bonjour <b>X</b></p>"
     * yields "Bonjour X".
     */
    public String getTexteNoHTML()
    {
        return Jsoup.parse(texte).text();
    }

    public void setTexte(String texte)
    {
        this.texte = texte;
    }

    public TypeTexte getTypeTexte()
    {
        return typeTexte;
    }

    public void setTypeTexte(TypeTexte typeTexte)
    {
        this.typeTexte = typeTexte;
    }

    /**
     * Appends without clearing, so a second call on the same object adds every field again;
     * typeTexte and its group set must be non-null.
     */
    public void loadListeChampDeFusion()
    {
        for(GroupeChampDeFusion groupeChampDeFusion : this.getTypeTexte().getGroupesChampDeFusions())
        {
            this.listeChampDeFusion.addAll(groupeChampDeFusion.getChampsDeFusion());
        }
    }

    public List<ChampDeFusion> getListeChampDeFusion()
    {
        return listeChampDeFusion;
    }

    public void setListeChampDeFusion(List<ChampDeFusion> listeChampDeFusion)
    {
        this.listeChampDeFusion = listeChampDeFusion;
    }

    /**
     * Dereferences texte and typeTexte directly, so both must be set on this object before
     * comparing.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Texte texte1 = (Texte) o;

        if (num != texte1.num) return false;
        if (!texte.equals(texte1.texte)) return false;
        return typeTexte.equals(texte1.typeTexte);
    }

    /**
     * Built from the same three fields as equals, which keeps equal texts in the same hash bucket.
     */
    @Override
    public int hashCode()
    {
        int result = num;
        result = 31 * result + texte.hashCode();
        result = 31 * result + typeTexte.hashCode();
        return result;
    }

    @Override
    public String toString()
    {
        return texte;
    }
}

package fr.evlanex.app.champDeFusion;

import java.util.ArrayList;
import java.util.List;

/**
 * Groupe de champs de fusion (table T_GROUPECHAMPDEFUSION_GCF) : les champs tires d'une meme
 * classe metier (laClasse), par exemple le locataire ou le lot. Les types de texte qui l'utilisent
 * sont lies par T_TYPETEXTEGROUPE_TTG.
 */
public class GroupeChampDeFusion {

    private int num;
    private String libelle;
    /** Classe de l'objet dont les champs du groupe tirent leurs valeurs. */
    private Class<?> laClasse;
    private List<ChampDeFusion> champsDeFusion = new ArrayList<>();
    /** Objet courant de la fusion, non enregistre. */
    private Object objet;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public Class<?> getLaClasse() {
        return laClasse;
    }

    public void setLaClasse(Class<?> laClasse) {
        this.laClasse = laClasse;
    }

    public List<ChampDeFusion> getChampsDeFusion() {
        return champsDeFusion;
    }

    public void setChampsDeFusion(List<ChampDeFusion> champsDeFusion) {
        this.champsDeFusion = champsDeFusion;
    }

    public Object getObjet() {
        return objet;
    }

    public void setObjet(Object objet) {
        this.objet = objet;
    }

    @Override
    public String toString() {
        return libelle;
    }
}

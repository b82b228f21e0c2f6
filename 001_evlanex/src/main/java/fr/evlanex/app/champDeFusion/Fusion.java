package fr.evlanex.app.champDeFusion;

import fr.evlanex.app.texte.Texte;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.jsoup.nodes.Entities;

/**
 * Fusion d'un texte : chaque champ de fusion écrit dans le texte (son libellé, tel que l'insère l'écran des textes)
 * est remplacé par la valeur que donne sa méthode sur l'objet de son groupe.
 * Les objets sont donnés avant la fusion par texte.getTypeTexte().setObjets(...).
 */
public class Fusion {

    /**
     * Fusionne le texte enregistré.
     * @param texte le texte, dont le type porte les groupes de champs et leurs objets
     * @return le texte fusionné
     */
    public static String fusionner(Texte texte) {
        return fusionner(texte, texte.getTexte());
    }

    /**
     * Fusionne un texte HTML (par exemple le message modifié dans l'éditeur du mail) avec les champs du type du texte.
     * @param texte le texte, dont le type porte les groupes de champs et leurs objets
     * @param html le texte à fusionner
     * @return le texte fusionné
     */
    public static String fusionner(Texte texte, String html) {
        if (html == null || texte.getTypeTexte() == null || texte.getTypeTexte().getGroupesChampDeFusions() == null) {
            return html;
        }
        List<ChampDeFusion> champs = new ArrayList<>();
        for (GroupeChampDeFusion groupe : texte.getTypeTexte().getGroupesChampDeFusions()) {
            // Un groupe sans objet laisse ses champs tels quels
            if (groupe.getObjet() != null && groupe.getChampsDeFusion() != null) {
                champs.addAll(groupe.getChampsDeFusion());
            }
        }
        // Les libellés les plus longs d'abord, pour qu'un libellé contenu dans un autre ne le coupe pas
        champs.sort(Comparator.comparingInt((ChampDeFusion champ) -> champ.getLibelle() == null ? 0 : champ.getLibelle().length()).reversed());
        String resultat = html;
        for (ChampDeFusion champ : champs) {
            String libelle = champ.getLibelle();
            if (libelle == null || libelle.isEmpty()) {
                continue;
            }
            String libelleHTML = Entities.escape(libelle);
            if (resultat.contains(libelle) || resultat.contains(libelleHTML)) {
                String valeur = Entities.escape(getValeur(champ.getGroupeChampDeFusion() != null ? champ.getGroupeChampDeFusion().getObjet() : null, champ.getMethode()));
                resultat = resultat.replace(libelle, valeur).replace(libelleHTML, valeur);
            }
        }
        return resultat;
    }

    /**
     * Valeur d'un champ : la méthode (ou la suite de méthodes séparées par des points, par exemple getLeLot.getCode)
     * appelée sur l'objet. Une valeur absente donne une chaîne vide.
     */
    private static String getValeur(Object objet, String methode) {
        if (objet == null || methode == null || methode.isEmpty()) {
            return "";
        }
        Object valeur = objet;
        try {
            for (String nom : methode.split("\\.")) {
                if (valeur == null) {
                    return "";
                }
                Method m = valeur.getClass().getMethod(nom.replace("()", "").trim());
                valeur = m.invoke(valeur);
            }
        } catch (ReflectiveOperationException e) {
            return "";
        }
        if (valeur == null) {
            return "";
        } else if (valeur instanceof LocalDate) {
            return ((LocalDate) valeur).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        } else if (valeur instanceof Date) {
            return new SimpleDateFormat("dd/MM/yyyy").format((Date) valeur);
        } else if (valeur instanceof Boolean) {
            return ((Boolean) valeur) ? "Oui" : "Non";
        }
        return valeur.toString();
    }
}

/*
 * Supplier record built on Personne that adds a supplier code, a contact name and a supplier
 * category, while identity, address and contact data go through the superclass constructor. The
 * display methods build their labels from the code and the inherited nom. Equality checks the
 * superclass first and then also compares num.
 */
package fr.evlanex.gestion.fournisseur;

import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.agence.Agence;
import fr.evlanex.gestion.parametre.CategorieFournisseur;
import fr.evlanex.gestion.parametre.Qualite;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.personne.Personne;

import java.time.LocalDate;

/**
 * Classe représentant un fournisseur.
 */
public class Fournisseur extends Personne {

    private String code;
    private String contact;
    private CategorieFournisseur categorieFournisseur;

    public Fournisseur() {
    }

    /**
     * All inherited fields are handed to Personne first, then the three supplier-specific fields
     * are set.
     */
    public Fournisseur(String code, String contact, CategorieFournisseur categorieFournisseur, String idSociete, int num, String nom, String prenom, String profession, String siretTVA, String lieuNaissance, String adresse1, String adresse2, String adresse3, String CP, String ville, String pays, String tel1, String tel2, String tel3, String tel4, String labelTel1, String labelTel2, String labelTel3, String labelTel4, String email1, String email2, String email3, String email4, String remarque, String dossier, LocalDate dateNaissance, Qualite laQualite, TypePaiement leTypePaiement, Agence lAgence) {
        super(idSociete, num, nom, prenom, profession, siretTVA, lieuNaissance, adresse1, adresse2, adresse3, CP, ville, pays, tel1, tel2, tel3, tel4, labelTel1, labelTel2, labelTel3, labelTel4, email1, email2, email3, email4, remarque, dossier, dateNaissance, laQualite, leTypePaiement, lAgence);
        this.code = code;
        this.contact = contact;
        this.categorieFournisseur = categorieFournisseur;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public CategorieFournisseur getCategorieFournisseur() {
        return categorieFournisseur;
    }

    public void setCategorieFournisseur(CategorieFournisseur categorieFournisseur) {
        this.categorieFournisseur = categorieFournisseur;
    }

    @Override
    public String toString() {
        // Label used by the combo box: code "A1" and nom "Durand" give "N°: A1 - Durand". A null
        // code prints as "null".
        return "N°: " + code + " - " + nom;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison makes a Fournisseur never equal to an instance of another
        // Personne subclass.
        if (o == null || getClass() != o.getClass()) return false;
        // The superclass comparison must already succeed before num is checked, so num is an extra
        // condition, not a replacement.
        if (!super.equals(o)) return false;

        Fournisseur that = (Fournisseur) o;

        if (num != that.num) return false;

        return true;
    }

    /**
     * Methode permettant de créer un objet MyIdentifiant
     */
    public MyIdentifiant toMyIdentifiant() {
        MyIdentifiant ident = new MyIdentifiant();
        ident.setNum(this.getNum());
        ident.setCode(this.getCode());
        // Same text as toString, so an identifier built here displays like the supplier itself.
        ident.setAffichage("N°: " + this.getCode() + " - " + this.getNom());
        return ident;
    }

    /**
     *
     * @return  l'affichage identique à celui du combo box
     */
    @Override
    public String affichage(){
       String affichage ="";
        // A null or empty code drops the "N° " prefix (which, unlike toString, has no colon). The
        // parts are joined with two spaces, and any null part prints as "null".
        if (code != null && !code.isEmpty()){
            affichage = "N° "+code+" - "+ nom + "  "+prenom+"  "+adresse1 + "  " + adresse2 + "  " + adresse3 + "  " + CP + "  " + ville;
        }else{
            affichage = nom + "  "+prenom+"  "+adresse1+ "  " + adresse2 + "  " + adresse3 + "  " + CP + "  "+ ville;
        }
       return affichage;
    }
}

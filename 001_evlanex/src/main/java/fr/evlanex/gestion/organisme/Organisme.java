package fr.evlanex.gestion.organisme;

import fr.evlanex.gestion.agence.Agence;
import fr.evlanex.gestion.parametre.CategoriePersonne;
import fr.evlanex.gestion.parametre.Qualite;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.personne.Personne;

import java.time.LocalDate;

/**
 * Un organisme, sous-classe de Personne
 *
 *
 * @see	Personne
 *
 */
public class Organisme  extends Personne {

    /**
     * Le constructeur vide
     */
    public Organisme(){ }
    
    /**
     * Le constructeur à deux arguments : Nom et num
     * @param num
     * @param nom 
     */
    public Organisme(int num, String nom){
        // Only num and nom are set; every other field keeps what the Personne(int, String)
        // constructor gives it.
        super(num, nom);
    }
    
    /**
     * Le constructeur de la classe Organisme
     * @param num
     * @param nom
     * @param prenom
     * @param profession
     * @param siretTVA
     * @param lieuNaissance
     * @param adresse1
     * @param adresse2
     * @param adresse3
     * @param CP
     * @param ville
     * @param pays
     * @param tel1
     * @param tel2
     * @param tel3
     * @param tel4
     * @param labelTel1
     * @param labelTel2
     * @param labelTel3
     * @param labelTel4
     * @param email1
     * @param email2
     * @param email3
     * @param email4
     * @param remarque
     * @param dossier
     * @param dateNaissance
     * @param laQualite
     * @param leTypePaiement
     */
    public Organisme (String idSociete, int num, String nom, String prenom, String profession, String siretTVA, String lieuNaissance, String adresse1, String adresse2, String adresse3, String CP, String ville, String pays, String tel1, String tel2, String tel3, String tel4, String labelTel1, String labelTel2, String labelTel3, String labelTel4, String email1, String email2, String email3, String email4, String remarque, String dossier, LocalDate dateNaissance, Qualite laQualite, TypePaiement leTypePaiement, Agence lAgence  ) {
        // Arguments go to Personne in this exact order, and most are Strings, so a swapped pair
        // still compiles. This variant passes no CategoriePersonne.
        super (idSociete, num, nom, prenom, profession, siretTVA, lieuNaissance, adresse1, adresse2, adresse3, CP, ville, pays, tel1, tel2, tel3, tel4, labelTel1, labelTel2, labelTel3, labelTel4, email1, email2, email3, email4, remarque, dossier, dateNaissance, laQualite, leTypePaiement, lAgence);
    }
    
        /**
     * Le constructeur de la classe Organisme
     * @param num
     * @param nom
     * @param prenom
     * @param profession
     * @param siretTVA
     * @param lieuNaissance
     * @param adresse1
     * @param adresse2
     * @param adresse3
     * @param CP
     * @param ville
     * @param pays
     * @param tel1
     * @param tel2
     * @param tel3
     * @param tel4
     * @param labelTel1
     * @param labelTel2
     * @param labelTel3
     * @param labelTel4
     * @param email1
     * @param email2
     * @param email3
     * @param email4
     * @param remarque
     * @param dossier
     * @param dateNaissance
     * @param laQualite
     * @param leTypePaiement
     * @param laCategorie
     */
    public Organisme (String idSociete, int num, String nom, String prenom, String profession, String siretTVA, String lieuNaissance, String adresse1, String adresse2, String adresse3, String CP, String ville, String pays, String tel1, String tel2, String tel3, String tel4, String labelTel1, String labelTel2, String labelTel3, String labelTel4, String email1, String email2, String email3, String email4, String remarque, String dossier, LocalDate dateNaissance, Qualite laQualite, TypePaiement leTypePaiement, CategoriePersonne laCategorie, Agence lAgence) {
        // Same order as the constructor above, with laCategorie inserted just before lAgence.
        super (idSociete, num, nom, prenom, profession, siretTVA, lieuNaissance, adresse1, adresse2, adresse3, CP, ville, pays, tel1, tel2, tel3, tel4, labelTel1, labelTel2, labelTel3, labelTel4, email1, email2, email3, email4, remarque, dossier, dateNaissance, laQualite, leTypePaiement, laCategorie, lAgence);
    }

    /**
     * cbxListeOrganisme is a ComboBox<Organisme>, so this text is what the list shows for each
     * entry.
     */
    @Override
    public String toString() {
        // For an organisme, prenom holds the contact name taken from tfContact. For example, nom
        // "Mairie" and prenom "Accueil" give "Mairie Accueil", and a null field shows as "null".
        return (super.nom + " " + super.prenom);
    }

}

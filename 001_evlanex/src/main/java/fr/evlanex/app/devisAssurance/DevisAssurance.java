package fr.evlanex.app.devisAssurance;

import fr.evlanex.gestion.personne.Personne;

import java.time.LocalDate;

/**
 * Demande de devis d'assurance envoyée au partenaire assurance (PNO d'un lot, assurance d'un locataire),
 * enregistrée dans la base centrale (T_DEVISASSURANCE_DAS).
 * L'adresse du partenaire est un réglage : propriété système evlanex.devisAssurance.mail ou variable
 * d'environnement EVLANEX_DEVISASSURANCE_MAIL.
 */
public class DevisAssurance {

    private int num;
    private String societe;
    private String type;
    private LocalDate date;

    public DevisAssurance(String societe, String type, LocalDate date) {
        this.societe = societe;
        this.type = type;
        this.date = date;
    }

    /**
     * Destinataire des demandes de devis : le partenaire assurance.
     * @return une personne dont l'email1 est l'adresse du partenaire (null si elle n'est pas réglée)
     */
    public static Personne getDestMail() {
        Personne partenaire = new Personne(0, "Partenaire assurance");
        String mail = System.getProperty("evlanex.devisAssurance.mail");
        if (mail == null || mail.isEmpty()) {
            mail = System.getenv("EVLANEX_DEVISASSURANCE_MAIL");
        }
        partenaire.setEmail1(mail);
        return partenaire;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getSociete() {
        return societe;
    }

    public String getType() {
        return type;
    }

    public LocalDate getDate() {
        return date;
    }
}

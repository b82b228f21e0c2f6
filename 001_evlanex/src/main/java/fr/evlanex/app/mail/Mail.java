package fr.evlanex.app.mail;

import fr.evlanex.gestion.agence.Agence;
import fr.evlanex.gestion.personne.Personne;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Classe décrivant un mail. On y retrouve l'objet du mail, ses caractéristiques
 * (message, pièce jointe, mail de l'agence, personne concernée, etc.).
 *
 * @see PieceJointe
 * @see Personne
 * @see Agence
 */
public class Mail {

    private int num;
    private String objet;
    private String message;
    /**
     * Defaults to html. EnvoiMail sends only the "text" and "html" types.
     */
    private String type = "html";
    private Date date;
    private Agence agence; //Agence émétrice du mail
    private List<PieceJointe> listePiecesJointes;
    private List<Personne> listeDestinataire;

    /**
     * Constructeur vide
     */
    public Mail() {
        // The mail is dated now and starts with empty lists, so its list getters do not return
        // null.
        this.date = new Date();
        this.listePiecesJointes = new ArrayList<>();
        this.listeDestinataire = new ArrayList<>();
    }

    /**
     * Constructeur complet
     *
     * @param num C'est l'id du mail
     * @param objet L'objet du mail
     * @param message C'est le message, le corps du mail
     * @param type Le type du mail (text ou html)
     * @param date Date d'émission
     * @param agence L'agence émétrice
     * @param listePiecesJointes Une liste de piece jointes au mail
     * @param listeDestinataire Une liste de personnes : le destinataire, le mail
     * est envoyé à toutes les adresses mails de cette personne
     */
    public Mail(int num, String objet, String message, String type, Date date, Agence agence, List<PieceJointe> listePiecesJointes, List<Personne> listeDestinataire) {
        // Lists are stored as given, not copied, so the caller's later changes show through this
        // mail.
        this.num = num;
        this.objet = objet;
        this.message = message;
        this.type = type;
        this.date = date;
        this.agence = agence;
        this.listePiecesJointes = listePiecesJointes;
        this.listeDestinataire = listeDestinataire;
    }

    /**
     * Constructeur en oubliant le num
     *
     * @param objet L'objet du mail
     * @param message C'est le message, le corps du mail
     * @param type Le type du mail (text ou html)
     * @param date Date d'émission
     * @param agence L'agence émétrice
     */
    public Mail(String objet, String message, String type, Date date, Agence agence) {
        // num stays 0 until setNum is called.
        this.objet = objet;
        this.message = message;
        this.type = type;
        this.date = date;
        this.agence = agence;
        this.listePiecesJointes = new ArrayList<>();
        this.listeDestinataire = new ArrayList<>();
    }

    /**
     * Constructeur en oubliant les pieces jointes et le destinataire
     *
     * @param num C'est l'id du mail
     * @param objet L'objet du mail
     * @param message C'est le message, le corps du mail
     * @param type Le type du mail (text ou html)
     * @param date Date d'émission
     * @param agence L'agence émétrice
     */
    public Mail(int num, String objet, String message, String type, Date date, Agence agence) {
        this.num = num;
        this.objet = objet;
        this.message = message;
        this.type = type;
        this.date = date;
        this.agence = agence;
        this.listePiecesJointes = new ArrayList<>();
        this.listeDestinataire = new ArrayList<>();
    }

    /**
     * Constructeur en oubliant la date
     *
     * @param num C'est l'id du mail
     * @param objet L'objet du mail
     * @param message C'est le message, le corps du mail
     * @param type Le type du mail (text ou html)
     * @param agence L'agence émétrice
     * @param listePiecesJointes Une liste de piece jointes
     * @param listeDestinataire Une liste de destinataires
     */
    public Mail(int num, String objet, String message, String type, Agence agence, List<PieceJointe> listePiecesJointes, List<Personne> listeDestinataire) {
        this.num = num;
        this.objet = objet;
        this.message = message;
        this.type = type;
        this.agence = agence;
        this.listePiecesJointes = listePiecesJointes;
        this.listeDestinataire = listeDestinataire;
        // The date is taken at construction time.
        this.date = new Date();
    }

    /**
     * Construvteur en oubliant le num
     *
     * @param objet L'objet du mail
     * @param message C'est le message, le corps du mail
     * @param type Le type du mail (text ou html)
     * @param date La date d'émission du mail
     * @param agence L'agence émétrice
     * @param listePiecesJointes Une liste de piece jointes
     * @param listeDestinataire Une liste de destinataires
     */
    public Mail(String objet, String message, String type, Date date, Agence agence, List<PieceJointe> listePiecesJointes, List<Personne> listeDestinataire) {
        this.objet = objet;
        this.message = message;
        this.type = type;
        this.agence = agence;
        this.listePiecesJointes = listePiecesJointes;
        this.listeDestinataire = listeDestinataire;
        this.date = date;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getObjet() {
        return objet;
    }

    public void setObjet(String objet) {
        this.objet = objet;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<PieceJointe> getListePiecesJointes() {
        return listePiecesJointes;
    }

    public void setListePiecesJointes(List<PieceJointe> listePiecesJointes) {
        this.listePiecesJointes = listePiecesJointes;
    }

    public List<Personne> getListeDestinataire() {
        return listeDestinataire;
    }

    public void setListeDestinataire(List<Personne> listeDestinataire) {
        this.listeDestinataire = listeDestinataire;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Date getDate() {
        return date;
    }

    public String getDateString() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. The
        // output is day/month/two-digit year and then 24-hour time. A null date throws.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
        return dateFormat.format(date);
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Agence getAgence() {
        return agence;
    }

    public void setAgence(Agence agence) {
        this.agence = agence;
    }

    /**
     * Only email1 of each recipient is shown. With two or more recipients every entry ends with
     * ";", as in "<a>;<b>;". One recipient gives "<a>", and none gives "".
     */
    public String getAffichageDestinataires() {
        String affichageDestinataires = "";
        for (Personne per : listeDestinataire) {
            if (listeDestinataire.size() > 1) {
                affichageDestinataires = affichageDestinataires + "<" + per.getEmail1() + ">;";
            } else {
                affichageDestinataires = affichageDestinataires + "<" + per.getEmail1() + ">";
            }
        }
        return affichageDestinataires;
    }

    /**
     * Uses the same fields as equals, including both lists, so the hash changes when a list
     * changes. Do not mutate a mail held in a hash set or used as a map key.
     */
    @Override
    public int hashCode() {
        int hash = 3;
        hash = 11 * hash + this.num;
        hash = 11 * hash + Objects.hashCode(this.objet);
        hash = 11 * hash + Objects.hashCode(this.message);
        hash = 11 * hash + Objects.hashCode(this.type);
        hash = 11 * hash + Objects.hashCode(this.date);
        hash = 11 * hash + Objects.hashCode(this.agence);
        hash = 11 * hash + Objects.hashCode(this.listePiecesJointes);
        hash = 11 * hash + Objects.hashCode(this.listeDestinataire);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Mail other = (Mail) obj;
        if (this.num != other.num) {
            return false;
        }
        if (!Objects.equals(this.objet, other.objet)) {
            return false;
        }
        if (!Objects.equals(this.message, other.message)) {
            return false;
        }
        if (!Objects.equals(this.type, other.type)) {
            return false;
        }
        if (!Objects.equals(this.date, other.date)) {
            return false;
        }
        if (!Objects.equals(this.agence, other.agence)) {
            return false;
        }
        if (!Objects.equals(this.listePiecesJointes, other.listePiecesJointes)) {
            return false;
        }
        if (!Objects.equals(this.listeDestinataire, other.listeDestinataire)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "Mail{" + "num=" + num + ", objet=" + objet + ", message=" + message + ", type=" + type + ", date=" + date + ", agence=" + agence + ", listePiecesJointes=" + listePiecesJointes + ", listeDestinataire=" + listeDestinataire + '}';
    }

    @Override
    public Mail clone() throws CloneNotSupportedException {
        // The copy has num 0 and shares date, agence and both lists with this mail. It equals the
        // original only when num is 0. CloneNotSupportedException is never thrown here.
        return new Mail(objet, message, type, date, agence, listePiecesJointes, listeDestinataire);
    }

}

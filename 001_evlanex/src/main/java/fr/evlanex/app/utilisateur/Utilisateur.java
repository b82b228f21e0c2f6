/*
 * Holds one application user: nom, prenom, identifiant, mdp, mail and mdpMail, a Rang, the
 * isConnected flag with ip and session, and the last Societe and Agence used. The Agence is stored
 * both as an object and as its number, and setting the object copies its number across. The
 * Societe number has its own field and is set separately. UtilisateurDAO.isLoginOk reads both
 * numbers after login to rebuild the Societe and Agence objects. Equality and hashing cover the
 * scalar fields and the Rang, but not the Societe or Agence fields.
 */
package fr.evlanex.app.utilisateur;

import fr.evlanex.gestion.agence.Agence;
import fr.evlanex.gestion.societe.Societe;

import java.io.Serializable;
import java.util.Objects;

public class Utilisateur implements Serializable {

    /**
     * Key that UtilisateurDAO.find uses to reload the user, and the first field compared by equals
     * and hashCode.
     */
    private int num;
    private String nom;
    private String prenom;
    private String identifiant;
    private String mdp;
    private String mail;
    private String mdpMail;
    /**
     * Boxed flag that the controller tests with == true, which unboxes it, so a null here throws
     * NullPointerException there. The default constructor and the eight-argument constructor set
     * it to false.
     */
    private Boolean isConnected;
    private String ip;
    private String session;
    private Rang rang;
    private Societe derniereSocieteUtilisee;
    private Agence derniereAgenceUtilisee;
    /**
     * Numbers of the last Societe and Agence used; isLoginOk turns them back into objects with new
     * Societe(int) and new Agence(int).
     */
    private int UTI_derniereSocieteUtilisee;
    private int UTI_derniereAgenceUtilisee;

    /**
     * Only the Agence number gets a default, 1; the Societe number stays 0, and both objects stay
     * null until they are set.
     */
    public Utilisateur() {
        isConnected = new Boolean(false);
        this.UTI_derniereAgenceUtilisee = 1;
    }

    public Utilisateur(int num, String nom, String prenom, String identifiant, String mdp, String mail, String mdpMail, Boolean isConnected, Rang rang) {
        this.num = num;
        this.nom = nom;
        this.prenom = prenom;
        this.identifiant = identifiant;
        this.mdp = mdp;
        this.mail = mail;
        this.mdpMail = mdpMail;
        this.isConnected = isConnected;
        this.rang = rang;
        // Starts with an empty Societe rather than null, while the Agence object stays null and
        // its number stays 0.
        this.derniereSocieteUtilisee = new Societe();
    }

    public Utilisateur(int num, String nom, String prenom, String identifiant, String mdp, String mail, String mdpMail, Rang rang) {
        this.num = num;
        this.nom = nom;
        this.prenom = prenom;
        this.identifiant = identifiant;
        this.mdp = mdp;
        this.mail = mail;
        this.mdpMail = mdpMail;
        this.rang = rang;
        this.derniereSocieteUtilisee = new Societe();
        this.isConnected = new Boolean(false);
    }

    public Utilisateur(int num, String nom, String prenom, String identifiant, String mdp, String mail, String mdpMail, Boolean isConnected, String ip, String session, Rang rang) {
        this.num = num;
        this.nom = nom;
        this.prenom = prenom;
        this.identifiant = identifiant;
        this.mdp = mdp;
        this.mail = mail;
        this.mdpMail = mdpMail;
        this.isConnected = isConnected;
        this.ip = ip;
        this.session = session;
        this.rang = rang;
        this.derniereSocieteUtilisee = new Societe();
    }

    /**
     * The only constructor that takes its Societe from the caller; like the others, it leaves both
     * Agence fields unset.
     */
    public Utilisateur(int num, String nom, String prenom, String identifiant, String mdp, String mail, String mdpMail, Boolean isConnected, String ip, String session, Rang rang, Societe derniereSocieteUtilisee) {
        this.num = num;
        this.nom = nom;
        this.prenom = prenom;
        this.identifiant = identifiant;
        this.mdp = mdp;
        this.mail = mail;
        this.mdpMail = mdpMail;
        this.isConnected = isConnected;
        this.ip = ip;
        this.session = session;
        this.rang = rang;
        this.derniereSocieteUtilisee = derniereSocieteUtilisee;
    }

    /**
     * @return the num
     */
    public int getNum() {
        return num;
    }

    /**
     * @param num the num to set
     */
    public void setNum(int num) {
        this.num = num;
    }

    /**
     * @return the nom
     */
    public String getNom() {
        return nom;
    }

    /**
     * @param nom the nom to set
     */
    public void setNom(String nom) {
        this.nom = nom;
    }

    /**
     * @return the prenom
     */
    public String getPrenom() {
        return prenom;
    }

    /**
     * @param prenom the prenom to set
     */
    public void setPrenom(String prenom) {
        this.prenom = prenom;
    }

    /**
     * @return the identifiant
     */
    public String getIdentifiant() {
        return identifiant;
    }

    /**
     * @param identifiant the identifiant to set
     */
    public void setIdentifiant(String identifiant) {
        this.identifiant = identifiant;
    }

    /**
     * @return the mdp
     */
    public String getMdp() {
        return mdp;
    }

    /**
     * @param mdp the mdp to set
     */
    public void setMdp(String mdp) {
        this.mdp = mdp;
    }

    /**
     * @return the rang
     */
    public Rang getRang() {
        return rang;
    }

    /**
     * @param rang the rang to set
     */
    public void setRang(Rang rang) {
        this.rang = rang;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getMdpMail() {
        return mdpMail;
    }

    public void setMdpMail(String mdpMail) {
        this.mdpMail = mdpMail;
    }

    public Boolean getIsConnected() {
        return isConnected;
    }

    public void setIsConnected(Boolean isConnected) {
        // Unboxes the argument into a new Boolean, so passing null throws NullPointerException
        // instead of storing null.
        this.isConnected = new Boolean(isConnected);
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    /**
     * @return the derniereSocieteUtilisee
     */
    public Societe getDerniereSocieteUtilisee() {
        return derniereSocieteUtilisee;
    }

    /**
     * @param derniereSocieteUtilisee the derniereSocieteUtilisee to set
     */
    public void setDerniereSocieteUtilisee(Societe derniereSocieteUtilisee) {
        this.derniereSocieteUtilisee = derniereSocieteUtilisee;
    }

    public int getUTI_derniereSocieteUtilisee() {
        return UTI_derniereSocieteUtilisee;
    }

    public void setUTI_derniereSocieteUtilisee(int UTI_derniereSocieteUtilisee) {
        this.UTI_derniereSocieteUtilisee = UTI_derniereSocieteUtilisee;
    }

    public Agence getDerniereAgenceUtilisee() {
        return derniereAgenceUtilisee;
    }

    public void setDerniereAgenceUtilisee(Agence derniereAgenceUtilisee) {
        this.derniereAgenceUtilisee = derniereAgenceUtilisee;
        // Keeps the number field in step with the object. A null argument throws
        // NullPointerException after the object field has already been set to null.
        this.setUTI_derniereAgenceUtilisee(derniereAgenceUtilisee.getNum());
    }

    public int getUTI_derniereAgenceUtilisee() {
        return UTI_derniereAgenceUtilisee;
    }

    public void setUTI_derniereAgenceUtilisee(int UTI_derniereAgenceUtilisee) {
        this.UTI_derniereAgenceUtilisee = UTI_derniereAgenceUtilisee;
    }

    @Override
    public int hashCode() {
        // A 71-multiplier chain over the same fields that equals compares, so equal users get
        // equal hashes. Example: num 3 gives 71*5+3 = 358 before the nom term is added. Because
        // isConnected, ip and session are included, the hash changes at login, so an instance must
        // not stay in a hash-based collection across that change.
        int hash = 5;
        hash = 71 * hash + this.num;
        hash = 71 * hash + Objects.hashCode(this.nom);
        hash = 71 * hash + Objects.hashCode(this.prenom);
        hash = 71 * hash + Objects.hashCode(this.identifiant);
        hash = 71 * hash + Objects.hashCode(this.mdp);
        hash = 71 * hash + Objects.hashCode(this.mail);
        hash = 71 * hash + Objects.hashCode(this.mdpMail);
        hash = 71 * hash + Objects.hashCode(this.isConnected);
        hash = 71 * hash + Objects.hashCode(this.ip);
        hash = 71 * hash + Objects.hashCode(this.session);
        hash = 71 * hash + Objects.hashCode(this.rang);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so a subclass instance never equals a Utilisateur.
        if (getClass() != obj.getClass()) {
            return false;
        }
        // Compares field by field and returns false at the first difference. The controller's
        // select(myUtilisateur) after reloading its list depends on this matching a freshly loaded
        // copy.
        final Utilisateur other = (Utilisateur) obj;
        if (this.num != other.num) {
            return false;
        }
        if (!Objects.equals(this.nom, other.nom)) {
            return false;
        }
        if (!Objects.equals(this.prenom, other.prenom)) {
            return false;
        }
        if (!Objects.equals(this.identifiant, other.identifiant)) {
            return false;
        }
        if (!Objects.equals(this.mdp, other.mdp)) {
            return false;
        }
        if (!Objects.equals(this.mail, other.mail)) {
            return false;
        }
        if (!Objects.equals(this.mdpMail, other.mdpMail)) {
            return false;
        }
        if (!Objects.equals(this.isConnected, other.isConnected)) {
            return false;
        }
        if (!Objects.equals(this.ip, other.ip)) {
            return false;
        }
        if (!Objects.equals(this.session, other.session)) {
            return false;
        }
        if (!Objects.equals(this.rang, other.rang)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Text used wherever the user is concatenated into a message, such as the confirmation
        // text the controller builds in valider.
        return nom + " " + prenom + " / Identifiant : " + identifiant + " / Rang : " + rang;
    }

    /**
     * Returns true when any Droit of the user's Rang has a libellé equal to libDroit; the loop
     * checks every Droit and does not stop at the first match. Example: Droits labelled A and B
     * give true for libDroit B and false for C. getRang() must be non-null.
     */
    public boolean isAllowed(String libDroit) {
        boolean isAllowed = false;
        for (Droit droit:this.getRang().getDroits()) {
            if (droit.getLibelle().equals(libDroit)){
                isAllowed = true;
            }            
        }
        return isAllowed;
    }
}

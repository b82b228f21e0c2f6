/*
 * Agency record that extends Societe with mail-server settings: address, user name, password, SMTP
 * host and port, plus four boolean connection flags. Identity rests only on the number inherited
 * from Societe, which both equals and hashCode use, while toString returns the raison sociale so a
 * ComboBox of agencies shows readable labels. For mail merge, getListPublipostage returns the
 * values and getListChampPublipostage returns the matching field names, in the same order.
 */
package fr.evlanex.gestion.agence;

import fr.evlanex.gestion.societe.Societe;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * Gestion des agences
 */
public class Agence extends Societe implements Serializable {
    
    private String mail, nomUtil, mdp, smtp, port;
    private boolean SSL, checkServerIdentity, startTLS, authentification;
    /**
     * Shared by every Agence; getListChampPublipostage assigns a new list to it on each call, so a
     * list returned earlier is not replaced in place by later calls.
     */
    private static List<Object> listChampPubli;
    
    public Agence() {
    }
    
    public Agence(int num) {
        super(num);
    }
    
    public String getMail() {
        return this.mail;
    }
    
    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getMdp() {
        return this.mdp;
    }

    public void setMdp(String mdp) {
        this.mdp = mdp;
    }

    public String getSmtp() {
        return smtp;
    }

    public void setSmtp(String smtp) {
        this.smtp = smtp;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getNomUtil() {
        return this.nomUtil;
    }

    public void setNomUtil(String nomUtil) {
        this.nomUtil = nomUtil;
    }


    public boolean isSSL() {
        return SSL;
    }

    public void setSSL(boolean SSL) {
        this.SSL = SSL;
    }

    public boolean isCheckServerIdentity() {
        return checkServerIdentity;
    }

    public void setCheckServerIdentity(boolean checkServerIdentity) {
        this.checkServerIdentity = checkServerIdentity;
    }

    public boolean isStartTLS() {
        return startTLS;
    }

    public void setStartTLS(boolean startTLS) {
        this.startTLS = startTLS;
    }

    public boolean isAuthentification() {
        return authentification;
    }

    public void setAuthentification(boolean authentification) {
        this.authentification = authentification;
    }

    @Override
    public int hashCode() {
        // Seed 7 and multiplier 37 applied to the number only: for number 3 the result is 37*7+3 =
        // 262, and two agencies with the same number hash alike whatever their other fields hold.
        int hash = 7;
        hash = 37 * hash + Objects.hashCode(this.getNum());
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact class comparison, so an Agence never equals a plain Societe or an instance of a
        // subclass, even with the same number.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Agence other = (Agence) obj;
        return other.getNum() == this.getNum();
    }

    @Override
    public String toString() {
        return super.getRaisonSociale();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {

    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {

    }

    /**
     * @return données par un arrayList correspondant à la liste des champs
     * publipostage de la classe
     */
    @Override
    public List<Object> getListPublipostage() {
        // Values are added in the same order as the names from getListChampPublipostage, mail
        // first and then user name; a null field stays null in the list.
        List dataRecord = new ArrayList();
        dataRecord.add(getMail());
        dataRecord.add(getNomUtil());
        return dataRecord;
    }
    
    /**
     * @param prefixe ignoré : les champs sont toujours renvoyés sans préfixe
     * @return la liste des champs publipostage avec les noms persos
     */
    public static List<Object> getListChampPublipostage(String prefixe) {
        prefixe = "";
        // With prefixe emptied, the names are always exactly AGE_Mail and AGE_NomUtil.
        Object[] arrayChampPubli = {prefixe+"AGE_Mail", prefixe+"AGE_NomUtil"};
        listChampPubli = new LinkedList<>(Arrays.asList(arrayChampPubli));
        return listChampPubli;
    }
}

/*
 * Imports social organisations from the TOrganismeSocial table into the application's organisation
 * store, as a background JavaFX Task. The task counts the source rows to size its progress. It
 * then creates a default CAF organisation and reads each row in NumOs order. Each row is mapped to
 * an Organisme with mostly empty fields, saved through the organisation DAO, and added to a static
 * list. That list is shared by all instances and replaced by each constructor call, so the static
 * getter shows the records of the latest run.
 */
package fr.evlanex.data.organisme;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.data.access.Connexion;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.organisme.Organisme;
import fr.evlanex.gestion.parametre.Qualite;
import fr.evlanex.gestion.parametre.TypePaiement;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javafx.concurrent.Task;

public class RecuperationOrganismeDAO {

    /**
     * Organisation DAO from the factory; every create call made by the task goes through it.
     */
    private final DAO<Organisme> myOrganismeDao = (DAO) DAOFactory.getOrganismeDAO();
    /**
     * Static, so shared across instances; it stays null until the first instance is built.
     */
    private static List<Organisme> lesOrganismesRecuperes;
    
    public RecuperationOrganismeDAO() {
        lesOrganismesRecuperes = new ArrayList<Organisme>();
    }
    
    /**
     * Builds a new, unstarted task that the caller must run; call returns true once every row is
     * saved, and any SQL or DAO exception fails the task instead.
     */
    public Task goRecup() {
        return new Task() { // task override unchecked warning
            @Override
            protected Object call() throws Exception {
                String sqlOrganisme = "SELECT * FROM TOrganismeSocial ORDER BY NumOs";
                // The total comes from a separate query and only drives the progress bar, not the
                // loop.
                String sqlCount = "SELECT COUNT(*) AS OCCURENCES FROM TOrganismeSocial";
                StringBuilder organismesRecuperes = new StringBuilder();
                // The "gestdata" connection is closed when the block ends, including when a row
                // throws.
                try (Connection con = Connexion.getCon("gestdata")) {
                    PreparedStatement pstmtOrganisme = con.prepareStatement(sqlOrganisme);
                    ResultSet rsOrganisme = pstmtOrganisme.executeQuery();
                    Statement stmt = con.createStatement();
                    ResultSet rsCount = stmt.executeQuery(sqlCount);
                    int occurences = 0;
                    // An empty result leaves occurences at 0, so progress reads 0 out of 0.
                    if(rsCount.next())
                        occurences = rsCount.getInt("OCCURENCES");
                    int cpt = 0;
                    updateProgress(cpt,occurences);
                    // The CAF record is created before any source row, so it comes first in the
                    // list and is not counted in progress.
                    updateMessage("Récupération des organismes sociaux en cours...");
                    // création de l'organisme CAF par défaut
                    creationOrganismeCAFParDefaut();
                    // parcours des organismes de la table TOrganismeSocial
                    while (rsOrganisme.next()) {
                        Organisme myOrganisme = new Organisme();
                        // Every imported organisation gets company "A", quality 1 and payment type
                        // 1, the same as the CAF default.
                        myOrganisme.setIdSociete("A");
                        myOrganisme.setNom(rsOrganisme.getString("NomOS"));
                        // ServiceOS is stored in the first-name field.
                        myOrganisme.setPrenom(rsOrganisme.getString("ServiceOS"));
                        myOrganisme.setProfession("");
                        myOrganisme.setSiretTVA("");
                        // The birth date is set to the import day.
                        myOrganisme.setDateNaissance(LocalDate.now());
                        myOrganisme.setLieuNaissance("");
                        String adresse1 = "";
                        String adresse2 = "";
                        String adresse3 = "";
                        // A null AdrOS becomes an empty string, and whitespace is trimmed before
                        // splitting.
                        String adresseComplete = (rsOrganisme.getString("AdrOS") != null) ? 
                                rsOrganisme.getString("AdrOS").trim() : "";
                        // découpage de l'adresse en tranches de 100 caractères
                        if(adresseComplete != null && adresseComplete.length()>0){
                            // Splits the address into 100-character slices. A 250-character
                            // address gives adresse1 0–99, adresse2 100–199 and adresse3 200–249,
                            // and a 150-character one fills only the first two. Past 300
                            // characters, the whole rest stays in adresse3.
                            if(adresseComplete.length()>100){
                                if (adresseComplete.length() > 200) { // adresse 3
                                    adresse3 = adresseComplete.substring(200,adresseComplete.length()); // on prend de 200 à .length
                                    adresse2 = adresseComplete.substring(100,200); // on prend de 100 à 200
                                    adresse1 = adresseComplete.substring(0,100); // on prend de 0 à 100
                                } else { // adresse 2
                                    adresse2 = adresseComplete.substring(100,adresseComplete.length());
                                    adresse1 = adresseComplete.substring(0,100);                           
                                }
                            } else {
                                adresse1 = adresseComplete;
                            }
                        } 
                        myOrganisme.setAdresse1(adresse1);
                        myOrganisme.setAdresse2(adresse2);
                        myOrganisme.setAdresse3(adresse3);                        
                        myOrganisme.setCP(rsOrganisme.getString("CpOS"));
                        myOrganisme.setVille(rsOrganisme.getString("VilleOS"));
                        myOrganisme.setPays("");
                        myOrganisme.setTel1("");
                        myOrganisme.setTel2("");
                        myOrganisme.setTel3("");
                        myOrganisme.setTel4("");
                        myOrganisme.setEmail1("");
                        myOrganisme.setEmail2("");
                        myOrganisme.setEmail3("");
                        myOrganisme.setEmail4("");
                        myOrganisme.setRemarque("");
                        myOrganisme.setLaQualite((new Qualite(1,"","")));
                        // Payment type 1 is fetched again for each row.
                        TypePaiement myTypePaiement = DAOFactory.getTypePaiementDAO().find(1);
                        myOrganisme.setLeTypePaiement(myTypePaiement);
                        // The object returned by create replaces the local one, so the list holds
                        // what the DAO gives back.
                        myOrganisme = myOrganismeDao.create(myOrganisme);
                        lesOrganismesRecuperes.add(myOrganisme);
                        cpt++;
                        updateProgress(cpt,occurences);
                        // One line per recreated organisation is gathered here and shown only in
                        // the final message after the loop.
                        organismesRecuperes.append("\n Organisme ");
                        organismesRecuperes.append(myOrganisme.getNom());
                        organismesRecuperes.append(" recréé.");
                    }
                    updateMessage(organismesRecuperes+"\nRécupération des organismes terminée.");
                    // Forces full progress however many rows were actually read.
                    updateProgress(occurences,occurences);
                } 
                return true;
            }
            
            // Builds the default CAF organisation with every other text field empty and records it
            // in the shared list like an imported row.
            private void creationOrganismeCAFParDefaut(){
                Organisme myOrganisme = new Organisme();
                myOrganisme.setIdSociete("A");
                myOrganisme.setNom("CAF");
                myOrganisme.setPrenom("");
                myOrganisme.setProfession("");
                myOrganisme.setSiretTVA("");
                myOrganisme.setDateNaissance(LocalDate.now());
                myOrganisme.setLieuNaissance("");
                myOrganisme.setAdresse1("");
                myOrganisme.setAdresse2("");
                myOrganisme.setAdresse3("");                        
                myOrganisme.setCP("");
                myOrganisme.setVille("");
                myOrganisme.setPays("");
                myOrganisme.setTel1("");
                myOrganisme.setTel2("");
                myOrganisme.setTel3("");
                myOrganisme.setTel4("");
                myOrganisme.setEmail1("");
                myOrganisme.setEmail2("");
                myOrganisme.setEmail3("");
                myOrganisme.setEmail4("");
                myOrganisme.setRemarque("");
                myOrganisme.setLaQualite((new Qualite(1,"","")));
                TypePaiement myTypePaiement = DAOFactory.getTypePaiementDAO().find(1);
                myOrganisme.setLeTypePaiement(myTypePaiement);
                myOrganisme = myOrganismeDao.create(myOrganisme);
                lesOrganismesRecuperes.add(myOrganisme);
            }
            
        };
    }

    /**
     * Returns the shared list itself, so callers see additions made by a running task.
     */
    public static List<Organisme> getLesOrganismesRecuperes() {
        return lesOrganismesRecuperes;
    }

    /**
     * Replaces the list for all instances until the next constructor call resets it.
     */
    public static void setLesOrganismesRecuperes(List<Organisme> lesOrganismesRecuperes) {
        RecuperationOrganismeDAO.lesOrganismesRecuperes = lesOrganismesRecuperes;
    }
    
}

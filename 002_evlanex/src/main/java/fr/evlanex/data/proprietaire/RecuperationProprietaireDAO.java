package fr.evlanex.data.proprietaire;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.tools.DirTools;
import fr.evlanex.data.access.Connexion;
import fr.evlanex.data.lot.RecuperationLotDAO;
import fr.evlanex.data.parametre.ParametreController;
import fr.evlanex.data.recuperation.RecuperationController;
import fr.evlanex.data.tools.ToolsDAO;
import fr.evlanex.gestion.DAOFactories.DAOComptaFactory;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.agence.Agence;
import fr.evlanex.gestion.compteBancaire.CompteBancaire;
import fr.evlanex.gestion.parametre.Periodicite;
import fr.evlanex.gestion.parametre.Qualite;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.proprietaire.Proprietaire;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import javafx.concurrent.Task;

import org.apache.commons.io.FileUtils;

/**
 * Class DAO SQL, récupération des propriétaires depuis l'ancienne base
 *
 */
public class RecuperationProprietaireDAO {

    // region Déclaration des variables
    private final String societe = ConnexionH2.getNameDB();
    private final DAO<PlanComptable> myPlanComptableDao = DAOComptaFactory.getPlanComptableDAO();
    private final DAO<Proprietaire> myProprioDao = DAOFactory.getProprietaireDAO();
    private final DAO<CompteBancaire> myCompteBanDao = DAOFactory.getCompteBancaireDAO();
    private StringBuilder remarqueError;
    // endregion

    public Task goRecup() {

        return new Task() {
            @Override
            protected Object call() throws Exception {
                Connection con = null;
                try {
                    //Object declaration
                    RecuperationLotDAO myRecuperationLotDao = new RecuperationLotDAO();
                    //SQL request preparation
                    String sqlCount = "SELECT COUNT(*) AS OCCURENCES FROM TProprietaire WHERE Nom NOT LIKE ?"
                            + " AND [N°Proprietaire] <> 0";
                    String sqlCountArchiv = "SELECT COUNT(*) AS OCCURENCES FROM TProprietaire WHERE Nom LIKE ? ";
                    String sqlPro = "SELECT * FROM TProprietaire "
                            + "INNER JOIN TTypePaiement ON TProprietaire.Type_Paiement = TTypePaiement.[N°Paiement] "
                            + "INNER JOIN TPeriodicite ON TPeriodicite.[N°Periodicite] = TProprietaire.Periodicite_Reddition "
                            + "AND [N°Proprietaire] <> 0";

                    con = Connexion.getCon("gestdata");
                    Statement stmt = con.createStatement();
                    // Un statement par requete : chaque execution ferme le ResultSet precedent du meme statement
                    PreparedStatement pstCount = con.prepareStatement(sqlCount);
                    pstCount.setString(1, ParametreController.caracteresInactifs + "%");
                    ResultSet rsCount = pstCount.executeQuery();
                    PreparedStatement pstCountArchiv = con.prepareStatement(sqlCountArchiv);
                    pstCountArchiv.setString(1, ParametreController.caracteresInactifs + "%");
                    ResultSet rsCountArchiv = pstCountArchiv.executeQuery();
                    ResultSet rsPro = stmt.executeQuery(sqlPro);
                    int occurences = 0;
                    int occurencesArchiv = 0;

                    //Count put in a variable
                    if (rsCount.next()) {
                        occurences = rsCount.getInt("OCCURENCES");
                    }
                    if (rsCountArchiv.next()) {
                        occurencesArchiv = rsCountArchiv.getInt("OCCURENCES");
                    }

                    int cpt = 0;
                    int cptArchiv = 0;
                    int total = occurences + occurencesArchiv;
                    updateProgress(0L, total);

                    while (rsPro.next()) {
                        Proprietaire myProprietaire = recuperationProprietaire(rsPro);
                        // Un numero a 0 signifie que le proprietaire n'a pas ete cree
                        if (myProprietaire.getNum() != 0) {
                            String ancienCode = rsPro.getString("N°Proprietaire");
                            updateMessage("Propriétaire " + ancienCode + " vers " + myProprietaire);
                            StringBuilder lotsRecuperesMessage = new StringBuilder();
                            lotsRecuperesMessage.append(myRecuperationLotDao.goRecup(myProprietaire, ancienCode));
                            lotsRecuperesMessage.append("\n");
                            updateMessage(lotsRecuperesMessage.toString());

                            if (myProprietaire.isActif()) {
                                cpt++;
                            } else {
                                cptArchiv++;
                            }
                            updateProgress(cpt + cptArchiv, total);
                        }
                    }
                    updateMessage("\n" + cpt + " propriétaires créés sur " + occurences + " détectés.\n"
                            + cptArchiv + " propriétaires archivés sur " + occurencesArchiv + " détectés.");
                } catch (Exception ex) {
                    ex.printStackTrace();
                    throw ex;
                } finally {
                    if (con != null) {
                        con.close();
                    }
                }
                return true;
            }
        };
    }

    /**
     * Find the reddition's months and return them
     *
     * @param mois is the string containing the reddition's months
     * @return the months as string
     */
    private String convertMoisReddition(String mois) {
        StringBuilder moisReddition = new StringBuilder();
        if (mois.contains("jan")) {
            moisReddition.append("Janvier");
        }

        if (mois.contains("fev")) {
            moisReddition.append(", Février");
        }

        if (mois.contains("mars")) {
            moisReddition.append(", Mars");
        }

        if (mois.contains("avr")) {
            moisReddition.append(", Avril");
        }

        if (mois.contains("mai")) {
            moisReddition.append(", Mai");
        }

        if (mois.contains("juin")) {
            moisReddition.append(", Juin");
        }

        if (mois.contains("juil")) {
            moisReddition.append(", Juillet");
        }

        if (mois.contains("aout")) {
            moisReddition.append(", Aout");
        }

        if (mois.contains("sept")) {
            moisReddition.append(", Septembre");
        }

        if (mois.contains("oct")) {
            moisReddition.append(", Octobre");
        }

        if (mois.contains("nov")) {
            moisReddition.append(", Novembre");
        }

        if (mois.contains("dec")) {
            moisReddition.append(", Décembre");
        }

        return moisReddition.indexOf(", ") == 0 ? moisReddition.substring(2) : moisReddition.toString();
    }

    private String convertUnMoisReddition(String mois) {
        StringBuilder moisReddition = new StringBuilder();
        if (mois.contains("jan")) {
            moisReddition.append("Janvier");
        } else if (mois.contains("fev")) {
            moisReddition.append("Février");
        } else if (mois.contains("mars")) {
            moisReddition.append("Mars");
        } else if (mois.contains("avr")) {
            moisReddition.append("Avril");
        } else if (mois.contains("mai")) {
            moisReddition.append("Mai");
        } else if (mois.contains("juin")) {
            moisReddition.append("Juin");
        } else if (mois.contains("juil")) {
            moisReddition.append("Juillet");
        } else if (mois.contains("aout")) {
            moisReddition.append("Aout");
        } else if (mois.contains("sept")) {
            moisReddition.append("Septembre");
        } else if (mois.contains("oct")) {
            moisReddition.append("Octobre");
        } else if (mois.contains("nov")) {
            moisReddition.append("Novembre");
        } else {
            moisReddition.append("Décembre");
        }
        return moisReddition.toString();
    }

    private Proprietaire recuperationProprietaire(ResultSet rsPro) throws Exception {
        Proprietaire myProprietaire = new Proprietaire();
        //Initialise la variable statique de ToolsDAO
        remarqueError = new StringBuilder();
        ToolsDAO.remarqueError = remarqueError;

        String nom = rsPro.getString("Nom") != null ? rsPro.getString("Nom").trim().toUpperCase() : "";
        if (!nom.isEmpty()) {
            String adresse3 = "";
            String adresse2 = "";
            String adresse1 = "";

            //retire le préfixe des propriétaires inactifs
            if (nom.length() >= 3 && ParametreController.caracteresInactifs.equals(nom.substring(0, 3))) {
                nom = nom.substring(3, nom.length());
                myProprietaire.setActif(false);
            }

            //retire les caractères superflus
            nom = nom.trim().replaceAll(" +", " ");

            myProprietaire.setIdSociete("R");
            myProprietaire.setNom(nom);

            String prenom = rsPro.getString("Prenom") != null ? rsPro.getString("Prenom").trim() : "";
            prenom = prenom.trim().replaceAll(" +", " ");
            myProprietaire.setPrenom(prenom);

            String adresseComplete = rsPro.getString("Adresse") != null ? rsPro.getString("Adresse").trim() : "";
            // A partir de l'adresseComplete, il peut y avoir une, deux ou trois lignes d'adresse à régler.
            if (adresseComplete != null && adresseComplete.length() > 0) {
                if (adresseComplete.length() > 100) {
                    if (adresseComplete.length() > 200) {
                        // On peut avoir jusqu'à trois adresses
                        adresse3 = adresseComplete.substring(200, adresseComplete.length());
                        adresse2 = adresseComplete.substring(100, 200);
                        adresse1 = adresseComplete.substring(0, 100);
                    } else {
                        // On peut avoir jusqu'à deux adresses
                        adresse2 = adresseComplete.substring(100, adresseComplete.length());
                        adresse1 = adresseComplete.substring(0, 100);
                    }
                } else {
                    // Une adresse d'une ligne
                    adresse1 = adresseComplete.substring(0, adresseComplete.length());
                }
            }
            myProprietaire.setAdresse1(adresse1);
            myProprietaire.setAdresse2(adresse2);
            myProprietaire.setAdresse3(adresse3);
            myProprietaire.setCP(rsPro.getString("Code_Postal") != null ? rsPro.getString("Code_Postal").trim() : "");
            myProprietaire.setVille(rsPro.getString("Ville") != null ? rsPro.getString("Ville").trim() : "");

            //Telephones
            String tel1 = rsPro.getString("N°Tel");
            String tel2 = rsPro.getString("N°Tel_Prof");
            String tel3 = rsPro.getString("Portable");
            String tel4 = rsPro.getString("Portable_Prof");

            myProprietaire.setTel1(ToolsDAO.convertLength(tel1, "N°Tel", 20));
            myProprietaire.setTel2(ToolsDAO.convertLength(tel2, "N°Tel_Prof", 20));
            myProprietaire.setTel3(ToolsDAO.convertLength(tel3, "Portable", 20));
            myProprietaire.setTel4(ToolsDAO.convertLength(tel4, "Portable_Prof", 20));

            //emails
            String email1 = rsPro.getString("Email");
            String email2 = rsPro.getString("Email_Prof");
            String email3 = rsPro.getString("Email_Autre");

            myProprietaire.setEmail1(ToolsDAO.convertLength(email1, "Email", 100));
            myProprietaire.setEmail2(ToolsDAO.convertLength(email2, "Email_Prof", 100));
            myProprietaire.setEmail3(ToolsDAO.convertLength(email3, "Email_Autre", 100));

            // Commentaire de reddition
            String commentaireReddition = rsPro.getString("Commentaire_reddition");
            myProprietaire.setCommReddition(ToolsDAO.convertLength(commentaireReddition, 400));

            //LieuNaissance
            myProprietaire.setLieuNaissance(ToolsDAO.convertLength(rsPro.getString("LieuNaissance"), 100));

            //DDN
            LocalDate dateNaissance;
            // Cas d'un propriétaire sans date de naissance => date du jour
            dateNaissance = LocalDate.now();
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            try {
                if (rsPro.getString("DDN") != null) {
                    Date dateNaissanceDate = df.parse(rsPro.getString("DDN"));
                    if (dateNaissanceDate != null) {
                        dateNaissance = dateNaissanceDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                    }
                }
            } catch (ParseException e) {
            }
            myProprietaire.setDateNaissance(dateNaissance);

            //siretTVA
            myProprietaire.setSiretTVA(ToolsDAO.convertLength(rsPro.getString("siret"), 32));
            myProprietaire.setMicroFoncier(rsPro.getBoolean("microfoncier"));
            myProprietaire.setDec2072S(rsPro.getBoolean("Declaration2072SCI"));
            myProprietaire.setDec2072C(rsPro.getBoolean("Declaration2072C"));
            //dec2044
            if (!myProprietaire.isMicroFoncier()
                    && !myProprietaire.isDec2072C()
                    && myProprietaire.isDec2072S()) {
                myProprietaire.setDec2044(true);
            }

            myProprietaire.setRedditionMail(rsPro.getBoolean("EnvoiRedditionParMail"));
            myProprietaire.setImpayesLocReddition(rsPro.getBoolean("ImpayeLocSurReddition"));

            String remarque = rsPro.getString("Remarque");
            if (remarque != null) {
                remarque += remarqueError.toString();
            } else {
                remarque = remarqueError.toString();
            }
            myProprietaire.setRemarque(remarque);

            String codePro = findCodePro(nom);
            myProprietaire.setCode(codePro);

            // Création du dossier
            DirTools.CreateDirServer(Parametre.getMyInstance().getCheminDocuments() + File.separator + this.societe
                    + File.separator + "Proprietaires" + File.separator
                    + myProprietaire.getIdSociete() + "_"
                    + myProprietaire.getCode() + "_"
                    + myProprietaire.getNom());
            myProprietaire.setDossier(File.separator
                    + myProprietaire.getIdSociete() + "_"
                    + myProprietaire.getCode() + "_"
                    + myProprietaire.getNom());

            //Recupere les documents
            if (RecuperationController.recupererDocuments) {
                String cheminAncienDocProprietaireCourant = rsPro.getString("Dossier");
                if (cheminAncienDocProprietaireCourant != null
                        && new File(RecuperationController.cheminAncienDoc + File.separator
                                + cheminAncienDocProprietaireCourant).isDirectory()) {
                    FileUtils.copyDirectory(
                            new File(RecuperationController.cheminAncienDoc
                                    + File.separator
                                    + cheminAncienDocProprietaireCourant),
                            new File(Parametre.getMyInstance().getCheminDocuments()
                                    + File.separator + this.societe
                                    + File.separator + "Proprietaires" + File.separator
                                    + myProprietaire.getIdSociete() + "_"
                                    + myProprietaire.getCode() + "_"
                                    + myProprietaire.getNom()));
                }
            }

            //Pays
            myProprietaire.setPays(rsPro.getString("Pays") != null ? rsPro.getString("Pays").trim() : "");

            // Profession
            myProprietaire.setProfession(rsPro.getString("profession") != null ? rsPro.getString("profession").trim() : "");

            myProprietaire.setRecapReddition(rsPro.getBoolean("RecapReddition"));

            // Qualite
            setQualite(myProprietaire, rsPro);

            // Agence
            setAgence(myProprietaire);

            // Periodicite
            setPeriodicite(myProprietaire, rsPro);

            // TypePaiement
            setTypePaiement(myProprietaire, rsPro);

            myProprietaire = myProprioDao.create(myProprietaire);
            // Creation du mandant dans les comptes comptables
            createPlanComptable(myProprietaire, rsPro);

            // Creation du compte bancaire du Mandant
            createCompteBancaire(myProprietaire, rsPro);
        }
        return myProprietaire;
    }

    private String findCodePro(String nom) throws Exception {
        String codePro = "";
        char char1 = '\u0000';
        char char2 = '\u0000';
        boolean char1ok = false;
        boolean char2ok = false;

        // Parcourir les caracteres, pour trouver deux lettres
        if (!char1ok && !char2ok) {
            for (int i = 0; i < nom.length(); i++) {
                char currentChar = nom.charAt(i);
                if (Character.toString(currentChar).matches("[a-zA-Z]")) { // Vérifier si la chaine est une lettre
                    if (!char1ok) {
                        // Remplir le premier char si le nom contient une lettre
                        char1 = currentChar;
                        char1ok = true;
                    } else if (!char2ok) {
                        // Remplir le second char si le nom contient une lettre
                        char2 = currentChar;
                        char2ok = true;
                    }
                }
            }
        }

        // Si la verification du nom a pu trouver 2 lettres
        if (char1ok && char2ok) {
            // Recuperer le code propriétaire
            codePro = DAOFactory.getPersonneDAO().getCode(char1, char2);
        } else {
            throw new Exception("Impossible de trouver un code propriétaire.");
        }

        return codePro;

    }

    private void createPlanComptable(Proprietaire myProprietaire, ResultSet rsPro) {

        PlanComptable myPlanComptable = new PlanComptable();
        myPlanComptable.setNumCompteGeneral("411200");
        myPlanComptable.setNumCompteAuxiliaire("0000" + myProprietaire.getCode());
        myPlanComptable.setType("A");
        myPlanComptable.setLib(myProprietaire.getNom() + " " + myProprietaire.getPrenom());
        myPlanComptable.setLocObligatoire(true);
        myPlanComptable.setLaPersonne(myProprietaire);
        myPlanComptable.setActif(true);

        myPlanComptableDao.create(myPlanComptable);
    }

    private void createCompteBancaire(Proprietaire myProprietaire, ResultSet rsPro) throws Exception {
        CompteBancaire myCompteBan = new CompteBancaire();

        myCompteBan.setTitulaireCompte(rsPro.getString("TitulaireCpt") != null ? rsPro.getString("TitulaireCpt").trim() : "");
        myCompteBan.setBanque(rsPro.getString("Banque") != null ? rsPro.getString("Banque").trim() : "");
        myCompteBan.setCodeGuichet(rsPro.getString("Code_Guichet") != null ? rsPro.getString("Code_Guichet").trim() : "");
        myCompteBan.setCodeBanque(rsPro.getString("Code_Banque") != null ? rsPro.getString("Code_Banque").trim() : "");
        myCompteBan.setNumCompte(rsPro.getString("N°Compte") != null ? rsPro.getString("N°Compte").trim() : "");
        myCompteBan.setCleRIB(rsPro.getString("Cle_RIB") != null ? rsPro.getString("Cle_RIB").trim() : "");
        myCompteBan.setIBAN(ToolsDAO.convertLength(rsPro.getString("IBAN"), 50).replaceAll(" ", ""));
        myCompteBan.setBIC(ToolsDAO.convertLength(rsPro.getString("BIC"), 50));
        myCompteBan.setLaPersonne(myProprietaire);

        myCompteBanDao.create(myCompteBan);
    }

    private void setQualite(Proprietaire myProprietaire, ResultSet rsPro) throws Exception {
        // Qualite du propriétaire
        Qualite proQua = new Qualite();
        String qual = rsPro.getString("Qual") != null ? rsPro.getString("Qual").trim() : "";
        if (null != qual) {
            switch (qual) {
                case "Mme":
                    proQua.setNum(2);
                    break;
                case "Mr":
                    proQua.setNum(1);
                    break;
                case "M & Mme":
                    proQua.setNum(3);
                    break;
                case "S.C.I.":
                    proQua.setNum(7);
                    break;
                case "S.A.R.L.":
                    proQua.setNum(4);
                    break;
                case "E.U.R.L.":
                    proQua.setNum(5);
                    break;
                case "S.A.":
                    proQua.setNum(6);
                    break;
                default:
                    proQua.setNum(1);
                    break;
            }
        }
        myProprietaire.setLaQualite(proQua);
    }

    private void setAgence(Proprietaire myProprietaire) {
        // Agence du propriétaire
        Agence myAgence = new Agence();
        myAgence.setNum(1);
        myProprietaire.setAgence(myAgence);
    }

    private void setPeriodicite(Proprietaire myProprietaire, ResultSet rsPro) throws Exception {
        // Périodicité de reddition
        Periodicite myPeriodicite = new Periodicite();
        myPeriodicite.setNum(rsPro.getInt("Periodicite_Reddition"));

        String moisReddition;
        if (myPeriodicite.getNum() == 4) {
            // Un seul mois
            moisReddition = convertUnMoisReddition(rsPro.getString("MoisRedd") != null ? rsPro.getString("MoisRedd") : "");
        } else if (myPeriodicite.getNum() == 5) {
            moisReddition = "Janvier";
        } else {
            moisReddition = convertMoisReddition(rsPro.getString("MoisRedd") != null ? rsPro.getString("MoisRedd") : "");
        }
        myProprietaire.setMoisPeriodicite(moisReddition);
    }

    private void setTypePaiement(Proprietaire myProprietaire, ResultSet rsPro) throws Exception {
        // Type de paiement
        TypePaiement typePai = new TypePaiement();
        String typePaiement = rsPro.getString("TTypePaiement.Type_Paiement") != null
                ? rsPro.getString("TTypePaiement.Type_Paiement").trim().toLowerCase() : "";

        if (typePaiement.contains("virement")) {
            // Alors c'est un virement
            typePai.setNum(2);
        } else {
            typePai.setNum(1);
        }
        myProprietaire.setLeTypePaiement(typePai);
    }
}

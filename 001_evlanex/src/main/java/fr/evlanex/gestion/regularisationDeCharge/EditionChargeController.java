package fr.evlanex.gestion.regularisationDeCharge;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.champDeFusion.Fusion;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.mail.Mail;
import fr.evlanex.app.mail.PieceJointe;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.texte.Texte;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.matriceCharge.LigneMatriceProvisionCharge;
import fr.evlanex.gestion.societe.SocieteController;

import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.TextField;
import javafx.scene.web.HTMLEditor;

import org.jsoup.Jsoup;

/**
 * Gère la partie Edition des régularisations de charges
 *
 */
public class EditionChargeController extends FicheController {

    @FXML
    private HTMLEditor htmlComCred;
    @FXML
    private HTMLEditor htmlComDeb;
    @FXML
    private TextField tfTitre;

    /**
     * Must be set before gestionTextes, envoyerMail or genererPdf, since all three dereference it
     * and its myLocataire.
     */
    public RegularisationDeChargeController rdcController;
    Texte texteCred;
    Texte texteDeb;

    @Override
    protected void addGridPanesToClear() {
    }

    @Override
    protected void factoryDAO() {
    }

    @Override
    protected void majComboBox() {
    }

    @Override
    protected void dynamicController() {
    }

    @Override
    protected void validator() {
    }

    @Override
    protected void eventForm() {
    }

    @Override
    protected void historiqueUtilisateur() {
    }

    @Override
    protected void updateOrCreate() {
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);

    }

    public void gestionTextes() {
        //<editor-fold defaultstate="collapsed" desc="CODE">
        htmlComCred.setHtmlText("");
        htmlComDeb.setHtmlText("");
        //Recuperation des textes (type 2 : créditeur, type 3 : débiteur)
        texteCred = DAOFactory.getTexteDAO().getTexteByType(2);
        texteDeb = DAOFactory.getTexteDAO().getTexteByType(3);
        // One list is shared by both texts, in the order locataire, lot, last régularisation.
        List<Object> listeObjets = new ArrayList();
        listeObjets.add(rdcController.myLocataire);
        //Recuperation du bon lot
        listeObjets.add(DAOFactory.getHabiterDAO().find(rdcController.myLocataire.getNum()).getLeLot());
        //Obtenir la derniere régularisation de ce locataire
        RegularisationDeCharge rdc = DAOFactory.getRegularisationDeChargeDAO().findLastByLoc(rdcController.myLocataire.getNum());
        listeObjets.add(rdc);
        //ajout des objets qui seront donnés à la fusion
        texteCred.getTypeTexte().setObjets(listeObjets);
        texteDeb.getTypeTexte().setObjets(listeObjets);
        //Remplit les 2 éditeurs HTML
        if (!texteCred.getTexte().equals("")) {
            htmlComCred.setHtmlText(Fusion.fusionner(texteCred));
        }
        if (!texteDeb.getTexte().equals("")) {
            htmlComDeb.setHtmlText(Fusion.fusionner(texteDeb));

        }
        //</editor-fold>
    }

    public void setTitre(LocalDate debut, LocalDate fin) {
        tfTitre.setText("Régularisation du : " + UtilForm.convertDateToStringStandardFormat(debut) + " au " + UtilForm.convertDateToStringStandardFormat(fin));
    }

    @FXML
    private void envoyerMail(ActionEvent event) {
        super.envoiMail(this, "Detail mail");
        mailC.setListeDestinataires(new ArrayList<>());
        // getEmail1 must not be null. A blank address adds no recipient, so the subject, message
        // and attachment are not filled in.
        if (rdcController.myLocataire != null && !rdcController.myLocataire.getEmail1().trim().isEmpty()) {
            mailC.getListeDestinataires().add(rdcController.myLocataire);
        }
        //Generer le PDF et le joindre au mail
        String chemin = genererPdf();
        Path p = Paths.get(chemin);
        String fileName = p.getFileName().toString();
        // Keeps only the text before the file name as the directory, e.g. "out/reg.pdf" gives
        // "out/". fileName is quoted so split reads it literally, and the path needs a
        // directory part, otherwise the array is empty and [0] throws.
        chemin = chemin.split(Pattern.quote(fileName))[0];
        PieceJointe pj = new PieceJointe(chemin, fileName);
        List<PieceJointe> listePJ = new ArrayList();
        listePJ.add(pj);
        if (!mailC.getListeDestinataires().isEmpty()) {
            mailC.addFaussePieceJointe("regularisation.pdf");
            mailC.details((Mail) null);
            String txt = "";
            // A leading "-" on the amount selects the debtor text. An empty amount makes substring
            // throw StringIndexOutOfBoundsException.
            if (rdcController.slmpController.tfMontantReg.getText().substring(0, 1).equals("-")) {
                txt = htmlComDeb.getHtmlText();
            } else {
                txt = htmlComCred.getHtmlText();
            }
            mailC.tfObjet.setText(tfTitre.getText());
            // The chosen text is placed before the message already in the editor.
            mailC.htmlEdMessage.setHtmlText(txt + "<br>" + mailC.htmlEdMessage.getHtmlText());
            mailC.setListePiecesJointes(listePJ);
        }
    }

    @FXML
    private void genererPdf(ActionEvent event) {
        // Runs genererPdf in a task whose message becomes the returned path. An exception is shown
        // to the user and fails the task, so no PDF is opened.
        Task taskPDF = new Task() {
            @Override
            protected Object call() throws Exception {
                updateMessage("Préparation du PDF...");
                try {
                    updateMessage(genererPdf());
                } catch (Exception e) {
                    ExceptionManager.showException(e);
                    throw e;
                }
                return true;
            }
        };
        Tache.pleaseWaitPDF(taskPDF);
    }

    public String genererPdf() {
        //Paramètres du PDF
        HashMap parametres = new HashMap();
        parametres.put("Societe", SocieteController.getMySociete());
        parametres.put("Agence", SocieteController.getMyAgence());
        parametres.put("Version", Parametre.getMyInstance().getVersionAppli());
        parametres.put("TotalLMC", rdcController.slmpController.tfDebit.getText());
        parametres.put("TotalLPR", rdcController.slmpController.tfCredit.getText());
        //parse le html contenu dans l'éditeur html --> extraction du texte
        String txtCred = Jsoup.parse(htmlComCred.getHtmlText()).text();
        String txtDeb = Jsoup.parse(htmlComDeb.getHtmlText()).text();
        // compareTo returning 1 means débit exceeds crédit, so the total is debtor and the minus
        // sign is stripped. Equal totals take the creditor branch. E.g. débit 1200, crédit 1000
        // and montant "-200" print "TOTAL DÉBITEUR : 200 €".
        if (new BigDecimalCompta(rdcController.slmpController.tfDebit.getText()).compareTo(new BigDecimalCompta(rdcController.slmpController.tfCredit.getText())) == 1) {
            parametres.put("TotalREG", "TOTAL DÉBITEUR : " + rdcController.slmpController.tfMontantReg.getText().replace("-", "") + " €");
            //Texte par défaut si le total est débiteur
            parametres.put("Texte", txtDeb);
        } else {
            parametres.put("TotalREG", "TOTAL CRÉDITEUR : " + rdcController.slmpController.tfMontantReg.getText() + " €");
            //Texte par défaut si le total est crediteur
            parametres.put("Texte", txtCred);
        }
        Lot myLot = DAOFactory.getHabiterDAO().find(rdcController.myLocataire.getNum()).getLeLot();
        parametres.put("Lot", myLot);

        List<RegularisationDeCharge> listeRDC = new ArrayList();
        // Built in memory rather than loaded, so num stays 0 and valide stays false.
        RegularisationDeCharge rdc = new RegularisationDeCharge();
        rdc.setPeriodeDebut(rdcController.dpsDateDebutPeriode.getValue());
        rdc.setPeriodeFin(rdcController.dpsDateFinPeriode.getValue());
        rdc.setLocataire(rdcController.myLocataire);
        // The setter stores the table's own item list, not a copy.
        rdc.setLigneMatriceCharges(rdcController.lmcController.tvLMC.getItems());
        //Pour chaque ligne non saisie manuellement, on ajoute les lignes de provision de la rubrique sur la période choisie ; les lignes saisies manuellement sont ajoutées telles quelles
        List<LigneMatriceProvisionCharge> liste = rdcController.lprController.tvLPR.getItems();
        List<LigneMatriceProvisionCharge> liste2 = new ArrayList();
        for (LigneMatriceProvisionCharge lpr : liste) {
            if (!lpr.isSaisieManuelle()) {
                liste2.addAll(DAOFactory.getLigneMatriceProvisionChargeDAO().listeObjPDF(rdcController.myLocataire, lpr.getRubrique().getNumProp(), rdcController.dpsDateDebutPeriode.getValue(), rdcController.dpsDateFinPeriode.getValue()));
            } else {
                liste2.add(lpr);
            }
        }
        rdc.setLigneMatriceProvisionCharges(liste2);
        listeRDC.add(rdc);
        // No separator is added, e.g. dossier "12" gives "Proprietaires12".
        String dir = "Proprietaires" + rdcController.myLocataire.getDossier();
        return ExportPDF.makePDF("RegularisationDeCharges", "RegularisationDeCharges", dir, listeRDC, parametres);
    }

}

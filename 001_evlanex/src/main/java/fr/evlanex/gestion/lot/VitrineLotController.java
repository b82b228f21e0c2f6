/*
 * Lets the user pick one of six shop-window sheet layouts for a lot, previews the chosen layout as
 * a bundled image, and exports the lot to PDF with the matching report template. The combo box
 * text is the only key: preview and valider each compare it by exact string against the labels
 * added in majComboBox. Export runs inside a JavaFX Task handed to Tache.pleaseWaitPDF, after
 * reloading the lot's description lines and surface and writing its energy and climate label
 * images to the lot's owner folder. The caller must set lot before valider is used.
 */
package fr.evlanex.gestion.lot;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.WriteImageType;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.scene.control.ComboBox;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;
import lombok.Getter;
import lombok.Setter;

/**
 * Controller de choix et impression de la vitrine d'un lot
 */
public class VitrineLotController extends FicheController {

    /**
     * Its item labels double as keys: renaming one in majComboBox needs the same change in the
     * string comparisons of preview and valider, or that choice will neither preview nor export.
     */
    public ComboBox<String> cbxVitrine;
    /**
     * Shows the preview picture, resized by preview to a box 300 high whose width depends on the
     * layout.
     */
    public ImageView ivVitrine;
    /**
     * The hooks left empty below are required by FicheController; this dialog has no grid pane,
     * DAO field, validation, form event, history or save step of its own.
     */
    @Override
    protected void addGridPanesToClear() {
    }

    @Override
    protected void factoryDAO() {
    }

    /**
     * Initialisation du controller
     * @param url
     * @param rb
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Order matters: majComboBox must fill the combo and select its first item before
        // preview(null), because preview calls equals on getValue() and a null value would make it
        // fail and show an error.
        super.initialize(url, rb);
        dynamicController();
        majComboBox();
        preview(null);
    }

    /**
     * Méthode d'initialisation de certains éléments graphiques
     */
    @Override
    protected void dynamicController() {
        this.cbxVitrine.setMaxWidth(Double.MAX_VALUE);
    }

    /**
     * Initialisation des types de vitrine de la ComboBox
     */
    @Override
    protected void majComboBox() {
        this.cbxVitrine.getItems().add("Vitrine Verticale");
        this.cbxVitrine.getItems().add("Vitrine Horizontale");
        this.cbxVitrine.getItems().add("Vitrine Verticale 1 Photo");
        this.cbxVitrine.getItems().add("Vitrine Horizontale 1 Photo");
        this.cbxVitrine.getItems().add("Vitrine Verticale A3");
        this.cbxVitrine.getItems().add("Vitrine Horizontale A3");
        // Selecting the first entry gives a non-null value for the initial preview and for
        // valider.
        this.cbxVitrine.getSelectionModel().selectFirst();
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

    /**
     * Bouton Valider
     * Edition du PDF selon le template choisi
     * @param actionEvent
     */
    public void valider(ActionEvent actionEvent) {
        // With no photos the button does nothing and shows no message; a lot that was never set
        // makes this line throw.
        if (!lot.getListePhotos().isEmpty()) {
            Task taskPDF = new Task() {
                @Override
                protected Object call() throws Exception {
                    updateMessage("Préparation du PDF...");
                    try {
                        // Report parameters: the current company and agency, then the paths of the
                        // two label images.
                        HashMap parametres = new HashMap();
                        parametres.put("Societe", SocieteController.getMySociete());
                        parametres.put("Agence", SocieteController.getMyAgence());

                        List<Lot> lLotPDF = new ArrayList<>();
                        // Description lines and surface are reloaded from the DAOs just before
                        // export, so the report uses stored data rather than what the lot held
                        // when it was handed to this controller.
                        lot.setLesLignesDescription(DAOFactory.getLigneDescriptionDAO().getListeObjBy(lot));
                        lot.setSurface(DAOFactory.getLotDAO().getSurfaceLot(lot.getNum()));
                        // The report receives a one-element list holding only this lot.
                        lLotPDF.add(lot);
                        // Lot folder: documents root, company document folder, then the owners
                        // directory constant joined directly to the lot's dossier string.
                        String path = Parametre.getMyInstance().getCheminDocuments() + File.separator + SocieteController.getMySociete().getCheminDoc() + File.separator + DirDocGeneraux.Proprietaires + lot.getDossier();
                        // The energy and climate images are written under this folder; the Dpe and
                        // Cli parameters below point to dpe.jpg and cli.jpg in its diagnostics
                        // subfolder.
                        WriteImageType.getInstance().createDPE(lot.getEtiquetteEnergie(), path);
                        WriteImageType.getInstance().createCli(lot.getEtiquetteClimat(), path);
                        // This relative folder, a literal plus the dossier, is what makePDF
                        // receives as its folder argument, while the images use the absolute path.
                        String dir = "Proprietaires" + lot.getDossier();
                        parametres.put("Dpe", path + File.separator + "diagnostics" + File.separator + "dpe.jpg");
                        parametres.put("Cli", path + File.separator + "diagnostics" + File.separator + "cli.jpg");
                        // Stays empty, and so blanks the task message, if the selected label
                        // matches none of the branches.
                        String msg = "";

                        // Each label maps to one template name used for both report-name
                        // arguments; for example "Vitrine Verticale A3" selects
                        // VitrineLotVerticaleA3.
                        if (cbxVitrine.getValue().equals("Vitrine Verticale")) {
                            msg = ExportPDF.makePDF("VitrineLotVerticale", "VitrineLotVerticale", dir, lLotPDF, parametres);
                        } else if (cbxVitrine.getValue().equals("Vitrine Horizontale")) {
                            msg = ExportPDF.makePDF("VitrineLotHorizontale", "VitrineLotHorizontale", dir, lLotPDF, parametres);
                        } else if (cbxVitrine.getValue().equals("Vitrine Horizontale")) {
                            msg = ExportPDF.makePDF("VitrineLotHorizontale", "VitrineLotHorizontale", dir, lLotPDF, parametres);
                        } else if (cbxVitrine.getValue().equals("Vitrine Verticale 1 Photo")) {
                            msg = ExportPDF.makePDF("VitrineLotVerticale1Photo", "VitrineLotVerticale1Photo", dir, lLotPDF, parametres);
                        } else if (cbxVitrine.getValue().equals("Vitrine Horizontale 1 Photo")) {
                            msg = ExportPDF.makePDF("VitrineLotHorizontale1Photo", "VitrineLotHorizontale1Photo", dir, lLotPDF, parametres);
                        }
                        else if (cbxVitrine.getValue().equals("Vitrine Verticale A3")) {
                            msg = ExportPDF.makePDF("VitrineLotVerticaleA3", "VitrineLotVerticaleA3", dir, lLotPDF, parametres);
                        }
                        else if (cbxVitrine.getValue().equals("Vitrine Horizontale A3")){
                            msg = ExportPDF.makePDF("VitrineLotHorizontaleA3", "VitrineLotHorizontaleA3", dir, lLotPDF, parametres);
                        }
                        // The text returned by makePDF becomes the task message.
                        updateMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ExceptionManager.showException(e);
                        throw e;
                    }
                    // Returns true when the PDF step ran; an exception is shown to the user and
                    // makes the task fail.
                    return true;
                }
            };
            // valider itself does no PDF work; it only builds the task and passes it to
            // Tache.pleaseWaitPDF.
            Tache.pleaseWaitPDF(taskPDF);
        }
    }

    /**
     * Bouton Preview
     * Afficher à l'écran le template de la vitrine choisie
     * @param actionEvent
     */
    public void preview(ActionEvent actionEvent) {
        try {
            // Heights are always 300; widths are 200 for the vertical layouts, 400 for horizontal
            // and horizontal 1 photo, 500 for horizontal A3. Image paths without a scheme are
            // loaded from the classpath.
            if (cbxVitrine.getValue().equals("Vitrine Verticale")) {
                Image image = new Image("fr/evlanex/app/image/vitrines/VitrineVerticale.png");
                ivVitrine.setFitHeight(300);
                ivVitrine.setFitWidth(200);
                ivVitrine.setImage(image);
            } else if (cbxVitrine.getValue().equals("Vitrine Horizontale")) {
                Image image = new Image("fr/evlanex/app/image/vitrines/VitrineHorizontale.png");
                ivVitrine.setFitHeight(300);
                ivVitrine.setFitWidth(400);
                ivVitrine.setImage(image);
            } else if (cbxVitrine.getValue().equals("Vitrine Verticale 1 Photo")) {
                Image image = new Image("fr/evlanex/app/image/vitrines/VitrineVerticale1Photo.png");
                ivVitrine.setFitHeight(300);
                ivVitrine.setFitWidth(200);
                ivVitrine.setImage(image);
            } else if (cbxVitrine.getValue().equals("Vitrine Horizontale 1 Photo")) {
                Image image = new Image("fr/evlanex/app/image/vitrines/VitrineHorizontale1Photo.png");
                ivVitrine.setFitHeight(300);
                ivVitrine.setFitWidth(400);
                ivVitrine.setImage(image);
            }
            // The A3 checks form a second chain; no label from the first chain equals an A3 label,
            // so at most one image is set per call, and a label matching nothing leaves the
            // previous image in place.
            if (cbxVitrine.getValue().equals("Vitrine Verticale A3")) {
                Image image = new Image("fr/evlanex/app/image/vitrines/VitrineVerticaleA3.png");
                ivVitrine.setFitHeight(300);
                ivVitrine.setFitWidth(200);
                ivVitrine.setImage(image);
            } else if (cbxVitrine.getValue().equals("Vitrine Horizontale A3")) {
                Image image = new Image("fr/evlanex/app/image/vitrines/VitrineHorizontaleA3.png");
                ivVitrine.setFitHeight(300);
                ivVitrine.setFitWidth(500);
                ivVitrine.setImage(image);
            }
        } catch (Exception e) {
            // A missing image resource makes the Image constructor throw IllegalArgumentException,
            // which is shown here instead of reaching the button handler.
            ExceptionManager.showException(e);
        }
    }
    /**
     * Set by the code that opens this dialog; no method shown here reads it.
     */
    @Getter @Setter
    private Stage stage;
    /**
     * The lot whose vitrine is exported; valider reads and updates it, so it must be set before
     * the Valider button is used.
     */
    @Getter @Setter
    private Lot lot;
}

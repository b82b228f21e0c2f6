/*
 * Produces the PDF list of owners whose pending reddition disagrees with their accounting balance.
 * It first requires an unvalidated reddition preparation. It then collects the company, version
 * and agency as report parameters and asks the DAO for the discrepancy rows. Finally it renders
 * them with the ListeEcartsComptaRedd template into the Listes directory and hands the result to
 * Tache.
 */
package fr.evlanex.gestion.ecartsComptaReddition;

import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.societe.SocieteController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

@SuppressWarnings("unchecked")
public class EcartsComptaRedditionController {

    public static void pdfEcartsComptaRedd(){
        // Without a preparation in progress, nothing is queried and only a warning is shown.
        if (DAOFactory.getPreparationRedditionDAO().existePreparationReddition(false) == false){
            MyAlert alert = new MyAlert(Alert.AlertType.WARNING, "Aucune préparation reddition en cours", ButtonType.OK);
            alert.showAndWait();
        }else{

            HashMap parametres = new HashMap();
            parametres.put("Societe", SocieteController
                    .getMySociete());
            parametres.put("Version", Parametre
                    .getMyInstance()
                    .getVersionAppli());
            parametres.put("Agence", SocieteController
                    .getMyAgence());

            List<EcartsComptaReddition> ecartsComptaRedd = new ArrayList<>();
            ecartsComptaRedd = DAOFactory.getEcartsComptaRedditionDAO().getEcartsComptaRedd();

            // An empty result, whether every owner matched or the query failed, gives a warning
            // instead of an empty PDF.
            if (ecartsComptaRedd.isEmpty() == true){
                MyAlert alert = new MyAlert(Alert.AlertType.WARNING, "Aucune ligne à afficher", ButtonType.OK);
                alert.showAndWait();
            }else{
                String dir = DirDocGeneraux.Listes.name();
                String msg = ExportPDF.makePDF("ListeEcartsComptaRedd", "ListeEcartsComptaRedd", dir, ecartsComptaRedd, parametres);
                Tache.executePDF(msg);
            }
        }

    }

}

/*
 * Builds the PDF list of tenants whose accounting balance disagrees with the amount billed minus
 * the amount paid. It gathers the company, version and agency as report parameters and loads the
 * rows from the DAO. It then renders them with the ListeEcartsComptaReg template into the Listes
 * directory and hands the result to Tache.
 */
package fr.evlanex.gestion.ecartsComptaReglement;

import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.societe.SocieteController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("unchecked")
public class EcartsComptaReglementController {

    public static void pdfEcartsComptaReg(){

        HashMap parametres = new HashMap();
        parametres.put("Societe", SocieteController
                .getMySociete());
        parametres.put("Version", Parametre
                .getMyInstance()
                .getVersionAppli());
        parametres.put("Agence", SocieteController
                .getMyAgence());

        List<EcartsComptaReglement> ecartsComptaReg = new ArrayList<>();
        // Passed on as returned, with no check for an empty list.
        ecartsComptaReg = DAOFactory.getEcartsComptaReglementDAO().getEcartsComptaReg();

        String dir = DirDocGeneraux.Listes.name();
        String msg = ExportPDF.makePDF("ListeEcartsComptaReg", "ListeEcartsComptaReg", dir, ecartsComptaReg, parametres);
        Tache.executePDF(msg);

    }
}

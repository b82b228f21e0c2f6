/*
 * Converts owners, tenants and a lot with its description lines into Gson JsonObjects whose keys
 * are the snake_case names sent to the API. Each list method turns each input element into one
 * object, keeping the input order. The lot export first folds the description lines into the
 * object and then writes the lot's own fields over them. The class holds no state, so its methods
 * can be called in any order and on any instance.
 */
package fr.evlanex.api.Adapter;

import com.google.gson.JsonObject;

import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.lot.LigneDescription;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.proprietaire.Proprietaire;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapte les données pour l'export vers l'api.
 *
 */
public class ExtranetEtatDesLieuxAdapter 
{
    	
	/**
	 * Returns one JSON object per owner, in list order, and an empty list gives an empty result.
	 * The birth date and the qualite are read without null checks, so each owner needs both.
	 * String fields left null become JSON null through Gson's addProperty.
	 */
	public List<JsonObject> exportProprietaire(List<Proprietaire> proprietaires)
	{
		List<JsonObject> jsonProprietaires = new ArrayList<>();
        for (Proprietaire proprietaire : proprietaires)
        {
        	JsonObject jsonProprietaire = new JsonObject();
            jsonProprietaire.addProperty("proprietaire_code", proprietaire.getCode());
            jsonProprietaire.addProperty("proprietaire_source_id", proprietaire.getNum());
            jsonProprietaire.addProperty("personne_nom", proprietaire.getNom());
            jsonProprietaire.addProperty("personne_prenom", proprietaire.getPrenom());
            jsonProprietaire.addProperty("personne_profession", proprietaire.getProfession());
            jsonProprietaire.addProperty("personne_date_naissance", proprietaire.getDateNaissance().toString());
            jsonProprietaire.addProperty("personne_lieux_naissance", proprietaire.getLieuNaissance());
            jsonProprietaire.addProperty("personne_tel1", proprietaire.getTel1());
            jsonProprietaire.addProperty("personne_tel2", proprietaire.getTel2());
            jsonProprietaire.addProperty("personne_tel3", proprietaire.getTel3());
            jsonProprietaire.addProperty("personne_tel4", proprietaire.getTel4());
            jsonProprietaire.addProperty("personne_siret_tva", proprietaire.getSiretTVA());
            jsonProprietaire.addProperty("personne_email1", proprietaire.getEmail1());
            jsonProprietaire.addProperty("personne_email2", proprietaire.getEmail2());
            jsonProprietaire.addProperty("personne_email3", proprietaire.getEmail3());
            jsonProprietaire.addProperty("personne_email4", proprietaire.getEmail4());
            jsonProprietaire.addProperty("personne_qualite_id", proprietaire.getQualite().getNum());
            // The principal-person key is left out entirely, rather than set to null, when the
            // owner has no principal person.
            if(proprietaire.getPersonnePrincipale() != null) {
                jsonProprietaire.addProperty("personne_principale_id", proprietaire.getPersonnePrincipale().getNum());
            }
            // These address keys carry no suffix, unlike the tenant export, which also sends a
            // separate set of quittance address keys.
            jsonProprietaire.addProperty("adresse_ville", proprietaire.getVille());
            jsonProprietaire.addProperty("adresse_pays", proprietaire.getPays());
            jsonProprietaire.addProperty("adresse_ligne1", proprietaire.getAdresse1());
            jsonProprietaire.addProperty("adresse_ligne2", proprietaire.getAdresse2());
            jsonProprietaire.addProperty("adresse_ligne3", proprietaire.getAdresse3());
            jsonProprietaire.addProperty("adresse_code_postal", proprietaire.getCP());
            jsonProprietaires.add(jsonProprietaire);      	
        }
		
        return jsonProprietaires;
	}
	
	/**
	 * Builds one JSON object per tenant in list order. It uses the same personne_ keys as the
	 * owner export, plus the quittance name, first name, qualite and address. The birth date,
	 * qualite and quittance qualite are read without null checks, so each tenant must have them.
	 */
	public List<JsonObject> exportLocataire(List<Locataire> locataires)
	{
		
        List<JsonObject> jsonLocataires = new ArrayList<>();
        
        for(Locataire locataireTemp : locataires)
        {
            JsonObject jsonLocataireTemp = new JsonObject();
            jsonLocataireTemp.addProperty("locataire_code", locataireTemp.getCode());
            jsonLocataireTemp.addProperty("locataire_source_id", locataireTemp.getNum());
            jsonLocataireTemp.addProperty("locataire_nom_quittance", locataireTemp.getNomQuittan());
            jsonLocataireTemp.addProperty("locataire_prenom_quittance", locataireTemp.getPrenomQuittan());
            jsonLocataireTemp.addProperty("locataire_qualite_quittance", locataireTemp.getLaQualiteQuittan().getNum());
            jsonLocataireTemp.addProperty("personne_nom", locataireTemp.getNom());
            jsonLocataireTemp.addProperty("personne_prenom", locataireTemp.getPrenom());
            jsonLocataireTemp.addProperty("personne_profession", locataireTemp.getProfession());
            jsonLocataireTemp.addProperty("personne_date_naissance", locataireTemp.getDateNaissance().toString());
            jsonLocataireTemp.addProperty("personne_lieux_naissance", locataireTemp.getLieuNaissance());
            jsonLocataireTemp.addProperty("personne_tel1", locataireTemp.getTel1());
            jsonLocataireTemp.addProperty("personne_tel2", locataireTemp.getTel2());
            jsonLocataireTemp.addProperty("personne_tel3", locataireTemp.getTel3());
            jsonLocataireTemp.addProperty("personne_tel4", locataireTemp.getTel4());
            jsonLocataireTemp.addProperty("personne_email1", locataireTemp.getEmail1());
            jsonLocataireTemp.addProperty("personne_email2", locataireTemp.getEmail2());
            jsonLocataireTemp.addProperty("personne_email3", locataireTemp.getEmail3());
            jsonLocataireTemp.addProperty("personne_email4", locataireTemp.getEmail4());
            jsonLocataireTemp.addProperty("personne_siret_tva", locataireTemp.getSiretTVA());
            jsonLocataireTemp.addProperty("personne_qualite_id", locataireTemp.getQualite().getNum());
            // As for owners, the key is left out when there is no principal person, so the
            // receiver has to treat a missing key as none.
            if(locataireTemp.getPersonnePrincipale() != null ) {
                jsonLocataireTemp.addProperty("personne_principale_id", locataireTemp.getPersonnePrincipale().getNum());
            }
            // The quittance address block is sent alongside the ordinary address block below, and
            // both are written even when they hold the same values.
            jsonLocataireTemp.addProperty("adresse_ville_quittance", locataireTemp.getVilleQuittan());
            jsonLocataireTemp.addProperty("adresse_pays_quittance", locataireTemp.getPaysQuittan());
            jsonLocataireTemp.addProperty("adresse_ligne1_quittance", locataireTemp.getAdresse1Quittan());
            jsonLocataireTemp.addProperty("adresse_ligne2_quittance", locataireTemp.getAdresse2Quittan());
            jsonLocataireTemp.addProperty("adresse_ligne3_quittance", locataireTemp.getAdresse3Quittan());
            jsonLocataireTemp.addProperty("adresse_code_postal_quittance", locataireTemp.getCPQuittan());
            jsonLocataireTemp.addProperty("adresse_ville", locataireTemp.getVille());
            jsonLocataireTemp.addProperty("adresse_pays", locataireTemp.getPays());
            jsonLocataireTemp.addProperty("adresse_ligne1", locataireTemp.getAdresse1());
            jsonLocataireTemp.addProperty("adresse_ligne2", locataireTemp.getAdresse2());
            jsonLocataireTemp.addProperty("adresse_ligne3", locataireTemp.getAdresse3());
            jsonLocataireTemp.addProperty("adresse_code_postal", locataireTemp.getCP());
            jsonLocataires.add(jsonLocataireTemp);
        }
		
		return jsonLocataires;
	}
	
	/**
	 * Builds a single lot object by applying the description lines first and then the lot's own
	 * fields, because addProperty replaces an existing key. For example, a Surface line of 45
	 * followed by a lot surface of 50 leaves lot_surface at 50.
	 */
	public JsonObject exportLot(Lot lot, List<LigneDescription> lignesDescription)
	{
        JsonObject jsonLot = new JsonObject();
        // The helper fills and returns the same object it is given, so the reassignment keeps the
        // same reference.
        jsonLot = exportLignesDescription(lignesDescription, jsonLot);
        jsonLot.addProperty("lot_code", lot.getCode());
        jsonLot.addProperty("lot_source_id", lot.getNum());
        jsonLot.addProperty("lot_date_construction", lot.getDateConstruction());
        // Written after the description lines, this replaces any value a Surface line put under
        // the same key.
        jsonLot.addProperty("lot_surface", lot.getSurface());
        jsonLot.addProperty("adresse_ville", lot.getVille());
        jsonLot.addProperty("adresse_pays", lot.getPays());
        jsonLot.addProperty("adresse_ligne1", lot.getAdresse1());
        jsonLot.addProperty("adresse_ligne2", lot.getAdresse2());
        jsonLot.addProperty("adresse_ligne3", lot.getAdresse3());
        jsonLot.addProperty("adresse_code_postal", lot.getCP());		
		
		return jsonLot;
	}
	
	/**
	 * Copies selected description lines into the given object, keyed by the exact text of each
	 * line's description. Unknown labels are ignored, and when a label repeats the last line wins
	 * because addProperty overwrites. The object passed in is changed and then returned.
	 */
	public JsonObject exportLignesDescription(List<LigneDescription> lignesDescription, JsonObject jsonLot)
	{
        for(LigneDescription ligneDesc : lignesDescription){
            // Matching is case and accent sensitive, so Nombre de pièces must arrive exactly as
            // written or the line is dropped with no error.
            switch(ligneDesc.getLaDescription().toString()){
                case "Surface" : {jsonLot.addProperty("lot_surface", ligneDesc.getLaValeurAssociee());break;}
                case "Type chauffage" : {jsonLot.addProperty("lot_chauffage", ligneDesc.getLaValeurAssociee());break;}
                case "Nombre de pièces" : {jsonLot.addProperty("lot_nombre_piece", ligneDesc.getLaValeurAssociee());break;}
                case "Petit descriptif" : {jsonLot.addProperty("lot_description", ligneDesc.getLaValeurAssociee());break;}
            }
        }
		return jsonLot;
	}

}

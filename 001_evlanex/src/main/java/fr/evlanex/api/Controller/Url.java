package fr.evlanex.api.Controller;

import fr.evlanex.app.jdbc.ConnexionPostGre;

/**
 * URL des API utilisées par l'application ; les adresses de base sont des réglages
 * (evlanex.api.url, evlanex.photos.url, voir ConnexionPostGre.getReglage).
 *
 */
public class Url {
	//API principale
	public static final String BASE_URL_API = ConnexionPostGre.getReglage("evlanex.api.url", "EVLANEX_API_URL", "http://203.0.113.7:9000/api/v1/");


	//API des photos
	private static final String BASE_URL_ADMINISTRATEUR_DE_BIEN = ConnexionPostGre.getReglage("evlanex.photos.url", "EVLANEX_PHOTOS_URL", "http://www.photos-service.example/api/");
	public static final String URL_PHOTO = BASE_URL_ADMINISTRATEUR_DE_BIEN + "index.php";
	public static final String URL_DELETE_PHOTO = BASE_URL_ADMINISTRATEUR_DE_BIEN + "delete.php";

	//API principale
	public static final String URL_POST_LOT = BASE_URL_API + "gestion_locative";

	public static final String URL_POST_EDL = BASE_URL_API + "edl/gestion_locative";

	public static final String URL_GET_PDFS = BASE_URL_API + "edl/get_pdfs";

	public static final String URL_CHECK_IDENTIFIANTS = BASE_URL_API + "agence/check_identifiants";

}

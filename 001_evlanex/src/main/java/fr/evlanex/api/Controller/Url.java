package fr.evlanex.api.Controller;

/**
 * URL des API utilisées par l'application.
 *
 */
public class Url {
	//API principale
	public static final String BASE_URL_API = "http://203.0.113.7:9000/api/v1/";


	//API des photos
	private static final String BASE_URL_ADMINISTRATEUR_DE_BIEN = "http://www.photos-service.example/api/";
	public static final String URL_PHOTO = BASE_URL_ADMINISTRATEUR_DE_BIEN + "index.php";
	public static final String URL_DELETE_PHOTO = BASE_URL_ADMINISTRATEUR_DE_BIEN + "delete.php";

	//API principale
	public static final String URL_POST_LOT = BASE_URL_API + "gestion_locative";

	public static final String URL_POST_EDL = BASE_URL_API + "edl/gestion_locative";

	public static final String URL_GET_PDFS = BASE_URL_API + "edl/get_pdfs";

	public static final String URL_CHECK_IDENTIFIANTS = BASE_URL_API + "agence/check_identifiants";

}

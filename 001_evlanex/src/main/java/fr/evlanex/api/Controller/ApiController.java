/*
 * Sends lot, owner and tenant data from the local database to remote HTTP APIs and pulls back
 * generated PDF files, reporting failures through JavaFX alerts. A lazily created shared instance
 * offers four network entry points: a lot export that runs in a background JavaFX Service, an
 * EtatDesLieux form export, a PDF import and a credential check. Each of these four first probes
 * connectivity, then builds JSON with Gson and posts it, either through httpPostToAPI or through
 * inline Apache HttpClient calls. Base addresses come from ConnexionPostGre.getReglage with a
 * built-in fallback. Fields such as the current lot, its description lines and the HTTP client and
 * request objects are overwritten by each operation rather than passed between methods.
 */
package fr.evlanex.api.Controller;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.evlanex.api.Adapter.ElementExportAdapter;
import fr.evlanex.api.Adapter.ExtranetEtatDesLieuxAdapter;
import fr.evlanex.api.Model.ElementExport;
import fr.evlanex.api.Model.EtatDesLieux;
import fr.evlanex.api.Model.ExportTiers;
import fr.evlanex.app.chiffrement.ChiffrementController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionPostGre;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.photo.Photo;
import fr.evlanex.app.photo.PhotoAdapter;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.lot.LigneDescription;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public class ApiController {

	/**
	 * Rebuilt from gsonBuilder on every lot export inside the background task; the other methods
	 * use local Gson objects instead.
	 */
	private Gson gson;
	
	/**
	 * Kept across calls: constructLot registers the two adapters on this same builder again on
	 * every run before creating gson.
	 */
	private GsonBuilder gsonBuilder = new GsonBuilder();

	/**
	 * Description lines of the lot being handled; written both by exportFormLocataire and by the
	 * export task, each overwriting the other's value.
	 */
	private List<LigneDescription> ligneDescriptions;

	/**
	 * Result of constructDescription for the current lot in the export loop; null means one of the
	 * twelve counted fields is missing and the lot is skipped.
	 */
	private List<ElementExport> elementsLot;

	/**
	 * Lot currently examined by the export loop; only lots whose isSelected() is true are stored
	 * here.
	 */
	private Lot lotSelected;

	/**
	 * Holds the same list object passed to constructLot, so the task iterates the caller's list
	 * directly rather than a copy.
	 */
	private List<Lot> listToPrint;

	/**
	 * A new ExportTiers is created for each exportable lot and added to the task's local list
	 * before the next lot replaces it here.
	 */
	private ExportTiers export;
	
	/**
	 * The client, request, multipart builder and entity fields are reassigned for every request in
	 * httpPostToAPI and in the export task; no request reuses an earlier value.
	 */
	private CloseableHttpClient httpClient;
	
	private HttpPost httpPost;
	
	private HttpEntity entity;
	
	private MultipartEntityBuilder builder;
	
	/**
	 * JSON array of every ExportTiers gathered in one export run, built only after the photos have
	 * been uploaded and given their upload names.
	 */
	private String lotsToJson;
	
	/**
	 * Assigned inside the Service's createTask so that constructLot can hand the running task to
	 * Tache.pleaseWait.
	 */
	private Task<Integer> tacheExport;
	
	private Task<Integer> taskExport;
	
	private static ApiController apiController;
	
	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static ApiController getApiController() {
		
		if(apiController == null) {
			
			apiController = new ApiController();
		}
		
		return apiController;
	}
	
	/** Adresse de l'API principale : réglage evlanex.api.url (ou EVLANEX_API_URL). */
	private static String urlApi() {
		// Endpoints are built by plain concatenation, for example base plus edl/get_pdfs, so the
		// configured value has to end with the path separator.
		return ConnexionPostGre.getReglage("evlanex.api.url", "EVLANEX_API_URL", "http://203.0.113.10:9000/api/v1/");
	}

	/** Adresse de l'API des photos : réglage evlanex.photos.url (ou EVLANEX_PHOTOS_URL). */
	private static String urlPhotos() {
		// Used only by the lot export, which appends delete.php for the purge and index.php for
		// each photo upload.
		return ConnexionPostGre.getReglage("evlanex.photos.url", "EVLANEX_PHOTOS_URL", "http://www.annonces-export.example/api/");
	}

	/**
	 * Persists one export record through the API DAO; no network call happens here.
	 */
	public void create(ExportTiers seloger) {
		DAOFactory.getApiDAO().create(seloger);
	}

	/***
	 * Methode permettant de construire les elements d'export a partir des lignes de description d'un lot
	 * 
	 * @param ligneDescriptions
	 * @return la liste des elements, ou null si tous les champs obligatoires ne sont pas renseignes
	 */
	public List<ElementExport> constructDescription(List<LigneDescription> ligneDescriptions) {

		List<ElementExport> elements = new ArrayList<ElementExport>();

		// Twelve codes raise the counter: 1000, 1002, 1003, 1004, 1007 and 1009 through 1015.
		// Every other code from 1000 to 1073 except 1008 is copied without counting, and codes
		// outside that set are ignored.
		int nbChampObligatoire = 12;

		int nbChampPresent = 0;

		try {
			// A line is used only when its associated value is non-null and non-empty; lines with
			// a blank value neither add an element nor count.
			for (LigneDescription ligneDesc : ligneDescriptions) {

				if (ligneDesc.getLaDescription().getNum() + "" != null && ligneDesc.getLaValeurAssociee() != null
						&& !ligneDesc.getLaValeurAssociee().isEmpty()) {

					switch (ligneDesc.getLaDescription().getNum()) {
				/*
				 * Libelle numéro 1000 --------------------
				 */
					case 1000:
						elements = addElementToList(elements, ligneDesc);
						nbChampPresent++;
						break;
				/*
				 * Libelle numéro 1001 --------------------
				 */
					case 1001:
						elements = addElementToList(elements, ligneDesc);
						break;
				/*
				 * Libelle numéro 1002 --------------------
				 */
					case 1002:
						elements = addElementToList(elements, ligneDesc);
						nbChampPresent++;
						break;
				/*
				 * Libelle numéro 1003 --------------------
				 */
					case 1003:
						elements = addElementToList(elements, ligneDesc);
						nbChampPresent++;

						break;
				/*
				 * Libelle numéro 1004 --------------------
				 */
					case 1004:
						elements = addElementToList(elements, ligneDesc);
						nbChampPresent++;
						break;
				/*
				 * Libelle numéro 1005 --------------------
				 */
					case 1005:
						elements = addElementToList(elements, ligneDesc);
						break;
				/*
				 * Libelle numéro 1006 --------------------
				 */
					case 1006:
						elements = addElementToList(elements, ligneDesc);
						break;
				/*
				 * Libelle numéro 1007 --------------------
				 */
					case 1007:
						elements = addElementToList(elements, ligneDesc);
						nbChampPresent++;

						break;
				/*
				 * Libelle numéro 1009 --------------------
				 */
					case 1009:
						elements = addElementToList(elements, ligneDesc);
						nbChampPresent++;

						break;
				/*
				 * Libelle numéro 1010 --------------------
				 */
					case 1010:
						elements = addElementToList(elements, ligneDesc);
						nbChampPresent++;

						break;
				/*
				 * Libelle numéro 1011 --------------------
				 */
					case 1011:
						elements = addElementToList(elements, ligneDesc);
						nbChampPresent++;

						break;
				/*
				 * Libelle numéro 1012 --------------------
				 */
					case 1012:
						elements = addElementToList(elements, ligneDesc);
						nbChampPresent++;

						break;
				/*
				 * Libelle numéro 1013 --------------------
				 */
					case 1013:
						elements = addElementToList(elements, ligneDesc);
						nbChampPresent++;
						break;
				/*
				 * Libelle numéro 1014 --------------------
				 */
					case 1014:
						elements = addElementToList(elements, ligneDesc);
						nbChampPresent++;
						break;
				/*
				 * Libelle numéro 1015 --------------------
				 */
					case 1015:
						elements = addElementToList(elements, ligneDesc);
						nbChampPresent++;
						break;
				/*
				 * Libelle numéro 1016 --------------------
				 */
					case 1016:
						elements = addElementToList(elements, ligneDesc);
						break;
				/*
				 * Libelle numéro 1017 --------------------
				 */
					case 1017:
						elements = addElementToList(elements, ligneDesc);
						break;
				/*
				 * Libelle numéro 1018 --------------------
				 */
					case 1018:
						elements = addElementToList(elements, ligneDesc);
						break;
				/*
				 * Libelle numéro 1019 --------------------
				 */
					case 1019:
						elements = addElementToList(elements, ligneDesc);
						break;
				/*
				 * Libelle numéro 1020 --------------------
				 */
					case 1020:
						elements = addElementToList(elements, ligneDesc);
						break;
				/*
				 * Libelle numéro 1021 --------------------
				 */
					case 1021:
						elements = addElementToList(elements, ligneDesc);
						break;
				/*
				 * Libelle numéro 1022 --------------------
				 */
					case 1022:
						elements = addElementToList(elements, ligneDesc);
						break;
				/*
				 * Libelle numéro 1023 --------------------
				 */
					case 1023:
						elements = addElementToList(elements, ligneDesc);
						break;
				/*
				 * Libelle numéro 1024 --------------------
				 */
					case 1024:
						elements = addElementToList(elements, ligneDesc);
						break;
				/*
				 * Libelle numéro 1025 --------------------
				 */
					case 1025:
						elements = addElementToList(elements, ligneDesc);
						break;
				/*
				 * Libelle numéro 1026 --------------------
				 */
					case 1026:
						elements = addElementToList(elements, ligneDesc);
						break;
				/*
				 * Libelle numéro 1027 --------------------
				 */
					case 1027:
						elements = addElementToList(elements, ligneDesc);
						break;
				/*
				 * Libelle numéro 1028 --------------------
				 */
					case 1028:
						elements = addElementToList(elements, ligneDesc);
						break;
				/*
				 * Libelle numéro 1029 --------------------
				 */
					case 1029:
						elements = addElementToList(elements, ligneDesc);
						break;
				/*
				 * Libelle numéro 1030 --------------------
				 */
					case 1030:
						elements = addElementToList(elements, ligneDesc);
						break;
				/*
				 * Libelle numéro 1031 --------------------
				 */
					case 1031:
						elements = addElementToList(elements, ligneDesc);
						break;

				/*
				 * Libelle numéro 1032 --------------------
				 */
					case 1032:
						elements = addElementToList(elements, ligneDesc);
						break;
				/*
				 * Libelle numéro 1033 --------------------
				 */
					case 1033:
						elements = addElementToList(elements, ligneDesc);
						break;
				/*
				 * Libelle numéro 1034 --------------------
				 */
					case 1034:
						elements = addElementToList(elements, ligneDesc);
						break;
				/*
				 * Libelle numéro 1035 --------------------
				 */
					case 1035:
						elements = addElementToList(elements, ligneDesc);
						break;
				/*
				 * Libelle numéro 1036 --------------------
				 */
					case 1036:
						elements = addElementToList(elements, ligneDesc);
						break;

				/*
				 * Libelle numéro 1037 --------------------
				 */
					case 1037:
						elements = addElementToList(elements, ligneDesc);
						break;
				/*
				 * Libelle numéro 1038 --------------------
				 */
					case 1038:
						elements = addElementToList(elements, ligneDesc);
						break;

				/*
				 * Libelle numéro 1039 --------------------
				 */
					case 1039:
						elements = addElementToList(elements, ligneDesc);
						break;

				/*
				 * Libelle numéro 1040 --------------------
				 */
					case 1040:
						elements = addElementToList(elements, ligneDesc);

						break;

				/*
				 * Libelle numéro 1041 --------------------
				 */
					case 1041:
						elements = addElementToList(elements, ligneDesc);
						break;

				/*
				 * Libelle numéro 1042 --------------------
				 */
					case 1042:
						elements = addElementToList(elements, ligneDesc);
						break;

				/*
				 * Libelle numéro 1043 --------------------
				 */
					case 1043:
						elements = addElementToList(elements, ligneDesc);
						break;

				/*
				 * Libelle numéro 1044 --------------------
				 */
					case 1044:
						elements = addElementToList(elements, ligneDesc);
						break;

				/*
				 * Libelle numéro 1045 --------------------
				 */
					case 1045:
						elements = addElementToList(elements, ligneDesc);
						break;

				/*
				 * Libelle numéro 1046 --------------------
				 */
					case 1046:
						elements = addElementToList(elements, ligneDesc);
						break;

				/*
				 * Libelle numéro 1047 --------------------
				 */
					case 1047:
						elements = addElementToList(elements, ligneDesc);
						break;

				/*
				 * Libelle numéro 1048 --------------------
				 */
					case 1048:
						elements = addElementToList(elements, ligneDesc);
						break;

				/*
				 * Libelle numéro 1049 --------------------
				 */
					case 1049:
						elements = addElementToList(elements, ligneDesc);
						break;

				/*
				 * Libelle numéro 1050 --------------------
				 */
					case 1050:
						elements = addElementToList(elements, ligneDesc);
						break;

				/*
				 * Libelle numéro 1051 --------------------
				 */
					case 1051:
						elements = addElementToList(elements, ligneDesc);
						break;

				/*
				 * Libelle numéro 1052 --------------------
				 */
					case 1052:
						elements = addElementToList(elements, ligneDesc);
						break;

				/*
				 * Libelle numéro 1053 --------------------
				 */
					case 1053:
						elements = addElementToList(elements, ligneDesc);
						break;
				/*
				 * Libelle numéro 1054 --------------------
				 */
					case 1054:
						elements = addElementToList(elements, ligneDesc);
						break;
				/*
				 * Libelle numéro 1055 --------------------
				 */
					case 1055:
						elements = addElementToList(elements, ligneDesc);
						break;
				/*
				 * Libelle numéro 1056 --------------------
				 */
					case 1056:
						elements = addElementToList(elements, ligneDesc);
						break;
				/*
				 * Libelle numéro 1057 --------------------
				 */
					case 1057:
						elements = addElementToList(elements, ligneDesc);
						break;
				/*
				 * Libelle numéro 1058 --------------------
				 */
					case 1058:
						elements = addElementToList(elements, ligneDesc);
						break;
				/*
				 * Libelle numéro 1059 --------------------
				 */
					case 1059:
						elements = addElementToList(elements, ligneDesc);
						break;
				/*
				 * Libelle numéro 1060 --------------------
				 */
					case 1060:
						elements = addElementToList(elements, ligneDesc);
						break;
				/*
				 * Libelle numéro 1061 --------------------
				 */
					case 1061:
						elements = addElementToList(elements, ligneDesc);
						break;
				/*
				 * Libelle numéro 1062 --------------------
				 */
					case 1062:
						elements = addElementToList(elements, ligneDesc);
						break;
				/*
				 * Libelle numéro 1063 --------------------
				 */
					case 1063:
						elements = addElementToList(elements, ligneDesc);
						break;
				/*
				 * Libelle numéro 1064 --------------------
				 */
					case 1064:
						elements = addElementToList(elements, ligneDesc);
						break;
				/*
				 * Libelle numéro 1065 --------------------
				 */
					case 1065:
						elements = addElementToList(elements, ligneDesc);
						break;
				/*
				 * Libelle numéro 1066 --------------------
				 */
					case 1066:
						elements = addElementToList(elements, ligneDesc);
						break;
				/*
				 * Libelle numéro 1067 --------------------
				 */
					case 1067:
						elements = addElementToList(elements, ligneDesc);
						break;
				/*
				 * Libelle numéro 1068 --------------------
				 */
					case 1068:
						elements = addElementToList(elements, ligneDesc);
						break;
				/*
				 * Libelle numéro 1069 --------------------
				 */
					case 1069:
						elements = addElementToList(elements, ligneDesc);
						break;
				/*
				 * Libelle numéro 1070 --------------------
				 */
					case 1070:
						elements = addElementToList(elements, ligneDesc);
						break;
				/*
				 * Libelle numéro 1071 --------------------
				 */
					case 1071:
						elements = addElementToList(elements, ligneDesc);
						break;
				/*
				 * Libelle numéro 1072 --------------------
				 */
					case 1072:
						elements = addElementToList(elements, ligneDesc);
						break;
				/*
				 * Libelle numéro 1073 --------------------
				 */
					case 1073:
						elements = addElementToList(elements, ligneDesc);
						break;
					}
				}

			}

		} catch (Exception ex) {
			// An exception stops the scan, and the count reached so far is still tested below, so
			// the result is null unless all twelve were already counted.
			ExceptionManager.showException(ex);
		}

		// The test compares occurrences, not distinct codes: a list with 1000 twice and no 1015
		// also reaches twelve, while a thirteenth counted line makes the equality fail.
		if (nbChampPresent == nbChampObligatoire) {
			return elements;
		}

		// Null marks an incomplete lot; constructLot skips such lots without any message.
		return null;

	}

	
	/**
	 * Mutates and returns the same list so callers can reassign it; the description number becomes
	 * the label and the associated value, passed through String.valueOf, becomes the value.
	 */
	public List<ElementExport> addElementToList(List<ElementExport> elements, LigneDescription ligneDesc) {
		
		ElementExport element = new ElementExport();
		element.setLibelle(ligneDesc.getLaDescription().getNum());
		element.setValeur(String.valueOf(ligneDesc.getLaValeurAssociee()));
		elements.add(element);
		
		return elements;
	}
	
	/**
	 * Sends one EtatDesLieux record of the given type, holding the owners, the tenants and the lot
	 * with its description lines. The server reply is not read, so a failure shows up only through
	 * the alert raised by httpPostToAPI.
	 */
	public void exportFormLocataire(Lot myLot, Proprietaire myProprio, Locataire myloc, int typeEdl) {
		
		ExtranetEtatDesLieuxAdapter extranetAdapter = new ExtranetEtatDesLieuxAdapter();
		
		// When the probe fails, verifConnexionInternet has already shown its alert, so nothing
		// more happens.
		if(verifConnexionInternet()) {

			if(myLot != null && myProprio != null && myloc != null) {
				
				EtatDesLieux edl = new EtatDesLieux();
				ligneDescriptions = DAOFactory.getLigneDescriptionDAO().getListeObjBy(myLot);
				List<Locataire> locataires = DAOFactory.getLocataireDAO().getListeColocs(myloc);
				// The chosen tenant is appended after its co-tenants and so comes last; the DAO
				// has to return a modifiable list for add to work, and the same holds for the
				// owners below.
				locataires.add(myloc);
				List<Proprietaire> proprietaires = DAOFactory.getProprietaireDAO().getListeObjIndivisaireByProprio(myProprio);
				proprietaires.add(myProprio);
				
				edl.setProprietaire(extranetAdapter.exportProprietaire(proprietaires));
				edl.setLocataires(extranetAdapter.exportLocataire(locataires));
				edl.setLot(extranetAdapter.exportLot(myLot, ligneDescriptions));
				edl.setType_edl(typeEdl);
				// The agency code and the stored password are sent unchanged here, whereas
				// constructLot hashes the password with ChiffrementController.
				edl.setCode_agence(String.valueOf(SocieteController.getMySociete().getCRM_idAgenda()));
				edl.setMdp_agence(SocieteController.getMySociete().getCRM_mdp());
				
				GsonBuilder gsonBuilder = new GsonBuilder();
				// The adapters decide how export elements and photos are written; without them
				// Gson falls back to its default field-by-field form.
				gsonBuilder.registerTypeAdapter(ElementExport.class, new ElementExportAdapter()).registerTypeAdapter(Photo.class, new PhotoAdapter());
				Gson gson = gsonBuilder.create();
				
				String edlJson = gson.toJson(edl);
				
				httpPostToAPI(urlApi() + "edl/gestion_locative", edlJson);
				
			}else {
				MyAlert alert = new MyAlert(AlertType.ERROR,"Les informations du lot ou du propriétaire ou du locataire sont manquantes.", ButtonType.OK);
				alert.showAndWait();
			}
		}
		
	}
	
	/**
	 * Asks the server for this agency's PDF files and writes each one under its tenant's folder as
	 * Entree.pdf or Sortie.pdf.
	 */
	public void importPdfEDL() {
		
		if(verifConnexionInternet()) {
			
			
			JsonObject jsonIdentifiants = new JsonObject();
			jsonIdentifiants.addProperty("login", String.valueOf(SocieteController.getMySociete().getCRM_idAgenda()));
			jsonIdentifiants.addProperty("password", SocieteController.getMySociete().getCRM_mdp());
			
			GsonBuilder gsonBuilder = new GsonBuilder();
			Gson gson = gsonBuilder.create();
			
			String gsonIdentifiants = gson.toJson(jsonIdentifiants);
			String resp = httpPostToAPI(urlApi() + "edl/get_pdfs", gsonIdentifiants);
			// Null means httpPostToAPI has already alerted, and an empty body means there is
			// nothing to import; any other body must parse as a JSON array.
			if(resp != null && resp.length() > 0) {
				JsonArray pdfsJsonObject = new JsonParser().parse(resp).getAsJsonArray();
				
				for (int i = 0; i < pdfsJsonObject.size(); i++) {
					
					 JsonObject edlTemp = pdfsJsonObject.get(i).getAsJsonObject();
					 // Retrait du prefixe et du guillemet final entourant le contenu base64
					 String out = edlTemp.get("edl_pdf").toString().substring(29);
					 
					 String finalOut = out.substring(0, out.length()-1);
					 
					 // Base64.getDecoder() is the basic decoder, so the trimmed text must contain
					 // only alphabet characters, with no line breaks.
					 byte[] pdfBase64Decode = Base64.getDecoder().decode(finalOut);
				
					 String edltype = "Entree";
					 // toString() renders a JSON number 2 as 2 but the JSON string "2" with its
					 // quotes, so only a numeric edl_type of 2 selects Sortie and any other value
					 // keeps Entree.
					 if(edlTemp.get("edl_type").toString().equals("2")) {
						 edltype = "Sortie";
					 }
					 // loc must also be a bare JSON number for parseInt to accept it; the tenant
					 // it identifies supplies the folder.
					 Locataire myloc = DAOFactory.getLocataireDAO().find(Integer.parseInt(edlTemp.get("loc").toString()));
						
					 // The folder is the document root, then the company folder, then
					 // Proprietaires joined directly to the tenant's dossier value, then Etat Des
					 // Lieux; desti is that same folder plus the file name.
					 Path path = Paths.get(Parametre.getMyInstance().getCheminDocuments() + File.separator
								+SocieteController.getMySociete().getCheminDoc() + File.separator+"Proprietaires"+myloc.getDossier()+File.separator+"Etat Des Lieux");
					 Path desti = Paths.get(Parametre.getMyInstance().getCheminDocuments() + File.separator
								+SocieteController.getMySociete().getCheminDoc() + File.separator+"Proprietaires"+myloc.getDossier()+File.separator+"Etat Des Lieux",
								edltype+".pdf");
					 
					try {

						if (!Files.exists(path)) {
							Files.createDirectories(path);

						}

						// Files.write with no options creates or truncates the file, so a later
						// document of the same type for the same tenant replaces an earlier one.
						Files.write(desti, pdfBase64Decode);

					} catch (IOException e) {
						// Only a write failure is handled here; it shows an alert and the loop
						// moves on to the next document.
						System.out.println(e);
						MyAlert alert = new MyAlert(AlertType.ERROR,
								"Erreur lors de la récupération. Veuillez nous contacter.", ButtonType.OK);
						alert.showAndWait();
					}
				}
			}
		}
	}
	
	/**
	 * The API base counts as reachable when a connection to it can be opened; any exception,
	 * including a malformed configured address, shows an alert and returns false.
	 */
	private boolean verifConnexionInternet() {
		boolean verif = true;
		try {

			URL url = new URL(urlApi());
			URLConnection connection = url.openConnection();
			connection.connect();

		} catch (Exception e) {
			verif = false;
			MyAlert alert = new MyAlert(AlertType.ERROR,
					"Connexion internet introuvable.",
					ButtonType.OK);
			alert.showAndWait();
		}
		
		return verif;
	}
	
	/**
	 * Posts UTF-8 JSON and returns the body only on status 200; any other status or exception
	 * raises an alert and yields null, so every caller must test for null.
	 */
	private String httpPostToAPI(String url, String jsonData) {
		String respBody = null;
		
		try {
			
			httpClient = HttpClientBuilder.create().build();
			
			httpPost = new HttpPost(url);
			
			StringEntity params = new StringEntity(jsonData, "UTF-8");
			
			httpPost.setEntity(params);
			httpPost.setHeader("Content-type", "application/json");
			
			HttpResponse response = httpClient.execute(httpPost);
			
			StatusLine statusLine = response.getStatusLine();
			// A non-200 status is turned into an exception so it takes the same alert path as a
			// network error.
			if (statusLine.getStatusCode() != 200) {
				throw new IOException("HTTP " + statusLine.getStatusCode());
			}
			
			respBody = EntityUtils.toString(response.getEntity());
			
							
		}catch(Exception e) {
			
			System.out.println(e.toString());
			
			
			
			MyAlert alert = new MyAlert(AlertType.ERROR,
					"Erreur lors de la mise en ligne. Veuillez nous contacter.",
					ButtonType.OK);
			alert.showAndWait();
		}
		return respBody;
	}
	

	/**
	 * Checks connectivity, then exports the selected lots in a background Service while
	 * Tache.pleaseWait follows the task. It has to be called on the JavaFX application thread,
	 * because Service.start requires it and the failure alert blocks.
	 */
	public void constructLot(ActionEvent actionEvent, List<Lot> listeLots) {

		boolean verif = true;
		// Verification de la connexion internet -------
		try {

			// This probe targets its own configurable address, not the API base used by
			// verifConnexionInternet.
			URL url = new URL(ConnexionPostGre.getReglage("evlanex.internet.url", "EVLANEX_INTERNET_URL", "https://www.google.com"));
			URLConnection connection = url.openConnection();
			connection.connect();

		} catch (Exception e) {
			verif = false;
			MyAlert alert = new MyAlert(AlertType.ERROR,
					"Connexion internet introuvable.",
					ButtonType.OK);
			alert.showAndWait();
		}

		if (verif) {

			// Filled in by the task; the anonymous classes capture it, so the local is never
			// reassigned.
			List<ExportTiers> listExport = new ArrayList<>();

			Service<Integer> constructionLot = new Service<Integer>() {
				protected Task<Integer> createTask() {
					return tacheExport = new Task<Integer>() {
						@Override
						protected Integer call() throws Exception {

							updateMessage("Vérification de la connexion internet...");
							// Each of the two messages is followed by a fixed two-second wait,
							// adding four seconds before any lot is examined.
							TimeUnit.SECONDS.sleep(2);

							updateMessage("Création des lots pour l'export");
							TimeUnit.SECONDS.sleep(2);

							listToPrint = listeLots;
							int i = 0;
							// i is declared outside the loop because it is the task's result: the
							// number of lots in the list, selected or not.
							for (; i < listToPrint.size(); i++) {

								updateMessage("Vérification des lots " + i + "/" + listToPrint.size());

								if (listToPrint.get(i).isSelected()) {
									
									lotSelected = listToPrint.get(i);
									ligneDescriptions = DAOFactory.getLigneDescriptionDAO()
											.getListeObjBy(lotSelected);
									// Null here marks a lot missing a counted field, which is
									// skipped silently.
									elementsLot = constructDescription(ligneDescriptions);

									if (elementsLot != null) {
										
										if(elementsLot.size() > 0) {

											export = new ExportTiers();

											export.setCode_agence(String.valueOf(SocieteController.getMySociete().getCRM_idAgenda()));
											// The password is hashed with ChiffrementController
											// before sending, whereas exportFormLocataire sends it
											// unchanged.
											export.setMdp_agence(ChiffrementController.generateHash(SocieteController.getMySociete().getCRM_mdp()));
											export.setLot_code(String.valueOf(lotSelected.getCode()));
											export.setElements(elementsLot);
											export.setTypePublication(1);
											// Photos are looked up with type 1 and with the lot
											// code converted to text.
											export.setPhotos(DAOFactory.getPhotoDAO().getListeObjByTypeForExport(1, String.valueOf(lotSelected.getCode())));

											listExport.add(export);
										
										}

									}

								}
								// Progress advances once per lot, whether or not it was selected.
								updateProgress(i, listToPrint.size());
							}
							
							// With at least one exportable lot the steps run in a fixed order:
							// purge, upload every photo, then post the JSON, which has to come
							// last because it carries the photo names set during upload.
							if (listExport.size() > 0) {
								// Purge du serveur
								httpClient = HttpClientBuilder.create().build();
								// The purge request carries only the agency number and the upload
								// type; its response is not checked, so a failed purge does not
								// stop the uploads.
								httpPost = new HttpPost(urlPhotos() + "delete.php");
								
								builder = MultipartEntityBuilder.create();
								builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
								builder.addTextBody("num_client", String.valueOf(SocieteController.getMySociete().getCRM_idAgenda()),
										ContentType.TEXT_PLAIN);
								builder.addTextBody("type_upload", "export", ContentType.TEXT_PLAIN);
								entity = builder.build();
								httpPost.setEntity(entity);
								httpClient.execute(httpPost);

								for (int y = 0; y < listExport.size(); y++) {
									
									// Each photo is sent in its own request built on a new client.
									for (int x = 0; x < listExport.get(y).getPhotos().size(); x++) {

										// Envoi des photos --------------------------

										updateMessage("Upload des photos " + x + "/"
												+ listExport.get(y).getPhotos().size());
										httpClient = HttpClientBuilder.create().build();
										httpPost = new HttpPost(urlPhotos() + "index.php");
										File file = new File(listExport.get(y).getPhotos().get(x).getPath());
										// The upload name is the current epoch milliseconds, then
										// the photo label with all whitespace removed, then .jpg:
										// label Salon 1 at 1234567890123 gives
										// 1234567890123Salon1.jpg. It is stored on the photo so
										// the later JSON refers to that name.
										Timestamp timestamp = new Timestamp(System.currentTimeMillis());
										listExport.get(y).getPhotos().get(x)
												.setUrl(timestamp.getTime()
														+ listExport.get(y).getPhotos().get(x).getLibelle()
																.replaceAll("\\s+", "")
														+ ".jpg");
										builder = MultipartEntityBuilder.create();
										builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
										builder.addTextBody("num_client", String.valueOf(SocieteController.getMySociete().getCRM_idAgenda()),
												ContentType.TEXT_PLAIN);
										builder.addTextBody("type_upload", "export", ContentType.TEXT_PLAIN);
										// The file is read from its local path and sent under the
										// generated name; upload responses are not inspected.
										builder.addBinaryBody("file_contents", file, ContentType.DEFAULT_BINARY,
												listExport.get(y).getPhotos().get(x).getUrl());
										entity = builder.build();
										httpPost.setEntity(entity);
										httpClient.execute(httpPost);

									}

									updateMessage("Mise en ligne des annonces " + y + "/" + listExport.size());

									// y starts at 0, so with n lots the last update reports n-1
									// out of n.
									updateProgress(y, listExport.size());

								}

								try {
									
									
									// The adapters are registered again on the shared builder, and
									// gson is rebuilt from it before all gathered exports are
									// serialized as one JSON array.
									gsonBuilder.registerTypeAdapter(ElementExport.class, new ElementExportAdapter()).registerTypeAdapter(Photo.class, new PhotoAdapter());
									gson = gsonBuilder.create();
									lotsToJson = gson.toJson(listExport);
									
									httpClient = HttpClientBuilder.create().build();
									httpPost = new HttpPost(urlApi() + "gestion_locative");
									StringEntity params = new StringEntity(lotsToJson, "UTF-8");
									httpPost.setEntity(params);
									httpPost.setHeader("Content-type", "application/json");
									// Only status 200 is accepted; any other status, like a
									// network error, ends in the alert below.
									if (httpClient.execute(httpPost).getStatusLine().getStatusCode() != 200) {
										throw new IOException("Export refusé par le serveur");
									}

								} catch (Exception e) {
									// The task runs off the JavaFX thread, so the alert is posted
									// to that thread with runLater, and the task still goes on to
									// report completion.
									Platform.runLater(() -> {
										MyAlert alert = new MyAlert(AlertType.ERROR,
												"Erreur lors de la mise en ligne. Veuillez nous contacter.",
												ButtonType.OK);
										alert.showAndWait();
									});
								}

								updateMessage("Export Terminé !");
								TimeUnit.SECONDS.sleep(2);

							} else {
								// Reached when no selected lot had all twelve counted fields, or
								// when no lot was selected.
								updateMessage("Aucun lots compatible");
								TimeUnit.SECONDS.sleep(3);
							}
							return i;
						}
					};
				}
			};

			// Service.start calls createTask at once on this thread, so tacheExport already holds
			// the new task when Tache.pleaseWait reads it.
			constructionLot.start();

			Tache.pleaseWait(tacheExport);

		}
	}
	
	/**
	 * Posts the given login and password to the credential check endpoint and tells the user
	 * whether the reply's verif flag is true.
	 */
	public void checkIdentifiants(String ident, String mdp) {
		
		new ExtranetEtatDesLieuxAdapter();
		
		// If the probe fails, the user first sees its alert and then the server-unavailable alert
		// from the else branch.
		if(verifConnexionInternet()) {
			
			JsonObject jsonIdentifiants = new JsonObject();
			jsonIdentifiants.addProperty("login", ident);
			jsonIdentifiants.addProperty("password", mdp);
			
			GsonBuilder gsonBuilder = new GsonBuilder();
			Gson gson = gsonBuilder.create();
			
			String gsonIdentifiants = gson.toJson(jsonIdentifiants);
			
			
			String resp = httpPostToAPI(urlApi() + "agence/check_identifiants", gsonIdentifiants);
			// A null reply has already been reported by httpPostToAPI, so nothing more is shown.
			if (resp == null) {
				return;
			}
			JsonElement elem = new JsonParser().parse(resp);
			JsonObject obj = elem.getAsJsonObject();
			
			// The reply must be a JSON object with a boolean verif field; any other shape fails in
			// the parsing calls above.
			if(obj.get("verif").getAsBoolean()) {
				MyAlert alert = new MyAlert(AlertType.CONFIRMATION,
						"Identifiants corrects.\nConnexion établie",
						ButtonType.OK);
				alert.showAndWait();
			}else {
				MyAlert alert = new MyAlert(AlertType.ERROR,
						"Identifiants incorrects.\nVeuillez vérifier votre saisie.",
						ButtonType.CANCEL);
				alert.showAndWait();
			}
			
			
		}else {
			MyAlert alert = new MyAlert(AlertType.ERROR,
					"Serveur indisponible.\nVeuillez vérifier votre connexion internet.",
					ButtonType.OK);
			alert.showAndWait();
		}
		
	}
}

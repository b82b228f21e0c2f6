/*
 * Migrates the old reddition preparation saved on file into the new reddition tables, running as
 * one JavaFX background task that reports progress and messages. It loads the old preparations,
 * builds a fresh preparation for every main owner, then opens Metier and Compta connections on the
 * shared preparation DAO. For each new reddition it finds the matching old one and links each of
 * its accounting lines to the owning ecriture. It then deletes, from memory and from the database,
 * the new invoice or insurance lines that those ecritures already cover, and appends unmatched
 * accounting lines to a CSV file. Finally it marks every reddition valid and unselected and clears
 * the settlement and accounting reddition lines.
 */
package fr.evlanex.gestion.preparationReddition;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.main.InitLogiciel;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.ecriture.Ecriture;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.reddition.oldDetailReddition;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.Month;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javafx.concurrent.Task;

public class MigrationReddition {

	/**
	 * A JavaFX Task can be run only once, so this single static instance allows one migration per
	 * application run; call returns true on success or when no old file exists, and false on any
	 * caught failure.
	 */
	public static Task task = new Task() {
		protected Object call() throws Exception {
			updateProgress(0, 2);
			updateMessage("Récupération de l'ancienne préparation reddition");
			System.out.println("Récupération de l'ancienne préparation reddition");

			SerializableListPrepaReddition listeDuFichier = DAOFactory.getOldPreparationRedditionDAO()
					.getListeObjSauve();
			// Without the old file the task completes its progress and reports success without
			// opening connections or changing any data.
			if (listeDuFichier == null) {
				updateProgress(2, 2);
				updateMessage("Echec de l'ouverture du fichier de l'ancienne préparation reddition");
				System.out.println("Echec de l'ouverture du fichier de l'ancienne préparation reddition");
				return true;
			} else {
				updateProgress(1, 2);
				updateMessage("Fichier de l'ancienne préparation reddition trouvé");
				System.out.println("Fichier de l'ancienne préparation reddition trouvé");
			}
			List<oldPreparationReddition> listeAnciennesRedditions = listeDuFichier.getLesPrepRedd();

			updateProgress(1, 2);
			updateMessage("Récupération de l'ancienne préparation reddition effectuée");
			System.out.println("Récupération de l'ancienne préparation reddition effectuée");

			// Progress restarts at 0 for each phase, so the bar shows the current phase rather
			// than the whole migration.
			updateProgress(0, 1);
			updateMessage("Préparation des nouvelles redditions");
			System.out.println("Préparation des nouvelles redditions");

			// Builds the new preparation in memory from identifier 0, UtilForm.DATEMAX as both
			// dates, an empty TypePaiement and all main owners; its redditions drive the loop
			// below.
			MyIdentifiant ident = new MyIdentifiant();
			ident.setNum(0);
			newPreparationReddition preparationReddition = DAOFactory.getPreparationRedditionDAO().generatePreparation(
					ident, UtilForm.DATEMAX, UtilForm.DATEMAX, new TypePaiement(),
					DAOFactory.getProprietaireDAO().getListeObjPrincipaux());

			updateProgress(1, 1);
			updateMessage("Préparation des nouvelles redditions terminée");
			System.out.println("Préparation des nouvelles redditions terminée");

			// Every statement below goes through these fields of the shared DAO instance, so they
			// must be set before the loop; they are closed on both the failure path and the
			// success path.
			DAOFactory.getPreparationRedditionDAO().connexionH2 = new ConnexionH2();
			DAOFactory.getPreparationRedditionDAO().connectMetier = DAOFactory.getPreparationRedditionDAO().connexionH2
					.getConnection("Metier");
			DAOFactory.getPreparationRedditionDAO().connectCompta = DAOFactory.getPreparationRedditionDAO().connexionH2
					.getConnection("Compta");

			// The progress total is the number of redditions and i counts those started, so with
			// 40 redditions the third one reports 3 of 40.
			updateProgress(0, preparationReddition.getListeReddition().size());
			int i = 0;
			try {
				for (newReddition reddition : preparationReddition.getListeReddition()) {
					// Created once per reddition and not cleared between accounting lines, so it
					// gathers every pro invoice line matched for this reddition across all of its
					// accounting lines.
					List<newLigneReddition> listeFactureProDelete = new ArrayList();
					i++;
					updateProgress(i, preparationReddition.getListeReddition().size());

					updateMessage("Migration des redditions de " + reddition.getProprietaire());
					System.out.println("Migration des redditions de " + reddition.getProprietaire());

					updateMessage("recherche de l'ancienne reddition de " + reddition.getProprietaire());
					System.out.println("recherche de l'ancienne reddition de " + reddition.getProprietaire());
					oldPreparationReddition oldPreparationReddition = null;

					// Matches on the owner number and on the lot's copro number being equal to the
					// reddition's regroupement; when several old preparations match, the last one
					// in the list is used.
					for (oldPreparationReddition temp : listeAnciennesRedditions) {
						if (temp.getLeProprietaire().getNum() == reddition.getProprietaire().getNum()
								&& temp.getLeLot().getNumeroCopro().equals(reddition.getRegroupement())) {
							oldPreparationReddition = temp;
						}
					}

					// Without an old reddition nothing is deleted for this owner and no CSV row is
					// written, so the new reddition keeps all of its generated lines.
					if (oldPreparationReddition == null) {
						updateMessage("Ancienne reddition non-trouvée");
					} else {
						updateMessage("Ancienne reddition trouvée");
						System.out.println("Ancienne reddition trouvée");
						for (oldDetailReddition detail : oldPreparationReddition.getLesDetailsReddition()) {
							for (LigneEcritureDetaillee ligneEcriture : detail.getLesLignesEcritureDetaillee()) {
								//Récupération des écritures
								PreparedStatement pstmt2 = DAOFactory.getPreparationRedditionDAO().connectCompta
										.prepareStatement("SELECT ECR_ACTION,ECR.ECR_NUM FROM T_ECRITURE_ECR ECR "
												+ "INNER JOIN T_LIGNEECRITURE_LEC LEC ON LEC.ECR_NUM=ECR.ECR_NUM "
												+ "WHERE LEC_NUM=?");
								// Looks up, in the Compta database, the ecriture that owns this
								// accounting line; only its number and action are copied onto a
								// new Ecriture attached to the line.
								pstmt2.setInt(1, ligneEcriture.getNum());
								ResultSet rs2 = pstmt2.executeQuery();
								if (rs2.next()) {
									Ecriture ecr = new Ecriture();
									ecr.setNum(rs2.getInt("ECR_NUM"));
									ecr.setAction(rs2.getString("ECR_ACTION"));
									ligneEcriture.setLecriture(ecr);
								}
								rs2.close();
								pstmt2.close();

								System.out.println("+++++++++++++++++");
								System.out.println("recherche de la ligne ecriture N°" + ligneEcriture.getNum());
								System.out.println(
										"ligneEcriture.getLecriture().getAction() " + (ligneEcriture.getLecriture() != null
												? ligneEcriture.getLecriture().getAction() : null));
								// Reset for each accounting line; it records whether a new
								// reddition line was matched to it, which decides below whether
								// the line is written to the CSV.
								Boolean found = false;
								if (ligneEcriture.getLecriture() != null
										&& ligneEcriture.getLecriture().getAction() != null && !ligneEcriture
												.getLecriture().getAction().isEmpty()) {
									// traiter les infos différement en fonction
									// de
									// si c'est une facture,dans ce cas une
									// recherche avec l'objet facture, ou si
									// c'est un
									// prélèvement, dans ce cas une recherche
									// par préparation assurance
									if (ligneEcriture.getLecriture().getAction().equals("VALFAC")) {
										System.out.println("on rechecherche parmis les facture proprietaires");
										// Only the first pro invoice line whose label and amount
										// both match is taken, because the !found test skips the
										// rest. The invoice number is the text after the first " -
										// " in the libelle: "X - 123" gives "Facture 123",
										// compared as "facture123" against the accounting label
										// with spaces removed and lower-cased, so "Règlement
										// facture 123 travaux" matches. A libelle without " - "
										// throws ArrayIndexOutOfBoundsException, which stops the
										// migration through the outer catch.
										for (newLigneReddition ligneReddition : reddition.getLigneReddFac()) {
											if (!found) {
												String libFacture = "Facture "
														+ ligneReddition.getLibelle().split(" - ")[1];
												// certaines lignes écritures
												// contienne le morceau "Facture
												// xxxxx" mais englobe bien
												// d'autre chose
												if (ligneEcriture.getLib().trim().replace(" ", "").toLowerCase()
														.contains(libFacture.trim().replace(" ", "").toLowerCase())) {

													// A label match alone is not enough: the invoice
													// expense must also equal the accounting debit, that
													// is, compareTo must return 0.
													if (ligneReddition.getMontantDepense()
															.compareTo(ligneEcriture.getMontantDebit()) == 0) {
														found = true;
														System.out.println("trouvée dans les fac pro");
														listeFactureProDelete.add(ligneReddition);
													}
												}
											}

										}
										// Removing the lines from the in-memory reddition keeps it
										// in step with the rows deleted just after.
										reddition.getLigneReddFac().removeAll(listeFactureProDelete);

										//On suprime la ou les lignesreddition trouvée de la base
										String restri = "";
										for (newLigneReddition ligneReddition : listeFactureProDelete) {
											restri += ligneReddition.getNum() + ",";
										}
										if (!restri.isEmpty()) {
											restri = restri.substring(0, restri.length() - 1);
										}
										PreparedStatement pstmt = DAOFactory.getPreparationRedditionDAO().connectMetier
												.prepareStatement(
														"DELETE FROM T_LIGNEREDDITIONFACTUREPRO_RFP WHERE LRD_NUM IN ("
																+ restri + ")");
										pstmt.executeUpdate();

										System.out.println("on recherche dans les factures lot");
										// Lot invoices are searched only when no pro invoice
										// matched; each lot gets its own delete list, so one
										// DELETE runs per lot.
										if (!found) {
											for (newDetailLotReddition detailLot : reddition.getListeDetailLot()) {
												List<newLigneReddition> listeFactureLotDelete = new ArrayList();
												for (newLigneReddition ligneReddition : detailLot
														.getLigneReddFac()) {
													if (!found) {
														String libFacture = "Facture "
																+ ligneReddition.getLibelle().split(" - ")[1];
														// certaines lignes
														// écritures contienne le
														// morceau "Facture
														// xxxxx" mais englobe
														// bien d'autre chose
														if (ligneEcriture.getLib().trim().replace(" ", "").toLowerCase()
																.contains(libFacture.trim().replace(" ", "")
																		.toLowerCase())) {

															if (ligneReddition.getMontantDepense().compareTo(
																	ligneEcriture.getMontantDebit()) == 0) {
																found = true;
																System.out
																		.println("trouvée dans les factures lots");
																listeFactureLotDelete.add(ligneReddition);

															}
														}
													}
												}
												detailLot.getLigneReddFac().removeAll(listeFactureLotDelete);
												
												restri = "";
												for (newLigneReddition ligneReddition : listeFactureLotDelete) {
													restri += ligneReddition.getNum() + ",";
												}
												if (!restri.isEmpty()) {
													restri = restri.substring(0, restri.length() - 1);
												}
												pstmt = DAOFactory.getPreparationRedditionDAO().connectMetier
														.prepareStatement(
																"DELETE FROM T_LIGNEREDDITIONFACTURELOT_RFL WHERE LRD_NUM IN ("
																		+ restri + ")");
												pstmt.executeUpdate();
											}
										}
									} else if (ligneEcriture.getLecriture().getAction().equals("PREPASS")) {
										// For PREPASS ecritures every insurance line of every lot
										// and location is checked, and found does not stop the
										// search, so every line whose insurance label occurs in
										// the accounting label is removed.
										System.out.println("on recherche une ligne assurance");
										for (newDetailLotReddition detailLot : reddition.getListeDetailLot()) {
											for (newDetailLocReddition detailLoc : detailLot.getListeDetailsLoc()) {
												List<newLigneReddition> listeAssuranceDelete = new ArrayList();
												for (newLigneReddition ligneReddition : detailLoc.getLigneReddAssAll()) {
													System.out.println(
															"on recuperes les infos pour trouver ( type contrat etc)");
													PreparedStatement pstmt = DAOFactory
															.getPreparationRedditionDAO().connectMetier.prepareStatement(
																	"SELECT TCO_LIBELLE, PAS_MOIS, PAS_ANNEE FROM "
																			+ "T_TYPECONTRAT_TCO TCO INNER JOIN T_CONTRAT_CON CON ON CON.TCO_NUM=TCO.TCO_NUM "
																			+ "INNER JOIN T_PREPARATIONASSURANCE_PAS PAS ON PAS.CON_NUM=CON.CON_NUM "
																			+ "INNER JOIN T_LIGNEPREPARATIONASSURANCE_LPA LPA ON LPA.PAS_NUM=PAS.PAS_NUM "
																			+ "WHERE LPA.LPA_NUM=?");
													// The reddition line's target number is used as the
													// LPA number, and the query returns the contract
													// type label, month and year of its insurance
													// preparation.
													pstmt.setInt(1, ligneReddition.getNumObjCible());
													ResultSet rs = pstmt.executeQuery();
													if (rs.next()) {
														// The month number becomes its full French name, so
														// 2 gives "février"; a value outside 1 to 12 makes
														// Month.of throw DateTimeException and ends the
														// migration. The label is the type label + " pour "
														// + month + " " + year, matched like the invoice
														// labels with spaces removed and in lower case.
														String mois = Month.of(rs.getInt("PAS_MOIS"))
																.getDisplayName(TextStyle.FULL, Locale.FRENCH);
														String libAssurance = rs.getString("TCO_LIBELLE") + " pour "
																+ mois + " " + rs.getString("PAS_ANNEE");
														// certaines lignes
														// écritures contienne le
														// morceau "xxxxxxx
														// pour
														// Février xxxx" mais
														// englobe bien d'autre
														// chose
														if (ligneEcriture.getLib().trim().replace(" ", "").toLowerCase()
																.contains(libAssurance.trim().replace(" ", "")
																		.toLowerCase())) {
															found = true;
															System.out.println("trouvée dans les lignes assurances");
															listeAssuranceDelete.add(ligneReddition);
														}
													}
													rs.close();
													pstmt.close();
												}
												detailLoc.getLigneReddAssAll().removeAll(listeAssuranceDelete);
												
												String restri = "";
												for (newLigneReddition ligneReddition : listeAssuranceDelete) {
													restri += ligneReddition.getNum() + ",";
												}
												if (!restri.isEmpty()) {
													restri = restri.substring(0, restri.length() - 1);
												}
												PreparedStatement pstmt = DAOFactory.getPreparationRedditionDAO().connectMetier
														.prepareStatement(
																"DELETE FROM T_LIGNEREDDITIONASSURANCE_LRA WHERE LRD_NUM IN ("
																		+ restri + ")");
												pstmt.executeUpdate();
											}
										}
									}
								}

								// vérification s'il reste des écritures qui
								// n'ont pas été trouvées
								if (!found && (ligneEcriture.getLecriture() == null
										|| !"OPC".equals(ligneEcriture.getLecriture().getAction()))) {
									System.out.println("jamais trouvée");
									try {
										String dir = InitLogiciel.mainDir + File.separator + "migrationReddition";
										String csv = dir + File.separator + "LignesComptablesAbsentes.csv";

										File fDir = new File(dir);
										File fCSV = new File(csv);
										Boolean emptyFile = true;
										// The header row is written only when the file is new or
										// empty, that is, when its first readLine returns null, so
										// rows appended over several runs share one header.
										if (!fDir.exists()) {
											fDir.mkdirs();
										}
										if (fCSV.exists()) {
											FileReader reader = new FileReader(fCSV);
											BufferedReader br = new BufferedReader(reader);
											emptyFile = br.readLine() == null;
											br.close();
											reader.close();
										}
										// Opened in append mode, so rows from earlier redditions
										// and from earlier runs are kept.
										FileWriter writer = new FileWriter(fCSV, true);
										if (emptyFile) {
											writer.append(
													"N°;Libelle;MontantDebit;MontantCredit;Proprietaire;N°Ecriture"
															+ System.lineSeparator());
										}

										String proprietaire = reddition.getProprietaire().getNum() + " ";
										proprietaire += reddition.getProprietaire().getCode() + " ";
										proprietaire += reddition.getProprietaire().getNom();

										// Columns follow the header order; the ecriture number
										// column stays empty when no ecriture was found for the
										// line.
										writer.append(ligneEcriture.getNum() + ";" + ligneEcriture.getLib() + ";"
												+ ligneEcriture.getMontantDebit() + ";"
												+ ligneEcriture.getMontantCredit() + ";" + proprietaire+";"
												+ (ligneEcriture.getLecriture() != null ? ligneEcriture.getLecriture().getNum() : "")
												+ System.lineSeparator());
										writer.close();

									} catch (Exception e) {
										// A CSV failure is shown, but the migration continues with
										// the next accounting line.
										ExceptionManager.showException(e);
									}
								}
							}
						}
					}
					updateMessage("Nouvelle reddition créée");
					System.out.println("Nouvelle reddition créée");
				}
			} catch (Exception e) {
				// Any other failure stops the remaining redditions: the final updates below are
				// skipped, the connections closed and the task ends with false.
				ExceptionManager.showException(e);
				DAOFactory.getPreparationRedditionDAO().connectMetier.close();
				DAOFactory.getPreparationRedditionDAO().connectCompta.close();
				return false;
			}
			// Once the loop finished, all redditions become valid and unselected, and all
			// settlement and accounting reddition lines are deleted.
			try {
				PreparedStatement pstmt = DAOFactory.getPreparationRedditionDAO().connectMetier
						.prepareStatement("UPDATE T_REDDITION_RED SET RED_VALIDE='TRUE',RED_SELECTED=FALSE");
				pstmt.executeUpdate();

				pstmt = DAOFactory.getPreparationRedditionDAO().connectMetier
						.prepareStatement("DELETE FROM T_LIGNEREDDITIONREGLEMENT_LRG");
				pstmt.executeUpdate();

				pstmt = DAOFactory.getPreparationRedditionDAO().connectMetier
						.prepareStatement("DELETE FROM T_LIGNEREDDITIONCOMPTA_LRC");
				pstmt.executeUpdate();

				// Both connections are closed here only after all three statements have succeeded.
				DAOFactory.getPreparationRedditionDAO().connectMetier.close();
				DAOFactory.getPreparationRedditionDAO().connectCompta.close();

			} catch (Exception e) {
				ExceptionManager.showException(e);
				// A failure at this stage still reports false even though the loop has already
				// deleted lines.
				return false;
			}
			return true;
		};
	};
}

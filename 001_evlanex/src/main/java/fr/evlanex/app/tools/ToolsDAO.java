package fr.evlanex.app.tools;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.exception.EVLANEXException;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.main.InitLogiciel;
import fr.evlanex.app.maintenance.Table;
import fr.evlanex.app.maj.TypeMaj;
import fr.evlanex.gestion.DAOFactories.DAOFactory;

import java.io.File;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToolsDAO {

	public List<String> findCityByCP(final String cp) {
		final ConnexionH2 connexionH2 = new ConnexionH2();
		final List<String> listData = new ArrayList<String>();
		try {
			final Connection connect = connexionH2.getConnectionApplication();
			final PreparedStatement pstmt = connect.prepareStatement("SELECT CIN_Nom FROM T_CommuneInsee_CIN WHERE CIN_CP =?");
			pstmt.setString(1, cp);
			final ResultSet result = pstmt.executeQuery();
			while (result.next()) {
				listData.add(result.getString("CIN_Nom"));
			}
		} catch (final Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
		return listData;
	}

	public void saveBddFile(final ArrayList<Object> listeParametres) {
		final TypeMaj typeMaj = (TypeMaj) listeParametres.get(0);
		final String nomSociete = (String) listeParametres.get(1);
		String nomSauv = (String) listeParametres.get(2);
		final String cheminSauv = (String) listeParametres.get(3);
		nomSauv = UtilForm.removeIllegalCharactersForWindows(nomSauv);
		final String dir = cheminSauv + File.separator + "svg" + File.separator + nomSauv + File.separator;
		new File(dir + File.separator + "bd" + File.separator + "Societes" + File.separator).mkdirs();
		// TODO Chercher à factoriser :-)
		switch (typeMaj) {
		case COMPTA:
		case METIER:
			try {
				new File(dir + File.separator + "bd" + File.separator + "Societes" + File.separator + nomSociete + File.separator).mkdir();
				DirTools.Copie(
						InitLogiciel.mainDir + File.separator + "bd" + File.separator + "Societes" + File.separator + nomSociete + File.separator
								+ nomSociete + "-gesCompta.mv.db",
						dir + File.separator + "bd" + File.separator + "Societes" + File.separator + nomSociete + File.separator + nomSociete
								+ "-gesCompta.mv.db");
				DirTools.Copie(
						InitLogiciel.mainDir + File.separator + "bd" + File.separator + "Societes" + File.separator + nomSociete + File.separator
								+ nomSociete + "-gesMetier.mv.db",
						dir + File.separator + "bd" + File.separator + "Societes" + File.separator + nomSociete + File.separator + nomSociete
								+ "-gesMetier.mv.db");
				return;
			} catch (final Exception e) {
				final EVLANEXException ex = new EVLANEXException("Echec de la sauvegarde des bases métier et compta de la société " + nomSociete, e);
				ExceptionManager.showException(ex);
				break;
			}
		case SOCIETE:
		case APPLICATION:
			break;
		case PARAMETRE:
			try {
				DirTools.Copie(InitLogiciel.mainDir + File.separator + "bd" + File.separator + "gesParametre.mv.db",
						dir + "bd" + File.separator + "gesParametre.mv.db");
			} catch (final Exception e) {
				final EVLANEXException ex = new EVLANEXException("Echec de la sauvegarde de la base parametre", e);
				ExceptionManager.showException(ex);
			}
			return;
		default:
			return;
		}
		// Sauvegarde des bases société et application
		try {
			DirTools.Copie(InitLogiciel.mainDir + File.separator + "bd" + File.separator + "gesSociete.mv.db",
					dir + "bd" + File.separator + "gesSociete.mv.db");
			DirTools.Copie(InitLogiciel.mainDir + File.separator + "bd" + File.separator + "gesApplication.mv.db",
					dir + "bd" + File.separator + "gesApplication.mv.db");
		} catch (final Exception e) {
			final EVLANEXException ex = new EVLANEXException("Echec de la sauvegarde de la base application", e);
			ExceptionManager.showException(ex);
		}
	}

	public void RAZCompta() {
		final ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			final Connection connect = connexionH2.getConnection("Compta");
			connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
					.executeUpdate("DELETE FROM T_LigneEcriture_LEC;"
							+ " DELETE FROM T_EcritureContrepartie_ECC;"
							+ " DELETE FROM T_Ecriture_ECR;"
							+ " DELETE FROM T_RUBLIEESCOMPTA_RLC;"
							+ " ALTER TABLE T_Ecriture_ECR ALTER COLUMN ECR_NUM RESTART WITH 1;"
							+ " ALTER TABLE T_LigneEcriture_LEC ALTER COLUMN LEC_NUM RESTART WITH 1;");
		} catch (final Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
	}

	public void RAZActionMetier() {
		final ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			final Connection connect = connexionH2.getConnection("Metier");
			connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
					.executeUpdate("DELETE FROM T_LIGNEIMPAYESREDDITION_LIR;"
							+ " DELETE FROM T_LIGNEPREPARATIONASSURANCELOT_LPO;"
							+ " DELETE FROM T_ETAPESUIVI_ETA;"
							+ "DELETE FROM T_SUIVI_SUI;"
							+ "DELETE FROM T_VIREMENTORGANISME_VIG;"
							+ "DELETE FROM T_LIGNEMATRICEPROVISIONCHARGE_LPR;"
							+ "DELETE FROM T_LIGNEMATRICECHARGE_LMC;"
							+ "DELETE FROM T_REGULARISATIONDECHARGE_RDC;"
							+ "DELETE FROM T_ETAPESUIVI_ETA;"
							+ "DELETE FROM T_SUIVI_SUI;"
							+ "DELETE FROM T_PREPARATIONVIREMENTORGANISME_PVG;"
							+ "DELETE FROM T_LIGNEREDDITIONFACTURELOT_RFL;"
							+ "DELETE FROM T_LIGNEREDDITIONASSURANCE_LRA;"
							+ "DELETE FROM T_LIGNEREDDITIONREGLEMENT_LRG;"
							+ "DELETE FROM T_LIGNEREDDITIONFACTUREPRO_RFP;"
							+ "DELETE FROM T_LIGNEREDDITIONCOMPTA_LRC;"
							+ "DELETE FROM T_LIGNEREDDITION_LRD;"
							+ "DELETE FROM T_DETAILLOCREDDITION_DLO;"
							+ "DELETE FROM T_DETAILLOTREDDITION_DLL;"
							+ "DELETE FROM T_LIGNEREDDITION_LRD;"
							+ "DELETE FROM T_REDDITION_RED;"
							+ "DELETE FROM T_FACTURE_FAC;"
							+ "DELETE FROM T_PREPARATIONREDDITION_PRD;"
							+ "DELETE FROM T_OLDLIGNEREDDITION_LRD;"
							+ "DELETE FROM T_OLDLIGNEREDDITIONCOMPTA_LRC;"
							+ "DELETE FROM T_DETAILREDDITION_DRE;" + "DELETE FROM T_OLDREDDITION_RED;" + "DELETE FROM T_DETAILREDDITION_DRE;"
							+ "DELETE FROM T_REDDITION_RED;"
							+ "DELETE FROM T_LIGNEREGLEMENTLOCATAIRE_LRE;"
							+ "DELETE FROM T_REGLEMENTLOCATAIRE_REG;"
							+ "DELETE FROM T_LignePreparationAssurance_LPA;"
							+ "DELETE FROM T_PreparationAssuranceRubrique_PAR;"
							+ "DELETE FROM T_PreparationAssurance_PAS;"
							+ "DELETE FROM T_LIGNEQUITTANCE_LQU;" + "DELETE FROM T_QUITTANCE_QUI;"
							+ "ALTER TABLE T_LIGNEREDDITION_LRD  ALTER COLUMN LRD_Num RESTART WITH 1;"
							+ "ALTER TABLE T_DETAILREDDITION_DRE  ALTER COLUMN DRE_NUM RESTART WITH 1;"
							+ "ALTER TABLE T_REDDITION_RED  ALTER COLUMN RED_NUM RESTART WITH 1;"
							+ "ALTER TABLE T_REGLEMENTLOCATAIRE_REG  ALTER COLUMN REG_NUM RESTART WITH 1;"
							+ "ALTER TABLE T_LIGNEQUITTANCE_LQU  ALTER COLUMN LQU_NUM RESTART WITH 1;"
							+ "ALTER TABLE T_QUITTANCE_QUI  ALTER COLUMN QUI_NUM RESTART WITH 1;"
							+ "ALTER TABLE T_PreparationAssurance_PAS ALTER COLUMN PAS_NUM RESTART WITH 1;"
							+ "ALTER TABLE T_LignePreparationAssurance_LPA ALTER COLUMN LPA_NUM RESTART WITH 1;");

		} catch (final Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
	}

	public void updateCheminsDossiers() {
		final ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			final Connection connect = connexionH2.getConnection("Metier");
			connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
					.executeUpdate("MERGE INTO T_Personne_PER (PER_Num,PER_Dossier) key(PER_Num) select PER.PER_Num, '\\A_' || PRO_Code || '_' || PER.PER_Nom FROM T_Proprietaire_Pro PRO JOIN T_Personne_PER PER ON PRO.PER_Num = PER.PER_Num where exists (select * from T_Personne_Per);"
							+ " MERGE INTO T_Lot_LOT (PER_Num,Lot_Dossier,LOT_Num) key(LOT_Num) select PER.PER_Num, PER_Dossier || '\\A_' || LOT_Code || '_' || TPL_Lib, LOT_Num FROM T_Personne_Per PER JOIN T_Lot_LOT LOT ON PER.PER_Num = LOT.PER_Num JOIN T_TypeLot_TPL TPL ON TPL.TPL_Num = LOT.TPL_Num where exists (select * from T_Personne_Per);"
							+ " MERGE INTO T_Personne_PER (PER_Num,PER_Dossier) key(PER_Num) select PER.PER_Num, LOT_Dossier || '\\A_' || LOC_Code || '_' || PER_Nom FROM T_Locataire_LOC LOC JOIN T_Personne_PER PER ON LOC.PER_Num = PER.PER_Num JOIN T_Habiter_HAB HAB ON HAB.PER_Num = PER.PER_Num JOIN T_Lot_LOT LOT ON LOT.Lot_Num = HAB.LOT_Num where exists (select * from T_Personne_Per);");

		} catch (final Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
	}

	public String ajouterZeros(final int length, final String text) {
		final StringBuilder sb = new StringBuilder();
		for (int i = length - text.length(); i > 0; i--) {
			sb.append('0');
		}
		sb.append(text);
		return sb.toString();
	}

	public Object execute(final String bdd, final String sql) {
		final ConnexionH2 connexionH2 = new ConnexionH2();
		EVLANEXException erreur = null;
		try {
			final Connection connect = connexionH2.getConnection(bdd);
			final PreparedStatement pstmt = connect.prepareStatement(sql);
			return pstmt.executeUpdate();
		} catch (final Exception e) {
			erreur = new EVLANEXException(e.getMessage(), e);
		} finally {
			connexionH2.closeConnection();
		}
		return erreur.getMessage();
	}

	public List<Table> getListeTables(final String bdd) {
		final ConnexionH2 connexionH2 = new ConnexionH2();
		final List<Table> liste = new ArrayList<Table>();
		try {
			final Connection connect = connexionH2.getConnection(bdd);
			final PreparedStatement pstmt = connect
					.prepareStatement("SELECT *  FROM INFORMATION_SCHEMA.TABLES  WHERE TABLE_SCHEMA = 'PUBLIC'");
			final ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				final Table table = new Table();
				table.setNom(rs.getString("TABLE_NAME"));
				table.setType(rs.getString("TABLE_TYPE"));
				table.setStructure(rs.getString("SQL"));
				liste.add(table);
			}
			for (final Table table : liste) {
				getListeChamps(bdd, table);
			}
		} catch (final Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
		return liste;
	}

	public Table getTable(final String bdd, final String tableName) {
		final ConnexionH2 connexionH2 = new ConnexionH2();
		Table table = null;
		try {
			final Connection connect = connexionH2.getConnection(bdd);
			final PreparedStatement pstmt = connect.prepareStatement(
					"SELECT *  FROM INFORMATION_SCHEMA.TABLES  WHERE TABLE_SCHEMA = 'PUBLIC' AND TABLE_NAME =?");
			pstmt.setString(1, tableName);
			final ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				table = new Table();
				table.setNom(rs.getString("TABLE_NAME"));
				table.setType(rs.getString("TABLE_TYPE"));
				table.setStructure(rs.getString("SQL"));
				getListeChamps(bdd, table);
			}
		} catch (final Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
		return table;
	}

	public Table getTableByTrigramme(final String bdd, String trigramme) {
		final ConnexionH2 connexionH2 = new ConnexionH2();
		Table table = null;
		try {
			final Connection connect = connexionH2.getConnection(bdd);
			final PreparedStatement pstmt = connect.prepareStatement(
					"SELECT * FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC' AND TABLE_NAME LIKE ?");
			trigramme = "%" + trigramme;
			pstmt.setString(1, trigramme);
			final ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				table = new Table();
				table.setNom(rs.getString("TABLE_NAME"));
				table.setType(rs.getString("TABLE_TYPE"));
				table.setStructure(rs.getString("SQL"));
				getListeChamps(bdd, table);
			}
		} catch (final Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
		return table;
	}

	public String getJointures(final String bdd, final Table tablePrincipale) {
		final String trigrammePrincipal = tablePrincipale.getNom().split("_")[2];
		String sql = "SELECT * \n FROM " + tablePrincipale.getNom() + " " + trigrammePrincipal;
		for (final String champ : tablePrincipale.getChamps()) {
			final String trigrammeTemp = champ.split("_")[0];
			if (!trigrammeTemp.equals(trigrammePrincipal)) {
				final Table temp = getTableByTrigramme(bdd, trigrammeTemp);
				// Only a table that holds the column is joined, and a LEFT JOIN keeps the rows
				// whose link is empty (a tenant with no organism).
				if (temp != null && temp.getChamps().contains(champ)) {
					sql = sql + "\n LEFT JOIN " + temp.getNom() + " " + trigrammeTemp + " ON " + trigrammePrincipal
							+ "." + champ + "=" + trigrammeTemp + "." + champ;
				}

			}
		}
		return sql;
	}

	public void getListeChamps(final String bdd, final Table table) {
		final ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			final Connection connect = connexionH2.getConnection(bdd);
			final PreparedStatement pstmt = connect
					.prepareStatement("SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME=?");
			pstmt.setString(1, table.getNom());
			final ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				table.getChamps().add(rs.getString("COLUMN_NAME"));
			}
		} catch (final Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
	}

	public void updateDateValidationReglement() {
		int nbReg = 0;
		final ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			final Connection connect = connexionH2.getConnection("metier");
			final PreparedStatement pstmt = connect.prepareStatement(
					"SELECT COUNT(REG_NUM) AS nbReg FROM T_REGLEMENTLOCATAIRE_REG REG WHERE REG_DATEBORDEREAUVALIDE IS NULL OR REG_NUMREMISE IS NULL");
			final ResultSet result = pstmt.executeQuery();
			while (result.next()) {
				nbReg = result.getInt("nbReg");
			}
			if (nbReg > 0) {
				final Connection connect1 = connexionH2.getConnection("Compta");
				final ResultSet result1 = connect1.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
						.executeQuery("SELECT SUBSTRING(ECR.ECR_ACTION,3) AS REG_NUM, ECRVP.ECR_DATEECRITURE AS DATE_VALIDATION_ECR"
								+ " FROM T_ECRITURE_ECR ECR"
								+ " JOIN T_ECRITURE_ECR ECRVP ON ECR.ECR_VALIDEEPAR = ECRVP.ECR_NUM"
								+ " WHERE ECR.ECR_ACTION LIKE 'RL%'");
				final HashMap<Integer, LocalDate> reglementsDateValidation = new HashMap<Integer, LocalDate>();
				while (result1.next()) {
					final int regNum = result1.getInt("REG_NUM");
					final LocalDate dateValidation = result1.getDate("DATE_VALIDATION_ECR").toLocalDate();
					reglementsDateValidation.put(regNum, dateValidation);
				}
				final Connection connect2 = connexionH2.getConnection("Metier");
				final PreparedStatement pstmt2 = connect2
						.prepareStatement("UPDATE T_REGLEMENTLOCATAIRE_REG SET REG_DATEBORDEREAUVALIDE = ? WHERE REG_NUM = ?");
				for (final Map.Entry<Integer, LocalDate> reg : reglementsDateValidation.entrySet()) {
					pstmt2.setDate(1, Date.valueOf(reg.getValue()));
					pstmt2.setInt(2, reg.getKey());
					pstmt2.executeUpdate();
				}
				connect2.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
						.executeUpdate("UPDATE T_REGLEMENTLOCATAIRE_REG SET REG_DATEBORDEREAUVALIDE = '" + UtilForm.DATEMAX
								+ "' WHERE REG_DATEBORDEREAUVALIDE IS NULL;"
								+ "UPDATE T_REGLEMENTLOCATAIRE_REG SET REG_NUMREMISE = '' WHERE REG_NUMREMISE IS NULL;");
			}
		} catch (final Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
	}

	public String getCode(String nom) {
		String code = "";
		if (nom != null && nom.length() > 1) {
			nom = nom.toUpperCase();
			char char1 = '\u0000';
			char char2 = '\u0000';
			boolean char1ok = false;
			boolean char2ok = false;
			for (int i = 0; i < nom.length(); i++) {
				final char currentChar = nom.charAt(i);
				if (Character.toString(currentChar).matches("[a-zA-Z]")) {
					if (!char1ok) {
						char1 = currentChar;
						char1ok = true;
					} else if (!char2ok) {
						char2 = currentChar;
						char2ok = true;
					}
				}
			}
			if (char1ok && char2ok) {
				code = DAOFactory.getPersonneDAO().getCode(char1, char2);
			} else {
				code = DAOFactory.getPersonneDAO().getCode();
			}
		}
		return code;
	}

}

/*
 * Reads and writes property owners in the H2 "metier" database, and their chart-of-accounts entry
 * in the "Compta" database. Each owner is built from joined person, owner, quality, payment-type
 * and periodicity rows into a Proprietaire object. An owner is a T_PERSONNE_PER row plus a
 * T_PROPRIETAIRE_PRO row sharing PER_NUM; indivisaires are owners whose PER_PERPRINCIPALE holds a
 * principal owner's key. Most methods open their own ConnexionH2, run their SQL, pass any
 * exception to ExceptionManager.showException and close the connection in finally, so a failure
 * shows a dialog and the method returns its starting value (null, an empty or partial list, -1 or
 * the input object). The detailed reads go through readResultSet, which expects the wide column
 * list shared by the find queries. Several methods call other DAOs through DAOFactory while their
 * own result set is still open.
 */
package fr.evlanex.gestion.proprietaire;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.exception.EVLANEXException;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.agence.AgenceController;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.parametre.Periodicite;
import fr.evlanex.gestion.parametre.Qualite;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.personne.Personne;
import fr.evlanex.gestion.planComptable.PlanComptable;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

/**
 * Keeps no fields, so every call works only from its arguments, the database and AgenceController.
 * Booleans are written as ints through the isXxxInt getters and read back with getBoolean, and
 * shares travel as BigDecimalCompta wrapping the column's BigDecimal.
 */
public class ProprietaireDAO implements DAO<Proprietaire> {

  /**
   * Inserts an owner in two steps: PersonneDAO.create first writes the person part and returns the
   * Personne whose num becomes PER_NUM of the new T_PROPRIETAIRE_PRO row, so the owner row reuses
   * the person key rather than getting its own. The order matters because the owner insert needs
   * the num that only the person insert provides. On any exception the error dialog is shown and
   * obj is still returned.
   */
  @Override
  public Proprietaire create(Proprietaire obj) {
    ConnexionH2 connexionH2 = new ConnexionH2();
    try {

      Personne myPersonne = DAOFactory.getPersonneDAO().create(obj);

      Connection connect = connexionH2.getConnection("metier");

      int num = myPersonne.getNum();
      PreparedStatement pstmt = connect.prepareStatement(
          " INSERT INTO T_PROPRIETAIRE_PRO ("
              + " PRO_CODE, PRO_RECAPREDDITION, PRO_IMPAYESLOCREDDITION, "
              + " PRO_REDDITIONMAIL, PRO_COMMREDDITION, PRO_DEC2044, PRO_MICROFONCIER, PRO_DEC2072S, "
              + " PRO_DEC2072C, PRO_MOISPERIODICITE, PEI_NUM, PER_NUM, PRO_POURCENTAGEINDIVISION "
              + " ) "
              + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?) ",
          Statement.RETURN_GENERATED_KEYS);

      // PRO_CODE is written only here; update leaves it out of its SET list, so an owner's code is
      // fixed at creation through this DAO.
      pstmt.setString(1, obj.getCode());
      pstmt.setInt(2, obj.isRecapRedditionInt());
      pstmt.setInt(3, obj.isImpayesLocRedditionInt());
      pstmt.setInt(4, obj.isRedditionMailInt());
      pstmt.setString(5, obj.getCommReddition());
      pstmt.setInt(6, obj.isDec2044Int());
      pstmt.setInt(7, obj.isMicroFoncierInt());
      pstmt.setInt(8, obj.isDec2072SInt());
      pstmt.setInt(9, obj.isDec2072CInt());
      pstmt.setString(10, obj.getMoisPeriodicite());
      // getLaPeriodicite must be non-null before create is called; a null periodicity throws here,
      // before the insert, and ends in the error dialog.
      pstmt.setInt(11, obj.getLaPeriodicite().getNum());
      pstmt.setInt(12, num);
      // The share is unwrapped from BigDecimalCompta to a plain BigDecimal for JDBC, so
      // getPourcentageIndivision must also be set beforehand.
      pstmt.setBigDecimal(13, obj.getPourcentageIndivision().toBigDecimal());

      pstmt.executeUpdate();

      // num is copied back only after executeUpdate succeeds, so when the owner insert fails obj
      // does not receive this key.
      obj.setNum(num);

    } catch (Exception e) {
      ExceptionManager.showException(e);
    } finally {
      connexionH2.closeConnection();
    }
    return obj;
  }

  /**
   * Loads one active owner by person key with every person, owner, quality, payment-type and
   * periodicity column. The inner JOINs mean an owner lacking a matching quality, payment-type or
   * periodicity row is not found. An unknown key, an inactive owner or a failure all give null.
   * Within this class, only this method and findAncien also load the agency.
   */
  @Override
  public Proprietaire find(int num) {
    Proprietaire pro = null;
    ConnexionH2 connexionH2 = new ConnexionH2();
    try {
      Connection connect = connexionH2.getConnection("metier");

      PreparedStatement pstmt = connect.prepareStatement(
          " SELECT PER.PER_NUM, PER_IdSociete, PER_NOM, PER_PRENOM, PER_PROFESSION, PER_SIRETTVA, "
              + " PER_LIEUNAISSANCE, PER_ADRESSE1, PER_ADRESSE2, PER_ADRESSE3, PER_CP, PER_VILLE, PER_PAYS, "
              + " PER_TEL1, PER_TEL2, PER_TEL3, PER_TEL4, PER.PER_LABELTEL1, PER.PER_LABELTEL2, "
              + " PER.PER_LABELTEL3, PER.PER_LABELTEL4, PER_EMAIL1, PER_EMAIL2, PER_EMAIL3, PER_EMAIL4, "
              + " PER_REMARQUE, PER_DOSSIER, PER_DATENAISSANCE, PER_NOMNAISSANCE, PER.QUA_NUM AS QUA_NUM, "
              + " QUA.QUA_LIB, QUA.QUA_LIBLONG, PER.TPP_NUM AS TPP_NUM, TPP_LIB, TPP_POS, TPP_TYPE, "
              + " PRO_CODE, PRO_RECAPREDDITION, PRO_IMPAYESLOCREDDITION, PRO_REDDITIONMAIL, PRO_DEC2044, "
              + " PRO_MICROFONCIER, PRO_DEC2072S, PRO_POURCENTAGEINDIVISION, PRO_DEC2072C, "
              + " PRO_COMMREDDITION, PRO_MOISPERIODICITE, PRO.PEI_NUM AS PEI_NUM, PEI_LIB,AGE_NUM "
              + " FROM T_PERSONNE_PER PER "
              + " JOIN T_PROPRIETAIRE_PRO PRO ON PER.PER_NUM = PRO.PER_NUM "
              + " JOIN T_QUALITE_QUA QUA ON QUA.QUA_NUM = PER.QUA_NUM "
              + " JOIN T_TypePaiement_TPP TPP ON TPP.TPP_NUM = PER.TPP_NUM "
              + " JOIN T_Periodicite_PEI PEI ON PRO.PEI_NUM = PEI.PEI_NUM "
              + " WHERE PER.PER_NUM = ? "
              + " AND PER.PER_ACTIF = TRUE ");

      pstmt.setInt(1, num);
      ResultSet result = pstmt.executeQuery();

      // On récupère le résultat de la requête
      if (result.next()) {
        pro = new Proprietaire();
        // readResultSet builds and returns a fresh object, so its return value must be assigned;
        // the instance created on the line above is discarded.
        pro = readResultSet(result, pro);
        // The agency key comes from the same row, and AgenceDAO.find runs while this connection
        // and result set are still open.
        pro.setAgence(DAOFactory.getAgenceDAO().find(result.getInt("AGE_NUM")));
      }
    } catch (Exception e) {
      ExceptionManager.showException(e);
    } finally {
      connexionH2.closeConnection();
    }
    return pro;
  }

  /**
   * Same load as find(int) but without the PER_ACTIF filter, so archived owners are found too;
   * PER_ACTIF is copied into the object so callers can tell active from archived.
   */
  public Proprietaire findAncien(int num) {
    Proprietaire pro = null;
    ConnexionH2 connexionH2 = new ConnexionH2();
    try {
      Connection connect = connexionH2.getConnection("metier");

      PreparedStatement pstmt = connect.prepareStatement(
          " SELECT PER.PER_NUM, PER_IdSociete, PER_NOM, PER_PRENOM, PER_PROFESSION, PER_SIRETTVA, "
              + " PER_LIEUNAISSANCE, PER_ADRESSE1, PER_ADRESSE2, PER_ADRESSE3, PER_CP, PER_VILLE, PER_PAYS, "
              + " PER_TEL1, PER_TEL2, PER_TEL3, PER_TEL4, PER.PER_LABELTEL1, PER.PER_LABELTEL2, "
              + " PER.PER_LABELTEL3, PER.PER_LABELTEL4, PER_EMAIL1, PER_EMAIL2, PER_EMAIL3, PER_EMAIL4, "
              + " PER_REMARQUE, PER_DOSSIER, PER_DATENAISSANCE, PER_NOMNAISSANCE, PER.QUA_NUM AS QUA_NUM, "
              + " QUA.QUA_LIB, QUA.QUA_LIBLONG, PER.TPP_NUM AS TPP_NUM, TPP_LIB, TPP_POS, TPP_TYPE, "
              + " PRO_CODE, PRO_RECAPREDDITION, PRO_IMPAYESLOCREDDITION, PRO_REDDITIONMAIL, PRO_DEC2044, "
              + " PRO_MICROFONCIER, PRO_DEC2072S, PRO_POURCENTAGEINDIVISION, PRO_DEC2072C, "
              + " PRO_COMMREDDITION, PRO_MOISPERIODICITE, PRO.PEI_NUM AS PEI_NUM, PEI_LIB, AGE_NUM, PER_ACTIF "
              + " FROM T_PERSONNE_PER PER "
              + " JOIN T_PROPRIETAIRE_PRO PRO ON PER.PER_NUM = PRO.PER_NUM "
              + " JOIN T_QUALITE_QUA QUA ON QUA.QUA_NUM = PER.QUA_NUM "
              + " JOIN T_TypePaiement_TPP TPP ON TPP.TPP_NUM = PER.TPP_NUM "
              + " JOIN T_Periodicite_PEI PEI ON PRO.PEI_NUM = PEI.PEI_NUM "
              + " WHERE PER.PER_NUM = ? ");

      pstmt.setInt(1, num);
      ResultSet result = pstmt.executeQuery();

      // On récupère le résultat de la requête
      if (result.next()) {
        pro = new Proprietaire();
        pro = readResultSet(result, pro);
        pro.setAgence(DAOFactory.getAgenceDAO().find(result.getInt("AGE_NUM")));
        pro.setActif(result.getBoolean("PER_ACTIF"));
      }
    } catch (Exception e) {
      ExceptionManager.showException(e);
    } finally {
      connexionH2.closeConnection();
    }
    return pro;
  }

  /**
   * Writes the owner-specific columns keyed by PER_NUM, then hands the same object to
   * PersonneDAO.update for the person columns. If the owner statement throws, control jumps to the
   * catch and the person update is skipped. The object is returned whether or not the writes
   * succeeded.
   */
  @Override
  public Proprietaire update(Proprietaire obj) {
    ConnexionH2 connexionH2 = new ConnexionH2();
    try {
      Connection connect = connexionH2.getConnection("metier");

      PreparedStatement pstmt = connect.prepareStatement(
          " UPDATE T_PROPRIETAIRE_PRO "
              + " SET PRO_RECAPREDDITION = ?, PRO_IMPAYESLOCREDDITION = ?, PRO_REDDITIONMAIL = ?, "
              + " PRO_DEC2044 = ?, PRO_MICROFONCIER = ?, PRO_DEC2072S = ?, PRO_DEC2072C = ?, "
              + " PRO_COMMREDDITION = ?, PRO_MOISPERIODICITE = ?, PEI_NUM = ?, PRO_POURCENTAGEINDIVISION = ? "
              + " WHERE PER_NUM = ? ",
          ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

      pstmt.setInt(1, obj.isRecapRedditionInt());
      pstmt.setInt(2, obj.isImpayesLocRedditionInt());
      pstmt.setInt(3, obj.isRedditionMailInt());
      pstmt.setInt(4, obj.isDec2044Int());
      pstmt.setInt(5, obj.isMicroFoncierInt());
      pstmt.setInt(6, obj.isDec2072SInt());
      pstmt.setInt(7, obj.isDec2072CInt());
      pstmt.setString(8, obj.getCommReddition());
      pstmt.setString(9, obj.getMoisPeriodicite());
      pstmt.setInt(10, obj.getLaPeriodicite().getNum());
      pstmt.setBigDecimal(11, obj.getPourcentageIndivision().toBigDecimal());
      pstmt.setInt(12, obj.getNum());
      pstmt.executeUpdate();
      connexionH2.closeConnection();

      DAOFactory.getPersonneDAO().update(obj);
    } catch (Exception ex) {
      ExceptionManager.showException(ex);
    } finally {
      connexionH2.closeConnection();
    }
    return obj;
  }

  /**
   * Delegates to PersonneDAO.delete with the owner taken as a Personne; the full cascade over
   * lots, leases, indivisaires and accounting is done by supprimer instead.
   */
  @Override
  public void delete(Proprietaire obj) {
    DAOFactory.getPersonneDAO().delete(obj);
  }

  /**
   * Builds the selection list of active owners, indivisaires included, sorted by upper-cased
   * surname then first name. The self LEFT JOIN on PER_PERPRINCIPALE fetches the principal's code.
   * The PER2 condition drops indivisaires whose principal is inactive but keeps owners with no
   * principal, whose PER2 columns are then NULL.
   */
  @Override
  public List<MyIdentifiant> getListe() {
    List<MyIdentifiant> listDATA = new ArrayList<>();
    ConnexionH2 connexionH2 = new ConnexionH2();
    try {

      Connection connect = connexionH2.getConnection("metier");

      PreparedStatement pstmt = connect.prepareStatement(
          " SELECT PER.PER_NUM, PER.PER_IdSOCIETE, PRO.PRO_CODE, PER.PER_NOM, PER.PER_PRENOM, PER.PER_PERPRINCIPALE, "
              + " PRO2.PRO_CODE AS PRO2_CODE "
              + " FROM T_PROPRIETAIRE_PRO PRO "
              + " INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = PRO.PER_NUM "
              + " LEFT JOIN T_PROPRIETAIRE_PRO PRO2 ON PRO2.PER_NUM = PER_PERPRINCIPALE "
              + " LEFT JOIN T_PERSONNE_PER PER2 ON PER2.PER_NUM=PRO2.PER_NUM WHERE PER.PER_ACTIF = TRUE AND (PER2.PER_ACTIF=TRUE OR PER2.PER_ACTIF IS NULL) ORDER BY UPPER(PER.PER_NOM), PER.PER_PRENOM ");
      ResultSet rs = pstmt.executeQuery();
      String code;
      String nom;
      String prenom;
      int num;
      String idsociete;

      while (rs.next()) {
        num = rs.getInt("PER_NUM");
        idsociete = rs.getString("PER_IdSociete");
        nom = rs.getString("PER_NOM");
        prenom = rs.getString("PER_PRENOM");
        code = rs.getString("PRO_CODE");

        // An owner with a null or empty own code is listed under its principal's code; if
        // PRO2_CODE is null as well, the label built below contains the text null.
        if (code == null || code.equals("")) {
          code = rs.getString("PRO2_CODE");
        }

        MyIdentifiant identifiant = new MyIdentifiant();
        identifiant.setPerNum(num);
        identifiant.setIdSociete(idsociete);
        identifiant.setCode(code);
        identifiant.setAffichage("N°: " + code + " - " + nom + " " + prenom);
        // num receives the principal's key, not the owner's: getInt maps a NULL PER_PERPRINCIPALE
        // to 0, so 0 marks an owner without principal, while perNum holds the owner's own key.
        identifiant.setNum(rs.getInt("PER_PERPRINCIPALE"));
        listDATA.add(identifiant);
      }
    } catch (Exception e) {
      ExceptionManager.showException(e);
    } finally {
      connexionH2.closeConnection();
    }
    return listDATA;
  }

  /**
   * Lists the active lots of the owner whose key is num, one entry per lot, each with its current
   * occupant if any. The subquery links each occupation to its tenant, person and lease. The CASE
   * expressions blank every occupant column unless the exit date is set and not before
   * CURRENT_DATE, so past and dateless occupations read as no occupant.
   */
  @Override
  public List<MyIdentifiant> getListeBy(int num) {
    List<MyIdentifiant> listDATA = new ArrayList<>();
    ConnexionH2 connexionH2 = new ConnexionH2();
    try {

      Connection connect = connexionH2.getConnection("metier");

      PreparedStatement pstmt = connect.prepareStatement(
          " SELECT LOT.LOT_CODE, LOT.LOT_NUM, "
              + " CASE WHEN HAB_DATESORTIE < CURRENT_DATE THEN NULL WHEN HAB_DATESORTIE IS NULL THEN NULL ELSE LOC_CODE END AS LOC_CODE, "
              + " CASE WHEN HAB_DATESORTIE < CURRENT_DATE THEN NULL WHEN HAB_DATESORTIE IS NULL THEN NULL ELSE PER_NOM END AS PER_NOM, "
              + " CASE WHEN HAB_DATESORTIE < CURRENT_DATE THEN NULL WHEN HAB_DATESORTIE IS NULL THEN NULL ELSE PER_PRENOM END AS PER_PRENOM, "
              + " CASE WHEN HAB_DATESORTIE < CURRENT_DATE THEN NULL WHEN HAB_DATESORTIE IS NULL THEN NULL ELSE BAI_DATEDEBUT END AS DateDebut, "
              + " CASE WHEN HAB_DATESORTIE < CURRENT_DATE THEN NULL WHEN HAB_DATESORTIE IS NULL THEN NULL ELSE HAB_DATESORTIE END AS DateFin, "
              + " CASE WHEN HAB_DATESORTIE < CURRENT_DATE THEN NULL WHEN HAB_DATESORTIE IS NULL THEN NULL ELSE REQ.PER_NUM END AS PER_NUM "
              + " FROM T_LOT_LOT LOT "
              + " LEFT JOIN ( "
              + " SELECT HAB.LOT_NUM,HAB.PER_NUM,HAB_DATESORTIE,BAI_DATEDEBUT,PER_NOM ,PER_PRENOM,LOC_CODE "
              + " FROM T_HABITER_HAB HAB "
              + " LEFT JOIN T_LOCATAIRE_LOC LOC ON LOC.PER_NUM = HAB.PER_NUM "
              + " LEFT JOIN T_PERSONNE_PER PER ON PER.PER_NUM = LOC.PER_NUM "
              + " LEFT JOIN T_BAIL_BAI BAI ON BAI.BAI_NUM = HAB.BAI_NUM "
              + " WHERE PER.PER_ACTIF = TRUE OR PER.PER_ACTIF IS NULL "
              + " ) req ON req.LOT_NUM = LOT.LOT_NUM "
              + " WHERE LOT.PER_NUM = ? "
              + " AND LOT.LOT_ACTIF = TRUE "
              + " ORDER BY LOT_CODE, HAB_DATESORTIE DESC ");

      pstmt.setInt(1, num);
      ResultSet result = pstmt.executeQuery();

      // Rows come sorted by LOT_CODE then exit date descending, and only the first row of each lot
      // is used. For example, lot A with two occupations gives two rows: the first is kept, and
      // the second is skipped because currentLotCode already equals A. Starting from the empty
      // string makes the first lot always differ.
      String currentLotCode = "";
      // On récupère le résultat de la requête
      while (result.next()) {
        String lotCode = result.getString("LOT_CODE");
        // On ne veux afficher que le dernier locataire pour ce lot
        if (!currentLotCode.equals(lotCode)) {
          String locCode = result.getString("LOC_CODE");
          // A non-null LOC_CODE means the CASE kept the occupation, so DateFin is set; DateDebut
          // comes from a LEFT JOINed lease, and a NULL there makes toLocalDate throw, ending the
          // list at the error dialog with the entries added so far.
          if (locCode != null) {
            String locNom = result.getString("PER_NOM");
            String locPrenom = result.getString("PER_PRENOM");

            String locNomEnt = locNom + " " + locPrenom;

            LocalDate dateDebut = result.getDate("DateDebut").toLocalDate();
            LocalDate dateFin = result.getDate("DateFin").toLocalDate();
            int lotNum = result.getInt("LOT_NUM");
            // PER_NUM here is the CASE alias from the subquery, that is the tenant's key, not the
            // owner's.
            int locNum = result.getInt("PER_NUM");

            MyIdentifiant myIdLotLocataire = new MyIdentifiant();
            myIdLotLocataire.setPerNum(locNum);
            String affichage = "Lot n°" + lotCode + " : " + locNomEnt + " (n°" + locCode + ")";
            myIdLotLocataire.setDateDebut(dateDebut);
            myIdLotLocataire.setDateFin(dateFin);
            myIdLotLocataire
                .setAffichageProperty(affichage);
            myIdLotLocataire.setAffichage(affichage);
            myIdLotLocataire.setLotNum(lotNum);
            myIdLotLocataire.setLotCode(lotCode);
            myIdLotLocataire.setPerNom(locNomEnt);
            myIdLotLocataire.setLocCode(locCode);
            listDATA.add(myIdLotLocataire);
          } else {
            int lotNum = result.getInt("LOT_NUM");
            MyIdentifiant myIdLotLocataire = new MyIdentifiant();
            String affichage = "Lot n°" + lotCode + " : Aucun locataire pour le moment";
            myIdLotLocataire
                .setAffichageProperty(affichage);
            myIdLotLocataire.setAffichage(affichage);
            myIdLotLocataire.setLotNum(lotNum);
            myIdLotLocataire.setLotCode(lotCode);
            listDATA.add(myIdLotLocataire);
          }
        }
        currentLotCode = lotCode;
      }
    } catch (Exception e) {
      ExceptionManager.showException(e);
    } finally {
      connexionH2.closeConnection();
    }
    return listDATA;
  }

  /**
   * Loads an active owner by PRO_CODE through readResultSet. Unlike find(int), it selects no
   * AGE_NUM and leaves the agency unset. If several active owners shared a code, only the first
   * row returned would be used.
   */
  @Override
  public Proprietaire find(String code) {
    Proprietaire pro = null;
    ConnexionH2 connexionH2 = new ConnexionH2();
    try {
      Connection connect = connexionH2.getConnection("metier");

      PreparedStatement pstmt = connect.prepareStatement(
          " SELECT PER.PER_NUM, PER_IdSociete, PER_NOM, PER_PRENOM, PER_PROFESSION, PER_SIRETTVA, "
              + " PER_LIEUNAISSANCE, PER_ADRESSE1, PER_ADRESSE2, PER_ADRESSE3, PER_CP, PER_VILLE, "
              + " PER_PAYS, PER_TEL1, PER_TEL2, PER_TEL3, PER_TEL4, PER.PER_LABELTEL1, PER.PER_LABELTEL2, "
              + " PER.PER_LABELTEL3, PER.PER_LABELTEL4, PER_EMAIL1, PER_EMAIL2, PER_EMAIL3, PER_EMAIL4, "
              + " PER_REMARQUE, PER_DOSSIER, PER_DATENAISSANCE, PER_NOMNAISSANCE, PER.QUA_NUM AS QUA_NUM, "
              + " QUA.QUA_LIB, QUA.QUA_LIBLONG, PER.TPP_NUM AS TPP_NUM, TPP_LIB, TPP_POS, TPP_TYPE, "
              + " PRO_CODE, PRO_RECAPREDDITION, PRO_IMPAYESLOCREDDITION, PRO_REDDITIONMAIL, PRO_DEC2044, "
              + " PRO_MICROFONCIER, PRO_DEC2072S, PRO_POURCENTAGEINDIVISION, PRO_DEC2072C, PRO_COMMREDDITION, "
              + " PRO_MOISPERIODICITE, PRO.PEI_NUM AS PEI_NUM, PEI_LIB "
              + " FROM T_PERSONNE_PER PER "
              + " JOIN T_PROPRIETAIRE_PRO PRO ON PER.PER_NUM = PRO.PER_NUM "
              + " JOIN T_QUALITE_QUA QUA ON QUA.QUA_NUM = PER.QUA_NUM "
              + " JOIN T_TypePaiement_TPP TPP ON TPP.TPP_NUM = PER.TPP_NUM "
              + " JOIN T_Periodicite_PEI PEI ON PRO.PEI_NUM = PEI.PEI_NUM "
              + " WHERE PRO.PRO_CODE = ? "
              + " AND PER.PER_ACTIF = TRUE ");
      pstmt.setString(1, code);

      ResultSet result = pstmt.executeQuery();

      // On récupère le résultat de la requête
      if (result.next()) {
        pro = new Proprietaire();
        pro = readResultSet(result, pro);
      }
    } catch (Exception e) {
      ExceptionManager.showException(e);
    } finally {
      connexionH2.closeConnection();
    }
    return pro;
  }

  /**
   * Chargement des lots sans locataire en cours, avec leur propriétaire.
   *
   * @return liste des lots vacants, chacun avec son propriétaire
   */
  public List<Lot> getListeProLotVide() {
    List<Lot> liste = new ArrayList<>();
    ConnexionH2 connexionH2 = new ConnexionH2();
    try {
      Connection connect = connexionH2.getConnection("metier");

      // A lot counts as vacant when none of its occupations has HAB_DATESORTIE equal to
      // UtilForm.DATEMAX; occupations with any other exit date do not exclude it. Only lots of
      // active owners are kept, sorted by surname then first name, and LOT_ACTIF is not tested.
      PreparedStatement pstmt = connect.prepareStatement(
          " SELECT PER.PER_NUM, PER.PER_IDSOCIETE, PER_NOM, PER_PRENOM, PRO_CODE, LOT_NUM, LOT_CODE, "
              + " LOT_DATEDISPONIBILITE, LOT_CP, LOT_VILLE, LOT_ADRESSE1, LOT_ADRESSE2, LOT_ADRESSE3 "
              + " FROM T_LOT_LOT LOT "
              + " INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = LOT.PER_NUM "
              + " INNER JOIN T_PROPRIETAIRE_PRO PRO ON PRO.PER_NUM = PER.PER_NUM "
              + " WHERE LOT_NUM NOT IN ( "
              + " SELECT LOT_NUM FROM T_HABITER_HAB WHERE HAB_DATESORTIE = ? "
              + " ) "
              + " AND PER_ACTIF = TRUE "
              + " ORDER BY PER_NOM, PER_PRENOM ");
      pstmt.setDate(1, Date.valueOf(UtilForm.DATEMAX));

      ResultSet rs = pstmt.executeQuery();

      while (rs.next()) {
        Lot lot = new Lot();
        lot.setNum(rs.getInt("LOT_NUM"));
        lot.setCode(rs.getString("LOT_CODE"));
        // LOT_DATEDISPONIBILITE must be non-null: toLocalDate on a null date throws, which stops
        // the loop and returns the lots read so far after the error dialog.
        lot.setDateDisponibilite(rs.getDate("LOT_DATEDISPONIBILITE").toLocalDate());
        lot.setAdresse1(rs.getString("LOT_ADRESSE1"));
        lot.setAdresse2(rs.getString("LOT_ADRESSE2"));
        lot.setAdresse3(rs.getString("LOT_ADRESSE3"));
        lot.setCP(rs.getString("LOT_CP"));
        lot.setVille(rs.getString("LOT_VILLE"));

        // The owner attached to each lot is a light object holding only key, code, surname and
        // first name.
        Proprietaire pro = new Proprietaire();
        pro.setNum(rs.getInt("PER_NUM"));
        pro.setCode(rs.getString("PRO_CODE"));
        pro.setNom(rs.getString("PER_NOM"));
        pro.setPrenom(rs.getString("PER_PRENOM"));

        lot.setLeProprietaire(pro);
        liste.add(lot);
      }
    } catch (Exception e) {
      ExceptionManager.showException(e);
    } finally {
      //Fermeture de la connexion
      connexionH2.closeConnection();
    }
    return liste;
  }

  /**
   * Chargement du planComptable du propriétaire.
   *
   * @param num clé du propriétaire
   * @return planComptable du propriétaire
   */
  public PlanComptable getPlanComptableByProprio(int num) {
    // Starts from an empty PlanComptable, so callers get an object, never null, when the owner has
    // no account or the query fails.
    PlanComptable planComptable = new PlanComptable();
    ConnexionH2 connexionH2 = new ConnexionH2();
    try {
      // The chart of accounts is read from the Compta database, not from metier like the other
      // lookups.
      Connection connect = connexionH2.getConnection("Compta");

      PreparedStatement pstmt = connect.prepareStatement(
          " SELECT PCO_NUM, PCO_NUMCompteGeneral, PCO_NUMCompteAuxiliaire, "
              + " PCO_Type, PCO_Lib, PCO_LocObligatoire "
              + " FROM T_PlanComptable_PCO "
              + " WHERE PER_NUM = ? ");

      pstmt.setInt(1, num);

      ResultSet rs = pstmt.executeQuery();

      // If the owner has several accounts, only the first row returned is used.
      if (rs.next()) {
        planComptable = new PlanComptable(
            rs.getInt("PCO_NUM"),
            rs.getString("PCO_NUMCompteGeneral"),
            rs.getString("PCO_NUMCompteAuxiliaire"),
            rs.getString("PCO_Type"),
            rs.getString("PCO_Lib"),
            rs.getBoolean("PCO_LocObligatoire"));

        // The attached Personne carries only the key passed in; no name or other person field is
        // loaded.
        Personne personne = new Personne();
        personne.setNum(num);

        planComptable.setLaPersonne(personne);
      }
    } catch (Exception e) {
      ExceptionManager.showException(e);
    } finally {
      //Fermeture de la connexion
      connexionH2.closeConnection();
    }
    return planComptable;
  }

  /**
   * Chargement du propriétaire correspond au locataire du numéro envoyé en param.
   *
   * @param num Clé du locataire
   * @return Propriétaire du locataire avec le num param
   */
  public Proprietaire getProprietaireByLocataire(int num) {
    Proprietaire myProprio = null;
    ConnexionH2 connexionH2 = new ConnexionH2();
    try {
      Connection connect = connexionH2.getConnection("metier");

      // Walks from tenant to occupation to lot to owner. A tenant who has occupied lots of several
      // owners yields several rows; only the first row returned is kept, and no exit date is
      // checked to favour the current occupation.
      PreparedStatement pstmt = connect.prepareStatement(
          " SELECT PRO.PER_NUM AS PER_NUM "
              + " FROM T_PROPRIETAIRE_PRO PRO "
              + " JOIN T_LOT_LOT LOT ON LOT.PER_NUM = PRO.PER_NUM "
              + " JOIN T_HABITER_HAB HAB ON HAB.LOT_NUM = LOT.LOT_NUM "
              + " JOIN T_LOCATAIRE_LOC LOC ON LOC.Per_NUM = HAB.PER_NUM "
              + " INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = PRO.PER_NUM "
              + " WHERE LOC.PER_NUM = ? "
              + " AND PER.PER_ACTIF = TRUE ");

      pstmt.setInt(1, num);

      ResultSet rs = pstmt.executeQuery();

      // On récupère le résultat de la requête
      if (rs.next()) {
        // find(int) reloads the full owner on its own connection while this one is still open; it
        // filters on PER_ACTIF again, so null comes back only if no row matched here.
        myProprio = find(rs.getInt("PER_NUM"));
      }
    } catch (Exception e) {
      ExceptionManager.showException(e);
    } finally {
      //Fermeture de la connexion
      connexionH2.closeConnection();
    }
    return myProprio;
  }

  /**
   * Chargement du propriétaire du lot dont le numéro est envoyé en param.
   *
   * @param num Clé du lot
   * @return Propriétaire du lot, seul son numéro est renseigné
   */
  public Proprietaire getProprietaireByLot(int num) {
    // The result is never null: when no lot matches num, the new object's num is left as it was,
    // so callers must test that value rather than null. Only PER_NUM is read; no other owner data
    // is loaded.
    Proprietaire myProprio = new Proprietaire();
    ConnexionH2 connexionH2 = new ConnexionH2();
    try {
      Connection connect = connexionH2.getConnection("metier");

      ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY).executeQuery(
          " SELECT PER_NUM "
              + " FROM T_LOT_LOT "
              + " WHERE LOT_NUM = " + num);

      // On récupère le résultat de la requête
      if (result.next()) {
        myProprio.setNum(result.getInt("PER_NUM"));
      }
    } catch (Exception e) {
      ExceptionManager.showException(e);
    } finally {
      //Fermeture de la connexion
      connexionH2.closeConnection();
    }
    return myProprio;
  }

  /**
   * Chargement de la liste des locataires appartenant au proprio envoyé en param.
   *
   * @param num Clé du propriétaire
   * @return Liste des locataires appartenant au propriétaire
   */
  public List<Locataire> getListeLocataireByPro(int num) {
    List<Locataire> listDATA = new ArrayList<>();
    ConnexionH2 connexionH2 = new ConnexionH2();
    try {

      Connection connect = connexionH2.getConnection("Metier");

      // Collects tenants who have ever occupied a lot of this owner, past and current alike, since
      // no exit date is checked. DISTINCT applies to the whole row, so a tenant who occupied lots
      // with different LOT_NUMEROCOPRO values appears once per value.
      PreparedStatement pstmt = connect.prepareStatement(
          " SELECT DISTINCT PER.PER_NUM, PER_NOM, PER_PRENOM, LOC_CODE, LOT_NUMEROCOPRO "
              + " FROM T_LOCATAIRE_LOC LOC "
              + " INNER JOIN T_PERSONNE_PER PER ON LOC.PER_NUM = PER.PER_NUM "
              + " INNER JOIN T_HABITER_HAB HAB ON HAB.PER_NUM = PER.PER_NUM "
              + " INNER JOIN T_LOT_LOT LOT ON LOT.LOT_NUM = HAB.LOT_NUM "
              + " WHERE LOT.PER_NUM = ? "
              + " AND PER.PER_ACTIF = TRUE ");

      pstmt.setInt(1, num);

      ResultSet result = pstmt.executeQuery();
      while (result.next()) {
        Locataire obj = new Locataire();
        obj.setCode(result.getString("LOC_CODE"));
        obj.setNum(result.getInt("PER_NUM"));
        obj.setNom(result.getString("PER_NOM"));
        obj.setPrenom(result.getString("PER_PRENOM"));
        obj.setNumeroCopro(result.getString("LOT_NUMEROCOPRO"));

        listDATA.add(obj);
      }
    } catch (Exception e) {
      ExceptionManager.showException(e);
    } finally {
      //Fermeture de la connexion
      connexionH2.closeConnection();
    }
    return listDATA;
  }

  /**
   * Chargement de la liste des lots du proprietaire.
   *
   * @param obj Proprietaire
   * @return Liste des lots du proprietaire
   */
  public List<Lot> getListeLotByPro(Proprietaire obj) {
    List<Lot> listDATA = new ArrayList<>();
    ConnexionH2 connexionH2 = new ConnexionH2();
    try {
      Connection connect = connexionH2.getConnection("Metier");

      // Takes every lot of the owner, active or not. The join to T_PROPRIETAIRE_PRO means a person
      // without an owner row gets an empty list.
      ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY).executeQuery(
          " SELECT LOT_NUM, LOT_CODE, LOT_NUMEROCOPRO "
              + " FROM T_LOT_LOT LOT "
              + " INNER JOIN T_PROPRIETAIRE_PRO PRO ON PRO.PER_NUM = LOT.PER_NUM "
              + " WHERE LOT.PER_NUM = " + obj.getNum());

      while (result.next()) {
        Lot lot = new Lot();
        lot.setNum(result.getInt("LOT_NUM"));
        lot.setCode(result.getString("LOT_CODE"));
        lot.setNumeroCopro(result.getString("LOT_NUMEROCOPRO"));
        // Each lot triggers a further MandatDAO query for its latest mandate, so the cost of this
        // method grows with the number of lots.
        lot.addMandat(DAOFactory.getMandatDAO().findLastMandat(lot));
        listDATA.add(lot);
      }
    } catch (Exception e) {
      ExceptionManager.showException(e);
    } finally {
      //Fermeture de la connexion
      connexionH2.closeConnection();
    }
    return listDATA;
  }

  /**
   * Chargement de la liste des proprietaires (code postal + ville).
   *
   * @return liste de proprietaire (code postal + ville)
   */
  public List<Proprietaire> getListeVille() {
    List<Proprietaire> listData = new ArrayList<>();
    ConnexionH2 connexionH2 = new ConnexionH2();
    try {
      Connection connect = connexionH2.getConnection("Metier");

      // Reads T_PERSONNE_PER joined to the owner table, so any active owner without a principal is
      // listed. The same CP and ville can appear several times.
      ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY).executeQuery(
          " SELECT PER_CP, PER_VILLE FROM T_PERSONNE_PER PER "
          + " INNER JOIN T_PROPRIETAIRE_PRO PRO ON PRO.PER_NUM = PER.PER_NUM "
          + " WHERE PER.PER_ACTIF = TRUE "
          + " AND PER_PERPRINCIPALE IS NULL "
      );

      // Each entry is a Proprietaire holding only CP and ville; no key or name is read, so an
      // entry cannot be traced back to its owner.
      while (result.next()) {
        Proprietaire proprietaire = new Proprietaire();

        proprietaire.setCP(result.getString("PER_CP"));
        proprietaire.setVille(result.getString("PER_VILLE"));

        listData.add(proprietaire);
      }
    } catch (Exception e) {
      ExceptionManager.showException(e);
    } finally {
      //Fermeture de la connexion
      connexionH2.closeConnection();
    }
    return listData;
  }

  /**
   * Chargement de la liste des proprietaires avec leurs lots et mandat.
   *
   * @return liste de proprietaire avec leurs lots et mandat
   */
  public List<Proprietaire> getListeProAvecLotEtMandat() {
    List<Proprietaire> listData = new ArrayList<>();
    ConnexionH2 connexionH2 = new ConnexionH2();
    try {
      Connection connect = connexionH2.getConnection("Metier");

      // Active principal owners only, with no ORDER BY, so the list comes in whatever order the
      // database returns.
      ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY).executeQuery(
          " SELECT PER.PER_NUM, PER_NOM, PER_PRENOM, PER_CP, PER_VILLE, PER_EMAIL1, PER_ADRESSE1, "
          + " PER_ADRESSE2, PER_ADRESSE3, PER.QUA_NUM AS QUA_NUM, QUA.QUA_LIB, QUA.QUA_LIBLONG, TPP_NUM, "
          + " PRO_CODE "
          + " FROM T_PERSONNE_PER PER "
          + " INNER JOIN T_QUALITE_QUA QUA ON QUA.QUA_NUM = PER.QUA_NUM "
          + " INNER JOIN T_PROPRIETAIRE_PRO PRO ON PRO.PER_NUM = PER.PER_NUM "
          + " WHERE PER.PER_ACTIF = TRUE "
          + " AND PER_PERPRINCIPALE IS NULL "
      );

      while (result.next()) {
        Proprietaire proprietaire = new Proprietaire();

        proprietaire.setNum(result.getInt("PER_NUM"));
        proprietaire.setNom(result.getString("PER_NOM"));
        proprietaire.setPrenom(result.getString("PER_PRENOM"));
        proprietaire.setAdresse1(result.getString("PER_ADRESSE1"));
        proprietaire.setAdresse2(result.getString("PER_ADRESSE2"));
        proprietaire.setAdresse3(result.getString("PER_ADRESSE3"));
        proprietaire.setCP(result.getString("PER_CP"));
        proprietaire.setVille(result.getString("PER_VILLE"));
        proprietaire.setEmail1(result.getString("PER_EMAIL1"));
        proprietaire.setCode(result.getString("PRO_CODE"));

        // Quality is built from the joined columns, whereas the payment type is reloaded through
        // TypePaiementDAO with one extra query per owner.
        proprietaire.setQualite(
            new Qualite(result.getInt("QUA_NUM"),
                result.getString("QUA_LIB"),
                result.getString("QUA_LIBLONG")));

        proprietaire.setTypePaiement(DAOFactory.getTypePaiementDAO().find(
            result.getInt("TPP_NUM")));

        // Loads lots and their mandates per owner. An owner with 3 lots costs 1 payment-type
        // query, 1 lot query and 3 mandate queries, 5 in all, on top of the main query.
        proprietaire.setLesLots(this.getListeLotByPro(proprietaire));

        listData.add(proprietaire);
      }
    } catch (Exception e) {
      ExceptionManager.showException(e);
    } finally {
      //Fermeture de la connexion
      connexionH2.closeConnection();
    }
    return listData;
  }

  /**
   * Chargement des numéros de copro associés au propriétaire.
   *
   * @param num clé du propriétaire
   * @return Liste des numéros de copro
   */
  public List<String> getListeCopro(int num) {
    List<String> listDATA = new ArrayList<>();

    ConnexionH2 connexionH2 = new ConnexionH2();
    try {
      Connection connect = connexionH2.getConnection("Metier");

      // DISTINCT reduces the owner's lots to the set of their copro numbers, in descending order;
      // an inactive owner gives an empty list.
      PreparedStatement pstmt = connect.prepareStatement(
          " SELECT DISTINCT LOT_NUMEROCOPRO "
              + " FROM T_LOT_LOT LOT "
              + " JOIN T_PROPRIETAIRE_PRO PRO ON PRO.PER_NUM = LOT.PER_NUM "
              + " INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = PRO.PER_NUM "
              + " WHERE PRO.PER_NUM = ? "
              + " AND PER.PER_ACTIF = TRUE "
              + " ORDER BY LOT_NUMEROCOPRO DESC ");

      pstmt.setInt(1, num);

      ResultSet result = pstmt.executeQuery();
      while (result.next()) {
        String numCopro = result.getString("LOT_NUMEROCOPRO");
        listDATA.add(numCopro);
      }
    } catch (Exception e) {
      ExceptionManager.showException(e);
    } finally {
      //Fermeture de la connexion
      connexionH2.closeConnection();
    }

    return listDATA;
  }

  /**
   * Chargement de la liste des proprietaires de l'agence courante.
   */
  @Override
  public List<Proprietaire> getListeObj() {
    List<Proprietaire> listDATA = new ArrayList<>();
    ConnexionH2 connexionH2 = new ConnexionH2();
    try {

      Connection connect = connexionH2.getConnection("metier");

      // Same selection and order as getListe, but restricted to the current agency and returning
      // Proprietaire objects with phones and emails instead of identifiers.
      PreparedStatement pstmt = connect.prepareStatement(
          " SELECT PER.PER_NUM, PER.PER_IdSociete, PRO.PRO_CODE, PER.PER_NOM, PER.PER_PRENOM, PER.PER_TEL1, PER.PER_TEL2, "
              + " PER.PER_TEL3, PER.PER_TEL4, PER.PER_EMAIL1, PER.PER_EMAIL2, PER.PER_EMAIL3, PER.PER_EMAIL4, PER.PER_PERPRINCIPALE, "
              + " PRO2.PRO_CODE AS PRO2_CODE "
              + " FROM T_PROPRIETAIRE_PRO PRO "
              + " INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = PRO.PER_NUM "
              + " LEFT JOIN T_PROPRIETAIRE_PRO PRO2 ON PRO2.PER_NUM = PER_PERPRINCIPALE "
              + " LEFT JOIN T_PERSONNE_PER PER2 ON PER2.PER_NUM=PRO2.PER_NUM WHERE PER.PER_ACTIF = TRUE AND (PER2.PER_ACTIF=TRUE OR PER2.PER_ACTIF IS NULL) AND PER.AGE_NUM=? ORDER BY UPPER(PER.PER_NOM), PER.PER_PRENOM ");

      // AgenceController.getAgence() must return an agency here; the same agency object is
      // attached to every owner below without another query.
      pstmt.setInt(1, AgenceController.getAgence().getNum());
      ResultSet rs = pstmt.executeQuery();

      while (rs.next()) {
        Proprietaire pro = new Proprietaire();
        pro.setNum(rs.getInt("PER_NUM"));
        pro.setIdSociete(rs.getString("PER_IdSociete"));
        pro.setCode(rs.getString("PRO_CODE"));
        pro.setNom(rs.getString("PER_NOM"));
        pro.setPrenom(rs.getString("PER_PRENOM"));
        pro.setTel1(rs.getString("PER_TEL1"));
        pro.setTel2(rs.getString("PER_TEL2"));
        pro.setTel3(rs.getString("PER_TEL3"));
        pro.setTel4(rs.getString("PER_TEL4"));
        pro.setEmail1(rs.getString("PER_EMAIL1"));
        pro.setEmail2(rs.getString("PER_EMAIL2"));
        pro.setEmail3(rs.getString("PER_EMAIL3"));
        pro.setEmail4(rs.getString("PER_EMAIL4"));

        // 0 means PER_PERPRINCIPALE was NULL. For an indivisaire, the principal is attached as a
        // light Proprietaire holding only key and code, and the owner's own code is replaced by
        // the principal's code. If the principal has no owner row, PRO2_CODE is NULL and the code
        // becomes null.
        if (rs.getInt("PER_PERPRINCIPALE") != 0) {
          Proprietaire pro2 = new Proprietaire();
          pro2.setNum(rs.getInt("PER_PERPRINCIPALE"));
          pro2.setCode(rs.getString("PRO2_CODE"));
          pro.setCode(rs.getString("PRO2_CODE"));
          pro.setPersonnePrincipale(pro2);
        }
        pro.setAgence(AgenceController.getAgence());
        listDATA.add(pro);
      }
    } catch (Exception e) {
      ExceptionManager.showException(e);
    } finally {
      connexionH2.closeConnection();
    }
    return listDATA;
  }

  /**
   * Chargement des propriétaires archivés (inactifs), hors indivisaires.
   *
   * @return Liste des propriétaires archivés
   */
  public List<Proprietaire> getListeObjArchives() {
    List<Proprietaire> listDATA = new ArrayList<>();
    ConnexionH2 connexionH2 = new ConnexionH2();
    try {

      Connection connect = connexionH2.getConnection("metier");

      // Inactive principal owners only, ordered by key; archived indivisaires are excluded by
      // PER_PERPRINCIPALE IS NULL and are listed by getListeObjIndivisaire.
      PreparedStatement pstmt = connect.prepareStatement(
          " SELECT PER.PER_NUM, PRO.PRO_CODE, PER.PER_NOM, PER.PER_PRENOM, PER.PER_ADRESSE1, "
              + " PER.PER_ADRESSE2, PER.PER_ADRESSE3, PER.PER_CP, PER.PER_VILLE, PER.PER_DOSSIER "
              + " FROM T_PROPRIETAIRE_PRO PRO "
              + " INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = PRO.PER_NUM "
              + " WHERE PER.PER_ACTIF = FALSE "
              + " AND PER.PER_PERPRINCIPALE IS NULL "
              + " ORDER BY PER.PER_NUM ");

      ResultSet rs = pstmt.executeQuery();

      while (rs.next()) {
        Proprietaire pro = new Proprietaire();
        pro.setNum(rs.getInt("PER_NUM"));
        pro.setCode(rs.getString("PRO_CODE"));
        pro.setNom(rs.getString("PER_NOM"));
        pro.setPrenom(rs.getString("PER_PRENOM"));
        pro.setAdresse1(rs.getString("PER_ADRESSE1"));
        pro.setAdresse2(rs.getString("PER_ADRESSE2"));
        pro.setAdresse3(rs.getString("PER_ADRESSE3"));
        pro.setCP(rs.getString("PER_CP"));
        pro.setVille(rs.getString("PER_VILLE"));
        pro.setDossier(rs.getString("PER_DOSSIER"));
        listDATA.add(pro);
      }
    } catch (Exception e) {
      ExceptionManager.showException(e);
    } finally {
      connexionH2.closeConnection();
    }
    return listDATA;
  }

  /**
   * Chargement des indivisaires correspond au proprietaire.
   *
   * @param proprietaire Proprietaire sur lequel on recherche les indivisaires
   * @return Liste des indivisaires correspond au proprietaire
   */
  public List<Proprietaire> getListeObjIndivisaireByProprio(Proprietaire proprietaire) {
    List<Proprietaire> listDATA = new ArrayList<>();
    ConnexionH2 connexionH2 = new ConnexionH2();
    try {

      Connection connect = connexionH2.getConnection("metier");

      // Returns only the inactive indivisaires of the given principal; active ones are read by
      // getListeProByPro.
      PreparedStatement pstmt = connect.prepareStatement(
          " SELECT PER.PER_NUM, PRO.PRO_CODE, PER.PER_NOM, PER.PER_PRENOM, PER.PER_ADRESSE1, "
              + " PER.PER_ADRESSE2, PER.PER_ADRESSE3, PER.PER_CP, PER.PER_VILLE, PER.PER_DOSSIER, "
              + " PER.PER_TEL1, PER.PER_TEL2, PER.PER_TEL3, PER.PER_TEL4, "
              + " PER.PER_EMAIL1, PER.PER_EMAIL2, PER.PER_EMAIL3, PER.PER_EMAIL4, "
              + " PER.PER_PROFESSION, PER.PER_SIRETTVA, PER.PER_LIEUNAISSANCE, PER.PER_PAYS, "
              + " PER.PER_DATENAISSANCE, PER.PER_PERPRINCIPALE, QUA.QUA_NUM, QUA.QUA_LIB "
              + " FROM T_PROPRIETAIRE_PRO PRO "
              + " INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = PRO.PER_NUM "
              + " INNER JOIN T_QUALITE_QUA QUA ON QUA.QUA_NUM = PER.QUA_NUM "
              + " WHERE PER.PER_ACTIF = FALSE "
              + " AND PER.PER_PERPRINCIPALE = ? "
              + " ORDER BY PER.PER_NUM ");

      pstmt.setInt(1, proprietaire.getNum());

      ResultSet rs = pstmt.executeQuery();

      while (rs.next()) {
        Proprietaire pro = new Proprietaire();
        pro.setNum(rs.getInt("PER_NUM"));
        pro.setCode(rs.getString("PRO_CODE"));
        pro.setNom(rs.getString("PER_NOM"));
        pro.setPrenom(rs.getString("PER_PRENOM"));
        pro.setTel1(rs.getString("PER_TEL1"));
        pro.setTel2(rs.getString("PER_TEL2"));
        pro.setTel3(rs.getString("PER_TEL3"));
        pro.setTel4(rs.getString("PER_TEL4"));
        pro.setEmail1(rs.getString("PER_EMAIL1"));
        pro.setEmail2(rs.getString("PER_EMAIL2"));
        pro.setEmail3(rs.getString("PER_EMAIL3"));
        pro.setEmail4(rs.getString("PER_EMAIL4"));
        pro.setAdresse1(rs.getString("PER_ADRESSE1"));
        pro.setAdresse2(rs.getString("PER_ADRESSE2"));
        pro.setAdresse3(rs.getString("PER_ADRESSE3"));
        pro.setCP(rs.getString("PER_CP"));
        pro.setVille(rs.getString("PER_VILLE"));
        pro.setProfession(rs.getString("PER_PROFESSION"));
        pro.setSiretTVA(rs.getString("PER_SIRETTVA"));
        pro.setLieuNaissance(rs.getString("PER_LIEUNAISSANCE"));
        pro.setPays(rs.getString("PER_PAYS"));
        // getDate is called a second time only when the first call is non-null, so a NULL birth
        // date maps to null instead of throwing on toLocalDate.
        pro.setDateNaissance(rs.getDate("PER_DATENAISSANCE") == null ? null : rs.getDate("PER_DATENAISSANCE").toLocalDate());

        // The principal is attached as a bare Personne holding only the key read from the row, not
        // the Proprietaire passed in.
        Personne personne = new Personne();
        personne.setNum(rs.getInt("PER_PERPRINCIPALE"));
        pro.setPersonnePrincipale(personne);

        Qualite qua = new Qualite();
        qua.setNum(rs.getInt("QUA_NUM"));
        qua.setLib(rs.getString("QUA_LIB"));
        pro.setQualite(qua);

        listDATA.add(pro);
      }
    } catch (Exception e) {
      ExceptionManager.showException(e);
    } finally {
      connexionH2.closeConnection();
    }
    return listDATA;
  }

  /**
   * Chargement des indivisaires.
   *
   * @return Liste des indivisaires
   */
  public List<Proprietaire> getListeObjIndivisaire() {
    List<Proprietaire> listDATA = new ArrayList<>();
    ConnexionH2 connexionH2 = new ConnexionH2();
    try {

      Connection connect = connexionH2.getConnection("metier");

      // Every inactive indivisaire, whatever its principal, ordered by key.
      PreparedStatement pstmt = connect.prepareStatement(
          " SELECT PER.PER_NUM, PRO.PRO_CODE, PER.PER_NOM, PER.PER_PRENOM, PER.PER_ADRESSE1, "
              + " PER.PER_ADRESSE2, PER.PER_ADRESSE3, PER.PER_CP, PER.PER_VILLE, PER.PER_DOSSIER "
              + " FROM T_PROPRIETAIRE_PRO PRO "
              + " INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = PRO.PER_NUM "
              + " WHERE PER.PER_ACTIF = FALSE "
              + " AND PER.PER_PERPRINCIPALE IS NOT NULL "
              + " ORDER BY PER.PER_NUM ");

      ResultSet rs = pstmt.executeQuery();

      while (rs.next()) {
        Proprietaire pro = new Proprietaire();
        pro.setNum(rs.getInt("PER_NUM"));
        pro.setCode(rs.getString("PRO_CODE"));
        pro.setNom(rs.getString("PER_NOM"));
        pro.setPrenom(rs.getString("PER_PRENOM"));
        pro.setAdresse1(rs.getString("PER_ADRESSE1"));
        pro.setAdresse2(rs.getString("PER_ADRESSE2"));
        pro.setAdresse3(rs.getString("PER_ADRESSE3"));
        pro.setCP(rs.getString("PER_CP"));
        pro.setVille(rs.getString("PER_VILLE"));
        pro.setDossier(rs.getString("PER_DOSSIER"));
        listDATA.add(pro);
      }
    } catch (Exception e) {
      ExceptionManager.showException(e);
    } finally {
      connexionH2.closeConnection();
    }
    return listDATA;
  }

  /**
   * Suppression du proprio - Du plan comptable
   * - Des lignes de matrices et des matrices
   * - Des lignes de descriptions
   * - Des mandats et des rubriques pour honoraires
   * - Des occupations et des baux
   * - Des indivisaires
   * - Des lots
   * - De la personne
   *
   * @param obj Proprietaire du quel on supprime tout
   */
  public void supprimer(Proprietaire obj) {
    ConnexionH2 connexionH2 = new ConnexionH2();
    int numProprio = obj.getNum();
    int bailNum;
    // nbLEC starts at -1, so the deletion branch runs only when the count query really returned 0;
    // if no row were read, the refusal dialog would be shown.
    int nbLEC = -1;
    int nbIndiv = -1;
    int numIndiv;
    // The display name is captured before anything is deleted, for the dialog shown at the end.
    String nomProprio = obj.getNom() + " " + obj.getPrenom();
    MyAlert myAlert2;
    // Both connections come from the same ConnexionH2 and are obtained before the try block,
    // outside its catch.
    Connection connectMet = connexionH2.getConnection("metier");
    Connection connectCom = connexionH2.getConnection("Compta");
    try {
      //Petite vérif de si il y a des écritures quelconques avec le plan comptable
      PreparedStatement pstmt = connectCom.prepareStatement(
          " SELECT COUNT(*) AS nbLEC FROM T_LIGNEECRITURE_LEC "
              + " WHERE PCO_NUM IN "
              + " ( SELECT PCO_NUM FROM T_PLANCOMPTABLE_PCO WHERE PER_NUM = ? )");
      pstmt.setInt(1, numProprio);

      ResultSet rs = pstmt.executeQuery();

      // On récupère le résultat de la requête
      while (rs.next()) {
        // The guard is strict: a single accounting line on any of the owner's accounts blocks the
        // whole deletion, and nothing is removed in either database.
        nbLEC = rs.getInt("nbLEC");
      }
      // S'il n'y a pas d'écriture avec le plan comptable, on peut tout supprimer.
      if (nbLEC == 0) {
        //Plan Comptable
        PreparedStatement pstmt1 = connectCom.prepareStatement(
            " DELETE FROM T_PLANCOMPTABLE_PCO "
                + " WHERE PER_NUM = ? "
                + " AND PCO_NUM NOT IN "
                + " ( SELECT PCO_NUM FROM T_LIGNEECRITURE_LEC ) ");
        // The NOT IN subquery repeats the guard at statement level, so an account still referenced
        // by any accounting line is not deleted.
        pstmt1.setInt(1, numProprio);

        pstmt1.executeUpdate();
        //Le reste
        PreparedStatement pstmt2 = connectMet.prepareStatement(
            "DELETE FROM T_LIGNEMATRICE_LMA WHERE MAT_NUM IN ( SELECT MAT_NUM FROM T_MATRICE_MAT WHERE LOT_NUM IN ( SELECT LOT_NUM FROM T_LOT_LOT WHERE PER_NUM = "
                + numProprio + " )); "
                + "DELETE FROM T_MATRICE_MAT WHERE LOT_NUM IN ( SELECT LOT_NUM FROM T_LOT_LOT WHERE PER_NUM = "
                + numProprio + " ); "
                + "DELETE FROM T_LIGNEDESCRIPTION_LDE WHERE LOT_NUM IN ( SELECT LOT_NUM FROM T_LOT_LOT WHERE PER_NUM = "
                + numProprio + " ); "
                + "DELETE FROM T_RUBRIQUEPOURHONORAIRES_RPH WHERE LOT_NUM IN ( SELECT LOT_NUM FROM T_LOT_LOT WHERE PER_NUM = "
                + numProprio + " ); "
                + "DELETE FROM T_MANDAT_MAN WHERE LOT_NUM IN ( SELECT LOT_NUM FROM T_LOT_LOT WHERE PER_NUM = "
                + numProprio + " ); ");

        // The five statements run in this order, children before parents: matrix lines before
        // their matrices, then descriptions, fee headings and mandates. All are found through the
        // owner's lots, which still exist at this point.
        pstmt2.executeUpdate();
        //Les occupations + baux
        PreparedStatement pstmt3 = connectMet.prepareStatement(
            "SELECT BAI_NUM FROM T_HABITER_HAB WHERE LOT_NUM IN ( SELECT LOT_NUM FROM T_LOT_LOT WHERE PER_NUM IN ( SELECT PER_NUM FROM T_PERSONNE_PER WHERE PER_NUM = ? ))");

        pstmt3.setInt(1, numProprio);

        // The lease query is executed before the occupations are deleted, because the occupation
        // rows are the link used here from lot to lease; each lease is then deleted by number.
        ResultSet rs3 = pstmt3.executeQuery();

        PreparedStatement pstmt4 = connectMet.prepareStatement(
            "DELETE FROM T_HABITER_HAB WHERE LOT_NUM IN ( SELECT LOT_NUM FROM T_LOT_LOT WHERE PER_NUM = ? )");

        pstmt4.setInt(1, numProprio);

        pstmt4.executeUpdate();
        // On récupère le résultat de la requête
        while (rs3.next()) {
          // A lease shared by several occupations yields repeated numbers; deleting a lease
          // already removed affects no row.
          bailNum = rs3.getInt("BAI_NUM");
          PreparedStatement pstmt5 = connectMet.prepareStatement(
              " DELETE FROM T_BAIL_BAI WHERE BAI_NUM = ? ");

          pstmt5.setInt(1, bailNum);

          pstmt5.executeUpdate();
        }
        //Les indivisaires
        PreparedStatement pstmt6 = connectMet.prepareStatement(
            "SELECT COUNT(*) as nbIndiv, PER_NUM FROM T_PERSONNE_PER WHERE PER_PERPRINCIPALE = ? GROUP BY PER_NUM");

        pstmt6.setInt(1, numProprio);

        ResultSet rs4 = pstmt6.executeQuery();

        // On récupère le résultat de la requête
        while (rs4.next()) {
          // GROUP BY PER_NUM gives one row per indivisaire key, so nbIndiv is at least 1 for each
          // row. Each indivisaire's bank accounts, owner row and person row are deleted in that
          // order.
          nbIndiv = rs4.getInt("nbIndiv");
          numIndiv = rs4.getInt("PER_NUM");
          if (nbIndiv > 0) {
            PreparedStatement pstmt7 = connectMet.prepareStatement(
                "DELETE FROM T_COMPTEBANCAIRE_COM WHERE PER_NUM = "
                    + numIndiv + " ;"
                    + "DELETE FROM T_PROPRIETAIRE_PRO WHERE PER_NUM = "
                    + numIndiv + " ;"
                    + "DELETE FROM T_PERSONNE_PER WHERE PER_NUM = "
                    + numIndiv + " ;");

            pstmt7.executeUpdate();
          }
        }
        //Enfin le propio
        PreparedStatement pstmt5 = connectMet.prepareStatement(
            "DELETE FROM T_LOT_LOT WHERE PER_NUM = "
                + numProprio + " ;"
                + "DELETE FROM T_PROPRIETAIRE_PRO WHERE PER_NUM = "
                + numProprio
                + " OR PER_NUM = ( SELECT PER_NUM FROM T_PERSONNE_PER WHERE PER_PERPRINCIPALE = "
                + numProprio + " ); "
                + "DELETE FROM T_COMPTEBANCAIRE_COM WHERE PER_NUM = "
                + numProprio
                + " OR PER_NUM = ( SELECT PER_NUM FROM T_PERSONNE_PER WHERE PER_PERPRINCIPALE = "
                + numProprio + " ); "
                + "DELETE FROM T_PERSONNE_PER WHERE PER_NUM = "
                + numProprio + " ;");
        // Finally removes the owner's lots, then the owner and bank-account rows of the owner or
        // of an indivisaire found by the subquery, then the owner's person row.
        pstmt5.executeUpdate();
        // The user is told the outcome either way by an information dialog naming the owner.
        myAlert2 = new MyAlert(Alert.AlertType.INFORMATION,
            "Suppression du propriétaire : " + nomProprio + " effectuée !",
            ButtonType.CLOSE);
        myAlert2.showAndWait();
      } else {
        myAlert2 = new MyAlert(Alert.AlertType.INFORMATION,
            "Suppression du propriétaire : " + nomProprio
                + " impossible en raison de lignes écritures existantes !",
            ButtonType.CLOSE);
        myAlert2.showAndWait();
      }
    } catch (Exception e) {
      ExceptionManager.showException(e);
    } finally {
      connexionH2.closeConnection();
    }
  }

  /**
   * Active principal owners, ordered by surname. Each one gets light periodicity, payment-type and
   * quality objects built from the joined columns rather than reloaded. Of the reddition settings,
   * only PRO_IMPAYESLOCREDDITION and PRO_COMMREDDITION are copied; the other flags keep the new
   * object's defaults.
   */
  public List<Proprietaire> getListeObjPrincipaux() {

    List<Proprietaire> listDATA = new ArrayList<>();
    ConnexionH2 connexionH2 = new ConnexionH2();
    try {

      Connection connect = connexionH2.getConnection("metier");

      PreparedStatement pstmt = connect.prepareStatement(
          " SELECT PER.PER_NUM, PER_IDSOCIETE, PRO_CODE, PER_NOM, PER_PRENOM, PER_ADRESSE1, PER_ADRESSE2, "
              + " PER_ADRESSE3, PER_VILLE, PER_CP, QUA_LIB, QUA.QUA_NUM, TPP.TPP_NUM, TPP_LIB, "
              + " PRO_MOISPERIODICITE, PEI.PEI_NUM, PEI_LIB, PRO_IMPAYESLOCREDDITION, PRO.PRO_COMMREDDITION,PER_DOSSIER "
              + " FROM T_PROPRIETAIRE_PRO PRO "
              + " INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = PRO.PER_NUM"
              + " INNER JOIN T_TYPEPAIEMENT_TPP TPP ON TPP.TPP_NUM = PER.TPP_NUM "
              + " INNER JOIN T_QUALITE_QUA QUA ON QUA.QUA_NUM = PER.QUA_NUM"
              + " INNER JOIN T_PERIODICITE_PEI PEI ON PEI.PEI_NUM = PRO.PEI_NUM "
              + " WHERE PER_PERPRINCIPALE IS NULL AND PER_ACTIF = TRUE "
              + " ORDER BY PER_NOM ");
      ResultSet rs = pstmt.executeQuery();
      while (rs.next()) {
        Proprietaire pro = new Proprietaire();
        pro.setNum(rs.getInt("PER_NUM"));
        pro.setIdSociete(rs.getString("PER_IDSOCIETE"));
        pro.setCode(rs.getString("PRO_CODE"));
        pro.setNom(rs.getString("PER_NOM"));
        pro.setPrenom(rs.getString("PER_PRENOM"));
        pro.setAdresse1(rs.getString("PER_ADRESSE1"));
        pro.setAdresse2(rs.getString("PER_ADRESSE2"));
        pro.setAdresse3(rs.getString("PER_ADRESSE3"));
        pro.setCP(rs.getString("PER_CP"));
        pro.setVille(rs.getString("PER_VILLE"));
        pro.setDossier(rs.getString("PER_DOSSIER"));
        pro.setImpayesLocReddition(rs.getBoolean("PRO_IMPAYESLOCREDDITION"));
        Periodicite periodicite = new Periodicite(rs.getInt("PEI_NUM"),
            rs.getString("PEI_LIB"));
        pro.setMoisPeriodicite(rs.getString("PRO_MOISPERIODICITE"));
        pro.setLaPeriodicite(periodicite);
        TypePaiement tpp = new TypePaiement();
        tpp.setNum(rs.getInt("TPP_NUM"));
        tpp.setLib(rs.getString("TPP_LIB"));
        Qualite qua = new Qualite();
        qua.setNum(rs.getInt("QUA_NUM"));
        qua.setLib(rs.getString("QUA_LIB"));
        pro.setTypePaiement(tpp);
        pro.setQualite(qua);
        pro.setCommReddition(rs.getString("PRO_COMMREDDITION"));
        listDATA.add(pro);
      }
    } catch (Exception e) {
      ExceptionManager.showException(e);
    } finally {
      connexionH2.closeConnection();
    }
    return listDATA;
  }

  /**
   * Chargement des propriétaires par rapport aux formulaires de 2072.
   *
   * @param only2072 propriétaires ayant une déclaration 2072 ou pas
   * @return liste des propriétaires
   */
  public List<Proprietaire> getListeObj(Boolean only2072) {
    List<Proprietaire> listDATA = new ArrayList<>();
    ConnexionH2 connexionH2 = new ConnexionH2();
    try {

      Connection connect = connexionH2.getConnection("metier");

      // The WHERE clause is built in two halves around a connector chosen from only2072, and both
      // placeholders receive the same value.
      String sql = " SELECT PER.PER_NUM, PER_IDSOCIETE, PRO_CODE, PER_NOM, PER_PRENOM, PER_ADRESSE1, "
          + " PER_ADRESSE2, PER_ADRESSE3, PER_VILLE, PER_CP, QUA_LIB, QUA.QUA_NUM, TPP.TPP_NUM, TPP_LIB, "
          + " PRO_MOISPERIODICITE, PEI.PEI_NUM, PEI_LIB, PER_EMAIL1, PER_EMAIL2, PER_EMAIL3, PER_EMAIL4, "
          + " PRO_POURCENTAGEINDIVISION, PER_PERPRINCIPALE, PRO_REDDITIONMAIL, PER_DOSSIER, PRO_DEC2072S, "
          + " PRO_DEC2072C, PRO_DEC2044, PRO_MICROFONCIER  "
          + " FROM T_PROPRIETAIRE_PRO PRO "
          + " INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = PRO.PER_NUM "
          + " INNER JOIN T_TYPEPAIEMENT_TPP TPP ON TPP.TPP_NUM = PER.TPP_NUM "
          + " INNER JOIN T_QUALITE_QUA QUA ON QUA.QUA_NUM = PER.QUA_NUM "
          + " INNER JOIN T_PERIODICITE_PEI PEI ON PEI.PEI_NUM = PRO.PEI_NUM "
          + " WHERE PER_ACTIF = TRUE "
          + " AND ( PRO_DEC2072S = ? ";

      // With only2072 true, the test is (PRO_DEC2072S = 1 OR PRO_DEC2072C = 1): owners with at
      // least one 2072 form. With false, it is (PRO_DEC2072S = 0 AND PRO_DEC2072C = 0): owners
      // with neither. An owner with S = 1 and C = 0 falls in the first list only. A null only2072
      // throws on unboxing, and after the error dialog the list comes back empty.
      if (only2072) {
        sql += " OR ";
      } else {
        sql += " AND ";
      }

      sql += " PRO_DEC2072C = ? ) "
          + " ORDER BY PER_NOM ";

      PreparedStatement pstmt = connect.prepareStatement(sql);

      int value = 0;
      if (only2072) {
        value = 1;
      }
      pstmt.setInt(1, value);
      pstmt.setInt(2, value);

      ResultSet rs = pstmt.executeQuery();
      while (rs.next()) {
        Proprietaire pro = new Proprietaire();
        pro.setNum(rs.getInt("PER_NUM"));
        pro.setIdSociete(rs.getString("PER_IDSOCIETE"));
        pro.setCode(rs.getString("PRO_CODE"));
        pro.setNom(rs.getString("PER_NOM"));
        pro.setPrenom(rs.getString("PER_PRENOM"));
        pro.setAdresse1(rs.getString("PER_ADRESSE1"));
        pro.setAdresse2(rs.getString("PER_ADRESSE2"));
        pro.setAdresse3(rs.getString("PER_ADRESSE3"));
        pro.setCP(rs.getString("PER_CP"));
        pro.setVille(rs.getString("PER_VILLE"));
        pro.setEmail1(rs.getString("PER_EMAIL1"));
        pro.setEmail2(rs.getString("PER_EMAIL2"));
        pro.setEmail3(rs.getString("PER_EMAIL3"));
        pro.setEmail4(rs.getString("PER_EMAIL4"));
        pro.setRedditionMail(rs.getBoolean("PRO_REDDITIONMAIL"));
        // This stored share is kept only for indivisaires; for a principal it is overwritten just
        // below.
        pro.setPourcentageIndivision(
            new BigDecimalCompta(rs.getBigDecimal("PRO_POURCENTAGEINDIVISION")));
        pro.setDossier(rs.getString("PER_DOSSIER"));
        pro.setDec2044(rs.getBoolean("PRO_DEC2044"));
        pro.setMicroFoncier(rs.getBoolean("PRO_MICROFONCIER"));
        pro.setDec2072C(rs.getBoolean("PRO_DEC2072C"));
        pro.setDec2072S(rs.getBoolean("PRO_DEC2072S"));

        Periodicite periodicite = new Periodicite(rs.getInt("PEI_NUM"),
            rs.getString("PEI_LIB"));
        pro.setMoisPeriodicite(rs.getString("PRO_MOISPERIODICITE"));
        pro.setLaPeriodicite(periodicite);
        TypePaiement tpp = new TypePaiement();
        tpp.setNum(rs.getInt("TPP_NUM"));
        tpp.setLib(rs.getString("TPP_LIB"));
        Qualite qua = new Qualite();
        qua.setNum(rs.getInt("QUA_NUM"));
        qua.setLib(rs.getString("QUA_LIB"));
        pro.setTypePaiement(tpp);
        pro.setQualite(qua);

        // getInt gives 0 for a NULL PER_PERPRINCIPALE, which marks a principal. A principal's
        // share is derived as 100 minus its active indivisaires' total: with indivisaires at 30
        // and 25, the principal gets 45. The total is read through another DAO call, on its own
        // connection, for each principal.
        if (rs.getInt("PER_PERPRINCIPALE") != 0) {
          Personne perPrincipale = new Personne();
          perPrincipale.setNum(rs.getInt("PER_PERPRINCIPALE"));
          pro.setPersonnePrincipale(perPrincipale);
        } else {
          pro.setPourcentageIndivision(new BigDecimalCompta(100.00).subtract(
              DAOFactory.getProprietaireDAO().getTotalPourcentageIndivisaire(pro)));
        }

        listDATA.add(pro);
      }
    } catch (Exception e) {
      ExceptionManager.showException(e);
    } finally {
      connexionH2.closeConnection();
    }
    return listDATA;
  }

  /**
   * Chargement des propriétaires selon le paramètre envoyé ainsi que le type de paiement
   * du propriétaire.
   * Les indivisaires sont exclus de la liste.
   *
   * @param periodicite     périodicité du propriétaire
   * @param typePaiement    type de paiement du propriétaire
   * @return Liste de proprio complète selon la périodicité et le type de paiement
   */
  public List<Proprietaire> getListeProByPeriodicite(String periodicite, TypePaiement typePaiement) {
    List<Proprietaire> liste = new ArrayList<>();
    ConnexionH2 connexionH2 = new ConnexionH2();
    try {
      Connection connect = connexionH2.getConnection("metier");
      // The three named labels match fixed month lists; LIKE patterns without % or _ compare whole
      // values. The full twelve-month string is not tested as such: NOT LIKE '' keeps every owner
      // with a non-empty value, and NULL values drop out because NULL NOT LIKE gives unknown. Any
      // other string is bound as a parameter and matched with LIKE, so % or _ in it act as
      // wildcards.
      String sqlPeriode = "";
      // Valeur liée en paramètre lorsque la périodicité est une liste de mois libre
      String moisPeriode = null;
      // A null periodicite throws at this first equals; after the error dialog the list comes back
      // empty.
      if (periodicite.equals("Trimestriel")) {
        sqlPeriode =
            "AND (PRO_MOISPERIODICITE LIKE 'Janvier, Avril, Juillet, Octobre' OR PRO_MOISPERIODICITE LIKE 'Février, Mai, Aout, Novembre' OR PRO_MOISPERIODICITE LIKE 'Mars, Juin, Septembre, Décembre' )";
      } else if (periodicite.equals("Semestriel")) {
        sqlPeriode =
            "AND (PRO_MOISPERIODICITE LIKE 'Janvier, Juillet' OR PRO_MOISPERIODICITE LIKE 'Février, Aout' OR PRO_MOISPERIODICITE LIKE 'Mars, Septembre' OR PRO_MOISPERIODICITE LIKE 'Avril, Octobre' OR PRO_MOISPERIODICITE LIKE 'Mai, Novembre' OR PRO_MOISPERIODICITE LIKE 'Juin, Décembre' )";
      } else if (periodicite.equals("Mensuel")) {
        // "Mensuel" keeps owners whose value is exactly the twelve-month list, whereas passing
        // that list itself keeps every owner with any value, quarterly and half-yearly ones
        // included.
        sqlPeriode =
            "AND PRO_MOISPERIODICITE LIKE 'Janvier, Février, Mars, Avril, Mai, Juin, Juillet, Aout, Septembre, Octobre, Novembre, Décembre'";
      } else if (!periodicite
          .equals("Janvier, Février, Mars, Avril, Mai, Juin, Juillet, Aout, Septembre, Octobre, Novembre, Décembre")) {
        sqlPeriode = "AND PRO_MOISPERIODICITE LIKE ?";
        moisPeriode = periodicite;
      } else {
        sqlPeriode = "AND PRO_MOISPERIODICITE NOT LIKE ''";
      }
      String sql =
          " SELECT PER.PER_NUM, PER_IdSociete, PER_NOM, PER_PRENOM, PER_PROFESSION, PER_SIRETTVA, "
              + " PER_LIEUNAISSANCE, PER_ADRESSE1, PER_ADRESSE2, PER_ADRESSE3, PER_CP, PER_VILLE, PER_PAYS, "
              + " PER_TEL1, PER_TEL2, PER_TEL3, PER_TEL4, PER.PER_LABELTEL1, PER.PER_LABELTEL2, PER.PER_LABELTEL3, "
              + " PER.PER_LABELTEL4, PER_EMAIL1, PER_EMAIL2, PER_EMAIL3, PER_EMAIL4, PER_REMARQUE, PER_DOSSIER, "
              + " PER_DATENAISSANCE,PER_NOMNAISSANCE, PER.QUA_NUM AS QUA_NUM, QUA.QUA_LIB, QUA.QUA_LIBLONG, "
              + " PER.TPP_NUM AS TPP_NUM, TPP_LIB, TPP_POS, TPP_TYPE, PRO_CODE, PRO_RECAPREDDITION, "
              + " PRO_IMPAYESLOCREDDITION, PRO_REDDITIONMAIL, PRO_DEC2044, PRO_MICROFONCIER, PRO_DEC2072S, "
              + " PRO_POURCENTAGEINDIVISION, PRO_DEC2072C, PRO_COMMREDDITION, PRO_MOISPERIODICITE, "
              + " PRO.PEI_NUM AS PEI_NUM, PEI_LIB "
              + " FROM T_PERSONNE_PER PER "
              + " JOIN T_PROPRIETAIRE_PRO PRO ON PER.PER_NUM = PRO.PER_NUM "
              + " JOIN T_QUALITE_QUA QUA ON QUA.QUA_NUM = PER.QUA_NUM "
              + " JOIN T_TypePaiement_TPP TPP ON TPP.TPP_NUM = PER.TPP_NUM "
              + " JOIN T_Periodicite_PEI PEI ON PRO.PEI_NUM = PEI.PEI_NUM "
              + " WHERE PER.PER_ACTIF = TRUE "
              + sqlPeriode
              + " AND PER_PERPRINCIPALE IS NULL ";

      // A TypePaiement whose num is 0 disables the payment-type filter. Otherwise its number is
      // appended to the SQL text, so the optional month list is always placeholder 1.
      if (typePaiement.getNum() != 0) {
        sql += "AND TPP.TPP_NUM=" + typePaiement.getNum();
      }

      sql += " ORDER BY PRO_CODE";

      PreparedStatement pstmt = connect.prepareStatement(sql);
      if (moisPeriode != null) {
        pstmt.setString(1, moisPeriode);
      }

      ResultSet result = pstmt.executeQuery();

      while (result.next()) {
        Proprietaire pro = new Proprietaire();
        pro = readResultSet(result, pro);
        liste.add(pro);
      }

    } catch (Exception e) {
      ExceptionManager.showException(e);
    } finally {
      connexionH2.closeConnection();
    }
    return liste;
  }


  /**
   * Chargement des propriétaires indivisaires selon le proprio envoyé en param.
   *
   * @param proprietairePrincipal proprietaire à rechercher
   * @return Liste des propriétaires indivisaires selon le proprio envoyé en param
   */
  public List<Proprietaire> getListeProByPro(Proprietaire proprietairePrincipal) {
    List<Proprietaire> liste = new ArrayList<>();
    ConnexionH2 connexionH2 = new ConnexionH2();
    try {
      Connection connect = connexionH2.getConnection("metier");

      PreparedStatement pstmt = connect.prepareStatement(
          " SELECT PER.PER_NUM, PER_IdSociete, PER_NOM, PER_PRENOM, PER_PROFESSION, PER_SIRETTVA, "
              + " PER_LIEUNAISSANCE, PER_ADRESSE1, PER_ADRESSE2, PER_ADRESSE3, PER_CP, PER_VILLE, PER_PAYS, "
              + " PER_TEL1, PER_TEL2, PER_TEL3, PER_TEL4, PER.PER_LABELTEL1, PER.PER_LABELTEL2, PER.PER_LABELTEL3, "
              + " PER.PER_LABELTEL4, PER_EMAIL1, PER_EMAIL2, PER_EMAIL3, PER_EMAIL4, PER_REMARQUE, "
              + " PER_DOSSIER, PER_DATENAISSANCE, PER_NOMNAISSANCE, PER.QUA_NUM AS QUA_NUM, "
              + " QUA.QUA_LIB, QUA.QUA_LIBLONG, PER.TPP_NUM AS TPP_NUM, TPP_LIB, TPP_POS, TPP_TYPE, "
              + " PRO_CODE, PRO_RECAPREDDITION, PRO_IMPAYESLOCREDDITION, PRO_REDDITIONMAIL, PRO_DEC2044, "
              + " PRO_MICROFONCIER, PRO_DEC2072S, PRO_POURCENTAGEINDIVISION, PRO_DEC2072C, PRO_COMMREDDITION, "
              + " PRO_MOISPERIODICITE, PRO.PEI_NUM AS PEI_NUM, PEI_LIB "
              + " FROM T_PERSONNE_PER PER "
              + " JOIN T_PROPRIETAIRE_PRO PRO ON PER.PER_NUM = PRO.PER_NUM "
              + " JOIN T_QUALITE_QUA QUA ON QUA.QUA_NUM = PER.QUA_NUM "
              + " JOIN T_TypePaiement_TPP TPP ON TPP.TPP_NUM = PER.TPP_NUM "
              + " JOIN T_Periodicite_PEI PEI ON PRO.PEI_NUM = PEI.PEI_NUM "
              + " WHERE PER.PER_PERPRINCIPALE = ? "
              + " AND PER.PER_ACTIF = TRUE ");

      pstmt.setInt(1, proprietairePrincipal.getNum());

      ResultSet result = pstmt.executeQuery();

      while (result.next()) {
        Proprietaire pro = new Proprietaire();
        pro = readResultSet(result, pro);
        // Each active indivisaire gets the principal object passed in and takes its code,
        // replacing its own PRO_CODE.
        pro.setPersonnePrincipale(proprietairePrincipal);
        pro.setCode(proprietairePrincipal.getCode());
        liste.add(pro);
      }
    } catch (Exception e) {
      ExceptionManager.showException(e);
    } finally {
      connexionH2.closeConnection();
    }
    return liste;
  }

  /**
   * Chargement du pourcentage cumulé des indivisaires du propriétaire.
   *
   * @param obj Propriétaire du quel on cherche le pourcentage cumulé des indivisaires
   * @return Pourcentage cumulé des indivisaires du propriétaire
   */
  public BigDecimalCompta getTotalPourcentageIndivisaire(Proprietaire obj) {
    // Starts at zero so that a failure still returns a usable number.
    BigDecimalCompta pourcentage = new BigDecimalCompta(BigDecimal.ZERO);
    ConnexionH2 connexionH2 = new ConnexionH2();
    try {

      Connection connect = connexionH2.getConnection("metier");

      PreparedStatement pstmt = connect.prepareStatement(
          " SELECT SUM(PRO_POURCENTAGEINDIVISION) AS pourcentage "
              + " FROM T_PROPRIETAIRE_PRO PRO "
              + " INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = PRO.PER_NUM "
              + " WHERE PER_ACTIF = TRUE "
              + " AND PER.PER_PERPRINCIPALE = ? ");

      pstmt.setInt(1, obj.getNum());
      ResultSet rs = pstmt.executeQuery();

      while (rs.next()) {
        // SUM yields a single row, so the loop runs once; inactive indivisaires are left out of
        // the total. When the principal has no active indivisaire, that row holds NULL, which is
        // passed as is to BigDecimalCompta.
        pourcentage = new BigDecimalCompta(rs.getBigDecimal("pourcentage"));
      }
    } catch (Exception e) {
      ExceptionManager.showException(e);
    } finally {
      connexionH2.closeConnection();
    }
    return pourcentage;
  }

  /**
   * Permet l'affectation des informations du ResultSet à un nouvel objet Proprietaire.
   *
   * @param rs  ResultSet contenu les informations de la base
   * @param pro Objet proprietaire instancier dans les autre fonction
   * @return Objet proprietaire avec les données du rs.
   */
  private Proprietaire readResultSet(ResultSet rs, Proprietaire pro) {
    try {
      // The pro argument is replaced by a new instance, so the object callers pass in is never
      // filled; they must use the returned one.
      pro = new Proprietaire();
      // Every column read here must be in the caller's SELECT. A missing one throws, and the
      // object returned then holds only the fields set before that column.
      pro.setCode(rs.getString("PRO_CODE"));
      pro.setRecapReddition(rs.getBoolean("PRO_RECAPREDDITION"));
      pro.setImpayesLocReddition(rs.getBoolean("PRO_IMPAYESLOCREDDITION"));
      pro.setRedditionMail(rs.getBoolean("PRO_REDDITIONMAIL"));
      pro.setDec2044(rs.getBoolean("PRO_DEC2044"));
      pro.setMicroFoncier(rs.getBoolean("PRO_MICROFONCIER"));
      pro.setDec2072S(rs.getBoolean("PRO_DEC2072S"));
      pro.setDec2072C(rs.getBoolean("PRO_DEC2072C"));
      pro.setCommReddition(rs.getString("PRO_COMMREDDITION"));
      pro.setMoisPeriodicite(rs.getString("PRO_MOISPERIODICITE"));
      // Création et remplissage de la périodicité
      Periodicite periodicite = new Periodicite(
          rs.getInt("PEI_NUM"),
          rs.getString("PEI_LIB"));
      pro.setLaPeriodicite(periodicite);

      pro.setIdSociete(rs.getString("PER_IdSociete"));
      pro.setNom(rs.getString("PER_NOM"));
      pro.setNum(rs.getInt("PER_NUM"));
      pro.setPrenom(rs.getString("PER_PRENOM"));
      pro.setProfession(rs.getString("PER_PROFESSION"));
      pro.setSiretTVA(rs.getString("PER_SIRETTVA"));
      pro.setLieuNaissance(rs.getString("PER_LIEUNAISSANCE"));
      pro.setAdresse1(rs.getString("PER_ADRESSE1"));
      pro.setAdresse2(rs.getString("PER_ADRESSE2"));
      pro.setAdresse3(rs.getString("PER_ADRESSE3"));
      pro.setCP(rs.getString("PER_CP"));
      pro.setVille(rs.getString("PER_VILLE"));
      pro.setPays(rs.getString("PER_PAYS"));
      pro.setTel1(rs.getString("PER_TEL1"));
      pro.setTel2(rs.getString("PER_TEL2"));
      pro.setTel3(rs.getString("PER_TEL3"));
      pro.setTel4(rs.getString("PER_TEL4"));
      pro.setLabelTel1(rs.getString("PER_LABELTEL1"));
      pro.setLabelTel2(rs.getString("PER_LABELTEL2"));
      pro.setLabelTel3(rs.getString("PER_LABELTEL3"));
      pro.setLabelTel4(rs.getString("PER_LABELTEL4"));
      pro.setEmail1(rs.getString("PER_EMAIL1"));
      pro.setEmail2(rs.getString("PER_EMAIL2"));
      pro.setEmail3(rs.getString("PER_EMAIL3"));
      pro.setEmail4(rs.getString("PER_EMAIL4"));
      pro.setRemarque(rs.getString("PER_REMARQUE"));
      pro.setDossier(rs.getString("PER_DOSSIER"));
      // getDate is called twice so a NULL birth date becomes null instead of throwing on
      // toLocalDate.
      pro.setDateNaissance(rs.getDate("PER_DATENAISSANCE") == null ? null : rs.getDate("PER_DATENAISSANCE").toLocalDate());
      // Création et remplissage de la qualité
      Qualite qua = new Qualite(
          rs.getInt("QUA_NUM"),
          rs.getString("QUA_LIB"),
          rs.getString("QUA_LIBLONG"));
      pro.setQualite(qua);
      // Création et remplissage du type paiement
      TypePaiement tpp = new TypePaiement(
          rs.getInt("TPP_NUM"),
          rs.getString("TPP_LIB"),
          rs.getInt("TPP_POS"),
          rs.getString("TPP_TYPE"));
      pro.setTypePaiement(tpp);
      pro.setNomNaissance(rs.getString("PER_NOMNAISSANCE"));
      pro.setPourcentageIndivision(new BigDecimalCompta(
          rs.getBigDecimal("PRO_POURCENTAGEINDIVISION")));
    } catch (Exception e) {
      // Failures are wrapped with a readable message before display, and the method still returns
      // the partly filled object rather than null.
      EVLANEXException ex = new EVLANEXException("Impossible de lire les données de la base", e);
      ExceptionManager.showException(ex);
    }
    return pro;
  }

  /**
   * Mise à jour du dossier des propriétaires principaux actifs et de leurs indivisaires dans la base.
   */
  public void updateDossier() {
    ConnexionH2 connexionH2 = new ConnexionH2();
    try {
      Connection connect = connexionH2.getConnection("metier");

      // Recomputes the folder of every active principal owner from its name and code through
      // Personne.majDossier and stores it. It then does the same for each person that
      // PersonneDAO.getListeObjBy returns for that principal, placing their folders under the
      // principal's folder.
      PreparedStatement pstmt = connect.prepareStatement(
          " SELECT PER_NOM, PER.PER_NUM, PRO_CODE "
              + " FROM T_PERSONNE_PER PER "
              + " INNER JOIN T_PROPRIETAIRE_PRO PRO ON PER.PER_NUM = PRO.PER_NUM "
              + " AND PER_PERPRINCIPALE IS NULL "
              + " WHERE PER_ACTIF = TRUE ");

      ResultSet rs = pstmt.executeQuery();

      while (rs.next()) {
        Personne obj = new Personne();
        obj.setNum(rs.getInt("PER_NUM"));
        obj.setNom(rs.getString("PER_NOM"));
        // The empty first argument is the parent folder passed to majDossier; for a principal it
        // is empty, while the persons below get the principal's folder followed by File.separator
        // and indiv.
        obj.majDossier("", rs.getString("PRO_CODE"));

        // The UPDATE is prepared once per principal and reused for each of its persons by
        // rebinding both parameters.
        PreparedStatement pstmt2 = connect.prepareStatement(
            " UPDATE T_PERSONNE_PER "
                + " SET PER_DOSSIER = ? "
                + " WHERE PER_NUM = ? ");

        pstmt2.setString(1, obj.getDossier());
        pstmt2.setInt(2, obj.getNum());
        pstmt2.executeUpdate();

        for (Personne per : DAOFactory.getPersonneDAO().getListeObjBy(obj.getNum())) {
          // For principal folder P on a system whose separator is "/", the parent becomes
          // "P/indiv". The principal's PRO_CODE, not the person's own, is passed along.
          String dossier = obj.getDossier() + File.separator + "indiv";
          per.majDossier(dossier, rs.getString("PRO_CODE"));

          pstmt2.setString(1, per.getDossier());
          pstmt2.setInt(2, per.getNum());
          pstmt2.executeUpdate();
        }
      }
    } catch (Exception e) {
      ExceptionManager.showException(e);
    } finally {
      connexionH2.closeConnection();
    }
  }

  /**
   * Update du paramètre de la reddition de tous les propriétaires, en fonction de l'id envoyé en param.
   *
   * @param id      Identifiant du paramètre à modifier
   * @param value   Valeur à associé au paramètre id
   * @param commRedd Commentaire associé à la reddition
   */
  public void updateParametreRedd(int id, boolean value, String commRedd) {
    // The statement has no WHERE clause, so the chosen setting is applied to every owner row at
    // once, active or archived. id selects the column: 1 sets PRO_IMPAYESLOCREDDITION and 2 sets
    // PRO_REDDITIONMAIL, both from value; 3 sets PRO_COMMREDDITION from commRedd. Any other id
    // does nothing. value is ignored for id 3, and commRedd for ids 1 and 2.
    String sql = " UPDATE T_PROPRIETAIRE_PRO ";
    ConnexionH2 connexionH2 = new ConnexionH2();
    try {
      Connection connect = connexionH2.getConnection("metier");

      switch (id) {
        case 1:
          sql += " SET PRO_IMPAYESLOCREDDITION = ? ";
          PreparedStatement pstmt1 = connect.prepareStatement(sql);
          pstmt1.setBoolean(1, value);
          pstmt1.executeUpdate();
          break;
        case 2:
          sql += " SET PRO_REDDITIONMAIL = ? ";
          PreparedStatement pstmt2 = connect.prepareStatement(sql);
          pstmt2.setBoolean(1, value);
          pstmt2.executeUpdate();
          break;
        case 3:
          sql += " SET PRO_COMMREDDITION = ? ";
          PreparedStatement pstmt3 = connect.prepareStatement(sql);
          pstmt3.setString(1, commRedd);
          pstmt3.executeUpdate();
          break;
        default:
          break;
      }
    } catch (Exception e) {
      ExceptionManager.showException(e);
    } finally {
      connexionH2.closeConnection();
    }
  }

  /**
   * Selection du nombre de proprietaire possedant un mandat en cours le jour envoye (date).
   *
   * @param date jour de référence
   * @return nombre de proprietaire possedant un mandat en cours le jour envoye (date)
   */
  public int proprietaireDate(LocalDate date) {
    // COUNT always yields one row, so -1 comes back only when the query fails.
    int nombre = -1;
    ConnexionH2 connexionH2 = new ConnexionH2();
    try {
      Connection connect = connexionH2.getConnection("metier");

      PreparedStatement pstmt = connect.prepareStatement("SELECT COUNT(DISTINCT PRO.PER_NUM) AS Nombre FROM T_PERSONNE_PER PER "
          + "INNER JOIN T_PROPRIETAIRE_PRO PRO ON PRO.PER_NUM=PER.PER_NUM "
          + "WHERE PRO.PER_NUM IN "
          + "( SELECT PER_NUM FROM T_LOT_LOT "
          + " LOT INNER JOIN T_MANDAT_MAN MAN ON MAN.LOT_NUM=LOT.LOT_NUM WHERE LOT_ACTIF=TRUE AND MAN_DATEFINMANDAT >= ? AND MAN_DATESIGNATURE < ? ) AND PER_ACTIF=TRUE");

      // Counts distinct active owners having an active lot with a mandate that ends on or after
      // date and was signed before the next day. Binding date plus one with a strict < keeps
      // signatures on the day itself. Each owner counts once, however many lots or mandates
      // qualify.
      pstmt.setDate(1, Date.valueOf(date));
      pstmt.setDate(2, Date.valueOf(date.plusDays(1)));

      ResultSet result = pstmt.executeQuery();

      // On récupère le résultat de la requête
      if (result.next()) {
        nombre = result.getInt("Nombre");
      }
    } catch (Exception e) {
      ExceptionManager.showException(e);
    } finally {
      connexionH2.closeConnection();
    }
    return nombre;
  }

  /**
   * Not supported for owners: any call throws UnsupportedOperationException. Indivisaires of a
   * principal are read with getListeProByPro or getListeObjIndivisaireByProprio.
   */
  @Override
  public List<Proprietaire> getListeObjBy(int num) {
    throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
  }
}

/*
 * Reads and writes collaborator records in the H2 database named "metier": each method opens its
 * own ConnexionH2 and closes it in finally, and any exception goes to
 * ExceptionManager.showException instead of reaching the caller. A collaborator is a
 * T_PERSONNE_PER row plus a T_COLLABORATEUR_COL row linking it to a type. create and update hand
 * the person columns to the DAO from DAOFactory.getPersonneDAO() and then write the link row,
 * while delete passes the whole job to that DAO. Reads join person, qualite, payment type and
 * collaborator type, keep only PER_ACTIF rows and map each row the same way, and updateDossier
 * rebuilds the folder column from getListeObj.
 */
package fr.evlanex.gestion.collaborateur;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.parametre.Qualite;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class CollaborateurDAO implements DAO<Collaborateur> {

  @Override
  public Collaborateur create(Collaborateur obj) {
    ConnexionH2 connexionH2 = new ConnexionH2();
    try {
      // The person row must exist before the link row: its number, copied back into obj by the
      // next statement, becomes the PER_NUM of the link row and the suffix of the folder.
      Connection connect = connexionH2.getConnection("metier");

      // Création de la personne
      obj.setNum(DAOFactory.getPersonneDAO().create(obj).getNum());

      // Création du collaborateur
      final PreparedStatement pstmt = connect
          .prepareStatement(" INSERT INTO T_COLLABORATEUR_COL"
              + " (  PER_NUM, TCL_NUM  ) "
              + " VALUES (?, ?) "
          );
      pstmt.setInt(1, obj.getNum());
      // obj.getTypeCollaborateur() must be set; a null type throws here, after the person DAO has
      // already been called, and the exception is shown like any other.
      pstmt.setInt(2, obj.getTypeCollaborateur().getNum());

      pstmt.executeUpdate();
      // The folder gets "_" and the new number after the name prefix, so two collaborators
      // sharing that prefix keep separate folders.
      obj.setDossier(obj.getDossier() + "_" + obj.getNum());
      // PER_DOSSIER is written a second time because the suffix needs the number only known after
      // the person insert; for example folder "/Abcdef G" and number 42 give "/Abcdef G_42".
      final PreparedStatement pstmt2 = connect.prepareStatement(" UPDATE T_PERSONNE_PER SET PER_DOSSIER = ? WHERE PER_NUM = ? ");
      pstmt2.setString(1, obj.getDossier());
      pstmt2.setInt(2, obj.getNum());
      pstmt2.executeUpdate();
    } catch (Exception e) {
      // On failure obj is returned with whatever was set before the exception, for instance a
      // number but an unsuffixed folder if the link insert failed.
      ExceptionManager.showException(e);
      return obj;
    } finally {
      connexionH2.closeConnection();
    }
    return obj;
  }

  /**
   * Lookup by code is not implemented for collaborators: it always returns null.
   */
  @Override
  public Collaborateur find(String code) {
    return null;
  }

  /**
   * Returns null when no row matches: an unknown number, an inactive person, or a person lacking a
   * collaborator, qualite, type or payment-type row, because every join is an inner join.
   */
  @Override
  public Collaborateur find(int num) {
    Collaborateur col = null;
    ConnexionH2 connexionH2 = new ConnexionH2();
    try {
      Connection connect = connexionH2.getConnection("metier");

      final PreparedStatement pstmt = connect
          .prepareStatement(" SELECT TCL.TCL_NUM, TCL_LIBELLE, PER.PER_NUM, PER_IDSOCIETE, PER_NOM, PER_PRENOM, "
              + " PER_PROFESSION, PER_SIRETTVA, PER_LIEUNAISSANCE, PER_ADRESSE1, PER_ADRESSE2, PER_ADRESSE3, "
              + " PER_CP, PER_VILLE, PER_PAYS, PER_TEL1, PER_TEL2, PER_TEL3, PER_TEL4, PER_EMAIL1, PER_EMAIL2, "
              + " PER_EMAIL3, PER_EMAIL4, PER_REMARQUE, PER_DOSSIER, PER_DATENAISSANCE, PER_NOMNAISSANCE, "
              + " PER.QUA_NUM AS QUA_NUM, QUA.QUA_LIB, QUA.QUA_LIBLONG, PER.TPP_NUM AS TPP_NUM, "
              + " TPP_LIB, TPP_POS, TPP_TYPE "
              + " FROM T_PERSONNE_PER PER "
              + " INNER JOIN T_QUALITE_QUA QUA ON QUA.QUA_NUM = PER.QUA_NUM "
              + " INNER JOIN T_TYPEPAIEMENT_TPP TPP ON TPP.TPP_NUM = PER.TPP_NUM "
              + " INNER JOIN T_COLLABORATEUR_COL COL ON COL.PER_NUM = PER.PER_NUM"
              + " INNER JOIN T_TYPECOLLABORATEUR_TCL TCL ON COL.TCL_NUM = TCL.TCL_NUM "
              + " WHERE PER_ACTIF = TRUE "
              + " AND PER.PER_NUM = ? "
          );

      pstmt.setInt(1, num);

      final ResultSet rs = pstmt.executeQuery();

      // Only the first row is mapped; rs.getInt yields 0 for an SQL NULL, which applies to QUA_NUM
      // and TCL_NUM.
      if (rs.next()) {
        col = new Collaborateur();
        col.setNum(rs.getInt("PER_NUM"));
        col.setNom(rs.getString("PER_NOM"));
        col.setPrenom(rs.getString("PER_PRENOM"));
        col.setProfession(rs.getString("PER_PROFESSION"));
        col.setTel1(rs.getString("PER_TEL1"));
        col.setTel2(rs.getString("PER_TEL2"));
        col.setTel3(rs.getString("PER_TEL3"));
        col.setTel4(rs.getString("PER_TEL4"));
        col.setSiretTVA(rs.getString("PER_SIRETTVA"));
        // getDate is read twice so that a NULL birth date maps to null instead of failing on
        // toLocalDate().
        col.setDateNaissance(rs.getDate("PER_DATENAISSANCE") == null ? null : rs.getDate("PER_DATENAISSANCE").toLocalDate());
        col.setLieuNaissance(rs.getString("PER_LIEUNAISSANCE"));
        col.setAdresse1(rs.getString("PER_ADRESSE1"));
        col.setAdresse2(rs.getString("PER_ADRESSE2"));
        col.setAdresse3(rs.getString("PER_ADRESSE3"));
        col.setCP(rs.getString("PER_CP"));
        col.setVille(rs.getString("PER_VILLE"));
        col.setPays(rs.getString("PER_PAYS"));
        col.setNomNaissance(rs.getString("PER_NOMNAISSANCE"));
        col.setEmail1(rs.getString("PER_EMAIL1"));
        col.setEmail2(rs.getString("PER_EMAIL2"));
        col.setEmail3(rs.getString("PER_EMAIL3"));
        col.setEmail4(rs.getString("PER_EMAIL4"));
        col.setRemarque(rs.getString("PER_REMARQUE"));
        col.setDossier(rs.getString("PER_DOSSIER"));

        // Qualité
        Qualite qua = new Qualite();
        // Qualite and TypeCollaborateur are built as new objects from the joined columns, not
        // loaded through their own DAOs.
        qua.setNum(rs.getInt("QUA_NUM"));
        qua.setLib(rs.getString("QUA_LIB"));
        qua.setLibLong(rs.getString("QUA_LIBLONG"));
        col.setQualite(qua);

        // Type collaborateur
        TypeCollaborateur tcl = new TypeCollaborateur();
        tcl.setNum(rs.getInt("TCL_NUM"));
        tcl.setLibelle(rs.getString("TCL_LIBELLE"));
        col.setTypeCollaborateur(tcl);

      }
    } catch (Exception e) {
      ExceptionManager.showException(e);
      // Returns col as it stands: null if the failure came before the row was read, or a partly
      // filled object if mapping failed midway.
      return col;
    } finally {
      connexionH2.closeConnection();
    }
    return col;
  }

  /**
   * The person columns are updated first by the person DAO, whose result replaces obj; then only
   * TCL_NUM of the link row changes, and if no link row has this PER_NUM the UPDATE affects zero
   * rows without raising an error.
   */
  @Override
  public Collaborateur update(Collaborateur obj) {
    ConnexionH2 connexionH2 = new ConnexionH2();
    try {
      Connection connect = connexionH2.getConnection("metier");

      // Mise à jour de la personne
      obj = (Collaborateur) DAOFactory.getPersonneDAO().update(obj);

      // Mise à jour du collaborateur
      final PreparedStatement pstmt = connect
          .prepareStatement(" UPDATE T_COLLABORATEUR_COL "
              + " SET TCL_NUM = ? "
              + " WHERE PER_NUM = ? "
          );
      // Needs a non-null type, and obj.getNum() must be the existing PER_NUM.
      pstmt.setInt(1, obj.getTypeCollaborateur().getNum());
      pstmt.setInt(2, obj.getNum());

      pstmt.executeUpdate();
    } catch (Exception e) {
      ExceptionManager.showException(e);
      return obj;
    } finally {
      connexionH2.closeConnection();
    }
    return obj;
  }

  /**
   * Rewrites PER_DOSSIER for every active collaborator from the separator plus nom, a space and
   * prenom, then "_" and the number, as in create. One prepared statement is reused, and both parameters are rebound for each row. An
   * exception stops the loop at the row that failed.
   */
  public void updateDossier() {
    ConnexionH2 connexionH2 = new ConnexionH2();
    try {
      Connection connect = connexionH2.getConnection("metier");

      final PreparedStatement pstmt = connect
          .prepareStatement(" UPDATE T_PERSONNE_PER "
              + " SET PER_DOSSIER = ? "
              + " WHERE PER_NUM = ? "
          );

      // getListeObj opens and closes its own ConnexionH2, so the whole list is loaded before the
      // first update here runs.
      List<Collaborateur> liste = getListeObj();

      for (Collaborateur col : liste) {
        String dir = File.separator + col.getNom() + " " + col.getPrenom();
        // Names longer than 10 characters keep only their first 9; for example separator "/" with
        // nom "Abcdef" and prenom "Ghij" gives "/Abcdef Ghij" (12 characters), cut to "/Abcdef G",
        // while exactly 10 characters are kept whole.
        if (dir.length() > 10) {
          dir = dir.substring(0, 9);
        }
        // Unlike create, the stored PER_DOSSIER value is discarded and rebuilt from the name
        // parts; a null nom or prenom appears as the text "null" through string concatenation.
        col.setDossier(dir + "_" + col.getNum());
        pstmt.setString(1, col.getDossier());
        pstmt.setInt(2, col.getNum());
        pstmt.executeUpdate();
      }

    } catch (Exception e) {
      ExceptionManager.showException(e);
    } finally {
      connexionH2.closeConnection();
    }
  }

  /**
   * No statement on T_COLLABORATEUR_COL is issued here; what happens to that row depends on the
   * person DAO and the schema.
   */
  @Override
  public void delete(Collaborateur obj) {
    try {
      DAOFactory.getPersonneDAO().delete(obj);
    } catch (Exception e) {
      ExceptionManager.showException(e);
    }
  }

  /**
   * Identifier lists are not provided for collaborators: getListe, getListeBy and getListeObjBy
   * always return null, so callers must use getListeObj or getListeObjByType.
   */
  @Override
  public List<MyIdentifiant> getListe() {
    return null;
  }

  @Override
  public List<MyIdentifiant> getListeBy(int num) {
    return null;
  }

  /**
   * Returns every active collaborator mapped as in find(int), in whatever order the database
   * yields since the query has no ORDER BY; the list is empty when nothing matches.
   */
  @Override
  public List<Collaborateur> getListeObj() {
    List<Collaborateur> liste = new ArrayList<>();
    ConnexionH2 connexionH2 = new ConnexionH2();
    try {
      Connection connect = connexionH2.getConnection("metier");

      final PreparedStatement pstmt;
      // Same columns and joins as find(int) without the PER_NUM filter; keep the three queries and
      // their mappings in step when a column changes.
      pstmt = connect.prepareStatement(" SELECT TCL.TCL_NUM, TCL_LIBELLE,PER.PER_NUM, PER_IDSOCIETE, PER_NOM, PER_PRENOM, "
          + " PER_PROFESSION, PER_SIRETTVA, PER_LIEUNAISSANCE, PER_ADRESSE1, PER_ADRESSE2, PER_ADRESSE3, "
          + " PER_CP, PER_VILLE, PER_PAYS, PER_TEL1, PER_TEL2, PER_TEL3, PER_TEL4, PER_EMAIL1, PER_EMAIL2, "
          + " PER_EMAIL3, PER_EMAIL4, PER_REMARQUE, PER_DOSSIER, PER_DATENAISSANCE, PER_NOMNAISSANCE, "
          + " PER.QUA_NUM AS QUA_NUM, QUA.QUA_LIB, QUA.QUA_LIBLONG, PER.TPP_NUM AS TPP_NUM, "
          + " TPP_LIB, TPP_POS, TPP_TYPE "
          + " FROM T_PERSONNE_PER PER "
          + " INNER JOIN T_QUALITE_QUA QUA ON QUA.QUA_NUM = PER.QUA_NUM "
          + " INNER JOIN T_TYPEPAIEMENT_TPP TPP ON TPP.TPP_NUM = PER.TPP_NUM "
          + " INNER JOIN T_COLLABORATEUR_COL COL ON COL.PER_NUM = PER.PER_NUM"
          + " INNER JOIN T_TYPECOLLABORATEUR_TCL TCL ON COL.TCL_NUM = TCL.TCL_NUM "
          + " WHERE PER_ACTIF = TRUE ");

      final ResultSet rs = pstmt.executeQuery();
      while (rs.next()) {
        Collaborateur col = new Collaborateur();
        col.setNum(rs.getInt("PER_NUM"));
        col.setNom(rs.getString("PER_NOM"));
        col.setPrenom(rs.getString("PER_PRENOM"));
        col.setProfession(rs.getString("PER_PROFESSION"));
        col.setTel1(rs.getString("PER_TEL1"));
        col.setTel2(rs.getString("PER_TEL2"));
        col.setTel3(rs.getString("PER_TEL3"));
        col.setTel4(rs.getString("PER_TEL4"));
        col.setSiretTVA(rs.getString("PER_SIRETTVA"));
        col.setDateNaissance(rs.getDate("PER_DATENAISSANCE") == null ? null : rs.getDate("PER_DATENAISSANCE").toLocalDate());
        col.setLieuNaissance(rs.getString("PER_LIEUNAISSANCE"));
        col.setAdresse1(rs.getString("PER_ADRESSE1"));
        col.setAdresse2(rs.getString("PER_ADRESSE2"));
        col.setAdresse3(rs.getString("PER_ADRESSE3"));
        col.setCP(rs.getString("PER_CP"));
        col.setVille(rs.getString("PER_VILLE"));
        col.setPays(rs.getString("PER_PAYS"));
        col.setNomNaissance(rs.getString("PER_NOMNAISSANCE"));
        col.setEmail1(rs.getString("PER_EMAIL1"));
        col.setEmail2(rs.getString("PER_EMAIL2"));
        col.setEmail3(rs.getString("PER_EMAIL3"));
        col.setEmail4(rs.getString("PER_EMAIL4"));
        col.setRemarque(rs.getString("PER_REMARQUE"));
        col.setDossier(rs.getString("PER_DOSSIER"));

        // Qualité
        Qualite qua = new Qualite();
        qua.setNum(rs.getInt("QUA_NUM"));
        qua.setLib(rs.getString("QUA_LIB"));
        qua.setLibLong(rs.getString("QUA_LIBLONG"));

        col.setQualite(qua);

        // Type collaborateur
        TypeCollaborateur tcl = new TypeCollaborateur();
        tcl.setNum(rs.getInt("TCL_NUM"));
        tcl.setLibelle(rs.getString("TCL_LIBELLE"));

        col.setTypeCollaborateur(tcl);

        liste.add(col);
      }
    } catch (Exception e) {
      // On failure the collaborators mapped before the exception are still returned.
      ExceptionManager.showException(e);
      return liste;
    } finally {
      connexionH2.closeConnection();
    }
    return liste;
  }

  /**
   * Same as getListeObj but filtered on the type's number only, so its libelle is ignored; a null
   * type throws inside the try, and the caller gets an empty list after the error is shown.
   */
  public List<Collaborateur> getListeObjByType(TypeCollaborateur type) {
    List<Collaborateur> liste = new ArrayList<>();
    ConnexionH2 connexionH2 = new ConnexionH2();
    try {
      Connection connect = connexionH2.getConnection("metier");

      final PreparedStatement pstmt;
      pstmt = connect.prepareStatement("SELECT TCL.TCL_NUM, TCL_LIBELLE, PER.PER_NUM, PER_IDSOCIETE, PER_NOM, PER_PRENOM, "
          + " PER_PROFESSION, PER_SIRETTVA, PER_LIEUNAISSANCE, PER_ADRESSE1, PER_ADRESSE2, PER_ADRESSE3, "
          + " PER_CP, PER_VILLE, PER_PAYS, PER_TEL1, PER_TEL2, PER_TEL3, PER_TEL4, PER_EMAIL1, PER_EMAIL2, "
          + " PER_EMAIL3, PER_EMAIL4, PER_REMARQUE, PER_DOSSIER, PER_DATENAISSANCE, PER_NOMNAISSANCE, "
          + " PER.QUA_NUM AS QUA_NUM, QUA.QUA_LIB, QUA.QUA_LIBLONG, PER.TPP_NUM AS TPP_NUM, "
          + " TPP_LIB, TPP_POS, TPP_TYPE "
          + " FROM T_PERSONNE_PER PER "
          + " INNER JOIN T_QUALITE_QUA QUA ON QUA.QUA_NUM = PER.QUA_NUM "
          + " INNER JOIN T_TYPEPAIEMENT_TPP TPP ON TPP.TPP_NUM = PER.TPP_NUM "
          + " INNER JOIN T_COLLABORATEUR_COL COL ON COL.PER_NUM = PER.PER_NUM"
          + " INNER JOIN T_TYPECOLLABORATEUR_TCL TCL ON COL.TCL_NUM = TCL.TCL_NUM "
          + " WHERE PER_ACTIF = TRUE "
          + " AND TCL.TCL_NUM= ? ");
      pstmt.setInt(1, type.getNum());
      final ResultSet rs = pstmt.executeQuery();
      while (rs.next()) {
        Collaborateur col = new Collaborateur();
        col.setNum(rs.getInt("PER_NUM"));
        col.setNom(rs.getString("PER_NOM"));
        col.setPrenom(rs.getString("PER_PRENOM"));
        col.setProfession(rs.getString("PER_PROFESSION"));
        col.setTel1(rs.getString("PER_TEL1"));
        col.setTel2(rs.getString("PER_TEL2"));
        col.setTel3(rs.getString("PER_TEL3"));
        col.setTel4(rs.getString("PER_TEL4"));
        col.setSiretTVA(rs.getString("PER_SIRETTVA"));
        col.setDateNaissance(rs.getDate("PER_DATENAISSANCE") == null ? null : rs.getDate("PER_DATENAISSANCE").toLocalDate());
        col.setLieuNaissance(rs.getString("PER_LIEUNAISSANCE"));
        col.setAdresse1(rs.getString("PER_ADRESSE1"));
        col.setAdresse2(rs.getString("PER_ADRESSE2"));
        col.setAdresse3(rs.getString("PER_ADRESSE3"));
        col.setCP(rs.getString("PER_CP"));
        col.setVille(rs.getString("PER_VILLE"));
        col.setPays(rs.getString("PER_PAYS"));
        col.setNomNaissance(rs.getString("PER_NOMNAISSANCE"));
        col.setEmail1(rs.getString("PER_EMAIL1"));
        col.setEmail2(rs.getString("PER_EMAIL2"));
        col.setEmail3(rs.getString("PER_EMAIL3"));
        col.setEmail4(rs.getString("PER_EMAIL4"));
        col.setRemarque(rs.getString("PER_REMARQUE"));
        col.setDossier(rs.getString("PER_DOSSIER"));

        // Qualité
        Qualite qua = new Qualite();
        qua.setNum(rs.getInt("QUA_NUM"));
        qua.setLib(rs.getString("QUA_LIB"));
        qua.setLibLong(rs.getString("QUA_LIBLONG"));

        col.setQualite(qua);

        // Type collaborateur
        TypeCollaborateur tcl = new TypeCollaborateur();
        tcl.setNum(rs.getInt("TCL_NUM"));
        tcl.setLibelle(rs.getString("TCL_LIBELLE"));

        col.setTypeCollaborateur(tcl);

        liste.add(col);
      }

    } catch (Exception e) {
      ExceptionManager.showException(e);
      return liste;
    } finally {
      connexionH2.closeConnection();
    }
    return liste;
  }

  /**
   * Always returns null, like getListe.
   */
  @Override
  public List<Collaborateur> getListeObjBy(int num) {
    return null;
  }

}

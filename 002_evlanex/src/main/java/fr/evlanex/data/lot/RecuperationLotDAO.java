/*
 * Copies one owner's lots from the "gestdata" connection into the current database. For each old
 * lot row, goRecup builds and stores a Lot first, so that its stored number and code are
 * available, then uses the old lot key to fetch that lot's rent, charge and fee rows and passes
 * them to creerMatrice and recuperationHonoraires. After that it adds a mandate, one description
 * line per configured control, and a document folder, and hands the lot to
 * RecuperationLocataireDAO for its tenants. The helpers renumber old rubrics from the shared
 * static RecuperationRubriqueDAO.listeRubriquesIdentiques, so that list must be filled before this
 * runs. Static settings on RecuperationController decide whether old documents are copied and from
 * where.
 */
package fr.evlanex.data.lot;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.DirTools;
import fr.evlanex.app.tools.MyDynamicControl;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.data.access.Connexion;
import fr.evlanex.data.locataire.RecuperationLocataireDAO;
import fr.evlanex.data.recuperation.RecuperationController;
import fr.evlanex.data.rubrique.RecuperationRubriqueDAO;
import fr.evlanex.data.tools.ToolsDAO;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.lot.Description;
import fr.evlanex.gestion.lot.LigneDescription;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.mandat.Mandat;
import fr.evlanex.gestion.matrice.LigneMatrice;
import fr.evlanex.gestion.matrice.Matrice;
import fr.evlanex.gestion.parametre.CategorieLot;
import fr.evlanex.gestion.parametre.TypeLot;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.rubrique.Rubrique;
import fr.evlanex.gestion.rubrique.RubriquePourHonoraires;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class RecuperationLotDAO
{
/**
 * Database name read once when the DAO is built; it becomes a directory level in every lot folder
 * path below.
 */
private final String societe = ConnexionH2.getNameDB();
private final DAO<TypeLot> myTypeLotDao = (DAO) DAOFactory.getTypeLotDAO();
private final DAO<Matrice> myMatriceDao = (DAO) DAOFactory.getMatriceDAO();
private final DAO<LigneMatrice> myLigneMatriceDao = (DAO) DAOFactory.getLigneMatriceDAO();
private final DAO<LigneDescription> myLigneDescriptionDao;
private final DAO<Lot> myLotDao = (DAO) DAOFactory.getLotDAO();
private final DAO<Mandat> myMandatDao = (DAO) DAOFactory.getMandatDAO();
private final DAO<RubriquePourHonoraires> myRubriquePourHonorairesDao;
/**
 * Loaded once in the constructor; each migrated lot gets exactly one description line per entry of
 * this list.
 */
private final List<MyDynamicControl> listeDescriptifLot;

public RecuperationLotDAO()
{
    myLigneDescriptionDao = (DAO) DAOFactory.getLigneDescriptionDAO();
    listeDescriptifLot = DAOFactory.getDescriptionDAO().getListeDesc();
    myRubriquePourHonorairesDao = (DAO) DAOFactory.getRubriquePourHonorairesDAO();
}

/**
 * Migrates every lot of one owner from the gestdata base and returns one message line per lot. Any
 * exception stops the remaining lots and is thrown to the caller; lots already created stay created.
 */
public String goRecup(Proprietaire myProprietaire,  String ancienCode) throws Exception
{
    StringBuilder lotsRecuperesMessage = new StringBuilder();
    try
    {
        // The join to TType supplies the Libelle and Appartement columns, which are used when an
        // old type number has no mapping below.
        String sqlLot = "SELECT * FROM TLot INNER JOIN TType ON TLot.[N°Type] = TType.[N°Type] "
            + "WHERE [N°Proprietaire] = ? ";
        // Only rows flagged Permanent are kept from this query by creerMatrice, while every charge
        // row from the next query is kept.
        String sqlMatriceLoyer = "SELECT * FROM TMatriceLoyer INNER JOIN TRubrique "
            + "ON TMatriceLoyer.[N°Rubrique] = TRubrique.[N°Rubrique] "
            + "WHERE [N°Lot] = ? ";
        String sqlMatriceCharges = "SELECT * FROM TMatriceCharges INNER JOIN TRubrique "
            + "ON TMatriceCharges.[N°rubCharge] = TRubrique.[N°Rubrique] "
            + "WHERE [N°Lot] = ? ";
        String sqlHonoraire = "SELECT * FROM THonoraire "
            + "WHERE [N°Lot] = ? ";
        // Only the connection and the lot statement are closed by this block; the per-lot
        // statements opened inside the loop are closed by hand once their helper has read them.
        try (Connection con = Connexion.getCon("gestdata");
            PreparedStatement pstmtLot = con.prepareStatement(sqlLot))
        {
        pstmtLot.setString(1, ancienCode);
        ResultSet rsLot = pstmtLot.executeQuery();
        while(rsLot.next())
        {
            String cheminAncienDocLotCourant = "";
            String adresse3 = "";
            String adresse2 = "";
            String adresse1 = "";
            // The address is split into parts of 100 characters
            String adresseComplete = rsLot.getString("Adresse") != null ? rsLot.getString("Adresse").trim() : "";
            if (adresseComplete != null && adresseComplete.length() > 0)
            {
              // Example: a 250-character address gives adresse1 = characters 0–99, adresse2 =
              // 100–199 and adresse3 = 200–249; a 150-character one gives 0–99 and 100–149 with
              // adresse3 left empty.
              if (adresseComplete.length() > 100)
              {
                if (adresseComplete.length() > 200)
                {
                  adresse3 = adresseComplete.substring(200, adresseComplete.length());
                  adresse2 = adresseComplete.substring(100, 200);
                  adresse1 = adresseComplete.substring(0, 100);
                }
                else
                {
                  adresse2 = adresseComplete.substring(100, adresseComplete.length());
                  adresse1 = adresseComplete.substring(0, 100);
                }
              }
              else
              {
                adresse1 = adresseComplete.substring(0, adresseComplete.length());
              }
            }
            Lot myLot = new Lot();
            // The new code is drawn from the owner's code before the lot exists, and the folder
            // name set below depends on it.
            myLot.setCode(DAOFactory.getLotDAO().getCodeLot(myProprietaire.getCode()));
            myLot.setAdresse1(adresse1);
            myLot.setAdresse2(adresse2);
            myLot.setAdresse3(adresse3);
            // Each text column passes through convertLength with its own length argument;
            // Remarques is copied without it.
            myLot.setCP(ToolsDAO.convertLength(rsLot.getString("Code_Postal"), 5));
            myLot.setVille(ToolsDAO.convertLength(rsLot.getString("Ville"), 50));
            myLot.setNumeroCopro(ToolsDAO.convertLength(rsLot.getString("NumCopro"), 100));
            myLot.setLocalisationCopro(ToolsDAO.convertLength(rsLot.getString("Copropriete"), 100));
            myLot.setSituation(ToolsDAO.convertLength(rsLot.getString("SituationGeo"), 100));
            myLot.setPays(ToolsDAO.convertLength(rsLot.getString("Pays"), 100));
            myLot.setRemarque(rsLot.getString("Remarques"));

            myLot.setMontantFixeHono(new BigDecimalCompta(rsLot.getBigDecimal("Montant_Honoraire")));
            myLot.setPourcentageHono(new BigDecimalCompta(rsLot.getBigDecimal("Pourcentage_Honoraire")));

            // Only what convertDateToYear derives from the construction date is kept.
            myLot.setDateConstruction(ToolsDAO.convertDateToYear(rsLot.getDate("Date_Construction")));
          myLot.setDeductionRevenuFoncier(new BigDecimalCompta(rsLot.getBigDecimal("Deduction_Revenu_Foncier")));
            myLot.setFraisAgence(new BigDecimalCompta(rsLot.getBigDecimal("Frais_Agence")));
            myLot.setHonoPourToutEncaissement(rsLot.getBoolean("Tout_Encaissement"));
            myLot.setHonoPourToutEncaissementPro(rsLot.getBoolean("Tout_Encaissement_Rev"));
            myLot.setNoSoumisCRL(rsLot.getBoolean("NonSoumisACRL"));

            myLot.setDec2044(rsLot.getBoolean("2044speciale"));
            // JDBC getInt returns 0 and getBoolean returns false for a NULL column, so missing old
            // values arrive as 0 or false.
            myLot.setAnneeTaxeFonciere(rsLot.getInt("AnneeReceptionTaxeFonciere"));
            myLot.setNePasProposerLoc(rsLot.getBoolean("NePasProposerEnLocation"));
            myLot.setPlafondLoyer(new BigDecimalCompta(rsLot.getBigDecimal("PlafondLoyer")));
            myLot.setFraisEtatdesLieux(new BigDecimalCompta(rsLot.getBigDecimal("Frais_EDL")));
            myLot.setFraisDeVisite(new BigDecimalCompta(rsLot.getBigDecimal("Frais_Bail")));
            myLot.setFraisAgence(new BigDecimalCompta(rsLot.getBigDecimal("Frais_Agence")));
            myLot.setNoDeductionAssImpay(rsLot.getBoolean("NePasDeduireLesAGL"));
            myLot.setEcheanceAssPro(ToolsDAO.convertDateToLocalDate(rsLot.getDate("EcheanceAssuranceProp")));
            // Absents de l'ancienne base : à zéro et date minimale, comme une fiche lot laissée vide
            myLot.setMontantAcompte(new BigDecimalCompta(BigDecimal.ZERO));
            myLot.setMontantAssuranceLocative(new BigDecimalCompta(BigDecimal.ZERO));
            myLot.setMontantFraisAdministratifs(new BigDecimalCompta(BigDecimal.ZERO));
            myLot.setDateLivraison(UtilForm.DATEMIN);
            //Type du lot
            int numTypeLot = rsLot.getInt("N°Type");
            TypeLot typeLot;
            // Old types 1–12 are renumbered into the new type numbering: for example old 1 becomes
            // 2, old 6 becomes 12, old 11 becomes 1, old 12 reaches the default and becomes 8, and
            // old 9 and 10 keep their numbers.
            if (numTypeLot > 0 && numTypeLot < 13)
            {
              switch (numTypeLot)
              {
                case 1:
                numTypeLot = 2;
                break;
                case 2:
                numTypeLot = 3;
                break;
                case 3:
                numTypeLot = 4;
                break;
                case 4:
                numTypeLot = 5;
                break;
                case 5:
                numTypeLot = 6;
                break;
                case 6:
                numTypeLot = 12;
                break;
                case 7:
                numTypeLot = 11;
                break;
                case 8:
                numTypeLot = 7;
                break;
                case 9:
                numTypeLot = 9;
                break;
                case 10:
                numTypeLot = 10;
                break;
                case 11:
                numTypeLot = 1;
                break;
                default:
                numTypeLot = 8;
                break;
              }
              // find must return an object here, since its number is set at once; the number is
              // forced to the mapped value.
              typeLot = (myTypeLotDao.find(numTypeLot));
              typeLot.setNum(numTypeLot);
            }
            else
            {
              // Numbers outside 1–12, including 0 or negative ones, are looked up unchanged. When
              // the result carries number 0, a type is built from the old row with category 1 and
              // position equal to its number. It is inserted under that exact number through
              // createSansIncrement, so later lots with the same old type find it.
              typeLot = (myTypeLotDao.find(numTypeLot));
              if (typeLot.getNum() == 0)
              {
                typeLot.setAppartement(rsLot.getBoolean("Appartement"));
                typeLot.setCorrespondanceWeb("");
                typeLot.setLaCategorieLot(new CategorieLot(1, ""));
                typeLot.setLib(rsLot.getString("Libelle"));
                typeLot.setNum(numTypeLot);
                typeLot.setPos(numTypeLot);

                DAOFactory.getTypeLotDAO().createSansIncrement(typeLot);
              }
            }
            myLot.setLeTypeLot(typeLot);

            myLot.setLeProprietaire(myProprietaire);
            // This folder name must match the directory built and the copy target further down,
            // since all three use the same code and type label.
            myLot.setDossier(myProprietaire.getDossier() + File.separator + myProprietaire.getIdSociete() + "_" +
                myLot.getCode() + "_" + myLot.getLeTypeLot().getLib());
            // The instance returned by create replaces the local lot, so the matrix number,
            // mandate, description lines and tenant step all use the stored lot.
            myLot = myLotDao.create(myLot);

            // The old lot key ties together the matrix, fee and tenant queries of the old base for
            // this lot.
            String ancienCodeLot = rsLot.getString("N°Lot");

            //Matrice loyer
            PreparedStatement pstmtMatriceLoyer = con.prepareStatement(sqlMatriceLoyer);
            pstmtMatriceLoyer.setString(1, ancienCodeLot);
            ResultSet rsMatriceLoyer = pstmtMatriceLoyer.executeQuery();

            //Matrice charges
            PreparedStatement pstmtMatriceCharges = con.prepareStatement(sqlMatriceCharges);
            pstmtMatriceCharges.setString(1, ancienCodeLot);
            ResultSet rsMatriceCharges = pstmtMatriceCharges.executeQuery();

            // Both result sets must be fully read by creerMatrice before their statements are
            // closed on the next lines.
            creerMatrice(myLot, rsMatriceLoyer, rsMatriceCharges);
            pstmtMatriceLoyer.close();
            pstmtMatriceCharges.close();

            //Honoraires
            PreparedStatement pstmtHonoraires = con.prepareStatement(sqlHonoraire);
            pstmtHonoraires.setString(1, ancienCodeLot);
            ResultSet rsHonoraires = pstmtHonoraires.executeQuery();

            recuperationHonoraires(myLot, rsHonoraires);
            pstmtHonoraires.close();

            //Création du mandat associé au lot
            Mandat myMandat = new Mandat();
            // The mandate fields come from the same old lot row, so each migrated lot gets exactly
            // one mandate linked to it.
            myMandat.setNumMandat(ToolsDAO.convertLength(rsLot.getString("N°Mandat"), 50));
            myMandat.setDateSignature(ToolsDAO.convertDateToLocalDate(rsLot.getDate("Date_Mandat")));
            myMandat.setDuree(rsLot.getInt("dureeMandat"));
            myMandat.setDateDernierRenouv(ToolsDAO.convertDateToLocalDate(rsLot.getDate("DernierRenouvellementMandat")));
            myMandat.setDateFinMandat(ToolsDAO.convertDateToLocalDate(rsLot.getDate("DateFinMandat")));
            myMandat.setMandatRecherche(rsLot.getBoolean("MandatDeRecherche"));
            myMandat.setLeLot(myLot);
            myMandatDao.create(myMandat);

            //descriptif
            for (MyDynamicControl controlDyn : listeDescriptifLot)
            {
              String valeurControl;

              int desNum = controlDyn.getNumDesc();

              // Description numbers 1, 2, 3, 4 and 7 take a value from an old column, with
              // SituationGeo used for both the lot situation and description 4; any other number
              // still gets a line, with an empty value.
              switch (desNum)
              {
                case 1:
                  valeurControl = rsLot.getString("NbrePieces");
                  break;
                case 2:
                  valeurControl = rsLot.getString("Surf_Corrige");
                  break;
                case 3:
                  valeurControl = rsLot.getString("Etage");
                  break;
                case 4:
                  valeurControl = rsLot.getString("SituationGeo");
                  break;
                case 7:
                  valeurControl = rsLot.getString("Descriptif");
                  break;
                default:
                  valeurControl = "";
                  break;
              }
              // The Description carries only its number and an empty label, which is enough to
              // link the line to it.
              LigneDescription myLigneDescription = new LigneDescription(new Description(desNum, ""), myLot, valeurControl);
              myLigneDescriptionDao.create(myLigneDescription);
            }

            // The directory is created whether or not documents are copied. Its last segment,
            // idSociete_code_typeLabel, matches both the lot's own folder name and the copy target
            // below.
            DirTools.CreateDirServer(Parametre.getMyInstance().getCheminDocuments() + File.separator + societe + File.separator + "Proprietaires" + myProprietaire.getDossier() + File.separator +
              myProprietaire.getIdSociete() + "_" + myLot.getCode() + "_" + myLot.getLeTypeLot().getLib() + File.separator);

            if (RecuperationController.recupererDocuments)
            {
              // The old lot's relative folder is resolved against
              // RecuperationController.cheminAncienDoc.
              cheminAncienDocLotCourant = rsLot.getString("Dossier");
              // A lot without an old folder has no documents to copy.
              if (cheminAncienDocLotCourant != null && new File(RecuperationController.cheminAncienDoc + File.separator + cheminAncienDocLotCourant).isDirectory())
              {
                // Commons IO copies the contents of the old folder into the new lot folder,
                // including subfolders.
                FileUtils.copyDirectory(new File(RecuperationController.cheminAncienDoc + File.separator + cheminAncienDocLotCourant), new File(Parametre.getMyInstance().getCheminDocuments() + File.separator + societe + File.separator + "Proprietaires" + myProprietaire.getDossier() + File.separator +
                  myProprietaire.getIdSociete() + "_" + myLot.getCode() + "_" + myLot.getLeTypeLot().getLib()));
              }
            }

            // The message line shows the old key and the new lot as rendered by its toString.
            lotsRecuperesMessage.append(" > Lot ").append(ancienCodeLot).append(" vers ").append(myLot);

            RecuperationLocataireDAO myRecuperationLocataireDAO = new RecuperationLocataireDAO();
            // The tenant step appends its own text, and any exception it throws stops the
            // remaining lots as well.
            lotsRecuperesMessage.append(myRecuperationLocataireDAO.goRecup(myLot, ancienCodeLot));

            lotsRecuperesMessage.append("\n");
            // Written again after the mandate, description and tenant steps, so the stored lot
            // matches the object's final state.
            myLotDao.update(myLot);
        }
        }
    }
    catch (Exception ex)
    {
        // The trace is printed and the same exception is rethrown unchanged, so the caller still
        // receives the failure.
        ex.printStackTrace();
        throw ex;
    }

    return lotsRecuperesMessage.toString();
}

/**
 * Builds one matrix, numbered like the lot, from permanent rent rows and all charge rows. Every
 * line is dated UtilForm.DATEMAX, has an empty label and the flag true. When neither result set
 * gives a line, a single zero-amount line on rubric 1 is added, so each lot ends up with a
 * non-empty matrix. The matrix is stored first, then each of its lines is linked to the stored
 * instance and stored in turn.
 */
private void creerMatrice(Lot lot, ResultSet rsMatriceLoyer, ResultSet rsMatriceCharges) throws Exception
{
    Matrice matrice = new Matrice(lot.getNum(), lot);
    LocalDate date = UtilForm.DATEMAX;
    List<LigneMatrice> lesLignesMatrice = new ArrayList<>();
    // Rubric numbers in this shared list are the same in both bases; all others are shifted by 100
    // to match how they were renumbered.
    List<Integer> listeRubriquesIdentiques = RecuperationRubriqueDAO.listeRubriquesIdentiques;
    while (rsMatriceLoyer.next())
    {
        if (rsMatriceLoyer.getBoolean("Permanent"))
        {
            int oldNumRub = rsMatriceLoyer.getInt("N°Rubrique");
            int numRub;
            // Example: old rubric 5 becomes 105 unless 5 is in the shared list, in which case it
            // stays 5.
            if (!listeRubriquesIdentiques.contains(oldNumRub))
            {
                numRub = oldNumRub + 100;
            }else{
                numRub = oldNumRub;
            }
            Rubrique rub = new Rubrique();
            rub.setNumProp(numRub);
            // The rubric type code is the old Type column followed by the Signe column.
            rub.setTypeProp(rsMatriceLoyer.getString("Type") + rsMatriceLoyer.getString("Signe"));
            LigneMatrice ligneLoyer = new LigneMatrice(matrice,rub, "", date, true,  new BigDecimalCompta(rsMatriceLoyer.getDouble("Montant")));
            lesLignesMatrice.add(ligneLoyer);
        }
    }
    // Charge rows are all kept; they have no Permanent filter, unlike rent rows.
    while (rsMatriceCharges.next())
    {
        int oldNumRub = rsMatriceCharges.getInt("N°rubCharge");
        int numRub;
        if (!listeRubriquesIdentiques.contains(oldNumRub))
        {
            numRub = oldNumRub + 100;
        }else{
            numRub = oldNumRub;
        }
        Rubrique rub = new Rubrique();
        rub.setNumProp(numRub);
        rub.setTypeProp(rsMatriceCharges.getString("Type") + rsMatriceCharges.getString("Signe"));

        LigneMatrice ligneMatrice = new LigneMatrice(matrice,rub, "", date, true,  new BigDecimalCompta(rsMatriceCharges.getDouble("Montant")));
        lesLignesMatrice.add(ligneMatrice);
    }
    if (lesLignesMatrice.isEmpty())
    {
        Rubrique rub = new Rubrique();
        rub.setNumProp(1);
        LigneMatrice ligneMatrice = new LigneMatrice(matrice, rub, "", date, true, new BigDecimalCompta(BigDecimal.ZERO));
        lesLignesMatrice.add(ligneMatrice);
    }
    matrice.setLesLignesMatrice(lesLignesMatrice);
    matrice = myMatriceDao.create(matrice);
    // Each line is re-pointed at the matrix returned by create before it is stored, so the lines
    // reference the stored matrix.
    for (LigneMatrice ligneMatrice : matrice.getLesLignesMatrice())
    {
      ligneMatrice.setMatrice(matrice);
      ligneMatrice = myLigneMatriceDao.create(ligneMatrice);
    }
  }

/**
 * For each old fee row, stores a RubriquePourHonoraires linking the lot to the rubric number,
 * renumbered with the same shared-list rule as the matrix; a lot without fee rows gets none.
 */
private void recuperationHonoraires(Lot myLot, ResultSet rsHonoraires) throws SQLException
{
  List<Integer> listeRubriquesIdentiques = RecuperationRubriqueDAO.listeRubriquesIdentiques;
  while (rsHonoraires.next())
  {
    int oldNumRub = rsHonoraires.getInt("N°Rubrique");
    int numRub;
    if (!listeRubriquesIdentiques.contains(oldNumRub))
    {
        numRub = oldNumRub + 100;
    }else{
        numRub = oldNumRub;
    }
    Rubrique rub = new Rubrique();
    rub.setNumProp(numRub);
    RubriquePourHonoraires rubPourHono = new RubriquePourHonoraires();
    rubPourHono.setNumProp(numRub);
    rubPourHono.setLeLot(myLot);
    myRubriquePourHonorairesDao.create(rubPourHono);
  }
}

private void recuperationDescriptif(Lot myLot, ResultSet rsDescriptif)
{
  throw new UnsupportedOperationException("Not supported yet.");
}

}

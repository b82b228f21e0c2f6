/*
 * Describes one maintenance SQL request and builds the fixed catalogue of them. Each Requete
 * carries a title, a description, the database it targets ("Compta" or "Metier" in the catalogue),
 * the SQL text and a mode: "Lecture" for the SELECT entries and "Ecriture" for the entries that
 * change data. Equality and hashing depend only on the title, so two entries with the same title
 * count as the same request whatever their SQL. getListe creates every entry in a fixed order and
 * returns them in a new list.
 */
package fr.evlanex.app.maintenance;

import java.util.ArrayList;
import java.util.List;

public class Requete {
    private String titre;
    private String description;
    /**
     * Name of the target database. In getListe it is always "Compta" or "Metier".
     */
    private String base;
    /**
     * May hold several statements in one string, separated by semicolons. Some entries join them
     * with newlines and others join them directly.
     */
    private String sql;
    /**
     * In the catalogue, "Lecture" marks the SELECT queries and "Ecriture" marks the UPDATE, DELETE
     * and MERGE scripts.
     */
    private String mode;

    public Requete(String titre, String description, String base, String sql, String mode) {
        this.titre = titre;
        this.description = description;
        this.base = base;
        this.sql = sql;
        this.mode = mode;
    }

    public String getTitre() {
        return titre;
    }

    public void setTitre(String titre) {
        this.titre = titre;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    @Override
    public boolean equals(Object o) {
        // Compares by title only, which keeps it consistent with hashCode. A null titre on this
        // object throws a NullPointerException, while a null titre on the other object just gives
        // false.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Requete requete = (Requete) o;
        return titre.equals(requete.titre);
    }

    @Override
    public int hashCode() {
        return titre.hashCode();
    }

    @Override
    public String toString() {
        // Leaves out description, base and mode, so two entries with the same title and SQL print
        // the same.
        return "Requete{" +
                "titre='" + titre + '\'' +
                ", sql='" + sql + '\'' +
                '}';
    }

    /**
     * Builds a new ArrayList of 18 entries on each call. A caller can change the returned list
     * without affecting later calls.
     */
    public static List<Requete> getListe(){

        List<Requete> liste = new ArrayList<>();
        // Groups the lines of each entry and keeps the entries whose debit total differs from
        // their credit total.
        liste.add(new Requete("Ecritures déséquilibrées","Permet de repérer les écritures déséquilibrées","Compta","SELECT ECR.* \n" +
                "FROM T_ECRITURE_ECR ECR \n" +
                "INNER JOIN T_LIGNEECRITURE_LEC LEC ON LEC.ECR_NUM=ECR.ECR_NUM \n" +
                "GROUP BY ECR.ECR_NUM \n" +
                "HAVING SUM(LEC_MONTANTDEBIT)<> SUM(LEC_MONTANTCREDIT);","Lecture"));
        // Deletes from the tables that reference rubrics first and from T_RUBRIQUE_RUB last, so no
        // remaining row still points to a deleted rubric. Every statement uses the same RUB_NUM >
        // 100 filter.
        liste.add(new Requete("Supprimer les Rubriques importées","Permet de supprimer toutes les rubriques créées par l'utilisateur ou importées","Metier","DELETE FROM T_RUBRIQUEPOURHONORAIRES_RPH WHERE RUB_NUM >100;\n" +
                "DELETE FROM T_RUBRIQUEPOURPOURCENTAGE_RPP WHERE RUB_NUM >100;\n" +
                "DELETE FROM T_LIAISONCATEGORIERUBRIQUE_LCR WHERE RUB_NUM >100;\n" +
                "DELETE FROM T_LIGNEMATRICE_LMA WHERE RUB_NUM >100;\n" +
                "DELETE FROM T_RUBRIQUE_RUB WHERE RUB_NUM >100;","Ecriture"));
        // One UPDATE per stored label, from '1' to '8', replacing each with a full name. A label
        // that is not in this set is left unchanged.
        liste.add(new Requete("Modifier les Types de Bail importés","Permet de modifier les types de bail importés afin qu'ils aient un nommage correct","Metier","UPDATE T_TYPEBAIL_TPB SET TPB_Lib='Bail Habitation mensuel IRL' WHERE TPB_Lib='1';\n" +
                "UPDATE T_TYPEBAIL_TPB SET TPB_Lib='Bail Commercial trimestriel ICC' WHERE TPB_Lib='2';\n" +
                "UPDATE T_TYPEBAIL_TPB SET TPB_Lib='Bail Habitation Meublé mensuel' WHERE TPB_Lib='3';\n" +
                "UPDATE T_TYPEBAIL_TPB SET TPB_Lib='Bail Commercial trimestriel ILC' WHERE TPB_Lib='4';\n" +
                "UPDATE T_TYPEBAIL_TPB SET TPB_Lib='Contrat Location box automobile' WHERE TPB_Lib='5';\n" +
                "UPDATE T_TYPEBAIL_TPB SET TPB_Lib='Bail Commercial mensuel ICC' WHERE TPB_Lib='6';\n" +
                "UPDATE T_TYPEBAIL_TPB SET TPB_Lib='Bail Commercial Mensuel ILC' WHERE TPB_Lib='7';\n" +
                "UPDATE T_TYPEBAIL_TPB SET TPB_Lib='Contrat de location parking' WHERE TPB_Lib='8';","Ecriture"));
        // Has no WHERE clause, so it sets PCO_ACTIF on every account.
        liste.add(new Requete("Activer tout le plan Comptable","Permet d'activer tout le plan comptable","Compta","UPDATE T_PLANCOMPTABLE_PCO SET PCO_ACTIF=true;","Ecriture"));
        // Uses H2's MERGE ... KEY(PER_Num): rows whose PER_Num already exists are updated and the
        // others are inserted. The fragments are joined with spaces instead of newlines, so each
        // one ends or starts with a space to keep the SQL tokens apart.
        liste.add(new Requete("Mettre à jour les informations bancaires des personnes","Copie des informations d'une personne (nom et prénom) vers le titulaire du compte bancaire","Metier"," MERGE INTO T_COMPTEBANCAIRE_COM (PER_Num, COM_TitulaireCompte) key(PER_Num) "+
                "SELECT PER.PER_Num, PER.PER_Nom || ' ' || PER.PER_Prenom "+
                "FROM PUBLIC.T_PERSONNE_PER PER "+
                "INNER JOIN T_COMPTEBANCAIRE_COM COM ON COM.PER_NUM = PER.PER_NUM "+
                "where exists (select * from T_Personne_Per) "+
                " AND COM_TitulaireCompte IS NULL OR TRIM(COM_TitulaireCompte) = ''","Ecriture"));
        liste.add(new Requete("Rajouter une catégorie aux contacts","Rajoute une catégorie de personne aux contacts n'en ayant pas","Metier","UPDATE T_PERSONNE_PER SET CTP_NUM=1 WHERE (PER_NUM IN (SELECT PER_NUM FROM V_LISTEPERSONNE)) AND (CTP_NUM IS NULL OR CTP_NUM=0)","Ecriture"));
        // The two UPDATEs are joined with no newline, so the semicolon alone separates them. The
        // first sets the debit day to 1 wherever it is 0 or null.
        liste.add(new Requete("Informations SEPA sur fiches locataires","Met un jour de prélèvement ainsi qu'une date de signature de mandat SEPA sur les fiches locataires","Metier","UPDATE T_LOCATAIRE_LOC SET  LOC_JOURPRELEVEMENT=1 WHERE  LOC_JOURPRELEVEMENT=0 OR  LOC_JOURPRELEVEMENT IS NULL;"+
                "UPDATE T_LOCATAIRE_LOC SET  LOC_DATESIGNATUREMANDATPRELEVEMENT='2017-01-01' WHERE LOC_DATESIGNATUREMANDATPRELEVEMENT IS NULL OR LOC_DATESIGNATUREMANDATPRELEVEMENT='1900-01-01';","Ecriture"));
        liste.add(new Requete("Supprimer un lot","Permet de supprimer un lot","Metier","DELETE FROM T_HABITER_HAB WHERE PER_NUM IN ();\n" +
                "DELETE FROM T_LOCATAIRE_LOC WHERE PER_NUM IN ();\n" +
                "DELETE FROM T_COMPTEBANCAIRE_COM WHERE PER_NUM IN ();\n" +
                "DELETE FROM T_PERSONNE_PER WHERE PER_NUM IN ();\n" +
                "DELETE FROM T_BAIL_BAI WHERE BAI_NUM IN ();\n"+
                "DELETE FROM T_LIGNEMATRICE_LMA WHERE MAT_NUM IN ();"+
                "\nDELETE FROM T_MATRICE_MAT WHERE LOT_NUM IN ();\n" +
                "DELETE FROM T_LIGNEDESCRIPTION_LDE WHERE LOT_NUM IN ();\n" +
                "DELETE FROM T_MANDAT_MAN WHERE LOT_NUM IN ();\n" +
                "DELETE FROM T_LOT_LOT WHERE LOT_NUM IN ();\n","Ecriture"));
        // LIKE '%-' matches the rubric types that end with a minus sign.
        liste.add(new Requete("Détecter les appels avec rubriques négatives","Permet de connaitre les appel contenant des rubriques négatives","Metier","SELECT QUI.QUI_NUM,LOC_CODE,PER_NOM,PER_PRENOM\n" +
                "FROM T_QUITTANCE_QUI QUI \n" +
                "INNER JOIN T_LIGNEQUITTANCE_LQU LQU ON LQU.QUI_NUM=QUI.QUI_NUM\n" +
                "INNER JOIN T_RUBRIQUE_RUB RUB ON RUB.RUB_NUM=LQU.RUB_NUM\n" +
                "INNER JOIN T_LOCATAIRE_LOC LOC ON LOC.PER_NUM=QUI.PER_NUM\n" +
                "INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM=LOC.PER_NUM\n" +
                "WHERE RUB_TYPE LIKE '%-';","Lecture"));
        // A person is listed when at least one other person row names it in PER_PERPRINCIPALE. The
        // next entry uses the same test for tenants.
        liste.add(new Requete("Détecter les propriétaires ayant des indivisaires","Liste les propriétaires possédant au moins un indivisaire","Metier","SELECT PRO_CODE,PER_NOM,PER_PRENOM\n" +
                "FROM T_PERSONNE_PER PER\n" +
                "INNER JOIN T_PROPRIETAIRE_PRO PRO ON PRO.PER_NUM=PER.PER_NUM\n" +
                "WHERE PER.PER_NUM IN (SELECT PER_PERPRINCIPALE FROM T_PERSONNE_PER);","Lecture"));
        liste.add(new Requete("Détecter les locataires ayant des colocataires","Liste les colocataires possédant au moins un colocataire","Metier","SELECT LOC_CODE,PER_NOM,PER_PRENOM\n" +
                "FROM T_PERSONNE_PER PER\n" +
                "INNER JOIN T_LOCATAIRE_LOC LOC ON LOC.PER_NUM=PER.PER_NUM\n" +
                "WHERE PER.PER_NUM IN (SELECT PER_PERPRINCIPALE FROM T_PERSONNE_PER);","Lecture"));
        // Skips overpayments (REG_TROPPERCU false) and groups the lines of each payment. For
        // example, a payment of 100 with lines of 60 and 30 gives a line total of 90, which
        // differs from 100, so the payment is listed.
        liste.add(new Requete("Liste règlements sommes Lignes <> montant règlement ","Liste les règlements pour les quels la somme des lignes ne correspond pas au montant du règlement","Metier","SELECT PER.PER_NUM,PER_NOM,PER_PRENOM,LOC_CODE,REG.REG_NUM,REG_MONTANT,SUM(LRE_MONTANTPAYE) AS SOMME_LIGNES\n" +
                "FROM T_LOCATAIRE_LOC LOC\n" +
                "INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM=LOC.PER_NUM\n" +
                "INNER JOIN T_REGLEMENTLOCATAIRE_REG REG ON REG.PER_NUM=LOC.PER_NUM\n" +
                "INNER JOIN T_LIGNEREGLEMENTLOCATAIRE_LRE LRE ON LRE.REG_NUM=REG.REG_NUM\n" +
                "WHERE REG_TROPPERCU IS FALSE\n" +
                "GROUP BY REG.REG_NUM\n" +
                "HAVING SUM(LRE_MONTANTPAYE)<> REG_MONTANT","Lecture"));
        // The three UPDATEs must run in this order. The first sets each lot to its latest exit
        // date plus one. The second fills the nulls left when a lot has no exit date. The third
        // runs last so that it overrides lots with no T_HABITER_HAB row at all, which the second
        // statement would also have touched.
        liste.add(new Requete("Réaffecter les bonnes dates de disponibilité pour les lots","Permet d'actualiser les dates de disponibilités des lots en fonctions des préavis locataires","Metier","UPDATE T_LOT_LOT LOT SET LOT.LOT_DATEDISPONIBILITE=(SELECT MAX((HAB_DATESORTIE+1)) FROM T_HABITER_HAB HAB WHERE HAB.LOT_NUM=LOT.LOT_NUM);\n" +
                "UPDATE T_LOT_LOT SET LOT_DATEDISPONIBILITE='2100-01-01' WHERE LOT_DATEDISPONIBILITE IS NULL OR LOT_DATEDISPONIBILITE='2100-01-02';\n" +
                "UPDATE T_LOT_LOT SET LOT_DATEDISPONIBILITE='1900-01-01' WHERE LOT_NUM NOT IN (SELECT LOT_NUM FROM T_HABITER_HAB);","Ecriture"));
        // Deletes the description lines before the descriptions themselves. DES_NUM 1 and 3 to 16
        // are kept, so rows with 2 or 17, for example, are removed.
        liste.add(new Requete("Outil de suppression des descriptifs importés","Permet de supprimer les colonnes qui sont en trop dans la description des lots","Metier","DELETE FROM T_LIGNEDESCRIPTION_LDE WHERE DES_NUM NOT IN (1,3,4,5,6,7,8,9,10,11,12,13,14,15,16);"+
                "DELETE FROM T_DESCRIPTION_DES WHERE DES_NUM NOT IN (1,3,4,5,6,7,8,9,10,11,12,13,14,15,16);"
                ,"Ecriture"));
        // In names '&' becomes 'et', in first names it is removed, and in bank account holders it
        // becomes 'et'.
        liste.add(new Requete("Enlever les '&' des fiches personne","Permet de supprimer les '&' dans les toutes les fiches personnes (Propriétaire, Locataires,Fournisseurs,Organismes etc.)","Metier","UPDATE T_PERSONNE_PER SET PER_NOM = REPLACE(PER_NOM,'&', 'et'), PER_PRENOM = REPLACE(PER_PRENOM,'&', '');"+
                "UPDATE T_COMPTEBANCAIRE_COM SET COM_TITULAIRECOMPTE = REPLACE(COM_TITULAIRECOMPTE,'&', 'et');"
                ,"Ecriture"));
        // H2 lets the LEN alias be used in HAVING. Empty and null BICs are excluded first. For
        // example, a 10-character BIC is listed and an 11-character BIC is not.
        liste.add(new Requete("Détecter BIC faux pour locataires","Détecte les BIC ne respectant pas le format officiel (8 ou 11 caractères) pour les locataires","Metier","SELECT LENGTH(COM_BIC) AS LEN ,COM_BIC,PER.PER_NUM,LOC_CODE,PER_NOM,PER_PRENOM\n" +
                "FROM T_PERSONNE_PER PER\n" +
                "INNER JOIN T_LOCATAIRE_LOC LOC ON LOC.PER_NUM=PER.PER_NUM\n" +
                "INNER JOIN T_COMPTEBANCAIRE_COM COM ON COM.PER_NUM=PER.PER_NUM\n" +
                "WHERE COM_BIC <>'' AND COM_BIC IS NOT NULL\n" +
                "GROUP BY PER.PER_NUM\n" +
                "HAVING LEN <>8 AND LEN <>11","Lecture"));
        // REPLACE makes one pass from left to right, so a run of three spaces becomes two spaces.
        // Running the request again shortens it further.
        liste.add(new Requete("Enlever les doubles espaces des fiches personne","Permet de supprimer les doubles espaces dans les toutes les fiches personnes (Propriétaire, Locataires,Fournisseurs,Organismes etc.)","Metier","UPDATE T_PERSONNE_PER SET PER_NOM=REPLACE(PER_NOM, '  ', ' '),PER_PRENOM=REPLACE(PER_PRENOM, '  ', ' ');","Ecriture"));
        // Only touches the account with number 411200 and type 'A'.
        liste.add(new Requete("Réparer les comptes propriétaires", "Permet de remettre la coche 'locataire obligatoire' pour tous les comptes propriétaires.", "Compta", "UPDATE T_PLANCOMPTABLE_PCO SET PCO_LOCOBLIGATOIRE=1 WHERE PCO_NUMCOMPTEGENERAL='411200' AND PCO_TYPE='A'", "Ecriture"));

        return liste;
    }
}

/*
 * Describes one maintenance utility as a title, a description and a reflected Method, and builds
 * the fixed catalogue of these utilities. getListe looks up each utility's method by name on the
 * class of the MethodesUtilitaires instance. The catalogue only ties display text to a Method;
 * nothing here invokes it. Entries keep the order in which they are added. One failed lookup stops
 * the build and returns only the entries added before it.
 */
package fr.evlanex.app.maintenance;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.exception.EVLANEXException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class Utilitaire {

    /**
     * Title and description are plain text carried alongside the method; nothing in this class
     * reads them beyond the getters.
     */
    private String titre;
    private String description;
    /**
     * A Method holds no receiver. Invoking it needs an instance of the class it was found on,
     * unless the method is static. It takes no arguments, because every lookup below passes no
     * parameter types.
     */
    private Method methode;

    /**
     * Stores the three values exactly as given, without checking them.
     */
    public Utilitaire(String titre, String description, Method methode) {
        this.titre = titre;
        this.description = description;
        this.methode = methode;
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

    public Method getMethode() {
        return methode;
    }

    /**
     * Replaces only the reflected method. The title and description stay as they were, so they can
     * end up describing something else.
     */
    public void setMethode(Method methode) {
        this.methode = methode;
    }

    /**
     * Builds a new mutable list on every call, repeating all the reflective lookups each time.
     */
    public static List<Utilitaire> getListe() {
        List<Utilitaire> liste = new ArrayList<>();
        // A single try covers every lookup. getMethod throws when no public method with that exact
        // name and no parameters exists, and that ends the build at that entry.
        try {
            // Names are matched exactly and case-sensitively, so "RAZ" must be declared with that
            // spelling. getMethod also finds public methods inherited from a superclass.
            liste.add(new Utilitaire("Remise à zero Compta et Métier", "Supprime tout sauf les fiches", 
                    MethodesUtilitaires.getInstance().getClass().getMethod("RAZ")));
            liste.add(new Utilitaire("Mise à jour des chemins des dossiers",
                    "Met à jour les champs 'dossiers' des fiches proprietaires/lots/locataires", 
                    MethodesUtilitaires.getInstance().getClass().getMethod("majCheminsDossiers")));
            liste.add(new Utilitaire("Fiche locataire : données quittancement = coordonnées",
                    "Copie les informations de l'onglet 'coordonnées' dans l'onglet 'quittancement'",
                    MethodesUtilitaires.getInstance().getClass().getMethod("recopierFicheInfo")));
            liste.add(new Utilitaire("Mise à jour de la validation des règlements en fonction de la compta",
                    "Met à jour le champ REG_DATEBORDEREAUVALIDE en fonction de l'écriture comptable",
                    MethodesUtilitaires.getInstance().getClass().getMethod("majDateValidationReglement")));
            liste.add(new Utilitaire("Migration reddition",
                    "Permet de bloquer les éléments déjà passé dans les redditions",
                    MethodesUtilitaires.getInstance().getClass().getMethod("migrationReddition")));
            liste.add(new Utilitaire("Vérification écritures des appels",
                    "Permet de créer les écritures d'appels associés aux quittances sans écriture",
                    MethodesUtilitaires.getInstance().getClass().getMethod("checkQuittanceEcriture")));
            // getInstance is called again for each entry only to reach its runtime class through
            // getClass. The Method found does not keep that object.
            liste.add(new Utilitaire("Corruption de base ",
                    "Tentative de réparation d'une base de données corrompue", MethodesUtilitaires.getInstance().getClass()
                            .getMethod("corruptionBase")));
            liste.add(new Utilitaire("Réparer plan comptable", "Re-créé comptes du plan comptable et modifie numéro de comptes auxiliaires trop courts et re-génère codes pour pour les fournisseurs, assureurs, propriétaires, locataires", MethodesUtilitaires.getInstance()
                    .getClass().getMethod("reCreerComptes")));
            liste.add(new Utilitaire("Absence de comptabilité pour un locataire",
                    "Permet de supprimer les personnes en doublon sur un plan comptable",
                    MethodesUtilitaires.getInstance().getClass().getMethod("absenceCompta")));
            liste.add(new Utilitaire("Supprimer ligne préparation assurance",
                    "Permet de supprimer les lignes préparation assurance en fonction d'un locataire et d'un appel",
                    MethodesUtilitaires.getInstance().getClass().getMethod("suppLigneAssurance")));
            liste.add(new Utilitaire("Afficher Lot(s) avec matrice vide",
                    "Permet d'afficher les code(s) lot des lots n'ayant pas de ligne matrice",
                    MethodesUtilitaires.getInstance().getClass().getMethod("lotMatVide")));
            liste.add(new Utilitaire("Supprimer les cautionnaires vides",
                    "Supprime les fiches cautionnaire vides", MethodesUtilitaires.getInstance()
                    .getClass().getMethod("supprimerCautionnaires")));
            liste.add(new Utilitaire("Recréer les comptes bancaires inexistants pour les personnes",
                    "Permet de recréer les comptes bancaires pour les personnes n'en ayant pas",
                    MethodesUtilitaires.getInstance().getClass().getMethod("reCreerComptesBancaires")));
            liste.add(new Utilitaire("Recréer les lignes descriptif standard pour tous les  lots",
                    "Recrée les descriptifs standards pour chacun des lots", MethodesUtilitaires
                            .getInstance().getClass().getMethod("creerLignesDescStand")));
            // Worked case: with no public suppRegLoc, this lookup would throw. The 14 entries
            // added before it would be returned, and this entry and the 19 after it would be
            // missing.
            liste.add(new Utilitaire("Suppression de règlements",
                    "Suppression de règlement avec choix du locataire et du règlement",
                    MethodesUtilitaires.getInstance().getClass().getMethod("suppRegLoc")));
            liste.add(new Utilitaire("Suppression de proprietaire",
                    "Suppression de proprietaire",
                    MethodesUtilitaires.getInstance().getClass().getMethod("suppProprietaire")));
            liste.add(new Utilitaire("Suppression de locataire",
                    "Suppression de locataire",
                    MethodesUtilitaires.getInstance().getClass().getMethod("suppLocataire")));
            liste.add(new Utilitaire("Suppression de lot",
                    "Suppression de lot",
                    MethodesUtilitaires.getInstance().getClass().getMethod("suppLot")));
            liste.add(new Utilitaire("Recréer les mandats",
                    "Permet de recréer les mandats pour les lots n'en ayant pas",
                    MethodesUtilitaires.getInstance().getClass().getMethod("reCreerMandat")));
            liste.add(new Utilitaire("Mettre à jour les types paiement des indivisaires",
                    "Met à jour les types paiement des indivisaires avec celui du propriétaire principal",
                    MethodesUtilitaires.getInstance().getClass().getMethod("updateTypePaiementIndivisaires")));
            liste.add(new Utilitaire("Correction des écarts compta/reddition",
                    "Corrige les écarts de moins de 0.10 cts en compta/reddition",
                    MethodesUtilitaires.getInstance().getClass().getMethod("correctionEcartsComptaReddition")));
            liste.add(new Utilitaire("Ajout des champs export tiers",
                    "Ajout des champs export tiers dans la fiche d'un lot.",
                    MethodesUtilitaires.getInstance().getClass().getMethod("exportTier")));
            liste.add(new Utilitaire("Importer fichier Fec",
                    "Permet d'importer le fichier des écritures comptables dans une nouvelle société",
                    MethodesUtilitaires.getInstance().getClass().getMethod("importFichierFec")));
            liste.add(new Utilitaire("Réparer les redditions juillet a novembre 2017",
                    "Corrige la rubrique liée aux lignes redditions puis les redditions de juillet a novembre 2017",
                    MethodesUtilitaires.getInstance().getClass().getMethod("rubriquesRedditions")));
            liste.add(new Utilitaire("Vérifier appels reglés ou non",
                    "Utilitaire qui vérifie si tous les appels sont vraiment reglés ou non et les modifie",
                    MethodesUtilitaires.getInstance().getClass().getMethod("appelsRegles")));
            // The method name string is the only link to the code that runs. Changing its spelling
            // here or in MethodesUtilitaires breaks this entry and drops every later one.
            liste.add(new Utilitaire("Supprimer rapprochement bancaire",
                    "Permet de supprimer un rapprochement bancaire",
                    MethodesUtilitaires.getInstance().getClass().getMethod("supprimerRappro")));
            liste.add(new Utilitaire("Refaire comptabilité des règlements",
                    "Permet de re-créer la comptabilité des règlements si celle-ci est manquante",
                    MethodesUtilitaires.getInstance().getClass().getMethod("recreerComptaReg")));
            liste.add(new Utilitaire("Refaire comptabilité des redditions",
                    "Permet de re-créer la comptabilité des redditions si celle-ci est manquante",
                    MethodesUtilitaires.getInstance().getClass().getMethod("recreerComptaRed")));
            liste.add(new Utilitaire("Supprimer reddition",
                    "Permet de supprimer une ou plusieurs redditions",
                    MethodesUtilitaires.getInstance().getClass().getMethod("suppReddition")));
            liste.add(new Utilitaire("Supprimer Préparation Assurance",
                    "Permet de supprimer une ou plusieurs Préparation Assurance",
                    MethodesUtilitaires.getInstance().getClass().getMethod("supprimerPreparationAssurance")));
            liste.add(new Utilitaire("Réaffecter Dépot de garantie en fiche locataire",
                    "Permet de réaffecter les bonnes valeurs de dépôt de garantie dans les fiches locataires",
                    MethodesUtilitaires.getInstance().getClass().getMethod("updateDGReverse")));
            liste.add(new Utilitaire("Création dossiers publipostage",
                    "Permet de créer les dossiers de publipostage Propriétaires,Lots,Locataires",
                    MethodesUtilitaires.getInstance().getClass().getMethod("creerDossierPublipostageLocataire")));
            liste.add(new Utilitaire("Gérer préparation virement organisme",
                    "Permet de dé-valider, supprimer une préparation virement organisme (et ses virements)",
                    MethodesUtilitaires.getInstance().getClass().getMethod("gererPrepaVirementOrg")));
            // Last entry: when all 34 lookups succeed, the list holds 34 utilities in this order.
            liste.add(new Utilitaire("Refaire compta d'une préparation d'assurance",
                    "Permet de sélectionner et de re-faire la compta d'une préparation assurance",
                    MethodesUtilitaires.getInstance().getClass().getMethod("refaireComptaPrepaAss")));
        } catch (Exception e) {
            // Wraps the lookup failure together with a message saying the list could not be
            // loaded.
            EVLANEXException ex = new EVLANEXException("Impossible de charger la liste des utilitaires", e);
            // The error is shown rather than rethrown here, so the caller simply receives a
            // shorter list.
            ExceptionManager.showException(ex);
        }
        // Returned in both outcomes: complete after success, cut short after a failed lookup, and
        // empty if the very first lookup fails.
        return liste;
    }
}

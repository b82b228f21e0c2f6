-- Base Application (partagee par le serveur) : utilisateurs, rangs et droits, options, textes,
-- versions, champs de fusion, historique, tuiles de l'accueil et onglets ouverts.

CREATE TABLE T_RANG_RAN (
    RAN_NUM INT AUTO_INCREMENT PRIMARY KEY,
    RAN_LIBELLE VARCHAR(255)
);

CREATE TABLE T_DROIT_DRO (
    DRO_NUM INT AUTO_INCREMENT PRIMARY KEY,
    DRO_LIBELLE VARCHAR(255)
);

CREATE TABLE T_RANGDROIT_RAD (
    RAN_NUM INT NOT NULL,
    DRO_NUM INT NOT NULL,
    PRIMARY KEY (RAN_NUM, DRO_NUM),
    FOREIGN KEY (RAN_NUM) REFERENCES T_RANG_RAN (RAN_NUM),
    FOREIGN KEY (DRO_NUM) REFERENCES T_DROIT_DRO (DRO_NUM)
);

CREATE TABLE T_UTILISATEUR_UTI (
    UTI_NUM INT AUTO_INCREMENT PRIMARY KEY,
    UTI_NOM VARCHAR(255),
    UTI_PRENOM VARCHAR(255),
    UTI_IDENTIFIANT VARCHAR(255) NOT NULL,
    UTI_MDP VARCHAR(255),
    UTI_MAIL VARCHAR(255),
    UTI_MDPMAIL VARCHAR(255),
    UTI_ISCONNECTED BOOLEAN DEFAULT FALSE NOT NULL,
    UTI_IP VARCHAR(255),
    UTI_SESSION VARCHAR(255),
    RAN_NUM INT NOT NULL,
    UTI_DERNIERESOCIETECONNECTEE INT DEFAULT 0 NOT NULL,
    UTI_DERNIEREAGENCECONNECTEE INT DEFAULT 1 NOT NULL,
    FOREIGN KEY (RAN_NUM) REFERENCES T_RANG_RAN (RAN_NUM)
);

CREATE TABLE T_OPTION_OPT (
    OPT_NUM INT AUTO_INCREMENT PRIMARY KEY,
    OPT_LIBELLE VARCHAR(255) NOT NULL,
    OPT_ACTIVE BOOLEAN DEFAULT FALSE NOT NULL
);

CREATE TABLE T_TYPETEXTE_TTT (
    TTT_NUM INT AUTO_INCREMENT PRIMARY KEY,
    TTT_LIBELLE VARCHAR(255) NOT NULL
);

CREATE TABLE T_TEXTE_TXT (
    TXT_NUM INT AUTO_INCREMENT PRIMARY KEY,
    TXT_TEXTE VARCHAR,
    TTT_NUM INT NOT NULL,
    FOREIGN KEY (TTT_NUM) REFERENCES T_TYPETEXTE_TTT (TTT_NUM)
);

CREATE TABLE T_GROUPECHAMPDEFUSION_GCF (
    GCF_NUM INT AUTO_INCREMENT PRIMARY KEY,
    GCF_LIBELLE VARCHAR(255) NOT NULL,
    GCF_CLASSE VARCHAR(255) NOT NULL
);

CREATE TABLE T_CHAMPDEFUSION_CDF (
    CDF_NUM INT AUTO_INCREMENT PRIMARY KEY,
    CDF_LIBELLE VARCHAR(255) NOT NULL,
    CDF_DESCRIPTION VARCHAR(4000),
    CDF_METHODE VARCHAR(255),
    GCF_NUM INT NOT NULL,
    FOREIGN KEY (GCF_NUM) REFERENCES T_GROUPECHAMPDEFUSION_GCF (GCF_NUM)
);

-- Groupes de champs de fusion proposes pour chaque type de texte
CREATE TABLE T_TYPETEXTEGROUPE_TTG (
    TTT_NUM INT NOT NULL,
    GCF_NUM INT NOT NULL,
    PRIMARY KEY (TTT_NUM, GCF_NUM),
    FOREIGN KEY (TTT_NUM) REFERENCES T_TYPETEXTE_TTT (TTT_NUM),
    FOREIGN KEY (GCF_NUM) REFERENCES T_GROUPECHAMPDEFUSION_GCF (GCF_NUM)
);

CREATE TABLE T_VERSION_VER (
    VER_NUM INT AUTO_INCREMENT PRIMARY KEY,
    VER_NUMVERSION VARCHAR(50) NOT NULL,
    VER_DATE DATE
);

CREATE TABLE T_NOTEVERSION_NVE (
    NVE_NUM INT AUTO_INCREMENT PRIMARY KEY,
    NVE_LIBELLE VARCHAR(4000),
    NVE_NOUVEAUTE BOOLEAN DEFAULT FALSE NOT NULL,
    VER_NUM INT NOT NULL,
    FOREIGN KEY (VER_NUM) REFERENCES T_VERSION_VER (VER_NUM)
);

CREATE TABLE T_HISTORIQUE_HIS (
    HIS_NUM INT AUTO_INCREMENT PRIMARY KEY,
    HIS_DATECREATION DATE,
    UTI_NUM INT
);

CREATE TABLE T_LIGNEHISTORIQUE_LHI (
    LHI_NUM INT AUTO_INCREMENT PRIMARY KEY,
    LHI_ACTION VARCHAR(255),
    LHI_TABLE VARCHAR(255),
    LHI_IDOBJET VARCHAR(255),
    LHI_CONTENU VARCHAR,
    LHI_DATE TIMESTAMP,
    HIS_NUM INT
);

CREATE TABLE T_FONCTION_FON (
    FON_NUM INT AUTO_INCREMENT PRIMARY KEY,
    FON_LIB VARCHAR(255),
    FON_RETOUR VARCHAR(255)
);

CREATE TABLE T_TUILE_TUI (
    TUI_NUM INT AUTO_INCREMENT PRIMARY KEY,
    TUI_LIB VARCHAR(255),
    TUI_COULEUR VARCHAR(255),
    TUI_COULEURTEXTE VARCHAR(255),
    TUI_POS INT,
    UTI_NUM INT,
    GRO_NUM INT,
    FON_NUM INT
);

CREATE TABLE T_ONGLETOUVERT_ONO (
    ONO_LIBELLE VARCHAR(255),
    UTI_NUM INT,
    SOC_NUM INT
);

CREATE TABLE T_COMMUNEINSEE_CIN (
    CIN_CP VARCHAR(255),
    CIN_NOM VARCHAR(255)
);
CREATE INDEX I_COMMUNEINSEE_CP ON T_COMMUNEINSEE_CIN (CIN_CP);

-- Rangs : les numeros sont ceux que teste la barre laterale (gestionRang)
INSERT INTO T_RANG_RAN (RAN_NUM, RAN_LIBELLE) VALUES (1, 'ADB');
INSERT INTO T_RANG_RAN (RAN_NUM, RAN_LIBELLE) VALUES (2, 'Utilisateur');
INSERT INTO T_RANG_RAN (RAN_NUM, RAN_LIBELLE) VALUES (3, 'Consultation');
INSERT INTO T_RANG_RAN (RAN_NUM, RAN_LIBELLE) VALUES (4, 'Compta');
INSERT INTO T_RANG_RAN (RAN_NUM, RAN_LIBELLE) VALUES (6, 'Débloqueur');
INSERT INTO T_RANG_RAN (RAN_NUM, RAN_LIBELLE) VALUES (7, 'Administrateur');

-- Droits : le libelle est celui que teste Utilisateur.isAllowed
INSERT INTO T_DROIT_DRO (DRO_NUM, DRO_LIBELLE) VALUES (1, 'Modification de la date des règlements');
INSERT INTO T_RANGDROIT_RAD (RAN_NUM, DRO_NUM) VALUES (1, 1);
INSERT INTO T_RANGDROIT_RAD (RAN_NUM, DRO_NUM) VALUES (4, 1);
INSERT INTO T_RANGDROIT_RAD (RAN_NUM, DRO_NUM) VALUES (7, 1);

-- Premier utilisateur (rang 1). Le mot de passe est compare en clair par UtilisateurDAO.isLoginOk.
INSERT INTO T_UTILISATEUR_UTI (UTI_NUM, UTI_NOM, UTI_PRENOM, UTI_IDENTIFIANT, UTI_MDP, RAN_NUM)
VALUES (1, 'Administrateur', '', 'admin', 'admin', 1);

-- Une option par constante de ListeOptions (le libelle est relu par ListeOptions.valueOf)
INSERT INTO T_OPTION_OPT (OPT_NUM, OPT_LIBELLE, OPT_ACTIVE) VALUES (1, 'MODULEFOURNISSEURS', FALSE);
INSERT INTO T_OPTION_OPT (OPT_NUM, OPT_LIBELLE, OPT_ACTIVE) VALUES (2, 'PRELEVEMENTSLOCATAIRE', FALSE);
INSERT INTO T_OPTION_OPT (OPT_NUM, OPT_LIBELLE, OPT_ACTIVE) VALUES (3, 'SAUVEGARDEFTP', FALSE);
INSERT INTO T_OPTION_OPT (OPT_NUM, OPT_LIBELLE, OPT_ACTIVE) VALUES (4, 'RESIDENCES', FALSE);
INSERT INTO T_OPTION_OPT (OPT_NUM, OPT_LIBELLE, OPT_ACTIVE) VALUES (5, 'FEC', FALSE);
INSERT INTO T_OPTION_OPT (OPT_NUM, OPT_LIBELLE, OPT_ACTIVE) VALUES (6, 'MODULESUIVI', FALSE);
INSERT INTO T_OPTION_OPT (OPT_NUM, OPT_LIBELLE, OPT_ACTIVE) VALUES (7, 'EXPORTTIERS', FALSE);
INSERT INTO T_OPTION_OPT (OPT_NUM, OPT_LIBELLE, OPT_ACTIVE) VALUES (8, 'PARTENARIATASSURANCE', FALSE);
INSERT INTO T_OPTION_OPT (OPT_NUM, OPT_LIBELLE, OPT_ACTIVE) VALUES (9, 'MULTI_AGENCES', FALSE);
INSERT INTO T_OPTION_OPT (OPT_NUM, OPT_LIBELLE, OPT_ACTIVE) VALUES (10, 'ADB_CLOUD', FALSE);

-- Types de texte demandes par TexteDAO.getTexteByType, et un texte par type : le code lit chaque
-- texte par le numero de son type (mail 1, regularisations 2 et 3, revision 4, revenus fonciers
-- 5 et 6, impayes 7, reddition 9, avis et quittances 10 a 12, mailings 13 et 14, ordures
-- menageres 15, factures 16) et l'ecran Texte par defaut ne fait que les modifier.
INSERT INTO T_TYPETEXTE_TTT (TTT_NUM, TTT_LIBELLE) VALUES (1, 'Mail');
INSERT INTO T_TYPETEXTE_TTT (TTT_NUM, TTT_LIBELLE) VALUES (2, 'Régularisation de charges (crédit)');
INSERT INTO T_TYPETEXTE_TTT (TTT_NUM, TTT_LIBELLE) VALUES (3, 'Régularisation de charges (débit)');
INSERT INTO T_TYPETEXTE_TTT (TTT_NUM, TTT_LIBELLE) VALUES (4, 'Révision de loyer');
INSERT INTO T_TYPETEXTE_TTT (TTT_NUM, TTT_LIBELLE) VALUES (5, 'Revenus fonciers');
INSERT INTO T_TYPETEXTE_TTT (TTT_NUM, TTT_LIBELLE) VALUES (6, 'Revenus fonciers (2072)');
INSERT INTO T_TYPETEXTE_TTT (TTT_NUM, TTT_LIBELLE) VALUES (7, 'Loyers impayés');
INSERT INTO T_TYPETEXTE_TTT (TTT_NUM, TTT_LIBELLE) VALUES (9, 'Reddition');
INSERT INTO T_TYPETEXTE_TTT (TTT_NUM, TTT_LIBELLE) VALUES (10, 'Avis d''échéance');
INSERT INTO T_TYPETEXTE_TTT (TTT_NUM, TTT_LIBELLE) VALUES (11, 'Quittance');
INSERT INTO T_TYPETEXTE_TTT (TTT_NUM, TTT_LIBELLE) VALUES (12, 'Avis / Quittance');
INSERT INTO T_TYPETEXTE_TTT (TTT_NUM, TTT_LIBELLE) VALUES (13, 'Mailing locataires');
INSERT INTO T_TYPETEXTE_TTT (TTT_NUM, TTT_LIBELLE) VALUES (14, 'Mailing propriétaires');
INSERT INTO T_TYPETEXTE_TTT (TTT_NUM, TTT_LIBELLE) VALUES (15, 'Taxe d''ordures ménagères');
INSERT INTO T_TYPETEXTE_TTT (TTT_NUM, TTT_LIBELLE) VALUES (16, 'Facture fournisseur');

INSERT INTO T_TEXTE_TXT (TTT_NUM, TXT_TEXTE) VALUES (1, '<p>Bonjour,</p><p>Cordialement.</p>');
INSERT INTO T_TEXTE_TXT (TTT_NUM, TXT_TEXTE) VALUES (2, '<p>Bonjour,</p><p>Veuillez trouver ci-joint votre régularisation de charges, en votre faveur.</p><p>Cordialement.</p>');
INSERT INTO T_TEXTE_TXT (TTT_NUM, TXT_TEXTE) VALUES (3, '<p>Bonjour,</p><p>Veuillez trouver ci-joint votre régularisation de charges.</p><p>Cordialement.</p>');
INSERT INTO T_TEXTE_TXT (TTT_NUM, TXT_TEXTE) VALUES (4, '<p>Bonjour,</p><p>Veuillez trouver ci-joint la révision de votre loyer.</p><p>Cordialement.</p>');
INSERT INTO T_TEXTE_TXT (TTT_NUM, TXT_TEXTE) VALUES (5, '<p>Bonjour,</p><p>Veuillez trouver ci-joint le récapitulatif de vos revenus fonciers.</p><p>Cordialement.</p>');
INSERT INTO T_TEXTE_TXT (TTT_NUM, TXT_TEXTE) VALUES (6, '<p>Bonjour,</p><p>Veuillez trouver ci-joint le récapitulatif de vos revenus fonciers (déclaration 2072).</p><p>Cordialement.</p>');
INSERT INTO T_TEXTE_TXT (TTT_NUM, TXT_TEXTE) VALUES (7, '<p>Bonjour,</p><p>Sauf erreur de notre part, votre compte présente un solde impayé.</p><p>Cordialement.</p>');
INSERT INTO T_TEXTE_TXT (TTT_NUM, TXT_TEXTE) VALUES (9, '<p>Bonjour,</p><p>Veuillez trouver ci-joint votre compte rendu de gestion.</p><p>Cordialement.</p>');
INSERT INTO T_TEXTE_TXT (TTT_NUM, TXT_TEXTE) VALUES (10, '<p>Bonjour,</p><p>Veuillez trouver ci-joint votre avis d''échéance.</p><p>Cordialement.</p>');
INSERT INTO T_TEXTE_TXT (TTT_NUM, TXT_TEXTE) VALUES (11, '<p>Bonjour,</p><p>Veuillez trouver ci-joint votre quittance.</p><p>Cordialement.</p>');
INSERT INTO T_TEXTE_TXT (TTT_NUM, TXT_TEXTE) VALUES (12, '<p>Bonjour,</p><p>Veuillez trouver ci-joint votre avis d''échéance et votre quittance.</p><p>Cordialement.</p>');
INSERT INTO T_TEXTE_TXT (TTT_NUM, TXT_TEXTE) VALUES (13, '<p>Bonjour,</p><p>Cordialement.</p>');
INSERT INTO T_TEXTE_TXT (TTT_NUM, TXT_TEXTE) VALUES (14, '<p>Bonjour,</p><p>Cordialement.</p>');
INSERT INTO T_TEXTE_TXT (TTT_NUM, TXT_TEXTE) VALUES (15, '<p>Bonjour,</p><p>Veuillez trouver ci-joint le détail de la taxe d''ordures ménagères.</p><p>Cordialement.</p>');
INSERT INTO T_TEXTE_TXT (TTT_NUM, TXT_TEXTE) VALUES (16, '<p>Bonjour,</p><p>Veuillez trouver ci-joint le règlement de votre facture.</p><p>Cordialement.</p>');

-- Groupes de champs de fusion : la classe des objets que les ecrans donnent a la fusion (TypeTexte.setObjets)
INSERT INTO T_GROUPECHAMPDEFUSION_GCF (GCF_NUM, GCF_LIBELLE, GCF_CLASSE) VALUES (1, 'Locataire', 'fr.evlanex.gestion.locataire.Locataire');
INSERT INTO T_GROUPECHAMPDEFUSION_GCF (GCF_NUM, GCF_LIBELLE, GCF_CLASSE) VALUES (2, 'Propriétaire', 'fr.evlanex.gestion.proprietaire.Proprietaire');
INSERT INTO T_GROUPECHAMPDEFUSION_GCF (GCF_NUM, GCF_LIBELLE, GCF_CLASSE) VALUES (3, 'Lot', 'fr.evlanex.gestion.lot.Lot');
INSERT INTO T_GROUPECHAMPDEFUSION_GCF (GCF_NUM, GCF_LIBELLE, GCF_CLASSE) VALUES (4, 'Société', 'fr.evlanex.gestion.societe.Societe');
INSERT INTO T_GROUPECHAMPDEFUSION_GCF (GCF_NUM, GCF_LIBELLE, GCF_CLASSE) VALUES (5, 'Agence', 'fr.evlanex.gestion.agence.Agence');
INSERT INTO T_GROUPECHAMPDEFUSION_GCF (GCF_NUM, GCF_LIBELLE, GCF_CLASSE) VALUES (6, 'Utilisateur', 'fr.evlanex.app.utilisateur.Utilisateur');
INSERT INTO T_GROUPECHAMPDEFUSION_GCF (GCF_NUM, GCF_LIBELLE, GCF_CLASSE) VALUES (7, 'Fournisseur', 'fr.evlanex.gestion.fournisseur.Fournisseur');

-- Champs de fusion : le libelle ecrit dans le texte, remplace par la valeur de la methode sur l'objet du groupe
INSERT INTO T_CHAMPDEFUSION_CDF (GCF_NUM, CDF_LIBELLE, CDF_DESCRIPTION, CDF_METHODE) VALUES
(1, '[Code locataire]', 'Code du locataire', 'getCode'),
(1, '[Civilité locataire]', 'Civilité du locataire', 'getQualite.getLibLong'),
(1, '[Nom locataire]', 'Nom du locataire', 'getNom'),
(1, '[Prénom locataire]', 'Prénom du locataire', 'getPrenom'),
(1, '[Adresse 1 locataire]', 'Adresse du locataire (ligne 1)', 'getAdresse1'),
(1, '[Adresse 2 locataire]', 'Adresse du locataire (ligne 2)', 'getAdresse2'),
(1, '[Adresse 3 locataire]', 'Adresse du locataire (ligne 3)', 'getAdresse3'),
(1, '[Code postal locataire]', 'Code postal du locataire', 'getCP'),
(1, '[Ville locataire]', 'Ville du locataire', 'getVille'),
(1, '[Téléphone locataire]', 'Premier téléphone du locataire', 'getTel1'),
(1, '[Email locataire]', 'Premier email du locataire', 'getEmail1'),
(2, '[Code propriétaire]', 'Code du propriétaire', 'getCode'),
(2, '[Civilité propriétaire]', 'Civilité du propriétaire', 'getQualite.getLibLong'),
(2, '[Nom propriétaire]', 'Nom du propriétaire', 'getNom'),
(2, '[Prénom propriétaire]', 'Prénom du propriétaire', 'getPrenom'),
(2, '[Adresse 1 propriétaire]', 'Adresse du propriétaire (ligne 1)', 'getAdresse1'),
(2, '[Adresse 2 propriétaire]', 'Adresse du propriétaire (ligne 2)', 'getAdresse2'),
(2, '[Adresse 3 propriétaire]', 'Adresse du propriétaire (ligne 3)', 'getAdresse3'),
(2, '[Code postal propriétaire]', 'Code postal du propriétaire', 'getCP'),
(2, '[Ville propriétaire]', 'Ville du propriétaire', 'getVille'),
(2, '[Téléphone propriétaire]', 'Premier téléphone du propriétaire', 'getTel1'),
(2, '[Email propriétaire]', 'Premier email du propriétaire', 'getEmail1'),
(3, '[Code lot]', 'Code du lot', 'getCode'),
(3, '[Type de lot]', 'Type du lot', 'getLeTypeLot.getLib'),
(3, '[Adresse 1 lot]', 'Adresse du lot (ligne 1)', 'getAdresse1'),
(3, '[Adresse 2 lot]', 'Adresse du lot (ligne 2)', 'getAdresse2'),
(3, '[Adresse 3 lot]', 'Adresse du lot (ligne 3)', 'getAdresse3'),
(3, '[Code postal lot]', 'Code postal du lot', 'getCP'),
(3, '[Ville lot]', 'Ville du lot', 'getVille'),
(4, '[Raison sociale société]', 'Raison sociale de la société', 'getRaisonSociale'),
(4, '[Adresse 1 société]', 'Adresse de la société (ligne 1)', 'getAdresse1'),
(4, '[Adresse 2 société]', 'Adresse de la société (ligne 2)', 'getAdresse2'),
(4, '[Adresse 3 société]', 'Adresse de la société (ligne 3)', 'getAdresse3'),
(4, '[Code postal société]', 'Code postal de la société', 'getCP'),
(4, '[Ville société]', 'Ville de la société', 'getVille'),
(4, '[Téléphone société]', 'Téléphone de la société', 'getTelephone'),
(4, '[Site web société]', 'Site web de la société', 'getSiteWeb'),
(4, '[SIREN société]', 'Numéro SIREN de la société', 'getSiren'),
(5, '[Raison sociale agence]', 'Raison sociale de l''agence', 'getRaisonSociale'),
(5, '[Adresse 1 agence]', 'Adresse de l''agence (ligne 1)', 'getAdresse1'),
(5, '[Adresse 2 agence]', 'Adresse de l''agence (ligne 2)', 'getAdresse2'),
(5, '[Adresse 3 agence]', 'Adresse de l''agence (ligne 3)', 'getAdresse3'),
(5, '[Code postal agence]', 'Code postal de l''agence', 'getCP'),
(5, '[Ville agence]', 'Ville de l''agence', 'getVille'),
(5, '[Téléphone agence]', 'Téléphone de l''agence', 'getTelephone'),
(5, '[Email agence]', 'Email de l''agence', 'getMail'),
(5, '[Site web agence]', 'Site web de l''agence', 'getSiteWeb'),
(6, '[Nom utilisateur]', 'Nom de l''utilisateur connecté', 'getNom'),
(6, '[Prénom utilisateur]', 'Prénom de l''utilisateur connecté', 'getPrenom'),
(6, '[Email utilisateur]', 'Email de l''utilisateur connecté', 'getMail'),
(7, '[Code fournisseur]', 'Code du fournisseur', 'getCode'),
(7, '[Nom fournisseur]', 'Nom du fournisseur', 'getNom'),
(7, '[Prénom fournisseur]', 'Prénom du fournisseur', 'getPrenom'),
(7, '[Contact fournisseur]', 'Contact chez le fournisseur', 'getContact'),
(7, '[Adresse 1 fournisseur]', 'Adresse du fournisseur (ligne 1)', 'getAdresse1'),
(7, '[Code postal fournisseur]', 'Code postal du fournisseur', 'getCP'),
(7, '[Ville fournisseur]', 'Ville du fournisseur', 'getVille'),
(7, '[Email fournisseur]', 'Premier email du fournisseur', 'getEmail1');

-- Groupes proposes par type de texte, d'apres les objets que donne l'ecran qui fusionne ce type
-- (le mail recoit l'agence et l'utilisateur ; la societe n'y est pas liee car l'agence, sous-classe de Societe, la remplacerait)
INSERT INTO T_TYPETEXTEGROUPE_TTG (TTT_NUM, GCF_NUM) VALUES
(1, 5), (1, 6),
(2, 1), (2, 3),
(3, 1), (3, 3),
(4, 1),
(5, 2),
(6, 2),
(7, 1), (7, 5),
(9, 2),
(10, 1), (10, 3),
(11, 1), (11, 3),
(12, 1), (12, 3),
(13, 1), (13, 2), (13, 3), (13, 4),
(14, 2), (14, 4),
(15, 1), (15, 3), (15, 5),
(16, 7);

-- Fonctions des tuiles de l'accueil (numeros testes par AccueilController.chargementAffichageTuile)
INSERT INTO T_FONCTION_FON (FON_NUM, FON_LIB, FON_RETOUR) VALUES (1, 'Locataires en impayé', 'Nombre');
INSERT INTO T_FONCTION_FON (FON_NUM, FON_LIB, FON_RETOUR) VALUES (2, 'Loyers appelés du mois', 'Nombre');
INSERT INTO T_FONCTION_FON (FON_NUM, FON_LIB, FON_RETOUR) VALUES (3, 'Lots restants', 'Nombre');
INSERT INTO T_FONCTION_FON (FON_NUM, FON_LIB, FON_RETOUR) VALUES (4, 'Révisions du mois prochain', 'Nombre');
INSERT INTO T_FONCTION_FON (FON_NUM, FON_LIB, FON_RETOUR) VALUES (5, 'Attestations à échéance', 'Nombre');
INSERT INTO T_FONCTION_FON (FON_NUM, FON_LIB, FON_RETOUR) VALUES (6, 'Baux à terme', 'Nombre');
INSERT INTO T_FONCTION_FON (FON_NUM, FON_LIB, FON_RETOUR) VALUES (7, 'Impayés avec contrat', 'Nombre');
INSERT INTO T_FONCTION_FON (FON_NUM, FON_LIB, FON_RETOUR) VALUES (8, 'Impayés sans contrat', 'Nombre');

-- Base Compta d'une société : tables et données de référence.
-- Version 1 = version 1.0.000 posée comme base par MajGlobalController : Flyway l'exécute sur une
-- base vide et la saute sur une base qui a déjà ces tables (baselineOnMigrate).

CREATE TABLE T_CATEGORIECOMPTE_CCO (
    CCO_NUM INT AUTO_INCREMENT PRIMARY KEY,
    CCO_LIB VARCHAR(255)
);

CREATE TABLE T_CATEGORIEJOURNAL_CJO (
    CJO_NUM INT AUTO_INCREMENT PRIMARY KEY,
    CJO_LIB VARCHAR(255)
);

CREATE TABLE T_ECRITURECONTREPARTIE_ECC (
    ECC_NUM INT,
    ECR_NUM INT
);

CREATE TABLE T_ECRITURE_ECR (
    ECR_NUM INT AUTO_INCREMENT PRIMARY KEY,
    ECR_ACTION VARCHAR(255),
    ECR_DATEECRITURE DATE,
    ECR_DATESAISIE DATE,
    ECR_LETTRAGE VARCHAR(255),
    ECR_LIB VARCHAR(255),
    ECR_VALIDEEPAR INT,
    JOU_NUM INT
);

CREATE TABLE T_JOURNAL_JOU (
    JOU_NUM INT AUTO_INCREMENT PRIMARY KEY,
    JOU_CLEFRIB VARCHAR(255) DEFAULT '',
    JOU_CODE VARCHAR(255),
    JOU_CODEBANQUE VARCHAR(255) DEFAULT '',
    JOU_CODEBIC VARCHAR(255) DEFAULT '',
    JOU_CODEGUICHET VARCHAR(255) DEFAULT '',
    JOU_CODEIBAN VARCHAR(255) DEFAULT '',
    JOU_DOMICILIATIONBANQUE VARCHAR(255) DEFAULT '',
    JOU_IDENTIFIANTSEPA VARCHAR(255) DEFAULT '',
    JOU_JOURNALDEBANQUE BOOLEAN,
    JOU_LIB VARCHAR(255),
    JOU_NOLIAISONREDDITION BOOLEAN,
    JOU_NUMEROCOMPTE VARCHAR(255) DEFAULT '',
    JOU_REGLEMENTDIRECT BOOLEAN,
    JOU_SOCIETEEMETTRICE VARCHAR(255) DEFAULT '',
    JOU_TYPEPAIEMENT INT,
    PCO_NUM INT
);

CREATE TABLE T_LIAISONCATEGORIECOMPTE_LCC (
    CCO_NUM INT,
    LCC_FAVORI BOOLEAN,
    PCO_NUM INT
);

CREATE TABLE T_LIAISONCATEGORIEJOURNAL_LCJ (
    CJO_NUM INT,
    JOU_NUM INT,
    LCJ_FAVORI BOOLEAN
);

CREATE TABLE T_LIAISONCOMPTE_LCT (
    LCT_NUM INT,
    PCO_NUM INT
);

CREATE TABLE T_LIGNEECRITURE_LEC (
    LEC_NUM INT AUTO_INCREMENT PRIMARY KEY,
    ECR_NUM INT,
    LEC_CODELOCATAIRE VARCHAR(255),
    LEC_LETTRAGE VARCHAR(255),
    LEC_LIB VARCHAR(255),
    LEC_MONTANTCREDIT DECIMAL(15,2),
    LEC_MONTANTDEBIT DECIMAL(15,2),
    LEC_NUMEROCOPRO VARCHAR(255),
    LEC_VALIDEE VARCHAR(255),
    PCO_NUM INT,
    RAB_NUM INT
);

CREATE TABLE T_PLANCOMPTABLE_PCO (
    PCO_NUM INT AUTO_INCREMENT PRIMARY KEY,
    PCO_ACLOTURER BOOLEAN,
    PCO_ACTIF BOOLEAN,
    PCO_LIB VARCHAR(255),
    PCO_LOCOBLIGATOIRE BOOLEAN,
    PCO_NUMCOMPTEAUXILIAIRE VARCHAR(255),
    PCO_NUMCOMPTEGENERAL VARCHAR(255),
    PCO_NUMHT INT,
    PCO_NUMTVA INT,
    PCO_TYPE VARCHAR(255),
    PER_NUM INT
);

CREATE TABLE T_PREFIXE_PRE (
    PRE_NUM INT AUTO_INCREMENT PRIMARY KEY,
    PRE_CODE VARCHAR(255),
    PRE_LIBELLE VARCHAR(255)
);

CREATE TABLE T_RAPPROCHEMENTBANCAIRE_RAB (
    RAB_NUM INT AUTO_INCREMENT PRIMARY KEY,
    PCO_NUM INT,
    RAB_COMMENTAIRE VARCHAR(4000),
    RAB_DATEDEBUT DATE,
    RAB_DATEFIN DATE,
    RAB_DATEVALIDATION DATE
);

CREATE TABLE T_RUBLIEESCOMPTA_RLC (
    LEC_NUM INT,
    RLC_LIB VARCHAR(255),
    RLC_NUM INT
);

-- Plan comptable. Les comptes généraux portent l'auxiliaire '00000000'. 411200 centralise les
-- propriétaires (auxiliaires '0000' + code), 418000 les locataires (auxiliaire = code locataire),
-- 401000 les fournisseurs et assureurs. Les comptes inactifs sont ceux que le mode huissier active.
-- 165000 et 467100 (sommes conservées par locataire) exigent le code du locataire sur chaque ligne.
-- Aucun compte n'est à clôturer d'avance : la clôture quotidienne les ajoute avec leurs comptes HT et TVA.
INSERT INTO T_PLANCOMPTABLE_PCO (PCO_NUM, PCO_NUMCOMPTEGENERAL, PCO_NUMCOMPTEAUXILIAIRE, PCO_TYPE, PCO_LIB, PCO_LOCOBLIGATOIRE, PCO_ACTIF, PCO_ACLOTURER, PER_NUM) VALUES
(1, '411200', '00000000', 'C', 'Comptes propriétaires', FALSE, TRUE, FALSE, 0),
(2, '418000', '00000000', 'C', 'Comptes locataires', FALSE, TRUE, FALSE, 0),
(3, '401000', '00000000', 'C', 'Comptes fournisseurs', FALSE, TRUE, FALSE, 0),
(4, '512000', '00000000', 'G', 'Banque', FALSE, TRUE, FALSE, 0),
(5, '419100', '00000000', 'G', 'Trop-perçus locataires', FALSE, TRUE, FALSE, 0),
(6, '418100', '00000000', 'G', 'Quittances à recouvrer', FALSE, TRUE, FALSE, 0),
(7, '165000', '00000000', 'G', 'Dépôts de garantie conservés', TRUE, TRUE, FALSE, 0),
(8, '467100', '00000000', 'G', 'Charges gardées', TRUE, TRUE, FALSE, 0),
(9, '467200', '00000000', 'G', 'Validation de reddition négative', FALSE, TRUE, FALSE, 0),
(10, '471000', '00000000', 'G', 'Compte d''attente', FALSE, TRUE, FALSE, 0),
(11, '706100', '00000000', 'G', 'Honoraires de gestion', FALSE, TRUE, FALSE, 0),
(12, '616100', '00000000', 'G', 'Assurance propriétaire non occupant', FALSE, TRUE, FALSE, 0),
(13, '706200', '00000000', 'G', 'Honoraires assurances', FALSE, TRUE, FALSE, 0),
(14, '455000', '00000000', 'G', 'Compte office', FALSE, TRUE, FALSE, 0),
(15, '580000', '00000000', 'G', 'Mouvements de fonds', FALSE, TRUE, FALSE, 0),
(16, '627000', '00000000', 'G', 'Frais bancaires', FALSE, TRUE, FALSE, 0),
(17, '706300', '00000000', 'G', 'Frais administratifs', FALSE, TRUE, FALSE, 0),
(18, '445710', '00000000', 'G', 'TVA collectée sur honoraires', FALSE, TRUE, FALSE, 0),
(19, '530000', '00000000', 'G', 'Caisse', FALSE, TRUE, FALSE, 0),
(20, '545000', '00000000', 'G', 'Compte séquestre', FALSE, FALSE, FALSE, 0),
(21, '467300', '00000000', 'G', 'Fonds reçus pour le compte de tiers', FALSE, FALSE, FALSE, 0);

-- Catégories de comptes : CCO_NUM = valeur de ListeCategorieCompte, favori LCC_FAVORI
INSERT INTO T_CATEGORIECOMPTE_CCO (CCO_NUM, CCO_LIB) VALUES
(1, 'Centralisateur locataire'),
(2, 'Trop perçu locataire'),
(3, 'Quittances à recouvrer'),
(4, 'Centralisateur propriétaire'),
(5, 'Général de banque'),
(6, 'Dépôt de garantie conservé'),
(7, 'Charges gardées'),
(8, 'Centralisateur fournisseur'),
(9, 'Validation reddition négative'),
(10, 'Compte d''attente'),
(11, 'Honoraires de gestion'),
(12, 'PNO'),
(13, 'Honoraires assurances'),
(14, 'Office'),
(15, 'Mouvements de fonds'),
(16, 'Frais bancaires'),
(17, 'Frais administratifs'),
(19, 'TVA sur honoraires');

INSERT INTO T_LIAISONCATEGORIECOMPTE_LCC (CCO_NUM, PCO_NUM, LCC_FAVORI) VALUES
(1, 2, TRUE), (2, 5, TRUE), (3, 6, TRUE), (4, 1, TRUE), (5, 4, TRUE), (6, 7, TRUE),
(7, 8, TRUE), (8, 3, TRUE), (9, 9, TRUE), (10, 10, TRUE), (11, 11, TRUE), (12, 12, TRUE),
(13, 13, TRUE), (14, 14, TRUE), (15, 15, TRUE), (16, 16, TRUE), (17, 17, TRUE), (19, 18, TRUE);

-- Listes de comptes de la situation (SituationController) : 1 propriétaires, 2 honoraires,
-- 3 attente, 4 banque
INSERT INTO T_LIAISONCOMPTE_LCT (LCT_NUM, PCO_NUM) VALUES
(1, 1), (2, 11), (2, 13), (2, 17), (3, 10), (4, 4);

-- Journaux par défaut, un par catégorie (CJO_NUM = valeur de ListeCategorieJournal) ; leurs
-- coordonnées bancaires restent vides ('') tant que l'écran Journaux ne les a pas saisies.
INSERT INTO T_JOURNAL_JOU (JOU_NUM, JOU_CODE, JOU_LIB, JOU_NOLIAISONREDDITION, JOU_REGLEMENTDIRECT, JOU_JOURNALDEBANQUE, JOU_TYPEPAIEMENT, PCO_NUM) VALUES
(1, 'QU', 'Quittances', FALSE, FALSE, FALSE, 0, NULL),
(2, 'TP', 'Trop perçus locataires', FALSE, FALSE, FALSE, 0, NULL),
(3, 'DG', 'Dépôts de garantie', FALSE, FALSE, FALSE, 0, NULL),
(4, 'CH', 'Charges', FALSE, FALSE, FALSE, 0, NULL),
(5, 'BQ', 'Banque', FALSE, FALSE, TRUE, 0, 4),
(6, 'CA', 'Caisse', FALSE, FALSE, TRUE, 3, 19),
(7, 'OF', 'Compte office', FALSE, FALSE, FALSE, 0, NULL),
(8, 'HO', 'Honoraires', FALSE, FALSE, FALSE, 0, NULL),
(9, 'FA', 'Frais administratifs', FALSE, FALSE, FALSE, 0, NULL),
(10, 'PN', 'PNO montants forfaitaires', FALSE, FALSE, FALSE, 0, NULL),
(11, 'AG', 'AGL', FALSE, FALSE, FALSE, 0, NULL),
(12, 'AV', 'Assurances vacance', FALSE, FALSE, FALSE, 0, NULL),
(13, 'OD', 'Opérations diverses', FALSE, FALSE, FALSE, 0, NULL),
(14, 'ES', 'Espèces', FALSE, FALSE, TRUE, 3, 19),
(15, 'AN', 'À nouveau', TRUE, FALSE, FALSE, 0, NULL);

INSERT INTO T_CATEGORIEJOURNAL_CJO (CJO_NUM, CJO_LIB) VALUES
(1, 'Quittances'), (2, 'Trop perçu locataire'), (3, 'Dépôt de garantie'), (4, 'Charges'),
(5, 'Banque par défaut'), (6, 'Caisse par défaut'), (7, 'Compte office'), (8, 'Honoraires'),
(9, 'Frais administratifs'), (10, 'PNO montants forfaitaires'), (11, 'AGL'),
(12, 'Assurances vacance'), (13, 'Opérations diverses'), (14, 'Espèces'), (15, 'À nouveau');

INSERT INTO T_LIAISONCATEGORIEJOURNAL_LCJ (CJO_NUM, JOU_NUM, LCJ_FAVORI) VALUES
(1, 1, TRUE), (2, 2, TRUE), (3, 3, TRUE), (4, 4, TRUE), (5, 5, TRUE), (6, 6, TRUE), (7, 7, TRUE),
(8, 8, TRUE), (9, 9, TRUE), (10, 10, TRUE), (11, 11, TRUE), (12, 12, TRUE), (13, 13, TRUE),
(14, 14, TRUE), (15, 15, TRUE);

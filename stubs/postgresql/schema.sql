-- Stand-in de la base PostgreSQL centrale de l'éditeur : les tables que le programme y lit et écrit
-- (IndiceDAO.majIndices, ClientDAO, DevisAssuranceDAO), sans lignes : les lignes sont des données
-- que l'utilisateur ou un test y met. Chargé par preparer.sh ; rejouable (IF NOT EXISTS).

-- Indices publiés, lus par IndiceDAO.majIndices avec des noms entre guillemets (majuscules gardées).
CREATE TABLE IF NOT EXISTS "T_INDICE_IND" (
    "IND_NUM" SERIAL PRIMARY KEY,
    "IND_ANNEE" INTEGER NOT NULL,
    "IND_TRIMESTRE" INTEGER NOT NULL,
    "IND_VALEUR" NUMERIC NOT NULL,
    "TPI_NUM" INTEGER NOT NULL  -- numéro du type d'indice de la société (T_TYPEINDICE_TPI)
);

-- Clients de l'éditeur, lus par ClientDAO (noms sans guillemets, donc en minuscules).
-- PER_IDAGENDA est comparé à une chaîne (setString) et lu par getInt : un texte de chiffres.
-- Les booléens sont lus par getString et comparés à "t" : NOT NULL.
CREATE TABLE IF NOT EXISTS T_PERSONNE_PER (
    PER_IDAGENDA VARCHAR(20) PRIMARY KEY,
    PER_MDP VARCHAR(255) NOT NULL,
    PER_NOM VARCHAR(255),
    PER_PRENOM VARCHAR(255),
    PER_SOCIETE VARCHAR(255),
    PER_LICENCE VARCHAR(255),
    PER_NBLOTS INTEGER NOT NULL DEFAULT 0,
    PER_VERSION VARCHAR(50),
    PER_TEL VARCHAR(50),
    PER_MAIL VARCHAR(255),
    PER_RECUPDONNEES BOOLEAN NOT NULL DEFAULT FALSE,
    PER_RESEAU BOOLEAN NOT NULL DEFAULT FALSE,
    PER_NBPOSTES INTEGER NOT NULL DEFAULT 0,
    PER_DEPLOIEMENT VARCHAR(255),
    PER_COMMENTAIRE TEXT,
    PER_SERVEUR BOOLEAN NOT NULL DEFAULT FALSE,
    PER_MAJ BOOLEAN NOT NULL DEFAULT FALSE,
    PER_ORIGINE VARCHAR(255),
    PER_ETATPERSO BOOLEAN NOT NULL DEFAULT FALSE,
    PER_TYPE VARCHAR(50),
    PER_MAIL2 VARCHAR(255),
    PER_MDPCLE VARCHAR(255)  -- mot de passe des sauvegardes chiffrées envoyées par FTP
);

-- Demandes de devis d'assurance, écrites par DevisAssuranceDAO ; la clé générée est la première colonne.
CREATE TABLE IF NOT EXISTS T_DEVISASSURANCE_DAS (
    DAS_NUM SERIAL PRIMARY KEY,
    DAS_SOCIETE VARCHAR(255),
    DAS_TYPEENVOI VARCHAR(255),
    DAS_DATEENVOI DATE
);

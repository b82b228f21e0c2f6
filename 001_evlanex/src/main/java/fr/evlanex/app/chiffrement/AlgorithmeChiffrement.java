package fr.evlanex.app.chiffrement;

/**
 * Algorithmes de chiffrement des fichiers envoyés (sauvegardes FTP).
 */
public enum AlgorithmeChiffrement {
    /** AES 256 bits en mode GCM, clé dérivée d'un mot de passe par PBKDF2. */
    AES("AES", "AES/GCM/NoPadding", ".aes");

    private final String algorithme;
    private final String transformation;
    private final String extension;

    AlgorithmeChiffrement(String algorithme, String transformation, String extension) {
        this.algorithme = algorithme;
        this.transformation = transformation;
        this.extension = extension;
    }

    public String getAlgorithme() {
        return algorithme;
    }

    public String getTransformation() {
        return transformation;
    }

    /** Extension ajoutée au nom du fichier chiffré. */
    public String getExtension() {
        return extension;
    }
}

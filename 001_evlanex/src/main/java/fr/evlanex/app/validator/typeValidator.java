package fr.evlanex.app.validator;

/**
 * Enumération des différents tests de validations possibles.
 * Voir {@link fr.evlanex.app.validator.ValidatorController}
 */
public enum typeValidator {
	
	/**
	 * Each value names one format test, carried by ValidatorControl into testControl.
	 */
	CP,TEL,MAIL,NOMBRE,TEXTE,NOMPRENOM,NOTEMPTY, 
	NUMCOMPTE,CLERIB,IBAN,BIC,BANQUE,GUICHET,PREFIXE,
	ENTIER,ENTIERCOURT,ANNEE,QUALITE,POURCENTAGE,DOUBLE,
	ALPHANUM,BOOLEANTRUE,BOOLEANFALSE,LARGEURLOGO,HAUTEURLOGO,DOSSIER_WINDOWS
}

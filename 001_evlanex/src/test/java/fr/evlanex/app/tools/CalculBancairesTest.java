package fr.evlanex.app.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The bank details of a person's fiche: the RIB key and the IBAN computed from the French bank codes. */
class CalculBancairesTest {

    @Test
    void cleRibEtIbanDUnCompteFrancais() {
        String cle = CalculBancaires.calculCleRIB("30006", "00001", "12345678901");
        assertEquals("89", cle);
        assertEquals("FR7630006000011234567890189", CalculBancaires.getIBAN("30006", "00001", "12345678901", cle, "France"));
    }

    @Test
    void lettresDuNumeroDeCompte() {
        // the fiche lower-cases the account before the key: letters count as digits (a=1 ... z=9)
        assertEquals(CalculBancaires.calculCleRIB("30006", "00001", "12345678901"),
                CalculBancaires.calculCleRIB("30006", "00001", "a2345678901"));
    }
}

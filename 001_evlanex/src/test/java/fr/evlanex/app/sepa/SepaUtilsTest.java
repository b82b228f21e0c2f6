/*
 * Checks the SEPA XML files written by `SepaUtils03`, `SepaUtils07` and `SepaUtils008` by parsing
 * each one back, namespace-aware, and validating it against schemas copied into a temporary main
 * directory. Before each test, `preparer` points `InitLogiciel.mainDir`, the `Parametre` instance
 * and the current `Societe` at the temporary folder. Afterwards, `restaurer` puts back the
 * previous `mainDir` and clears the other two. The two transfer tests share `verifierVirement`,
 * which checks counts, dates, amounts, IBANs and BIC, then deletes a required element and expects
 * validation to fail. The debit test also writes a FRST file and an RCUR file in the same second
 * and requires their identifiers to differ.
 */
package fr.evlanex.app.sepa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import fr.evlanex.app.main.InitLogiciel;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.compteBancaire.CompteBancaire;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.prelevementLocataire.PrelevementLocataire;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.societe.Societe;
import fr.evlanex.gestion.societe.SocieteController;
import fr.evlanex.gestion.validationReddition.CumulReddition;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.SchemaFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The SEPA files as the reddition validation and the tenant direct debits write them: two transfers
 * in pain.001.001.03 and in pain.001.001.07, two debits in pain.008.001.02, read back and checked
 * against the schemas shipped in data/sepa.
 */
class SepaUtilsTest {

    /**
     * Written with spaces; the generated files must carry it without spaces, as shown by the
     * `replaceAll(" ", "")` in the assertions.
     */
    private static final String IBAN_JOURNAL = "FR76 3000 6000 0112 3456 7890 189";
    private static final String IBAN_1 = "FR7630004000031234567890143";
    /**
     * This IBAN has spaces while `IBAN_1` has none, so both spellings pass through the writers.
     */
    private static final String IBAN_2 = "FR14 2004 1010 0505 0001 3M02 606";
    /**
     * The creation timestamp and the requested date in the files both come from this value: the
     * full date-time to the second, and the date alone.
     */
    private static final LocalDateTime DATE_ORDRE = LocalDateTime.of(2024, 3, 5, 9, 7, 4);

    @TempDir
    Path tmp;
    /**
     * Saved so that `restaurer` can put back the main directory of whatever ran before this test.
     */
    private String mainDirAvant;
    private Societe societe;

    @BeforeEach
    void preparer() throws Exception {
        mainDirAvant = InitLogiciel.mainDir;
        Path sepa = Files.createDirectories(tmp.resolve("main").resolve("sepa"));
        // The relative path resolves from either the module directory or the repository root,
        // depending on the working directory.
        Path source = Files.isDirectory(Paths.get("data", "sepa")) ? Paths.get("data", "sepa") : Paths.get("001_evlanex", "data", "sepa");
        // Only these three schemas are copied; `valider` loads them from `mainDir/sepa`.
        for (String xsd : new String[] { "pain.001.001.03.xsd", "pain.001.001.07.xsd", "pain.008.001.02.xsd" }) {
            Files.copy(source.resolve(xsd), sepa.resolve(xsd));
        }
        InitLogiciel.mainDir = tmp.resolve("main").toString();
        Parametre param = new Parametre();
        // The files are then found under `docs/IMMO/SEPA`, a path `fichier` builds from this
        // documents path and the société's `cheminDoc`.
        param.setCheminDocuments(tmp.resolve("docs").toString());
        param.setBatchBooking(true);
        Parametre.setMyInstance(param);
        societe = new Societe(12);
        societe.setRaisonSociale("Immo Gérance");
        societe.setCheminDoc("IMMO");
        // The debit file must carry this ICS as the only `Othr`/`Id` value.
        societe.setIcs("FR12ZZZ123456");
        SocieteController.setMySociete(societe);
    }

    @AfterEach
    void restaurer() {
        // Restoring these static settings keeps later test classes in the same JVM from seeing the
        // temporary paths.
        InitLogiciel.mainDir = mainDirAvant;
        Parametre.setMyInstance(null);
        SocieteController.setMySociete(null);
    }

    @Test
    void virementRedditionsSepa03() throws Exception {
        // The total passed in is 1250.40 + 310.10 = 1560.50, the two reddition amounts;
        // `verifierVirement` checks `CtrlSum` against both this value and the sum of the
        // `InstdAmt` values.
        SepaUtils03.genererSepa03Reddition("SEPA-03", DATE_ORDRE, "Paiement redditions", societe, journal(), redditions(),
                new BigDecimalCompta("1560.50"));
        // The last argument is the element name holding the debtor agent's BIC, which differs
        // between versions 03 and 07.
        verifierVirement("SEPA-03", "pain.001.001.03.xsd", "BIC");
    }

    @Test
    void virementRedditionsSepa07() throws Exception {
        SepaUtils07.genererSepa07Reddition("SEPA-07", DATE_ORDRE, "Paiement redditions", societe, journal(), redditions(),
                new BigDecimalCompta("1560.50"));
        verifierVirement("SEPA-07", "pain.001.001.07.xsd", "BICFI");
    }

    @Test
    void prelevementLocatairesSepa008() throws Exception {
        List<PrelevementLocataire> liste = new ArrayList<>();
        liste.add(prelevement("Durand", "L1", IBAN_1, "650.00"));
        liste.add(prelevement("Petit", "L2", IBAN_2, "480.35"));
        // The sequence type is passed in lower case and must come out as FRST in `SeqTp`.
        SepaUtils008.genererSepaPrelevementLocataire("Prelevements Locataires", liste, "SEPA-008", DATE_ORDRE,
                new BigDecimalCompta("1130.35"), journal(), "frst");

        File fichier = fichier("SEPA-008");
        Document doc = lire(fichier);
        valider(doc, "pain.008.001.02.xsd");
        assertEquals("2", textes(doc, "GrpHdr", "NbOfTxs").get(0));
        assertEquals("2024-03-05T09:07:04", textes(doc, "GrpHdr", "CreDtTm").get(0));
        assertEquals("2024-03-05", textes(doc, "PmtInf", "ReqdColltnDt").get(0));
        // 650.00 + 480.35 = 1130.35. The line below checks that the `InstdAmt` values sum to the
        // same `CtrlSum`.
        assertEquals(new BigDecimal("1130.35"), new BigDecimal(textes(doc, "GrpHdr", "CtrlSum").get(0)));
        assertEquals(List.of("650.00", "480.35"), textes(doc, "DrctDbtTxInf", "InstdAmt"));
        assertEquals(somme(textes(doc, "DrctDbtTxInf", "InstdAmt")), new BigDecimal(textes(doc, "GrpHdr", "CtrlSum").get(0)));
        // In the debit file the roles are reversed compared with the transfers: the tenants are
        // debtors and the journal's account is the creditor.
        assertEquals(List.of(IBAN_1, IBAN_2.replaceAll(" ", "")), textes(doc, "DbtrAcct", "IBAN"));
        assertEquals(List.of(IBAN_JOURNAL.replaceAll(" ", "")), textes(doc, "CdtrAcct", "IBAN"));
        assertEquals("FRST", textes(doc, "PmtTpInf", "SeqTp").get(0));
        // The mandate ids are the RUMs set in `prelevement`: "12Im" followed by the tenant code
        // without its first letter, so L1 gives 12Im1.
        assertEquals(List.of("12Im1", "12Im2"), textes(doc, "MndtRltdInf", "MndtId"));
        assertEquals(List.of("FR12ZZZ123456"), textes(doc, "Othr", "Id"));

        // Deleting the first `Dbtr` element must make the document fail validation, which shows
        // that the schema check really constrains the file.
        sansElement(doc, "Dbtr");
        assertThrows(SAXException.class, () -> valider(doc, "pain.008.001.02.xsd"));

        // FRST puis RCUR ecrits a la suite dans la meme seconde, comme PrelevementLocataireController :
        // la banque rejette un MsgId (ou PmtInfId) deja recu
        Thread.sleep(1000 - LocalDateTime.now().getNano() / 1_000_000);
        SepaUtils008.genererSepaPrelevementLocataire("Prelevements Locataires", liste, "SEPA-008-FRST", DATE_ORDRE,
                new BigDecimalCompta("1130.35"), journal(), "frst");
        SepaUtils008.genererSepaPrelevementLocataire("Prelevements Locataires", liste, "SEPA-008-RCUR", DATE_ORDRE,
                new BigDecimalCompta("1130.35"), journal(), "rcur");
        Document frst = lire(fichier("SEPA-008-FRST"));
        Document rcur = lire(fichier("SEPA-008-RCUR"));
        // Whole lists are compared, so two files with equal identifiers fail the test.
        assertNotEquals(textes(frst, "GrpHdr", "MsgId"), textes(rcur, "GrpHdr", "MsgId"));
        assertNotEquals(textes(frst, "PmtInf", "PmtInfId"), textes(rcur, "PmtInf", "PmtInfId"));
    }

    private void verifierVirement(String nomXml, String xsd, String bic) throws Exception {
        Document doc = lire(fichier(nomXml));
        valider(doc, xsd);
        assertEquals("2", textes(doc, "GrpHdr", "NbOfTxs").get(0));
        assertEquals("2024-03-05T09:07:04", textes(doc, "GrpHdr", "CreDtTm").get(0));
        assertEquals("2024-03-05", textes(doc, "PmtInf", "ReqdExctnDt").get(0));
        BigDecimal ctrlSum = new BigDecimal(textes(doc, "GrpHdr", "CtrlSum").get(0));
        assertEquals(new BigDecimal("1560.50"), ctrlSum);
        // The amounts must appear in the order of the input list and keep two decimals.
        assertEquals(List.of("1250.40", "310.10"), textes(doc, "CdtTrfTxInf", "InstdAmt"));
        assertEquals(ctrlSum, somme(textes(doc, "CdtTrfTxInf", "InstdAmt")));
        assertEquals(List.of(IBAN_1, IBAN_2.replaceAll(" ", "")), textes(doc, "CdtrAcct", "IBAN"));
        assertEquals(List.of(IBAN_JOURNAL.replaceAll(" ", "")), textes(doc, "DbtrAcct", "IBAN"));
        // The journal's BIC is given with spaces and must be written without them.
        assertEquals(List.of("AGRIFRPP"), textes(doc, "DbtrAgt", bic));

        // Removing the first `EndToEndId` must make validation fail with a `SAXException`.
        sansElement(doc, "EndToEndId");
        assertThrows(SAXException.class, () -> valider(doc, xsd));
    }

    private Journal journal() {
        Journal journal = new Journal();
        journal.setSocieteEmettrice("Immo Gerance");
        journal.setCodeIBAN(IBAN_JOURNAL);
        journal.setCodeBIC("AGRI FR PP");
        return journal;
    }

    private static CompteBancaire compte(String titulaire, String iban) {
        CompteBancaire compte = new CompteBancaire();
        compte.setTitulaireCompte(titulaire);
        compte.setIBAN(iban);
        // The same BIC is used for every account built here.
        compte.setBIC("CCBPFRPPXXX");
        return compte;
    }

    private static List<CumulReddition> redditions() {
        List<CumulReddition> liste = new ArrayList<>();
        // Each row is name, code, IBAN and amount, in that order.
        String[][] lignes = { { "Dupont", "P1", IBAN_1, "1250.40" }, { "Martin", "P2", IBAN_2, "310.10" } };
        for (String[] l : lignes) {
            Proprietaire proprietaire = new Proprietaire();
            proprietaire.setNom(l[0]);
            proprietaire.setCode(l[1]);
            proprietaire.setCompteBancaire(compte(l[0], l[2]));
            CumulReddition cumul = new CumulReddition();
            cumul.setProprietaire(proprietaire);
            cumul.setMontantRecette(new BigDecimalCompta(l[3]));
            liste.add(cumul);
        }
        return liste;
    }

    private static PrelevementLocataire prelevement(String nom, String code, String iban, String montant) {
        Locataire locataire = new Locataire();
        locataire.setNom(nom);
        locataire.setCode(code);
        // The RUM is built from the code, and it later becomes the `MndtId` checked in the debit
        // test.
        locataire.setRum("12Im" + code.substring(1));
        locataire.setDateSignatureMandatPrelevement(LocalDate.of(2023, 1, 10));
        locataire.setCompteBancaire(compte(nom, iban));
        PrelevementLocataire prelevement = new PrelevementLocataire();
        prelevement.setLocataire(locataire);
        prelevement.setMontantDu(new BigDecimalCompta(montant));
        return prelevement;
    }

    private File fichier(String nomXml) {
        return tmp.resolve("docs").resolve("IMMO").resolve("SEPA").resolve(nomXml + ".xml").toFile();
    }

    private static Document lire(File fichier) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // `getElementsByTagNameNS` with "*" in `textes` and `sansElement` only matches elements
        // that have a local name, which a namespace-aware parser provides.
        dbf.setNamespaceAware(true);
        return dbf.newDocumentBuilder().parse(fichier);
    }

    private void valider(Document doc, String xsd) throws Exception {
        // The schema is loaded from the file on each call; an invalid document makes `validate`
        // throw `SAXException`.
        SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
                .newSchema(new File(InitLogiciel.mainDir + File.separator + "sepa" + File.separator + xsd)).newValidator()
                .validate(new DOMSource(doc));
    }

    /** Texts of the first child named enfant below each element named parent (any depth). */
    private static List<String> textes(Document doc, String parent, String enfant) {
        List<String> textes = new ArrayList<>();
        NodeList parents = doc.getElementsByTagNameNS("*", parent);
        for (int i = 0; i < parents.getLength(); i++) {
            // `getElementsByTagNameNS` on an element searches all of its descendants, so every
            // matching descendant at any depth is added, not only the first. For example, the
            // `IBAN` under `CdtrAcct`/`Id` is found.
            NodeList enfants = ((Element) parents.item(i)).getElementsByTagNameNS("*", enfant);
            for (int j = 0; j < enfants.getLength(); j++) {
                textes.add(enfants.item(j).getTextContent().trim());
            }
        }
        return textes;
    }

    private static BigDecimal somme(List<String> montants) {
        // The sum starts at zero, so an empty list gives 0. The scale is that of the inputs, 2
        // here, which matters because `BigDecimal.equals` compares scale: 1560.50 and 1560.5 are
        // not equal.
        return montants.stream().map(BigDecimal::new).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    private static void sansElement(Document doc, String nom) {
        // Removes the first match in document order; if there is no match, `item(0)` returns null
        // and the next line throws.
        Element element = (Element) doc.getElementsByTagNameNS("*", nom).item(0);
        element.getParentNode().removeChild(element);
    }
}

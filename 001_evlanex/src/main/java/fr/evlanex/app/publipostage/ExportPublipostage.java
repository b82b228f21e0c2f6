package fr.evlanex.app.publipostage;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Prépare un document de publipostage Word XML (WordprocessingML 2003) : sa source de données de fusion
 * (w:mailMerge) est dirigée vers le fichier .csv du même nom que le document, que l'écran demandeur remplit.
 */
public class ExportPublipostage {

    /** Espace de noms WordprocessingML 2003. */
    private static final String WORDML = "http://schemas.microsoft.com/office/word/2003/wordml";

    /**
     * Relie le document à son fichier de données : &lt;nom&gt;.xml utilise &lt;nom&gt;.csv.
     * Un document sans fusion (pas de w:mailMerge) est laissé tel quel.
     * @param doc le document, dont le path est celui du fichier .xml
     * @throws Exception si le fichier ne peut pas être lu ou écrit
     */
    public static void newDoc(DocumentPublipostage doc) throws Exception {
        File fichier = new File(doc.getPath());
        String cheminCSV = new File(doc.getPath().substring(0, doc.getPath().length() - 3) + "csv").getAbsolutePath();

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document xml = builder.parse(fichier);

        boolean modifie = false;
        // Requête de la source : SELECT * FROM <fichier csv>
        modifie |= setValeur(xml, "query", "SELECT * FROM `" + cheminCSV + "` ");
        modifie |= setValeur(xml, "dataSource", cheminCSV);
        // Options de la source de données (w:odso/w:src)
        modifie |= setValeur(xml, "src", cheminCSV);

        if (modifie) {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
            transformer.transform(new DOMSource(xml), new StreamResult(fichier));
        }
    }

    /**
     * Donne la valeur w:val à tous les éléments w:&lt;nom&gt; situés dans un w:mailMerge.
     * @return true si au moins un élément a été modifié
     */
    private static boolean setValeur(Document xml, String nom, String valeur) {
        boolean modifie = false;
        NodeList liste = xml.getElementsByTagNameNS(WORDML, nom);
        for (int i = 0; i < liste.getLength(); i++) {
            Element element = (Element) liste.item(i);
            if (dansMailMerge(element)) {
                element.setAttributeNS(WORDML, element.getPrefix() == null ? "val" : element.getPrefix() + ":val", valeur);
                modifie = true;
            }
        }
        return modifie;
    }

    private static boolean dansMailMerge(Element element) {
        for (org.w3c.dom.Node parent = element.getParentNode(); parent != null; parent = parent.getParentNode()) {
            if ("mailMerge".equals(parent.getLocalName()) && WORDML.equals(parent.getNamespaceURI())) {
                return true;
            }
        }
        return false;
    }
}

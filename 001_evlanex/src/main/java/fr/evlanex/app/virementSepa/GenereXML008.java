package fr.evlanex.app.virementSepa;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GenereXML008 {

    /**
     * @param document document à écrire
     * @param pathname pathname du fichier XML à écrire
     * @param pathSchema pathname du fichier xsd
     * @throws JAXBException
     * @throws IOException
     * @throws SAXException
     * Méthode permettant d'écrire dans un fichier XML selon les exigences du pattern du fichier xsd
     */
    public void writeDocument(Document document, String pathname, String pathSchema)
            throws JAXBException, IOException, SAXException {
        
        // The schema is loaded first, so a missing or malformed xsd fails before any output file
        // is opened.
        SchemaFactory sf = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
        Schema mySchema = sf.newSchema(new File(pathSchema));
        
        Class clazz = document.getClass();
        // The context is built from the package of the document's class, so that package must also
        // hold the ObjectFactory registry.
        JAXBContext context = JAXBContext.newInstance(clazz.getPackage().getName());
        Marshaller m = context.createMarshaller();
        m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        m.setSchema(null);
        ObjectFactory of = new ObjectFactory();
        JAXBElement doc = of.createDocument(document);
        m.setSchema(mySchema);
        // Validation contre le schéma avant l'écriture du fichier
        m.marshal(doc, new DefaultHandler());
        // The file is opened only after the validating marshal succeeds, so an invalid document
        // never creates or truncates the output file.
        FileWriter fw = new FileWriter(pathname, StandardCharsets.UTF_8);
        BufferedWriter bfw = new BufferedWriter(fw);
        m.marshal(doc, bfw);
        fw.close();
        bfw.close();

    }
}

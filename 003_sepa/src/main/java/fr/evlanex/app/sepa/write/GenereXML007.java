/*
 * Validates a version-007 JAXB Document against a schema file and only then writes it as formatted
 * UTF-8 XML to the given path. It uses the same two-pass marshal as the version-003 writer, with
 * its own Document and ObjectFactory types.
 */
package fr.evlanex.app.sepa.write;

import fr.evlanex.app.sepa.jaxb007.Document;
import fr.evlanex.app.sepa.jaxb007.ObjectFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.IOException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GenereXML007 {
	
	public void writeDocument(Document document, String pathname, String pathSchema)
			throws JAXBException, IOException, SAXException {

		SchemaFactory sf = SchemaFactory
				.newInstance("http://www.w3.org/2001/XMLSchema");
		// The schema file is parsed on every call, so a missing or malformed file throws
		// SAXException before any output is produced.
		Schema mySchema = sf.newSchema(new File(pathSchema));
		@SuppressWarnings("unchecked")
		Class<? extends Document> clazz = (Class<? extends Document>) document
				.getClass();
		JAXBContext context = JAXBContext.newInstance(clazz.getPackage()
				.getName());
		Marshaller m = context.createMarshaller();
		m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);

		m.setSchema(null);
		ObjectFactory of = new ObjectFactory();
		JAXBElement<Document> doc = of
				.createDocument(document);
		m.setSchema(mySchema);
		// validation pass against the schema before writing the file
		m.marshal(doc, new DefaultHandler());
		// The writer's UTF-8 charset matches JAXB's default declared encoding, so the XML header
		// agrees with the bytes on disk.
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(pathname), "UTF-8"));
		try {
			m.marshal(doc, writer);
		} finally {
			// Closing in finally releases the file handle even when the second marshal fails
			// midway, though a partly written file can then remain at the path.
			writer.close();
		}
	}
	

}

/*
 * JAXB type with a repeated Ustrd text element. getUstrd creates the list on first call and
 * returns it live, so each string added becomes one Ustrd element, and an empty list writes none.
 */
package fr.evlanex.app.virementSepa;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Classe Java pour RemittanceInformation5 complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RemittanceInformation5", propOrder = {
    "ustrd"
})
public class RemittanceInformation5 {

    @XmlElement(name = "Ustrd")
    protected List<String> ustrd;

    public List<String> getUstrd() {
	if (ustrd == null) {
	    ustrd = new ArrayList<String>();
	}
	return this.ustrd;
    }

}

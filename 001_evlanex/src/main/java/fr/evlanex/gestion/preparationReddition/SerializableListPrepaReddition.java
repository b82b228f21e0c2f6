/*
 * Holds the old reddition preparations read back from the saved file. The shown methods read and
 * write only the lesPrepRedd field, not the inherited ArrayList elements, and the migration reads
 * that field through getLesPrepRedd.
 */
package fr.evlanex.gestion.preparationReddition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SerializableListPrepaReddition extends ArrayList<oldPreparationReddition> implements Serializable {

	private List<oldPreparationReddition> lesPrepRedd = new ArrayList();

	public SerializableListPrepaReddition() {
	}

	public List<oldPreparationReddition> getLesPrepRedd() {
		return lesPrepRedd;
	}

	public void setLesPrepRedd(List<oldPreparationReddition> lesPrepRedd) {
		this.lesPrepRedd = lesPrepRedd;
	}

	/**
	 * Concatenates each preparation's text with no separator, so an empty list gives an empty
	 * string.
	 */
	public String toString() {
		String text = new String();
		for (oldPreparationReddition prepRedd : lesPrepRedd) {
			text += prepRedd;
		}
		return text;
	}

}

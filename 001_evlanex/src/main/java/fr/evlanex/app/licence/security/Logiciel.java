/*
 * Names the software a licence covers; getListEnum returns a new, modifiable list of all four
 * constants in declaration order.
 */
package fr.evlanex.app.licence.security;

import java.util.ArrayList;
import java.util.List;

public enum Logiciel {
	GESTION, 
	SYNDIC, 
	TOUS,
	AUCUN;

	
	public static List<Logiciel> getListEnum() {
		List<Logiciel> listType = new ArrayList<Logiciel>();
		listType.add(GESTION);
		listType.add(SYNDIC);
		listType.add(TOUS);
		listType.add(AUCUN);
		return listType;
	}
}

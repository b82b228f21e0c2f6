/*
 * Sorts calls to pay by ascending amount, so an amount of 50 comes before 120.
 */
package fr.evlanex.app.tools;

import fr.evlanex.gestion.appelLoyer.AppelARegler;

import java.util.Comparator;

public class QuittanceAReglerComparator implements Comparator<AppelARegler> {

	@Override
	public int compare(AppelARegler o1, AppelARegler o2) {
		return o1.getMontant().compareTo(o2.getMontant());
	}

}

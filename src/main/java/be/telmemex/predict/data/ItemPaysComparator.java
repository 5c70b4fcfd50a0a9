/*
 * Orders countries alphabetically by name, ignoring case.
 */
package be.telmemex.predict.data;

import java.util.Comparator;

public class ItemPaysComparator implements Comparator<ItemPays> {

	public int compare(ItemPays paysA, ItemPays paysB) {
		return paysA.getName().compareToIgnoreCase(paysB.getName());
	};

}

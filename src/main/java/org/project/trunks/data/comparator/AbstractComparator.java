package org.project.trunks.data.comparator;

import java.util.Comparator;

/**
 * This Class allows to compare two object depending on a set of attributes; it
 * is based on the critere filed that store attribute's name. This class can be
 * override.
 * 
 */

public abstract class AbstractComparator implements Comparator {

	protected final String critere;

	protected final boolean ascending;

	public AbstractComparator(String critere) {
		this.critere = critere;
		// Without an explicit direction, comparisons run ascending.
		this.ascending = true;
	}

	public AbstractComparator(String critere, boolean ascending) {
		this.critere = critere;
		this.ascending = ascending;
	}

	@Override
	public boolean equals(Object object) {
		// Any equals call on these comparators throws, including calls made by collections that
		// compare them.
		throw new UnsupportedOperationException(
				"Method equals() not yet implemented.");
	}
}

/*
 * Orders TRow objects by the field whose ID matches the criterion field. The criterion's type and
 * direction and the base fields go to a FieldComparator, which also gets both rows' full field
 * arrays. A pair that is not two TRows compares as equal.
 */
package org.project.trunks.webform;

import java.util.Comparator;

import org.project.trunks.data.Field;
import org.project.trunks.data.FieldComparator;

public class TRowComparator implements Comparator {
	private final Field critere;
	private final boolean ascending;
	private Field[] baseFields;

	public TRowComparator(Field critere) {
		this.critere = critere;
		this.ascending = true;
	}

	public TRowComparator(Field aRole, boolean ascanding) {
		this.critere = aRole;
		this.ascending = ascanding;
	}

	public TRowComparator(Field aRole, boolean ascanding, Field[] baseFields) {
		this.critere = aRole;
		this.ascending = ascanding;
		this.baseFields = baseFields;
	}

	/**
	 * Fields are found by ID in each row, and a new FieldComparator is built for every single
	 * comparison.
	 */
	private int compareCritere(TRow TRow1, TRow TRow2) {
		Field field = TRow1.getField(this.critere.getID());
		Field field1 = TRow2.getField(this.critere.getID());
		FieldComparator comp =
			new FieldComparator(this.critere.getType(), this.ascending, this.baseFields, TRow1.getFields(), TRow2.getFields());
		return comp.compare(field, field1);
	}

	@Override
	public int compare(Object obj1, Object obj2) {
		if ((obj1 instanceof TRow) && (obj2 instanceof TRow)) {
			return this.compareCritere((TRow) obj1, (TRow) obj2);
		} else {
			return 0;
		}
	}

	/**
	 * Always throws UnsupportedOperationException, so this comparator must not be used where its
	 * equals is called.
	 */
	@Override
	public boolean equals(Object arg0) {
		throw new UnsupportedOperationException("Method equals() not yet implemented.");
	}
}

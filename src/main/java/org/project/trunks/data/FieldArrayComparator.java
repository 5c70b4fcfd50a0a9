package org.project.trunks.data;

import java.util.Comparator;

/**
 * Comparator used to compare two tuple by a field
 *
 */
public class FieldArrayComparator implements Comparator {

    private final String critere;
    private final boolean ascending;

    /**
     *
     * @param critere The identifier of the field to use for the comparison
     */
    public FieldArrayComparator(String critere) {
        this.critere = critere;
        ascending = true;
    }

    /**
     *
     * @param critere The identifier of the field to use for the comparison
     * @param ascending Sort type
     */
    public FieldArrayComparator(String critere, boolean ascending) {
        this.critere = critere;
        this.ascending = ascending;
    }

    private int compareCritere(Field[] champ1, Field[] champ2) {

        Field f1 = Field.getFieldById(critere, champ1);
        Field f2 = Field.getFieldById(critere, champ2);

        // The comparison type is taken from the first tuple's field only.
        FieldComparator comp = new FieldComparator(f1.getType());

        if (ascending) {
            return comp.compare(f1, f2);
        } else {
            // Descending order is the ascending result negated.
            return comp.compare(f1, f2) * -1;
        }
    }

    @Override
    public int compare(Object t1, Object t2) {
        // Anything other than two Field arrays compares as equal, so such elements keep no defined
        // order when sorting.
        if (t1 instanceof Field[] && t2 instanceof Field[]) {
            return compareCritere((Field[]) t1, (Field[]) t2);
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        throw new UnsupportedOperationException("Method equals() not yet implemented.");
    }
}

/*
 * Restricts a Line to its endpoints: includes rejects points outside the box spanned by the two
 * points before applying the line test.
 */
package org.project.trunks.math.geometry;

public class Segment extends Line{

	public Segment(Point pt1, Point pt2) throws Exception {
		super(pt1, pt2);
	}

	@Override
	public boolean includes(Point pt) throws Exception {

		if(pt == null) throw new Exception("Le paramètre Point n'est pas défini");
		Rectangle rect = new Rectangle(pt1, pt2);
		if(!rect.includes(pt)) return false;
		return super.includes(pt);
	}

}

/*
 * Models an infinite straight line through two distinct points, and computes its slope a and
 * intercept b of y = a*x + b once in the constructor. A vertical line is marked by a null slope.
 * Evaluation, membership, intersection and equation text all test for that null first, and most
 * then test for a zero slope, which means a horizontal line. Intersecting two lines returns null
 * for distinct parallels and throws SameLinesException when they coincide. All comparisons use
 * exact double equality, so rounding in a or b can make equal values differ.
 */
package org.project.trunks.math.geometry;

import org.project.trunks.math.geometry.exception.ParallelXAxisException;
import org.project.trunks.math.geometry.exception.ParallelYAxisException;
import org.project.trunks.math.geometry.exception.SameLinesException;
import org.project.trunks.utilities.StringUtilities;

public class Line {

	final Point pt1;
	final Point pt2;
	
	// y = a * x + b ; a is null for a line parallel to the Y axis
	Double a = null;
	Double b = null;
	
	public Line(Point pt1, Point pt2) throws Exception {
		super();
		this.pt1 = pt1;
		this.pt2 = pt2;
		
		if(pt1.equals(pt2)) 
			throw new Exception("A line must be defined by two different points");
		
		// The slope must be set before the intercept, because b = y1 - a*x1 uses it; for (1,2) and
		// (3,6), a = 2 and b = 2 - 2*1 = 0. A vertical line keeps b null.
		this.a = getDirectorCoefficient();
		
		if(a != null)
			this.b = pt1.getY() - a * pt1.getX();
	}
	
	public Double getDirectorCoefficient() throws Exception {
		if(pt1 == null) throw new Exception("Point 1 n'est pas défini");
		if(pt2 == null) throw new Exception("Point 2 n'est pas défini");
		// Equal x coordinates mean a vertical line, which is reported as null rather than as a
		// division by zero.
		if(pt1.getX() - pt2.getX() == 0) {
			return null;
		}else {
			return (pt1.getY() - pt2.getY()) / (pt1.getX() - pt2.getX());
		}
	}
	
	public double getY(final double x) throws Exception {
		if(a == null) throw new ParallelYAxisException();
		return a * x  + b;
	}
	
	public double getX(final double y) throws Exception {
		// On a vertical line every y maps to the single shared x.
		if(a == null) return pt1.getX();
		// A horizontal line has no single x for a given y: either no point or every point matches.
		if(a == 0) throw new ParallelXAxisException();
		return (y - b) / a;
	}
	
	public boolean includes(final Point pt) throws Exception {
		if(pt == null) throw new Exception("Le paramètre Point n'est pas défini");
		if(a == null) 
			return pt.getX() == pt1.getX();
		else
			return a * pt.getX() + b == pt.getY();
	}
	
	public Point getIntersection(final Line l) throws Exception {
		return getIntersection(this, l);
	}
	
	public static Point getIntersection(final Line l1, final Line l2) throws Exception {
		if(l1.getA() == null && l2.getA() == null) {
			if(l1.getPt1().getX() == l2.getPt1().getX())
				throw new SameLinesException();
			else
				return null;
		}
		// When just one line is vertical, the crossing lies at its x, evaluated on the other line;
		// x = 2 against y = x + 1 gives (2, 3).
		if(l1.getA() == null) 
			return new Point(l1.getPt1().getX(), l2.getY(l1.getPt1().getX()));
		
		if(l2.getA() == null) 
			return new Point(l2.getPt1().getX(), l1.getY(l2.getPt1().getX()));

		if(l1.getA() == 0 && l2.getA() == 0) {
			if(l1.getPt1().getY() == l2.getPt1().getY())
				throw new SameLinesException();
			else 
				return null;
		}else if(l1.getA().doubleValue() == l2.getA().doubleValue()) {
			if(l2.getB().doubleValue() == l1.getB().doubleValue())
				throw new SameLinesException();
			else
				return null;
		}else { 
			// Solving a1*x + b1 = a2*x + b2 gives x = (b2 - b1) / (a1 - a2); y = 2x and y = -x + 3
			// give x = 1, then y = 2.
			double x = (l2.getB() - l1.getB()) / (l1.getA() - l2.getA());
			double y = l1.getY(x);
			return new Point(x, y);
		}
	}
	
	public String getEquation() {
		if(a == null) {
			return "x = " + StringUtilities.numberToString(pt1.getX());
		}else if(a == 0) {
			// With a zero slope, pt1's y equals b, so either value gives the constant.
			return "y = " + StringUtilities.numberToString(pt1.getY());
		}else {
			String s = "y = " + StringUtilities.numberToString(a) + "x";
			// A zero intercept is left out. A positive one gets an explicit plus sign, and a
			// negative one follows a single space with its own formatted value.
			if(b > 0) {
				s += " + " + StringUtilities.numberToString(b);
			} else if(b < 0) {
				s += " " + StringUtilities.numberToString(b);				
			}
			return s;
		}
	}
	
	@Override
	public String toString() {
		return "[" + pt1.toString() + ";" + pt2.toString() + "]";
	}
	
	public Point getPt1() {		return pt1;	}
	public Point getPt2() {		return pt2;	}
	public Double getA() { 	return a; 	}
	public Double getB() {	return b;	}
}

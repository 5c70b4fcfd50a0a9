/*
 * Holds an axis-aligned rectangle as min/max bounds and tests whether a point lies inside, borders
 * included. Line intersection builds the four sides as Segments, intersects each side's infinite
 * line with the given line, and keeps a point only if it lies on both and is not already
 * collected. Intersection with another rectangle runs that line test for each side of the other
 * rectangle and concatenates the results. The setters write bounds directly, without the
 * reordering done in the constructor.
 */
package org.project.trunks.math.geometry;

import java.util.ArrayList;
import java.util.List;

import org.project.trunks.utilities.ListUtil;

public class Rectangle {
	
	double minX = 0;
	double minY = 0;
	double maxX = 0;
	double maxY = 0;
	
	public Rectangle(Point p1, Point p2) {
		this(p1.getX(), p1.getY(), p2.getX(), p2.getY());
	}
	
	public Rectangle(double minX, double minY, double maxX, double maxY) {
		super();
		
		// The corners are normalized so min never exceeds max; (5,1,2,4) gives min (2,1) and max
		// (5,4).
		this.minX = Math.min(minX, maxX);
		this.minY = Math.min(minY, maxY);
		this.maxX = Math.max(minX, maxX);
		this.maxY = Math.max(minY, maxY);
	}

	public boolean includes(Point pt) throws Exception{
		if(pt == null) throw new Exception("Le paramètre Point n'est pas défini");
		return pt.getX() <= maxX &&
				pt.getX() >= minX &&
				pt.getY() <= maxY &&
				pt.getY() >= minY;
	}
	
	/**
	 * The sides run left, top, right, bottom. A zero width or height makes two corners equal, and
	 * the Segment constructor then throws.
	 */
	public Segment[] getSides() throws Exception {
		Point p1 = new Point(minX, minY);
		Point p2 = new Point(minX, maxY);
		Point p3 = new Point(maxX, minY);
		Point p4 = new Point(maxX, maxY);
		
		return new Segment[] {
				new Segment(p1, p2),
				new Segment(p2, p4),
				new Segment(p4, p3),
				new Segment(p3, p1)
				};
	}
	
	public Point[] getIntersection(Line l) throws Exception {
		return Point.listToArray(getVIntersection(l));
	}
	public List<Point> getVIntersection(Line l) throws Exception {
		List<Point> linkedlist = new ArrayList<>();
		
		Segment[] sides = getSides();
		for(Segment s : sides) {
			// This intersects infinite lines and returns null for parallels. It throws
			// SameLinesException if the line coincides with a side's line, and that exception
			// propagates out of this method.
			Point pt = s.getIntersection(l);
			addIntersectionPoint(linkedlist, pt, s, l);
		}
		return linkedlist;
	}
	
	public Point[] getIntersection(Rectangle r) throws Exception {
		return Point.listToArray(getVIntersection(r));
	}
	
	public List<Point> getVIntersection(Rectangle r) throws Exception{
		List<Point> linkedlist = new ArrayList<>();
		
		Segment[] sides = r.getSides();
		
		for(Segment s : sides) {
			// Each Segment takes the Line overload. Repeated points are filtered only within each
			// side's own list, so a point reached through two sides of r can be added twice.
			linkedlist.addAll(getVIntersection(s));
		}
		return linkedlist;
	}
		
	protected void addIntersectionPoint(List<Point> linkedlist, Point pt,
			Line l1, Line l2) throws Exception {
		
		// A null pt means the lines are parallel. includes on a Segment also bounds the point to
		// that segment, which rejects crossings outside the side.
		if(pt != null && 
				l1.includes(pt) &&
				l2.includes(pt) &&
				!ListUtil.findIn(linkedlist, pt))
			linkedlist.add(pt);
	}
	
	@Override
	public String toString() {
		return "["+ new Point(minX, minY).toString() + ";" +new Point(maxX, maxY).toString() + "]";
	}
	
	public double getMaxX() {
		return maxX;
	}
	public void setMaxX(double maxX) {
		this.maxX = maxX;
	}
	public double getMaxY() {
		return maxY;
	}
	public void setMaxY(double maxY) {
		this.maxY = maxY;
	}
	public double getMinX() {
		return minX;
	}
	public void setMinX(double minX) {
		this.minX = minX;
	}
	public double getMinY() {
		return minY;
	}
	public void setMinY(double minY) {
		this.minY = minY;
	}
	
}

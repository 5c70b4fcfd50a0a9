package org.project.trunks.math.geometry;

import java.util.List;

import org.project.trunks.utilities.StringUtilities;

/**
 * Point of the plane. Two points are equal when both coordinates are equal.
 */
public class Point {

	final double x;
	final double y;

	public Point(double x, double y) {
		super();
		this.x = x;
		this.y = y;
	}

	public static Point[] listToArray(List<Point> list) {
		return list.toArray(new Point[list.size()]);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Point)) return false;
		Point p = (Point) o;
		return x == p.x && y == p.y;
	}

	/**
	 * Adding 0.0 turns -0.0 into 0.0, so that equal points (0.0 == -0.0) share their hash code.
	 */
	@Override
	public int hashCode() {
		return 31 * Double.hashCode(x + 0.0) + Double.hashCode(y + 0.0);
	}

	/**
	 * Example : "(1;2.5)".
	 */
	@Override
	public String toString() {
		return "(" + StringUtilities.numberToString(x) + ";" + StringUtilities.numberToString(y) + ")";
	}

	public double getX() {		return x;	}
	public double getY() {		return y;	}
}

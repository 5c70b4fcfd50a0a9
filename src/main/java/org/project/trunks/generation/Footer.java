package org.project.trunks.generation;

import java.util.ArrayList;
import java.util.List;

/**
 * This class implement the footer line of a Report<p>
 * <i>
 * " Report execute at : xxxxxxxx"<br>
 * " ......"
 * </i>
 */
public class Footer 
{
	/**
	 * Lines are kept in pairs. The single-line forms pad with an empty string, and null becomes an
	 * empty string.
	 */
	private List vLines = null;
	
	public Footer()
	{
		this.vLines = new ArrayList();
	}
	
	/**
	 * Constructor 
	 * @param line1 = First line after the footer line
	 */
	public Footer(String line1)
	{
		this.vLines = new ArrayList();
		vLines.add(line1 == null ? "" : line1);
		vLines.add("");
	}
	
	/**
	 * Constructor
	 * @param line1 = First line after the footer line
	 * @param line2 = Second line after the footer line
	 */
	public Footer(String line1, String line2)
	{
		this.vLines = new ArrayList();
		vLines.add(line1 == null ? "" : line1);
		if (line2 == null)
			vLines.add("");
		else
			vLines.add(line2);
	}

	public List getVLines()
	{
		// Returns the live list, not a copy.
		return vLines;
	}

	/**
	 * The list is used as given; pairing is not enforced.
	 */
	public void setVLines(List lines)
	{
		vLines = lines;
	}
	
	/**
	 * addLine() Adds a new line after the last footer line.
	 * @param line = Text to Add on 
	 */
	public void addLine(String line)
	{
		vLines.add(line == null ? "" : line);
		vLines.add("");
	}

	/**
	 * addLine() Adds a new line after the last footer line.
	 * @param line1 = First text to Add on 
	 * @param line2 = Second text to Add on 
	 */
	public void addLine(String line1, String line2)
	{
		vLines.add(line1 == null ? "" : line1);
		vLines.add(line2 == null ? "" : line2);
	}		
}

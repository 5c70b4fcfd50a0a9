/*
 * Returns every value unchanged in both directions; DBManager shares one replaceable instance.
 */
package org.project.trunks.connection;

public class DBValueConverter
{
	public String encode(String venc)
	{
		return venc;
	}
	public String decode(String vdec)
	{
			return vdec;
	}
}

/*
 * Report that adds an error message to the title, subtitle and footer kept by Report and writes
 * them into a GenXml document.
 */
package org.project.trunks.generation;

public class ErrorReport extends Report
{
	private String message;
	
	public ErrorReport( String title, String subTitle, String footer, String message) 
	{
		super(title, subTitle, footer);
		this.message = message;
	}

	
	public void createXml(GenXml xml) throws Exception 
	{
		xml.setLayout(this.getTitle(), this.getSubTitle(), this.getFooter().getVLines());
		// The message is written as a MESSAGE content tag after the layout is set.
		xml.addContentTag("MESSAGE", this.getMessage());
	}
	
	
	//--------------------------------------- GETTERS AND SETTERS ---------------------------------------

	public String getMessage()
	{
		return this.message;
	}
	
	public void setMessage(String message)
	{
		this.message = message;
	}
}

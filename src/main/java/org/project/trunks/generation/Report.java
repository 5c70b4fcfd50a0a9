package org.project.trunks.generation;

import java.io.File;

/**
 * 
 * This class is the base for all reports in order to create the xml file and the report. The specific report (area) will inherit this class and implements the method createxml
 * <p>
 * 
 * 
 */
public abstract class Report implements IReport {
	public static final String PDF_TYPE = "PDF";
	public static final String RTF_TYPE = "RTF";
	public static final String RTF2_TYPE = "RTF2";
	public static final String EXCEL_TYPE = "EXCEL";

	protected String pathGen;

	protected String reportName;

	protected String rootPath;

	protected final String nl = "\n";

	// CDATA beginning tag
	protected final String cdata_start = "<![CDATA[";

	// CDATA closing tag
	protected final String cdata_end = "]]>";

	protected String title = "";

	/**
	 * Both names are file paths. The XML is written to xmlName and read back from it by the
	 * renderers.
	 */
	protected String xmlName = "";

	protected String subTitle = "";
	protected String subTitle2 = "";
	protected String subTitle3 = "";
	protected Footer footer = new Footer();

	/**
	 * XSL
	 */
	protected String xslName;

	protected String reportType = PDF_TYPE;

	public Report() {

	}

	/**
	 * Sets the report type to PDF. Change it with setReportType.
	 */
	public Report(String title, String xmlName, String xslName) {
		this();
		this.title = title;
		this.xmlName = xmlName;
		this.xslName = xslName;
		// Only on platforms whose separator is a backslash are the forward slashes in both names
		// rewritten. On those platforms both names must be non-null.
		if (File.separator.equals("\\")) {
			this.xmlName = this.xmlName.replaceAll("/", "\\\\");
			this.xslName = this.xslName.replaceAll("/", "\\\\");
		}
		this.reportType = PDF_TYPE;
	}

	/**
	 * adds the report type to the xml used to generate the report
	 * 
	 * @throws Exception
	 */
	@Override
	public void createXml(GenXml xml) throws Exception {
		// Subclasses are expected to call this so REPORT_TYPE is present in the XML the stylesheet
		// reads.
		xml.addContentTag("REPORT_TYPE", reportType);
	}

	public String getXmlName() {
		return xmlName;
	}

	public void setXmlName(String xmlName) {
		this.xmlName = xmlName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getSubTitle2() {
		return subTitle2;
	}

	public void setSubTitle2(String subTitle2) {
		this.subTitle2 = subTitle2;
	}

	public String getSubTitle3() {
		return subTitle3;
	}

	public void setSubTitle3(String subTitle3) {
		this.subTitle3 = subTitle3;
	}

	public Footer getFooter() {
		return footer;
	}

	public void setFooter(Footer footer) {
		this.footer = footer;
	}

	public String getXslName() {
		return xslName;
	}

	public void setXslName(String xslName) {
		this.xslName = xslName;
	}

	public String getPathGen() {
		return pathGen;
	}

	public void setPathGen(String pathGen) {
		this.pathGen = pathGen;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public String getReportType() {
		return reportType;
	}

	public void setReportType(String reportType) {
		this.reportType = reportType;
	}
}

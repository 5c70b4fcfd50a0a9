/*
 * Base for generated reports. The constructor derives XML and filled-XSL output paths inside an
 * "output" directory under pathGenInstance, each with a unique-time suffix, and creates that
 * directory if it is missing. createXml passes the layout texts, footer lines and filter to the
 * GenXml, then calls processXSLContent, which subclasses override to fill their XSL template. Any
 * failure is logged and rethrown as a plain Exception carrying only the message.
 */
package org.project.trunks.report;

import java.io.File;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.data.Field;
import org.project.trunks.generation.GenXml;
import org.project.trunks.generation.Report;
import org.project.trunks.utilities.DateUtil;
import org.project.trunks.utilities.StringUtilities;

public abstract class GenericReport extends Report {

	private static final Log log = LogFactory.getLog(GenericReport.class);

  protected String  filter;
  /**
   * Default width of 190 handed to the column width calculations. In RTF mode GenericListReport
   * turns these widths into millimetre column sizes.
   */
  protected int     g_tableWidth 				= 190;
  protected final Field titles[];

  public GenericReport(String reportId, String pathGenRoot, Field[] titles,String reportType, String pathGenInstance) {
      super(reportId, 
            getValidPathGen(pathGenInstance)+"output"+File.separator+"genReport_"+(new DateUtil().getUniqueTime())+".xml",
            getValidPathGen(pathGenInstance)+"output"+File.separator+"filled_genReport_"+(new DateUtil().getUniqueTime())+".xsl");
      this.rootPath = pathGenRoot;
      this.pathGen = getValidPathGen(pathGenInstance);
      this.titles=titles;
      this.reportType=reportType;
      // The result of mkdirs is only logged, so a failed creation does not stop construction.
      File outputDir=new File(getValidPathGen(pathGenInstance)+"output");
    	if(!outputDir.exists()) {
	  		boolean success=outputDir.mkdirs();
		  	log.debug("GenericReport -> create directory '"+outputDir.getAbsolutePath()+"' => "+success);
      }
  }
	
	/**
	 * Adds a trailing separator when missing: "gen" becomes "gen/" on Unix, and "gen/" is
	 * unchanged. An empty string throws StringIndexOutOfBoundsException from substring(-1).
	 */
	public static String getValidPathGen(String pathGen) {
		if (!pathGen.substring(pathGen.length()-1).equals(File.separator))
			pathGen+=File.separator;
		return pathGen;
	}

/** genere un fichier xml */
  @Override
  public void createXml(GenXml xml) throws Exception {
    try {
      log.debug("GenericReport.createXml - Begin ");
      super.createXml(xml);
      xml.setLayout(
      	getTitle(),
        getSubTitle(),
        getSubTitle2(),
        getFooter().getVLines());
      xml.addContentTag("FILTER", StringUtilities.getNString(getFilter()));
      // Each call passes a new, empty map, so the content comes only from the subclass's filling.
      processXSLContent(new Hashtable<>());      
    } catch (Exception ex) {
      log.error("GenericReport.createXml - EXCEPTION : "+ex.getMessage());
      // Only the message is kept, and the original exception and its stack trace are dropped.
      throw new Exception("ReportCadre.generate - EXCEPTION : '"+ex.getMessage()+"'");
    }									
  }

  /**
   * Does nothing by default, so a subclass that does not override this fills no template.
   */
  public void processXSLContent(Hashtable<String, String> fillContent) throws Exception {
  }	

  @Override
  public String getReportType() {    
    return reportType;    
  }

  @Override
  public void setReportType(String reportType) {
		this.reportType=reportType;
  }

  public String getFilter() {
    return filter;
  }

  public void setFilter(String filter) {
    this.filter=filter;
  }

  public int getTableWidth() {
    return g_tableWidth;
  }

  public void setTableWidth(int tableWidth) {
    this.g_tableWidth=tableWidth;
  }
}

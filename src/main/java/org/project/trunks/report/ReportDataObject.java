/*
 * Report base that carries a DataObject and a report type. The full constructor passes the id and
 * the XML and XSLT paths to Report, while the no-argument one leaves these fields unset until the
 * setters are called.
 */
package org.project.trunks.report;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.data.DataObject;
import org.project.trunks.generation.Report;

public abstract class ReportDataObject extends Report {

	private static final Log log = LogFactory.getLog(ReportDataObject.class);

  private   DataObject dataObject;

/** Constructor */
  public ReportDataObject() {
  }

  public ReportDataObject(String reportId, String xmltPath, String xsltPath, DataObject dataObject,String reportType) {
  	super(reportId,xmltPath,xsltPath);
    this.dataObject=dataObject;
    this.reportType=reportType;
  }

/** les getters et setters */
  public DataObject getDataObject() {
    return dataObject;
  }

  public void setDataObject(DataObject dataObject) {
    this.dataObject=dataObject;
  }
}

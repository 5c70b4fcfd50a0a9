/*
 * Sets up an editable list for charts that groups its rows by one search field. Each constructor
 * runs the parent setup first and then applies the GROUP_BY_FIELD attribute through
 * changeGroupByField. That method copies the field's column name into the base row's
 * GROUP_BY_FIELD field and into groupByClause. setGroupByField, by contrast, only stores the id.
 */
package org.project.trunks.webform;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.xml.XmlObject;

/**
 * StandardChart.
 *<br>
 */
public class StandardChart extends EditList
{

  private static final Log log = LogFactory.getLog ( StandardChart.class);

  protected String groupByField;

  /**
   * Constructeur avec parametre
   *
   * @param xmlObject fichier xml
   * @param request objet request
   */
  public StandardChart(XmlObject xmlObject, HttpServletRequest request) {
    super(xmlObject, request);
    String groupByField    = xmlObject.getAttributeValue("GROUP_BY_FIELD");
    changeGroupByField(groupByField);
  }

  public StandardChart(XmlObject xmlObject, HttpServletRequest request, String xmlDirectory) {
    super(xmlObject, request, xmlDirectory);
    String groupByField    = xmlObject.getAttributeValue("GROUP_BY_FIELD");
    changeGroupByField(groupByField);
  }

  public StandardChart(XmlObject xmlObject, HttpServletRequest request, String xmlDirectory, WebFormOptions options) {
    super(xmlObject, request, xmlDirectory, options);
    String groupByField    = xmlObject.getAttributeValue("GROUP_BY_FIELD");
    changeGroupByField(groupByField);
  }

  
  /**
   * Looks up the id in the search row to get its column name. For example, an id whose field has
   * the column DEPT sets both the GROUP_BY_FIELD name and groupByClause to DEPT. Both rows must
   * already be built by the parent constructor, and both fields must exist in them.
   */
  public void changeGroupByField(String groupByField) {
    log.debug("<<<<<<<<< StandardChart.changeGroupByField(" + groupByField + ")...");
    this.groupByField               = groupByField;
    String groupByField_field       = getRowSearchField().getField(groupByField).getName();
    getBaseRow().getField("GROUP_BY_FIELD").setName(groupByField_field);
    groupByClause                   = groupByField_field;
  }
  
  /**
   * Desallocation des proprietes de l'objet.
   *
   *
   * @exception Throwable Une erreur inconnue est survenue
   *
   * @see java.lang.Object#finalize()
   */
  public void finalize() throws Throwable
  {
    groupByField                  = null;
    super.finalize();
  }

  /**
   * @return the groupByField
   */
  public String getGroupByField() {
    return groupByField;
  }

  /**
   * @param groupByField the groupByField to set
   */
  public void setGroupByField(String groupByField) {
    // Stores only the id; groupByClause and the base row keep their previous column, unlike with
    // changeGroupByField.
    this.groupByField = groupByField;
  }

}

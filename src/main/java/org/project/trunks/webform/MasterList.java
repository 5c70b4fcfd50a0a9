/*
 * Builds a master list of label/value entries in which the selected entry picks a detail form to
 * fetch, register and load. The entries come from one of three sources, chosen in loadMainList:
 * the rows this list loads itself when it has fields, a separate option query over its tables when
 * it has none but has LIST_LABEL and LIST_VALUE, or the LIST_DATA children of its XML.
 * getDetailObject(int, request) stores the chosen position in currentIndex and turns the entry's
 * value into an id. It then fetches a Detail or StandardList through WebFormManager, records it in
 * the session and with DetailServlet, and loads its data. vMainList stays null until loadMainList
 * or setVMainList fills it.
 */
package org.project.trunks.webform;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.connection.WebFormDBManager;
import org.project.trunks.data.FieldDB;
import org.project.trunks.factory.DataObjectFactory;
import org.project.trunks.filter.ThreadLocalHashtable;
import org.project.trunks.user.GenericUserSession;
import org.project.trunks.user.IGenericUserSession;
import org.project.trunks.user.SessionManager;
import org.project.trunks.utilities.LabelValueBean;
import org.project.trunks.utilities.ListUtil;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.action.DetailServlet;
import org.project.trunks.xml.XmlObject;

/**
 * Liste avec Detail.
 *<br>
 */
public class MasterList extends EditList {

  private static final Log log = LogFactory.getLog ( MasterList.class);
 
  /**
   * Champ donnant la valeur des elements de la liste.
   */
  protected String listValue;
  /**
   * Champ donnant le libelle des elements de la liste.
   */
  protected String listLabel;
  /**
   * Titre de la liste.
   */
  protected String listTitle;
  /**
   * Liste des elements. 
   */
  protected List<LabelValueBean> vMainList;
  /**
   * Champ utilise pour charger la liste depuis la base.
   */
  protected FieldDB fieldForMainList; 
  
  /**
   * Index courant dans la liste.
   */
  protected int currentIndex = 0;
  /**
   * TRow courant dans la liste.
   */
  protected TRow tRow = new TRow();
  /**
   * Title a afficher dans le detail.
   */
  protected boolean bDetailTitle;

  
  public MasterList(){
    super();
  }

  /**
   * Constructeur avec parametre.
   *
   * @param xmlObject fichier xml
   * @param request objet request
   */
  public MasterList(XmlObject xmlObject, HttpServletRequest request) {
    // Passes a null xml directory, which getDetailObject(String, request) later hands on to
    // WebFormManager.getDetail.
    this(xmlObject, request, null);
  }

  public MasterList(XmlObject xmlObject, HttpServletRequest request, String xmlDirectory) {
    super(xmlObject,request, xmlDirectory);
  }
  
  public void finalize()throws Throwable {
    vMainList                 = null;
    fieldForMainList          = null;
    listTitle                 = null;
    listLabel                 = null;
    listValue                 = null;
    tRow                      = null;
    super.finalize();
  }

  /**
   * Initialisation de la liste
   */
  public void initList(XmlObject xmlObject, HttpServletRequest request) {
    try{
      // loadMainList reads getFieldCount, the table names and the startLoading flag inherited from
      // the parent, so the parent's setup has to run before it.
      super.initList(xmlObject, request);
      String sDetailTitle       = xmlObject.getAttributeValue("DETAIL_TITLE");
      bDetailTitle              = StringUtilities.stringToBoolean(sDetailTitle, true);
      listTitle                 = xmlObject.getChildValue("LIST_TITLE");
      listLabel                 = xmlObject.getChildValue("LIST_LABEL");
      listValue                 = xmlObject.getChildValue("LIST_VALUE");
      // Runs last because it needs listLabel and listValue, which are read just above.
      loadMainList(xmlObject);
    }catch(Exception e){
      // Failures here and in the parent setup are logged and stored in errorMessage rather than
      // thrown, so a caller only sees them there; vMainList may then be null or partly filled.
      log.error(" MasterList - EXCEPTION : '" + e.getMessage() + "'");
      errorMessage = e.getMessage();
    }
  }
  

  /**
   * Returns null for a null XML object. With a MASTER_LIST_OBJECT attribute, the instance comes
   * from DataObjectFactory under that key and is cast to MasterList, so the configured class must
   * be this type or a subclass. Its directory is set before initList runs. Without the attribute,
   * a plain MasterList is built.
   */
  public static MasterList getMasterList(XmlObject xmlObject, HttpServletRequest request, String xmlDirectory)  throws Exception{
    MasterList masterList            = null;
    if (xmlObject == null) {
      log.debug("<<< MasterList.getMasterList - object NOT found !");
      return null;
    }
    String masterListObject   = xmlObject.getAttributeValue("MASTER_LIST_OBJECT");
    masterListObject          = StringUtilities.getNString(masterListObject);
    log.debug("<<< MasterList.getMasterList - MASTER_LIST_OBJECT = '" + masterListObject + "'");
    if (!masterListObject.equals("")) {
      DataObjectFactory dof   = new DataObjectFactory("data_object");
      masterList              = (MasterList) dof.getResource(masterListObject);
      masterList.setXmlDirectory(xmlDirectory);
      masterList.initList(xmlObject,request);
    }else{ // default List
      masterList              = new MasterList(xmlObject, request, xmlDirectory);
    }
    return masterList;
  }
  /**
   * @return the value of first of the list
   */
  public String getValueOfFirstOfList() {
    // A null or empty list gives an empty string, never null.
    if( vMainList == null || vMainList.size() == 0 ) {
      return "";
    }
    LabelValueBean lvb       = vMainList.get(0);
    return lvb.getValue();
  }

  /**
   * @return the id of the detail
   */
  public String getId_detail() {
    // Reads the entry at currentIndex, so the index must lie within vMainList;
    // getDetailObject(int, request) sets it just before calling this.
    LabelValueBean lvb       = vMainList.get(currentIndex);
    return lvb.getValue();
  }

  /**
   * Functional method for the master list.
   *
   * @param index the current index of the list (name)
   *
   * @return the object detail
   *
   * @exception Exception on exception thrown
   */
  public StandardList getDetailObject(int index, HttpServletRequest request)
  throws Exception{
    Detail detail     = null;
    String id_detail  = null;
    TRow tRowSource   = null;
    StandardList stdList = null;
    
    GenericUserSession genericUserSession = SessionManager.getInstance().getSession(request);
    // Cleared first so that on an early return with no detail, the session keeps no
    // CURRENT_ID_WEBFORM from an earlier selection.
    request.getSession().removeAttribute("CURRENT_ID_WEBFORM");
    this.currentIndex         = index;
    try{
      // With no fields of its own, the entry's value names a list definition, opened as a list.
      // With fields, it names a detail form, and the row at the same position is kept so the
      // detail can be filtered by its foreign keys.
      if (this.getFieldCount() == 0) {
        if ( vMainList == null || vMainList.size() == 0 ) {
          return null;
        }
        id_detail             = this.getId_detail();
        stdList                 = this.getDetailObject(id_detail, true, request);
      } else {
        if ( vMainList == null || vMainList.size() == 0 ) {
          return null;
        }
        id_detail             = this.getId_detail();
        detail                = this.getDetailObject(id_detail, request);
        // The row index matches the entry index because loadMainList builds one entry per row, in
        // row order.
        tRowSource            = this.getTTable().getVRow().get(this.currentIndex);
        stdList               = detail;
      }
      if ( stdList == null ) {
        return stdList;
      }
    }catch(Exception e){
      log.error(" MasterList.getDetailObject - EXCEPTION : '" + e.getMessage() + "'");
      errorMessage = e.getMessage();
      // on error, only the detail already loaded is kept
      stdList = detail;
    }
    // After a lookup failure, stdList falls back to detail. That is null unless the Detail was
    // fetched before the error, for example when only reading the row at currentIndex failed.
    if (stdList == null) {
      return stdList;
    }
    
    // Only reached with a detail in hand, so the session id always names the detail being
    // returned.
    request.getSession().setAttribute("CURRENT_ID_WEBFORM", id_detail);
    DetailServlet.pushDetail(stdList, id_detail, request, genericUserSession);
    // A new timestamp in milliseconds is set unless the detail is cached and already has a
    // non-empty one; for example, a cached detail whose timestamp is "" gets a new one.
    if (!stdList.isInCache() || (stdList.isInCache() && stdList.getCurrentTimestamp().equals("")))
    	stdList.setCurrentTimestamp("" + new Date().getTime());
    try {
      stdList.setId_master(ID);
      // tRowSource is only set in the fields case, where detail and stdList are the same object,
      // so detail is non-null here.
      if ( tRowSource != null ) {
        String supplWhereClause = detail.setForeignKeyValue(tRowSource);
        stdList.setSupplWhereClause(supplWhereClause);
      }
      stdList.loadFromDB();
      stdList.setJspPage(jspPage);
    } catch (Exception e) {
      // Load errors are stored on the detail itself, which is still returned so the caller can
      // show its errorMessage.
      log.error(" MasterList.getDetailObject [detail.loadFromDB()] - EXCEPTION : '" + e.getMessage() + "'");
      stdList.setErrorMessage(e.getMessage());
    }
    return stdList;
  }

  /**
   * Retourne le detail de la liste.
   *
   * @param id_detail the identifier of the detail
   *
   * @return the object detail
   *
   * @exception Exception on exception thrown
   */
  protected StandardList getDetailObject(String id_detail, boolean isList, 
      HttpServletRequest request) throws Exception {
    // A missing definition becomes an exception that names the id, so this method never returns
    // null.
    StandardList stdList = WebFormManager.getList(id_detail, isList, request);
    if (stdList  == null) {
      throw new Exception("L'objet ['" + id_detail + "'] n'est pas defini dans list.xml");
    }
    return stdList;
  }

  /**
   * Retourne le detail de la liste.
   *
   * @param id_detail the identifier of the detail
   *
   * @return the object detail
   *
   * @exception Exception on exception thrown
   */
  protected Detail getDetailObject(String id_detail, HttpServletRequest request) throws Exception{
    Detail detail = WebFormManager.getDetail(id_detail, request, xmlDirectory);
    if (detail  == null) {
      throw new Exception("L'objet ['" + id_detail + "'] n'est pas defini dans detail.xml");
    }
    return detail;
  }

  /**
   * Retourne la liste dans vMainList
   */
  public void loadMainList(XmlObject xmlObject){
    try{
      String sFieldTmp        = "";
      log.debug("<<< MasterList.loadMainList ");
      // A new empty list replaces the old entries before loading, so a failed load leaves no stale
      // entries behind.
      vMainList               = new ArrayList<LabelValueBean>();
      // The sources are tried in order: the list's own rows when it has fields; an option query
      // over the table names when it has none but LIST_LABEL and LIST_VALUE are both non-empty;
      // otherwise the LIST_DATA children.
      if ( this.getFieldCount() > 0 ) {
        log.debug("<<< MasterList.loadMainList - FROM DB");
        log.debug("<<< MasterList.loadMainList - isStartLoading ? " + startLoading);
        log.debug("<<< MasterList.loadMainList - getFieldCount : " + this.getFieldCount());
        // Rows are reloaded only when startLoading is set; otherwise the loop reads whatever rows
        // the table already holds.
        if (this.isStartLoading()){
          loadFromDB();
        }
        for (int i = 0; i < this.getTTable().getVRow().size(); i++) {
          TRow tRow            = this.getTTable().getVRow().get(i);
          // Each row gives one entry, with the label from the listLabel field (passed through
          // getNString) and the value from the listValue field, so both ids must name fields of
          // the row.
          LabelValueBean lvb = new LabelValueBean(StringUtilities.getNString(tRow.getField(listLabel).getValue()), tRow.getField(listValue).getValue());
          vMainList.add(lvb);
        }
      }else if (ListUtil.getNList(this.getVTableName()).size() != 0 && !StringUtilities.getNString(listLabel).equals("") &&
        !StringUtilities.getNString(listValue).equals("")) {
        log.debug("<<< MasterList.loadMainList - FROM DB");
        log.debug("<<< MasterList.loadMainList - isStartLoading ? " + startLoading);
        fieldForMainList    = new FieldDB();
        fieldForMainList.setConnect_id(connect_id);
        for (int i = 0; i < this.getVTableName().size(); i++) {
          if (i > 0) {
            sFieldTmp += ", ";
          }
          // Builds a FROM list of table and alias pairs; for example, tables A and B with aliases
          // a and b give "A a, B b".
          sFieldTmp += this.getVTableName().get(i) + " " + this.getVTableAlias().get(i);
        }
        fieldForMainList.setTableName(sFieldTmp);
        fieldForMainList.setOptionValue(listValue);
        fieldForMainList.setOptionLabel(listLabel);
        // The option query reuses this list's where and order-by clauses and its parameters, so
        // the entries follow the list's own filter and order.
        fieldForMainList.setWhereClause(this.getWhereClause());
        fieldForMainList.setOrderByClause(this.getOrderByClause());
        fieldForMainList.getVFieldParam().addAll(vFieldParam);
        if (this.isStartLoading()){
          // Without startLoading, vMainList stays empty until loadMainListFromDB is called.
          loadMainListFromDB();
        }
      } else {
        log.debug("<<< MasterList.loadMainList - FROM <LIST_DATA");
        // Each LIST_DATA child gives one entry from its LABEL and VALUE attributes; with no
        // children the list stays empty.
        List<XmlObject> vListData         = xmlObject.getChildren("LIST_DATA");
        log.debug("<<< FieldHelper.initField - loadListVal - count - : " + vListData.size());
        for (XmlObject xmlObjectTemp : vListData) {
          vMainList.add(
              new LabelValueBean(xmlObjectTemp.getAttributeValue("LABEL"),
                  xmlObjectTemp.getAttributeValue("VALUE")));
        }
      }
      log.debug("<<< MasterList.loadMainList - vMainList.size = " + vMainList.size());
    }catch(Exception e){
      log.error(" MasterList.loadListFromDB - EXCEPTION : '" + e.getMessage() + "'");
      errorMessage = e.getMessage();
    }
  }

  /**
   * Retourne la liste dans vMainList.
   *
   * @exception Exception Une erreur est survenue
   */
  public void loadMainListFromDB() throws Exception{

    log.debug("<<< MasterList.loadMainListFromDB - Begin");
    // The request is read from ThreadLocalHashtable under the key "request" rather than passed in;
    // with no session, the language stays empty.
    HttpServletRequest request = (HttpServletRequest) ThreadLocalHashtable.getInstance().get("request");
    IGenericUserSession  genericUserSession                 = SessionManager.getInstance().getSession(request);
    String language = "";
    if (genericUserSession != null) {
      language = genericUserSession.getLanguage();
    }
    WebFormDBManager dbManager = new WebFormDBManager(connect_id, language, ID, genericUserSession);
    // Uses the fieldForMainList that loadMainList builds, so that has to happen first; the query
    // result replaces vMainList.
    vMainList = dbManager.loadValuesForLOV(fieldForMainList);
    log.debug("<<< MasterList.loadMainListFromDB - vMainList.size = " + vMainList.size());

    log.debug("<<< MasterList.loadMainListFromDB - End");
  }

  /**
   * @return the currentIndex
   */
  public int getCurrentIndex() {
    return currentIndex;
  }

  /**
   * @param currentIndex the currentIndex to set
   */
  public void setCurrentIndex(int currentIndex) {
    // getId_detail reads vMainList at this index, so the value has to stay within the list's size.
    this.currentIndex = currentIndex;
  }

  /**
   * @return the listLabel
   */
  public String getListLabel() {
    return listLabel;
  }

  /**
   * @param listLabel the listLabel to set
   */
  public void setListLabel(String listLabel) {
    this.listLabel = listLabel;
  }

  /**
   * @return the listTitle
   */
  public String getListTitle() {
    return listTitle;
  }

  /**
   * @param listTitle the listTitle to set
   */
  public void setListTitle(String listTitle) {
    this.listTitle = listTitle;
  }

  /**
   * @return the listValue
   */
  public String getListValue() {
    return listValue;
  }

  /**
   * @param listValue the listValue to set
   */
  public void setListValue(String listValue) {
    this.listValue = listValue;
  }

  /**
   * @return the vMainList
   */
  public List<LabelValueBean> getVMainList() {
    return vMainList;
  }

  /**
   * @param mainList the vMainList to set
   */
  public void setVMainList(List<LabelValueBean> mainList) {
    vMainList = mainList;
  }

  /**
   * @return bDetailTitle
   */
  public boolean hasDetailTitle() {
    return bDetailTitle;
  }

  /**
   * @param detailTitle the bDetailTitle to set
   */
  public void setDetailTitle(boolean detailTitle) {
    bDetailTitle = detailTitle;
  }
}

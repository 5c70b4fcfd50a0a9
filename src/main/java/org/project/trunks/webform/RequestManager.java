package org.project.trunks.webform;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.project.trunks.utilities.StringUtilities;

/**
 * manager de la requete. Gere les problemes des requetes de type data/form avec les fichiers.
 */
public class RequestManager{

  private static final Log log = LogFactory.getLog ( RequestManager.class);

  /**
   * Item contenu dans la request.
   */
  protected List<FileItem> requestItems = null;

  /**
   * le type de la requete (true(multipart/form, false sinon).
   */
  protected boolean isMultipartContent;

  /**
   * Object request.
   */
  private HttpServletRequest request;

  /**
   * Constructeur initialisant le requestManager.
   *
   * @param request la requete
   *
   * @exception Exception lors d erreur dans le constructeur
   */
  public RequestManager(HttpServletRequest request) throws Exception{
    if(request != null) {
      // Set before anything reads parameters, since the servlet API applies the encoding only if
      // it is set before parsing.
      request.setCharacterEncoding("utf-8");
    }
    this.request                                            = request;
    // The flag is assigned inside the condition. It stays false for a null request.
    if(request != null && (isMultipartContent = FileUpload.isMultipartContent(request))){
        parseRequest();
      }
  }
  
  public void finalize()throws Throwable
  {
    request                               = null;
    requestItems                          = null;
    super.finalize();
  }


  /**
   * Parse la requete dans un tableau d'items.
   *
   * @exception Exception Une erreur est survenue
   */
  private void parseRequest() throws Exception{
    try{
       // The body of a multipart request can be parsed once only. The first parse stores its items
       // in the "list.requestItems" attribute, and a later RequestManager on the same request
       // reuses them when its own parse yields nothing. Any Throwable is rethrown as an Exception
       // with the cause and message in its text.
       List<FileItem> vNewDataRequest             = new DiskFileUpload().parseRequest(request);
       if(vNewDataRequest.size() > 0){
        requestItems                                          = vNewDataRequest;
        request.setAttribute("list.requestItems", vNewDataRequest);
      }else{
         requestItems                                         = (List<FileItem>)request.getAttribute("list.requestItems");
      }
    }catch(Throwable e){
      String errorMess                        = "RequestManager.parseRequest - EXCEPTION : [" + e.getCause() + "] caused by [" + e.getMessage() + "]";
      log.error(errorMess);
      throw new Exception(errorMess); 
    }
  }
  /**
   * retourne la premiere occurence du fileItem.
   *
   * @param fileName le nom du fichier
   *
   * @return le file item correspondant
   */
  public FileItem getFileItem(String fileName){
  
    // Only the first item with that field name is returned.
    if(requestItems != null){
      for(FileItem fileItem : requestItems){
        if(fileItem.getFieldName().equals(fileName)){
          return fileItem;
        }
      }
    }
    return null;
  }

  /**
   * retourne la liste des fileItems associes a un attribut du form.
   *
   * @param attributeName le nom de l'attribut
   *
   * @return la liste des items associes
   */
  public List<FileItem> getFileItems(String attributeName){
  
    List<FileItem> attributeItems      = new ArrayList<FileItem>();
    if(requestItems != null){
      for(FileItem fileItem : requestItems){
        if(fileItem.getFieldName().equals(attributeName)){
          attributeItems.add(fileItem);
        }
      }
    }
    return attributeItems; 
  }


  /**
   * retourne la valeur associee a un attribut.
   *
   * @param attributeName le nom de l'attribut
   *
   * @return la valueur de l'attribut
   */
  public String getParameter(String attributeName){
     // For multipart requests, a name with no matching item returns null, even if the query string
     // has it. If UTF-8 decoding fails, the raw getString() value is kept.
     if(requestItems != null ){
        FileItem fileItem       = getFileItem(attributeName);
        if(fileItem != null){
          String param          = fileItem.getString();
          try{
            param               = StringUtilities.getEString(fileItem.getString("UTF-8").trim(), request.getParameter(attributeName));
          }catch(Throwable e){
             // nothing
          }
          if ( param == null ) {
            return request.getParameter(attributeName);
          }
          return param;
        }else{
          return null;
        }  
    }else{
      return request.getParameter(attributeName);
    }
  }

  /**
   * retourne la valeur associee a un attribut.
   *
   * @param attributeName le nom de l'attribut
   *
   * @return la valueur de l'attribut
   */
  public String[] getParameterValues(String attributeName){
     if(requestItems != null ){
       // Values are decoded as UTF-8, as in getParameter.
       List<FileItem> fileItems     = getFileItems(attributeName);
       List<String> fileItemsValuesList = new ArrayList<String>(fileItems.size());
       for(FileItem fileItem : fileItems){
         String value                 = fileItem.getString();
         try{
           value                      = fileItem.getString("UTF-8");
         }catch(UnsupportedEncodingException e){
           // nothing
         }
         fileItemsValuesList.add(value);
       }
       return StringUtilities.toStringArray(fileItemsValuesList);
    }else{
      return request.getParameterValues(attributeName);
    }
  }

  /**
   * retourne la valeur associee a un cookie.
   *
   * @param cookieName le nom du cookie
   *
   * @return le cookie correspondant
   */
  public Cookie getCookie(String cookieName){
     Cookie currentCookie          = null;
     // Returns the first cookie with that name, or null when none matches or the request has no
     // cookies.
     Cookie[] cookies              = request.getCookies();
     if(cookies != null){
      for ( Cookie value : cookies )
     {
        currentCookie               = value;
        if(currentCookie.getName().equals(cookieName)){
          return currentCookie;
      }
    }
  }
  return null;
 } 

 /**
  * @return the request
  */
 public HttpServletRequest getRequest() {
   return request;
 }

 /**
  * @see org.apache.commons.fileupload.FileUpload#isMultipartContent(javax.servlet.http.HttpServletRequest)
  */
 public boolean isMultipartContent(){
   return isMultipartContent;
 }
 
}

/*
 * Builds web-form objects (lists, forms, details, complete forms, master lists, tree views and
 * single search fields) from XML definitions and keeps some of them in one process-wide cache.
 * Each getter first finds the XML source: text preloaded by loadXmlFiles, a caller-supplied
 * directory, or a file name resolved from application properties by getWebFormXmlSource. It then
 * asks ParseXmlFile for only the requested object, passing the session's criteria. The list, form
 * and detail getters look in hmWebFormCache before building, using vCacheContext, and store each
 * result according to its own cache flags. They return null when the session denies access.
 * loadXmlFiles and the getters that read XML or the cache are static synchronized, so they
 * serialize on the class object.
 */
package org.project.trunks.webform;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.data.SearchField;
import org.project.trunks.data.WebFieldHelper;
import org.project.trunks.manager.ResourceManager;
import org.project.trunks.user.IGenericUserSession;
import org.project.trunks.user.SessionManager;
import org.project.trunks.utilities.FileUtilities;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.xml.ParseXmlFile;
import org.project.trunks.xml.XMLUtilities;
import org.project.trunks.xml.XmlObject;
import org.w3c.dom.Node;

public class WebFormManager {

	/**
	 * Default definition file names. Getters look up relative names under the "xml" resource
	 * folder, and getWebFormXmlSource may rewrite them; for example, list.xml becomes list_ABC.xml
	 * for a custom directory ABC.
	 */
	public static final String xmlFile_list = "list.xml";
	public static final String xmlFile_form = "form.xml";
	public static final String xmlFile_detail = "detail.xml";
	public static final String xmlFile_completeForm = "completeForm.xml";
	public static final String xmlFile_cForm = "cForm.xml";
	public static final String xmlFile_master = "master.xml";
    public static final String xmlFile_treeview = "treeView.xml";
	
	private static final Log log = LogFactory.getLog(WebFormManager.class);

	/**
	 * Shared by every user and thread. Keys take the forms TYPE_id, TYPE_id_userPK,
	 * TYPE_id_contextValue or TYPE_id_userPK_contextValue, for example LIST_ORDERS_42. This class
	 * only adds entries and casts values back to StandardList, Form or Detail according to the key
	 * prefix.
	 */
	private static final HashMap<String, WebForm> hmWebFormCache = new HashMap<String, WebForm>();

	/**
	 * Read once at class initialization, so this field does not see later property changes; "/js"
	 * is given to getEString as the fallback value.
	 */
	private static final String webformJsContext = StringUtilities.getEString(ApplicationProperties.getProperty("WEBFORM_JS_CONTEXT"), "/js");
	private static final String webformJspContext = StringUtilities.getNString(ApplicationProperties.getProperty("WEBFORM_JSP_CONTEXT"));

	/**
	 * Names of session custom parameters that some cached object declared as its cache context.
	 * Getters walk this list in insertion order to try context keys. A name is appended only once,
	 * the first time an object with that context is cached.
	 */
	private static final List<String> vCacheContext = new ArrayList<String>();

	/**
	 * Preloaded definition text. It is used only while the matching _loaded flag is true, and
	 * loadXmlFiles overwrites a string only when it reads that file again.
	 */
	private static String xmlContent_list = null;
	private static String xmlContent_form = null;
	private static String xmlContent_detail = null;
	private static String xmlContent_completeForm = null;
	
	/**
	 * These flags decide whether getters parse the in-memory text instead of opening a resource.
	 * While a flag is true, xmlDirectory and the property-based source lookup are ignored for that
	 * file type.
	 */
	private static boolean xmlFile_list_loaded = false;
	private static boolean xmlFile_form_loaded = false;
	private static boolean xmlFile_detail_loaded = false;
	private static boolean xmlFile_completeForm_loaded = false;

	public static String getWebformJsContext() {
		return webformJsContext;
	}

	public static String getWebformJspContext() {
		return webformJspContext;
	}
	
	/**
	 * Clears all four flags first. A call that loads nothing (force false and LOAD_XML_FILES not
	 * read as true) therefore sends every getter back to reading resources. Files are read from
	 * xmlDirectory/xml/, e.g. /app/xml/list.xml. Each file has its own try block: a missing or
	 * unreadable file is logged and leaves only its own flag false, while the others still load.
	 * The cForm, master and tree view files are never preloaded.
	 */
	public synchronized static void loadXmlFiles(String xmlDirectory, boolean force) {
		xmlFile_list_loaded = false;
		xmlFile_form_loaded = false;
		xmlFile_detail_loaded = false;
		xmlFile_completeForm_loaded = false;
		
		if (force || StringUtilities.stringToBoolean(ApplicationProperties.getProperty("LOAD_XML_FILES"), false)) {
			String absXmlId = xmlDirectory + File.separator + "xml" + File.separator;
			log.debug("<<<< **** WebFormManager.loadXmlFiles **** >>>>");
			try {
				if (new File(absXmlId + xmlFile_list).exists()) {
					log.debug("<<<< **** WebFormManager.loadXmlFiles : load " + absXmlId + xmlFile_list);
					xmlContent_list = FileUtilities.getStringContentFile(new File(absXmlId + xmlFile_list));
					xmlFile_list_loaded = true;
				} else {
					log.debug("<<<< **** WebFormManager.loadXmlFiles - " + xmlFile_list + " does not exist.");
				}
			} catch (Exception ex) {
				log.error("<<<< **** WebFormManager.loadXmlFiles (load " + xmlFile_list + ") - EXCEPTION : '" + ex.getMessage() + "'");
			}
			try {
				if (new File(absXmlId + xmlFile_form).exists()) {
					log.debug("<<<< **** WebFormManager.loadXmlFiles : load " + absXmlId + xmlFile_form);
					xmlContent_form = FileUtilities.getStringContentFile(new File(absXmlId + xmlFile_form));
					xmlFile_form_loaded = true;
				} else {
					log.debug("<<<< **** WebFormManager.loadXmlFiles - " + xmlFile_form + " does not exist.");
				}
			} catch (Exception ex) {
				log.error("<<<< **** WebFormManager.loadXmlFiles (load " + xmlFile_form + ") - EXCEPTION : '" + ex.getMessage() + "'");
			}
			try {
				if (new File(absXmlId + xmlFile_detail).exists()) {
					log.debug("<<<< **** WebFormManager.loadXmlFiles : load " + absXmlId + xmlFile_detail);
					xmlContent_detail = FileUtilities.getStringContentFile(new File(absXmlId + xmlFile_detail));
					xmlFile_detail_loaded = true;
				} else {
					log.debug("<<<< **** WebFormManager.loadXmlFiles - " + xmlFile_detail + " does not exist.");
				}
			} catch (Exception ex) {
				log.error("<<<< **** WebFormManager.loadXmlFiles (load " + xmlFile_detail + ") - EXCEPTION : '" + ex.getMessage() + "'");
			}
			try {
				if (new File(absXmlId + xmlFile_completeForm).exists()) {
					log.debug("<<<< **** WebFormManager.loadXmlFiles : load " + absXmlId + xmlFile_completeForm);
					xmlContent_completeForm = FileUtilities.getStringContentFile(new File(absXmlId + xmlFile_completeForm));
					xmlFile_completeForm_loaded = true;
				} else {
					log.debug("<<<< **** WebFormManager.loadXmlFiles - " + xmlFile_completeForm + " does not exist.");
				}
			} catch (Exception ex) {
				log.error("<<<< **** WebFormManager.loadXmlFiles (load " + xmlFile_completeForm + ") - EXCEPTION : '" + ex.getMessage() + "'");
			}
		}
	}
	
	/**
	 * Delegates with no directory and no options. All getList overloads end in the five-argument
	 * version.
	 */
	public synchronized static StandardList getList(String idStandardList, boolean loadDataRows, HttpServletRequest request) throws Exception {
		return getList(idStandardList, loadDataRows, request, null);
	}
	
	public synchronized static StandardList getList(String idStandardList, boolean loadDataRows, HttpServletRequest request, String xmlDirectory) throws Exception {
		return getList(idStandardList, loadDataRows, request, xmlDirectory, null);
	}
	
	/**
	 * Lookup order: the user key LIST_id_userPK, then the shared key LIST_id, then, for each name
	 * in vCacheContext, the shared context key and the user context key. Only when all of these
	 * miss is the list built from XML and possibly cached. With a null session only the shared key
	 * is tried, and nothing is stored under user or context keys.
	 */
	public synchronized static StandardList getList(String idStandardList, boolean loadDataRows, HttpServletRequest request, String xmlDirectory, WebFormOptions options) throws Exception {
		try {
		    
		    // May be null when the request carries no application session; every later branch
		    // checks for that before using it.
		    IGenericUserSession wSession = SessionManager.getInstance().getSession(request);

		    String cache_key;
		    StandardList wStandardList;
		    if (wSession != null) {
		        cache_key = "LIST_" + idStandardList + "_" + wSession.getUserCacheWebFormPK();
		        wStandardList =(StandardList) hmWebFormCache.get(cache_key);
		    } else {
		        cache_key = null;
		        wStandardList = null;
		    }
	
			// WebForm cache
			if (wStandardList != null) {
				log.info("<<<<< WebFormManager.getList[" + idStandardList + "] - FROM CACHE (USER) - count = " + wStandardList.getTTable().getVRow().size() + " for " + wSession.getLogin());
				log.info("<<<<< WebFormManager.getList[" + idStandardList + "] - FROM CACHE (USER) -> '" + cache_key + "'");
			} else {
				// This reassignment matters: if nothing is found, the shared key LIST_id is the
				// one the shared-cache put below uses for a list without a context.
				cache_key = "LIST_" + idStandardList;
				wStandardList =(StandardList) hmWebFormCache.get(cache_key);
				
				if (wStandardList != null) {
					log.info("<<<<< WebFormManager.getList[" + idStandardList + "] - FROM CACHE - count = " + wStandardList.getTTable().getVRow().size());
					log.info("<<<<< WebFormManager.getList[" + idStandardList + "] - FROM CACHE -> '" + cache_key + "'");
				} else {
					// context cache ?
					if (wSession != null) {
						for (String context : vCacheContext) {
							// A session lacking this parameter gives null, which Java concatenates
							// as the text null, e.g. LIST_ORDERS_null.
							String contextValue = (String)wSession.getHsCustomParams().get(context);
							
							String cache_key_2 = "LIST_" + idStandardList + "_" + contextValue;
							StandardList wStandardListContext =(StandardList) hmWebFormCache.get(cache_key_2);
							// Context keys have the same shape as user keys (LIST_ORDERS_42 could
							// be either). The entry is therefore accepted only if it was stored
							// for this same context name.
							if (wStandardListContext != null && context.equals(wStandardListContext.getCacheContext())) {
								log.info("<<<<< WebFormManager.getList[" + idStandardList + "] - FROM CACHE - CONTEXT[" + wStandardListContext.getCacheContext() + "] = '" + contextValue + "' - count = " + wStandardListContext.getTTable().getVRow().size() + " for " + wSession.getLogin());
								log.info("<<<<< WebFormManager.getList[" + idStandardList + "] - FROM CACHE -> '" + cache_key_2 + "'");
								// Context hits return at once, so the access check is applied
								// here; these hits skip the check at the end of the method.
								return wSession.hasWebFormAccess(request, wStandardListContext) ? wStandardListContext : null;
							}
							
							cache_key_2 = "LIST_" + idStandardList + "_" + wSession.getUserCacheWebFormPK() + "_" + contextValue;
							wStandardListContext =(StandardList) hmWebFormCache.get(cache_key_2);
							if (wStandardListContext != null && context.equals(wStandardListContext.getCacheContext())) {
								log.info("<<<<< WebFormManager.getList[" + idStandardList + "] - FROM USER CACHE - CONTEXT[" + wStandardListContext.getCacheContext() + "] = '" + contextValue + "' - count = " + wStandardListContext.getTTable().getVRow().size() + " for " + wSession.getLogin());
								log.info("<<<<< WebFormManager.getList[" + idStandardList + "] - FROM CACHE -> '" + cache_key_2 + "'");
								return wSession.hasWebFormAccess(request, wStandardListContext) ? wStandardListContext : null;
							}
						}
					}
				
					// loadDataRows and options reach StandardList only on this build path. A
					// cached list is returned as it was stored, whatever the caller passes.
					wStandardList = StandardList.getStandardList(getListXmlObject(idStandardList, request, xmlDirectory), loadDataRows, request, xmlDirectory, options);
					// Shared caching. Without a context the key is LIST_id. With a context and a
					// session, the key uses the session's value for that parameter: context DEPT
					// with value 7 gives LIST_ORDERS_7. A context list built without a session is
					// not cached.
					if (wStandardList != null && wStandardList.isInCache()) {
						if (StringUtilities.getNString(wStandardList.getCacheContext()).equals("")) {
							hmWebFormCache.put(cache_key, wStandardList);
							log.info("<<<<< WebFormManager.getList[" + idStandardList + "] - PUT INTO CACHE -> '" + cache_key + "'");
						} else if (wSession != null) {
							if (!vCacheContext.contains(wStandardList.getCacheContext())) {
								vCacheContext.add(wStandardList.getCacheContext());
							}
							
							String contextValue = (String)wSession.getHsCustomParams().get(wStandardList.getCacheContext());
							
							log.info("<<<<< WebFormManager.getList[" + idStandardList + "] - PUT INTO CACHE - CONTEXT[" + wStandardList.getCacheContext() + "] = '" + contextValue + "' - count = " + wStandardList.getTTable().getVRow().size() + " for " + wSession.getLogin());

							cache_key = "LIST_" + idStandardList + "_" + contextValue;
							hmWebFormCache.put(cache_key, wStandardList);
							log.info("<<<<< WebFormManager.getList[" + idStandardList + "] - PUT INTO CACHE -> '" + cache_key + "'");
						}
					} else if (wStandardList != null && wStandardList.isInUserCache() && wSession != null) {
						if (StringUtilities.getNString(wStandardList.getCacheContext()).equals("")) {
							cache_key = "LIST_" + idStandardList + "_" + wSession.getUserCacheWebFormPK();
						} else {
							if (!vCacheContext.contains(wStandardList.getCacheContext())) {
								vCacheContext.add(wStandardList.getCacheContext());
							}
							
							String contextValue = (String)wSession.getHsCustomParams().get(wStandardList.getCacheContext());
							
							log.info("<<<<< WebFormManager.getList[" + idStandardList + "] - PUT INTO USER CACHE - CONTEXT[" + wStandardList.getCacheContext() + "] = '" + contextValue + "' - count = " + wStandardList.getTTable().getVRow().size() + " for " + wSession.getLogin());
							
							cache_key = "LIST_" + idStandardList + "_" + wSession.getUserCacheWebFormPK() + "_" + contextValue;
						}
						hmWebFormCache.put(cache_key, wStandardList);
						log.info("<<<<< WebFormManager.getList[" + idStandardList + "] - PUT INTO USER CACHE -> '" + cache_key + "'");
					}
				}
			}
			
			// The access check runs on the non-context paths too, including shared cache hits, so
			// a shared object is still filtered per session. A denied object yields null rather
			// than an exception. Without a session no check is made.
			if (wStandardList != null && wSession != null && !wSession.hasWebFormAccess(request, wStandardList)) {
				return null;
			}
			
			return wStandardList;
		} catch (Exception e) {
			// The original exception is not attached as the cause, so its type and stack trace are
			// dropped; callers see only the wrapped message.
			throw new Exception("WebFormManager.getList - EXCEPTION : '" + e.getMessage() + "'");
		}
	}
	
	public synchronized static XmlObject getListXmlObject(String idStandardList, HttpServletRequest request) throws Exception {
		return getListXmlObject(idStandardList, request, null);
	}
	
	/**
	 * Throws when the request or its session is missing, or when the HTTP session is brand new and
	 * has no Session attribute, which the message reports as an expired session. A session is
	 * needed later because loadXmlObject reads its criteria.
	 */
	public synchronized static XmlObject getListXmlObject(String idStandardList, HttpServletRequest request, String xmlDirectory) throws Exception {
		try {
			XmlObject wListXmlObject = null;
	    	if (request == null || request.getSession() == null || (request.getSession().isNew() && request.getSession().getAttribute("Session") == null)) {
	    		throw new Exception("WebFormManager.getListXmlObject - session is null, expired or RequestContextFilter is maybe not defined (see web.xml)");
	    	}
			// recuperation XmlObject list
			if (xmlFile_list_loaded) {
				log.debug("<<<<< WebFormManager.getListXmlObject - loadXmlObject from static xmlContent_list");
				IGenericUserSession wSession = SessionManager.getInstance().getSession(request);
				wListXmlObject = loadXmlObject(wSession, new org.xml.sax.InputSource(new java.io.StringReader(xmlContent_list)), "LIST", idStandardList);
			} else {
				log.debug("<<<<< WebFormManager.getListXmlObject - loadXmlObject from xml file");
	    		IGenericUserSession wSession = SessionManager.getInstance().getSession(request);
	    		
				// Catch if a custom xml file is defined
	    		String xmlFile;
	    		// A caller-supplied directory takes priority over the property lookup and always
	    		// uses the default name. For example, directory custom gives custom/list.xml,
	    		// looked up as xml/custom/list.xml unless ResourceManager reports it absolute.
	    		if (!StringUtilities.getNString(xmlDirectory).equals("")) {
	    			xmlFile = xmlDirectory + File.separator + xmlFile_list;
	    		} else {
					xmlFile = getWebFormXmlSource(idStandardList, "LIST", "list.xml");
	    		}
			
				// Relative names get the xml folder prefix, e.g. list.xml becomes xml/list.xml on
				// Unix-like systems. Try-with-resources closes the stream after parsing, even when
				// parsing throws.
				try (InputStream wInputStream = ResourceManager.getResource(!ResourceManager.isAbsolute(xmlFile) ? "xml" + File.separator + xmlFile : xmlFile)) {
					wListXmlObject = loadXmlObject(wSession, new org.xml.sax.InputSource(wInputStream), "LIST", idStandardList);
				}
			}
			return wListXmlObject;
		} catch (Exception e) {
			throw new Exception("WebFormManager.getListXmlObject - EXCEPTION : '" + e.getMessage() + "'");
		}
	}
	
	public synchronized static Form getForm(String idForm, HttpServletRequest request) throws Exception {
		return getForm(idForm, request, null);
	}
	
	public synchronized static Form getForm(String idForm, HttpServletRequest request, String xmlDirectory) throws Exception {
		return getForm(idForm, request, false, xmlDirectory);
	}
	
	public synchronized static Form getForm(String idForm, HttpServletRequest request, boolean isDetailForm) throws Exception {
		return getForm(idForm, request, isDetailForm, null);
	}
	
	/**
	 * Same lookup order as getList, with FORM_ keys. The cache key does not include isDetailForm,
	 * so a cached form is returned whichever value is passed.
	 */
	public synchronized static Form getForm(String idForm, HttpServletRequest request, boolean isDetailForm, String xmlDirectory) throws Exception {
		try {
		    
		    IGenericUserSession wSession = SessionManager.getInstance().getSession(request);
		    
		    String cache_key;
		    Form wForm;
		    if (wSession != null) {
		        cache_key = "FORM_" + idForm + "_" + wSession.getUserCacheWebFormPK();
		        wForm = (Form)hmWebFormCache.get(cache_key);
		    } else {
		        cache_key = null;
		        wForm = null;
		    }
	
			// WebForm cache
			if (wForm != null) {
				log.debug("<<<<< WebFormManager.getForm[" + idForm + "] - FROM CACHE (USER)");
				log.debug("<<<<< WebFormManager.getForm[" + idForm + "] - FROM CACHE (USER) -> '" + cache_key + "'");
			} else {
				cache_key = "FORM_" + idForm;
				wForm = (Form)hmWebFormCache.get(cache_key);
				
				if (wForm != null) {
					log.debug("<<<<< WebFormManager.getForm[" + idForm + "] - FROM CACHE");
					log.debug("<<<<< WebFormManager.getForm[" + idForm + "] - FROM CACHE -> '" + cache_key + "'");
				} else {
					// context cache ?
					if (wSession != null) {
						for (String context : vCacheContext) {
							String contextValue = (String)wSession.getHsCustomParams().get(context);
							
							String cache_key_2 = "FORM_" + idForm + "_" + contextValue;
							Form wFormContext = (Form)hmWebFormCache.get(cache_key_2);
							if (wFormContext != null && context.equals(wFormContext.getCacheContext())) {
								log.debug("<<<<< WebFormManager.getForm[" + idForm + "] - FROM CACHE - CONTEXT[" + wFormContext.getCacheContext() + "] = '" + contextValue + "'");
								log.debug("<<<<< WebFormManager.getForm[" + idForm + "] - FROM CACHE -> '" + cache_key_2 + "'");
								return wSession.hasWebFormAccess(request, wFormContext) ? wFormContext : null;
							}
							
							cache_key_2 = "FORM_" + idForm + "_" + wSession.getUserCacheWebFormPK() + "_" + contextValue;
							wFormContext = (Form)hmWebFormCache.get(cache_key_2);
							if (wFormContext != null && context.equals(wFormContext.getCacheContext())) {
								log.debug("<<<<< WebFormManager.getForm[" + idForm + "] - FROM USER CACHE - CONTEXT[" + wFormContext.getCacheContext() + "] = '" + contextValue + "'");
								log.debug("<<<<< WebFormManager.getForm[" + idForm + "] - FROM USER CACHE -> '" + cache_key_2 + "'");
								return wSession.hasWebFormAccess(request, wFormContext) ? wFormContext : null;
							}
						}
					}
				
					// Unlike getList, the shared and user caching blocks below are separate ifs. A
					// form flagged for both is stored under both keys, and either block can
					// register its context in vCacheContext.
					wForm = Form.getForm(getFormXmlObject(idForm, request, xmlDirectory), request, isDetailForm, xmlDirectory);
					if (wForm != null && wForm.isInCache()) {
						if (StringUtilities.getNString(wForm.getCacheContext()).equals("")) {
							hmWebFormCache.put(cache_key, wForm);
							log.debug("<<<<< WebFormManager.getForm[" + idForm + "] - PUT INTO CACHE -> '" + cache_key + "'");
						} else if (wSession != null) {
							if (!vCacheContext.contains(wForm.getCacheContext())) {
								vCacheContext.add(wForm.getCacheContext());
							}
							
							String contextValue = (String)wSession.getHsCustomParams().get(wForm.getCacheContext());
							
							cache_key = "FORM_" + idForm + "_" + contextValue;
							
							log.debug("<<<<< WebFormManager.getForm[" + idForm + "] - PUT INTO CACHE - CONTEXT[" + wForm.getCacheContext() + "] = '" + contextValue + "'");
							
							hmWebFormCache.put(cache_key, wForm);
							log.debug("<<<<< WebFormManager.getForm[" + idForm + "] - PUT INTO CACHE -> '" + cache_key + "'");
						}
					}
					// Runs after the shared put and reuses cache_key only as a scratch variable,
					// so the shared entry stays under its own key.
					if (wForm != null && wForm.isInUserCache() && wSession != null) {
						if (StringUtilities.getNString(wForm.getCacheContext()).equals("")) {
							cache_key = "FORM_" + idForm + "_" + wSession.getUserCacheWebFormPK();
						} else {
							if (!vCacheContext.contains(wForm.getCacheContext())) {
								vCacheContext.add(wForm.getCacheContext());
							}
							
							String contextValue = (String)wSession.getHsCustomParams().get(wForm.getCacheContext());
							
							cache_key = "FORM_" + idForm + "_" + wSession.getUserCacheWebFormPK() + "_" + contextValue;
							
							log.debug("<<<<< WebFormManager.getForm[" + idForm + "] - PUT INTO USER CACHE - CONTEXT[" + wForm.getCacheContext() + "] = '" + contextValue + "'");
						}
						hmWebFormCache.put(cache_key, wForm);
						log.debug("<<<<< WebFormManager.getForm[" + idForm + "] - PUT INTO USER CACHE -> '" + cache_key + "'");
					}
				}
			}
			
			if (wForm != null && wSession != null && !wSession.hasWebFormAccess(request, wForm)) {
				return null;
			}
			
			return wForm;
		} catch (Exception e) {
			throw new Exception("WebFormManager.getForm - EXCEPTION : '" + e.getMessage() + "'");
		}
	}
	
	public synchronized static XmlObject getFormXmlObject(String idForm, HttpServletRequest request) throws Exception {
		return getFormXmlObject(idForm, request, null);
	}

	/**
	 * The session check happens only in this request-based overload. The overload that takes a
	 * session directly does no such check.
	 */
	public synchronized static XmlObject getFormXmlObject(String idForm, HttpServletRequest request, String xmlDirectory) throws Exception {

	    if (request == null || request.getSession() == null || (request.getSession().isNew() && request.getSession().getAttribute("Session") == null)) {
            throw new Exception("WebFormManager.getFormXmlObject - session is null, expired or RequestContextFilter is maybe not defined (see web.xml)");
	    }
	    return getFormXmlObject(SessionManager.getInstance().getSession(request), idForm, request, xmlDirectory);
	}

	public synchronized static XmlObject getFormXmlObject(IGenericUserSession wSession, String idForm, HttpServletRequest request) throws Exception {
		return getFormXmlObject(wSession, idForm, request, null);
	}
	
	/**
	 * Accepts a session obtained elsewhere. wSession must not be null, because loadXmlObject reads
	 * its criteria; a null session fails there and the error is rewrapped.
	 */
	public synchronized static XmlObject getFormXmlObject(IGenericUserSession wSession, String idForm, HttpServletRequest request, String xmlDirectory) throws Exception {
		try {
			XmlObject wFormXmlObject = null;
			// recuperation XmlObject form
			if (xmlFile_form_loaded) {
				log.debug("<<<<< WebFormManager.getFormXmlObject - loadFormXmlObject from static xmlContent_form");
				wFormXmlObject = loadXmlObject(wSession, new org.xml.sax.InputSource(new java.io.StringReader(xmlContent_form)), "FORM", idForm);
			} else {
				log.debug("<<<<< WebFormManager.getFormXmlObject - loadFormXmlObject from xml file");

				// Catch if a custom xml file is defined
	    		String xmlFile;
	    		if (!StringUtilities.getNString(xmlDirectory).equals("")) {
	    			xmlFile = xmlDirectory + File.separator + xmlFile_form;
	    		} else {
					xmlFile = getWebFormXmlSource(idForm, "FORM", "form.xml");
	    		}
			
				try (InputStream wInputStream = ResourceManager.getResource(!ResourceManager.isAbsolute(xmlFile) ? "xml" + File.separator + xmlFile : xmlFile)) {
					wFormXmlObject = loadXmlObject(wSession, new org.xml.sax.InputSource(wInputStream), "FORM", idForm);
				}
			}
			return wFormXmlObject;
		} catch (Exception e) {
			throw new Exception("WebFormManager.getFormXmlObject - EXCEPTION : '" + e.getMessage() + "'");
		}
	}
	
	public synchronized static SearchField getSearchField(IGenericUserSession wSession, String idStandardObject, String idSearchField, HttpServletRequest request, String xmlDirectory, boolean isDetail) throws Exception {
		try {
			SearchField wSearchField = null;
	
			log.debug("<<<<< WebFormManager.getSearchField(" + idStandardObject + "." + idSearchField + ")");

    		String xmlFile;
    		String rootXPathType;
			if (isDetail) {
				rootXPathType = "DETAIL";
				
	    		if (!StringUtilities.getNString(xmlDirectory).equals("")) {
	    			xmlFile = xmlDirectory + File.separator + xmlFile_detail;
				} else {
					xmlFile = getWebFormXmlSource(idStandardObject, rootXPathType, xmlFile_detail);
				}
    		} else {
    			rootXPathType = "LIST";
				
	    		if (!StringUtilities.getNString(xmlDirectory).equals("")) {
	    			xmlFile = xmlDirectory + File.separator + xmlFile_list;
	    		} else {
					xmlFile = getWebFormXmlSource(idStandardObject, rootXPathType, xmlFile_list);
	    		}
			}
		
			try (InputStream wInputStream = ResourceManager.getResource(!ResourceManager.isAbsolute(xmlFile) ? "xml" + File.separator + xmlFile : xmlFile)) {
				Node wNode = XPathAPI.selectSingleNode(XMLUtilities.getXmlFileDocument(new org.xml.sax.InputSource(wInputStream)), "//ROOT/" + rootXPathType + "[@ID='" + idStandardObject + "']/SEARCH_FIELD[@ID='" + idSearchField + "']");
				log.debug("<<<<< WebFormManager.getSearchField(" + idStandardObject + "." + idSearchField + ") - node = " + wNode);
				// A missing node is not an error: the method returns null. Exceptions are logged
				// at error level before being rewrapped.
				if (wNode != null) {
					XmlObject wSearchFieldXmlObject = XMLUtilities.nodeToXmlObject(wNode);
					
					log.debug("<<<<< WebFormManager.getSearchField(" + idStandardObject + "." + idSearchField + ") - xmlObject = " + wSearchFieldXmlObject.toString());
					// The field is created with a WebFieldHelper built from null and with null as
					// the third argument.
					wSearchField = WebForm.createSearchField(wSearchFieldXmlObject, new WebFieldHelper(null), null);
					log.debug("<<<<< WebFormManager.getSearchField(" + idStandardObject + "." + idSearchField + ") - searchField = " + wSearchField);
				}
			}
			
			return wSearchField;
		} catch (Exception e) {
			log.error(">>>>> WebFormManager.getSearchField(" + idStandardObject + "." + idSearchField + ") - ERROR = " + e.getMessage());
			throw new Exception("WebFormManager.getSearchField - EXCEPTION : '" + e.getMessage() + "'");
		}
	}
	
	public synchronized static CompleteForm getCompleteForm(String idForm, HttpServletRequest request) throws Exception {
		return getCompleteForm(idForm, request, null);
	}
	
	/**
	 * Complete forms are not cached. Each call reparses the definition and builds a new object.
	 */
	public synchronized static CompleteForm getCompleteForm(String idForm, HttpServletRequest request, String xmlDirectory) throws Exception {
		try {
			return CompleteForm.getCompleteForm(getCompleteFormXmlObject(idForm, request, xmlDirectory), request, xmlDirectory);
		} catch (Exception e) {
			throw new Exception("WebFormManager.getCompleteForm - EXCEPTION : '" + e.getMessage() + "'");
		}
	}
	
	public synchronized static XmlObject getCompleteFormXmlObject(String idForm, HttpServletRequest request) throws Exception {
		return getCompleteFormXmlObject(idForm, request, null);
	}
	
	public synchronized static XmlObject getCompleteFormXmlObject(String idForm, HttpServletRequest request, String xmlDirectory) throws Exception {
		try {
			XmlObject wCompleteFormXmlObject = null;
	    	if (request == null || request.getSession() == null || (request.getSession().isNew() && request.getSession().getAttribute("Session") == null)) {
	    		throw new Exception("WebFormManager.getCompleteFormXmlObject - session is null, expired or RequestContextFilter is maybe not defined (see web.xml)");
	    	}
			// recuperation XmlObject completeForm
			if (xmlFile_completeForm_loaded) {
				log.debug("<<<<< WebFormManager.getCompleteFormXmlObject - loadXmlObject from static xmlContent_completeForm");
				IGenericUserSession wSession = SessionManager.getInstance().getSession(request);
				wCompleteFormXmlObject = loadXmlObject(wSession, new org.xml.sax.InputSource(new java.io.StringReader(xmlContent_completeForm)), "CFORM", idForm);
			} else {
				log.debug("<<<<< WebFormManager.getCompleteFormXmlObject - loadXmlObject from xml file");
	    		IGenericUserSession wSession = SessionManager.getInstance().getSession(request);
	    		
				// Catch if a custom xml file is defined
	    		String xmlFile;
	    		if (!StringUtilities.getNString(xmlDirectory).equals("")) {
	    			xmlFile = xmlDirectory + File.separator + xmlFile_completeForm;
	    		} else {
					// Passes two names: the custom-directory rule renames cForm.xml (e.g.
					// ABC/cForm_ABC.xml), while completeForm.xml is the default returned when no
					// property applies. A caller-supplied directory also uses completeForm.xml.
					xmlFile = getWebFormXmlSource(idForm, "CFORM", "cForm.xml", xmlFile_completeForm);
	    		}
			
				try (InputStream wInputStream = ResourceManager.getResource(!ResourceManager.isAbsolute(xmlFile) ? "xml" + File.separator + xmlFile : xmlFile)) {
					wCompleteFormXmlObject = loadXmlObject(wSession, new org.xml.sax.InputSource(wInputStream), "CFORM", idForm);
				}
			}
			return wCompleteFormXmlObject;
		} catch (Exception e) {
			throw new Exception("WebFormManager.getCompleteFormXmlObject - EXCEPTION : '" + e.getMessage() + "'");
		}
	}

	public synchronized static MasterList getMasterList(String idMasterList, HttpServletRequest request) throws Exception {
		return getMasterList(idMasterList, request, null);
	}
	
	public synchronized static MasterList getMasterList(String idMasterList, HttpServletRequest request, String xmlDirectory) throws Exception {
		try {
			// Master lists are not cached either; every call reparses master.xml or its custom
			// source.
			return MasterList.getMasterList(getMasterListXmlObject(idMasterList, request, xmlDirectory), request, xmlDirectory);
		} catch (Exception e) {
			throw new Exception("WebFormManager.getMasterList - EXCEPTION : '" + e.getMessage() + "'");
		}
	}
	
	/**
	 * master.xml is never preloaded, so this method always reads a resource, resolved from
	 * xmlDirectory or from properties under type MASTER.
	 */
	public synchronized static XmlObject getMasterListXmlObject(String idMasterList, HttpServletRequest request, String xmlDirectory) throws Exception {
		try {
			XmlObject wMasterListXmlObject = null;
	    	if (request == null || request.getSession() == null || (request.getSession().isNew() && request.getSession().getAttribute("Session") == null)) {
	    		throw new Exception("WebFormManager.getMasterListXmlObject - session is null, expired or RequestContextFilter is maybe not defined (see web.xml)");
	    	}
    		IGenericUserSession wSession = SessionManager.getInstance().getSession(request);
			
			// Catch if a custom xml file is defined
    		String xmlFile;
    		if (!StringUtilities.getNString(xmlDirectory).equals("")) {
    			xmlFile = xmlDirectory + File.separator + xmlFile_master;
    		} else {
				xmlFile = getWebFormXmlSource(idMasterList, "MASTER", xmlFile_master);
    		}
		
			try (InputStream wInputStream = ResourceManager.getResource(!ResourceManager.isAbsolute(xmlFile) ? "xml" + File.separator + xmlFile : xmlFile)) {
				wMasterListXmlObject = loadXmlObject(wSession, new org.xml.sax.InputSource(wInputStream), "MASTER", idMasterList);
			}
			return wMasterListXmlObject;
		} catch (Exception e) {
			throw new Exception("WebFormManager.getMasterListXmlObject - EXCEPTION : '" + e.getMessage() + "'");
		}
	}
	
	public synchronized static Detail getDetail(String idDetail, HttpServletRequest request) throws Exception {
		return getDetail(idDetail, request, null);
	}
	
	/**
	 * Mirrors getForm with DETAIL_ keys, including the separate shared and user caching blocks.
	 * xmlDirectory affects only the build path; a cached detail is returned as stored.
	 */
	public synchronized static Detail getDetail(String idDetail, HttpServletRequest request, String xmlDirectory) throws Exception {
		try {
		    
		    IGenericUserSession wSession = SessionManager.getInstance().getSession(request);
		    
		    String cache_key;
		    Detail wDetail;
		    if (wSession != null) {
		        cache_key = "DETAIL_" + idDetail + "_" + wSession.getUserCacheWebFormPK();
		        wDetail = (Detail)hmWebFormCache.get(cache_key);
		    } else {
		        cache_key = null;
		        wDetail = null;
		    }
	
			// WebForm cache
			if (wDetail != null) {
				log.debug("<<<<< WebFormManager.getDetail[" + idDetail + "] - FROM CACHE (USER)");
				log.debug("<<<<< WebFormManager.getDetail[" + idDetail + "] - FROM CACHE (USER) -> '" + cache_key + "'");
			} else {
				cache_key = "DETAIL_" + idDetail;
				wDetail = (Detail)hmWebFormCache.get(cache_key);
				
				if (wDetail != null) {
					log.debug("<<<<< WebFormManager.getDetail[" + idDetail + "] - FROM CACHE");
					log.debug("<<<<< WebFormManager.getDetail[" + idDetail + "] - FROM CACHE -> '" + cache_key + "'");
				} else {
					// context cache ?
					if (wSession != null) {
						for (String context : vCacheContext) {
							String contextValue = (String)wSession.getHsCustomParams().get(context);
							
							String cache_key_2 = "DETAIL_" + idDetail + "_" + contextValue;
							Detail wDetailContext =(Detail) hmWebFormCache.get(cache_key_2);
							if (wDetailContext != null && context.equals(wDetailContext.getCacheContext())) {
								log.debug("<<<<< WebFormManager.getDetail[" + idDetail + "] - FROM CACHE - CONTEXT[" + wDetailContext.getCacheContext() + "] = '" + contextValue + "'");
								log.debug("<<<<< WebFormManager.getDetail[" + idDetail + "] - FROM CACHE -> '" + cache_key_2 + "'");
								return wSession.hasWebFormAccess(request, wDetailContext) ? wDetailContext : null;
							}
							
							cache_key_2 = "DETAIL_" + idDetail + "_" + wSession.getUserCacheWebFormPK() + "_" + contextValue;
							wDetailContext =(Detail) hmWebFormCache.get(cache_key_2);
							if (wDetailContext != null && context.equals(wDetailContext.getCacheContext())) {
								log.debug("<<<<< WebFormManager.getDetail[" + idDetail + "] - FROM USER CACHE - CONTEXT[" + wDetailContext.getCacheContext() + "] = '" + contextValue + "'");
								log.debug("<<<<< WebFormManager.getDetail[" + idDetail + "] - FROM USER CACHE -> '" + cache_key_2 + "'");
								return wSession.hasWebFormAccess(request, wDetailContext) ? wDetailContext : null;
							}
						}
					}
				
					wDetail = Detail.getDetail(getDetailXmlObject(idDetail, request, xmlDirectory), request, xmlDirectory);
					if (wDetail != null && wDetail.isInCache()) {
						if (StringUtilities.getNString(wDetail.getCacheContext()).equals("")) {
							hmWebFormCache.put(cache_key, wDetail);
							log.debug("<<<<< WebFormManager.getDetail[" + idDetail + "] - PUT INTO CACHE -> = '" + cache_key + "'");
						} else if (wSession != null) {
							if (!vCacheContext.contains(wDetail.getCacheContext())) {
								vCacheContext.add(wDetail.getCacheContext());
							}
							
							String contextValue = (String)wSession.getHsCustomParams().get(wDetail.getCacheContext());
							
							cache_key = "DETAIL_" + idDetail + "_" + contextValue;
							log.debug("<<<<< WebFormManager.getDetail[" + idDetail + "] - PUT INTO CACHE - CONTEXT[" + wDetail.getCacheContext() + "] = '" + contextValue + "'");
							
							hmWebFormCache.put(cache_key, wDetail);
							log.debug("<<<<< WebFormManager.getDetail[" + idDetail + "] - PUT INTO CACHE -> = '" + cache_key + "'");
						}
					}
					if (wDetail != null && wDetail.isInUserCache() && wSession != null) {
						if (StringUtilities.getNString(wDetail.getCacheContext()).equals("")) {
							cache_key = "DETAIL_" + idDetail + "_" + wSession.getUserCacheWebFormPK();
						} else {
							if (!vCacheContext.contains(wDetail.getCacheContext())) {
								vCacheContext.add(wDetail.getCacheContext());
							}
							
							String contextValue = (String)wSession.getHsCustomParams().get(wDetail.getCacheContext());
							
							cache_key = "DETAIL_" + idDetail + "_" + wSession.getUserCacheWebFormPK() + "_" + contextValue;
							log.debug("<<<<< WebFormManager.getDetail[" + idDetail + "] - PUT INTO USER CACHE - CONTEXT[" + wDetail.getCacheContext() + "] = '" + contextValue + "'");
						}
						hmWebFormCache.put(cache_key, wDetail);
						log.debug("<<<<< WebFormManager.getDetail[" + idDetail + "] - PUT INTO USER CACHE -> = '" + cache_key + "'");
					}
				}
			}

			if (wDetail != null && wSession != null && !wSession.hasWebFormAccess(request, wDetail)) {
				return null;
			}
			
			return wDetail;
		} catch (Exception e) {
			throw new Exception("WebFormManager.getDetail - EXCEPTION : '" + e.getMessage() + "'");
		}
	}
	
	public synchronized static XmlObject getDetailXmlObject(String idDetail, HttpServletRequest request) throws Exception {
		return getDetailXmlObject(idDetail, request, null);
	}
	
	public synchronized static XmlObject getDetailXmlObject(String idDetail, HttpServletRequest request, String xmlDirectory) throws Exception {
		try {
			XmlObject wDetailXmlObject = null;
	    	if (request == null || request.getSession() == null || (request.getSession().isNew() && request.getSession().getAttribute("Session") == null)) {
	    		throw new Exception("WebFormManager.getDetailXmlObject - session is null, expired or RequestContextFilter is maybe not defined (see web.xml)");
	    	}
			// recuperation XmlObject detail
			if (xmlFile_detail_loaded) {
				log.debug("<<<<< WebFormManager.getDetailXmlObject - loadXmlObject from static xmlContent_detail");
				IGenericUserSession wSession = SessionManager.getInstance().getSession(request);
				wDetailXmlObject = loadXmlObject(wSession, new org.xml.sax.InputSource(new java.io.StringReader(xmlContent_detail)), "DETAIL", idDetail);
			} else {
				log.debug("<<<<< WebFormManager.getDetailXmlObject - loadXmlObject from xml file");
	    		IGenericUserSession wSession = SessionManager.getInstance().getSession(request);
	    		
				// Catch if a custom xml file is defined
	    		String xmlFile;
	    		if (!StringUtilities.getNString(xmlDirectory).equals("")) {
	    			xmlFile = xmlDirectory + File.separator + xmlFile_detail;
	    		} else {
	    			xmlFile = getWebFormXmlSource(idDetail, "DETAIL", xmlFile_detail);
	    		}
			
				try (InputStream wInputStream = ResourceManager.getResource(!ResourceManager.isAbsolute(xmlFile) ? "xml" + File.separator + xmlFile : xmlFile)) {
					wDetailXmlObject = loadXmlObject(wSession, new org.xml.sax.InputSource(wInputStream), "DETAIL", idDetail);
				}
			}
			
			return wDetailXmlObject;
		} catch (Exception e) {
			throw new Exception("WebFormManager.getDetailXmlObject - EXCEPTION : '" + e.getMessage() + "'");
		}
	}
	
	/**
	 * Parses every DETAIL definition in the source into the caller's list, not a single object.
	 * Unlike getDetailXmlObject, it ignores custom directories and property lookup, and reads
	 * either the preloaded detail text or xml/detail.xml.
	 */
	public synchronized static void loadDetailXmlObjects(List<XmlObject> xmlObjectList, HttpServletRequest request) throws Exception {
		try {
	    	if (request == null || request.getSession() == null || (request.getSession().isNew() && request.getSession().getAttribute("Session") == null)) {
	    		throw new Exception("WebFormManager.getDetailXmlObject - session is null, expired or RequestContextFilter is maybe not defined (see web.xml)");
	    	}
			// recuperation XmlObject detail
			if (xmlFile_detail_loaded) {
				log.debug("<<<<< WebFormManager.loadDetailXmlObjects - loadXmlObject from static xmlContent_detail");
				IGenericUserSession wSession = SessionManager.getInstance().getSession(request);
				loadXmlObjects(wSession, new org.xml.sax.InputSource(new java.io.StringReader(xmlContent_detail)), "DETAIL", xmlObjectList);
			} else {
				log.debug("<<<<< WebFormManager.loadDetailXmlObjects - loadXmlObject from xml file");
	    		IGenericUserSession wSession = SessionManager.getInstance().getSession(request);
			
				try (InputStream wInputStream = ResourceManager.getResource(!ResourceManager.isAbsolute(xmlFile_detail) ? "xml" + File.separator + xmlFile_detail : xmlFile_detail)) {
					loadXmlObjects(wSession, new org.xml.sax.InputSource(wInputStream), "DETAIL", xmlObjectList);
				}
			}
		} catch (Exception e) {
			throw new Exception("WebFormManager.getDetailXmlObject - EXCEPTION : '" + e.getMessage() + "'");
		}
	}

    public synchronized static TreeView getTreeView(String idTreeView, HttpServletRequest request) throws Exception {
        return getTreeView(idTreeView, request, null);
    }
    
    /**
     * The directory is recorded on the built tree view; when the result is null this step is
     * skipped.
     */
    public synchronized static TreeView getTreeView(String idTreeView, HttpServletRequest request, String xmlDirectory) throws Exception {
        try {
            TreeView treeView = TreeView.getTreeView(getTreeViewXmlObject(idTreeView, request, xmlDirectory), request);
            if (treeView != null) {
                treeView.setXmlDirectory(xmlDirectory);
            }
            return treeView;
        } catch (Exception ex) {
            throw new Exception("WebFormManager.getTreeView - EXCEPTION : '" + ex.getMessage() + "'");
        }
    }
    
    public synchronized static XmlObject getTreeViewXmlObject(String idTreeView, HttpServletRequest request) throws Exception {
        return getTreeViewXmlObject(idTreeView, request, null);
    }
    
    /**
     * Tree view definitions are never preloaded. The source is always a resource, resolved from
     * xmlDirectory or from properties under type TREE_VIEW.
     */
    public synchronized static XmlObject getTreeViewXmlObject(String idTreeView, HttpServletRequest request, String xmlDirectory) throws Exception {
        try {
            XmlObject wTreeViewXmlObject = null;
            if (request == null || request.getSession() == null || (request.getSession().isNew() && request.getSession().getAttribute("Session") == null)) {
                throw new Exception("WebFormManager.getTreeViewXmlObject - session is null, expired or RequestContextFilter is maybe not defined (see web.xml)");
            }
            IGenericUserSession wSession = SessionManager.getInstance().getSession(request);
            log.debug("<<<<< WebFormManager.getTreeViewXmlObject - loadXmlObject from xml file");
            
            // Catch if a custom xml file is defined
            String xmlFile;
            if (!StringUtilities.getNString(xmlDirectory).equals("")) {
                xmlFile = xmlDirectory + File.separator + xmlFile_treeview;
            } else {
                xmlFile = getWebFormXmlSource(idTreeView, "TREE_VIEW", xmlFile_treeview);
            }
            
            try (InputStream wInputStream = ResourceManager.getResource(!ResourceManager.isAbsolute(xmlFile) ? "xml" + File.separator + xmlFile : xmlFile)) {
                wTreeViewXmlObject = loadXmlObject(wSession, new org.xml.sax.InputSource(wInputStream), "TREE_VIEW", idTreeView);
            }
            return wTreeViewXmlObject;
        } catch (Exception e) {
            throw new Exception("WebFormManager.getTreeViewXmlObject - EXCEPTION : '" + e.getMessage() + "'");
        }
    }

	/**
	 * Not synchronized; it works only on its arguments. A fresh parser receives the session's
	 * criteria before parsing. objectType is one of the type tags the getters pass (LIST, FORM,
	 * DETAIL, CFORM, MASTER, TREE_VIEW), and objectName is the object's ID.
	 */
	public static XmlObject loadXmlObject(IGenericUserSession wSession, org.xml.sax.InputSource source, String objectType, String objectName) throws Exception {
		try {
			log.debug("<<< WebFormManager.loadXmlObject [" + objectType + "][" + objectName + "] >>>");
			log.debug("<<< WebFormManager.loadXmlObject - optimisation retrieve only the needed object");
			ParseXmlFile parser = new ParseXmlFile();
			parser.setCriteres(wSession.getCriteria());
			return parser.parse(source, objectType, objectName);
		} catch (Exception e) {
			log.error("<<< WebFormManager.loadXmlObject - Exception : " + e.getMessage());
			throw new Exception("WebFormManager.loadXmlObject : " + e.getMessage());
		}
	}
	
	/**
	 * Fills xmlObjectList in place with the parsed objectType objects and returns nothing, so
	 * callers read the list after the call.
	 */
	public static void loadXmlObjects(IGenericUserSession wSession, org.xml.sax.InputSource source, String objectType, List<XmlObject> xmlObjectList) throws Exception {
		try {
			log.debug("<<< WebFormManager.loadXmlObjects [" + objectType + "] >>>");
			ParseXmlFile parser = new ParseXmlFile();
			parser.setCriteres(wSession.getCriteria());
			parser.parse(source, objectType, xmlObjectList);
		} catch (Exception e) {
			log.error("<<< WebFormManager.loadXmlObjects - Exception : " + e.getMessage());
			throw new Exception("WebFormManager.loadXmlObjects : " + e.getMessage());
		}
	}

	/**
	 * The three-argument form uses the same name both for the renamed custom-directory file and
	 * for the final default.
	 */
	public static String getWebFormXmlSource(String wfObjectName, String type, String defaultFileName) throws Exception {
		return getWebFormXmlSource(wfObjectName, type, defaultFileName, defaultFileName);
	}
	
	/**
	 * Resolution has three ordered steps and returns at the first hit: custom directory prefix,
	 * then starting-with rule, then alias property; otherwise it returns
	 * defaultCompleteFormFileName. Callers prefix xml/ to relative results. A matching rule whose
	 * target property is missing throws instead of falling through.
	 */
	public static String getWebFormXmlSource(String wfObjectName, String type, String defaultFileName, String defaultCompleteFormFileName) throws Exception {
		// Étape 1 : CUSTOM_XML.DIRECTORY
		String customXmlDirectory = StringUtilities.getNString(ApplicationProperties.getProperty("CUSTOM_XML.DIRECTORY"));
		if (!customXmlDirectory.equals("")) {
			// Entries are semicolon-separated and tried in order, so the first matching prefix
			// wins. Example: CUSTOM_XML.DIRECTORY = ABC;XYZ, object ABC_ORDERS and default
			// list.xml give ABC/list_ABC.xml. replaceAll applies the regex to every .xml
			// occurrence in the name.
			String[] customXmlDirectoryArray = customXmlDirectory.split(";");
			for (String id : customXmlDirectoryArray) {
				if (wfObjectName.startsWith(id)) {
					return id + File.separator + defaultFileName.replaceAll("\\.xml", "_" + id + ".xml");
				}
			}
		}
		
		// Étape 2 : CUSTOM_XML.STARTING_WITH, then CUSTOM_XML.<prefix%.TYPE>
		String customXmlStartingWith = StringUtilities.getNString(ApplicationProperties.getProperty("CUSTOM_XML.STARTING_WITH"));
		if (!customXmlStartingWith.equals("")) {
			String[] customXmlStartingWithArray = customXmlStartingWith.split(";");
			for (String id : customXmlStartingWithArray) {
				// id ex. Z_DEFDOC%.LIST
				String str_array[] = id.split("\\.");
				if (str_array.length != 2) {
					continue;
				}
				String str = StringUtilities.rtrim(str_array[0], '%');
				if (type.equals(str_array[1]) && wfObjectName.startsWith(str)) {
					String customXmlFileName = StringUtilities.getNString(ApplicationProperties.getProperty("CUSTOM_XML." + id));
					if (customXmlFileName.equals("")) {
						throw new Exception("WebFormManager.getWebFormXmlSource - Custom xml source [starting with] '" + id + "' is not defined.");
					}
					return customXmlFileName;
				}
			}
		}
		
		// Étape 3 : WebForm.CUSTOM_XML.TYPE, else CUSTOM_XML.TYPE
		String customXmlName = StringUtilities.getEString(ApplicationProperties.getProperty(wfObjectName + ".CUSTOM_XML." + type), StringUtilities.getNString(ApplicationProperties.getProperty("CUSTOM_XML." + type)));
		if (!customXmlName.equals("")) {
			String customXmlFileName = StringUtilities.getNString(ApplicationProperties.getProperty("CUSTOM_XML." + customXmlName));
			if (customXmlFileName.equals("")) {
				throw new Exception("WebFormManager.getWebFormXmlSource - Custom xml source '" + customXmlName + "' is not defined.");
			}
			log.debug("WebFormManager.getWebFormXmlSource - a custom xml file name is defined : '" + customXmlFileName + "'");
			return customXmlFileName;
		}
		
		// Valeur normal des fichiers
		return defaultCompleteFormFileName;
	}

	/**
	 * Returns the live shared map rather than a copy, so removing an entry through it makes the
	 * next matching getter rebuild that object.
	 */
	public static HashMap<String, WebForm> getHmWebFormCache() {
		return hmWebFormCache;
	}

	/**
	 * Live list of context names; adding or removing a name changes which context keys the getters
	 * try.
	 */
	public static List<String> getVCacheContext() {
		return vCacheContext;
	}
}

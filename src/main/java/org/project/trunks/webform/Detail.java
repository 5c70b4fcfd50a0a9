/*
 * Builds and caches list objects that show the child rows of a master row, and binds them to that
 * row before loading. A detail is obtained through getDetail or loadDetails, which create it from
 * its XML definition either directly, through a Spring resource manager or through
 * DataObjectFactory. loadDetails first looks in the shared webform cache and stores newly built
 * details there. Before loading, initDetailForTRowForm takes the master row's foreign key values,
 * builds the "AND col = ? " clause held in whereClauseFK and exposes it through
 * getOtherWhereClause, then fills the detail parameters from the same row. Because cached
 * instances are shared, this per-master state is overwritten on each binding.
 */
package org.project.trunks.webform;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.data.Field;
import org.project.trunks.exceptions.GeneralException;
import org.project.trunks.factory.DataObjectFactory;
import org.project.trunks.filter.ThreadLocalHashtable;
import org.project.trunks.manager.ISpringResourceManager;
import org.project.trunks.user.GenericUserSession;
import org.project.trunks.user.IGenericUserSession;
import org.project.trunks.user.SessionManager;
import org.project.trunks.utilities.Properties;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.xml.XmlObject;

public class Detail extends EditList
{
	private static final Log	log	= LogFactory.getLog(Detail.class);

	/**
	 * Read from the DETAIL_RW attribute: initList defaults it to true, initExtendedListSuite
	 * defaults it to the base list's value.
	 */
	protected boolean			bDetailRW;

	/**
	 * TRow associated to this detail
	 */
	protected TRow				rowMaster;

	/**
	 * Detail WebForm
	 */
	protected WebForm			webFormMaster;

	/**
	 * Where Clause based on foreign keys
	 */
	protected String			whereClauseFK;

	/**
	 *
	 */
	public Detail()
	{
		super();
	}

	/**
	 * @param oXML
	 * @param request
	 */
	public Detail(XmlObject oXML, HttpServletRequest request)
	{
		this();
		initList(oXML, request);
	}

	/**
	 * @param oXML
	 * @param request
	 * @param sXmlDirectory
	 */
	public Detail(XmlObject oXML, HttpServletRequest request, String sXmlDirectory)
	{
		this();
		// Set before initList runs, so the directory is already in place during initialisation.
		xmlDirectory = sXmlDirectory;
		initList(oXML, request);
	}

	/**
	 * @see Object#finalize()
	 */
	@SuppressWarnings("null")
	public void finalize() throws Throwable
	{
		whereClauseFK = null;
		rowMaster = null;
		webFormMaster = null;
		super.finalize();
	}

	/**
	 * life cycle : full initialisation process
	 */
	public void initList(XmlObject oXMLDetail, HttpServletRequest request)
	{
		// Cleared so that re-initialising a detail does not keep the previous master's clause or
		// row.
		whereClauseFK = "";
		rowMaster = null;

		// Read before super.initList; INCLUDED defaults to false when the attribute is absent.
		bIncluded = StringUtilities.stringToBoolean(oXMLDetail.getAttributeValue("INCLUDED"), false);
		bDetailRW = StringUtilities.stringToBoolean(oXMLDetail.getAttributeValue("DETAIL_RW"), true);

		super.initList(oXMLDetail, request);
	}

	/**
	 * @see StandardList#initExtendedListSuite(XmlObject, StandardList, HttpServletRequest)
	 */
	public void initExtendedListSuite(XmlObject oXMLDetail, StandardList oList, HttpServletRequest request) throws Exception
	{
		log.debug("<<< Detail.initExtendedListSuite...");
		super.initExtendedListSuite(oXMLDetail, oList, request);

		// Re-read after the inherited setup so the extending XML overrides the base list, falling
		// back to the base list's own flags.
		bIncluded = StringUtilities.stringToBoolean(oXMLDetail.getAttributeValue("INCLUDED"), oList.isIncluded());

		// oList must be a Detail here, otherwise the cast throws ClassCastException.
		bDetailRW = StringUtilities.stringToBoolean(oXMLDetail.getAttributeValue("DETAIL_RW"), ((Detail) oList).isDetailRW());
	}

	/**
	 * @param oXML
	 * @param request
	 * @param sXmlDirectory
	 * @return
	 * @throws Exception
	 */
	public static Detail getDetail(XmlObject oXML, HttpServletRequest request, String sXmlDirectory) throws Exception
	{
		Detail oDetail;
		String sDetailObject;
		String sSpringObject;

		// A missing definition yields null rather than an exception.
		if (oXML == null)
		{
			log.debug("<<< Detail.getDetail - object NOT found !");
			return null;
		}

		sDetailObject = StringUtilities.getNString(oXML.getAttributeValue("DETAIL_OBJECT"));

		log.debug("<<< Detail.getDetail - DETAIL_OBJECT = '" + sDetailObject + "'");

		// An empty DETAIL_OBJECT selects between the SPRING_OBJECT route and a plain Detail.
		if  (sDetailObject.equals(""))
		{
			sSpringObject = StringUtilities.getNString(oXML.getAttributeValue("SPRING_OBJECT"));

			log.debug("<<< Detail.getDetail - SPRING_OBJECT = '" + sSpringObject + "'");

			if  (sSpringObject.equals(""))
			{
				// Creating a new Detail object
				oDetail = new Detail(oXML, request, sXmlDirectory);
			}
			else
			{
				//Look for spring resource manager
				String resourceManagerName = Properties.getProperty("managerFactory", "SPRING_RESOURCE_MANAGER");
				if(!StringUtilities.getNString(resourceManagerName).equals(""))
				{
					// The manager class named by the SPRING_RESOURCE_MANAGER property is loaded by
					// reflection and needs a public no-argument constructor.
					ISpringResourceManager tr = (ISpringResourceManager) Class.forName(resourceManagerName).getConstructor().newInstance();
					oDetail = (Detail)tr.getResource(sSpringObject);
				} else
				{
					throw new Exception("Detail.getDetail - Spring resource manager is not defined");
				}

				// Instances from a factory are created uninitialised, so the directory and
				// initList are applied here, unlike the constructor path.
				oDetail.setXmlDirectory(sXmlDirectory);
				oDetail.initList(oXML, request);
			}

		}
		else
		{
			// Creating a new Detail object from DETAIL_OBJECT
			oDetail = (Detail) new DataObjectFactory("data_object").getResource(sDetailObject);
			oDetail.setXmlDirectory(sXmlDirectory);
			oDetail.initList(oXML, request);
		}

		return oDetail;
	}

	/**
	 * @param vDetailName
	 * @param request
	 * @param sXmlDirectory
	 * @return
	 * @throws Exception
	 */
	public static Hashtable<String, Detail> loadDetails(List<String> vDetailName, HttpServletRequest request,
			String sXmlDirectory) throws Exception
	{
		IGenericUserSession session;
		Hashtable<String, Detail> hmDetail;

		try
		{
			session = SessionManager.getInstance().getSession(request);
			Detail detail = null;
			hmDetail = new Hashtable<String, Detail>();

			log.debug("<<<<< Detail.loadDetails");
			// Lookup order per name: user key, then each registered cache context, then the plain
			// "DETAIL_<name>" key, and only then a fresh build from XML.
			for (String detailName : vDetailName)
			{
				// Look for detail in user cache
				if (session != null)
				{
					// User key example: detail "ORDERS" with user cache key 42 gives
					// "DETAIL_ORDERS_42".
					detail = (Detail) WebFormManager.getHmWebFormCache().get("DETAIL_" + detailName + "_" + session.getUserCacheWebFormPK());
				}
				else
				{
					detail = null;
				}
				if (detail != null)
				{
					// Detail found in user cache
					log.debug("<<< Detail.loadDetails - DETAIL[" + detailName + "] - FROM CACHE (USER) " + detail);
				}
				else
				{
					// Look for detail in cache depending to CONTEXT
					for (int i = 0; i < WebFormManager.getVCacheContext().size(); i++)
					{
						String sCacheContext = WebFormManager.getVCacheContext().get(i);
						if (session != null && session.getHsCustomParams() != null)
						{
							// The context value comes from the session's custom params; for
							// context "LANG" valued "FR" the keys tried are "DETAIL_ORDERS_FR" and
							// then "DETAIL_ORDERS_42_FR".
							String sCacheContextValue = ((String) session.getHsCustomParams().get(sCacheContext));
							detail = (Detail) WebFormManager.getHmWebFormCache().get("DETAIL_" + detailName + "_" + sCacheContextValue);
							// A hit counts only if the cached detail declares this same cache
							// context, so an entry stored under another context with an equal
							// value is ignored.
							if (detail != null && sCacheContext.equals(detail.getCacheContext()))
							{
								log.debug("<<< Detail.loadDetails - DETAIL[" + detailName + "] - FROM CACHE - CONTEXT[" + detail.getCacheContext() + "] = '"
										+ sCacheContextValue + "' " + detail);
								break;
							}
							detail = (Detail) WebFormManager.getHmWebFormCache().get("DETAIL_" + detailName + "_" + session.getUserCacheWebFormPK() + "_"
									+ sCacheContextValue);

							if (detail != null && sCacheContext.equals(detail.getCacheContext()))
							{
								// Detail found in user cache
								log.debug("<<< Detail.loadDetails - DETAIL[" + detailName + "] - FROM USER CACHE - CONTEXT[" + detail.getCacheContext()
										+ "] = '" + sCacheContextValue + "'" + detail);
								break;
							}
							// Reset so a rejected hit is not carried out of the loop as the
							// result.
							detail = null;
						}

					}
					if (detail == null)
					{
						// Cached without any context or user suffix.
						detail = (Detail) WebFormManager.getHmWebFormCache().get("DETAIL_" + detailName);
						if (detail != null)
						{
							log.debug("<<< Detail.loadDetails - DETAIL[" + detailName + "] - FROM CACHE " + detail);
						}
						else
						{
							XmlObject oXMLDetail = WebFormManager.getDetailXmlObject(detailName, request, sXmlDirectory);
							String sDetailObject = StringUtilities.getNString(oXMLDetail.getAttributeValue("DETAIL_OBJECT"));
							log.debug("<<< Detail.loadDetails - DETAIL[" + oXMLDetail.getID() + "] - DETAIL_OBJECT = '" + sDetailObject + "'");
							if  (sDetailObject.equals(""))
							{
								// Creating a new Detail file object
								detail = new Detail(oXMLDetail, request, sXmlDirectory);
							}
							else
							{
								// Creating a new Detail object from DETAIL_OBJECT
								detail = (Detail) new DataObjectFactory("data_object").getResource(sDetailObject);
								detail.setXmlDirectory(sXmlDirectory);
								detail.initList(oXMLDetail, request);
							}
							// Stays empty without a session or without a cache context, so the
							// detail is then stored under "DETAIL_<name>".
							String sSuffixContext = "";
							if (session != null && !StringUtilities.getNString(detail.getCacheContext()).equals(""))
							{
								// Registering the context makes later calls search it in the loop
								// above.
								if (!WebFormManager.getVCacheContext().contains(detail.getCacheContext()))
									WebFormManager.getVCacheContext().add(detail.getCacheContext());
								// When the session has no custom params, string concatenation
								// gives the literal suffix "_null".
								sSuffixContext = "_" + (session.getHsCustomParams() == null ? null
										: (String) session.getHsCustomParams().get(detail.getCacheContext()));
							}

							// The instance put in the cache is the same one returned, so later
							// requests share it and its bound master state.
							if (detail.isInCache())
							{
								// Putting detail into cache with CONTEXT
								WebFormManager.getHmWebFormCache().put("DETAIL_" + detailName + sSuffixContext, detail);
								log.debug("<<< Detail.loadDetails - Detail '" + detailName + "' PUT INTO CACHE - CONTEXT[#CODE_COMP#] = '" + sSuffixContext
										+ "' " + detail);
							}
							// A detail can go into both the shared and the user cache under
							// different keys.
							if (detail.isInUserCache() && session != null)
							{
								// Putting detail into user cache with CONTEXT
								WebFormManager.getHmWebFormCache().put(
										"DETAIL_" + detailName + "_" + session.getUserCacheWebFormPK() + sSuffixContext, detail);
								log.debug("<<< Detail.loadDetails - Detail '" + detailName + "' PUT INTO CACHE - CONTEXT[#CODE_COMP#] = '" + sSuffixContext
										+ "' - USER[" + session.getUserCacheWebFormPK() + "] " + detail);
							}
						}
					}
				}

				hmDetail.put(detailName, detail);
			}
		}
		catch (Exception e)
		{
			log.error("<<<<< Detail.loadDetails - EXCEPTION : " + e.getMessage(), e);
			// Only the message is rethrown; the original stack trace appears only in the log.
			throw new Exception("Detail.loadDetails : " + e.getMessage());
		}

		return hmDetail;
	}

	/**
	 * @param oTRowForm
	 * @throws Exception
	 */
	public void initDetailForTRowForm(TRow oTRowForm) throws Exception
	{
		rowMaster = oTRowForm;

		// Must run first: it copies the master key values into the FK fields and builds the clause
		// before parameters and fields are prepared.
		whereClauseFK = setForeignKeyValue(oTRowForm);

		initDetailFieldParam(oTRowForm);

		retrieveFields(oTRowForm);
	}

	/**
	 * Loads the detail rows linked to the given master row
	 */
	public boolean loadFromDB(TRow oTRowForm) throws Exception
	{
		// Passes a null connection through to the two-argument overload.
		return loadFromDB(oTRowForm, null);
	}

	/**
	 * Loads the detail rows linked to the given master row, using the given connection
	 */
	public boolean loadFromDB(TRow oTRowForm, Connection jdbcConnection) throws Exception
	{
		log.debug("<<<<< Detail.loadFromDB [" + ID + "]...");
		try
		{
			initDetailForTRowForm(oTRowForm);

			loadFromDB(jdbcConnection);
		}
		catch (Exception e)
		{
			log.error("<<<<< Detail.loadFromDB - EXCEPTION : '" + e.getMessage() + "'", e);
			// The message is kept on the object before being rethrown as a GeneralException.
			errorMessage  = e.getMessage();
			throw new GeneralException("Detail.loadFromDB [" + ID + "]", e.getMessage());
		}

		return true;
	}

	/**
	 * @param bReloadAll
	 * @param jdbcConnection
	 */
	public void reloadFromDB(boolean bReloadAll, Connection jdbcConnection)
	{
		log.debug("<<<<< Detail.reloadFromDB - ID = '" + ID + "'");
		try
		{
			// Failures are not thrown; callers must check errorMessage to see them.
			loadFromDB(bReloadAll, jdbcConnection);
			reloadListOfValuesForSELECTField();
		}
		catch (Exception e)
		{
			log.error("<<<<< Detail.reloadFromDB - EXCEPTION : '" + e.getMessage() + "'", e);
			errorMessage  = e.getMessage();
		}
	}

	/**
	 * @param oTRowForm
	 * @return
	 */
	protected String setForeignKeyValue(TRow oTRowForm)
	{
		String sForeignKeySQL = "";
		Field oField;

		// FK fields missing from the master row are skipped, so the clause only covers keys the
		// row actually has.
		for (Field oFKField : tTable.getBaseRow().getFkFields())
		{
			oField = oTRowForm.getField(oFKField.getID());
			if (oField == null)
			{
				log.debug("<<<< Detail.setForeignKeyValue - FK field(" + oFKField.getID() + ") is not present in tRowForm !");
			}
			else
			{
				// Value, initial value and default value all take the master's value.
				oFKField.setValue(oField.getValue());
				oFKField.setInitialValue(oField.getValue());
				oFKField.setDefaultValue(oField.getValue());

				// Also pushes the key value into the rows already held by the table.
				tTable.setRowsFieldValue(oFKField.getID(), oField.getValue());

				// Example: FK fields ORDER_ID and LINE_NO give "AND ORDER_ID = ? AND LINE_NO = ?
				// "; placeholders are left unbound here.
				sForeignKeySQL += "AND " + oFKField.getName() + " = ? ";
			}
		}

		return sForeignKeySQL;
	}

	/**
	 * @param oTRowForm
	 * @throws Exception
	 */
	protected void initDetailFieldParam(TRow oTRowForm) throws Exception
	{
		Field   oField;
		// The request is taken from the thread-local table, so it must have been stored there for
		// the current thread beforehand.
		HttpServletRequest request = (HttpServletRequest)ThreadLocalHashtable.getInstance().get("request");

		GenericUserSession session = SessionManager.getInstance().getSession(request);
		// Session-based values are applied first; parameters with an ID are then overwritten from
		// the master row.
		updateFieldValue(vFieldParam, session);
		
		for (Field oFieldParam : (List<Field>) vFieldParam)
		{
			// A parameter with an empty ID keeps the value set by updateFieldValue.
			if  (oFieldParam.getID().equals(""))
			{
				log.debug("<<<<< Detail.initDetailFieldParam - Param system value : '" + oFieldParam.getValue() + "'");
			}
			else
			{
				oField = oTRowForm.getField(oFieldParam.getID());
				if (oField == null)
				{
					log.debug("<<<< Detail.initDetailFieldParam - Field(" + oFieldParam.getID() + ") is not present in tRowForm !");
				}
				else
				{
					oFieldParam.setValue(oField.getValue());
					// The type is copied along with the value so the parameter matches the master
					// field.
					oFieldParam.setType(oField.getType());
				}
			}
		}
	}

	/**
	 * Returns the where clause built from the foreign keys
	 */
	@Override
	public String getOtherWhereClause()
	{
		return whereClauseFK;
	}

	/**
	 * @return List<Field>
	 */
	public List<Field> getAllFieldParameters()
	{
		List <Field>vAllFieldParameters = new ArrayList<Field>();

		// Order is fixed: detail parameters, then FK fields, then search parameters.
		vAllFieldParameters.addAll(vFieldParam);
		vAllFieldParameters.addAll(tTable.getBaseRow().getFkFields());
		vAllFieldParameters.addAll(vSearchFieldParam);
		
		return vAllFieldParameters;	
	}

	/**
	 *
	 * @return
	 */
	public StandardList getListObject()
	{
		// Supplies the empty instance that makeCopy fills; a subclass overriding it gets copies of
		// its own type.
		return new Detail();
	}
	
	/**
	 * @return
	 * @throws Exception
	 */
	public StandardList makeCopy()throws Exception
	{
		// Only the FK clause and RW flag are copied explicitly here; rowMaster and webFormMaster
		// are not set on the copy by this method.
		Detail oCopy = (Detail)makeCopy(getListObject());
		
		oCopy.setWhereClauseFK(this.getWhereClauseFK());
		oCopy.setDetailRW(this.isDetailRW());
		return oCopy;
	}

	/**
	 * @return the whereClauseFK
	 */
	public String getWhereClauseFK()
	{
		return whereClauseFK;
	}

	/**
	 * @param whereClauseFK the whereClauseFK to set
	 */
	public void setWhereClauseFK(String whereClauseFK)
	{
		this.whereClauseFK = whereClauseFK;
	}

	/**
	 * @return the rowMaster
	 */
	public TRow getRowMaster()
	{
		return rowMaster;
	}

	/**
	 * @param oRowMaster the rowMaster to set
	 */
	public void setRowMaster(TRow oRowMaster)
	{
		rowMaster = oRowMaster;
	}

	/**
	 * @return the webFormMaster
	 */
	public WebForm getWebFormMaster()
	{
		return webFormMaster;
	}

	/**
	 * @param webFormMaster the webFormMaster to set
	 */
	public void setWebFormMaster(WebForm webFormMaster)
	{
		this.webFormMaster = webFormMaster;
	}

	/**
	 * @return
	 */
	public boolean isDetailRW()
	{
		return bDetailRW;
	}

	/**
	 * @param bDetailRW
	 */
	public void setDetailRW(boolean bDetailRW)
	{
		this.bDetailRW = bDetailRW;
	}
	
	/**
	 * Hook called before the detail treatment; does nothing by default
	 */
	public void preDetailTreatment(HttpServletRequest request, HttpServletResponse response) throws Exception
	{

	}
}

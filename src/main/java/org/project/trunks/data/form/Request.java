/*
 * Builds a form request from an XML element: init copies the ID, label, redirect, target layer,
 * business object and AUTO_SUBMIT flag, reads an optional DETAIL child, then turns each FIELD
 * child into a FieldDB, whose optional F_JOIN child supplies a join id and value-to-label pairs.
 * Fields are appended to vFormField in document order, and Field.gestFieldDependencies runs over
 * the whole list only after every field is loaded. Until init runs, the no-argument constructor
 * leaves the strings empty and both detail settings null.
 */
package org.project.trunks.data.form;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.data.DataObject;
import org.project.trunks.data.Field;
import org.project.trunks.data.FieldDB;
import org.project.trunks.data.FieldHelper;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.xml.IXmlBasedObject;
import org.project.trunks.xml.XmlObject;

public class Request extends DataObject implements IXmlBasedObject {

	private static final Log log = LogFactory.getLog(Request.class);

	protected boolean autoSubmit;
	protected String label;
	protected String redirect;
	protected String businessObject;
	protected String targetLayer;
	protected String detail_businessObject;
	protected String detail_idXmlSelect;
	/**
	 * Holds the loaded fields in FIELD order; init adds to whatever list is already present
	 * without clearing it.
	 */
	protected List<Field> vFormField;

	public Request() {
		super();
		ID = "";
		label = "";
		redirect = "";
		businessObject = "";
		targetLayer = "";
		detail_businessObject = null;
		detail_idXmlSelect = null;
		vFormField = new ArrayList<>();
	}

	@Override
	public void init(XmlObject rootRequest) throws Exception {
		ID = rootRequest.getID();
		label = rootRequest.getChildValue("LABEL");
		redirect = rootRequest.getChildValue("REDIRECT");
		targetLayer = rootRequest.getChildValue("TARGET_LAYER");
		businessObject = rootRequest.getChildValue("BUSINESS_OBJECT");
		// AUTO_SUBMIT is read as an attribute of the request element, unlike the child-element
		// values above.
		autoSubmit = StringUtilities.stringToBoolean(rootRequest
				.getAttributeValue("AUTO_SUBMIT"), false);
		// *** DETAIL ***
		XmlObject targetDetail = rootRequest.getChild("DETAIL");
		// Without a DETAIL child, both detail settings are reset to null, so the request has no
		// detail target.
		if (targetDetail == null) {
			detail_businessObject = null;
			detail_idXmlSelect = null;
		} else {
			String targetBO = targetDetail.getAttributeValue("BUSINESS_OBJECT");
			detail_businessObject = targetBO;
			// A missing or blank BUSINESS_OBJECT attribute falls back to DETAIL_IDENTIFY_RESULT;
			// for example, "  " trims to "" and takes the fallback, while REQUEST_SELECT is stored
			// exactly as read, possibly null.
			if (detail_businessObject == null
					|| detail_businessObject.trim().equals(""))
				detail_businessObject = "DETAIL_IDENTIFY_RESULT";
			detail_idXmlSelect = targetDetail.getAttributeValue("REQUEST_SELECT");
		}
		// *** LOAD FIELD TAG ***
		for (Iterator iFieldXml = rootRequest.getChildren("FIELD").iterator(); iFieldXml.hasNext();) {
			XmlObject fieldXml = (XmlObject) iFieldXml.next();
			FieldDB field = new FieldHelper().initField(fieldXml);
			XmlObject fJoinXml = fieldXml.getChild("F_JOIN");
			// Only fields with an F_JOIN child get a join id and LOV entries; other fields keep
			// what initField set.
			if (fJoinXml != null) {
				field.setF_join(fJoinXml.getID());
				// *** Load LOV ***
				java.util.List vLOV = fJoinXml.getChildren("LOV");
				log.debug("<<<<< Request.loadValues - vLOV.size = " + vLOV.size());
				for (Iterator iLOV = vLOV.iterator(); iLOV.hasNext();) {
					// *** Alimente les valeurs de jointure : cle de la valeur et libelle associe ***
					XmlObject lovXml = (XmlObject) iLOV.next();
					// Each LOV maps its VALUE attribute to its DECODE label, so a repeated VALUE
					// replaces the earlier label.
					field.getHsJoinValues().put(lovXml.getAttributeValue("VALUE"), lovXml.getAttributeValue("DECODE"));
				}
			}
			// *** Ajout du nouveau champ ***
			vFormField.add(field);
		}
		// Runs after the loop so that dependencies are resolved against the complete field list,
		// whatever order the fields appear in.
		Field.gestFieldDependencies(vFormField);
	}

	public String getBusinessObject() {
		return businessObject;
	}

	public void setBusinessObject(String businessObject) {
		this.businessObject = businessObject;
	}

	public String getLabel() {
		return this.label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getRedirect() {
		return redirect;
	}

	public void setRedirect(String redirect) {
		this.redirect = redirect;
	}

	public java.util.List<Field> getVFormField() {
		return vFormField;
	}

	public void setVFormField(java.util.List<Field> formField) {
		vFormField = formField;
	}

	public String getTargetLayer() {
		return targetLayer;
	}

	public void setTargetLayer(String targetLayer) {
		this.targetLayer = targetLayer;
	}

	public String getDetail_businessObject() {
		return detail_businessObject;
	}

	public void setDetail_businessObject(String detail_businessObject) {
		this.detail_businessObject = detail_businessObject;
	}

	public String getDetail_idXmlSelect() {
		return detail_idXmlSelect;
	}

	public void setDetail_idXmlSelect(String detail_idXmlSelect) {
		this.detail_idXmlSelect = detail_idXmlSelect;
	}

	public boolean isAutoSubmit() {
		return autoSubmit;
	}

	public void setAutoSubmit(boolean autoSubmit) {
		this.autoSubmit = autoSubmit;
	}

}

/*
 * Represents one value and label entry in a list of values, and builds such lists for a form field
 * from an XML raw resource. loadValuesFromXML opens the resource through the context that
 * DefaultApplication stores. It finds the field element whose id matches and turns each item
 * element below it into an LOVItem, using the label in the session's language when one is present.
 */
package org.project.trunks.mobile.data;

import java.util.ArrayList;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.project.trunks.mobile.application.DefaultApplication;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.user.MobileUserSessionManager;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.dto.TOptionValueDTO;
import org.project.trunks.xml.XMLUtilities;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class LOVItem extends TOptionValueDTO {
	static TLogger logger = new TLogger(LOVItem.class);

	/**
	 * LOVItem default constructor
	 */
	public LOVItem(){
		super();
	}

	
	/**
	 * LOVItem constructor
	 * @param value
	 * @param label
	 */
	public LOVItem(String value, String label){
		// Passes the label first and the value second to the parent constructor, the reverse of
		// this constructor's own parameter order.
		super(label, value);
	}
		
	
	/**
	 * Static method to load all LOV item for a specific field ID
	 * @param resID
	 * @param strID
	 * @return ArrayList 
	 * @throws Exception 
	 */
	public static ArrayList<TOptionValueDTO> loadValuesFromXML(int resID, String strID) throws Exception{
		
		try {
			
			// Builds the name of the language-specific label attribute; for example, a language
			// code of fr gives label_fr.
			String labelAttribute = "label_" + StringUtilities.getNString( MobileUserSessionManager.getUserSession().getCodlan() );

			ArrayList<TOptionValueDTO> arrayList = new ArrayList<TOptionValueDTO>();
			
			//on récupère le document XML
			Document document = XMLUtilities.getXmlFileDocument( new InputSource( DefaultApplication.getContext().getResources().openRawResource( resID ) ) );
	
			//on recupere element correspondant à strID
			XPath xpath = XPathFactory.newInstance().newXPath();
						
			// Takes the first field element anywhere under a fields element whose id attribute
			// equals strID; when nothing matches, the result is null and an empty list is
			// returned.
			Element elem = (Element) xpath.evaluate( "//fields/field[@id='" + strID + "']" , document, XPathConstants.NODE);
			
			if( elem != null ) {
				// Collects item elements at any depth below the field, in document order.
				NodeList itemNodeList = elem.getElementsByTagName("item");
				if( itemNodeList != null ) {
					for (int i = 0; i < itemNodeList.getLength(); i++) {
						Element elemItem = (Element)itemNodeList.item(i);
						// The value attribute is used as is; the language-specific label attribute
						// is passed first, with the plain label attribute as the alternative.
						LOVItem valueItem = new LOVItem(
								elemItem.getAttribute("value"), 
								StringUtilities.getEString(elemItem.getAttribute(labelAttribute), elemItem.getAttribute("label")));
						arrayList.add(valueItem);
					}
				} else {
					logger.w("LOVItem.loadValuesFromXML[" + strID + "] - nodeList is null");
				}
			} else {
				logger.w("LOVItem.loadValuesFromXML[" + strID + "] - elem is null");
			}
			//fin des traitements, sortie
			return arrayList;
		} catch (Throwable t) {
			logger.e("A general error occured in LOVItem.loadValuesFromXML[" + strID + "]", t);
			throw new Exception("A general error occured in LOVItem.loadValuesFromXML[" + strID + "] - Exception : " + t.getMessage(), t);
		}
	}
	
	
}

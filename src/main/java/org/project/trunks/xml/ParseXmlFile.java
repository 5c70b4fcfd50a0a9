package org.project.trunks.xml;

import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.utilities.FileUtilities;
import org.project.trunks.utilities.LabelValueBean;
import org.project.trunks.utilities.StringUtilities;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Class de parsage d'un fichier XML basée sur la librairie SAX
 */

public class ParseXmlFile extends DefaultHandler {
	private static final Log log = LogFactory.getLog(ParseXmlFile.class);

	private static final String OBJECT_FOUND = "OBJECT_FOUND";
	/**
	 * All parse state is kept in these fields and is never reset between parses, so use a new
	 * instance for each parse. The element list keeps growing across calls on the same instance.
	 */
	private List<XmlElement> list = new ArrayList<XmlElement>();

	private XmlElement current = null;
	private String text;
	/**
	 * Stored upper-cased, and every match uses equalsIgnoreCase, so <item> and <ITEM> both count
	 * as the main tag.
	 */
	private String tagName; // tagName of "main" element
	private XmlObject aBean = null;
	private List<XmlObject> vBean = null;
	private XmlObject currentBean = null;
	private XmlObject aChild = null;
	private List<XmlObject> vXmlObject;
	private String xmlObjectId; // ID de l'objet cherché
	private XmlObject xmlObject = null;
	private int currentLevel = 0; // niveau en cours pour les enfants
	private int cptMainElement = 0; // nb fois où la balise "tagName" se trouve dans le fichier
	private LabelValueBean criteres[] = new LabelValueBean[] {};

	public ParseXmlFile() {
		super();
	}

	/**
	 * Methode de nettoyage de l'objet
	 */
	public void finalize() throws Throwable {
		this.text = null;
		this.list = null;
		this.current = null;
		this.tagName = null;
		this.aBean = null;
		this.vBean = null;
		this.currentBean = null;
		this.aChild = null;
		this.vXmlObject = null;
		this.xmlObjectId = null;
		this.xmlObject = null;
		this.criteres = null;
		super.finalize();
	}

	// -------------------------------------------------------------------
	// methodes static = methodes simplifies de 'loadObjects'
	// -------------------------------------------------------------------
	public static List<IXmlBasedObject> loadObjects(String xmlPerimeterUrl, String tagNamePerimeter,
			IXmlBasedObject baseObject) throws Exception {
		return loadObjects(new InputSource(xmlPerimeterUrl), tagNamePerimeter, baseObject, null);
	}

	public static List<IXmlBasedObject> loadObjects(String xmlPerimeterUrl, String tagNamePerimeter, IXmlBasedObject baseObject,
			LabelValueBean[] criteria) throws Exception {
		return loadObjects(new InputSource(xmlPerimeterUrl), tagNamePerimeter, baseObject, criteria);
	}

	/**
	 * @param xmlPerimeterFile
	 * @param tagNamePerimeter
	 * @param baseObject
	 * @return
	 * @throws Exception
	 */
	public static List<IXmlBasedObject> loadObjects(File xmlPerimeterFile, String tagNamePerimeter, IXmlBasedObject baseObject)
			throws Exception {
		return loadObjects(FileUtilities.getInputSourceForFile(xmlPerimeterFile), tagNamePerimeter, baseObject, null);
	}

	/**
	 * @param xmlPerimeterFile
	 * @param tagNamePerimeter
	 * @param baseObject
	 * @param criteria
	 *            (si un critère est du genre type='CE_PROJECT', vous devez placer label='type' et value='CE_PROJECT'
	 * @return
	 * @throws Exception
	 */
	public static List<IXmlBasedObject> loadObjects(File xmlPerimeterFile, String tagNamePerimeter, IXmlBasedObject baseObject,
			LabelValueBean[] criteria) throws Exception {
		return loadObjects(FileUtilities.getInputSourceForFile(xmlPerimeterFile), tagNamePerimeter, baseObject, criteria);
	}

	/**
	 * baseObject is used only for its runtime class. Each matching object gets a new instance
	 * built through that class's public no-argument constructor and filled by its public
	 * init(XmlObject). Criteria are applied twice: to each child in startElement, and here to each
	 * top object.
	 */
	protected static List<IXmlBasedObject> loadObjects(InputSource inputSourceXmlFile, String tagNamePerimeter,
			IXmlBasedObject baseObject, LabelValueBean[] criteria) throws Exception {
		List<IXmlBasedObject> alObjects = new ArrayList<IXmlBasedObject>();
		List<XmlObject> vXmlObject = new ArrayList<XmlObject>();
		ParseXmlFile perimeterFile = new ParseXmlFile();
		try {
			// ajout des critères
			if (criteria == null) {
				// An empty array stands in for null, so the parser and respectCriteria always
				// receive an array.
				criteria = new LabelValueBean[] {};
			}
			perimeterFile.setCriteres(criteria);

			// recherche
			perimeterFile.parse(inputSourceXmlFile, tagNamePerimeter, vXmlObject);
			log.debug("<<< ParseXmlFile.loadObjects('" + tagNamePerimeter + "') - count = " + vXmlObject.size());

			// chargement des objets
			for (XmlObject aBean : vXmlObject) {

				// ajout d'un élément s'il respecte les critères s'il y en a
				if (aBean.respectCriteria(criteria)) {
					final String nomClasse = baseObject.getClass().getName();
					final Object[] args = new Object[] {};
					final Class[] constructorArgs = new Class[] {};
					final IXmlBasedObject obj = (IXmlBasedObject) Class.forName(nomClasse).getConstructor(constructorArgs)
							.newInstance(args);
					final Class[] parameterTypes = new Class[] { XmlObject.class };
					final Object[] arguments = new Object[] { aBean };
					final Method methode = obj.getClass().getMethod("init", parameterTypes);
					methode.invoke(obj, arguments);

					alObjects.add(obj);
				}
			}
			return alObjects;
		} catch (Exception e) {
			log.error("<<< ParseXmlFile.loadObjects('" + tagNamePerimeter + "') - Exception : " + e.getMessage(), e);
			// The rethrown exception carries only the message. The stack trace appears only in the
			// log line above.
			throw new Exception("ParseXmlFile.loadObjects('" + tagNamePerimeter + "') : " + e.getMessage());
		}
	}

	// -------------------------------------------------------------------
	// methodes avec parsage complet du fichier :
	// -------------------------------------------------------------------

	/**
	 * Point d'entree pour le parsage du fichier. Cherche toutes les balises contenues dans le fichier
	 * 
	 * @param xmlFileUrl
	 * @return list de XMLElement
	 * @throws Exception
	 */
	public List<XmlElement> parse(String xmlFileUrl) throws Exception {
		// External general and parameter entities are turned off, so a DOCTYPE cannot pull in
		// outside content. Validating stays off, so a declared DTD is not enforced.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setValidating(false);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser saxParser = factory.newSAXParser();
		XMLReader parser = saxParser.getXMLReader();

		// FileReader decodes with the platform default charset, not with the encoding named in the
		// XML declaration.
		FileReader reader = new FileReader(xmlFileUrl);
		parser.setContentHandler(this);
		try {
			parser.parse(new InputSource(reader));
		} finally {
			reader.close();
		}
		// Holds every element this instance has seen. Only leaf elements carry their trimmed text.
		return this.list;
	}

	// -------------------------------------------------------------------
	// methodes pour recupere une liste d'objets (vXmlObject)
	// -------------------------------------------------------------------

	/**
	 * Scan le document et charge tous les éléments correspondant à la phrase "findTag" et les met dans paramètre vXmlObject (liste d'objets
	 * XmlObject)
	 * 
	 * @param xmlFileUrl
	 * @param findTag
	 * @param vXmlObject
	 * @throws Exception
	 */
	public void parse(String xmlFileUrl, String findTag, List<XmlObject> vXmlObject) throws Exception {
		InputSource input = new InputSource(xmlFileUrl);
		this.parse(input, findTag, vXmlObject);
	}

	public void parse(File xmlFile, String findTag, List<XmlObject> vXmlObject) throws Exception {
		InputSource input = FileUtilities.getInputSourceForFile(xmlFile);
		this.parse(input, findTag, vXmlObject);
	}

	public void parse(InputSource input, String findTag, List<XmlObject> vXmlObject) throws Exception {
		this.tagName = findTag.toUpperCase();
		// The caller's list receives each complete top object when its outermost closing tag is
		// reached.
		this.vXmlObject = vXmlObject;

		// on charge tous les beans
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setValidating(false);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser saxParser = factory.newSAXParser();
		XMLReader parser = saxParser.getXMLReader();
		parser.setContentHandler(this);
		parser.parse(input);
	}

	// -------------------------------------------------------------------
	// methodes pour avoir un objet 'xmlObject' final
	// -------------------------------------------------------------------

	/**
	 * Scan le document XML et cherche la balise de même nom que le paramètre 'findTag' et dont l'id soit le même que celui cherché.
	 * 
	 * @param xmlFileUrl
	 * @param findTag
	 * @param objectID
	 * @return un XmlObject
	 * @throws Exception
	 */
	public XmlObject parse(String xmlFileUrl, String findTag, String objectID) throws Exception {
		InputSource input = new InputSource(xmlFileUrl);
		return this.parse(input, findTag, objectID);
	}

	public XmlObject parse(File xmlFile, String findTag, String objectID) throws Exception {
		InputSource input = FileUtilities.getInputSourceForFile(xmlFile);
		return parse(input, findTag, objectID);
	}

	/**
	 * Stops at the first top element whose ID attribute equals objectID, by throwing a
	 * SAXException from endElement. Returns null when the document ends with no match.
	 */
	public XmlObject parse(InputSource input, String findTag, String objectID) throws Exception {
		this.tagName = findTag.toUpperCase();
		this.xmlObjectId = objectID;

		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setValidating(false);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser saxParser = factory.newSAXParser();
		XMLReader parser = saxParser.getXMLReader();
		parser.setContentHandler(this);
		try {
			parser.parse(input);
			return null; // aucun objet trouvé
		} catch (Exception e) { // objet trouvé, on a arrêté le parsage
			// The message separates the deliberate stop from a real parse error, which is
			// rethrown.
			if (OBJECT_FOUND.equals(e.getMessage()))
				return this.xmlObject;
			else
				throw e;
		}
	}

	// -------------------------------------------------------------------
	// methodes propres au parsage XML
	// -------------------------------------------------------------------

	/**
	 * Balise d'ouverture
	 */
	public void startElement(String namespaceURI, String localName, String qName, Attributes a) throws SAXException {
		// Counts nesting of same-named tags, so only the outermost one opens a top object. An
		// <item> inside an <item> becomes a child.
		if (qName.equalsIgnoreCase(tagName) || StringUtilities.getNString(tagName).equals("") && currentLevel == 0)
			cptMainElement++;
		if (cptMainElement == 1 && (qName.equalsIgnoreCase(tagName) || StringUtilities.getNString(tagName).equals("") && currentLevel == 0)) {
			// When searching by ID, only a top element with a matching ID attribute starts a bean.
			// Other top elements and their descendants are skipped, because aBean stays null.
			if (xmlObjectId == null || xmlObjectId.equals(a.getValue("ID"))) {
				if (StringUtilities.getNString(tagName).equals(""))
					this.tagName = qName;
				currentLevel = 0;
				aBean = new XmlObject(tagName);
				aBean.setID(a.getValue("ID"));
				aBean.setLevel(0);
				for (int i = 0; i < a.getLength(); i++) {
					aBean.getHsAttributes().put(a.getQName(i), a.getValue(i));
				}
				vBean = new ArrayList<XmlObject>();
				vBean.add(aBean);
				currentBean = aBean;
			}
		} else if (aBean != null) {
			aChild = new XmlObject(qName);
			aChild.setID(a.getValue("ID"));
			// Depth below the top object: direct children are 1 and grandchildren are 2.
			// endElement decrements this on every tag.
			aChild.setLevel(++currentLevel);
			
			for (int i = 0; i < a.getLength(); i++) {
				aChild.getHsAttributes().put(a.getQName(i), a.getValue(i));
			}
			// A child that fails the criteria is left out of its parent's children but is still
			// pushed on vBean, which keeps the pops in endElement paired with pushes. Its
			// descendants attach to it and are lost with it.
			if (aChild.respectCriteria(this.criteres)) {
				currentBean.getVChildren().add(aChild);
			}
			vBean.add(aChild);
			currentBean = aChild;
		}

		// Every element is recorded, including those outside any top object.
		current = new XmlElement(namespaceURI, localName, qName, a);
		list.add(current);
		// Reset on every element, so a parent's text that comes before a child is dropped.
		text = "";
	}

	/**
	 * Balise fermante
	 */
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		currentLevel--;
		if (qName.equalsIgnoreCase(tagName)) {
			// Only the closing of the outermost matching tag completes a top object.
			if (--cptMainElement == 0) {
				if (xmlObjectId == null) {
					vXmlObject.add(aBean);
					aBean = null;
				} else if (aBean != null && xmlObjectId.equals(aBean.getID())) {
					xmlObject = aBean;
					// Aborts the parse. parse(InputSource, String, String) recognizes this
					// exception by its message.
					throw new SAXException(OBJECT_FOUND);
				}
			}
		}

		if ((current != null) && (text != null)) {
			current.setValue(text.trim());
		}
		// Only the child just closed gets a value. aChild is cleared, so the parent's closing tag
		// does not overwrite it and the parent keeps no value.
		if (aBean != null && aChild != null && text != null) {
			aChild.setValue(text.trim());
			aChild = null;
		}

		// Pops the closed child and makes its parent current again. The top object itself (size 1)
		// is never popped.
		if (aBean != null && vBean != null && vBean.size() > 1) {
			vBean.remove(vBean.size() - 1);
			currentBean = vBean.get(vBean.size() - 1);
		}
		// With current cleared, text after a closing tag is ignored, and a parent's XmlElement
		// keeps no value.
		current = null;
	}

	/**
	 * Contenu de la balise ouverte
	 */
	public void characters(char[] ch, int start, int length) {
		// SAX may split one run of text over several calls, so the pieces are appended.
		if ((current != null) && (text != null)) {
			String displayed = new String(ch, start, length);
			text = text + displayed;
		}
	}

	public String getTagName() {
		return tagName;
	}

	public LabelValueBean[] getCriteres() {
		return criteres;
	}

	public void setCriteres(LabelValueBean[] criteres) {
		this.criteres = criteres;
	}

}

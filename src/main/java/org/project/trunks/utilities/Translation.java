/*
 * Fills a shared string-to-string table by SAX-parsing XML, either from a file name or from an
 * InputSource, with an XmlParserDefinition handler that is given the table, a key and a suffix.
 * The two-argument overloads pass an empty suffix, and repeated reads reuse the same table. Parse
 * errors are only logged.
 */
package org.project.trunks.utilities;

import java.util.Hashtable;

import org.apache.commons.logging.LogFactory;
import org.project.trunks.xml.XmlParserDefinition;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class Translation {
  private static final org.apache.commons.logging.Log log = LogFactory.getLog(Translation.class);

  /**
   * This one instance is handed to every handler, and getHsTranslation returns it directly, not as
   * a copy.
   */
  protected Hashtable<String, String> hsTranslation = new Hashtable<String, String>();

  @Override
  public void finalize() throws Throwable {
    hsTranslation = null;
    super.finalize();
  }

  public Hashtable<String, String> getHsTranslation() {
    return this.hsTranslation;
  }

  public void readXmlFile(String filename, String key) {
    readXmlFile(filename, key, "");
  }

  public void readXmlFile(String filename, String key, String suffixParamSource) {

    log.debug("<<<<< Translation.readXmlFile >>>>> BEGIN ");
    try {
      // The Xerces parser is requested by class name; if it cannot be created, the SAXException is
      // caught below and only logged.
      XMLReader xr = XMLReaderFactory
          .createXMLReader("org.apache.xerces.parsers.SAXParser");
      // no resolution of external entities
      xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
      xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      XmlParserDefinition handler = new XmlParserDefinition(key, hsTranslation,
          suffixParamSource);
      xr.setContentHandler(handler);
      // The file name is handed to the parser as a system identifier.
      xr.parse(filename);
      log.debug("<<<<< Translation.readXmlFile >>>>> END : parsing reussi");
    } catch (SAXException e) {
      // Errors are not rethrown, so a caller cannot tell a failed read from a successful one; the
      // table keeps whatever was already in it.
      Log.error("<<<<< Translation.readXmlFile >>>>> erreur de parsing : "
          + e.getMessage());
    } catch (Throwable e) {
      Log.error("<<<<< Translation.readXmlFile >>>>> erreur autre que parsing : "
          + e.getMessage());
    }

  }

  public void readXmlFile(InputSource source, String key) {
    readXmlFile(source, key, "");
  }

  public void readXmlFile(InputSource source, String key,
      String suffixParamSource) {
    log.debug("<<<<< Translation.readXmlFile >>>>> BEGIN ");
    try {
      XMLReader xr = XMLReaderFactory
          .createXMLReader("org.apache.xerces.parsers.SAXParser");
      // no resolution of external entities
      xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
      xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      XmlParserDefinition handler = new XmlParserDefinition(key, hsTranslation,
          suffixParamSource);
      xr.setContentHandler(handler);
      // Same steps as the file-name variant, but reading from the supplied InputSource.
      xr.parse(source);
      log.debug("<<<<< Translation.readXmlFile >>>>> END : parsing reussi");
    } catch (SAXException e) {
      Log.error("<<<<< Translation.readXmlFile >>>>> erreur de parsing : "
          + e.getMessage());
    } catch (Throwable e) {
      Log.error("<<<<< Translation.readXmlFile >>>>> erreur autre que parsing : "
          + e.getMessage());
    }

  }
}

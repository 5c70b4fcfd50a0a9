/*
 * SAX handler that collects localized labels: at each element start, if the element carries an
 * attribute named by the language code, that value goes into the shared table under the prefix
 * plus the qualified element name. With prefix "menu", language "en" and <save en="Save"/>, the
 * key "menu.save" maps to "Save"; a later element with the same name overwrites the entry.
 */
package org.project.trunks.xml;

import java.util.Hashtable;

import org.project.trunks.utilities.StringUtilities;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParserDefinition extends DefaultHandler {
    protected String language;
    protected Hashtable<String,String> guiHashtable;
    protected String prefix;

    public XmlParserDefinition(String language, Hashtable<String,String> guiHashtable)
    {
        this.language = language;
        this.guiHashtable = guiHashtable;
        prefix = "";
    }

    public XmlParserDefinition(String language, Hashtable<String,String> guiHashtable, String prefixValue)
    {
        this(language,guiHashtable);
        prefix = StringUtilities.getNString(prefixValue);
        // The dot is added only for a non-empty prefix, so keys take the form "name" or
        // "prefix.name".
        if( !(prefix.equals("")) ) prefix += ".";
    }

    @Override
        public void finalize() throws Throwable
        {
            language = null;
            guiHashtable = null;
            prefix = null;

            super.finalize();
        }


    public void startDocument() throws SAXException
    {
    }

    public void endDocument() throws SAXException 
    {
    }

    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes attributes)
        throws SAXException
    {
        // Elements without the language attribute are skipped, which also keeps null out of the
        // Hashtable.
        String value = attributes.getValue(language);

        if( value!=null )
        {
            guiHashtable.put(prefix+qName,value);
        }
    }
}

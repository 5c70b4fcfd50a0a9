/*
 * Variant of the GenXml builder that produces a flat data document of field, row and block
 * elements, each name prefixed by a namespace prefix. It reuses the base class's buffer, nl and
 * caseSensitive, and it overrides the header, end and content getters, so writeXml emits a data
 * root with no ROOT or ROOTCONTENT wrapper. Value tags become field elements whose name attribute
 * carries the tag name, and lists become rows of such fields. Values still go through putContent
 * as CDATA.
 */
package org.project.trunks.generation;

import java.util.List;

import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.utilities.StringUtilities;

/**
 * Document XML NSDC
 */

public class GenXmlNSDC extends GenXml {

    /**
     * Holds the prefix with its trailing colon, or an empty string for unprefixed names; every
     * element this class writes starts with it.
     */
    protected String XSL_NAMESPACE;

    public GenXmlNSDC() {
        // Read from the application property XSL.NAMESPACE, with "nsdc" given as the fallback; a
        // non-empty result such as "nsdc" becomes "nsdc:", so elements read <nsdc:data>.
        XSL_NAMESPACE = StringUtilities.getEString(ApplicationProperties.getProperty("XSL.NAMESPACE"), "nsdc");
        if (!XSL_NAMESPACE.equals("")) {
            XSL_NAMESPACE += ":";
        }
    }

    /**
     * An empty namespace leaves names unprefixed; the argument must not be null, since equals is
     * called on it.
     */
    public GenXmlNSDC(String namespace) {
        XSL_NAMESPACE = namespace;
        if (!namespace.equals("")) {
            XSL_NAMESPACE += ":";
        }
    }

    /**
     * Xml template
     */
    public String createXml() throws Exception {
        // Fixed sample of the output shape, built with the current prefix but none of the
        // instance's content.
        try {
            return "<?xml version=\"1.0\" encoding=\"" +
                    StringUtilities.XML_DEFAULT_ENCODING +
                    "\"?>" + nl +
                    "  <" + XSL_NAMESPACE + "data xmlns:nsdc=\"http://www.rtf2fo.com/NSDC\">" + nl +
                    "      <" + XSL_NAMESPACE + "field name=\"_0__NUM_DOSSIER_DPE\">_0__NUM_DOSSIER_DPE_Valeur</" + XSL_NAMESPACE + "field>" + nl +
                    "      <" + XSL_NAMESPACE + "field name=\"_0__NUM_DOSSIER_OWD\">_0__NUM_DOSSIER_OWD_Valeur</" + XSL_NAMESPACE + "field>" + nl +
                    "      <" + XSL_NAMESPACE + "table-cycle cell-count=\"3\" id=\"1\">" + nl +
                    "        <" + XSL_NAMESPACE + "row >" + nl +
                    "          <" + XSL_NAMESPACE + "cell no=\"1\">1</" + XSL_NAMESPACE + "cell>" + nl +
                    "          <" + XSL_NAMESPACE + "cell no=\"2\">Ballon</" + XSL_NAMESPACE + "cell>" + nl +
                    "          <" + XSL_NAMESPACE + "cell no=\"3\">7</" + XSL_NAMESPACE + "cell>" + nl +
                    "        </" + XSL_NAMESPACE + "row>" + nl +
                    " " + nl +
                    "        <" + XSL_NAMESPACE + "row >" + nl +
                    "          <" + XSL_NAMESPACE + "cell no=\"1\">2</" + XSL_NAMESPACE + "cell>" + nl +
                    "          <" + XSL_NAMESPACE + "cell no=\"2\">Roue</" + XSL_NAMESPACE + "cell>" + nl +
                    "          <" + XSL_NAMESPACE + "cell no=\"3\">8</" + XSL_NAMESPACE + "cell>" + nl +
                    "        </" + XSL_NAMESPACE + "row>" + nl +
                    "      </" + XSL_NAMESPACE + "table-cycle>" + nl +
                    "      <" + XSL_NAMESPACE + "field name=\"_0__TOTAL\">_0__TOTAL</" + XSL_NAMESPACE + "field>" + nl +
                    "  </" + XSL_NAMESPACE + "data>" + nl;
        } catch (Exception ex) {
            throw new Exception(" Exception - CreateXml : " + ex.getMessage());
        }
    }

    public String getContent() {
        // Returns the body without the ROOTCONTENT wrapper that the base class adds.
        return nl + _content;
    }

    /**
     * The root data element carries the xmlns:nsdc declaration whatever prefix this instance uses.
     */
    public String getBOF() {
        return "<?xml version=\"1.0\" encoding=\"" +
                StringUtilities.XML_DEFAULT_ENCODING +
                "\"?>" + nl +
                "   <" + XSL_NAMESPACE + "data xmlns:nsdc=\"http://www.rtf2fo.com/NSDC\">" + nl;
    }

    public String getEOF() {
        return "   </" + XSL_NAMESPACE + "data>";
    }

    /**
     * Add a content list
     *
     * @param tagName Tag name
     * @param headers Header list, element must not be null !
     * @param rows    Rows list
     */
    public void addContentList(String tagName, List headers, List rows) throws Exception {
        try {
            int j;
            // Unlike the base version, tagName is used as given, with no LIST default and no
            // uppercasing, and no header row is written; each header becomes the name attribute of
            // its field. Example: headers [ID, Qty] with rows [1, 7, 2, 8] give two row elements,
            // each holding field name="ID" and field name="Qty".
            int k = headers.size();
            _content.append("          <" + XSL_NAMESPACE + tagName + "> " + nl);
            for (int i = 0; i < rows.size(); i += k) {
                _content.append("             <" + XSL_NAMESPACE + "row> " + nl);
                for (j = 0; j < k; j++) {
                    _content.append("                <" + XSL_NAMESPACE + "field name=\"" + headers.get(j) + "\">" + putContent((String) rows.get(i + j)) + "</" + XSL_NAMESPACE + "field> " + nl);
                }
                _content.append("             </" + XSL_NAMESPACE + "row> " + nl);
            }
            _content.append("          </" + XSL_NAMESPACE + tagName + "> " + nl);

        } catch (Exception ex) {
            throw new Exception(" Exception - addContentList : " + ex.getMessage());
        }
    }


    /**
     * Add a tag and its value to the document
     *
     * @param tagName Tag name
     * @param tagVal  Tag value
     */
    public void addContentTag(String tagName, String tagVal) throws Exception {
        try {
            if (tagName == null || tagName.trim().equals("")) {
                throw new Exception(" Invalid tag name in addContentTag ");
            }
            if (!caseSensitive) {
                tagName = tagName.toUpperCase();
            }
            // The tag name goes into the name attribute rather than the element name, so
            // writeXml's _SYSDATE_ and _EURO_ tags also come out as fields.
            _content.append("          <" + XSL_NAMESPACE + "field name=\"" + tagName + "\">" + putContent(tagVal) + "</" + XSL_NAMESPACE + "field> " + nl);
        } catch (Exception ex) {
            throw new Exception(" Exception - addContentTag : " + ex.getMessage());
        }
    }

    /**
     * Add an opening field tag to the document
     *
     * @param tagName Tag name
     */
    public void addOpenContentTag(String tagName) throws Exception {
        try {
            if (tagName == null || tagName.trim().equals("")) {
                throw new Exception(" Invalid tag name in addOpenContentTag ");
            }
            if (!caseSensitive) {
                tagName = tagName.toUpperCase();
            }
            // Leaves the field open; close it with the no-argument addCloseContentTag, because the
            // inherited one-argument form still writes the base class's unprefixed closing tag.
            _content.append("          <" + XSL_NAMESPACE + "field name=\"" + tagName + "\"> " + nl);
        } catch (Exception ex) {
            throw new Exception(" Exception - addOpenContentTag : " + ex.getMessage());
        }
    }

    /**
     * Add an open Block tag to the document
     *
     * @param tagName Tag name
     */
    public void addOpenBlock(String tagName) throws Exception {
        try {
            if (tagName == null || tagName.trim().equals("")) {
                throw new Exception(" Invalid tag name in addOpenContentTag ");
            }
            if (!caseSensitive) {
                tagName = tagName.toUpperCase();
            }
            // The name is uppercased here when caseSensitive is false, but addClosedBlock writes
            // its name as given, so pass the uppercased name when closing.
            _content.append("          <" + XSL_NAMESPACE + tagName + "> " + nl);
        } catch (Exception ex) {
            throw new Exception(" Exception - addOpenBlock : " + ex.getMessage());
        }
    }

    /**
     * Add an open Block element (row) to the document
     */
    public void addOpenBlockElm() throws Exception {
        try {
            _content.append("             <" + XSL_NAMESPACE + "row> " + nl);

        } catch (Exception ex) {
            throw new Exception(" Exception - addOpenBlock : " + ex.getMessage());
        }
    }

    /**
     * Add a closing field tag to the document
     */
    public void addCloseContentTag() throws Exception {
        try {
            // Closes the field most recently opened; no name is needed because every field element
            // shares the same element name.
            _content.append("          </" + XSL_NAMESPACE + "field> " + nl);
        } catch (Exception ex) {
            throw new Exception(" Exception - addCloseContentTag : " + ex.getMessage());
        }
    }

    /**
     * Add a closed Block tag to the document
     *
     * @param tagName Tag name
     */
    public void addClosedBlock(String tagName) throws Exception {
        try {
            // No check or uppercasing here: the name is written exactly as passed.
            _content.append("          </" + XSL_NAMESPACE + tagName + "> " + nl);
        } catch (Exception ex) {
            throw new Exception(" Exception - addCloseContentTag : " + ex.getMessage());
        }
    }

    /**
     * Add a closed Block element (row) to the document
     */
    public void addClosedBlockElm() throws Exception {
        try {
            _content.append("             </" + XSL_NAMESPACE + "row> " + nl);

        } catch (Exception ex) {
            throw new Exception(" Exception - addOpenBlock : " + ex.getMessage());
        }
    }

}

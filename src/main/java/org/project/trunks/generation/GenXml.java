/*
 * Builds an XML data document as text in memory and writes it to a file or posts it to an HTTP
 * URL. setLayout replaces the layout string, which holds the title, subtitles and footer lines.
 * The add methods append elements to the shared _content buffer in call order, so correct nesting
 * depends on the caller pairing open and close calls. writeXml(String) then appends date and euro
 * tags, joins header, layout, content and end text, and hands the result to the protected writeXml
 * overload. Each element value goes through putContent as CDATA, and tag names are uppercased
 * unless caseSensitive is set.
 */
package org.project.trunks.generation;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.utilities.DateUtil;
import org.project.trunks.utilities.StringUtilities;

public class GenXml {

    private static final Log log =
            LogFactory.getLog(GenXml.class);
    /**
     * Delimiters of a CDATA section; putContent wraps every element value in them, so markup
     * characters in values need no escaping.
     */
    public static final String cdata_start = "<![CDATA[";
    public static final String cdata_end = "]]>";

    /**
     * Line separator appended after each generated line; setNl changes it only for text produced
     * afterwards, because content already appended keeps the old separator.
     */
    protected String nl = "\n";
    /**
     * Layout part of the document; it stays empty until setLayout fills it, and each setLayout
     * call replaces it rather than adding to it.
     */
    protected String _layout = "";
    /**
     * Body built up by all the add methods; it only grows and is never cleared, so a second
     * writeXml call repeats everything plus another pair of date and euro tags.
     */
    protected final StringBuffer _content = new StringBuffer();
    /**
     * False by default, which makes the tag-name methods uppercase their names; the list methods
     * uppercase their list tag whatever this flag says.
     */
    protected boolean caseSensitive;


    /**
     * Wrap a value in a CDATA section
     */
    public static String putContent(String content) {
        // A "]]>" inside the value would end the section early, so it is split over two sections
        return cdata_start + (content == null ? "" : content.replace(cdata_end, "]]" + cdata_end + cdata_start + ">")) + cdata_end;
    }

    /**
     * Xml template
     */
    public String createXml() throws Exception {
        // Returns a fixed sample document showing the full layout-plus-list shape; it uses nl but
        // none of the instance's layout or content.
        try {
            return "<?xml version=\"1.0\" encoding=\"" +
                    StringUtilities.XML_DEFAULT_ENCODING +
                    "\"?> " + nl +
                    "   <ROOT> " + nl +
                    "        <ROOTLAYOUT> " + nl +
                    "          <TITLE>Web Project</TITLE> " + nl +
                    "          <SUBTITLE>Liste</SUBTITLE> " + nl +
                    "          <FOOTER> " + nl +
                    "             <LINE> " + nl +
                    "                <CONTENT_L>Trunks - Date de creation : 03/05/2002</CONTENT_L> " +
                    nl +
                    "                <CONTENT_R>Web Project - Liste</CONTENT_R> " + nl +
                    "             </LINE> " + nl +
                    "             <LINE> " + nl +
                    "               <CONTENT_L> </CONTENT_L> " + nl +
                    "               <CONTENT_R> </CONTENT_R> " + nl +
                    "             </LINE> " + nl +
                    "           </FOOTER> " + nl +
                    "        </ROOTLAYOUT> " + nl +
                    nl +
                    "        <ROOTCONTENT> " + nl +
                    "          <LIST> " + nl +
                    "             <T_ELM> " + nl +
                    "                <T_COL_1>ID</T_COL_1> " + nl +
                    "                <T_COL_2>Title</T_COL_2> " + nl +
                    "             </T_ELM> " + nl +
                    "             <ELM> " + nl +
                    "                <COL_1>1</COL_1> " + nl +
                    "                <COL_2>aaaaaaaaaaaaaaaaaaaaa</COL_2> " + nl +
                    "             </ELM> " + nl +
                    "             <ELM> " + nl +
                    "                <COL_1>2</COL_1> " + nl +
                    "                <COL_2>bbbbbbbbbbbbbbbbbbbbb</COL_2> " + nl +
                    "             </ELM> " + nl +
                    "         </LIST> " + nl +
                    "         <INFO> " + nl +
                    "           <T_INFO> " + nl +
                    "             Informations " + nl +
                    "           </T_INFO> " + nl +
                    "           <LINE> " + nl +
                    "                <CONTENT_L>Resultat : </CONTENT_L> " + nl +
                    "                <CONTENT_R>4</CONTENT_R> " + nl +
                    "           </LINE> " + nl +
                    "           <LINE> " + nl +
                    "                <CONTENT_L> </CONTENT_L> " + nl +
                    "                <CONTENT_R> </CONTENT_R> " + nl +
                    "           </LINE> " + nl +
                    "         </INFO> " + nl +
                    "       </ROOTCONTENT> " + nl +
                    "   </ROOT>";
        } catch (Exception ex) {
            throw new Exception(" Exception - CreateXml : " + ex.getMessage());
        }
    }

    /**
     * Opening text of a written document: the XML declaration with the shared default encoding,
     * then the ROOT start tag that getEOF closes.
     */
    public String getBOF() {
        return "<?xml version=\"1.0\" encoding=\"" +
                StringUtilities.XML_DEFAULT_ENCODING +
                "\"?> " + nl +
                "   <ROOT> " + nl;
    }

    public String getLayout() {
        return _layout;
    }

    /**
     * Wraps the body in ROOTCONTENT only when read, so the buffer itself holds just the inner
     * elements.
     */
    public String getContent() {
        return nl + "        <ROOTCONTENT> " + nl + _content + "        </ROOTCONTENT> " + nl;
    }

    public String getEOF() {
        return "   </ROOT>";
    }

    /**
     * Set the content of the layout part
     */
    public void setLayout(String title, String subTitle, List footer) throws Exception {
        // Delegates with an empty second subtitle, so the layout always contains a SUBTITLE2
        // element.
        setLayout(title, subTitle, "", footer);
    }

    /**
     * Footer is a flat list of left/right text pairs: indexes 0 and 1 form the first LINE, 2 and 3
     * the second, and so on.
     */
    public void setLayout(String title, String subTitle, String subTitle2, List footer) throws Exception {

        if (title == null) {
            title = "";
        }
        if (subTitle == null) {
            subTitle = "";
        }
        // A null footer becomes empty, which yields an empty FOOTER element.
        if (footer == null) {
            footer = new ArrayList();
        }

        _layout = "        <ROOTLAYOUT> " + nl +
                "          <TITLE>" + putContent(title) + "</TITLE> " + nl +
                "          <SUBTITLE>" + putContent(subTitle) + "</SUBTITLE> " + nl +
                "          <SUBTITLE2>" + putContent(StringUtilities.getNString(subTitle2)) + "</SUBTITLE2> " + nl +
                "          <FOOTER> " + nl;
        // Steps by two, one LINE per pair; for example ["Page", "1", "Total", "9"] gives two LINE
        // elements, while an odd size makes the last get(i + 1) run past the end and throw.
        for (int i = 0; i < footer.size(); i += 2) {
            _layout += "             <LINE> " + nl +
                    "                <CONTENT_L>" + putContent((String) footer.get(i)) + "</CONTENT_L> " + nl +
                    "                <CONTENT_R>" + putContent((String) footer.get(i + 1)) + "</CONTENT_R> " + nl +
                    "             </LINE> " + nl;
        }
        _layout += "          </FOOTER> " + nl +
                "        </ROOTLAYOUT> " + nl;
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
            int j, i;
            // A null or blank name falls back to LIST, and the name is uppercased here regardless
            // of caseSensitive.
            String _tagName = ((tagName == null || tagName.trim().equals("")) ? "LIST" : tagName);
            _tagName = _tagName.toUpperCase();
            _content.append("          <" + _tagName + "> " + nl +
                    "             <T_ELM> " + nl);
            // Header row: one T_COL_n element per header, numbered from 1.
            i = headers.size();
            for (j = 0; j < i; j++) {
                _content.append("                <T_COL_" + (j + 1) + ">" + putContent((String) headers.get(j)) + "</T_COL_" + (j + 1) + "> " + nl);
            }
            _content.append("             </T_ELM> " + nl);
            i = 0;
            // rows is flat and row-major, each record being the next k = headers.size() values.
            // Example: headers [ID, Title] with rows [1, a, 2, b] give two ELM elements,
            // COL_1=1/COL_2=a then COL_1=2/COL_2=b; a size that is not a multiple of k makes get
            // run past the end and surfaces as the exception below.
            int k = headers.size();
            while (i < rows.size()) {
                _content.append("             <ELM> " + nl);
                for (j = 0; j < k; j++) {
                    _content.append("                <COL_" + (j + 1) + ">" + putContent((String) rows.get(i + j)) + "</COL_" + (j + 1) + "> " + nl);
                }
                _content.append("             </ELM> " + nl);
                i += k;
            }
            _content.append("          </" + _tagName + "> " + nl);
        } catch (Exception ex) {
            // Rethrows with the method name prefixed to the message; the original exception's type
            // and stack trace are not kept.
            throw new Exception(" Exception - addContentList : " + ex.getMessage());
        }
    }

    /**
     * Add a content list
     *
     * @param tagName       Tag name
     * @param nbValsPerLine Row size
     * @param rows          Rows list
     */
    public void addContentList(String tagName, int nbValsPerLine, List rows) throws Exception {
        // Same output as the header version but without a T_ELM row; nbValsPerLine alone sets how
        // many values make up each ELM.
        try {
            int j, i;
            String _tagName = ((tagName == null || tagName.trim().equals("")) ? "LIST" : tagName);
            _tagName = _tagName.toUpperCase();
            _content.append("          <" + _tagName + "> " + nl);
            i = 0;
            int k = nbValsPerLine;
            while (i < rows.size()) {
                _content.append("             <ELM> " + nl);
                for (j = 0; j < k; j++) {
                    _content.append("                <COL_" + (j + 1) + ">" + putContent((String) rows.get(i + j)) + "</COL_" + (j + 1) + "> " + nl);
                }
                _content.append("             </ELM> " + nl);
                i += k;
            }
            _content.append("          </" + _tagName + "> " + nl);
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
            // Null or blank names are refused; the exception is caught below and rethrown with the
            // method prefix.
            if (tagName == null || tagName.trim().equals("")) {
                throw new Exception(" Invalid tag name in addContentTag ");
            }
            if (!caseSensitive) {
                tagName = tagName.toUpperCase();
            }
            // The value goes through putContent, so a null value gives an empty CDATA section.
            _content.append("          <" + tagName + ">" + putContent(tagVal) + "</" + tagName + "> " + nl);
        } catch (Exception ex) {
            throw new Exception(" Exception - addContentTag : " + ex.getMessage());
        }
    }

    /**
     * Add an opening tag to the document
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
            // Only opens the element; nothing tracks open tags, so the caller must later call
            // addCloseContentTag with the same name.
            _content.append("          <" + tagName + "> " + nl);
        } catch (Exception ex) {
            throw new Exception(" Exception - addOpenContentTag : " + ex.getMessage());
        }
    }

    /**
     * Add a closing tag to the document
     *
     * @param tagName Tag name
     */
    public void addCloseContentTag(String tagName) throws Exception {
        try {
            if (tagName == null || tagName.trim().equals("")) {
                throw new Exception(" Invalid tag name in addCloseContentTag ");
            }
            if (!caseSensitive) {
                tagName = tagName.toUpperCase();
            }
            _content.append("          </" + tagName + "> " + nl);
        } catch (Exception ex) {
            throw new Exception(" Exception - addCloseContentTag : " + ex.getMessage());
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
            // Writes the same text as addOpenContentTag; pair it with addClosedBlock and put
            // addOpenBlockElm/addClosedBlockElm rows inside.
            _content.append("          <" + tagName + "> " + nl);
        } catch (Exception ex) {
            throw new Exception(" Exception - addOpenBlock : " + ex.getMessage());
        }
    }

    /**
     * Add an open Block element (row) to the document
     */
    public void addOpenBlockElm() throws Exception {
        try {
            // The row element name is lowercase and fixed, unaffected by caseSensitive.
            _content.append("             <row> " + nl);
        } catch (Exception ex) {
            throw new Exception(" Exception - addOpenBlockElm : " + ex.getMessage());
        }
    }

    /**
     * Add a closed Block tag to the document
     *
     * @param tagName Tag name
     */
    public void addClosedBlock(String tagName) throws Exception {
        try {
            if (tagName == null || tagName.trim().equals("")) {
                throw new Exception(" Invalid tag name in addClosedBlock ");
            }
            if (!caseSensitive) {
                tagName = tagName.toUpperCase();
            }
            _content.append("          </" + tagName + "> " + nl);
        } catch (Exception ex) {
            throw new Exception(" Exception - addClosedBlock : " + ex.getMessage());
        }
    }

    /**
     * Add a closed Block element (row) to the document
     */
    public void addClosedBlockElm() throws Exception {
        try {
            _content.append("             </row> " + nl);

        } catch (Exception ex) {
            throw new Exception(" Exception - addClosedBlockElm : " + ex.getMessage());
        }
    }

    /**
     * Write the document to a file with the specified name
     *
     * @param filename Filename
     */
    public void writeXml(String filename) throws Exception {
        // Appended to the body before assembly, so they become its last elements; in a subclass
        // that overrides addContentTag they take that subclass's form.
        addContentTag("_SYSDATE_", DateUtil.getSysdate());
        addContentTag("_EURO_", "\u20ac");

        // Order matters: declaration and root start, comment, layout, content, then root end; the
        // getters are overridable, so subclasses change the shape by overriding them.
        writeXml(filename, getBOF() +
                "<!-- Generation d'un document XML de donnees (format '" +
                StringUtilities.XML_DEFAULT_ENCODING + "') -->" +
                getLayout() + getContent() + getEOF());
    }

    /**
     * Standard write
     *
     * @param xmlName  File's url
     * @param _content Document content
     */
    protected void writeXml(String xmlName, String _content) throws Exception {

        log.debug("<< GenXml.writeXml xmlName = " + xmlName);

        /*
        ** File or URL ?
        */
        try {
            // A name containing "http:" is sent to that URL; any other name is treated as a local
            // file path.
            if (!xmlName.contains("http:")) {

                log.debug("<< GenXml.writeXml - file - BufferedWriter");

                File currentfile = new File(xmlName);
                // Encodes with the shared default encoding, the same one named in the XML
                // declaration; the finally closes the stream even if the write fails.
                Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(currentfile), StringUtilities.XML_DEFAULT_ENCODING));
                try {
                    out.write(_content);
                    out.flush();
                } finally {
                    out.close();
                }
            } else {

                log.debug("<< GenXml.writeXml - url");

                URL url = new URL(xmlName);
                URLConnection connection = url.openConnection();
                // Output must be enabled before getOutputStream is called, or the connection will
                // not supply an output stream.
                connection.setDoOutput(true);
                PrintWriter pw = new PrintWriter(new OutputStreamWriter(connection.getOutputStream(), StringUtilities.XML_DEFAULT_ENCODING));
                pw.write(_content);
                pw.flush();
                pw.close();
                // For an HTTP connection, asking for the response is what completes the exchange,
                // and an error status is reported here as an IOException.
                connection.getInputStream().close();
            }

        } catch (Exception ex) {

            // Logged only at debug level, then rethrown with the method prefix; the original cause
            // is dropped.
            log.debug("<< GenXml.writeXml - Exception : '" + ex.getMessage() + "'");

            throw new Exception(" Exception - writeXml : " + ex.getMessage());
        }
    }

    /**
     * Add a content list with custom tag names
     *
     * @param tagName Tag name
     * @param headers Header list, element must not be null !
     * @param rows    Rows list
     */
    public void addCustomTagContentList(String tagName, List headers, List rows) throws Exception {
        try {
            String _tagName = ((tagName == null || tagName.trim().equals("")) ? "LIST" : tagName);
            _tagName = _tagName.toUpperCase();
            _content.append("          <" + _tagName + "> " + nl);
            // Unlike addContentList, no header row is written and each header becomes the element
            // name of its column, used as given without uppercasing; a null or empty header falls
            // back to COL_n. Rows are flat as in addContentList, k values per ELM.
            int k = headers.size();
            for (int i = 0; i < rows.size(); i += k) {
                _content.append("             <ELM> " + nl);
                for (int j = 0; j < k; j++) {
                    String v = (String) headers.get(j);
                    if (StringUtilities.getNString(v).equals("")) {
                        v = "COL_" + (j + 1);
                    }
                    _content.append("                <" + v + ">" + putContent((String) rows.get(i + j)) + "</" + v + "> " + nl);
                }
                _content.append("             </ELM> " + nl);
            }
            _content.append("          </" + _tagName + "> " + nl);
        } catch (Exception ex) {
            throw new Exception(" Exception - addContentList : " + ex.getMessage());
        }
    }

    /**
     * Does nothing
     */
    public void addContentInfo(List labels, List values) throws Exception {
    }

    /**
     * Stored as an ordinary content tag named REPORT_TYPE, so it lands wherever in the body this
     * call is made.
     */
    public void setReportType(String reportType) throws Exception {
        this.addContentTag("REPORT_TYPE", reportType);
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    /**
     * Affects only names passed to later calls; tags already appended stay as written.
     */
    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    public String getNl() {
        return nl;
    }

    public void setNl(String nl) {
        this.nl = nl;
    }
}

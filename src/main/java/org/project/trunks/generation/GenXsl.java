/*
 * Turns a stylesheet that still holds @TRK_... placeholder tags into a runnable XSL-FO stylesheet,
 * and copies packaged stylesheets and their images to a temporary directory. format reads the file
 * and inserts the checkbox template and decimal formats before the closing stylesheet tag. It then
 * passes the whole text through the private gest rewriters in a fixed order and writes the result.
 * Each rewriter takes and returns the full text as a String. Paired loop and condition tags
 * replace their whole enclosing fo:block or fo:table-row with an xsl:for-each or xsl:if start or
 * end, and are counted so that unequal counts raise an exception, while single tags are rewritten
 * in place by regular expressions. The model field is read during format, so setModel has to come
 * first to take effect, while the static helpers use no instance state.
 */
package org.project.trunks.generation;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.Enumeration;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.generation.rtf.GenRtf;
import org.project.trunks.utilities.BlockTreated;
import org.project.trunks.utilities.FileUtilities;
import org.project.trunks.utilities.HtmlUtilities;
import org.project.trunks.utilities.StringUtilities;

public class GenXsl {
	
	// les noms des tags
	public static final String TRK_IF_ST_TAG = "@TRK_IF_ST";
	public static final String TRK_ENDIF_ST_TAG = "@TRK_ENDIF_ST";
	public static final String TRK_LOOP_ST_TAG = "@TRK_LOOP_ST";
	public static final String TRK_ENDLOOP_ST_TAG = "@TRK_ENDLOOP_ST";
	public static final String TRK_PAGE_BREAK_TAG = "@TRK_PAGE_BREAK";
	public static final String TRK_BARCODE_TAG = "@TRK_BARCODE";
	public static final String TRK_HTML_TAG = "@TRK_HTML";
	public static String TRK_SAUT_SECTION_PAGE_SUIV_TAG = "@TRK_SAUT_SECTION_PAGE_SUIV";
	
	final static String TRK_IF_TAG = "@TRK_IF";
	final static String TRK_ENDIF_TAG ="@TRK_ENDIF";
	final static String TRK_LOOP_TAG ="@TRK_LOOP";
	final static String TRK_ENDLOOP_TAG ="@TRK_ENDLOOP";
	final static String TRK_SUM_TAG = "@TRK_SUM";
	final static String TRK_SUM_E_TAG = "@TRK_SUM_E";
	final static String TRK_SUM_E2_TAG = "@TRK_SUM_E2";
	final static String TRK_SUM_F_TAG = "@TRK_SUM_F";
	final static String TRK_CB_TAG ="@TRK_CB";
	final static String TRK_IMAGE_C_TAG = "@TRK_IMAGE_C";
	final static String TRK_IMAGE_C_D_TAG = "@TRK_IMAGE_C_D";
	final static String TRK_IMAGE_C_H_TAG = "@TRK_IMAGE_C_H";
	final static String TRK_IMAGE_C_W_TAG = "@TRK_IMAGE_C_W";
	final static String TRK_IMAGE_CR_TAG = "@TRK_IMAGE_CR";
	final static String TRK_IMAGE_CR_H_TAG = "@TRK_IMAGE_CR_H";
	final static String TRK_IMAGE_CR_W_TAG = "@TRK_IMAGE_CR_W";
	final static String TRK_IMAGE_D_TAG = "@TRK_IMAGE_D";
	final static String TRK_IMAGE_TAG = "@TRK_IMAGE";
	final static String TRK_IMAGE_URL_TAG = "@TRK_IMAGE_URL";
	final static String TRK_IMAGE_URL_H_TAG = "@TRK_IMAGE_URL_H";
	final static String TRK_IMAGE_URL_W_TAG = "@TRK_IMAGE_URL_W";
	final static String TRK_FIELD_TAG = "@TRK_FIELD";
	final static String TRK_FIELD_P_TAG ="@TRK_FIELD_P";

	/**
	 * format overwrites the last characters of the input with the helper templates followed by
	 * this tag, so the input must end with this tag plus exactly one trailing character such as a
	 * newline.
	 */
	public final static String endTagXsl_stylesheet = "</xsl:stylesheet>";

	private static final Log log = LogFactory.getLog(GenXsl.class); // logger

	static final String[] sValuesForTrueBoolean = new String[] { "true",
			"TRUE", "True", "Y", "y", "1", "O", "o","oui", "OUI", "Oui"};
	
	/**
	 * Renderer name. With "xep" the page-break tag is left as text and barcode URLs get a PNG
	 * extension, and with "fop" the checkbox template gains a PDF-only table layout. The value is
	 * also written into a comment at the end of the output.
	 */
	protected String model = "";

	protected String webappPath = null;
	
	// Constructor
	public GenXsl() {}

	public GenXsl( String webappPath )
	{
		this.webappPath = webappPath;
	}

	// getter
	public String getModel() {
		return model;
	}

	// setter
	public void setModel(String _model) {
		this.model = _model;
	}

	/**
	 * Overwrites the input file with the converted stylesheet.
	 */
	public void format(String sInputFile) throws Exception {
		format(sInputFile, sInputFile);
	}

	public void format(String sInputFile, String sOutputFile) throws Exception {
		// Only reading uses the APPLICATION_ENCODING property, with getEString supplying the
		// default encoding when it is unset; the writer at the end does not depend on it.
		String sInputEncoding = StringUtilities.getEString(
				ApplicationProperties.getProperty("APPLICATION_ENCODING"),
				StringUtilities.DEFAULT_ENCODING);

		String sTrtFile = FileUtils.readFileToString(new File(sInputFile), sInputEncoding);

		// on insere le template pour les checkboxes
		StringBuilder sb = new StringBuilder(sTrtFile);
		String sCheckboxXSLTemplate = getCheckboxXSLTemplate();
		// Example: a 1000-character file ending in '</xsl:stylesheet>' and a newline has pos 1000,
		// and the cut starts at 1000-17-1 = 982, so the last 18 characters are replaced by the
		// templates, the tag and the model comment; without a trailing character the cut would
		// also take the character before the tag.
		int pos = sb.length();
		sb.replace(pos - endTagXsl_stylesheet.length() - 1, pos,
				sCheckboxXSLTemplate + endTagXsl_stylesheet
						+ "<!-- model(" + model + ")-->");
		sTrtFile = sb.toString();
		
		// finalisation des transformations
		sTrtFile = StringUtils.replace(sTrtFile,"/nsdc:data/","");
		// A single space inside an inline becomes a non-breaking space reference, because XSLT
		// strips whitespace-only text nodes from a stylesheet.
		sTrtFile =StringUtils.replace(sTrtFile,"> </fo:inline>",">&#160;</fo:inline>");
		sTrtFile = sTrtFile.replaceAll("⎕","<fo:inline font-family='ZapfDingbats'>&#x274F;</fo:inline>");

		//on transforme le tag page break (sauf pour xep)
		if (!"xep".equals(model))
			sTrtFile = StringUtils.replace(sTrtFile, TRK_PAGE_BREAK_TAG,
					"<fo:block break-before=\"page\" line-height=\"0pt\"><fo:leader line-height=\"0pt\"/></fo:block>");
		
		// gestion des tags
		sTrtFile = gestTrkLoopSt(sTrtFile);
		// gestTrkLoop searches for '@TRK_LOOP' and '@TRK_ENDLOOP', which also match inside the _ST
		// tags, so gestTrkLoopSt must have consumed those tags before this call.
		sTrtFile = gestTrkLoop(sTrtFile);
		sTrtFile = gestTrkCheckbox(sTrtFile);
		// Runs before gestTrkIf for the same reason: '@TRK_IF' and '@TRK_ENDIF' also match inside
		// '@TRK_IF_ST' and '@TRK_ENDIF_ST'.
		sTrtFile = gestTrkIfSt(sTrtFile);
		sTrtFile = gestTrkIf(sTrtFile);
		sTrtFile = gestUrlImages(sTrtFile); 
		sTrtFile = gestImages(sTrtFile); 
		sTrtFile = gestSum(sTrtFile);
		sTrtFile = gestTrkField(sTrtFile);
		sTrtFile = gestTrkBarcode(sTrtFile);
		
		// remplacement du namespace si spécifié
		String sNamespace = ApplicationProperties.getProperty("XSL.NAMESPACE");
		// This replacement comes after all tag handlers because they all emit the 'nsdc:' prefix;
		// the property value is inserted verbatim in place of 'nsdc:', colon included.
		if (sNamespace != null) {
			sTrtFile = StringUtils.replace(sTrtFile, "nsdc:", sNamespace);
		}
		
		// \\.images\\pict est remplacé par .images/pict
		sTrtFile=sTrtFile.replaceAll("\\.images\\\\pict", ".images/pict");

		// écriture du fichier XSL en UTF-8
		BufferedWriter bufWri = Files.newBufferedWriter(Paths.get(sOutputFile), StandardCharsets.UTF_8);
			
		// The writer is flushed and closed right after the write, so the file is complete when
		// format returns.
		bufWri.write(sTrtFile);
		bufWri.flush();
		bufWri.close();
	}

	/**
	 * analyze and check @TRK_LOOP_ST -- @TRK_ENDLOOP_ST tags associations
	 */
	private String gestTrkLoopSt(String sTrtFile)
			throws Exception {
		int nbLoop=0;
		int nbEndLoop=0;
		String sNewSubString="";
		int sLoop_st_deb_pos = 0;
		
		// Each pass looks for the first remaining start tag from position 0; the pass removes the
		// tag together with its block, so the loop ends once none is left. Example:
		// '@TRK_LOOP_ST(suivi_adh)' yields a for-each over 'nsdc:SUIVI_ADH/nsdc:row', the name
		// being upper-cased.
		while( sTrtFile.indexOf(TRK_LOOP_ST_TAG, 0 ) > -1 )
		{
			nbLoop++;
			sLoop_st_deb_pos = sTrtFile.indexOf(TRK_LOOP_ST_TAG, 0  ) ;

			String sLoop_st_tag = sTrtFile.substring( sLoop_st_deb_pos,  sTrtFile.indexOf(")", sLoop_st_deb_pos)+1 )	;

			// The loop name is the text between the first '(' and the first ')' of the tag, so a
			// name cannot contain ')'.
			sLoop_st_tag = sLoop_st_tag.substring(sLoop_st_tag.indexOf("(")+1,  sLoop_st_tag.indexOf(")"));
			
			// <xsl:for-each select="nsdc:SUIVI_ADH/nsdc:row">
			sNewSubString = "<xsl:for-each select=\"" 
				+ "nsdc:"	+ sLoop_st_tag.toUpperCase()
				+ "/nsdc:row\">";
			
			// Calcul des clefs de découpage de sTrtFile
			// on commence à partir du tag
			// @TRK_LOOP_ST(nom_de_la_boucle)
			int lStartCutSubString = sTrtFile.substring(0, sLoop_st_deb_pos)
					.lastIndexOf("<fo:block");
			
			// et on elimine le tag @TRK_LOOP_ST
			// on finit au premier </fo:block> qu'on trouve
			int lEndCutSubString = sTrtFile.indexOf("</fo:block>",
					sLoop_st_deb_pos)
					+ "</fo:block>".length();

			// Everything from the nearest '<fo:block' before the tag to the first '</fo:block>'
			// after it is dropped, so any other text in that block disappears too; a tag with no
			// '<fo:block' before it makes substring throw.
			sTrtFile = sTrtFile.substring(0, lStartCutSubString) + sNewSubString + sTrtFile.substring(lEndCutSubString);
		}
		
		int sEndLoop_st_deb_pos = 0;
		//gestion des tags de fin de boucle
		while( sTrtFile.indexOf(TRK_ENDLOOP_ST_TAG, sEndLoop_st_deb_pos) > -1 )
		{
			nbEndLoop++;
			sEndLoop_st_deb_pos = sTrtFile.indexOf(TRK_ENDLOOP_ST_TAG, sEndLoop_st_deb_pos);

			// The block around the end tag, bounded by '<fo:block' and '</fo:block>', is handed to
			// replaceBlock with '</xsl:for-each>' as replacement; the next search starts from the
			// position returned by getPosBeginBlock.
			BlockTreated blockTreated = StringUtilities.replaceBlock(sTrtFile, "<fo:block", "</fo:block>", "</xsl:for-each>"
													, sTrtFile.indexOf(TRK_ENDLOOP_ST_TAG, sEndLoop_st_deb_pos ));
			sTrtFile = blockTreated.getResult();				
			
			sEndLoop_st_deb_pos = blockTreated.getPosBeginBlock();
		}
		// Only the numbers of start and end tags are compared; their order and nesting are not
		// checked.
		if ( nbLoop != nbEndLoop)
			throw new Exception("Les tags "+TRK_LOOP_ST_TAG+" ne sont pas correctement construits.");
		return sTrtFile;
	}
	private String gestTrkLoop(String sTrtFile)
			throws Exception {
		int nbLoop=0;
		int nbEndLoop=0;
		String sNewSubString="";
		int sLoop_deb_pos = 0;
		while( sTrtFile.indexOf(TRK_LOOP_TAG, 0 ) > -1 )
		{
			nbLoop++;
			sLoop_deb_pos = sTrtFile.indexOf(TRK_LOOP_TAG, 0  ) ;

			String sLoop_tag = sTrtFile.substring( sLoop_deb_pos,  sTrtFile.indexOf(")", sLoop_deb_pos)+1 )	;

			sLoop_tag = sLoop_tag.substring(sLoop_tag.indexOf("(")+1,  sLoop_tag.indexOf(")"));

			// <xsl:for-each select="nsdc:SUIVI_ADH/nsdc:row">
			sNewSubString = "<xsl:for-each select=\"" 
				+ "nsdc:"	+ sLoop_tag.toUpperCase()
				+ "/nsdc:row\">";
			
			// Calcul des clefs de découpage de sTrtFile
			// on commence à partir du tag
			// @TRK_LOOP(nom_de_la_boucle)
			int lStartCutSubString = sTrtFile.substring(0, sLoop_deb_pos)
					.lastIndexOf("<fo:table-row");
			
			// et on elimine le tag @TRK_LOOP
			// on finit au premier </fo:table-row> qu'on trouve
			int lEndCutSubString = sTrtFile.indexOf("</fo:table-row>",
					sLoop_deb_pos)
					+ "</fo:table-row>".length();

			String sPart1 = sTrtFile.substring(0, lStartCutSubString);
			String sPart2 = sTrtFile.substring(lEndCutSubString);
			
			// on cherche la fin du tag <fo:table-row ...> pour ajouter le xsl:if
			int finishTag = sPart2.indexOf(">");
			if (finishTag != -1) {
				String sFirstTag = sPart2.substring (0,finishTag+1);
				String sEndsTag = sPart2.substring(finishTag+1);
				String sFontWeightIf =
				         "<xsl:if test=\"nsdc:field[@name=&quot;"+ sLoop_tag.toUpperCase()+".ROW_FONT_WEIGHT"+ "&quot;]!=''\"><xsl:attribute " +
				         		"name=\"font-weight\"><xsl:value-of select=\"nsdc:field[@name=&quot;"+ sLoop_tag.toUpperCase()+".ROW_FONT_WEIGHT"+ "&quot;]\"/>" +
				         				"</xsl:attribute></xsl:if>";
				sPart2 = sFirstTag + sFontWeightIf + sEndsTag; 				
			}
			sTrtFile = sPart1 + sNewSubString +sPart2;
		}
		
		int sEndLoop_deb_pos = 0;
		//gestion des tags de fin de boucle
		while( sTrtFile.indexOf(TRK_ENDLOOP_TAG, sEndLoop_deb_pos) > -1 )
		{
			nbEndLoop++;
			sEndLoop_deb_pos = sTrtFile.indexOf(TRK_ENDLOOP_TAG, sEndLoop_deb_pos);

			BlockTreated blockTreated = StringUtilities.replaceBlock(sTrtFile, "<fo:table-row", "</fo:table-row>", "</xsl:for-each>", sTrtFile.indexOf(TRK_ENDLOOP_TAG, sEndLoop_deb_pos));
			sTrtFile = blockTreated.getResult();		
			
			sEndLoop_deb_pos = blockTreated.getPosBeginBlock();
		}
		if ( nbLoop != nbEndLoop)
			throw new Exception("Les tags TRK_LOOP ne sont pas correctement construits.");
		return sTrtFile;
	}

	/**
	 * Rewrites every quoted 'url(file:...)' value into an attribute value template
	 * '{'#IMAGE_PATH#dir/name'}' that keeps only the last directory and the file name. Example on
	 * Windows, where File.separator is a backslash: 'url(file:C:\x\rep.images\pict1.png)' becomes
	 * '{'#IMAGE_PATH#rep.images\pict1.png'}', and format later rewrites '.images\pict' to
	 * '.images/pict'.
	 */
	private String gestUrlImages(String sTrtFile) {
		String path = "";
		int start = 0;
		int end = 0;
		int indexStart = 0;

		while (sTrtFile.indexOf("\"url(file:", start) > -1) {
			indexStart = sTrtFile.indexOf("\"url(file:", start);
			end = sTrtFile.indexOf(")\"", indexStart);
			path = sTrtFile.substring(indexStart + "\"url(file:".length(), end);
			File f = new File(path);
			String pat = f.getParentFile().getName()+File.separator+f.getName();
			pat = "{'#IMAGE_PATH#"+pat+ "'}";
			// start is set one past the opening quote, where the replacement begins; the rewritten
			// text holds no 'url(file:' there, so the next indexOf finds the following occurrence.
			start = indexStart + 1;
			// les guillemets sont conservés, seul url(file:...) est remplacé
			sTrtFile = StringUtilities.replaceBlock(sTrtFile, pat, start, end+1); 
		}
		return sTrtFile;
	}

	private String gestImages(String sTrtFile) {
		
		StringBuilder res = new StringBuilder("");

		// The unit from XSL.IMAGE.UNIT, px when unset, is appended to every width and height; the
		// border width of @TRK_IMAGE_D always gets a fixed 'px'.
		String sUnit = StringUtilities.getEString(
				ApplicationProperties.getProperty("XSL.IMAGE.UNIT"),"px");
		res.append(sTrtFile);

		// Example with unit px: '@TRK_IMAGE_C(PHOTO,50,30,x)' becomes an fo:external-graphic with
		// content-width and width '50px', content-height and height '30px', and src taken from
		// field PHOTO; the fourth argument is matched but not used.
		String sTmp = res.toString();
		
		//@TRK_IMAGE_C(NomImage,width,height,?)
		sTmp = sTmp.replaceAll(
				TRK_IMAGE_C_TAG + "\\(([^\\)]*),([^\\)]*),([^\\)]*),([^\\)]*)\\)",
				"<fo:external-graphic"+ 
				" content-width=\"$2"+sUnit+"\""+
				" width=\"$2"+sUnit+"\""+
				" content-height=\"$3"+sUnit+"\""+
				" height=\"$3"+sUnit+"\""+
				" scaling=\"uniform\" " +
				"> "+ 
				"  <xsl:attribute name=\"src\"><xsl:value-of select=\"nsdc:field[@name=&quot;$1&quot;]\"/></xsl:attribute>"+
				"</fo:external-graphic>");
		
		//@TRK_IMAGE_C_D(NomImage)
		sTmp = sTmp.replaceAll(	
				TRK_IMAGE_C_D_TAG + "\\(([^\\)]*)\\)",
				"<fo:external-graphic"+ 
					" scaling=\"uniform\" " +
					"> "+ 
					"  <xsl:attribute name=\"src\"><xsl:value-of select=\"nsdc:field[@name=&quot;$1&quot;]\"/></xsl:attribute>"+
					"</fo:external-graphic>");

		//@TRK_IMAGE_C_H(NomImage,height)
		sTmp = sTmp
				.replaceAll(
						TRK_IMAGE_C_H_TAG + "\\(([^\\)]*),([^\\)]*)\\)",
						"<fo:external-graphic"+
						" content-height=\"$2"+sUnit+"\""+
						" scaling=\"uniform\""+
						" height=\"$2"+sUnit+"\""+
						" > "+
						"  <xsl:attribute name=\"src\"><xsl:value-of select=\"nsdc:field[@name=&quot;$1&quot;]\"/></xsl:attribute>"+
						"</fo:external-graphic>");

		//@TRK_IMAGE_C_W(NomImage,width)
		sTmp = sTmp
				.replaceAll(
						TRK_IMAGE_C_W_TAG + "\\(([^\\)]*),([^\\)]*)\\)",
						"<fo:external-graphic"+ 
						" content-width=\"$2"+sUnit+"\""+
						" scaling=\"uniform\""+
						" width=\"$2"+sUnit+"\""+
						" > "+ 
						"  <xsl:attribute name=\"src\"><xsl:value-of select=\"nsdc:field[@name=&quot;$1&quot;]\"/></xsl:attribute>"+
						"</fo:external-graphic>");

		//@TRK_IMAGE_CR(NomImage,width,height,?)
		sTmp = sTmp.replaceAll(TRK_IMAGE_CR_TAG + "\\(([^\\)]*),([^\\)]*),([^\\)]*),([^\\)]*)\\)",
				"<fo:external-graphic"+
				" content-width=\"$2"+sUnit+"\""+
				" width=\"$2"+sUnit+"\""+
				" content-height=\"$3"+sUnit+"\""+
				" height=\"$3"+sUnit+"\""+
				" scaling=\"uniform\" " +
				"> "+ 
				"  <xsl:attribute name=\"src\">#IMAGE_PATH#<xsl:value-of select=\"nsdc:field[@name=&quot;$1&quot;]\"/></xsl:attribute>"+
				"</fo:external-graphic>");

		//@TRK_IMAGE_CR_H(NomImage,height)
		sTmp = sTmp.replaceAll(TRK_IMAGE_CR_H_TAG + "\\(([^\\)]*),([^\\)]*)\\)",
				"<fo:external-graphic"+
				" content-height=\"$2"+sUnit+"\""+
				" scaling=\"uniform\""+
				" height=\"$2"+sUnit+"\""+
				" > "+ 
				"  <xsl:attribute name=\"src\">#IMAGE_PATH#<xsl:value-of select=\"nsdc:field[@name=&quot;$1&quot;]\"/></xsl:attribute>"+
				"</fo:external-graphic>");
		
		//@TRK_IMAGE_CR_W(NomImage,width)
		sTmp = sTmp.replaceAll(TRK_IMAGE_CR_W_TAG + "\\(([^\\)]*),([^\\)]*)\\)",
				"<fo:external-graphic"+
				" content-width=\"$2"+sUnit+"\""+
				" scaling=\"uniform\""+
				" width=\"$2"+sUnit+"\""+
				" > "+ 
				"  <xsl:attribute name=\"src\">#IMAGE_PATH#<xsl:value-of select=\"nsdc:field[@name=&quot;$1&quot;]\"/></xsl:attribute>"+
				"</fo:external-graphic>");
		
		//@TRK_IMAGE_D(NomImage,width,height,epaisseur)
		sTmp = sTmp.replaceAll( TRK_IMAGE_D_TAG + "\\(([^\\)]*),([^\\)]*),([^\\)]*),([^\\)]*)\\)",
				"<fo:external-graphic"+
				" src=\"{'#IMAGE_PATH#$1'}\""+
				" content-width=\"$2"+sUnit+"\""+
				" width=\"$2"+sUnit+"\""+
				" content-height=\"$3"+sUnit+"\""+
				" height=\"$3"+sUnit+"\""+
				" scaling=\"uniform\"" +
				" border-top-color='black' border-top-style='solid' border-top-width=\"$4px\""+
				" />");
		
		//@TRK_IMAGE(NomImage)
		sTmp = sTmp.replaceAll( TRK_IMAGE_TAG + "\\(([^\\)]*)\\)","<fo:external-graphic src=\"{'#IMAGE_PATH#$1'}\"" + "/>");
		
		//@TRK_IMAGE_URL(NomImage,width,height)
		sTmp = sTmp.replaceAll( 
			TRK_IMAGE_URL_TAG + "\\(([^\\)]*),([^\\)]*),([^\\)]*)\\)",
			"<fo:external-graphic"+ 
			" content-width=\"$2"+sUnit+"\""+
			" width=\"$2"+sUnit+"\""+
			" content-height=\"$3"+sUnit+"\""+
			" height=\"$3"+sUnit+"\""+
			" scaling=\"uniform\" " +
			"> "+ 
			"  <xsl:attribute name=\"src\">url(<xsl:value-of select=\"nsdc:field[@name=&quot;$1&quot;]\"/>)</xsl:attribute>"+
			"</fo:external-graphic>");

		//@TRK_IMAGE_URL_H(NomImage,height)
		sTmp = sTmp
				.replaceAll(
						TRK_IMAGE_URL_H_TAG + "\\(([^\\)]*),([^\\)]*)\\)",
						"<fo:external-graphic"+
						" content-height=\"$2"+sUnit+"\""+
						" scaling=\"uniform\""+
						" height=\"$2"+sUnit+"\""+
						" > "+
						"  <xsl:attribute name=\"src\">url(<xsl:value-of select=\"nsdc:field[@name=&quot;$1&quot;]\"/>)</xsl:attribute>"+
						"</fo:external-graphic>");

		//@TRK_IMAGE_URL_W(NomImage,width)
		sTmp = sTmp
				.replaceAll(
						TRK_IMAGE_URL_W_TAG + "\\(([^\\)]*),([^\\)]*)\\)",
						"<fo:external-graphic"+ 
						" content-width=\"$2"+sUnit+"\""+
						" scaling=\"uniform\""+
						" width=\"$2"+sUnit+"\""+
						" > "+ 
						"  <xsl:attribute name=\"src\">url(<xsl:value-of select=\"nsdc:field[@name=&quot;$1&quot;]\"/>)</xsl:attribute>"+
						"</fo:external-graphic>");

		return sTmp.toString();
	}

	private String gestSum(String sTrtFile) {
		// <xsl:value-of select="sum(nsdc:DETAIL_VENTILATION_DEPENSES/nsdc:row/nsdc:field[@name='TOTAL_MONTANT_DEPENSES'])"/>

		sTrtFile = sTrtFile.replaceAll(
				TRK_SUM_E2_TAG + "\\(([^\\)]*);([^\\)]*);([^\\)]*)\\)",
				"<xsl:value-of select=\"format-number(sum(nsdc:$1/nsdc:row/nsdc:field[@name=&quot;$2&quot;]),$3,'decimalFormatEuropean2')\"/>");

		sTrtFile = sTrtFile
				.replaceAll(
						TRK_SUM_E_TAG + "\\(([^\\)]*);([^\\)]*);([^\\)]*)\\)",
						"<xsl:value-of select=\"format-number(sum(nsdc:$1/nsdc:row/nsdc:field[@name=&quot;$2&quot;]),$3,'decimalFormatEuropean')\"/>");
		sTrtFile = sTrtFile
				.replaceAll(
						TRK_SUM_F_TAG + "\\(([^\\)]*);([^\\)]*);([^\\)]*)\\)",
						"<xsl:value-of select=\"format-number(sum(nsdc:$1/nsdc:row/nsdc:field[@name=&quot;$2&quot;]),$3)\"/>");
		sTrtFile = sTrtFile.replaceAll(TRK_SUM_TAG + "\\(([^\\)]*),([^\\)]*)\\)",
						"<xsl:value-of select=\"sum(nsdc:$1/nsdc:row/nsdc:field[@name=&quot;$2&quot;])\"/>");
		
		// <xsl:value-of select="format-number(sum(nsdc:DETAIL_VENTILATION_DEPENSES/nsdc:row/nsdc:field[@name='TOTAL_MONTANT_DEPENSES']),0.00)"/>

		return sTrtFile;
	}

	private String gestTrkField(String sTrtFile) {
		// traitement des champs standard
		sTrtFile = sTrtFile
				.replaceAll(TRK_FIELD_P_TAG + "\\(([^\\)]*);([^\\)]*)\\)",
						"<xsl:value-of select=\"$1nsdc:field[@name=&quot;$2&quot;]\"/>");
		sTrtFile = sTrtFile.replaceAll(TRK_FIELD_TAG + "\\(([^\\)]*)\\)",
				"<xsl:value-of select=\"nsdc:field[@name=&quot;$1&quot;]\"/>");
		return sTrtFile;
	}

	private String gestTrkCheckbox(String sTrtFile) {
		int sCb_deb_pos = 0;
		while( sTrtFile.indexOf(TRK_CB_TAG, sCb_deb_pos  ) > -1 )
		{
			sCb_deb_pos = sTrtFile.indexOf(TRK_CB_TAG, sCb_deb_pos  ) ;
			int sCb_end_pos = sTrtFile.indexOf(")", sCb_deb_pos) + 1;

			String sCb_tag = sTrtFile.substring( sCb_deb_pos,  sCb_end_pos )	;

			String valeurCB =sCb_tag.substring(sCb_tag.indexOf("(")+1,  sCb_tag.indexOf(")"));
			// A value that is already an xsl:value-of is passed unchanged; anything else is
			// wrapped in xsl:text so it reaches the template as a literal string, so '@TRK_CB(O)'
			// passes 'O', one of the true values.
			if (!valeurCB.startsWith("<xsl:value-of")) {
				valeurCB = "<xsl:text>"+valeurCB+"</xsl:text>";
			}
			String newCB = 
			"\t\t\t\t\t<xsl:call-template name='checkBox'>\n"+
            "           <xsl:with-param name='val'>"+valeurCB+"</xsl:with-param>\n"+
            "         </xsl:call-template>";
			
			int lEndCutFOString = sCb_end_pos;
			int lStartCutFOString = sTrtFile.substring(0, sCb_deb_pos)
					.lastIndexOf("<fo:inline");
			// When an '<fo:inline' comes before the tag, the cut also takes the '</fo:inline>'
			// expected directly after ')'; otherwise only the tag itself is replaced.
			if (lStartCutFOString > -1) {
				lEndCutFOString += "</fo:inline>".length();
			} else {
				lStartCutFOString = sCb_deb_pos;
			}
			// la recherche suivante reprend au début du bloc remplacé
			sCb_deb_pos = lStartCutFOString;

			sTrtFile = StringUtilities.replaceBlock(sTrtFile, newCB, lStartCutFOString, lEndCutFOString);		
		}
		return sTrtFile;
	}
	
	private String gestTrkIf(String sTrtFile) throws Exception {

		try {
		// nsdc:field[
		//	@name=&quot;
		//		CHK_FONCTION_KINESITHERAPEUTE
		//	&quot;] = 'O' || 
		//	nsdc:field[@name=&quot;CHK_FONCTION_ENSEIGNANT&quot;
		//]:]
		
		// nsdc:field[@name=&quot;CHK_FONCTION_KINESITHERAPEUTE&quot;] 
		//				=
		//	'O' &amp;&amp;
		//  nsdc:field[@name=&quot;CHK_FONCTION_ENSEIGNANT&quot;]:]

		int sIf_deb_pos = 0;
		int nb = 0, nbEnd = 0;
		while (sTrtFile.indexOf(TRK_IF_TAG, sIf_deb_pos) > -1) {
			nb++;
			sIf_deb_pos = sTrtFile.indexOf(TRK_IF_TAG, sIf_deb_pos);

			// treatTrkIf reads the condition from the current text before replaceBlock removes the
			// row that holds it.
			BlockTreated blockTreated = 
			StringUtilities.replaceBlock(sTrtFile, "<fo:table-row", "</fo:table-row>", treatTrkIf(sTrtFile, sIf_deb_pos, TRK_IF_TAG), sIf_deb_pos);
			sTrtFile = blockTreated.getResult();		
			sIf_deb_pos = blockTreated.getPosBeginBlock();
		}

		sIf_deb_pos = 0;
		while (sTrtFile.indexOf(TRK_ENDIF_TAG, sIf_deb_pos) > -1) {
			nbEnd++;
			sIf_deb_pos = sTrtFile.indexOf(TRK_ENDIF_TAG, sIf_deb_pos);

			BlockTreated blockTarget = StringUtilities.replaceBlock(sTrtFile, "<fo:table-row", "</fo:table-row>", "</xsl:if>", sTrtFile.indexOf(TRK_ENDIF_TAG, sIf_deb_pos));
			sTrtFile = blockTarget.getResult();

			sIf_deb_pos = blockTarget.getPosBeginBlock();
		}
		
		if ( nb != nbEnd)
			throw new Exception("Les tags "+TRK_IF_TAG+" ne sont pas correctement construits.");

		} catch (Exception e) {
			log.error("GenXsl.gestTrkIf - EXCEPTION : '"+e.getMessage()+"'", e);
			throw e;
		}
		
		return sTrtFile;
	}


	/**
	 * construit le tag <xsl:if test="..."> à partir de la condition du tag
	 */
	private String treatTrkIf(String sTarget, int sOffset, String sTag)
			throws Exception {
		// The condition runs from the tag to the first ')</fo:inline>' after it. sTag.length()+1
		// skips the tag and its '(', and the final ')' is dropped.
		String sTmp = sTarget.substring(sOffset, sTarget.indexOf(")</fo:inline>", sOffset) + 1);

		String sTmpTmp =sTmp.substring(sTag.length()+1, sTmp.length()-1);
		
		String finalAnd = "and";
		String[] tmptmpTmp = new String[] { sTmpTmp } ;

			// Only one kind of operator is split. If "&amp;&amp;" is present, any "||" stays
			// inside one part. Both operators must be surrounded by single spaces.
			if (sTmpTmp.contains( " &amp;&amp; ")) {
				tmptmpTmp = sTmpTmp.split(" &amp;&amp; ");
				finalAnd = "and";
			} else if (sTmpTmp.contains( " || ")) {
				tmptmpTmp = sTmpTmp.split(" \\|\\| ");
				finalAnd = "or";
			}
		

		// (byte)-96 -> espace insécable
		char chSp = '\u00A0';
		
		// <xsl:if test=""...>
		StringBuilder strb = new StringBuilder("<xsl:if test=\"");
		
		String sPart;
		String sInd;
		String sValue;
		String sBegin;
		
		// Each part takes one of three shapes. Plain text without a field value-of is copied with
		// '<' and '>' escaped. A field value-of followed by a comparison becomes 'field' plus the
		// comparison, with '=' values quoted. A field value-of alone becomes a truth test.
		for (int i = 0; i < tmptmpTmp.length; i++) {
			sTmpTmp = tmptmpTmp[i].trim();

			sPart = "";
			sInd = "";
			sValue = "";
			sBegin = "";
						
			if (i > 0) {
				strb.append(" ").append(finalAnd).append(" ");
			}
			int indexNSDCField = sTmpTmp.indexOf("nsdc:field");
			int indexValueOf = sTmpTmp.indexOf("xsl:value-of");
			// Example: a part '1>0' becomes '1 &gt; 0', with spaces added around the entity.
			if (indexNSDCField == -1 || indexValueOf == -1) {
				sPart = sTmpTmp.replaceAll(">", " &gt; ").replaceAll(
						"<", " &lt; ");
			} else {
				int indexEndChamp = sTmpTmp.indexOf("]");
				if (indexEndChamp == -1) {
					throw new Exception("Erreur de definition du [@TRK_IF] :  '"+sTmpTmp+"'");
				}
				// sInd is the field reference up to the first ']', for instance
				// 'nsdc:field[@name=&quot;A&quot;]'; a missing ']' raises the exception above.
				sInd = sTmpTmp.substring(indexNSDCField, indexEndChamp + 1);
				// The text after the value-of's closing '"/>' is the comparison. Example:
				// '<xsl:value-of select="nsdc:field[@name=&quot;A&quot;]"/> = O' leaves ' = O',
				// which is trimmed of spaces and non-breaking spaces and split on '=' into '' and
				// ' O'. It is rebuilt as "='O'", giving the test
				// nsdc:field[@name=&quot;A&quot;]='O'.
				String[] fin = sTmpTmp.trim().split("\"/>");
				boolean bFindOnly = true;
				if (fin.length > 1) {
					bFindOnly = false;

					String sEnd = StringUtilities.ltrim(StringUtilities
							.ltrim(fin[1]), chSp);
					fin = sEnd.split("=");
					String toAppend = sEnd;
					if (fin.length > 1) {
						toAppend = StringUtilities.ltrim(StringUtilities
								.ltrim(fin[1]), chSp);
						// An empty double-quoted value becomes '' because the test attribute
						// itself is delimited by double quotes.
						if (toAppend.equals("\"\"")) {
							toAppend = "''";
						}

						// Quotes are added only when the value neither starts nor ends with a
						// single quote.
						if (!toAppend.startsWith("'") && !toAppend
								.endsWith("'")) {
							toAppend = "'" + toAppend + "'";
						}
						toAppend = fin[0] + "=" + toAppend;
					} else {
						// Without '=', a remainder such as '> 5' is kept with '<' and '>' escaped,
						// giving a comparison like 'field &gt; 5'.
						toAppend = toAppend.replaceAll(">", " &gt; ").replaceAll(
								"<", " &lt; ");
					}

					sValue = toAppend;
				}

				// A lone field in the first part is tested against every true value: strb gets
				// 'field=' and sPart the list joined by stringArrayToString with ' or field='
				// between quoted items. In a later part a lone field is emitted bare, which XPath
				// treats as true when that field node exists.
				if (bFindOnly && i == 0) {// or in true values
					strb.append(sInd).append("=");
					sBegin = " or " + sInd + "=";
					sPart += StringUtilities.stringArrayToString(
							sValuesForTrueBoolean, sBegin, "'");
				} else {
					sPart = sInd + sValue;
				}
			}
			strb.append(sPart);
		}

		// The string ends with ' ">' and has no closing tag; the matching '</xsl:if>' comes from
		// the end-tag loops of the callers.
		return strb.append(" \">").toString();

	}
	
	
	
	private String gestTrkIfSt(String sTrtFile) throws Exception {

		try {
		// @TRK_IF_ST ... </xsl:if>

		int sIf_st_deb_pos = 0;
		int nb = 0, nbEnd = 0;
		while (sTrtFile.indexOf(TRK_IF_ST_TAG, sIf_st_deb_pos) > -1) {
			nb++;
			sIf_st_deb_pos = sTrtFile.indexOf(TRK_IF_ST_TAG, sIf_st_deb_pos);

			BlockTreated blockTreated =
			StringUtilities.replaceBlock(sTrtFile, "<fo:block", "</fo:block>", treatTrkIf(sTrtFile, sIf_st_deb_pos, TRK_IF_ST_TAG), sIf_st_deb_pos);
			sTrtFile = blockTreated.getResult();
			sIf_st_deb_pos = blockTreated.getPosBeginBlock();

		}

		sIf_st_deb_pos = 0;
		while (sTrtFile.indexOf(TRK_ENDIF_ST_TAG, sIf_st_deb_pos) > -1) {
			nbEnd++;
			sIf_st_deb_pos = sTrtFile.indexOf(TRK_ENDIF_ST_TAG, sIf_st_deb_pos);

			BlockTreated blockTreated =
			StringUtilities.replaceBlock(sTrtFile, "<fo:block", "</fo:block>", "</xsl:if>", sTrtFile.indexOf(TRK_ENDIF_ST_TAG, sIf_st_deb_pos)  );
			sTrtFile = blockTreated.getResult();

			sIf_st_deb_pos = blockTreated.getPosBeginBlock();
		}
		
		if ( nb != nbEnd)
			throw new Exception("Les tags "+TRK_IF_ST_TAG+" ne sont pas correctement construits.");

		} catch (Exception e) {
			log.error("GenXsl.gestTrkIf - EXCEPTION : '"+e.getMessage()+"'", e);
			throw e;
		}
		
		return sTrtFile;
	}

	/**
	 * Converts an HTML fragment into FO markup through GenRtf.getFOString and returns only what
	 * follows the first '@', which drops whatever the converter writes before the content. If the
	 * output holds no '@', indexOf gives -1 and the whole string is returned. The getBytes and new
	 * String round trips replace any character the XML default encoding cannot represent.
	 */
	public static String transformHtmlToXsl(String htmlBloc, String model)
			throws Exception {

		// encodage xml par defaut
		String encoding = StringUtilities.XML_DEFAULT_ENCODING;

		// on décode le bloc HTML pour appel du parser 
		String htmlBlocDecoded = HtmlUtilities.decode(htmlBloc);

		// le bloc final est entouré de <content> et précédé d'un marqueur '@'
		StringBuilder sbHtmlBloc = new StringBuilder("<content>@");
		// The bytes are decoded with the same encoding they were produced with.
		sbHtmlBloc.append(new String(htmlBlocDecoded.getBytes(encoding), encoding));
		sbHtmlBloc.append("</content>");

		// appel de GenRtf pour créer le xsl
		InputStream in = new ByteArrayInputStream(sbHtmlBloc.toString().getBytes("UTF-8"));
		String xsl = GenRtf.getFOString(in, model, encoding);

		// calcul de l'index du caractère '@' (qui sera supprimé)
		int beginSubString = xsl.indexOf("@") + "@".length();

		// on retourne la partie qui suit le marqueur
		return new String(xsl.substring(beginSubString).getBytes(encoding), encoding);
	}
	
	/**
	 * Get the checkbox template to put in xsl file
	 */
	public String getCheckboxXSLTemplate() {

		// The test attribute is left open here: 'test="$val=' is followed by the true values,
		// joined with ' or $val=' and quoted with single quotes, and the appends below close it
		// with '" >' or ' ">'.
		String sValueTmp = "test=\"$val="
				+ StringUtilities.stringArrayToString(sValuesForTrueBoolean,
						" or $val=", "'");

		// Both decimal formats use ',' as the decimal separator; one groups digits with a space
		// and the other with '.'. gestSum refers to them by name, so they must be present in any
		// stylesheet that uses @TRK_SUM_E or @TRK_SUM_E2.
		StringBuilder strb = new StringBuilder(
				"\n<xsl:decimal-format name=\"decimalFormatEuropean\" decimal-separator=',' grouping-separator=' ' />\n");
		strb.append(
				"<xsl:decimal-format name=\"decimalFormatEuropean2\" decimal-separator=',' grouping-separator='.' />\n")
				.append(
						"<xsl:template name='checkBox'>\n<xsl:param name='val'/>\n");

		// Local copy of the field; the two 'fop' checks here and after the common choose open and
		// close the same outer xsl:choose, so they must stay in step.
		String model = StringUtilities.getNString(this.model);
		if (model.equals("fop")) {
			// For fop, when REPORT_TYPE is 'PDF' or the field is absent, the mark is drawn inside
			// a fixed 20pt table with a bordered 8pt middle column; other report types fall
			// through to the generic choice inside xsl:otherwise.
			strb
					.append(" <xsl:choose>\n")
					.append(
							" \t<xsl:when test=\"nsdc:field[@name=&quot;REPORT_TYPE&quot;]='PDF' or count(nsdc:field[@name=&quot;REPORT_TYPE&quot;])=0 \">\n")
					.append(
							"    <fo:table table-layout='fixed'>\n")
					.append(
							"    <fo:table-column column-width='20pt' />\n")
					.append(
							"    <fo:table-body>\n")
					.append(
							"    <fo:table-row>\n")
					.append(
							"    \t<fo:table-cell padding-top='1pt' text-align='start'>\n")
					.append(
							"    \t\t<fo:table table-layout='fixed'>\n")
					.append(
							"    \t \t\t<fo:table-column column-width='proportional-column-width(1)'/>\n")
					.append(
							"    \t \t\t<fo:table-column column-width='8pt'/>\n")
					.append(
							"    \t \t\t<fo:table-column column-width='proportional-column-width(1)'/>\n")
					.append(
							"    \t \t\t<fo:table-body>\n")
					.append(
							"\t\t   \t\t<fo:table-row>\n")
					.append(
							"\t\t\t   \t\t<fo:table-cell><fo:block>&#160;</fo:block></fo:table-cell>\n")
					.append(
							"\t\t\t   \t\t<fo:table-cell display-align='center' padding='0pt'>\n")
					.append(
							"\t\t\t\t    \t<fo:block color='black' font-size='7pt' font-weight='normal' text-align='center'\t border='0.1pt solid black'>\n")
					.append(
							"\t\t\t\t\t\t\t\t<xsl:choose>\n")
					.append(
							"\t\t\t\t\t\t\t\t\t<xsl:when ")
					.append(sValueTmp).append(" \">\n")
					.append(
							"\t\t\t\t\t\t\t\t\t\t<fo:inline font-family='ZapfDingbats'>&#x2714;</fo:inline>\n")
					.append("\t\t\t\t\t\t\t\t\t</xsl:when>\n").append(
							"\t\t\t\t\t\t\t\t\t<xsl:otherwise>\n")
					.append(
							"\t\t\t\t\t\t\t\t\t\t<fo:inline font-family='ZapfDingbats'>&#160;</fo:inline>\n")
					.append(
							"\t\t\t\t\t\t\t\t\t</xsl:otherwise>\n")
					.append(
							"\t\t\t\t\t\t\t\t</xsl:choose>\n")
					.append(
							"\t\t\t\t\t  \t</fo:block>\n")
					.append(
							"\t\t\t\t \t\t\t</fo:table-cell>\n")
					.append(
							"\t\t\t   \t\t\t<fo:table-cell><fo:block>&#160;</fo:block></fo:table-cell>\n")
					.append(
							"\t\t\t \t\t\t</fo:table-row>\n")
					.append(
							"\t\t   \t\t</fo:table-body>\n")
					.append(
							"\t   \t\t</fo:table>\n")
					.append(
							"\t   \t</fo:table-cell>\n")
					.append(
							"\t   </fo:table-row>\n")
					.append(
							"\t   </fo:table-body>\n")
					.append(
							"\t   </fo:table>\n")
					.append(
							"\t </xsl:when>\n" + "\t <xsl:otherwise>\n");

		}

		// Generic choice, used by every model other than fop and by fop for non-PDF report types:
		// one fo:block in the 'Wingdings 2' font, with one character reference when the value is
		// true and another when it is false.
		strb.append("\t   <xsl:choose>\n");
		strb
				.append("\t   \t <xsl:when ")
				.append(sValueTmp).append("\" >\n");
		strb
				.append(
						"\t   \t\t  <fo:block font-family='Wingdings 2' color='black' font-weight='normal'>&#82;</fo:block>\n")
				.append("\t   \t </xsl:when>\n").append(
						"\t   \t <xsl:otherwise>\n").append(
						"\t   \t\t  <fo:block font-family='Wingdings 2' color='black' font-weight='normal'>&#163;</fo:block>\n")
				.append("\t   \t </xsl:otherwise>\n").append(
						"    </xsl:choose>\n");

		if (model.equals("fop")) {
			strb.append("\t </xsl:otherwise>\n").append(
					"\t </xsl:choose>\n");
		}
		strb.append("</xsl:template>\n");

		return strb.toString();
	}

	/**
	 * tag for Barcode symbol
	 * transformed in xsl tag
	 */
	private String gestTrkBarcode(String sTrtFile) {
		// $1 is appended to the #BARCODE_SERVICE_URL# placeholder, which is left as text in the
		// output. For xep, "&amp;extension=.png" is added to the URL.
		String targetHeader = "<fo:external-graphic scaling=\"uniform\">"+
			                  "  <xsl:attribute name=\"src\">url(#BARCODE_SERVICE_URL#$1" +
			                  ("xep".equals(model) ? "&amp;extension=.png" : "") +
			                  ")</xsl:attribute>"+
			                  "</fo:external-graphic>";

		// Every '@TRK_BARCODE(...)' is replaced, and the argument cannot contain ')'. Example for
		// a non-xep model: '@TRK_BARCODE(X)' becomes an external-graphic whose src is
		// 'url(#BARCODE_SERVICE_URL#X)'.
		sTrtFile = sTrtFile.replaceAll(
				TRK_BARCODE_TAG + "\\(([^\\)]*)\\)",targetHeader);
		
		return sTrtFile;
	}
	
	/**
	 * Reads the project.xsl.images.directory property and checks it with the overload below.
	 */
	public static boolean isValidCustomXslImagesDirectory()
	{
		return isValidCustomXslImagesDirectory( StringUtilities.getNString(ApplicationProperties.getProperty( "project.xsl.images.directory" )));
	}
	
	public static boolean isValidCustomXslImagesDirectory( String sWebReportImagesDirectory ) 
	{
		// An empty value means no custom directory. A value containing ':' must name an existing
		// directory, and a value without ':' is accepted without any file-system check. Example: a
		// missing 'C:\img' gives false, while '/opt/img' gives true whether it exists or not.
		if ( sWebReportImagesDirectory.equals("") )
			return false;
		if ( sWebReportImagesDirectory.contains(":") && ( !new File( sWebReportImagesDirectory ).exists() || !new File( sWebReportImagesDirectory ).isDirectory() ) )
		{ 
			log.debug("GenXsl.isValidCustomXslImagesDirectory '"+sWebReportImagesDirectory+"' is not valid or does not exist -> default images path will be used");
			return false;
		}
		else return true;
	}
	
	/**
	 * Copies a stylesheet found in the web application or on the class path to a uniquely named
	 * temporary .xsl file and returns its absolute path. Unless a valid custom images directory is
	 * configured, it also copies the '<name>.images' resources into
	 * temporaryDirectory/images/<name>.images. Failures during that copy are only logged, so the
	 * path is still returned.
	 */
	public static String createTemporaryXslFromResource( HttpServletRequest request
														, String xslDirectory, String xslFilename
														, File temporaryDirectory ) throws Exception {
	    
	    // Example: 'report' becomes 'report.xsl' and currentXsl is 'report', while 'REPORT.XSL' is
	    // kept because the test ignores case. xslDirectory is concatenated directly, so it must
	    // end with its separator.
	    if ( !xslFilename.toLowerCase().endsWith(".xsl") ) xslFilename += ".xsl";
	    log.debug( "createTemporaryXslFromResource - copy XSL : '" + xslFilename + "'");
	    String sWebReportXslDirectory = xslDirectory;
	    String sTemporaryXslFile = null;
	    String currentXsl = FileUtilities.stripExtension(xslFilename);
	    InputStream is = null;
	    try {
	        //--- Étape 1 - extraction du fichier xsl en utilisant servlet context
	        is = request.getSession().getServletContext().getResourceAsStream ( sWebReportXslDirectory + xslFilename );
	        // The servlet context is tried first, then the thread's context class loader with the
	        // same path; if both return null the method fails before any file is created.
	        if ( is == null ) {
	            // Extraction du fichier xsl en utilisant classloader
	            is = Thread.currentThread().getContextClassLoader().getResourceAsStream ( sWebReportXslDirectory + xslFilename );
	        }
	        if ( is == null ) {
	            throw new Exception ( "GenXsl.createTemporaryXslFromResource - impossible to open input stream for '"+xslFilename+"'" );
	        }
	        // The file name starts with the current time in milliseconds and is made unique in
	        // the directory.
	        sTemporaryXslFile = File.createTempFile( String.valueOf( new Date().getTime() ), ".xsl", temporaryDirectory ).getAbsolutePath();
	        // try-with-resources closes the output stream; the input stream is closed in the outer
	        // finally.
	        try ( FileOutputStream fos = new FileOutputStream( sTemporaryXslFile ) ) {
	            FileUtilities.autoPipeStream( is , fos );
	        }

	        // un répertoire d'images personnalisé valide : pas de copie des images
	        if ( isValidCustomXslImagesDirectory() ) {
	            return sTemporaryXslFile;
	        }
	    
	        // Étape 2 - copie du répertoire des images
	        log.debug( "createTemporaryXslFromResource - copy "+currentXsl+".images ..." );
	        try {
	            // Example: xslDirectory '/xsl/' gives '/xsl/images/report.images' and the entry
	            // prefix 'xsl/images/report.images', without the leading '/', because jar entry
	            // names have none.
	            String currentXslImages = xslDirectory.replaceAll(Pattern.quote(File.separator), "/") + "images/"+currentXsl+".images";
	            // chemin sans le premier '/' pour la comparaison avec les entrées du jar
	            String currentXslImagesEntry = currentXslImages.replaceFirst( "/", "");
		
	            // getResourcePaths lists the folder's entries in the web application and returns
	            // null when it has none, which sends the code to the class path branch.
	            Set<String> res = request.getSession().getServletContext().getResourcePaths(currentXslImages);
		
	            log.debug( "createTemporaryXslFromResource..." + res );
	            String sImagesPath = temporaryDirectory.getAbsolutePath() + File.separator+"images"+ File.separator + currentXsl+".images";
	            // mkdirs runs inside the log call, so the folder exists before any image is
	            // written; it returns true only when the folder had to be created.
	            log.debug( "createTemporaryXslFromResource - path to xsl images => "+new File ( sImagesPath ).mkdirs() );
	            if ( res != null )  {
	                // Each image is written flat into the images folder under its own file name; a
	                // null stream is logged, but the output file has already been opened and stays
	                // empty.
	                for ( Object check : res ) {
	                    String img = (String)check;
	                    File f = new File(img);
	                    String sAbsoluteFile = f.getName();
	                    String resourceImgName = img;
	                    try ( InputStream imageIS = request.getSession().getServletContext().getResourceAsStream(resourceImgName);
	                          FileOutputStream fos = new FileOutputStream ( sImagesPath + File.separator + sAbsoluteFile ) ) {
	                        if (imageIS != null)
	                            FileUtilities.autoPipeStream( imageIS , fos );
	                        else
	                            log.warn("createTemporaryXslFromResource [WARN] - impossible to copy image '"+resourceImgName+"'");
	                    }
	                }
	            } else {
	                // gestion dans le cas d'un Jar
	                URL url = GenXsl.class.getResource(currentXslImages);
	                if (url == null) {
	                    log.error("createTemporaryXslFromResource [ERROR] - url is null");
	                } else {
	                    URI dirURI = url.toURI();
			
	                    // In a jar every entry is scanned, and those under the images prefix and
	                    // not directories are copied. The target is temporaryDirectory plus the
	                    // entry name with its first 'xsl/' replaced by '/', so
	                    // 'xsl/images/report.images/a.png' lands in the folder created above.
	                    if ( "jar".equals(dirURI.getScheme()) ) {
	                        JarURLConnection jarURLConnection = (JarURLConnection)url.openConnection();
	                        // With caching off, getJarFile gives a JarFile not shared through the
	                        // URL cache, which the try block then closes.
	                        jarURLConnection.setUseCaches( false );
	                        try ( JarFile jarfile = jarURLConnection.getJarFile() ) {
	                            Enumeration<JarEntry> entry = jarfile.entries();
	                            while ( entry.hasMoreElements() ) {
	                                JarEntry fileEntry = entry.nextElement();
	                                log.debug("createTemporaryXslFromResource - JarURLConnection - file = "+fileEntry.getName());
	                                if (fileEntry.getName().startsWith(currentXslImagesEntry) && !fileEntry.isDirectory()) {
	                                    log.debug("createTemporaryXslFromResource - JarURLConnection - file =>>>>>>>>> "+fileEntry.getName() + " - image \u00e0 copier !!!! " );
	                                    String fileForCopy = fileEntry.getName().replaceAll(Pattern.quote(File.separator), "/");
	                                    fileForCopy = fileForCopy.replaceFirst( "xsl/", "/");
	                                    String targetFile = temporaryDirectory+File.separator + fileForCopy;
	                                    try ( InputStream imageJarIS = jarfile.getInputStream( fileEntry ); 
	                                          FileOutputStream imageJarFOS = new FileOutputStream( targetFile ) ) {
	                                        if (imageJarIS != null)
	                                            FileUtilities.autoPipeStream( imageJarIS , imageJarFOS );
	                                        else
	                                            log.warn("createTemporaryXslFromResource - from JarURLConnection [WARN] - impossible to copy image '"+fileEntry.getName()+"'");
	                                    }
	                                }
	                            }
	                        }
	                    } else {
	                        File[] files = new File (dirURI).listFiles();
	                        if (files != null) {
	                            log.debug("createTemporaryXslFromResource files = " + files.length);
	                        } else {
	                            log.debug("createTemporaryXslFromResource files is null");
	                        }
	                    }
	                }
	            }
	        } catch (Exception ioe ) { log.error( "createTemporaryXslFromResource [ERROR] - copy images ...", ioe ); }
	        return sTemporaryXslFile;
	    } finally {
	        // The resource stream from step 1 is closed on every path, including the early return
	        // and any exception.
	        if ( is != null ) is.close();
	    }
	}

	public String getWebappPath() {
		return webappPath;
	}

	public void setWebappPath(String webappPath) {
		this.webappPath = webappPath;
	}

	private String gestFormat(String sTrtFile) {
		return sTrtFile;
	}

}

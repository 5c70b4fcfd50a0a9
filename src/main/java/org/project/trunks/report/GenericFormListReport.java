package org.project.trunks.report;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.project.trunks.data.Field;

/**
 *
 * <p>Description : classe générique de création d'une liste d'état imprimé.</p>
 */
public class GenericFormListReport extends GenericFormReport {

	/** Contenu du record à afficher. */
	final List<Field[]> vRecord;

	/**
	 * Constructeur.
	 * @param p_fileName nom du fichier PDF à générer
	 * @param p_title titre du rapport
	 * @param p_fields Field[]'s value
	 * @param p_vRecord contenu du record à afficher
	 * @param p_rootPath root path
	 * @param p_xslName xsl name
	 *
	 */
	public GenericFormListReport(final String p_fileName, final String p_title, final Field[] p_fields, final List<Field[]> p_vRecord, final String p_rootPath, final String p_xslName) {
		// Uses the parent constructor that leaves the form field list unset. The records to print
		// come from p_vRecord instead.
		super(p_fileName,p_title,p_fields,p_rootPath,p_xslName);
	  this.vRecord = p_vRecord;
	}


	/**
	 * Create form.
	 *
	 * @param p_key key's value
	 * @param p_hVplaceHolder Hashtable's value
	 * @param p_tableWidth int's value
	 */
	protected void createForm(final String p_key,final Hashtable<String,String> p_hVplaceHolder,final int p_tableWidth){
		// Lays out one form per record into the same two buffers. Each form is followed by a blank
		// spacer: a block in the field markup and a four-column row in the content markup. An
		// empty record list stores two empty strings.
		final StringBuffer sbField = new StringBuffer();
		final StringBuffer sbCData = new StringBuffer();

		final Iterator<Field[]> iterator = vRecord.iterator();
		while(iterator.hasNext()){
			final Field[] field = iterator.next();
			fillContent(field, sbField, sbCData,p_tableWidth);
			final String espace = "<!-- Espace --><fo:block line-height='10pt'>&#160;</fo:block>\n";
			sbField.append(espace);
			sbCData.append("<fo:table-row keep-with-previous='always' space-before.optimum='6pt' font-size='10pt'><fo:table-cell number-columns-spanned='4'><!-- Espace --><fo:block line-height='10pt'>&#160;</fo:block></fo:table-cell></fo:table-row>\n");
		}
		// Same two keys as the single-form version: p_key and p_key + "_CONTENT".
		p_hVplaceHolder.put(p_key, sbField.toString());
		p_hVplaceHolder.put(p_key+"_CONTENT", sbCData.toString());
	}
}// end of class GenericFormListReport

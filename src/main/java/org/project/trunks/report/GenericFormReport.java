package org.project.trunks.report;

import java.io.File;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.data.Field;
import org.project.trunks.data.FieldKind;
import org.project.trunks.filter.ThreadLocalHashtable;
import org.project.trunks.generation.FileTransformer;
import org.project.trunks.utilities.StringUtilities;

/**
 * <p>Description : classe générique de création d'une fiche' d'état imprimé'.</p>
 */
public class GenericFormReport extends GenericReport{

	/**
	 * The layout values below are read from LayoutProperties once, when the class loads, and are
	 * shared by all instances.
	 */
	private static final Log log = LogFactory.getLog(GenericFormReport.class);


	/** Layout properties. */
	protected static LayoutProperties lp = new LayoutProperties();

	/** pour les fiches. */
	protected static final String form_BACKGROUND_COLOR = LayoutProperties.getBACKGROUND_COLOR("form");
	/** form_cell_border_width's value. */
	protected static final String form_CELL_BORDER_WIDTH = LayoutProperties.getCELL_BORDER_WIDTH("form");

	/** pour les lables de fiche. */
	protected static final String formLabel_COLOR = LayoutProperties.getCOLOR("formLabel");
	/** formlabel_background_color's value. */
	protected static final String formLabel_BACKGROUND_COLOR = LayoutProperties.getBACKGROUND_COLOR("formLabel");
	/** formlable_background_image's value. */
	protected static final String formLabel_BACKGROUND_IMAGE = LayoutProperties.getBACKGROUND_IMAGE("formLabel");
	/** formlabel_font_size's value. */
	protected static final String formLabel_FONT_SIZE = LayoutProperties.getFONT_SIZE("formLabel");

	/** pour les valeurs de fiche. */
	protected static final String formValue_COLOR = LayoutProperties.getCOLOR("formValue");
	/** formValue_background_color's value. */
	protected static final String formValue_BACKGROUND_COLOR = LayoutProperties.getBACKGROUND_COLOR("formValue");
	/** formvalue_background_image's value. */
	protected static final String formValue_BACKGROUND_IMAGE = LayoutProperties.getBACKGROUND_IMAGE("formValue");
	/** formValue_font_size's value. */
	protected static final String formValue_FONT_SIZE = LayoutProperties.getFONT_SIZE("formValue");

	/** template_xsl_file_name_form's value. */
	protected String templateXslFileName_form = "xsl"+File.separator+"genForm.xsl";
	/** fields's value. */
	protected Field[] fields;

 /**
  * Constructeur.
  * @param p_fileName nom du fichier PDF à générer
  * @param p_title titre du rapport
  * @param p_fields les champs du formulaire
  * @param p_rootPath root path
  * @param p_xslName xsl name
  */
	public GenericFormReport(final String p_fileName, final String p_title, final Field[] p_fields,final String p_rootPath, final String p_xslName){
		// Uses the same field list for the parent report and the form.
		super(p_fileName,p_title,p_fields,p_rootPath, p_xslName);
		this.fields = p_fields;
	}


 /**
  * Constructeur.
  *
  * @param p_fileName nom du fichier PDF à générer
  * @param p_title titre du rapport
  * @param fieldsGrid Field[]'s value
  * @param fieldsForm Field[]'s value
  * @param p_rootPath root path
  * @param p_xslName xsl name
  */
	public GenericFormReport(final String p_fileName, final String p_title, final Field[] fieldsGrid,final Field[] fieldsForm,final String p_rootPath, final String p_xslName){
		super(p_fileName,p_title,fieldsGrid,p_rootPath, p_xslName);
	  // fieldsGrid goes to the parent report, while fieldsForm is what createForm lays out.
	  this.fields = fieldsForm;
	}


	/**
	 * Process details content.
	 *
	 * @param hVplaceHolder content's value
	 * @throws Exception if the treatment failed
	 */
	@Override
  public void processXSLContent(final Hashtable<String, String> hVplaceHolder) throws Exception{
		// createForm fills the placeholder table that is then passed to fill, so it must come
		// first.
		createForm("FORM",hVplaceHolder,g_tableWidth);
		log.debug("GenericFormReport.processXSLContent - createForm - OK ");

		// The template path is relative to rootPath, "xsl/genForm.xsl" by default on Unix-like
		// systems.
		FileTransformer.fill(rootPath + File.separator + this.templateXslFileName_form,this.xslName , hVplaceHolder);

	}

	/**
	 * Create form.
	 *
	 * @param p_key key's value
	 * @param p_hVplaceHolder Hashtable
	 * @param p_tableWidth int's value
	 */
	protected void createForm(final String p_key,final Hashtable<String,String> p_hVplaceHolder,final int p_tableWidth){
		// Stores the whole form markup under p_key and the field-row markup under p_key +
		// "_CONTENT".
		final StringBuffer sbField = new StringBuffer();
		final StringBuffer sbCData = new StringBuffer();
		fillContent(fields, sbField, sbCData,p_tableWidth);
		p_hVplaceHolder.put(p_key, sbField.toString());
		p_hVplaceHolder.put(p_key+"_CONTENT", sbCData.toString());
	}

	/**
	 * Fill content.
	 *
	 * @param fields Field[]
	 * @param sbField stringBuffer's value
	 * @param sbCData stringBuffer's value
	 * @param p_tableWidth int's value
	 */
	protected void fillContent(final Field[] fields,final StringBuffer sbField, final StringBuffer sbCData, final int p_tableWidth){
		// Writes an outer one-column table, p_tableWidth mm wide, holding one bordered cell.
		// Inside it, a four-column table lists one row per printable field between two spacer
		// rows.
		String imagePath ="";
		try {
			// The request is fetched from the thread-local table under "request". If it or its
			// session is missing, the error is swallowed and imagePath stays "", so background
			// images are named without a directory.
			imagePath = ((HttpServletRequest)ThreadLocalHashtable.getInstance().get("request")).getSession().getServletContext().getRealPath("") + File.separator + "images"+File.separator+"report"+File.separator;
		}catch(final Throwable ex){};
		// en-tete

		sbField.append("<fo:table table-layout='fixed'>\n" +
		  "<fo:table-column column-width='"+p_tableWidth+"mm'/>\n" );

		sbField.append("<fo:table-body>\n") ;


		// keep-with-previous='always', used on every row, asks the formatter to keep each row on
		// the same page as the one before.
		sbField.append("<fo:table-row keep-with-previous='always'>\n");
		{
	    String str = "<fo:table-cell background-color='"+GenericFormReport.form_BACKGROUND_COLOR+"'  border-color='black' border-width='0.6pt' border-style='solid' >\n" ;
	    sbField.append(str);

	    {
  	   	// Four columns: 10 mm margin, 60 mm label, 110 mm value and 10 mm margin, 190 mm in all.
  	   	// Each field row fills all four, and spacer rows span all four.
  	   	str = "<fo:block>\n" +
	      "<fo:table table-layout='fixed' start-indent='6pt'>\n" +
	  		"  <fo:table-column column-width='10mm'/>\n"+
	  		"  <fo:table-column column-width='60mm'/>\n"+
	  		"  <fo:table-column column-width='110mm'/>\n"+
	  		"  <fo:table-column column-width='10mm'/>\n"  ;
	    }
	    sbField.append(str);

	    sbField.append("  <fo:table-body>\n") ;

	    {
   			// Blank spacer row above the first field.
   			final String espace = "  <fo:table-row keep-with-previous='always' space-before.optimum='6pt' font-size='10pt'>\n" +
	  		"  \t<fo:table-cell number-columns-spanned='4'>"+"\n"+
     		"    <!-- Espace --><fo:block line-height='10pt'>&#160;</fo:block>\n" +
     		"    </fo:table-cell>\n" +
     		"  </fo:table-row>\n"  ;

    		sbField.append(espace);
	    }

  		// detail desc
			for (int i=0; i<fields.length; i++) {
				final Field field = fields[i];
				// Hidden fields and fields not marked for printing produce no row.
				if (!field.getKind().equals(FieldKind.HIDDEN) && field.isVisible_print()){
					final StringBuffer sbContent = new StringBuffer();
					final String field_value = field.getFieldValue(this.titles,fields);

					// A non-empty value is wrapped, with its prefix and suffix, in CDATA, so
					// characters such as < or & stay text in the generated XSL. An empty value
					// gets neither prefix nor suffix.
					final String field_value_CDATA =       (!field_value.equals("")) ? "<![CDATA[" +
					StringUtilities.addPrefix(field.getData_prefix()) + field_value +
					StringUtilities.addSuffix(field.getData_suffix()) + "]]>" :"";
					final String field_desc = field.getPrintLabel() ;

					sbContent.append( "  <!-- "+field.getID()+" -->\n") ;
					sbContent.append( "  <fo:table-row keep-with-previous='always' space-before.optimum='6pt' font-size='10pt'>\n") ;
					sbContent.append("  \t\t<fo:table-cell><fo:block>&#160;</fo:block></fo:table-cell>\n");
					//label
					{
						String strCell = "  \t\t<fo:table-cell color='"+GenericFormReport.formLabel_COLOR+"' background-color='"+GenericFormReport.formLabel_BACKGROUND_COLOR+"'" ;
						// The background-image attribute is added only when an image name is
						// configured.
						strCell += (!StringUtilities.getNString(GenericFormReport.formLabel_BACKGROUND_IMAGE).equals("")) ? " background-image='" + imagePath + GenericFormReport.formLabel_BACKGROUND_IMAGE + "'":"" ;
						strCell += " background-repeat='repeat-y' background-attachment='fixed'  font-size='"+GenericFormReport.formLabel_FONT_SIZE+"' border-color='black' border-width='"+GenericFormReport.form_CELL_BORDER_WIDTH+"pt' border-style='solid'>\n" ;
						sbContent.append(strCell);
					}
					sbContent.append( "  \t\t\t<fo:block text-align='end'>"+field_desc+" : </fo:block>\n") ;
					sbContent.append( "  \t\t</fo:table-cell>\n") ;
					//value
					{
						String strCell = "  \t\t<fo:table-cell text-align='start' color='"+GenericFormReport.formValue_COLOR+"' background-color='"+GenericFormReport.formValue_BACKGROUND_COLOR+"'" ;
						strCell += (!StringUtilities.getNString(GenericFormReport.formValue_BACKGROUND_IMAGE).equals("")) ? " background-image='" + imagePath + GenericFormReport.formValue_BACKGROUND_IMAGE + "'":"" ;
						strCell += " background-repeat='repeat-y' background-attachment='fixed'  font-size='"+GenericFormReport.formValue_FONT_SIZE+"'"+"  border-color='black' border-width='"+GenericFormReport.form_CELL_BORDER_WIDTH+"pt' border-style='solid'>\n" ;
						sbContent.append(strCell);
					}
					// Boolean kinds are drawn by the checkBox template, which the XSL template
					// must define, instead of as text. The template receives the value converted
					// by stringToBoolean.
					if (field.getKind().isBooleanKind()){
						sbContent.append(  "    <fo:block>\n");
						sbContent.append(  "\t\t\t\t\t<xsl:call-template name='checkBox'>\n           <xsl:with-param name='val'><xsl:text>"+StringUtilities.stringToBoolean(field_value)+"</xsl:text></xsl:with-param>\n         </xsl:call-template>\n");
						sbContent.append(  "    </fo:block>\n");
					}else{
						sbContent.append( "  \t\t\t<fo:block text-align='start'>"+field_value_CDATA+"</fo:block>\n") ;
					}
					sbContent.append( "  \t\t</fo:table-cell>\n") ;
					sbContent.append("  \t\t<fo:table-cell><fo:block>&#160;</fo:block></fo:table-cell>\n");
					sbContent.append( "  </fo:table-row>\n") ;

					sbField.append(sbContent);
					sbCData.append(sbContent);

				}
			}


	    // fin de description details
	    {
   			// Blank spacer row after the last field. The inner table, block and cell are then
   			// closed in reverse order of opening.
   			final String espace = "  <fo:table-row keep-with-previous='always' space-before.optimum='6pt' font-size='10pt'>\n" +
	  		"  \t<fo:table-cell number-columns-spanned='4'>"+"\n"+
     		"    <!-- Espace --><fo:block line-height='10pt'>&#160;</fo:block>\n" +
     		"    </fo:table-cell>\n" +
     		"  </fo:table-row>\n"  ;

    		sbField.append(espace);
	    }
	    sbField.append(  "  </fo:table-body>\n");
	    sbField.append(  "  </fo:table>\n");
	    sbField.append(  "  </fo:block>\n");
	    sbField.append(  "  </fo:table-cell>\n");
		}

		// Closes the single outer row and table opened at the top.
		sbField.append(  "  </fo:table-row>\n");

		sbField.append(  "  </fo:table-body>\n" +
	                    	"  </fo:table>\n");


		//end of details content

	}

	/**
	 * Template Xsl FileName Form.
	 * @return la valeur de l'attribut template Xsl Form File Name
	 */
	public String getTemplateXslFileName_form() {
		return templateXslFileName_form;
	}

	/**
	 * Setter pour l'attribut template Xsl FileName Form.
	 * @param p_templateXslFileName_form la nouvelle valeur de l'attribut template Xsl FileName Form
	 */
	public void setTemplateXslFileName_form(final String p_templateXslFileName_form) {
		this.templateXslFileName_form = p_templateXslFileName_form;
	}

}// end of class GenericFormReport

/*
 * Builds an XSL-FO table from a list of record rows and fills it into a list template.
 * processXSLContent calls createTable. createTable writes column widths, a header row from titles,
 * one body row per record with alternating backgrounds, an optional totals row and sum lines under
 * the table, then puts the markup into the fill map under the given key. FileTransformer.fill then
 * merges that map into the template to produce xslName. Column totals gathered in the row loop
 * feed both the totals row and the vSumRows lines, so vSumRows must be set before
 * processXSLContent runs.
 */
package org.project.trunks.report;

import java.io.File;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.data.Field;
import org.project.trunks.data.FieldKind;
import org.project.trunks.data.FieldType;
import org.project.trunks.generation.FileTransformer;
import org.project.trunks.utilities.HtmlUtil;
import org.project.trunks.utilities.LabelValueBean;
import org.project.trunks.utilities.ListUtil;
import org.project.trunks.utilities.StringUtilities;

public class GenericListReport extends GenericReport {

	private static final Log log = LogFactory.getLog(GenericListReport.class);
	/**
	 * Each entry is read as a LabelValueBean. Its value is a title ID, and its label is an
	 * expression whose parameter is replaced by that column's formatted total.
	 */
	protected List vSumRows;
	// >>>>>>>>>>>>>>>>>> REPORT
	protected String	templateXslFileName_list	= "xsl"+File.separator+"genList.xsl";
	
	/**
	 * Each element is a Field[] row whose indexes line up with titles.
	 */
	protected final List vRecords;

	// <CONSTRUCTOR>
	public GenericListReport(String reportId, String pathGenRoot, Field[] titles, List vRecords, String reportType, String pathGenInstance) {
     super(reportId, pathGenRoot, titles, reportType, pathGenInstance);
		this.vRecords = vRecords;
	}

	// >>>>>>>>>>>>>>>>>>>>>>>>>> PROCESSING XSL CONTENT
	@Override
	public void processXSLContent(Hashtable fillContent) throws Exception {
    // The table markup is stored under the key "LIST" before the template fill reads fillContent.
    createTable("LIST", fillContent, g_tableWidth);
		log.debug("GenericReport.processXSLContent - createTable - OK ");
		FileTransformer.fill(rootPath+File.separator+templateXslFileName_list, xslName, fillContent);
	}

	protected void createTable(String title, Hashtable ht) {
    createTable(title, ht, g_tableWidth);
  }

	/**
	 * This parameter shadows the g_tableWidth field, and only the argument is used for the width
	 * calculations.
	 */
	protected void createTable(String title, Hashtable ht, int g_tableWidth) {
		// Each style value comes from LayoutProperties, which returns a built-in default when no
		// layout property is set for that area.
		String f_sum=LayoutProperties.getCOLOR("sum");
		String bg_sum=LayoutProperties.getBACKGROUND_COLOR("sum");
		String fs_sum=LayoutProperties.getFONT_SIZE("sum");
		String f_hdt=LayoutProperties.getCOLOR("headerTable");
		String bg_hdt=LayoutProperties.getBACKGROUND_COLOR("headerTable");
		String fs_hdt=LayoutProperties.getFONT_SIZE("headerTable");
		String f_ti=LayoutProperties.getCOLOR("table_Item");
		String bg_ti=LayoutProperties.getBACKGROUND_COLOR("table_Item");
		String fs_ti=LayoutProperties.getFONT_SIZE("table_Item");
		String f_ati=LayoutProperties.getCOLOR("table_AlternateItem");
		String bg_ati=LayoutProperties.getBACKGROUND_COLOR("table_AlternateItem");
		String fs_ati=LayoutProperties.getFONT_SIZE("table_AlternateItem");
		
    int nbColumn=titles.length;
    StringBuffer resPopUp=new StringBuffer("");
    StringBuffer columnWidth=new StringBuffer("");
    StringBuffer fObjectTitle=new StringBuffer("");
    StringBuffer fObjectContent=new StringBuffer("");
    // Holds one running total per title column, indexed like titles and the record rows.
    double tabVal[]=new double[nbColumn];
    Hashtable hSumValues=new Hashtable();
		boolean boolSum=false;
		// RTF gets fixed widths in millimetres, and any other type gets proportional widths. A
		// column whose computed width is zero or negative gets no fo:table-column.
		if(reportType.equalsIgnoreCase("RTF")) {
			int columnWidth_field_int[] =HtmlUtil.getColumnWidth_field (titles, vRecords, g_tableWidth);
	    for (int i = 0; i < columnWidth_field_int.length; i++) {
				if(columnWidth_field_int[i]>0)
		      columnWidth.append("  <fo:table-column column-width='" +  columnWidth_field_int[i]+ "mm'/>\n");				
	    }
		} else {
    float columnWidth_field_float[] =HtmlUtil.getColumnProportion_field (titles, vRecords, g_tableWidth);
    for (int i = 0; i < columnWidth_field_float.length; i++) {
			if(columnWidth_field_float[i]>0)
	      columnWidth.append("  <fo:table-column column-width='proportional-column-width("+columnWidth_field_float[i]+")'/>\n");				
    }			
		}

    //>> table header formatting
    for(int x=0;x<nbColumn;x++) {
			// A header cell is written only for columns whose title is not HIDDEN and is visible
			// in print.
			if(!(titles[x].getKind().equals(FieldKind.HIDDEN)) && titles[x].isVisible_print()) {
	      fObjectTitle.append(
					"    <fo:table-cell "
					+"background-color='"+bg_hdt+"' "
					+"border-color='white' "
					+"border-width='0.5pt' "
					+"border-style='solid'>"
					+"<fo:block language='en' hyphenate='true'  hyphenation-keep='page' start-indent='2pt' end-indent='2pt' text-align='center' space-before='0.1cm'>"
						+"<![CDATA["+titles[x].getPrintLabel()+"]]>"
					+"</fo:block>"
					+"</fo:table-cell>\n"
	      );
    	}
   	}
    
  	//>> table content formatting
    int nbLines=vRecords.size();
    // Each record becomes one table row. Its cells are filtered by the field's own kind and by the
    // title's print visibility.
    for(int j=0;j<nbLines;j++) {
      Field fObjectData[]=(Field[])vRecords.get(j);
			fObjectContent.append(
					"  <fo:table-row keep-together=\"always\" "
					+"font-size='"+fs_ti+"'>\n"
			);

			
      for(int i=0;i<fObjectData.length;i++) {
        Field fd=fObjectData[i];
				if(!(fd.getKind().equals(FieldKind.HIDDEN)) && titles[i].isVisible_print()) {

					String value=fd.getValue();
					String valueView=fd.getFieldValue(titles, fObjectData, true);
					
	        // Every summed column is totalled, but boolSum, and with it the totals row, is only
	        // switched on by a sum with an empty label. Labelled sums appear only through
	        // vSumRows.
	        if(titles[i].hasSum()) {
	          // only sums without a label are shown in the sum row
	          if(titles[i].getSumLabel().equals(""))
	            boolSum=true;
	          try {
	            // Values that fail to parse are skipped. For example, "10", "abc" and "5.5" in one
	            // column give a total of 15.5.
	            tabVal[i]+=Double.parseDouble(value);
	          } catch (Exception nfe) {
	          }
	          // The formatted total is stored by title ID only while handling the last row, so it
	          // covers every row. With no records, hSumValues stays empty.
	          if(j==nbLines-1) {
	            hSumValues.put(titles[i].getID(), titles[i].formatNumber(tabVal[i]));
	          }
        	}

          
					boolean isPickUp=fd.getKind().equals(FieldKind.PICK_UP);
					boolean isList=fd.getKind().equals(FieldKind.LIST_VAL);
					boolean isSelect=fd.getKind().equals(FieldKind.SELECT);
					
					String ali = "start";
	        // Numeric types are right-aligned ("end"), except pick-up, list-value and select
	        // kinds, which keep "start".
	        if(!isPickUp && !isList && !isSelect && (fd.getType().equals(FieldType.INTEGER) || fd.getType().equals(FieldType.NUMBER))) {
        	  ali="end";
        	}	
					
          String idStyle="";
					try {
          	// If getClassName returns a class name instead of the "-" default, that name is looked
          	// up as a layout property and used as the cell style. Any Throwable here falls back to
          	// no style.
          	String fieldClass = fd.getClassName(titles[i], fObjectData, "-");
          	if (!fieldClass.equals("-"))
	          	idStyle = StringUtilities.getNString(LayoutProperties.getProperty(fieldClass));
       			else
	       		idStyle = "";						
					} catch (Throwable e) {
	          log.error("*** GenericListReport.createTable - get fieldStyle - EXCEPTION = '"+e.getMessage()+"'");
	          idStyle = "";
					}
					
					// The row background is added only when the style doesn't set one. Even rows
					// (j=0, 2, …) use the item color and odd rows use the alternate color.
					if(idStyle.indexOf("background-color")==-1)	          
          	idStyle+=" background-color='"+(j%2==0 ? bg_ti: bg_ati)+"'";
		      fObjectContent.append(
	      			 "    <fo:table-cell "+idStyle+" "
                +"border-color='white' "
								+"border-width='0.5pt' "
                +"border-style='solid'>"
          );	        

												
	        // Boolean kinds render through the checkBox template, with stringToBoolean of the
	        // shown value as its parameter. The block opened here is closed by the shared append
	        // after the if/else.
	        if(fd.getKind().isBooleanKind()) {
	          fObjectContent.append(
							"    <fo:block text-align='center'>\n"
							+"\t\t\t\t\t<xsl:call-template name='checkBox'>\n"	      	    	
	        	  +"           <xsl:with-param name='val'><xsl:text>"+StringUtilities.stringToBoolean(valueView)+"</xsl:text></xsl:with-param>\n"
	          	+"         </xsl:call-template>\n"
	          );
	        } else {
						// An empty shown value gives an empty block without prefix or suffix.
						// Otherwise the value is wrapped in CDATA between the field's data prefix
						// and suffix.
						fObjectContent.append(
							"<fo:block language='en' hyphenate='true'  hyphenation-keep='page' text-align='"+ali+"' start-indent='2pt' end-indent='2pt'>\n"
							+(!valueView.equals("")? 
								"<![CDATA["+StringUtilities.addPrefix(fd.getData_prefix())+valueView+StringUtilities.addSuffix(fd.getData_suffix())+"]]>"
								:"")
						);
	        }
	        fObjectContent.append("</fo:block></fo:table-cell>\n");
        }
      }
      fObjectContent.append("  </fo:table-row>\n");  
    }
    
		//>> add a row for sums
    if(boolSum) {
      fObjectContent.append(
					"  <fo:table-row keep-together=\"always\" "+"font-size='"+fs_ti+"'>\n"
			);
			// Every printed column gets a cell, so the totals row matches the header. Unlabelled
			// summed columns show their total in the sum color, and all others get an empty cell
			// with the sum background.
			for(int x=0;x<nbColumn;x++)
				if(!(titles[x].getKind().equals(FieldKind.HIDDEN)) && titles[x].isVisible_print()) {
	        if(titles[x].hasSum() && titles[x].getSumLabel().equals("")) {
	          // The total is formatted again from tabVal here, rather than taken from hSumValues.
	          String sum = titles[x].formatNumber(tabVal[x]);
	          fObjectContent.append(
			      		"    <fo:table-cell "
          				+"color='"+f_sum+"' "
			      	  +"background-color='"+bg_sum+"' "
	          		+"border-top-width='1pt' "
         		 		+"border-top-color='"+f_sum+"' "
                +"border-color='white' "
								+"border-width='0.5pt' "
                +"border-style='solid'>"
									+"<fo:block language='en' hyphenate='true'  hyphenation-keep='page' start-indent='2pt' end-indent='2pt' text-align='right' space-before='0.1cm'>"
										+"<![CDATA["+StringUtilities.addPrefix(titles[x].getData_prefix())+sum+StringUtilities.addSuffix(titles[x].getData_suffix())+"]]>"
									+"</fo:block>"
									+"</fo:table-cell>\n");
	        } else {          			
	        	  fObjectContent.append(
			      		"    <fo:table-cell "
			      	  +"background-color='"+bg_sum+"' "
                +"border-color='white' "
								+"border-width='0.5pt' "
                +"border-style='solid'>"
									+"<fo:block ></fo:block>"
									+"</fo:table-cell>\n");          			
	        }
        }
      fObjectContent.append("  </fo:table-row>\n");
    }
    
 		// The parts are assembled in a fixed order: column definitions, then header, then body.
 		// The fo:table-column elements must come before the header and body.
 		resPopUp.append(" \t<fo:table table-layout='fixed'>\n");
    resPopUp.append(columnWidth.toString()+"\n");
		resPopUp.append(" \t\t\t<fo:table-header>\n");
    resPopUp.append(" \t\t\t\t<fo:table-row "+"font-size='"+fs_hdt+"' "+"color='"+f_hdt+"' "+"height='15pt' >\n");
    resPopUp.append(fObjectTitle.toString()+"\n");
    resPopUp.append(" \t\t\t\t</fo:table-row>\n \t\t\t</fo:table-header>\n");
		resPopUp.append(" \t\t\t<fo:table-body>\n");
    resPopUp.append(fObjectContent.toString()+"\n");
    resPopUp.append(" \t\t\t</fo:table-body>\n \t\t</fo:table>\n");
    
  	vSumRows=ListUtil.getNList(vSumRows);
		// The spacer block separating the table from the sum lines is added only when there is at
		// least one sum line.
		if(vSumRows.size()>0)
  		resPopUp.append("<fo:block line-height='5pt'>&#160;</fo:block>");
		for(int i=0;i<vSumRows.size();i++) {
			LabelValueBean lvb=(LabelValueBean)vSumRows.get(i);
			// The bean's value is looked up in hSumValues. When that ID has no stored total, the
			// concatenation puts the text "null" inside the bold inline.
			resPopUp.append(
				"<fo:block color='"+f_sum+"' font-size='"+fs_sum+"'>"
				+StringUtilities.replaceParametersInExpression(
					lvb.getLabel(), 
					new String[] {"<fo:inline font-weight='bold'>"+(String)hSumValues.get(lvb.getValue())+"</fo:inline>"})
				+"</fo:block>");
		}
    // Any earlier content under the same key is replaced.
    ht.put(title, resPopUp.toString());
  }


	public List getVSumRows() {
		return vSumRows;
	}

	public void setVSumRows(List sumRows) {
		vSumRows = sumRows;
	}

	public String getTemplateXslFileName_list() {
		return templateXslFileName_list;
	}

	public void setTemplateXslFileName_list(String templateXslFileName_list) {
		this.templateXslFileName_list = templateXslFileName_list;
	}

}

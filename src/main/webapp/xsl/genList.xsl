<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0"
	xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
	xmlns:fo="http://www.w3.org/1999/XSL/Format">

<!--
	Generic list report (report/GenericListReport), filled by FileTransformer: the LIST key between
	section signs below becomes the fo:table of the records (column widths, header row, rows, sum
	row). The XML comes from GenXml: /ROOT/ROOTLAYOUT (TITLE, SUBTITLE, SUBTITLE2, FOOTER/LINE) and
	/ROOT/ROOTCONTENT (REPORT_TYPE, FILTER). A4 portrait, 190mm wide body (GenericReport's table width).
	This comment stays inside the root: GenPdf reads the template back through
	XMLUtilities.xmlToString, which keeps only the first node of the document.
-->

<xsl:output method="xml" encoding="UTF-8" indent="no"/>

<xsl:template match="/">
<fo:root>
	<fo:layout-master-set>
		<fo:simple-page-master master-name="page" page-width="210mm" page-height="297mm"
				margin-top="10mm" margin-bottom="10mm" margin-left="10mm" margin-right="10mm">
			<fo:region-body margin-top="22mm" margin-bottom="16mm"/>
			<fo:region-before extent="20mm"/>
			<fo:region-after extent="14mm"/>
		</fo:simple-page-master>
	</fo:layout-master-set>

	<fo:page-sequence master-reference="page">
		<fo:static-content flow-name="xsl-region-before">
			<xsl:call-template name="header"/>
		</fo:static-content>
		<fo:static-content flow-name="xsl-region-after">
			<xsl:call-template name="footer"/>
		</fo:static-content>

		<fo:flow flow-name="xsl-region-body" font-family="Helvetica" font-size="10pt">
			<xsl:call-template name="filter"/>
§LIST§
		</fo:flow>
	</fo:page-sequence>
</fo:root>
</xsl:template>

<!-- title, subtitle and second subtitle, underlined -->
<xsl:template name="header">
	<fo:block font-family="Helvetica" font-size="14pt" font-weight="bold" color="#2B547D">
		<xsl:value-of select="/ROOT/ROOTLAYOUT/TITLE"/>
	</fo:block>
	<fo:block font-family="Helvetica" font-size="11pt" font-weight="bold" color="#2B547D">
		<xsl:value-of select="/ROOT/ROOTLAYOUT/SUBTITLE"/>
	</fo:block>
	<fo:block font-family="Helvetica" font-size="9pt" color="#2B547D"
			border-bottom-color="#2B547D" border-bottom-width="0.5pt" border-bottom-style="solid">
		<xsl:value-of select="/ROOT/ROOTLAYOUT/SUBTITLE2"/>&#160;
	</fo:block>
</xsl:template>

<!-- one line per FOOTER/LINE (left and right text), then the page number -->
<xsl:template name="footer">
	<xsl:if test="/ROOT/ROOTLAYOUT/FOOTER/LINE">
		<fo:table table-layout="fixed" font-family="Helvetica" font-size="8pt" color="#2B547D"
				border-top-color="#2B547D" border-top-width="0.5pt" border-top-style="solid">
			<fo:table-column column-width="95mm"/>
			<fo:table-column column-width="95mm"/>
			<fo:table-body>
				<xsl:for-each select="/ROOT/ROOTLAYOUT/FOOTER/LINE">
					<fo:table-row>
						<fo:table-cell><fo:block text-align="start"><xsl:value-of select="CONTENT_L"/>&#160;</fo:block></fo:table-cell>
						<fo:table-cell><fo:block text-align="end"><xsl:value-of select="CONTENT_R"/>&#160;</fo:block></fo:table-cell>
					</fo:table-row>
				</xsl:for-each>
			</fo:table-body>
		</fo:table>
	</xsl:if>
	<fo:block font-family="Helvetica" font-size="8pt" text-align="center">- <fo:page-number/> -</fo:block>
</xsl:template>

<!-- search criteria, when there are any -->
<xsl:template name="filter">
	<xsl:if test="normalize-space(/ROOT/ROOTCONTENT/FILTER)!=''">
		<fo:block font-size="8pt" font-style="italic" space-after="3mm">
			<xsl:value-of select="/ROOT/ROOTCONTENT/FILTER"/>
		</fo:block>
	</xsl:if>
</xsl:template>

<!--
	Called by the report for boolean fields with val 'true' or 'false'. RTF gets the Wingdings 2
	boxes (R checked, pound sign empty); PDF (and RTF2, rendered by FOP) the ZapfDingbats tick and
	empty box.
-->
<xsl:template name="checkBox">
	<xsl:param name="val"/>
	<!-- the values StringUtilities.stringToBoolean takes for true -->
	<xsl:variable name="v" select="translate(normalize-space($val),'ABCDEFGHIJKLMNOPQRSTUVWXYZ','abcdefghijklmnopqrstuvwxyz')"/>
	<xsl:variable name="checked" select="$v='true' or $v='1' or $v='y' or $v='yes' or $v='o' or $v='oui'"/>
	<xsl:choose>
		<xsl:when test="/ROOT/ROOTCONTENT/REPORT_TYPE='RTF'">
			<fo:inline font-family="Wingdings 2" font-weight="normal">
				<xsl:choose>
					<xsl:when test="$checked">&#82;</xsl:when>
					<xsl:otherwise>&#163;</xsl:otherwise>
				</xsl:choose>
			</fo:inline>
		</xsl:when>
		<xsl:otherwise>
			<fo:inline font-family="ZapfDingbats" font-weight="normal" color="black">
				<xsl:choose>
					<xsl:when test="$checked">&#x2714;</xsl:when>
					<xsl:otherwise>&#x274F;</xsl:otherwise>
				</xsl:choose>
			</fo:inline>
		</xsl:otherwise>
	</xsl:choose>
</xsl:template>

</xsl:stylesheet>

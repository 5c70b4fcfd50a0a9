/*
 * Rewrites each @TRK_EXP(text) marker as superscript WordprocessingML text followed by a return to
 * baseline, and each @TRK_PAGE_BREAK as a page break.
 */
package org.project.trunks.generation.xfc;

public class GenWml {
    public static String replaceContent(String content) {
        return content.replaceAll("@TRK_EXP\\(([^)]*)\\)","<w:rPr><w:vertAlign w:val=\"superscript\"/></w:rPr><w:t>$1</w:t><w:rPr><w:vertAlign w:val=\"baseline\"/></w:rPr>")
                .replaceAll("@TRK_PAGE_BREAK","<w:br w:type=\"page\" />");

    }
}

package org.project.trunks.utilities;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.data.Field;
import org.project.trunks.data.FieldKind;

/**
 * Classe non static ayant des methodes utilitaires pour la generation
 * synthetique de code HTML.
 */
public class HtmlUtil {

  private static final Log log = LogFactory.getLog(HtmlUtil.class);

  private String nl = "\n";

  public HtmlUtil() {

  }

  public String nl() {
    return nl;
  }

  public static String escapeHtml(String text) {
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); ++i) {
      char ch = text.charAt(i);
      switch (ch) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(ch);
      }
    }
    return sb.toString();
  }

  /**
   * Cree un tableau en html affichant une liste de Field.
   *
   * @param fields
   *          Un tableau de Field de reference.
   * @param lstFields
   *          La liste des Field[] contenant les infos a afficher.
   * @param nl
   *          Indique si les retours chariots doivent etre supprimes (utile
   *          pour le test).
   * @return Une chaine html tel que <table><tr><td>label</td>...
   *         </td><td>val</td>...</tr>...</table>.
   */
  public String createTableField(Field[] fields, List lstFields, boolean nl) {
    if (nl) {
      this.nl = "";
    }
    String ret = createTableField(fields, lstFields);
    this.nl = "\n";
    return ret;
  }

  /**
   * Cree un tableau en html affichant une liste de Field.
   *
   * @param fields
   *          Un tableau de Field de reference.
   * @param lstFields
   *          La liste des Field[] contenant les infos a afficher.
   * @return Une chaine html tel que <table><tr><td>label</td>...
   *         </td><td>val</td>...</tr>...</table>.
   */
  public String createTableField(Field[] fields, List lstFields) {
    if (fields == null) {
      fields = new Field[0];
    }
    if (lstFields == null) {
      lstFields = new ArrayList();
    }
    int nb = fields.length;
    if (nb == 0) {
      return "";
    }
    String ret = "<TABLE class='table_List'>" + nl();

    // ajout du header
    ret += "  <TR class='headerTable'>" + nl();
    for (int c = 0; c < nb; ++c) {
      ret += "    <TD>" + fields[c].getLabel() + "</TD>" + nl();
    }
    ret += "  </TR>" + nl();

    // ajout des lignes
    for (int c = 0; c < lstFields.size(); ++c) {
      Field[] oCurFields = (Field[]) lstFields.get(c);
      ret += "  <TR class=" + ((c % 2 == 0) ? "table_Item" : "table_AlternateItem") + ">" + nl();
      for (int c2 = 0; c2 < nb; ++c2) {
        ret += "    <TD class='genListData'>" + escapeHtml(StringUtilities.getNString(oCurFields[c2].getValue())) + "</TD>" + nl();
      }
      ret += "  </TR>" + nl();
    }
    ret += "</TABLE>" + nl();

    return ret;
  }

  /**
   * Cree un tableau en html affichant une liste de String.
   *
   * @param lblCol
   *          Liste des libelles à placer a gauche du tableau.
   * @param lstFields
   *          Modele de donnees contenant les valeurs.
   * @return Une chaine html de la forme <table><tr><td>label1</td><td>val1</td>
   *         . .</tr><tr><td>label2</td><td>val1</td>. . .</tr>...</table>.
   */
  public String createVerticalTableField(List lblCol, List lstFields) {
    if (lblCol == null) {
      lblCol = new ArrayList();
    }
    if (lstFields == null) {
      lstFields = new ArrayList();
    }
    int nb = lblCol.size();
    if (nb == 0) {
      return "";
    }
    String ret = "<TABLE cellpadding='2' cellspacing='0' border='1'>" + nl();

    // ajout des lignes
    for (int c1 = 0; c1 < nb; ++c1) {
      ret += "  <TR style='font-family:Arial;font-size:10'>" + nl();
      ret += "    <TD bgcolor='#666699' style='color:#FFFF99;'>" + (String) lblCol.get(c1) + "</TD>" + nl();
      for (int c2 = 0; c2 < lstFields.size(); ++c2) {
        Field[] oCurField = (Field[]) lstFields.get(c2);
        ret += "  <TD bgcolor='#FFFFFF' style='color:#OOOOOO;'>";
        ret += escapeHtml(StringUtilities.getNString(oCurField[c1].getValue())) + "</TD>" + nl();
      }
      ret += "  </TR>" + nl();
    }
    ret += "</TABLE>" + nl();
    return ret;
  }

  /**
   * Cree une liste de fiches represantant les donnees d'un modele a partir de
   * Field.
   *
   * @param fields
   *          Un tableau de Field de reference.
   * @param lstFields
   *          La liste des Field[] contenant les infos a afficher.
   * @return Retourne du code HTML
   *         <table><tr><td>lbl1</td><td>val11</td>...</tr>... <tr><td>lblN
   *         </td><td>valN1</td>... </tr></table><hr>.
   */
  public String createFicheField(Field[] fields, List lstFields) {
    return createFicheField(null, fields, lstFields, false);
  }

  /**
   * Cree une liste de fiches represantant les donnees d'un modele a partir de
   * Field.
   *
   * @param JSFunction
   *          Le nom de la fonction pouvant etre appele pour chaque Field,
   *          object[]. Si null, pas de lien details.
   * @param fields
   *          Un tableau de Field de reference.
   * @param lstFields
   *          La liste des Field[] contenant les infos a afficher.
   * @param recordNum
   *          Indique si l'on veut afficher le numero de record
   * @return Retourne du code HTML
   *         <table><tr><td>lbl1</td><td>val11</td>...</tr>... <tr><td>lblN
   *         </td><td>valN1</td>... </tr></table><hr>.
   */
  public String createFicheField(String JSFunction, Field[] fields, List lstFields, boolean recordNum) {
    if (fields == null) {
      fields = new Field[0];
    }
    if (lstFields == null) {
      lstFields = new ArrayList();
    }
    int nbFields = fields.length;
    if (nbFields == 0) {
      return "";
    }
    String result = "";
    for (int i = 0; i < lstFields.size(); ++i) {
      Field[] curFields = (Field[]) lstFields.get(i);
      String curLine = "<a id='fiche_" + i + "'/>";
      int nbShown = 0;
      for (int f = 0; f < nbFields; ++f) {
        if ((curFields[f].getHiddenWhen() == null
            || !curFields[f].getHiddenWhen().equals(StringUtilities.getNString(curFields[f].getValue())))
            && fields[f].isVisible_print()) {
          ++nbShown;
        }
      }
      boolean numDone = false;
      curLine += "<TABLE class='table_List' width='95%'>" + nl();
      for (int field = 0; field < nbFields; ++field) {
        // si le champ est non visible / la valeur courante est la valeur de
        // masquage
        // alors on n'affiche pas la row
        if (curFields[field].getHiddenWhen() != null
            && curFields[field].getHiddenWhen().equals(StringUtilities.getNString(curFields[field].getValue()))) {
          continue;
        }
        if (!fields[field].isVisible_print()) {
          continue;
        }

        curLine += "  <TR class='headerTable'>" + nl();
        if (recordNum && !numDone) {
          numDone = true;
          curLine += "    <TD class='table_numRecord' width='5%' rowspan='" + nbShown + "'><b>" + (i + 1) + "</b></TD>" + nl();
        }
        String colspan = "";
        if (!StringUtilities.getNString(fields[field].getLabel()).equals("")) {
          curLine += "    <TD class='table_AlternateItem' width='30%'><b>" + fields[field].getLabel() + " : </b></TD>" + nl();
        }
        else {
          colspan = " colspan='2'";
        }

        curLine += "    <TD class='table_Item' " + colspan + ">" + escapeHtml(StringUtilities.getNString(curFields[field].getValue())) + "</TD>" + nl();
        curLine += "  </TR>" + nl();
      }
      curLine += "  <TR class='headerTable'>" + nl();
      curLine += "    <TD colspan='3'><b><a href='javascript:zoomToRecord(" + i + ")' class='link'>Zoom</a></b>";
      if (JSFunction != null) {
        curLine += "&nbsp;&nbsp;-&nbsp;&nbsp;<b><a href='javascript:" + JSFunction + "(" + i + ")' class='link'>Détail</a></b>";
      }
      curLine += "    </TD>" + nl();
      curLine += "  </TR>" + nl();
      curLine += "</TABLE>" + nl();
      curLine += "<hr width='50%'>" + nl();
      result += curLine;
    }
    return result;
  }

  /**
   * Cree un tableau en html.
   *
   * @param lblCol
   *          Liste des noms de colonnes.
   * @param lstFields
   *          Liste des valeurs sous forme de String.
   * @param nl
   *          Indique si les retours chariots doivent etre supprimes (utile
   *          pour le test).
   * @return Une chaine html de la forme <table><tr><td>lbl1</td>...</tr><tr>
   *         <td>val11</td>...</tr>.. .<tr><td>lblN</td>...</tr></table>.
   */
  public String createTable(List lblCol, List lstFields, boolean nl) {
    if (nl) {
      this.nl = "";
    }
    String ret = createTable(lblCol, lstFields);
    this.nl = "\n";
    return ret;
  }

  /**
   * Cree un tableau en html.
   *
   * @param lblCol
   *          Liste des noms de colonnes.
   * @param lstFields
   *          Liste des valeurs sous forme de String.
   * @return Une chaine html de la forme <table><tr><td>lbl1</td>...</tr><tr>
   *         <td>val11</td>...</tr>.. .<tr><td>lblN</td>...</tr></table>.
   */
  public String createTable(List lblCol, List lstFields) {
    if (lblCol == null) {
      lblCol = new ArrayList();
    }
    if (lstFields == null) {
      lstFields = new ArrayList();
    }
    int nb = lblCol.size();
    if (nb == 0) {
      return "";
    }
    String ret = "<TABLE cellpadding='2' cellspacing='0' border='1'>" + nl();

    // ajout du header
    ret += "  <TR bgcolor='#666699' style='color:#FFFF99;font-family:Arial;font-size:10'>" + nl();
    for (int c = 0; c < nb; ++c) {
      ret += "    <TD>" + (String) lblCol.get(c) + "</TD>" + nl();
    }
    ret += "  </TR>" + nl();

    // ajout des lignes
    for (int c1 = 0; c1 < lstFields.size() / nb; ++c1) {
      ret += "  <TR bgcolor='#FFFFFF' style='color:#OOOOOO;font-family:Arial;font-size:10'>" + nl();
      for (int c2 = 0; c2 < nb; ++c2) {
        ret += "    <TD>" + escapeHtml(String.valueOf(lstFields.get(c1 * nb + c2))) + "</TD>" + nl();
      }
      ret += "  </TR>" + nl();
    }
    ret += "</TABLE>" + nl();
    return ret;
  }

  /**
   * Cree un tableau de donnees verticalement en html.
   *
   * @param lblCol
   *          Liste des noms de colonnes a placer a gauche du tableau en utilise
   *          ICI en y .
   * @param lstFields
   *          Liste des valeurs sous forme de String.
   * @return Une chaine html de la forme <table><tr><td>lbl1</td><td>val1</td>
   *         . .</tr><tr><td>lbl2</td><td>val1</td>. . .</tr>...</table>.
   */
  public String createVerticalTable(List lblCol, List lstFields) {
    if (lblCol == null) {
      lblCol = new ArrayList();
    }
    if (lstFields == null) {
      lstFields = new ArrayList();
    }
    int nb = lblCol.size();
    if (nb == 0) {
      return "";
    }
    String ret = "<TABLE cellpadding='2' cellspacing='0' border='1'>" + nl();

    // ajout des lignes
    for (int c1 = 0; c1 < nb; ++c1) {
      ret += "  <TR style='font-family:Arial;font-size:10'>" + nl();
      ret += "    <TD bgcolor='#666699' style='color:#FFFF99;'>" + (String) lblCol.get(c1) + "</TD>" + nl();
      for (int c2 = 0; c2 < lstFields.size() / nb; ++c2) {
        ret += "  <TD bgcolor='#FFFFFF' style='color:#OOOOOO;'>";
        ret += escapeHtml(String.valueOf(lstFields.get(c2 * nb + c1))) + "</TD>" + nl();
      }
      ret += "  </TR>" + nl();
    }
    ret += "</TABLE>" + nl();
    return ret;
  }

  /**
   * Cree une liste de fiches represantant les donnees d'un modele.
   *
   * @param lblCol
   *          Les valeurs des labels de colonne
   * @param lstFields
   *          Les valeurs des champs
   * @return Retourne du code HTML
   *         <table><tr><td>lbl1</td><td>val11</td>...</tr>... <tr><td>lblN
   *         </td><td>valN1</td>... </tr></table><hr>.
   */
  public String createFiche(List lblCol, List lstFields) {
    return createFiche(null, lblCol, lstFields);
  }

  /**
   * Cree une liste de fiches represantant les donnees d'un modele.
   *
   * @param JSFunction
   *          Le nom de la foncion servant a afficher les details. La fonction
   *          doit prendre en parmetre un indice (liee a l'indice de la ligne de
   *          la fiche).
   * @param lblCol
   *          Les valeurs des labels de colonne
   * @param lstFields
   *          Les valeurs des champs
   * @return Retourne du code HTML
   *         <table><tr><td>lbl1</td><td>val11</td>...</tr>... <tr><td>lblN
   *         </td><td>valN1</td>... </tr></table><hr>.
   */
  public String createFiche(String JSFunction, List lblCol, List lstFields) {
    return createFiche(JSFunction, lblCol, lstFields, true);
  }

  /**
   * Cree une liste de fiches represantant les donnees d'un modele.
   *
   * @param JSFunction
   *          Le nom de la foncion servant a afficher les details. La fonction
   *          doit prendre en parmetre un indice (liee a l'indice de la ligne de
   *          la fiche).
   * @param lblCol
   *          Les valeurs des labels de colonne
   * @param lstFields
   *          Les valeurs des champs
   * @param zoom
   *          Indique si un lien zoom existe
   * @return Retourne du code HTML
   *         <table><tr><td>lbl1</td><td>val11</td>...</tr>... <tr><td>lblN
   *         </td><td>valN1</td>... </tr></table><hr>.
   */
  public String createFiche(String JSFunction, List lblCol, List lstFields, boolean zoom) {
    if (lblCol == null) {
      lblCol = new ArrayList();
    }
    if (lstFields == null) {
      lstFields = new ArrayList();
    }
    int nb = lblCol.size();
    if (nb == 0) {
      return "";
    }
    String result = "";
    for (int col = 0; col < lstFields.size() / nb; ++col) {
      String curLine = "<TABLE class='table_List' width='95%'>" + nl();
      for (int row = 0; row < nb; ++row) {
        curLine += "  <TR class='headerTable'>" + nl();
        curLine += "    <TD class='table_AlternateItem' width='30%'><b>" + (String) lblCol.get(row) + " : </b></TD>" + nl();
        curLine += "    <TD class='table_Item'>" + escapeHtml(String.valueOf(lstFields.get(col * nb + row))) + "</TD>" + nl();
        curLine += "  </TR>" + nl();
      }
      // si JSFunction existe ou si le zoom est demande, alors on ajoute la
      // ligne avec les liens
      if (JSFunction != null || zoom) {
        curLine += "  <TR class='headerTable'>" + nl();
        curLine += "    <TD colspan='2'>";
        if (zoom) {
          curLine += "<b><a href='javascript:zoomToRecord(" + col + ")' class='link'> >> Zoom << </a></b>";
        }
        if (JSFunction != null) {
          if (zoom) {
            curLine += "&nbsp;-&nbsp;";
          }
          curLine += "<b><a href='javascript:" + JSFunction + "(" + col + ")' class='link'> >> Détail << </a></b>";
        }
        curLine += "    </TD>" + nl();
        curLine += "  </TR>" + nl();
      }
      curLine += "</TABLE>" + nl();

      curLine += "<hr width='50%'>" + nl();
      result += curLine;
    }
    return result;
  }

  /**
   * Determine la taille de chaque colonne (charWidths) pour pouvoir remplir un
   * tableau html sur une page le plus proprement possible.
   *
   * @param lblCol
   *          Les en-tetes des colonnes.
   * @param lstFields
   *          Les champs des colonnes.
   * @param totalWidth
   *          La longueur totale souhaitee pour toutes les colonnes.
   * @param exclude
   *          List des indices des colonnes a exclure, sous la forme "1;5;6".
   *          Non pris en compte si null.
   * @return Une liste ou chaque index contient la largeur d'une colonne en
   *         int.
   */
  public static int[] getColumnWidth(List lblCol, List lstFields, int totalWidth, String exclude) {
    int nbCol = lblCol.size();

    // Si la liste des colonnes a exclure a ete passee
    exclude = StringUtilities.getNString(exclude);
    String colChar = "";
    int realNbCol;
    if (!exclude.equals("")) {
      if (!exclude.endsWith(";")) {
        exclude += ";";
      }
      realNbCol = nbCol - exclude.split(";").length;
    }
    else {
      realNbCol = nbCol;
    }

    log.debug("HtmlUtil.getColumnWidth - nbCol = " + nbCol + " && realNbCol = " + realNbCol);

    // si une seule colonne et qu'elle est exclue, on renvoie directement la
    // largeur totale
    if (nbCol == 1 && realNbCol == 0) {
      return new int[] {totalWidth};
    }

    int[] charWidths = new int[realNbCol];
    int[] colWidths = new int[realNbCol];

    int currentCol = 0;
    int totalCharNumber = 0;
    for (int col = 0; col < nbCol; ++col) {
      // si la colonne n'est pas exclue
      if ((";" + exclude).indexOf(";" + col + ";") == -1) {
        // on recupere le nombre de char de la colonne
        String nbChar = (String) lblCol.get(col);
        if (nbChar != null) {
          charWidths[currentCol] = Math.min(nbChar.length(), 30);
        }
        else {
          charWidths[currentCol] = 0;
        }

        for (int row = 0; row < lstFields.size() / nbCol; ++row) {
          String currentField = (String) lstFields.get(row * nbCol + col);
          if (currentField != null && currentField.length() > charWidths[currentCol]) {
            charWidths[currentCol] = currentField.length();
          }
        }

        totalCharNumber += charWidths[currentCol];
        currentCol++;
      }
    }

    String colWidth = "";
    int totalColWidth = 0;
    for (int col = 0; col < realNbCol; ++col) {
      // la derniere colonne toujours prise comme entouree du reste de la
      // longueur pour que
      // l'addition des longueurs fasse toujours le bon nombre
      if (col == realNbCol - 1) {
        colWidths[col] = totalWidth - totalColWidth;
      }
      else {
        colWidths[col] = charWidths[col] * totalWidth / Math.max(totalCharNumber, 1);
      }
      colChar += charWidths[col] + " - ";
      colWidth += colWidths[col] + " - ";
      totalColWidth += colWidths[col];
    }

    log.debug("HtmlUtil.getColumnWidth - colChar = " + colChar);
    log.debug("HtmlUtil.getColumnWidth - colWidth = " + colWidth);
    log.debug("HtmlUtil.getColumnWidth - totalColWidth = " + totalColWidth);

    return colWidths;
  }

  private static int calculate(int length) {
    return (int) Math.sqrt(length);
  }

  /**
   * Determine la taille de chaque colonne (charWidths) pour pouvoir remplir un
   * tableau html sur une page le plus proprement possible. Les colonnes cachees
   * ne sont pas incluses.
   *
   * @param fields
   *          Les champs sous forme de tableau de reference.
   * @param lstFields
   *          Les champs des colonnes.
   * @param totalWidth
   *          La longueur totale souhaitee pour toutes les colonnes.
   * @return Une liste ou chaque index contient la largeur d'une colonne en
   *         int.
   */
  public static int[] getColumnWidth_field(Field[] fields, List lstFields, int totalWidth) {
    return getColumnWidth_field(fields, lstFields, totalWidth, new boolean[fields.length]);
  }

  /**
   * Determine la taille de chaque colonne (charWidths) pour pouvoir remplir un
   * tableau html sur une page le plus proprement possible. Les colonnes cachees
   * ne sont pas incluses.
   *
   * @param fields
   *          Les champs sous forme de tableau de reference.
   * @param lstFields
   *          Les champs des colonnes.
   * @param totalWidth
   *          La longueur totale souhaitee pour toutes les colonnes.
   * @param exclude
   *          Tableau indiquant pour chaque colonne si elle doit etre exclue.
   * @return Une liste ou chaque index contient la largeur d'une colonne en
   *         int.
   */
  public static int[] getColumnWidth_field(Field[] fields, List lstFields, int totalWidth, boolean[] exclude) {
    // gets how many columns have to be excluded
    int nbExcludedColumns = 0;
    for (int c = 0; c < exclude.length; ++c) {
      if (exclude[c]) {
        ++nbExcludedColumns;
      }
    }
    log.debug("HtmlUtil.getColumnWidth_field - nbExcludedColumns = " + nbExcludedColumns);

    // gets how many columns have to be hidden
    int nbFields = fields.length;
    boolean[] hidden = new boolean[nbFields];
    int nbHiddenColumns = 0;
    for (int c = 0; c < nbFields; ++c) {
      if (fields[c].getKind().equals(FieldKind.HIDDEN) || !fields[c].isVisible_print()) {
        hidden[c] = true;
        ++nbHiddenColumns;
      }
    }
    log.debug("HtmlUtil.getColumnWidth_field - nbHiddenColumns = " + nbHiddenColumns);

    int nbCol = fields.length - nbExcludedColumns - nbHiddenColumns;
    int[] charWidths = new int[nbCol];
    int[] colWidths = new int[nbCol];

    // determines which columns need to have a fixed width
    boolean[] fixedCols = new boolean[nbCol];

    // gets left length
    int totalWidthLeft = totalWidth;

    int currCol = 0;
    int totalChar = 0;
    for (int col = 0; col < nbFields; ++col) {
      // if column is not excluded and not hidden
      if (!exclude[col] && !hidden[col]) {

        if (fields[col].getWidth() > 0) {
          fixedCols[currCol] = true;
          totalWidthLeft -= fields[col].getWidth();
          colWidths[currCol] = fields[col].getWidth();
        }
        else {
          // we get the number of char in label
          String nbChar = fields[col].getLabel();
          if (nbChar != null) {
            charWidths[currCol] = calculate(nbChar.length());
          }
          else {
            charWidths[currCol] = 0;
          }

          // if the DataBox element is SELECT, then we only check the number of
          // char to show the label
          int maxCharPerField = 40;
          if (fields[col].getKind().equals(FieldKind.SELECT)) {
            charWidths[currCol] = calculate(maxCharPerField);
          }
          else {
            for (int row = 0; row < lstFields.size(); ++row) {
              Field[] curFields = (Field[]) lstFields.get(row);
              String currentField = StringUtilities.getNString(curFields[col].getValue());
              if (calculate(currentField.length()) > charWidths[currCol]) {
                charWidths[currCol] = calculate(currentField.length());
              }
            }
          }

          totalChar += charWidths[currCol];
        }
        currCol++;
      }
    }

    String colChar = "";
    String colWidth = "";
    int totalColWidth = 0;
    for (int col = 0; col < nbCol; ++col) {
      if (fixedCols[col]) {
        colChar += "? - ";
      }
      else {
        colChar += charWidths[col] + " - ";

        // the last column is always taken as the lenght left to make sure
        // the addition of all the columns is correct
        if (col == nbCol - 1) {
          colWidths[col] = totalWidth - totalColWidth;
        }
        else {
          colWidths[col] = charWidths[col] * totalWidthLeft / Math.max(totalChar, 1);
        }
      }

      colWidth += colWidths[col] + " - ";
      totalColWidth += colWidths[col];
    }

    log.debug("HtmlUtil.getColumnWidth_field - colChar = " + colChar);
    log.debug("HtmlUtil.getColumnWidth_field - colWidth = " + colWidth);

    return colWidths;
  }

  public static int[] getColumnWidth_field(List fields, List lstFields, int totalWidth, boolean[] exclude) {
    // gets how many columns have to be excluded
    int nbExcludedColumns = 0;
    for (int c = 0; c < exclude.length; ++c) {
      if (exclude[c]) {
        ++nbExcludedColumns;
      }
    }
    log.debug("getColumnWidth_field - nbExcludedColumns = " + nbExcludedColumns);

    int nbFields = fields.size();
    int nbCol = nbFields - nbExcludedColumns;
    int[] charWidths = new int[nbCol];
    int[] colWidths = new int[nbCol];

    // determines which columns need to have a fixed width
    boolean[] fixedCols = new boolean[nbCol];

    int currCol = 0;
    int totalChar = 0;
    for (int col = 0; col < nbFields; ++col) {
      // if column is not excluded
      Field currentCol = (Field) fields.get(col);
      if (!exclude[col]) {

        if (currentCol.getWidth() > 0) {
          fixedCols[currCol] = true;
          totalWidth -= currentCol.getWidth();
          colWidths[currCol] = currentCol.getWidth();
        }
        else {
          // we get the number of char in label
          String nbChar = currentCol.getLabel();
          if (nbChar != null) {
            charWidths[currCol] = calculate(nbChar.length());
          }
          else {
            charWidths[currCol] = 0;
          }

          for (int row = 0; row < lstFields.size(); ++row) {
            String currentField = StringUtilities.getNString(((Field) ((List) lstFields.get(row)).get(col)).getValue());
            if (calculate(currentField.length()) > charWidths[currCol]) {
              charWidths[currCol] = calculate(currentField.length());
            }
          }
          totalChar += charWidths[currCol];
        }
        currCol++;
      }
    }

    String colChar = "";
    String colWidth = "";
    int totalColWidth = 0;
    for (int col = 0; col < nbCol; ++col) {
      if (fixedCols[col]) {
        colChar += "? - ";
      }
      else {
        colChar += charWidths[col] + " - ";
        colWidths[col] = charWidths[col] * totalWidth / Math.max(totalChar, 1);
      }

      colWidth += colWidths[col] + " - ";
      totalColWidth += colWidths[col];
    }

    log.debug("HtmlUtil.getColumnWidth_field - colChar = " + colChar);
    log.debug("HtmlUtil.getColumnWidth_field - colWidth = " + colWidth);

    return colWidths;
  }

  /**
   * for a given list of String with the lines, and the headers for each
   * columns, gets a list of float proportions, one per column. The proportion
   * is based on the smallest width. Each value is kept between 1.5 and 5.
   *
   * @param headers
   *          List of headers. Only needs to get the size of this list to know
   *          how many columns exists.
   * @param columnTx
   *          List of columns, to caluclate the widths
   * @param totalWidth
   *          The total table width
   * @return List of widths
   */
  public static float[] getColumnProportion(List headers, List columnTx, int totalWidth) {
    return getColumnProportion(headers, columnTx, totalWidth, "");
  }

  /**
   * for a given list of String with the lines, and the headers for each
   * columns, gets a list of float proportions, one per column. The proportion
   * is based on the smallest width. Each value is kept between 1.5 and 5.
   *
   * @param headers
   *          List of headers. Only needs to get the size of this list to know
   *          how many columns exists.
   * @param columnTx
   *          List of columns, to caluclate the widths
   * @param totalWidth
   *          The total table width
   * @param exclude
   *          List of indexes to exclude from the calculation
   * @return List of widths
   */
  public static float[] getColumnProportion(List headers, List columnTx, int totalWidth, String exclude) {
    int[] widths = getColumnWidth(headers, columnTx, totalWidth, exclude);
    return calculateProportion(widths);
  }

  public static float[] getColumnProportion(List headers, List columnTx, int totalWidth, int[] exclude) {
    String strExclude = "";
    for (int c = 0; c < exclude.length; ++c) {
      strExclude += exclude[c] + ";";
    }
    int[] widths = getColumnWidth(headers, columnTx, totalWidth, strExclude);
    return calculateProportion(widths);
  }

  public static float[] getColumnProportion_field(Field[] fields, List columnTx, int totalWidth) {
    return getColumnProportion_field(fields, columnTx, totalWidth, new boolean[fields.length]);
  }

  public static float[] getColumnProportion_field(Field[] fields, List columnTx, int totalWidth, boolean[] exclude) {
    int[] widths = getColumnWidth_field(fields, columnTx, totalWidth, exclude);
    return calculateProportion(widths);
  }

  protected static float[] calculateProportion(int[] widths) {
    int minWidth = 1000;
    for (int c = 0; c < widths.length; ++c) {
      minWidth = Math.max(Math.min(minWidth, widths[c]), 1);
    }

    // each proportion is the width divided by the smallest width, kept
    // between 1.5 and 5
    float[] proportion = new float[widths.length];
    String colProp = "";
    for (int c = 0; c < widths.length; ++c) {
      proportion[c] = Math.max(Math.min((float) Math.floor(((float) widths[c]) / minWidth), 5), 1.5f);
      colProp += proportion[c] + " - ";
    }

    log.debug("HtmlUtil.calculateProportion - colProp = " + colProp);
    return proportion;
  }
}

package org.project.trunks.mobile.sqlite;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.project.trunks.utilities.StringUtilities;

public class SQLiteUtilities {
  /**
   * Shared static formatters, passed by callers to changeDateFormat.
   */
  public static final SimpleDateFormat formatDDsMMsYYYY = new SimpleDateFormat("dd/MM/yyyy");
  public static final SimpleDateFormat formatYYYYtMMtDD = new SimpleDateFormat("yyyy-MM-dd");

  // Gestion des dates stockees en texte au format dd/MM/yyyy
  // Retourne une expression SQLite de transformation de la date au format YYYY-MM-DD pour les requetes sur les champs en string
  public static String toDateExpression(String stringField) {
    // Expects exactly dd/MM/yyyy with a zero-padded day and month: the day is characters 1-2, the
    // month 4-5, the year the last four. Other lengths shift the offsets, and date() then yields
    // NULL.
    return "date( substr(" + stringField + ",-4) || '-' ||  substr(" + stringField + ",4,2) || '-' || substr(" + stringField + ",1,2))";
  }

  /**
   * Empty input returns an empty string. Any parse or format error is rethrown as a plain
   * Exception that quotes the input.
   */
  public static String changeDateFormat(String dateToFormat, SimpleDateFormat formatFrom , SimpleDateFormat formatTo) throws Exception {
    try {
      if (StringUtilities.getNString(dateToFormat).equals("")) return "";
      Date date  = formatFrom.parse(dateToFormat);
      return formatTo.format(date).toString();
    } catch (Throwable e) {
      throw new Exception("SQLiteUtilities.changeFormatToYYYYMMDD - Erreur de format : '" + dateToFormat + "'");
    }
  }
}

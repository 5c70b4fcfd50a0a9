package org.project.trunks.navigation;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Interface page.
 *
 */
public interface IPage {
  /**
   * Getter pour l'attribut JSP page.
   *
   * @return la valeur de l'attribut jSP page
   */
  public String getJspPage();

  /**
   * Getter pour l'attribut label.
   *
   * @return la valeur de l'attribut label
   */
  public String getLabel();

  /**
   * identifiant de la page.
   *
   * @return id de la page
   */
  public String getID();

  /**
   * Get the currentHistoryPos's value.
   *
   * @return currentHistoryPos's value
   */
  public int getCurrentHistoryPos();

  /**
   * Set the currentHistoryPos's value.
   *
   * @param currentHistoryPos passed value
   */
  public void setCurrentHistoryPos(int currentHistoryPos);

  /**process.
   *
   *
   * @param request HttpServletRequest's value
   * @param response HttpServletResponse's value
   */
  public void process(HttpServletRequest request, HttpServletResponse response)throws Exception;


  /**treatment.
   *
   * @param forDEMO boolean
   *
   * @param request HttpServletRequest's value
   * @param response HttpServletResponse's value
   */
  public void postTreatment(boolean forDEMO,HttpServletRequest request, HttpServletResponse response) throws Exception;
}// end of interface

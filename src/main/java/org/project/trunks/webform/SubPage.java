package org.project.trunks.webform;

/**
 * SubPage
 *
 *<br>
 */
public class SubPage extends GeneralDataForm{

  /**
   * Stays "UNCHANGED" until setState is called.
   */
  protected String state = "UNCHANGED";

  /**
   * Constructeur vide.
   */
  public SubPage() {
  }

  public SubPage(String jspPage) {
    this();
    this.jspPage = jspPage;
  }

  public void finalize()throws Throwable
  {
    state = null;
    super.finalize();
  }
  


  /**
   * @return the state
   */
  public String getState() {
    return state;
  }

  /**
   * @param state the state to set
   */
  public void setState(String state) {
    this.state = state;
  }

}

package org.project.trunks.navigation;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.project.trunks.data.DataObject;

/**
 * Base page holding the JSP path, label and history position. process and postTreatment are empty
 * hooks for subclasses to redefine.
 */
public class Page extends DataObject implements IPage{


	/** Page JSP. */
	protected String jspPage;

	/** Libellé de la page. */
	protected String label;

	/** Position courante dans l'historique. */
	protected int currentHistoryPos;

  /**
   * Constructeur.
   */
  public Page() {
  	super();
  	// Starts with an empty JSP path rather than null, so NavigationItem.equals still compares it.
  	// The label stays null.
  	this.jspPage = "";
  }

  /**
   * Constructeur.
   * @param p_formJspPage page JSP du formulaire's value
   */
  public Page(final String p_formJspPage) {
      super();
      // Takes the path as given, null included. currentHistoryPos stays 0 until it is set.
      this.jspPage = p_formJspPage;
  }

  /**
   * Constructeur.
   * @param p_formJspPage page JSP du formulaire
   * @param p_label libellé de la page
   */
  public Page(final String p_formJspPage, final String p_label) {
      super();
      this.jspPage = p_formJspPage;
      this.label = p_label;
  }

  /**
   * Garbage.
   * @throws Throwable definition
   */
  @Override
	public void finalize() throws Throwable {
  	// Clears references before the superclass finalizer runs.
  	jspPage = null;
  	label = null;
		super.finalize();
	}


  /**
   * Getter pour l'attribut JSP page.
   * @return la valeur de l'attribut jSP page
   */
  public String getJspPage() {
  	 return jspPage;
  }

	/**
	 * Setter pour l'attribut JSP page.
	 * @param p_jspPage la nouvelle valeur de l'attribut JSP page
	 */
	public void setJspPage(final String p_jspPage) {
		this.jspPage = p_jspPage;
	}

  /**
   * Getter pour l'attribut label.
   * @return la valeur de l'attribut label
   */
  public String getLabel() {
  	 return label;
  }

	/**
	 * Setter pour l'attribut label.
	 * @param p_label la nouvelle valeur de l'attribut label
	 */
	public void setLabel(final String p_label) {
		this.label = p_label;
	}

	/**
	 * Get the currentHistoryPos's value.
	 * @return currentHistoryPos's value
	 */
	public int getCurrentHistoryPos(){
		return this.currentHistoryPos ;
	}

	/**
	 * Set the currentHistoryPos's value.
	 * @param p_currentHistoryPos currentHistoryPos's value
	 */
	public void setCurrentHistoryPos(final int p_currentHistoryPos){
	 this.currentHistoryPos = p_currentHistoryPos;
	}

	/**
	 * Redefines this method in your class.
	 * @param forDEMO boolean
	 * @param request HttpServletRequest's value
	 * @param resp HttpServletResponse's value
	 */
	public void postTreatment(final boolean forDEMO,final HttpServletRequest request, final HttpServletResponse resp) throws Exception{}

	/**
	 * Redefines this method in your class.
	 * @param request HttpServletRequest's value
	 * @param resp HttpServletResponse's value
	 */
	public void process(final HttpServletRequest request,final HttpServletResponse resp) throws Exception{}

}// end of class Page

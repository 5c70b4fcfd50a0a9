package org.project.trunks.navigation;

import org.project.trunks.data.FieldDB;
import org.project.trunks.utilities.StringUtilities;

/**
 * Pairs a navigation code with the page it leads to, plus an optional id type and action. The NC_
 * constants are the navigation codes.
 */
public class NavigationItem{

	public static final String NC_PAGE = "PAGE", NC_LIST = "LIST", NC_MASTER = "MASTER", NC_FORM = "FORM", NC_CFORM = "CFORM", NC_SUB_PAGE = "SUB_PAGE", NC_LINK_DETAIL = "LINK_DETAIL";
	public static String NC_FILTER_RESULT = "FILTER_RESULT";
	/** Code de navigation. */
	String navCode;
	String idType;
	IPage iPage;
	String action;

	/**
	 * Constructeur.
	 * @param navCode code de navigation's value
	 * @param idType type's value
	 * @param page instance de Page's value
	 * @param p_action action's value
	 */
	public NavigationItem(final String navCode, final String idType, final IPage page, final String p_action) {
		this.navCode = navCode;
		this.idType = idType;
		this.iPage = page;
		this.action = p_action;
	}

	/**
	 * Constructeur.
	 * @param navCode code de navigation's value
	 * @param page instance de Page's value
	 */
	public NavigationItem(final String navCode, final IPage page) {
		// idType stays null and action is "", so toString uses its shortest layout and equals can
		// still compare the action.
		this.navCode = navCode;
		this.iPage = page;
		this.action = "";
	}


	/**
	 * On treatment.
	 * @throws Throwable definition
	 */
	@Override
  public void finalize() throws Throwable {
		// Drops the references before the superclass finalizer runs.
		navCode = null;
		idType = null;
		this.iPage = null;
		this.action = null;
		super.finalize();
	}


	/**
	 * Retourne une représentation de la navigation.
	 * @return String
	 */
	@Override
  public String toString(){
		// Every layout needs a non-null page. With action "save", code "FORM", id type "T", JSP
		// "f.jsp" and position 2, this gives 'save'-'FORM,T(f.jsp)[2]'. With no action it gives
		// 'FORM,T(f.jsp)[2]', and with no id type either it gives 'FORM(f.jsp)[2]'.
		if (!StringUtilities.getNString(this.action).equals("")){
			return "'" + this.action + "'-'"+ navCode + "," + idType + "(" + iPage.getJspPage() + ")[" + iPage.getCurrentHistoryPos() + "]'";
		}else{
			if (idType!=null){
				 return "'" + navCode + "," + idType + "(" + iPage.getJspPage() + ")[" + iPage.getCurrentHistoryPos() + "]'";
			}else{
				return "'" + navCode + "(" + iPage.getJspPage() + ")[" + iPage.getCurrentHistoryPos() + "]'";
			}
		}
	}


	/**
	 * Compares this object with the specified object for equality.
	 * @param item NavigationItem's value
	 * @return boolean
	 */
	public boolean equals(final NavigationItem item) {
		// Navigation code and action must match exactly. Id type and JSP page are compared only
		// when both sides are non-null, so a null on either side counts as a match.
		if (! navCode.equals(item.getNavCode()))return false;
		if (idType!=null && item.getIdType()!=null && !idType.equals(item.getIdType())) return false;
		if (this.iPage.getJspPage()!=null && item.getIPage().getJspPage()!=null && !this.iPage.getJspPage().equals(item.getIPage().getJspPage())) return false;
		if (! action.equals(item.getAction())) return false;
		// When both pages are Forms with the same ID, the items also differ if any primary-key
		// field of the base row holds a different value. Values pass through getNString before
		// comparing.
		if (this.getIPage() instanceof org.project.trunks.webform.Form && item.getIPage() instanceof org.project.trunks.webform.Form ){
			org.project.trunks.webform.Form form = (org.project.trunks.webform.Form)this.getIPage();
			org.project.trunks.webform.Form form2 = (org.project.trunks.webform.Form)item.getIPage();
			if (form.getID().equals(form2.getID()) && form.getBaseRow()!=null && form.getBaseRow().getPkFields()!=null){
				for (int ind = 0;ind<form.getBaseRow().getPkFields().size();ind++){
					FieldDB fieldPK = (FieldDB)form.getBaseRow().getPkFields().get(ind);
					if (! StringUtilities.getNString(form.getTRow().getField(fieldPK.getID()).getValue()).equals(StringUtilities.getNString(form2.getTRow().getField(fieldPK.getID()).getValue()))) return false;
				}
			}
		}
		return true;
	} // equals()

	/**
	 * Getter pour l'attribut id type.
	 * @return la valeur de l'attribut id type
	 */
	public String getIdType() {
		return idType;
	}
	/**
	 * Setter pour l'attribut id type.
	 * @param id_type la nouvelle valeur de l'attribut id type
	 */
	public void setIdType(final String id_type) {
		this.idType = id_type;
	}

	/**
	 * Getter pour l'attribut code de navigation.
	 * @return navCode la valeur de l'attribut navCode
	 */
	public String getNavCode() {
		return navCode;
	}

	/**
	 * Setter pour le code de navigation.
	 * @param navCode le nouvelle valeur de l'attribut navCode
	 */
	public void setNavCode(final String navCode) {
		this.navCode = navCode;
	}

	/**
	 * Getter.
	 * @return la page courante
	 */
	public IPage getIPage() {
		return iPage;
	}

	/**
	 * Setter.
	 * @param iPage la nouvelle page courante
	 */
	public void setIPage(final IPage iPage) {
		this.iPage = iPage;
	}

	/**
	 * Getter pour l'attribut action.
	 * @return la valeur de l'attribut action
	 */
	public String getAction() {
		return action;
	}

	/**
	 * Setter pour l'attribut action.
	 * @param action la nouvelle valeur de l'attribut action
	 */
	public void setAction(final String action) {
		this.action = action;
	}

} // end of class NavigationItem

/*
 * Holds display settings for a web form: visibility, add visibility, whether a div exists and is
 * open, height, width and collapsibility. The constructors disagree on defaults, so which one is
 * used changes what is visible.
 */
package org.project.trunks.webform;

public class WebFormProperties {
	/**
	 * bVisible stays false here while bVisibleAdd is true, and height and width are 0.
	 */
	public WebFormProperties() {
		super();
		bVisibleAdd = true;
		bDivOpen=false;
		height = 0;
		width = 0;
	}
	/**
	 * bVisibleAdd keeps its default false, and height and width are 0.
	 */
	public WebFormProperties(boolean bVisible, boolean bDivOpen) {
		super();
		this.bVisible = bVisible;
		this.bDivOpen = bDivOpen;
	}
	/**
	 * Sets visible true, but bVisibleAdd stays false and width stays 0.
	 */
	public WebFormProperties(int height, boolean bDivOpen) {
		super();
		bVisible = true;
		this.bDivOpen=bDivOpen;
		this.height = height;
	}
	public void finalize () throws Throwable{
		super.finalize();
	}
	/**
	 * Kept apart from bDivOpen; no constructor sets it, so it starts false.
	 */
	public boolean hasDiv() {
		return hasDiv;
	}
	public void setDiv(boolean isDiv) {
		this.hasDiv = isDiv;
	}
	public boolean isDivOpen() {
		return bDivOpen;
	}
	public void setDivOpen(boolean divOpen) {
		bDivOpen = divOpen;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public boolean isVisible() {
		return bVisible;
	}
	public void setVisible(boolean bVisible) {
		this.bVisible = bVisible;
	}
	public boolean isVisibleAdd() {
		return bVisibleAdd;
	}

	public void setVisibleAdd(boolean bVisibleAdd) {
		this.bVisibleAdd = bVisibleAdd;
	}
	/** bouton pour afficher la liste entière ou 1 ligne uniquement */
	public boolean isCollapsible() {
		return bCollapsible;
	}
	/** bouton pour afficher la liste entière ou 1 ligne uniquement */
	public void setCollapsible(boolean collapsible) {
		bCollapsible = collapsible;
	}

	protected int height;
	protected int width;
	protected boolean bVisible;
	protected boolean bVisibleAdd;
	protected boolean hasDiv;
	protected boolean bDivOpen;
	protected boolean bCollapsible;
}

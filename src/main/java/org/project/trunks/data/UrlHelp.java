package org.project.trunks.data;

/**
 * Help link of a field (XML element URL_HELP) : type (ICON by default), url, message and tooltip.
 */
public class UrlHelp {

	protected String type;
	protected String url;
	protected String message;
	protected String tooltip;

	public UrlHelp() {
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}
}

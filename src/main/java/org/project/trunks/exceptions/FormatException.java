package org.project.trunks.exceptions;

/**
 * Class <b>FormatException</b> : <br>
 * Exception envoyée lorsqu'une valeur ne respecte pas le format attendu (ex : une date).
 */
public class FormatException extends GeneralException {

	public final String type;
	public final String value;
	public final String format;

	/**
	 * @param msg message
	 * @param type type attendu (ex : DATE)
	 * @param value valeur refusée
	 * @param format format attendu (ex : dd/MM/yyyy)
	 */
	public FormatException(String msg, String type, String value, String format) {
		super("Format Exception", msg);
		this.type = type;
		this.value = value;
		this.format = format;
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public String getFormat() {
		return format;
	}
}

package be.telmemex.predict.data;

/**
 * An entry of a spinner shown with a flag: its code, its label and the drawable id of its flag
 * (0 when the drawable does not exist). Subclasses fill the fields.
 */
public class ItemWithFlag {

	protected String code;
	protected String name;
	/** Flag code the drawable name is built from (ItemEquipe). */
	protected String sFlag;
	protected int flag;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public int getFlag() {
		return flag;
	}
}

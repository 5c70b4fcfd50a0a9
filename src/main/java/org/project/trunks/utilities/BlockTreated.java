/*
 * Holds a result string together with a begin and an end position as one mutable value, filled by
 * the constructor and changed through getters and setters.
 */
package org.project.trunks.utilities;

public class BlockTreated {

	protected String result;
	/**
	 * Both positions are stored exactly as given, and no code here checks their range or order.
	 */
	protected int posBeginBlock;
	protected int posEndBlock;

	public BlockTreated(String result, int posBeginBlock, int posEndBlock) {
		this.result = result;
		this.posBeginBlock = posBeginBlock;
		this.posEndBlock = posEndBlock;
	}

	/**
	 * Drops the result reference, then runs the superclass finalizer.
	 */
	@Override
	public void finalize() throws Throwable {
		this.result = null;
		super.finalize();
	}

	/**
	 * GENERATED GETTERS AND SETTERS
	 */
	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public int getPosBeginBlock() {
		return posBeginBlock;
	}

	public void setPosBeginBlock(int posBeginBlock) {
		this.posBeginBlock = posBeginBlock;
	}

	public int getPosEndBlock() {
		return posEndBlock;
	}

	public void setPosEndBlock(int posEndBlock) {
		this.posEndBlock = posEndBlock;
	}

}

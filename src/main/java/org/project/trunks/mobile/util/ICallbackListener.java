/*
 * Single-method callback that takes any number of arbitrary objects.
 */
package org.project.trunks.mobile.util;

public interface ICallbackListener {

	public void callback(Object...objects);
}

/*
 * Runnable that, when run, logs a trace and asks the current user session to close the waiting
 * progress dialog for the given activity.
 */
package org.project.trunks.mobile.ui;

import org.project.trunks.mobile.activity.GenericActivity;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.user.MobileUserSessionManager;

public class ListViewPostAction implements Runnable {
  static TLogger logger = new TLogger(ListViewPostAction.class);

  /**
   * Kept so run can pass it to killProgressDialogWaiting.
   */
  protected GenericActivity activity = null;

  public ListViewPostAction(GenericActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    logger.w("<<<< ListViewPostAction.PostAction.run...");
    // On enleve le sablier
    MobileUserSessionManager.getUserSession().killProgressDialogWaiting(activity);
  }

}

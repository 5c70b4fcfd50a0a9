/*
 * A TabActivity whose tabs are tagged "CURRENT" and "TASK"; the "CURRENT" tab holds a
 * GenericStackActivity. changeActivityInTabCURRENT switches to that tab and can first pop the
 * stack down to its first screen while the session's resetting flag is set. It then pushes the
 * target and renames the tab. Renaming finds the title TextView of the tab view at a given index.
 */
package org.project.trunks.mobile.activity;

import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TabHost;
import android.widget.TextView;

import org.project.trunks.mobile.R;
import org.project.trunks.mobile.application.DefaultApplication;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.ui.AlertManager;
import org.project.trunks.mobile.user.MobileUserSessionManager;

public class GenericTabActivity extends TabActivity
{
   
   static TLogger logger = new TLogger(GenericTabActivity.class);
   
   /**
    * Index of the "CURRENT" tab's view in the tab widget. Both the one-argument changeTabName and
    * other classes use it as the tab to rename.
    */
   public static int TAB_CURRENT = 2;
   
   protected TabHost.TabSpec tabCURRENT = null;
       
   public void changeActivityInTabCURRENT(Class targetIntent, int defaultTabNameRID, boolean resetStackActivity, Bundle extras)
   {
     // Resolves the string resource to a label, then delegates to the String overload.
     String newLabel = getString(defaultTabNameRID);
     changeActivityInTabCURRENT(targetIntent, newLabel, resetStackActivity, extras);
   }

   public void changeActivityInTabCURRENT(final Class targetIntent, final String newLabel, final boolean resetStackActivity, final Bundle extras)
   {
     try
     {
      logger.d("<<<< GenericTabActivity.changeActivityInTabCURRENT("+targetIntent.getName()+")["+resetStackActivity+"]...");
      
      logger.d("<<<< GenericTabActivity.changeActivityInTabCURRENT("+targetIntent.getName()+") - setCurrentTabByTag(CURRENT)");
      // Set before the work is posted and cleared inside the runnable after any popToFirst, so it
      // stays true throughout the reset pops. It is set even when resetStackActivity is false.
      org.project.trunks.mobile.user.MobileUserSessionManager.getUserSession().setResettingStackActivity(resetStackActivity);
      runOnUiThread(new Runnable() {
         public void run() {
           getTabHost().setCurrentTabByTag("CURRENT");
           GenericStackActivity activityStack = (GenericStackActivity)getLocalActivityManager().getActivity("CURRENT");
           logger.d("<<<< GenericTabActivity.changeActivityInTabCURRENT("+targetIntent.getName()+") - activityStack = "+activityStack);
           // Without a "CURRENT" child, nothing is popped or pushed; only the resetting flag is
           // cleared.
           if(activityStack != null && resetStackActivity)
           {
             activityStack.popToFirst();
           }
           
           logger.d("<<<< GenericTabActivity.changeActivityInTabCURRENT("+targetIntent.getName()+") - setResettingStackActivity(false)");
           org.project.trunks.mobile.user.MobileUserSessionManager.getUserSession().setResettingStackActivity(false);
           if(activityStack != null)
           {
             // The stack group itself is the Context for the new Intent. push skips the start if
             // the same class is already on top.
             activityStack.push(activityStack, targetIntent, newLabel, extras);
             // The tab is renamed to newLabel even when push started nothing.
             changeTabName(newLabel);
           }
         }
      });
     }
     catch(final Exception e)
     {
       logger.e("<<<< GenericTabActivity.changeActivityInTabCURRENT - ERROR", e);
       // Exceptions thrown before the runnable is posted are shown as an alert on the UI thread.
       runOnUiThread(new Runnable() {
          public void run() {
            AlertManager.show(GenericTabActivity.this, getString(R.string.lbl_msg_error), e.getMessage());
          }
       });
     }
   }
   
   public void changeTabName(String newTabName)
   {
       changeTabName(TAB_CURRENT, newTabName);
   }
         
   public void changeTabName(int index, String newTabName)
   {
     // Tries android.R.id.title first, then an id named "tab_text" in the application package. If
     // neither is found, the label is left unchanged. index must be an existing tab index.
     TextView tv = (TextView)getTabHost().getTabWidget().getChildTabViewAt(index).findViewById(android.R.id.title);
     if(tv == null)
     {
        int resIdentifier = getResources().getIdentifier("tab_text", "id", DefaultApplication.getContext().getPackageName());
        tv = (TextView)getTabHost().getTabWidget().getChildTabViewAt(index).findViewById(resIdentifier);
     }
     
     if(tv != null) tv.setText(newTabName);
   }
     
   
   public void onTabChanged (String tabId)
   {
      logger.w("<<<< GenericTabActivity.onTabChanged -> "+tabId);
      // Stores the selected tab id in the user session.
      org.project.trunks.mobile.user.MobileUserSessionManager.getUserSession().setCurrentTabId(tabId);
   }
   
   @Override
   protected void onSaveInstanceState(Bundle outState)
   {
       super.onSaveInstanceState(outState);
       LocalActivityManager lam = getLocalActivityManager();
       logger.w("<<<< GenericTabActivity.onSaveInstanceState - this.getLocalActivityManager().getCurrentId() = "+lam.getCurrentId());
   }
   
   @Override
   public boolean onMenuItemSelected(int featureId, MenuItem item)
   {
       logger.d("<<<< GenericTabActivity.onMenuItemSelected");
       LocalActivityManager lam = getLocalActivityManager();
       logger.w("<<<< GenericTabActivity.onMenuItemSelected - this.getLocalActivityManager().getCurrentId() = "+lam.getCurrentId());
       return super.onMenuItemSelected(featureId, item);
   }
   
   public void reloadTabTASK()
   {
      logger.d("<<<< GenericTabActivity.reloadTabTASK");
      getTabHost().setCurrentTabByTag("TASK");
   }
   
   
   public void exitApplication()
   {
      try 
      {
        logger.v("---------------------------------------------------------");
        logger.v(" EXIT APPLICATION.....");
        logger.v("---------------------------------------------------------");
        // finishActivity closes an activity that this one started for result with request code -5.
        // System.exit(0) is reached only if that call throws.
        finishActivity(-5);
      }
      catch(Throwable e)
      {
         logger.e(" EXIT APPLICATION - ERROR ", e);
         System.exit(0);
      }
   }
   
   public TabHost.TabSpec getTabCURRENT()
   {
      return tabCURRENT;
   }

   public void setTabCURRENT(TabHost.TabSpec tab)
   {
      this.tabCURRENT = tab;
   }

}

/*
 * Child screens meant to run inside GenericStackActivity. Dialogs use the parent group as context
 * when there is one. Closing works through the main tab activity held in the user session: it
 * either pops one screen, or pops to the first screen and switches to the "TASK" tab. Back can ask
 * for confirmation before closing.
 */
package org.project.trunks.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import org.project.trunks.mobile.R;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.ui.AlertManager;
import org.project.trunks.mobile.user.MobileUserSessionManager;

public class GenericStackedActivity extends GenericActivity 
{
   static TLogger logger = new TLogger(GenericStackedActivity.class);
   /**
    * When true, which is the default, back first shows a confirm dialog; when false,
    * backPressedAction runs at once.
    */
   protected boolean bConfirmBackPressed = true;

   @Override
   public Activity getActivityContext() 
   {
    
     // When this screen is embedded, returns the enclosing group, so builders such as the back
     // dialog are created on the parent.
     if (getParent() != null) 
     {
         return getParent();
     } 
     else 
     {
         return this;
     }
           
   }
    
   @Override
   public void onCreate(Bundle savedInstanceState) 
   {
       super.onCreate(savedInstanceState);
   }
   
   /**
    * Public entry that GenericStackActivity.onActivityResult uses to hand results to the top
    * child.
    */
   public void customOnActivityResult(int requestCode, int resultCode, Intent data)
   {
      super.onActivityResult(requestCode, resultCode, data);
   }
   
   private class CloseAndBackToTaskListAsyncTask extends AsyncTask<Void, Void, Void>
   {
      @Override
      protected Void doInBackground(Void... arg0)
      {
         try
         {
           logger.d("<<<< GenericStackedActivity.closeAndBackToTaskList...");
           
           // The background thread only fetches the main activity; all view and stack work is
           // posted to the UI thread through runOnUiThread.
           final GenericTabActivity mainActivity = org.project.trunks.mobile.user.MobileUserSessionManager.getUserSession().getMainActivity();
           
           runOnUiThread(new Runnable() {
              public void run() {
                  // With no main activity, the progress dialog is dismissed and this screen
                  // finishes, which inside the group reaches finishFromChild and pops it.
                  if(mainActivity == null)
                  {
                     killProgressDialog();
                     finish();
                     return;
                  }
                  String newLabel = "";
                  // The stack group is the tab child with id "CURRENT". popToFirst returns the
                  // bottom label, which renames tab TAB_CURRENT before the view switches to the
                  // "TASK" tab.
                  GenericStackActivity stackActivity = (GenericStackActivity)mainActivity.getLocalActivityManager().getActivity("CURRENT");
                  if(stackActivity != null)
                     newLabel = stackActivity.popToFirst();
                  mainActivity.changeTabName(GenericTabActivity.TAB_CURRENT, newLabel);
                  mainActivity.reloadTabTASK();
              }
           });
         }
         catch(Throwable e)
         {
           logger.e("<<<< GenericStackedActivity.closeAndBackToTaskList - ERROR", e);
           MobileUserSessionManager.getUserSession().showAlertDialog(GenericStackedActivity.this, e.getMessage());
         }
         
         return null;
      }   
   }
      
   public void closeAndBackToTaskList()
   {
      // With no session, this screen just finishes, and no progress dialog is shown.
      if(MobileUserSessionManager.getUserSession() == null)
      {
         finish();
         return;
      }
      org.project.trunks.mobile.user.MobileUserSessionManager.getUserSession().showProgressDialogWaiting(this);
      new CloseAndBackToTaskListAsyncTask().execute(new Void[0]);
   }
   
   public void closeLastActivity()
   {
     try 
     {
       logger.d("<<<< GenericStackedActivity.closeLastActivity...");
       
       GenericTabActivity mainActivity = MobileUserSessionManager.getUserSession().getMainActivity();
       if(mainActivity != null) 
       {
           GenericStackActivity stackActivity = (GenericStackActivity)mainActivity.getLocalActivityManager().getActivity("CURRENT");
           String newLabel = "";
           // Pops only this top screen. pop's returned label, or "" when nothing is below, becomes
           // the current tab's name.
           newLabel = stackActivity.pop();
           mainActivity.changeTabName(GenericTabActivity.TAB_CURRENT, newLabel);
       }
       else
       {
          finish();
       }
          
     }
     catch(Throwable e)
     {
       logger.e("<<<< GenericStackedActivity.closeAndBackToTaskList - ERROR", e);
       AlertManager.show(this, "Erreur", e.getMessage());
     }
   }
   
   @Override
   public void onBackPressed()
   {
      logger.d("<<<< GenericStackedActivity.onBackPressed...");
      
      if(bConfirmBackPressed)
      {
      
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivityContext());
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(getString(R.string.msg_confirm_title_back));
        builder.setMessage(getString(R.string.msg_confirm_back));
        builder.setPositiveButton(getString(R.string.msg_confirm_back_ok), new DialogInterface.OnClickListener()
        {
           @Override
           public void onClick(DialogInterface dialog, int which)
           {
               backPressedAction();
           }
        });

        String cancelLabel = getString(R.string.msg_confirm_back_cancel);
        builder.setNegativeButton(cancelLabel, null);
        builder.show();
      }
      else
      {
         backPressedAction();
      }
   }
   
   /**
    * Default action once back is confirmed or needs no confirmation. Overriding it changes what
    * back does without touching the dialog.
    */
   public void backPressedAction()
   {
       closeAndBackToTaskList();
   }
   
}

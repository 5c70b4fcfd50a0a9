/*
 * Declares what an activity manager must provide: lifecycle hooks shaped like Activity's
 * (onCreate, both setContentView forms, onKeyDown), handlers for menu bar, slide menu, back,
 * connect, disconnect, preferences, share and tools clicks that each take the clicked View, as
 * layout onClick handlers do, callbacks after a row is deleted or a form is saved, and helpers for
 * the current date, the about dialog and refreshing after a locale change.
 */
package org.project.trunks.mobile.manager;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import java.util.Calendar;

import org.project.trunks.mobile.activity.GenericActivity;
import org.project.trunks.webform.dto.TFormDTO;
import org.project.trunks.webform.dto.TRowDTO;

public interface IGenericActivityManager {
   void activate();

   void closeSlidePanel(View view);

   Calendar getDateNow();

   void gestActionMenuBar(View view);

   void gestActionSlideMenu(View view);

   void gestBack(View view);

   void gestConnect(View view);

   void gestDisconnect(View view);

   void gestPreferences(View view);

   void gestShare(View view);

   void gestTools(View view);

   void onCreate(Bundle savedInstanceState);

   boolean onKeyDown(int keyCode, KeyEvent event);

   void postDeleteItem(TRowDTO row);

   void postSaveItem(TFormDTO form);

   void setContentView(int layoutResId);

   void setContentView(View view);

   void showAboutDialog(GenericActivity activity);

   void updateAfterChangeLocale();
}

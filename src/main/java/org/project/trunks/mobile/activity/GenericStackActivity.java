/*
 * Keeps a stack of child activities inside this ActivityGroup, with a parallel stack of labels.
 * Each child is started in the LocalActivityManager under the toString() of its class. push starts
 * a child and shows its window. Before that, it drops any stacked child whose extras carry the
 * same "__CONTEXT__" but a different "__CONTEXTNR__". pop destroys the top child, re-shows the one
 * beneath and returns that child's label. Back, key events, activity results and View handlers go
 * to whichever child is on top, found through getCurrenActivity. Both stacks must be supplied
 * through the setters before any other call, and they must stay the same length, because index i
 * in one matches index i in the other.
 */
package org.project.trunks.mobile.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.ui.AlertManager;
import org.project.trunks.utilities.StringUtilities;

public class GenericStackActivity extends ActivityGroup {
    
    static TLogger logger = new TLogger(GenericStackActivity.class);
    
    /**
     * Child classes, with the top last. Each class's toString() is also its id in the local
     * activity manager, so two entries of the same class would share one child id.
     */
    protected Stack<Class>  stackIntent   = null;
    /**
     * Kept index-aligned with stackIntent: push, pop and the context purge always change both
     * stacks at the same position.
     */
    protected Stack<String> stackLabel    = null;
    
    /**
     * Written only by onRetainNonConfigurationInstance, which sets it to the top child at that
     * moment; otherwise it is changed only through its setter.
     */
    protected GenericStackedActivity currentStackedActivity = null;
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        logger.d("<<<< StackActivity.onConfigurationChanged...");
    }
 
    @Override
    public Object onRetainNonConfigurationInstance() {
        try
        {
          // On an empty stack, peek throws; the catch logs the error and shows an alert. The group
          // itself is returned in every case.
          Class currentIntent = stackIntent.peek(); 
          currentStackedActivity = (GenericStackedActivity)getLocalActivityManager().getActivity(currentIntent.toString());
          logger.w("<<<< StackActivity.onRetainNonConfigurationInstance - currentStackedActivity = "+currentStackedActivity);
        }
        catch(Exception e)
        {
            logger.e("<<<< StackActivity.onRetainNonConfigurationInstance - ERROR", e);
            AlertManager.show(this, "Erreur", e.getMessage());
        }
        
        return this;
    }
    
    @Override
    public void finishFromChild(Activity activity) {
       // A child that calls finish() is routed here, so it pops one screen instead of closing the
       // group. pop finishes the group itself only when a single child is left.
       pop();
    }
    
    @Override
    public void onBackPressed()
    {
       logger.d("<<<< GenericStackActivity.onBackPressed");
       Activity currentActivity = getCurrenActivity();
       // Hands back to the top child. For a GenericStackedActivity this may ask for confirmation
       // and then return to the task list.
       currentActivity.onBackPressed();
    }
    
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
       logger.d("<<<< StackActivity.onActivityResult... requestCode = "+requestCode);
       Activity currentActivity = getCurrenActivity();
       logger.d("<<<< StackActivity.onActivityResult... currentActivity = "+currentActivity.getClass());
       // Results come to the group because it is the visible parent. A GenericStackedActivity on
       // top receives them through customOnActivityResult, which forwards them to its superclass's
       // onActivityResult.
       if(currentActivity instanceof GenericStackedActivity)
       {
           GenericStackedActivity gsa = (GenericStackedActivity)currentActivity;
           gsa.customOnActivityResult(requestCode, resultCode, data);
       }       
       else
       {
          super.onActivityResult(requestCode, resultCode, data);
       }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
       Activity ca = getCurrenActivity();
       if(ca instanceof GenericStackedActivity)
       {
           return ((GenericStackedActivity)ca).onKeyDown(keyCode, event);
       }
       else
       {
         return super.onKeyDown(keyCode, event);
       }
    }
    
    /**
     * Does nothing unless the top child is a GenericStackedActivity whose getActivityManager() is
     * non-null.
     */
    public void activate()
    {
       Activity ca = getCurrenActivity();
       if(ca instanceof GenericStackedActivity)
       {
           GenericStackedActivity gsa = (GenericStackedActivity)ca;
           if(gsa.getActivityManager() != null)
           {
               logger.w("<<<< GenericStackActivity.activate... - call gsa.getActivityManager().activate()");
               gsa.getActivityManager().activate();
           }
       }
    }
    
    /**
     * This handler and the other View-taking handlers below forward to the top child only when it
     * is a GenericStackedActivity; any other child makes the call a no-op.
     */
    public void gestPreferences(View v)
    {
       Activity currentActivity = getCurrenActivity();
       if(currentActivity instanceof GenericStackedActivity)
       {
          GenericStackedActivity gsa = (GenericStackedActivity)currentActivity;
          gsa.gestPreferences(v);
       }
    }
    
    public void gestTools(View v)
    {
      Activity currentActivity = getCurrenActivity();
      if(currentActivity instanceof GenericStackedActivity)
      {
         GenericStackedActivity gsa = (GenericStackedActivity)currentActivity;
         gsa.gestTools(v);
      }
    }
    
    public void gestShare(View v)
    {
        Activity currentActivity = getCurrenActivity();
        if(currentActivity instanceof GenericStackedActivity)
        {
           GenericStackedActivity gsa = (GenericStackedActivity)currentActivity;
           gsa.gestShare(v);
        }
    }
    
    public void gestBack(View v)
    {
        Activity currentActivity = getCurrenActivity();
        if(currentActivity instanceof GenericStackedActivity)
        {
           GenericStackedActivity gsa = (GenericStackedActivity)currentActivity;
           gsa.gestBack(v);
        }
    }
    
    /**
     * Throws EmptyStackException on an empty stack and returns null when the manager holds no
     * child for that id. onBackPressed and onActivityResult use the result without a null check.
     */
    public Activity getCurrenActivity()
    {
      Class currentIntent = stackIntent.peek(); 
      return getLocalActivityManager().getActivity(currentIntent.toString());
    }
    
    public void openCalendar(View v)
    {
      Class currentIntent = stackIntent.peek(); 
      Activity activity = getLocalActivityManager().getActivity(currentIntent.toString());
      if(activity instanceof GenericStackedActivity)
      {
          GenericStackedActivity gsa = (GenericStackedActivity)activity;
          gsa.openCalendar(v);
      }
    }
    public void manageViewOnClick(View v)
    {
       Class currentIntent = stackIntent.peek(); 
       Activity activity = getLocalActivityManager().getActivity(currentIntent.toString());
       if(activity instanceof GenericStackedActivity)
       {
           GenericStackedActivity gsa = (GenericStackedActivity)activity;
           gsa.manageViewOnClick(v);
       }
    }
    
    /**
     * Both stacks must be non-null. The Intent is built with ctx, and the class is used both as
     * the component and, via toString(), as the child id.
     */
    public void push(Context ctx, Class targetIntent, String label, Bundle extras)
    {
       logger.d("<<<< GenericStackActivity.push("+label+")... stackIntent.size = "+stackIntent.size());
       logger.v("<<<< GenericStackActivity.push("+label+")... stackLabel : "+stackLabel.toString());
       
       boolean topRemoved = false;
       if(extras != null)
       {
           String pushedContext   = StringUtilities.getNString(extras.getString("__CONTEXT__"));
           String pushedContextNr = StringUtilities.getNString(extras.getString("__CONTEXTNR__"));
           // The purge runs only when the pushed context, after getNString, is not "". With no
           // extras at all, the purge is skipped entirely.
           if(!pushedContext.equals(""))
           {
               LocalActivityManager am = getLocalActivityManager();
               // Walks from the top down, so remove(i) only shifts entries already visited. For
               // example, with size 3, removing index 2 still leaves indexes 1 and 0 valid to
               // check.
               for(int i = stackIntent.size()-1; i >= 0; i--)
               {
                   Class target = stackIntent.get(i);
                   Activity currentActivity = am.getActivity(target.toString());
                   Intent targetIntentInfo = currentActivity.getIntent();
                   Bundle targetExtras = targetIntentInfo.getExtras();
                   if(targetExtras != null)
                   {
                     String targetContext   = StringUtilities.getNString(targetExtras.getString("__CONTEXT__"));
                     String targetContextNr = StringUtilities.getNString(targetExtras.getString("__CONTEXTNR__"));
                     // Same context with a different number counts as a stale screen of that kind,
                     // and it is dropped together with its label. For example, pushing A/2 removes
                     // a child tagged A/1 but keeps one tagged A/2.
                     if(targetContext.equals(pushedContext) && !targetContextNr.equals(pushedContextNr))
                     {
                        logger.w("<<<< GenericStackActivity.push("+label+") - delete old intent("+i+") for context '"+pushedContext+"'.");
                        // Records that the child on screen was destroyed, so if the target is now
                        // on top, its window has to be shown again.
                        if(i == stackIntent.size()-1) topRemoved = true;
                        Class oldIntent = stackIntent.remove(i);
                        destroy(oldIntent.toString());
                        stackLabel.remove(i);
                     }
                   }
               }
           }
       }
       
       // Compares class identity, so pushing the class already on top starts nothing new. Example:
       // stack [T, U] with U tagged A/1, then push T tagged A/2. U is purged, T is now on top, and
       // T is re-shown with its own stored intent, so the new extras are not applied.
       if(stackIntent.size() > 0 && stackIntent.peek() == targetIntent)
       {
           logger.w("<<<< StackActivity.push("+label+") no action, this one has already been pushed just before.");
           if(topRemoved)
           {
              LocalActivityManager am = getLocalActivityManager();
              Intent pendingIntent = am.getActivity(targetIntent.toString()).getIntent();
              Window w = am.startActivity(targetIntent.toString(), pendingIntent);
              if (w != null) setContentView(w.getDecorView());
           }
       }
       else
       {
          Intent intent = new Intent(ctx, targetIntent);
          if(extras != null) intent.putExtras(extras);
          // If startActivity returns no window, neither stack changes and the current content
          // stays.
          Window w = getLocalActivityManager().startActivity(targetIntent.toString(), intent);
          if (w != null) {
             stackIntent.push(targetIntent);
             stackLabel.push(label);
             setContentView(w.getDecorView());
          }
       }
    }
    
    /**
     * Returns the label of the new top. It returns "" on an empty stack, when only one child
     * remains (the group finishes and the stack is left intact), or on any error, which is also
     * alerted.
     */
    public String pop()
    {
        try
        {
           logger.d("<<<< StackActivity.pop... stackIntent.size = "+stackIntent.size());
           logger.v("<<<< StackActivity.pop... stackLabel : "+stackLabel.toString());
           if(stackIntent.size() == 0) return "";
           if(stackIntent.size() == 1)
           {
               finish();
               return "";
           }
           
           LocalActivityManager am = getLocalActivityManager();
           Class targetIntent = stackIntent.pop();
           // The top child is destroyed and purged before the one below is restarted, so its id no
           // longer exists in the manager.
           destroy(targetIntent.toString());
           
           stackLabel.pop();
           if(stackIntent.size() > 0)
           {
              // Re-shows the child below using the intent it was originally started with, and
              // makes its decor view the group's content.
              Intent pendingIntent = am.getActivity(stackIntent.peek().toString()).getIntent();  
              Window w = am.startActivity(stackIntent.peek().toString(), pendingIntent);
              setContentView(w.getDecorView());
              return stackLabel.peek();
           }
        }
        catch(Exception e)
        {
          logger.e("<<<< StackActivity.pop - ERROR", e);
          AlertManager.show(this, "Erreur", e.getMessage());
        }
        
        return "";
    }
    
    public String popUntil(int nbCells)
    {
       String currentLabel = "";
       // Stops when the size reaches nbCells, or when a pop did not shrink the stack. That happens
       // when one child is left and pop finishes instead, or when pop failed before removing
       // anything. Example: size 4 with nbCells 1 pops three times and returns the bottom label.
       while(stackIntent.size() > nbCells)
       {
          int sizeBefore = stackIntent.size();
          currentLabel = pop();
          if(stackIntent.size() == sizeBefore) break;
       }
       
       return currentLabel;
    }
    
    public String popToFirst()
    {
       return popUntil(1);                  
    }
    
    /**
     * destroyActivity is called with finishing false. The result is true whenever a manager
     * exists, even if the reflective cleanup below fails.
     */
    public boolean destroy(String targetId)
    {
      boolean result = false;
      LocalActivityManager am = getLocalActivityManager();
      if(am != null)
      {
         am.destroyActivity(targetId, false);
         logger.d("<<<< GenericStackActivity.destroy - "+targetId);
         result = true;
         
         // Also purge the entry from the manager's internal collections
         try
         {
           // Reads LocalActivityManager's private fields mActivities and mActivityArray, and each
           // record's id field, by reflection. Any missing field throws, is only printed, and
           // leaves the remaining cleanup undone.
           Field field = LocalActivityManager.class.getDeclaredField("mActivities");
           if(field != null)
           {
              field.setAccessible(true);
              Map mActivities = (Map)field.get(am);
              if(mActivities != null)
              {
                 mActivities.remove(targetId); 
              }
              
              field = LocalActivityManager.class.getDeclaredField("mActivityArray");
              if(field != null)
              {
                 field.setAccessible(true);
                 ArrayList mActivityArray = (ArrayList)field.get(am);
                 if(mActivityArray != null)
                 {
                   Iterator iter = mActivityArray.iterator();
                   while(iter.hasNext())
                   {
                     Object o = iter.next();
                     field = o.getClass().getDeclaredField("id");
                     if(field != null)
                     {
                        field.setAccessible(true);
                        String id = (String)field.get(o);
                        if(targetId.equals(id))
                        {
                           // Removes through the list and then breaks at once, so the iterator is
                           // never advanced after the list changed; advancing it would throw
                           // ConcurrentModificationException.
                           mActivityArray.remove(o);
                           break;
                        }
                     }
                   }
                 }
              }
           }
         }
         catch(Exception e)
         {
           e.printStackTrace();
         }
      }
      
      return result;
    }
    
    // ----------------------------------------------------------------
    // GETTER SETTER!
    // ----------------------------------------------------------------  
    public Stack<Class> getStackIntent()
    {
      return stackIntent;
    }
    
    public void setStackIntent(Stack<Class> stackIntent)
    {
       this.stackIntent = stackIntent;
    }

    public Stack<String> getStackLabel()
    {
       return stackLabel;
    }

    public void setStackLabel(Stack<String> stackLabel)
    {
       this.stackLabel = stackLabel;
    }

    public GenericStackedActivity getCurrentStackedActivity()
    {
       return currentStackedActivity;
    }

    public void setCurrentStackedActivity(GenericStackedActivity currentStackedActivity)
    {
       this.currentStackedActivity = currentStackedActivity;
    }
    
}

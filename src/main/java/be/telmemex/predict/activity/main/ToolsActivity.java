/*
 * Popup that lets the user switch the app language and, depending on state, disconnect or open
 * data management. onCreate fills a spinner from the LANGUE table. The spinner's selection
 * listener applies a new language to the session, the default Locale and the resource
 * configuration, then refreshes the texts of this popup and of the session's current activity.
 * currentCODLAN remembers the applied code, so reselecting the same language does nothing. The
 * disconnect button delegates to the current activity's gestDisconnect and closes the popup.
 */
package be.telmemex.predict.activity.main;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import be.telmemex.predict.activity.LoginActivity;
import be.telmemex.predict.activity.R;
import be.telmemex.predict.connection.ProjectDBManager;
import be.telmemex.predict.data.ItemPays;
import be.telmemex.predict.ui.PaysAdapter;
import be.telmemex.predict.user.UserSession;

import java.util.ArrayList;
import java.util.Locale;

import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.mobile.activity.GenericActivity;
import org.project.trunks.mobile.activity.GenericActivityPopup;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.ui.AlertManager;
import org.project.trunks.mobile.util.ArrayUtilities;
import org.project.trunks.utilities.DateUtil;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.dto.TOptionValueDTO;

public class ToolsActivity extends GenericActivityPopup implements View.OnClickListener
{
	static TLogger logger = new TLogger(ToolsActivity.class);


	private Spinner SPINNER_CODLAN = null;
	protected Button btn_gest_data = null;
	protected Button btn_disconnect = null;
	
	/**
	 * Language code last applied; each spinner selection is compared with it, so only a real
	 * change triggers a locale update.
	 */
	String currentCODLAN = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try 
		{
			super.onCreate(savedInstanceState);
			logger.d("<<<< ToolsActivity.onCreate... ");
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			setContentView(R.layout.tools_activity);
			
			currentCODLAN = UserSession.getInstance().getCodlan();

		
			ProjectDBManager dbm = new ProjectDBManager(this);
			ArrayList<TOptionValueDTO> itemList = dbm.selectData("LANGUE", "CODLAN", "LIBLAN", null, "LIBLAN", false);
			
			ArrayList<ItemPays> itempays = new ArrayList<ItemPays>();
			for (TOptionValueDTO theObj : itemList)
			{
				// Each option's value and label become an ItemPays, which is the item type
				// PaysAdapter displays.
				itempays.add(new ItemPays(theObj.getValue(), theObj.getLabel()));
			}
			PaysAdapter adapter = new PaysAdapter(this, android.R.layout.simple_spinner_item, itempays);
	
			SPINNER_CODLAN = (Spinner) findViewById(R.id.SPINNER_CODLAN);
			SPINNER_CODLAN.setAdapter(adapter);
			SPINNER_CODLAN.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View arg1, int position,
						long obj) {
					ItemPays selected = (ItemPays) parent.getAdapter().getItem(position);
					logger.d("<<<< ToolsActivity.onItemSelected[CODLAN] - " + selected.getCode() + " - currentCODLAN = " + currentCODLAN);
					// The listener also fires for the initial setSelection below. When the session
					// already holds that code, this check makes it a no-op; an empty session code
					// differs from EN, so EN is applied.
					if (!currentCODLAN.equals(selected.getCode()))
					{
						UserSession.getInstance().setCodlan(selected.getCode());
						
						// The Locale is built from the lower-cased code, so FR gives fr. It
						// becomes both the JVM default and the resource locale, so later getString
						// calls return the new language.
						Locale locale = new Locale(UserSession.getInstance().getCodlan().toLowerCase());
						Locale.setDefault(locale);
						Configuration config = new Configuration();
						config.locale = locale;
						getBaseContext().getResources().updateConfiguration(
								config,
								getBaseContext().getResources().getDisplayMetrics());
						
						
						// Texts already on screen keep the old language until they are read again,
						// hence the refresh here and on the current activity below.
						updateAfterChangeLocale();						
						
						currentCODLAN = UserSession.getInstance().getCodlan();
						
	
						// The current activity is the screen beneath this popup. It may be null,
						// in which case only the popup is refreshed.
						GenericActivity activity = (GenericActivity) UserSession.getInstance().getCurrentActivity();
						if (activity != null)
						{
							logger.w("<<<< ToolsActivity.onCreate - currentActivity = " + activity.getLocalClassName());
							activity.updateAfterChangeLocale();
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			
			if (!UserSession.getInstance().getCodlan().equals(""))
			{
				SPINNER_CODLAN.setSelection(ArrayUtilities.getIndex(itemList, UserSession.getInstance().getCodlan()));
			}
			else
			{
				SPINNER_CODLAN.setSelection(ArrayUtilities.getIndex(itemList, "EN"));
			}
    		
    		btn_disconnect = (Button) findViewById(R.id.menu_btn_disconnect);
    		btn_disconnect.setOnClickListener(this);

    		GenericActivity activity = (GenericActivity) UserSession.getInstance().getCurrentActivity();
    		// Disconnect is hidden when no user is connected or when the popup was opened over the
    		// login screen.
    		if (!UserSession.getInstance().isConnected() || (activity != null && activity instanceof LoginActivity)) btn_disconnect.setVisibility(View.GONE);
    				
    		btn_gest_data = (Button) findViewById(R.id.menu_btn_gest_data);
    		// The data-management button is wired only when DEBUG_MODE reads as true; otherwise it
    		// is removed from the layout with GONE.
    		if (org.project.trunks.utilities.StringUtilities.stringToBoolean(org.project.trunks.utilities.StringUtilities.getNString(ApplicationProperties.getProperty("DEBUG_MODE"))))
    		{
    			btn_gest_data.setOnClickListener(this);
    		}   		
    		else
    		{
    			btn_gest_data.setVisibility(View.GONE);
    		}
		} catch (Throwable e)  {
			// Any failure during setup is logged and shown in an alert titled Erreur. The popup
			// stays open with whatever was initialised before the failure.
			logger.e("<<<< ToolsActivity.onCreate - ERROR", e);
			AlertManager.show(this,"Erreur",e.getMessage());
		}

	}
	

	/**
	 * Depth-first walk that collects leaf TextViews, including subclasses such as Button, into
	 * list in layout order. ViewGroups are searched but never added themselves.
	 */
	public static void findAllTextView(ViewGroup v, ArrayList list)
	{ 
	   final int len = v.getChildCount(); 
	   View c; 

	   for(int i=0; i<len; i++) { 
	      c = v.getChildAt(i); 
	      if (c instanceof ViewGroup) 
	      {
	         findAllTextView((ViewGroup) c, list); 
	      }
	      else if (c instanceof TextView)
	      { 
	    	  list.add(c);
	      } 
	   } 
	}
	

	@Override
	public void onClick(View v) {
		logger.d("<<<<< ToolsActivity.onClick... (" + v + ")");
		try {
			if (v == btn_gest_data) {
				Bundle b2 = new Bundle();
				b2.putString("__CONTEXT__", "GEST_DATA");
				b2.putString("__CONTEXTNR__", (new DateUtil()).getUniqueTime());
			}
			else if(v == btn_disconnect)
			{				
				((GenericActivity) UserSession.getInstance().getCurrentActivity()).gestDisconnect(v);
		    	// The underlying activity's gestDisconnect handles the disconnect; this popup then
		    	// closes itself.
		    	finish();				
			}
		} catch (Throwable e)  {
			logger.e("<<<< ToolsActivity.onClick - ERROR", e);
			AlertManager.show(this,"Erreur",e.getMessage());
		}
	}
	
	@Override
	public void updateAfterChangeLocale()
	{
		// Sets both button labels again from resources after a language change, since the buttons
		// otherwise keep their old strings.
		super.updateAfterChangeLocale();
    	btn_gest_data.setText(getString(R.string.general_btn_gest_data));
    	btn_disconnect.setText(getString(org.project.trunks.mobile.R.string.btn_disconnect));
	}
	
	public void closePopup(View v)
	{
		finish();
	}
}

/*
 * Android screen that lists the rows passed in the launching intent under the "listDataToSync"
 * extra; each row is a map with LABEL, STATUS and COUNT entries. onCreate reads the list, then
 * onCreateSuite inflates the layout, binds the ListView to a TListViewAdapter and hides the
 * keyboard. fillConvertView, an override, writes one row's three values into a row view. Errors
 * during creation are logged; only non-runtime ones also raise an alert.
 */
package org.project.trunks.mobile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeoutException;

import org.project.trunks.mobile.R;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.ui.AlertManager;
import org.project.trunks.mobile.ui.TListViewAdapter;

public class DataToSyncActivity extends GenericActivity  {

	static TLogger logger = new TLogger(DataToSyncActivity.class);

	ListView mListView;
	TListViewAdapter adapter;
	ArrayList<HashMap<String,String>> list = null;
	
	
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			logger.d("<<<< DataToSyncActivity.onCreate...");

			// With no extras, or no list under that key, a NullPointerException follows, no later
			// than list.size(). The RuntimeException handler catches it, logs it and shows no
			// alert.
			list = (ArrayList<HashMap<String,String>>)this.getIntent().getExtras().getSerializable("listDataToSync");
			logger.d("<<<< DataToSyncActivity.onCreate - list " + list);
			logger.d("<<<< DataToSyncActivity.onCreate - list.size = " + list.size());
			
			onCreateSuite();
			
		} catch (RuntimeException e) {
			// Runtime failures caused by a TimeoutException are dropped without logging.
			if(!(e.getCause() instanceof TimeoutException)){
				logger.e("<<<< "+this.getClass().getName()+".onCreate - RuntimeException", e);
			}
		} catch (Throwable e) {
			// Checked exceptions and errors reach here and are shown to the user as well as
			// logged.
			logger.e("<<<< DataToSyncActivity.onCreate - ERROR", e);
			AlertManager.show(this, "Erreur", e.getMessage());
		}
	}

	public void onCreateSuite() {
		this.setContentView(R.layout.data_to_sync_activity);
		logger.i("<<<< DataToSyncActivity.onCreate...");

		// This lookup must follow setContentView, or findViewById finds no view.
		mListView = (ListView)this.findViewById(R.id.listView);
		displayItems();

		hideVirtualKeyboard();
	}
	
	protected void displayItems() {
		// list must already be set from onCreate before this adapter is built.
		adapter = new TListViewAdapter(this, this, list, R.layout.template_row_data_to_sync);
		mListView.setAdapter(adapter);
	}
	
	/**
	 * STATUS is wrapped in parentheses, so a missing STATUS key displays as "(null)".
	 */
	@Override
	public void fillConvertView(View convertView, int position, HashMap<String,String> tmpMap) {
		((TextView)convertView.findViewById(R.id.LABEL))
		.setText(tmpMap.get("LABEL"));
		
		((TextView)convertView.findViewById(R.id.STATUS))
		.setText("("+ tmpMap.get("STATUS")+")");
		
		((TextView)convertView.findViewById(R.id.COUNT))
		.setText(tmpMap.get("COUNT"));
		
	}


}

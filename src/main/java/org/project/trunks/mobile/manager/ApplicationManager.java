package org.project.trunks.mobile.manager;

import java.util.ArrayList;

import org.project.trunks.mobile.activity.GenericActivity;

/**
 * Holds one lazily created instance that keeps a list of GenericActivity objects, with the last
 * entry treated as the top of the history.
 */
public class ApplicationManager {
	private static ApplicationManager _instance;
	
	ArrayList<GenericActivity> history =  new ArrayList<GenericActivity>();
	
	public static ApplicationManager getInstance() {
		if (_instance == null)
			_instance = new ApplicationManager();
		return _instance;
	}

	public String getTopHistory() {
		if( history.size() > 0 ){
			return history.get(history.size() -1).toString();		
		}
		else{
			// An empty history gives an empty string here and null from getHistoryLastElement.
			return "";
		}
	}
	
	public GenericActivity getHistoryLastElement(){
		if( history.size() > 0 ){
			return history.get(history.size() -1);		
		}
		else {
			return null;
		}
	}
	
	public ArrayList<GenericActivity> getHistory() {
		// Returns the live list, so callers change the history through it.
		return history;
	}

}

/*
 * Test screen that shows a counter and increases it each time an instance is created.
 */
package be.telmemex.predict.activity.main;

import android.os.Bundle;
import android.widget.TextView;

import be.telmemex.predict.activity.R;

import org.project.trunks.mobile.activity.GenericStackedActivity;
import org.project.trunks.mobile.logger.TLogger;

public class DummyActivity extends GenericStackedActivity {
	static TLogger logger = new TLogger(DummyActivity.class);
	/**
	 * Static, so the value is shared by all instances in the process; the first screen shows 1.
	 */
	public static int cpt = 1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dummy_activity);
        logger.i("<<<< DummyActivity.onCreate..." );
        
        TextView txtDisplayedTab = (TextView) findViewById(R.id.txtDisplayedTab);
        // The post-increment shows the current value, then adds one for the next instance.
        txtDisplayedTab.setText("" + cpt++);
    }
}

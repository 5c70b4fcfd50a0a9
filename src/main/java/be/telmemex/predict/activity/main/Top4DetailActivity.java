/*
 * Shows the top-4 detail page for the current competition in a WebView. onCreate builds the page
 * URL from the session's competition code, user id and language, plus a unique timestamp and its
 * DES-encrypted form. It then configures the WebView and loads the page. When a launched activity
 * returns, onActivityResult dismisses the session's waiting dialog and refreshes the action bar
 * title.
 */
package be.telmemex.predict.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import be.telmemex.predict.activity.R;
import be.telmemex.predict.manager.ProjectActivityManager;
import be.telmemex.predict.user.UserSession;

import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.crypto.CryptoManager;
import org.project.trunks.mobile.activity.GenericActivity;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.utilities.DateUtil;

public class Top4DetailActivity extends GenericActivity
{
	static TLogger logger = new TLogger(Top4DetailActivity.class);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.web_view_top4_detail);

			logger.i("<<<< onCreate...");
			logger.i("<<<< onCreate ---> CODE_COMP = " + UserSession.getInstance().getCODE_COMP());
			// ts is sent twice: in clear, and as tsc in its CryptoManager.encryptDES form.
			String ts = DateUtil.getInstance().getUniqueTime();
			// The page name is appended directly to WEB_APP_URL, so that property must end with
			// its path separator. The language is upper-cased, so fr is sent as FR.
			String loadUrl = ApplicationProperties.getProperty("WEB_APP_URL") + 
					"__top4_detail.jsp?CODE_COMP=" +
					UserSession.getInstance().getCODE_COMP() +
					"&ID_USER=" +
					UserSession.getInstance().getId_user() +
					"&LANGUAGE=" +
					UserSession.getInstance().getCodlan().toUpperCase() +
					"&ts=" +
					ts +
					"&tsc=" +
					CryptoManager.encryptDES(ts) +
					"&mobile=true&fromAndroid=true";
	
			logger.i(">>>>>>>>>>>>>> web-view - init start - loadUrl = '" + loadUrl + "'");
			
			WebView webView = (WebView) findViewById(R.id.webview);
			// If the layout has no webview id, nothing loads and no error is raised.
			if (webView != null)
			{
				// Fully transparent ARGB background, so the activity's own background shows behind
				// the page.
				webView.setBackgroundColor(0x00000000);
	
		        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
								
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setLoadsImagesAutomatically(true);
				// Initial scale 1, combined with overview mode and a wide viewport, makes the page
				// open zoomed out to fit its full width.
				webView.setInitialScale(1);
				webView.getSettings().setLoadWithOverviewMode(true);
				webView.getSettings().setUseWideViewPort(true);
				
				// Content and file URLs may be loaded, but scripts in file pages cannot reach
				// other files or origins, and HTTP resources are never loaded into an HTTPS page.
				webView.getSettings().setAllowContentAccess(true);
				webView.getSettings().setAllowFileAccess(true);
				webView.getSettings().setAllowFileAccessFromFileURLs(false);
				webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
				webView.getSettings().setDomStorageEnabled(true);
				webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
				webView.getSettings().setBlockNetworkImage(false);
				webView.getSettings().setSupportMultipleWindows(true);
				webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		
				webView.loadUrl(loadUrl);
		
				logger.i(">>>>>>>>>>>>>> web-view - init end");

			}
		} catch (Throwable e) {
			logger.e("<<<< onCreate - ERROR", e);
		}
	}
	
	
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
    	logger.d("<<<< onActivityResult...");
	    super.onActivityResult(requestCode, resultCode, data);
	    // Closes the waiting dialog kept by the session when any child activity returns, then has
	    // ProjectActivityManager reset the action bar title. The cast requires getActivityManager
	    // to return that type.
	    UserSession.getInstance().killProgressDialogWaiting(this);
	    
    	((be.telmemex.predict.manager.ProjectActivityManager)getActivityManager()).gestActionBarTitle();
	}

}

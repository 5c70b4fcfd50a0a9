/*
 * Shows the server-side match detail page in a WebView. onCreate builds the page URL from session
 * values (competition, user, match, both team names, language) plus a timestamp and its
 * DES-encrypted form, then sets up the WebView and loads the URL. onActivityResult dismisses the
 * session's waiting dialog and refreshes the action bar title whenever a child activity returns.
 * Unlike the other screens, errors in onCreate are only logged, with no alert.
 */
package be.telmemex.predict.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import be.telmemex.predict.activity.R;
import be.telmemex.predict.manager.ProjectActivityManager;
import be.telmemex.predict.user.UserSession;

import java.net.URLEncoder;

import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.crypto.CryptoManager;
import org.project.trunks.mobile.activity.GenericActivity;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.utilities.DateUtil;

public class MatchDetailActivity extends GenericActivity {
	
	static TLogger logger = new TLogger(MatchDetailActivity.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try{
            super.onCreate(savedInstanceState);
            
            
            setContentView(R.layout.web_view_match_detail);

            logger.i("<<<< onCreate..." );
            logger.i("<<<< onCreate ---> CODE_MATCH = " + UserSession.getInstance().getCODE_MATCH());

            // The plain timestamp (ts) and its encrypted form (tsc) are both sent, so the page
            // receives them together.
            final String timestamp = DateUtil.getInstance().getUniqueTime(); 
			final String param_ts = timestamp;
			final String param_tsc = CryptoManager.encryptDES(timestamp); 

			// Only the team names are URL-encoded as UTF-8; String.valueOf turns a null name into
			// the text "null". The other values are added as they are.
			String uri = ApplicationProperties.getProperty("WEB_APP_URL") + "__match_detail.jsp?" +
  "CODE_COMP=" + UserSession.getInstance().getCODE_COMP() +
  "&ID_USER=" + UserSession.getInstance().getId_user() +
  "&CODE_MATCH=" + UserSession.getInstance().getCODE_MATCH() +
  "&EQUIPE1=" + URLEncoder.encode(String.valueOf(UserSession.getInstance().getEQUIPE1()), "UTF-8") + 
  "&EQUIPE2=" + URLEncoder.encode(String.valueOf(UserSession.getInstance().getEQUIPE2()), "UTF-8") + 
  "&LANGUAGE=" + UserSession.getInstance().getCodlan().toUpperCase() + 
  "&ts=" + param_ts + 
  "&tsc=" + param_tsc + 
  "&mobile=true" +
  "&fromAndroid=true";

			logger.i(">>>>>>>>>>>>>> web-view - init start - loadUrl = '" + uri + "'");
	
	        
	        // set up the web view        
	        WebView webView = (WebView)findViewById(R.id.webview);
	
	        // If the layout has no webview view, nothing is configured or loaded.
	        if (webView != null) {
	        	
	        	// Fully transparent background, drawn with a software layer.
	        	webView.setBackgroundColor(0x00000000);
	            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
	        	
	            // enable JavaScript on this page
	            webView.getSettings().setJavaScriptEnabled(true);
	            // display images
	            webView.getSettings().setLoadsImagesAutomatically(true);
	            // A scale of 1 together with overview mode and a wide viewport lets the page lay
	            // out at its own width and zoom out to fit the screen.
	            webView.setInitialScale(1);
	            webView.getSettings().setLoadWithOverviewMode(true);
	            webView.getSettings().setUseWideViewPort(true);

	            // Content and file access are allowed, but pages loaded from file URLs cannot read
	            // other files or other origins.
	            webView.getSettings().setAllowContentAccess(true);
	            webView.getSettings().setAllowFileAccess(true);
	            webView.getSettings().setAllowFileAccessFromFileURLs(false);
	            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
	            
	            webView.getSettings().setDomStorageEnabled(true);
	            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	            
	            webView.getSettings().setBlockNetworkImage(false);
	            
	            webView.getSettings().setSupportMultipleWindows(true);
	            
	            // An HTTPS page here will not load HTTP resources.
	            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

	            webView.loadUrl(uri);
	            
	            logger.i(">>>>>>>>>>>>>> web-view - init end");
	        }
            
        } catch (Throwable t) {
       	 	// Failures are only logged; the user sees the screen without an alert.
       	 	logger.e("<<<< onCreate - ERROR", t);
        }
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    logger.d("<<<< onActivityResult..." );
	    super.onActivityResult(requestCode, resultCode, intent);
	
	        UserSession.getInstance().killProgressDialogWaiting(this);
	        ((ProjectActivityManager)this.getActivityManager()).gestActionBarTitle();
	}
}

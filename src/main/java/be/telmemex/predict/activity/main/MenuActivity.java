/*
 * Builds the main menu of the predictions app for the competition held in the shared UserSession
 * singleton. onCreate first counts that competition's rows in the local FOOT_MATCH table; when the
 * count is "0" it shows only an info label and stops. Otherwise it wires the menu buttons: most
 * show the session's waiting dialog and run a DispatchActivityAsyncTask for their target screen,
 * while the groups button starts GroupsActivity directly. onActivityResult closes the waiting
 * dialog and refreshes the action bar title and the last-update label. A WebView loads a
 * sponsoring banner whose script can ask, through an injected bridge, to open http or https links
 * in a browser.
 */
package be.telmemex.predict.activity.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import be.telmemex.predict.activity.R;
import be.telmemex.predict.connection.DBAccessManager;
import be.telmemex.predict.manager.ProjectActivityManager;
import be.telmemex.predict.user.UserSession;

import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.mobile.activity.GenericActivity;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.ui.AlertManager;
import org.project.trunks.mobile.util.WsUtilities;
import org.project.trunks.utilities.DateUtil;
import org.project.trunks.utilities.StringUtilities;

public class MenuActivity extends GenericActivity {

    static TLogger logger = new TLogger(MenuActivity.class);

    // *************************** ACTIVITY METHODS *************************** //
    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any Throwable here is logged and shown in an alert. A failure part-way through leaves
        // the screen in whatever state it had reached.
        try {
            super.onCreate(savedInstanceState);
            
            // The layout must be set before any findViewById call below, or those lookups find no
            // views.
            setContentView(R.layout.menu_activity);
            
            logger.i("<<<< MenuActivity.onCreate...");

            // verifie si la competition choisie a des matchs
            String codeComp = UserSession.getInstance().getCODE_COMP();
            // on double les apostrophes pour ne pas casser la requête SQL
            String safeCodeComp = codeComp == null ? null : codeComp.replace("'", "''");
            // Apostrophes are doubled so a code such as A'B becomes 'A''B' inside the SQL literal.
            // When the code is null, string concatenation writes the text null, so the query
            // compares against 'null'.
            String nrMatchs = new DBAccessManager(MenuActivity.this).selectSingleValue("SELECT count(1) FROM FOOT_MATCH WHERE FK_CODE_COMP = '"+safeCodeComp+"'");
            // The count comes back as text and is compared with the exact string "0". A count of 0
            // hides ll_main and shows the info label, while a count of 3 continues to build the
            // menu.
            if(nrMatchs.equals("0")){
            	// si la competition n'a pas de matchs associés, on affiche un message et rien d'autre...
            	findViewById(R.id.ll_main).setVisibility(View.GONE);
            	findViewById(R.id.label_info_comp).setVisibility(View.VISIBLE);
            	// Returning here skips every listener and the banner below, so in this state no
            	// button is wired and no page is loaded.
            	return;
            }
            
            // si ok, on affiche le contenu de l'activité...
            findViewById(R.id.label_info_comp).setVisibility(View.GONE);
            
            // **** gestion du bouton RESULTATS
            Button btn_results = (Button) findViewById(R.id.menu_btn_resultats);
        	// Each button below except groups follows the same order: it opens the session's
        	// waiting dialog, then starts the async task for the target screen. The dialog is
        	// closed again in onActivityResult.
        	btn_results.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        UserSession.getInstance().showProgressDialogWaiting(MenuActivity.this);
                        // on execute la task
                        new DispatchActivityAsyncTask(ResultatsActivity.class).execute();
                    } catch (Throwable e) {
                        logger.e("<<<< MenuActivity [RESULTATS].onClick - ERROR", e);
                        AlertManager.show(MenuActivity.this, getString(org.project.trunks.mobile.R.string.lbl_msg_error), e.getMessage());
                    }
                }
            });
            
            // **** gestion du bouton PRONOS
            Button btn_pronos = (Button) findViewById(R.id.menu_btn_pronos);
        	btn_pronos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        UserSession.getInstance().showProgressDialogWaiting(MenuActivity.this);
                        
                        // The Euro flag is tested before the World Cup flag, so a competition with
                        // both flags goes to PronosEuroActivity. With neither flag set,
                        // PronosActivity is used.
                        if (UserSession.getInstance().isCompetitionEuro()) {
                        	new DispatchActivityAsyncTask(PronosEuroActivity.class).execute();
                        }
                        else if (UserSession.getInstance().isWorldCupCompetition()) {
                        	new DispatchActivityAsyncTask(PronosWCActivity.class).execute();
                        }
                        else {
                        	// on execute la task
                        	new DispatchActivityAsyncTask(PronosActivity.class).execute();
                        }
                    } catch (Throwable e) {
                        logger.e("<<<< MenuActivity [PRONOS].onClick - ERROR", e);
                        AlertManager.show(MenuActivity.this, getString(org.project.trunks.mobile.R.string.lbl_msg_error), e.getMessage());
                    }
                }
            });

            // **** gestion du bouton Classements
            Button btn_classement = (Button) findViewById(R.id.menu_btn_classement);
			btn_classement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        UserSession.getInstance().showProgressDialogWaiting(MenuActivity.this);
                        new DispatchActivityAsyncTask(ClassementActivity.class).execute();
                    } catch (Throwable e) {
                        logger.e("<<<< MenuActivity [CLASSEMENT].onClick - ERROR", e);
                        AlertManager.show(MenuActivity.this, getString(org.project.trunks.mobile.R.string.lbl_msg_error), e.getMessage());
                    }
                }
            });
            
            // **** gestion du bouton Badge
			Button btn_badge = (Button) findViewById(R.id.menu_btn_badge);
			btn_badge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        UserSession.getInstance().showProgressDialogWaiting(MenuActivity.this);
                        
                        // initialisation du participant sur l'utilisateur connecté 
                        UserSession.getInstance().setPARTICIPANT_ID(UserSession.getInstance().getId_user());
                        new DispatchActivityAsyncTask(BadgeActivity.class).execute();
                    } catch (Throwable e) {
                        logger.e("<<<< MenuActivity [BADGE].onClick - ERROR", e);
                        AlertManager.show(MenuActivity.this, getString(org.project.trunks.mobile.R.string.lbl_msg_error), e.getMessage());
                    }
                }
            });
			
            // **** gestion du bouton GROUPES
			Button btn_groups = (Button) findViewById(R.id.menu_btn_groups);
            btn_groups.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
				        // No waiting dialog or async task is used here. onActivityResult still
				        // runs when GroupsActivity returns with request code 0, and it calls
				        // killProgressDialogWaiting even though nothing was shown.
				        Intent intent = new Intent(MenuActivity.this, GroupsActivity.class);
				        startActivityForResult(intent, 0);
                    } catch (Throwable e) {
                        logger.e("<<<< MenuActivity [JOIN GROUP].onClick - ERROR", e);
                        AlertManager.show(MenuActivity.this, getString(org.project.trunks.mobile.R.string.lbl_msg_error), e.getMessage());
                    }
                }
            });

            // **** gestion du bouton SYNC
            Button btn_sync = (Button) findViewById(R.id.menu_btn_sync);
            btn_sync.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        UserSession.getInstance().showProgressDialogWaiting(MenuActivity.this);
                        new DispatchActivityAsyncTask(SyncActivity.class).execute();
                    } catch (Throwable e) {
                        logger.e("<<<< MenuActivity [SYNC].onClick - ERROR", e);
                        AlertManager.show(MenuActivity.this, getString(org.project.trunks.mobile.R.string.lbl_msg_error), e.getMessage());
                    }
                }
            });

            // BADGE & RESULTATS not available in international competitions
            if(UserSession.getInstance().isInternationalCompetition()){
            	// The listeners above are already attached; only the row holding the badge and
            	// results buttons is hidden.
            	findViewById(R.id.ll_BADGES_RESULTATS).setVisibility(View.GONE);
            }
            
            TextView lblLastUpdate = (TextView) findViewById(R.id.menu_lbl_last_update);
            lblLastUpdate.setText(getString(R.string.menu_lbl_last_update) + " " + StringUtilities.getNString(UserSession.getInstance().getLastDataUpdateTime()));
        
            // chargement des sponsors par web-view...
            String loadUrl = ApplicationProperties.getProperty("WEB_APP_URL") + "__sponsoring_banner.jsp?CODE_COMP="+UserSession.getInstance().getCODE_COMP()+ "&ts="+DateUtil.getInstance().getUniqueTime()+"&mobile=true&fromAndroid=true";
            logger.i(">>>>>>>>>>>>>> web-view - init start - loadUrl = '"+loadUrl+"'");
            WebView mWebView = (WebView) findViewById(R.id.webview_partners);
            // If the layout has no banner view, the banner is not loaded and the script bridge is
            // not added.
            if (mWebView != null) {
	            // 0x00000000 is a fully transparent ARGB colour, so the menu background shows
	            // through the banner.
	            mWebView.setBackgroundColor(0x00000000);
	            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	            mWebView.getSettings().setJavaScriptEnabled(true);
	            mWebView.getSettings().setLoadsImagesAutomatically(true);
	            // An initial scale of 1 combined with overview mode and a wide viewport lets the
	            // WebView zoom out so the page fits the view's width.
	            mWebView.setInitialScale(1);
	            mWebView.getSettings().setLoadWithOverviewMode(true);
	            mWebView.getSettings().setUseWideViewPort(true);
	            mWebView.getSettings().setAllowContentAccess(true);
	            // Access to local files is turned off, both from the WebView and from file URLs.
	            // Content-provider access is left on.
	            mWebView.getSettings().setAllowFileAccess(false);
	            mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
	            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
	            mWebView.getSettings().setDomStorageEnabled(true);
	            mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	            mWebView.getSettings().setBlockNetworkImage(false);
	            
	            mWebView.getSettings().setSupportMultipleWindows(true); // multi-windows...
	            
	            // Compatibility mode lets an https page load some http resources. The NewApi lint
	            // suppression on this method covers calls like this one, which need newer API
	            // levels.
	            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
	            
	            // Page script reaches openImage below as imagelistener.openImage(url). Only
	            // methods carrying the @android.webkit.JavascriptInterface annotation are exposed
	            // to the page.
	            mWebView.addJavascriptInterface(new JavascriptInterface(this), "imagelistener");
	            mWebView.loadUrl(loadUrl);
	
	            logger.i(">>>>>>>>>>>>>> web-view - init end");
            }
        } catch (Throwable e) {
            // Any Throwable from the steps above ends here. Views already changed keep their
            // state, and an alert shows the exception message.
            logger.e("<<<< MenuActivity.onCreate - ERROR", e);
            AlertManager.show(MenuActivity.this, getString(org.project.trunks.mobile.R.string.lbl_msg_error), e.getMessage());
        }
    }

    /* (non-Javadoc)
     * @see org.project.trunks.mobile.activity.GenericActivity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.d("<<<< MenuActivity.onActivityResult...");
        // This handler runs for every screen started from this activity that returns a result,
        // including GroupsActivity and the screens launched by the async tasks.
        super.onActivityResult(requestCode, resultCode, data);
        
        // on extermine la progressDialog...
        UserSession.getInstance().killProgressDialogWaiting(MenuActivity.this);
        
        ((ProjectActivityManager) getActivityManager()).gestActionBarTitle();
        
        // on affiche la dernière date de mise à jour...
        TextView lblLastUpdate = (TextView) findViewById(R.id.menu_lbl_last_update);
        // This rebuilds the label the same way onCreate does, so it shows the last-update time the
        // session holds now.
        lblLastUpdate.setText(getString(R.string.menu_lbl_last_update) + " " + StringUtilities.getNString(UserSession.getInstance().getLastDataUpdateTime()));
    }

    @Override
    public void openURL(View v) {
        logger.w("<<<<< MenuActivity.openURL...");
        // Views other than the game-rule label are ignored. The language code is upper-cased, so
        // fr becomes FR in the rules URL.
        if (v.getId() == R.id.menu_lbl_game_rule) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(WsUtilities.getWEB_APP_URL()+"_rules.jsp?all=n&lang=" + UserSession.getInstance().getCodlan().toUpperCase()+"&code_comp="+UserSession.getInstance().getCODE_COMP()));
                startActivity(browserIntent);
        }
    }

    
    // *************************** OVERRIDES *************************** // 
    
    /* (non-Javadoc)
     * @see org.project.trunks.mobile.activity.GenericActivity#updateAfterChangeLocale()
     */
    @Override
    public void updateAfterChangeLocale() {
        // After a locale change, each button and the rules label re-read their string in the new
        // language and upper-case it. The sync button uses the menu_btn_sync_data2 string.
        super.updateAfterChangeLocale();
        
        ((TextView) findViewById(R.id.menu_btn_pronos)).setText(getString(R.string.menu_btn_pronos).toUpperCase());
        ((TextView) findViewById(R.id.menu_btn_classement)).setText(getString(R.string.menu_btn_classement).toUpperCase());
        ((TextView) findViewById(R.id.menu_btn_badge)).setText(getString(R.string.menu_btn_badge).toUpperCase());
        ((TextView) findViewById(R.id.menu_btn_groups)).setText(getString(R.string.menu_btn_groups).toUpperCase());
        ((TextView) findViewById(R.id.menu_btn_resultats)).setText(getString(R.string.menu_btn_resultats).toUpperCase());
        ((TextView) findViewById(R.id.menu_btn_sync)).setText(getString(R.string.menu_btn_sync_data2).toUpperCase());
        ((TextView) findViewById(R.id.menu_lbl_game_rule)).setText(getString(R.string.menu_lbl_game_rule).toUpperCase());
    }
    
    
    
    // *************************** WEBVIEW JAVASCRIPT INTERFACE *************************** // 
    public class JavascriptInterface {
        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        /**
         * The annotation is fully qualified because this inner class has the same name. The
         * WebView calls this method from page script, on a thread other than the UI thread.
         */
        @android.webkit.JavascriptInterface
        public void openImage(String url) {
            logger.i(">>>>>>>>>>>>>> JavascriptInterface.openImage = "+url);
            // A null url from the page is ignored.
            if (url == null) {
                return;
            }
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            // The scheme check ignores case, so HTTPS passes. A url with no scheme gives a null
            // scheme, fails both checks and is logged and dropped.
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                logger.w(">>>>>>>>>>>>>> JavascriptInterface.openImage - unsupported scheme: " + scheme);
                return;
            }
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
            // CATEGORY_BROWSABLE limits the handlers to activities that can be opened from a
            // browser link. The intent is started by the outer activity, not by the stored
            // context.
            browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            startActivity(browserIntent);
        }
    }
    
}

/*
 * Chooses the first screen at launch from the locally stored user. gestData reads the USER_INFO
 * table, copies its first row into UserSession and into the static hmUser map that LoginActivity
 * uses for offline login, and sets CODE_ACTIVITY. A handler then waits SPLASH_TIME_OUT
 * milliseconds and opens LeagueMenuActivity when that code is 4 or LoginActivity otherwise.
 * gestData runs synchronously in onCreate, so the code is set before the delayed callback reads
 * it.
 */
package be.telmemex.predict.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;

import be.telmemex.predict.activity.main.LeagueMenuActivity;
import be.telmemex.predict.connection.ProjectDBManager;
import be.telmemex.predict.user.UserSession;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.mobile.activity.GenericActivity;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.ui.AlertManager;

public class SplashScreenActivity extends GenericActivity {

    /**
     * Delay in milliseconds before leaving the splash screen.
     */
    private static final int SPLASH_TIME_OUT = 1500;
    static TLogger logger = new TLogger(SplashScreenActivity.class);
    /**
     * Static so that LoginActivity can read it; it stays null when USER_INFO has no row, which
     * LoginActivity checks before an offline login.
     */
    public static HashMap<String, String> hmUser = null;
    /**
     * 0 before gestData, 1 for no row or a row not logged in, 2 for a "TEMP_" login, 4 for a
     * stored login; only 4 changes the route.
     */
    protected int CODE_ACTIVITY = 0;

    /**
     * Converts byte counts to megabytes by dividing by 1048576 and prints two decimals, e.g.
     * 3670016 bytes gives 3.50.
     */
    public static void logHeap() {
        Double allocated = (double) Debug.getNativeHeapAllocatedSize() / ((double) 1048576);
        Double available = (double) Debug.getNativeHeapSize() / 1048576.0;
        Double free = (double) Debug.getNativeHeapFreeSize() / 1048576.0;
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);

        logger.d("debug. =================================");
        logger.d("debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free)");

        logger.d("debug.memory: allocated: " + df.format(Double.valueOf(Runtime.getRuntime().totalMemory() / 1048576.0)) + "MB of " + df.format(Double.valueOf(Runtime.getRuntime().maxMemory() / 1048576.0)) + "MB (" + df.format(Double.valueOf(Runtime.getRuntime().freeMemory() / 1048576.0)) + "MB free)");
    }

    public void onCreate(Bundle savedInstanceState) {
        logger.v("<<<<< SplashScreenActivity.onCreate...");
        try {

            super.onCreate(savedInstanceState);
            setContentView(R.layout.splash_screen_activity);

            logger.v("<<<<< SplashScreenActivity.onCreate..... (savedInstanceState=" + savedInstanceState + ")");

            logger.v("<<<<< SplashScreenActivity.onCreate => TEST PROPERTIES - PROJECT = '" + ApplicationProperties.getProperty("PROJECT") + "'");
            logger.v("<<<<< SplashScreenActivity.onCreate => TEST PROPERTIES - WEB_APP_URL = '" + ApplicationProperties.getProperty("WEB_APP_URL") + "'");

            gestData();

            logger.v("<<<<< SplashScreenActivity.onCreate..... CODE_ACTIVITY = " + CODE_ACTIVITY);

            // The callback also runs when gestData failed and left CODE_ACTIVITY at 0, which leads
            // to LoginActivity; finish() removes the splash screen from the back stack.
            new Handler().postDelayed(() -> {
                // This method will be executed once the timer is over Start your app main activity

                if (CODE_ACTIVITY == 4) {
                    startActivity(new Intent(getActivityContext(), LeagueMenuActivity.class));
                } else {
                    startActivity(new Intent(SplashScreenActivity.this, LoginActivity.class));
                }
                // close this activity
                finish();

            }, SPLASH_TIME_OUT);

        } catch (Throwable e) {
            logger.e("<<<< SplashScreenActivity.onCreate - ERROR", e);
            AlertManager.show(SplashScreenActivity.this, "Erreur", e.getMessage());
        }
    }

    protected void gestData() {

        try {

            ProjectDBManager dbManager = new ProjectDBManager(SplashScreenActivity.this);

            ArrayList<HashMap<String, String>> collection = dbManager.selectData("USER_INFO", null, null);

            if (collection.isEmpty()) {
                CODE_ACTIVITY = 1;

            } else {

                // Only the first row is used.
                hmUser = collection.get(0);
                setLastUserInfo();

                // The "TEMP_" test comes first, so a temporary login goes to the login screen even
                // when its STATUS is "LOGIN".
                if (hmUser.get("LOGIN").startsWith("TEMP_")) {
                    CODE_ACTIVITY = 2;
                } else if (hmUser.get("STATUS").equals("LOGIN")) {
                    CODE_ACTIVITY = 4;
                    UserSession.getInstance().setConnected(true);
                    UserSession.getInstance().setSessionActive(true);
                } else {
                    CODE_ACTIVITY = 1;
                }
            }

        } catch (Throwable e) {
            logger.e("<<<< SplashScreenActivity.gestData - ERROR", e);
            AlertManager.show(SplashScreenActivity.this, getString(org.project.trunks.mobile.R.string.lbl_msg_error), e.getMessage());

        }
    }

    /**
     * Requires hmUser to be set and copies its columns into the session, including CODE_COMP,
     * which the online login path in LoginActivity does not set.
     */
    protected void setLastUserInfo() {

        logger.v("<<<<< SplashScreenActivity.setLastUserInfo...");

        UserSession instance = UserSession.getInstance();
        instance.setId_user(hmUser.get("ID_USER"));
        instance.setLogin(hmUser.get("LOGIN"));
        instance.setPwd(hmUser.get("PWD"));
        instance.setEmail(hmUser.get("EMAIL"));
        instance.setFirstname(hmUser.get("FIRSTNAME"));
        instance.setLastname(hmUser.get("LASTNAME"));
        instance.setCODPAY(hmUser.get("CODPAY"));
        instance.setCodlan(hmUser.get("CODLAN"));
        instance.setID_SQUAD(hmUser.get("ID_SQUAD"));
        instance.setLastDataUpdateTime(hmUser.get("DATE_LAST_SYNC"));
        instance.setProfile(hmUser.get("PROFILE"));
        instance.setCODE_COMP(hmUser.get("CODE_COMP"));

        logger.v("<<<<< SplashScreenActivity.setLastUserInfo - login : " + instance.getLogin());
        logger.v("<<<<< SplashScreenActivity.setLastUserInfo - email : " + instance.getEmail());
    }
}

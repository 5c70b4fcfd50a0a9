/*
 * Presents the login screen and turns the entered credentials into a filled UserSession singleton
 * before opening the next screen. A click on the connect button, once both fields are non-empty,
 * shows a progress dialog and runs LoginServiceTask. Its onPreExecute resets the session and reads
 * the fields on the UI thread, and doInBackground either sends a configured support account to
 * SupportActivity or posts the encrypted password to the login web service. Its onPostExecute then
 * copies the returned user into UserSession, rewrites the USER_INFO table and opens
 * LeagueMenuActivity. A click on the logo instead checks the password offline against the row
 * SplashScreenActivity cached in its static hmUser map.
 */
package be.telmemex.predict.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import be.telmemex.predict.activity.main.LeagueMenuActivity;
import be.telmemex.predict.activity.main.MenuActivity;
import be.telmemex.predict.activity.main.RegistrationActivity;
import be.telmemex.predict.activity.main.SupportActivity;
import be.telmemex.predict.connection.ProjectDBManager;
import be.telmemex.predict.user.UserSession;
import be.telmemex.predict.webservices.client.ApiService;
import be.telmemex.predict.webservices.login.LoginDto;
import be.telmemex.predict.webservices.login.UserSessionDto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.mobile.activity.GenericActivity;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.ui.AlertManager;
import org.project.trunks.mobile.util.WsUtilities;
import org.project.trunks.mobile.webservices.api.v1.data.ResponseDTO;
import org.project.trunks.mobile.webservices.client.ApiClient;
import org.project.trunks.utilities.DateUtil;
import org.project.trunks.utilities.StringUtilities;

import retrofit2.Call;
import retrofit2.Response;

public class LoginActivity extends GenericActivity implements View.OnClickListener {

    static TLogger logger = new TLogger(LoginActivity.class);

    protected String idSocNet = null;
    protected String firstname = null;
    protected String lastname = null;
    protected String mail = null;
    /**
     * Set true only by the support-account branch of LoginServiceTask so that onPostExecute skips
     * all result handling; onClick sets it back to false before every new task.
     */
    protected boolean exitMode;
    protected boolean opened = true;

    private EditText txt_username = null;
    private EditText txt_password = null;
    private Button btn_connect = null;
    /**
     * Has a listener but no branch of its own in onClick, so a click passes the empty-field checks
     * and then reaches the final branch, the same online login as btn_connect.
     */
    private Button btn_connect_hc = null;
    private Button btn_close = null;
    private ImageView imageViewLogo = null;
    private TextView lbl_forgotten_pwd;
    private TextView lbl_register_part1, lbl_register_part2;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Holds a Throwable the launching intent may pass under the "ERROR" extra.
        Throwable enableErr = null;

        try {
            logger.i("<<<<< LoginActivity.onCreate...");

            super.onCreate(savedInstanceState);

            // Runs before the layout is set, so its hash logging happens even when an error extra
            // aborts the rest of onCreate.
            displayFacebookHashKey();

            // an error passed by the caller is rethrown and shown
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                enableErr = (Throwable) extras.getSerializable("ERROR");
                if (enableErr != null) {
                    // Rethrowing jumps to the catch below, so the layout is never inflated and
                    // only the error alert is shown.
                    throw enableErr;
                }
            }

            setContentView(R.layout.login_activity);

            // Must follow setContentView, because it looks up views that exist only once the
            // layout is inflated.
            onCreate_suite();

        } catch (Throwable e) {
            logger.e("<<<< LoginActivity.onCreate - ERROR", e);
            showGeneralErrorAlert(e);
        }
    }

    /**
     * Binds the views and listeners, stores the progress dialog texts that onClick uses later, and
     * pre-fills the username from the session.
     */
    public void onCreate_suite() {
        try {

            logger.w("<<<<< LoginActivity.onCreate_suite...");

            setProgressDialogTitle(getString(org.project.trunks.mobile.R.string.msg_progress_dialog_title));
            setProgressDialogMessage(getString(org.project.trunks.mobile.R.string.msg_progress_msg_login));

            this.txt_username = this.findViewById(R.id.txt_username);
            this.txt_password = this.findViewById(R.id.txt_password);
            this.btn_connect = this.findViewById(R.id.btn_connect);
            btn_connect.setOnClickListener(this);
            lbl_register_part1 = this.findViewById(R.id.lbl_register_part1);
            lbl_register_part2 = this.findViewById(R.id.lbl_register_part2);
            lbl_register_part2.setOnClickListener(this);

            this.btn_connect_hc = this.findViewById(R.id.btn_connect_hc);
            this.btn_connect_hc.setOnClickListener(this);

            this.imageViewLogo = this.findViewById(R.id.imageViewLogo);

            lbl_forgotten_pwd = this.findViewById(R.id.lbl_forgotten_pwd);

            // The stored login is shown only when there is no social-network id and the login does
            // not start with "TEMP_", so temporary or social accounts leave the field blank.
            if (StringUtilities.getNString(UserSession.getInstance().getIdSOCNET()).equals("")) {
                if (!StringUtilities.getNString(UserSession.getInstance().getLogin()).startsWith("TEMP_")) {
                    txt_username.setText(UserSession.getInstance().getLogin());
                }
            }
        } catch (Throwable e) {
            logger.e("<<<< LoginActivity.onCreate_suite - ERROR", e);
            AlertManager.show(LoginActivity.this, "Erreur", e.getMessage());
        }
    }


    @Override
    public void onClick(View arg0) {

        try {

            logger.d("<<<<< LoginActivity.onClick...");

            // Branch order matters: close and register are tested before the empty-field checks,
            // so they work with blank fields, while the logo and online-login branches are reached
            // only when both fields are filled.
            if (arg0 == btn_close) {

                android.os.Process.killProcess(android.os.Process.myPid());

            } else if (arg0 == lbl_register_part2) {
                // resetInstance clears the whole session, so the language code is saved first and
                // restored, and the registration screen keeps the current language.
                String codlan = UserSession.getInstance().getCodlan();
                UserSession.getInstance().resetInstance();
                UserSession.getInstance().setCodlan(codlan);
                startActivity(new Intent(getActivityContext(), RegistrationActivity.class));

            } else if (txt_username.getText().toString().equals("")) {

                AlertManager.show(LoginActivity.this,
                        getString(org.project.trunks.mobile.R.string.lbl_msg_error),
                        getString(R.string.login_msg_error_no_login));

            } else if (txt_password.getText().toString().equals("")) {

                AlertManager.show(LoginActivity.this,
                        getString(org.project.trunks.mobile.R.string.lbl_msg_error),
                        getString(R.string.login_msg_error_no_pwd));

            } else if (arg0 == imageViewLogo) {

                // Offline login: the typed password goes through the same getEncryptedPwd used
                // when PWD was stored, so an equal password with the same ENCRYPTION_KEY yields an
                // equal string, and the cached row is then copied into the session.
                if (SplashScreenActivity.hmUser != null && getEncryptedPwd(txt_password.getText().toString()).equals(SplashScreenActivity.hmUser.get("PWD"))) {
                    UserSession userSession = UserSession.getInstance();
                    userSession.setLogin(SplashScreenActivity.hmUser.get("LOGIN"));
                    userSession.setPwd(SplashScreenActivity.hmUser.get("PWD"));
                    userSession.setId_user(SplashScreenActivity.hmUser.get("ID_USER"));
                    userSession.setEmail(SplashScreenActivity.hmUser.get("EMAIL"));
                    userSession.setFirstname(SplashScreenActivity.hmUser.get("FIRSTNAME"));
                    userSession.setLastname(SplashScreenActivity.hmUser.get("LASTNAME"));
                    userSession.setProfile(SplashScreenActivity.hmUser.get("PROFILE"));
                    userSession.setID_SQUAD(SplashScreenActivity.hmUser.get("ID_SQUAD"));
                    userSession.setCODPAY(SplashScreenActivity.hmUser.get("CODPAY"));
                    userSession.setCodlan(SplashScreenActivity.hmUser.get("CODLAN"));
                    userSession.setCODE_COMP(SplashScreenActivity.hmUser.get("CODE_COMP"));
                    userSession.setLastDataUpdateTime(SplashScreenActivity.hmUser.get("DATE_LAST_SYNC"));

                    // Marks this session as offline; the online path in onPostExecute sets it to
                    // true instead.
                    UserSession.getInstance().setConnected(false);

                    startActivity(new Intent(getActivityContext(), MenuActivity.class));
                } else {
                    AlertManager.show(LoginActivity.this,
                            getString(org.project.trunks.mobile.R.string.lbl_msg_error),
                            getString(R.string.msg_error_login));
                }

            } else {
                // The dialog is dismissed by killProgressDialog in onPostExecute once the task
                // ends, whatever its outcome.
                setProgressDialog(ProgressDialog.show(
                        LoginActivity.this,
                        getProgressDialogTitle(),
                        getProgressDialogMessage(), true));

                // Cleared here so that a previous support-account run cannot make this run's
                // onPostExecute ignore its result.
                exitMode = false;
                new LoginServiceTask().execute();
            }
        } catch (Throwable e) {
            logger.e("<<<< LoginActivity.onClick - ERROR", e);
            AlertManager.show(LoginActivity.this, getString(org.project.trunks.mobile.R.string.msg_error_occurred), e.getMessage());
        }
    }

    /**
     * Encrypts with DES keyed by the UTF-8 bytes of the ENCRYPTION_KEY property and returns the
     * Base64 text of the ciphertext. DESKeySpec uses only the first 8 key bytes and throws if
     * there are fewer. Both the value sent to the web service and the PWD stored in USER_INFO come
     * from here, so the offline check works only while the key stays the same.
     */
    protected String getEncryptedPwd(String pwd) throws Throwable {

        SecretKeyFactory keyFactory = null;
        SecretKey key = null;
        DESKeySpec keySpec = null;
        byte[] input = null;
        Cipher cipher = null;

        keySpec = new DESKeySpec(ApplicationProperties.getProperty("ENCRYPTION_KEY").getBytes("UTF8"));
        keyFactory = SecretKeyFactory.getInstance("DES");
        key = keyFactory.generateSecret(keySpec);

        input = pwd.getBytes("UTF8");
        cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, key);

        return new String(Base64.getEncoder().encode(cipher.doFinal(input)));
    }

    @Override
    public void onResume() {
        logger.w("<<<<< LoginActivity.onResume.....");
        super.onResume();

        // onResume runs before onPostResume, so this pre-fill still sees the session's login
        // before onPostResume resets it.
        if (!UserSession.getInstance().getLogin().isEmpty()) {
            txt_username.setText(UserSession.getInstance().getLogin());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        logger.w("<<<<< -----------------------------------------------------------------------------------------");
        logger.w("<<<<< LoginActivity.onActivityResult.....");
        logger.d("<<<<< LoginActivity.onActivityResult(" + resultCode + ")");
        logger.d("<<<<< LoginActivity.onActivityResult - data : " + data + " EXIT ? " + ((data == null) ? "" : data.getBooleanExtra("EXIT", false)));
        logger.w("<<<<< -----------------------------------------------------------------------------------------");

        // Only logs the result; the EXIT extra is read just for the log line.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        logger.w("<<<<< LoginActivity.onSaveInstanceState...");

        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Runs after every resume, including a return from SupportActivity or LeagueMenuActivity: any
     * leftover progress dialog is closed and the session singleton is emptied, so a user back on
     * this screen starts without a session.
     */
    protected void onPostResume() {
        super.onPostResume();

        killProgressDialog();

        UserSession.getInstance().resetInstance();

    }

    /**
     * Acts only for the forgotten-password label and opens the web app page in a browser with the
     * session language, e.g. a codlan of "fr" gives WEB_APP_URL + "ForgottenPwd?LANGUAGE=fr".
     */
    public void openURL(View v) {
        logger.w("<<<<< LoginActivity.openURL...");
        if (v.getId() == R.id.lbl_forgotten_pwd) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(WsUtilities.getWEB_APP_URL() + "ForgottenPwd?LANGUAGE=" + UserSession.getInstance().getCodlan())));
        }
    }


    private void leaveLoginActivity() {
    }

    /**
     * For each signing certificate of the package, logs the Base64 form of its SHA-1 digest ("SHA"
     * names SHA-1 in the JCA). Every failure is only logged, so onCreate always continues.
     */
    public void displayFacebookHashKey() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "be.telmemex.predict.activity",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hash = new String(Base64.getEncoder().encode(md.digest()));
                logger.e("<<<< LoginActivity.onCreate - hash = " + hash);

            }
        } catch (PackageManager.NameNotFoundException e) {
            logger.e("<<<< LoginActivity.onCreate - e = " + e.toString());
        } catch (NoSuchAlgorithmException e) {
            logger.e("<<<< LoginActivity.onCreate - e = " + e.toString());
        } catch (Exception e) {
            logger.e("<<<< LoginActivity.onCreate - e = " + e.toString());
        }

    }


    /**
     * Reapplies every localized text after a language change, including the progress dialog title
     * and message that onCreate_suite stored as plain strings. It needs the views already bound by
     * onCreate_suite.
     */
    @Override
    public void updateAfterChangeLocale() {

        super.updateAfterChangeLocale();
        txt_username.setHint(getString(R.string.registr_lbl_login));
        txt_password.setHint(getString(R.string.registr_lbl_pwd));
        btn_connect.setText(getString(R.string.login_btn_connect));
        lbl_forgotten_pwd.setText(getString(R.string.login_lbl_forgotten_pwd));
        lbl_register_part1.setText(getString(R.string.login_lbl_register_part1));
        lbl_register_part2.setText(getString(R.string.login_lbl_register_part2));
        setProgressDialogTitle(getString(org.project.trunks.mobile.R.string.msg_progress_dialog_title));
        setProgressDialogMessage(getString(org.project.trunks.mobile.R.string.msg_progress_msg_login));
    }

    /**
     * The fields carry data between the three phases: onPreExecute and onPostExecute run on the UI
     * thread and doInBackground on a worker, so the inputs are read before the work starts and
     * errors are kept until the UI can show them.
     */
    private class LoginServiceTask extends AsyncTask<Void, Void, Void> {

        // login result
        String login = null;
        /**
         * Kept so that onPostExecute can store in the session and in USER_INFO the same encrypted
         * value that was sent.
         */
        String encryptedPwd = null;
        UserSessionDto userSessionDto = null;
        /**
         * Error recorded on the worker thread and shown by onPostExecute; stays null when nothing
         * failed.
         */
        Throwable throwable = null;
        String clearpPwd = null;

        @Override
        protected void onPreExecute() {

            // Each attempt starts from an empty session, so values from an earlier login or from
            // the offline branch cannot leak into this one.
            UserSession.getInstance().resetInstance();

            Display display = getWindowManager().getDefaultDisplay();
            @SuppressWarnings("deprecation")
            int width = display.getWidth();
            @SuppressWarnings("deprecation")
            int height = display.getHeight();
            logger.i("<<<<< LoginServiceTask.doInBackground... Resolution = " + width + "x" + height);
            // The tablet flag is set when either side exceeds 1000 pixels: 1280x720 qualifies
            // because 1280 > 1000, while 800x480 does not.
            if (width > 1000 || height > 1000) {
                UserSession.getInstance().setTablet(true);
            }

            // retrieve input data
            login = txt_username.getText().toString();
            clearpPwd = txt_password.getText().toString();
        }

        @Override
        protected Void doInBackground(Void... params) {

            logger.i("<<<< LoginServiceTask.doInBackground...");

            logger.d("<<<<< LoginServiceTask.doInBackground... - call WS...");
            try {

                // The support account applies only when both properties are non-empty, and the
                // login and password are compared ignoring case.
                String specialLogin = StringUtilities
                        .getNString(ApplicationProperties.getProperty("DEBUG_LOGIN"));
                String specialPasswd = StringUtilities
                        .getNString(ApplicationProperties.getProperty("DEBUG_PWD"));

                // Special support account
                if (!specialLogin.equals("")
                        && !specialPasswd.equals("")
                        && login.equalsIgnoreCase(specialLogin)
                        && clearpPwd.equalsIgnoreCase(specialPasswd)) {

                    try {
                        logger.i("<<<<< LoginActivity.onClick... special account '" + specialLogin + "' treatment");
                        // create base Session
                        UserSession userSession = UserSession.getInstance();
                        userSession.setLogin(login);
                        userSession.setLastname(login);
                        userSession.setFirstname("");

                        // Special support menu
                        Intent intent = new Intent(getActivityContext(), SupportActivity.class);
                        startActivityForResult(intent, 0);

                        // Set after the activity starts, so that onPostExecute neither shows an
                        // error nor stores anything for this run.
                        exitMode = true;

                    } catch (Throwable e) {
                        logger.e("<<<< LoginActivity.onClick(special account '" + specialLogin + "')", e);
                        // Rethrown so the outer catch records it in throwable; exitMode is still
                        // false then, so onPostExecute shows it.
                        throw new RuntimeException(e);
                    }

                    return null;
                }

                encryptedPwd = getEncryptedPwd(clearpPwd);

                LoginDto loginDto = new LoginDto();
                loginDto.setUsername(login);
                loginDto.setPassword(encryptedPwd);

                ApiService service = ApiClient.getClient().create(ApiService.class);
                Call<ResponseDTO<UserSessionDto>> call = service.login(loginDto);
                Response<ResponseDTO<UserSessionDto>> response = call.execute();
                // Outcomes: a "success" status without a message yields the data; a "success"
                // status with a message, or any body with a message, becomes an error; a failed
                // call without one becomes e.g. "500 Internal Server Error". A successful call
                // with another status and no message sets neither field, which onPostExecute
                // reports as "Communication Error.".
                if (response.isSuccessful() && response.body() != null && "success".equalsIgnoreCase(response.body().getStatus())) {
                    if (response.body().getMessage() != null) {
                        // a message on a successful response is reported as an error
                        throwable = new Exception(response.body().getMessage().toString());
                        return null;
                    } else {
                        userSessionDto = response.body().getData();
                        logger.d("<<<< LoginServiceTask.doInBackground - userSessionDto = " + userSessionDto);
                    }
                } else if (response.body() != null && response.body().getMessage() != null) {
                    throwable = new Exception(response.body().getMessage().toString());
                } else if (!response.isSuccessful()) {
                    throwable = new Exception(response.code() + " " + response.message());
                }
            } catch (Throwable e) {
                logger.e("<<<< LoginServiceTask.doInBackground - ERROR", e);
                throwable = e;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Dismissed before any branch, so the dialog closes on success, error and
            // support-account runs alike.
            killProgressDialog();

            try {
                if (!exitMode) {

                    // No user and no recorded error means none of the response cases matched; the
                    // thrown exception is caught below and shown as an alert.
                    if (userSessionDto == null) {
                        if (throwable != null) {
                            showGeneralErrorAlert(throwable);
                        } else throw new Exception("Communication Error.");

                    } else {

                        logger.d("<<<<< LoginServiceTask.onPostExecute... ID_User   = '" + userSessionDto.getIdUser() + "'");
                        logger.d("<<<<< LoginServiceTask.onPostExecute... firstName = '" + userSessionDto.getFirstName() + "'");
                        logger.d("<<<<< LoginServiceTask.onPostExecute... lastName  = '" + userSessionDto.getLastName() + "'");

                        // An empty user id in a successful response is treated as rejected
                        // credentials.
                        if (userSessionDto.getIdUser().equals("")) {
                            String msg = getString(R.string.msg_error_login);
                            AlertManager.show(LoginActivity.this, "Connexion...", msg);
                        } else {
                            UserSession userSession = UserSession.getInstance();
                            userSession.setLogin(login);
                            userSession.setPwd(encryptedPwd);
                            userSession.setId_user(userSessionDto.getIdUser());
                            userSession.setFirstname(userSessionDto.getFirstName());
                            userSession.setLastname(userSessionDto.getLastName());
                            userSession.setEmail(userSessionDto.getEmail());
                            userSession.setProfile(userSessionDto.getProfile());
                            userSession.setCODPAY(userSessionDto.getCODPAY());
                            userSession.setID_SQUAD("1");
                            // Marks an online session, unlike the offline branch in onClick, which
                            // sets false.
                            userSession.setConnected(true);

                            // DB Management
                            ProjectDBManager projectDBManager = new ProjectDBManager(LoginActivity.this);
                            try {
                                projectDBManager.open();

                                // Clearing USER_INFO before the insert means the first row
                                // SplashScreenActivity reads back is this user's.
                                projectDBManager.delete("USER_INFO", "");

                                DateUtil dateUtil = new DateUtil();
                                // Set in the session first, so the DATE_LAST_SYNC column below
                                // gets the same timestamp.
                                userSession.setLastDataUpdateTime(DateUtil.completeDateToString(new Date()));

                                ContentValues values = new ContentValues();
                                values.put("LOGIN", login);
                                values.put("PWD", encryptedPwd);
                                values.put("ID_USER", userSession.getId_user());
                                values.put("FIRSTNAME", userSession.getFirstname());
                                values.put("LASTNAME", userSession.getLastname());
                                values.put("CODPAY", userSession.getCODPAY());
                                values.put("ID_SOCNET", userSession.getIdSOCNET());
                                values.put("EMAIL", userSession.getEmail());
                                values.put("CODLAN", userSession.getCodlan());
                                values.put("ID_SQUAD", userSession.getID_SQUAD());
                                values.put("PROFILE", userSession.getProfile());
                                values.put("DATE_LAST_SYNC", userSession.getLastDataUpdateTime());
                                // A STATUS of "LOGIN" makes SplashScreenActivity skip this screen
                                // on the next launch and open LeagueMenuActivity directly.
                                values.put("STATUS", "LOGIN");
                                projectDBManager.insert("USER_INFO", values);
                            } catch (Throwable e) {
                                logger.e("<<<< LoginServiceTask.onPostExecute - ERROR", e);
                            } finally {
                                projectDBManager.close();
                            }

                            Intent intent = new Intent(getActivityContext(), LeagueMenuActivity.class);
                            startActivityForResult(intent, 10);

                            // leave login activity
                            leaveLoginActivity();
                        }
                    }
                }
            } catch (Exception e) {

                logger.e("<<<< LoginServiceTask.onPostExecute - ERROR", e);
                AlertManager.show(LoginActivity.this, getString(org.project.trunks.mobile.R.string.lbl_msg_error), e.getMessage());

            }
        }
    }

}

/*
 * Lets the signed-in user join a squad by name and key. onClick requires both fields to be
 * non-empty, shows a blocking progress dialog and starts SquadJoinServiceTask, which encrypts the
 * key and calls the joinSquad web service off the UI thread. When a non-empty squad id comes back,
 * the task's onPostExecute writes SQUAD and USER_SQUAD rows to the local database, stores the id
 * in UserSession and starts InnerAsyncTask. InnerAsyncTask reloads data through DataManager and
 * closes the activity on success. The fields squadname and squadKey are filled in onClick before
 * the task starts and are read by it, so the task depends on that order.
 */
package be.telmemex.predict.activity.main;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import be.telmemex.predict.activity.R;
import be.telmemex.predict.connection.ProjectDBManager;
import be.telmemex.predict.manager.DataManager;
import be.telmemex.predict.user.UserSession;
import be.telmemex.predict.webservices.client.ApiService;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.exceptions.GeneralException;
import org.project.trunks.mobile.activity.GenericActivity;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.ui.AlertManager;
import org.project.trunks.mobile.user.MobileUserSessionManager;
import org.project.trunks.mobile.webservices.api.v1.data.ResponseDTO;
import org.project.trunks.mobile.webservices.client.ApiClient;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.dto.TRowDTO;

import retrofit2.Call;
import retrofit2.Response;

public class SquadJoinActivity extends GenericActivity implements View.OnClickListener {
    /**
     * One static logger is shared by the activity and both inner tasks; their log tags are plain
     * strings, so they do not always name the method that logs.
     */
    static TLogger logger = new TLogger(SquadJoinActivity.class);

    private EditText txt_squadname = null;
    private EditText txt_squadkey = null;
    private Button btn_squadjoin = null;

    /**
     * Copied from the text fields in onClick so the background task never reads views; squadname
     * is also stored locally as NOM_SQUAD after a successful join.
     */
    String squadname = null;
    String squadKey = null;

    /**
     * Empty unless the starting intent carries a CALLER_CLASS extra (SquadJoinWithCodeActivity
     * passes its class name); here it is only logged.
     */
    protected String CALLER_CLASS = "";

    /*********** Activity Methods ***********/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any failure during setup, including a missing view or resource, is caught and shown as
        // an alert instead of ending the activity.
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.squad_join_activity);

            logger.v("<<<<< SquadJoinActivity.onCreate..... login = " + UserSession.getInstance().getLogin());

            // Stored in inherited fields that onClick later passes to ProgressDialog.show.
            this.progressDialogTitle = getString(org.project.trunks.mobile.R.string.msg_progress_dialog_title);
            this.progressDialogMessage = getString(R.string.msg_progress_msg_join);

            if (getIntent() != null && getIntent().getExtras() != null) {
                CALLER_CLASS = StringUtilities.getNString(getIntent().getExtras().getString("CALLER_CLASS"));

                logger.v("<<<<< SquadJoinActivity.onCreate..... CALLER_CLASS = " + CALLER_CLASS);
            }

            // Must run after setContentView, because findViewById only finds views of the layout
            // already set.
            this.referencesComponents();
        } catch (Throwable throwable) {
            logger.e("<<<< SquadJoinActivity.onCreate - ERROR", throwable);

            AlertManager.show(this, "Erreur", throwable.getMessage());
        }
    }

    /**
     * The activity itself is the click listener, so only btn_squad_join reaches onClick.
     */
    protected void referencesComponents() {
        this.txt_squadname = findViewById(R.id.et_squad_name);
        this.txt_squadkey = findViewById(R.id.et_squad_key);

        this.btn_squadjoin = findViewById(R.id.btn_squad_join);
        this.btn_squadjoin.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        try {
            logger.d("<<<<< SquadJoinActivity.onClick...");

            // The name is checked before the key, so when both are empty only the missing-name
            // error appears. The test is an exact match with "", so a value of only spaces passes
            // and is sent.
            if (this.txt_squadname.getText().toString().equals("")) {
                AlertManager.show(this, getString(org.project.trunks.mobile.R.string.lbl_msg_error), getString(R.string.squad_msg_error_no_squad_name));
                return;
            } else if (this.txt_squadkey.getText().toString().equals("")) {
                AlertManager.show(this, getString(org.project.trunks.mobile.R.string.lbl_msg_error), getString(R.string.squad_msg_error_no_key));
                return;
            }

            // Indeterminate dialog that stays up until SquadJoinServiceTask.onPostExecute calls
            // killProgressDialog.
            mProgressDialog = ProgressDialog.show(this, this.progressDialogTitle, this.progressDialogMessage, true);

            squadname = this.txt_squadname.getText().toString();
            squadKey = this.txt_squadkey.getText().toString();

            SquadJoinServiceTask serviceTask = new SquadJoinActivity.SquadJoinServiceTask();
            serviceTask.execute();
        } catch (Throwable t) {
            logger.e("<<<< SquadJoinActivity.onClick - ERROR", t);

            AlertManager.show(this, getString(org.project.trunks.mobile.R.string.msg_error_occurred), t.getMessage());
        }
    }

    /**
     * Builds a DES key from the UTF-8 bytes of the ENCRYPTION_KEY property, encrypts the UTF-8
     * bytes of pwd with the provider's default DES mode and padding, and returns the result as
     * Base64 text. Any failure propagates to the caller, which is doInBackground.
     */
    protected String getEncryptedPwd(String pwd) throws Throwable {
        String rc = null;

        DESKeySpec keySpec;
        // DESKeySpec uses the first 8 bytes and throws if fewer are given. If getProperty returns
        // null, getBytes throws, and the error ends up in the task's throwable.
        keySpec = new DESKeySpec(ApplicationProperties.getProperty("ENCRYPTION_KEY").getBytes("UTF8"));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey key = keyFactory.generateSecret(keySpec);

        byte[] cleartext = pwd.getBytes("UTF8");

        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, key);

        rc = new String(Base64.getEncoder().encode(cipher.doFinal(cleartext)));

        return rc;
    }

    /**
     * Re-applies the localized title, field hints and button label; a Button can be handled as a
     * TextView because it extends it.
     */
    @Override
    public void updateAfterChangeLocale() {
        super.updateAfterChangeLocale();

        TextView tv = findViewById(R.id.activityTitle);
        tv.setText(getString(R.string.squadjoin_title));

        tv = findViewById(R.id.et_squad_name);
        tv.setHint(getString(R.string.squadjoin_squad_name));

        tv = findViewById(R.id.et_squad_key);
        tv.setHint(getString(R.string.squadjoin_squad_key));

        tv = findViewById(R.id.btn_squad_join);
        tv.setText(getString(R.string.squadjoin_squad_join));
    }

    /**
     * Represents an asynchronous task used to join the designated resource.
     */
    private class SquadJoinServiceTask extends AsyncTask<Void, Void, Void> {
        /**
         * Outcome state read by onPostExecute: a non-null squadId means the server accepted the
         * join, and throwable carries the text of the error to show.
         */
        String encryptedPwd = null;
        Throwable throwable = null;

        String squadId = null;

        /**
         * Captured when the task is constructed on the UI thread and used later to get the user id
         * for the USER_SQUAD row.
         */
        UserSession userSession = UserSession.getInstance();

        @Override
        protected Void doInBackground(Void... param) {
            logger.i("<<<< SquadJoinServiceTask.doInBackground...");

            logger.d("<<<<< SquadJoinServiceTask.doInBackground... - call WS...");
            String rc = "";
            try {
                // Inside the try so a key-setup or encryption failure becomes this task's
                // throwable rather than an uncaught error.
                encryptedPwd = getEncryptedPwd(squadKey);

                TRowDTO customParams = new TRowDTO();
                MobileUserSessionManager.getUserSession().addCustomParams(customParams);

                ApiService client = ApiClient.getClient().create(ApiService.class);
                Call<ResponseDTO<String>> call = client.joinSquad(
                        MobileUserSessionManager.getUserSession().getLogin(),
                        MobileUserSessionManager.getUserSession().getId_user(),
                        squadname,
                        encryptedPwd,
                        customParams
                );
                // Blocking network call, which is acceptable only because doInBackground runs off
                // the UI thread.
                Response<ResponseDTO<String>> response = call.execute();
                // Success needs an HTTP 2xx, a body and a status equal to "success" in any letter
                // case.
                if (response.isSuccessful() && response.body() != null
                        && "success".equalsIgnoreCase(response.body().getStatus())) {
                    ResponseDTO responseDTO = response.body();

                    // A message other than null or "OK" counts as a server-side refusal; the
                    // exception is caught below and its text becomes throwable.
                    if (responseDTO.getMessage() != null && !responseDTO.getMessage().toString().equals("OK")) {
                        throw new Exception(responseDTO.getMessage().toString());

                    } else {
                        try {
                            // If data is not a String, the cast fails and is rethrown with the
                            // HTTP status message in angle brackets. A null data value leaves
                            // squadId null.
                            rc = (String) responseDTO.getData();

                            logger.d("<<<< MainActivity.leaveSquad - rc = " + rc);

                            squadId = rc;
                        } catch (Exception e) {
                            logger.e("<<<< MainActivity.leaveSquad - RESPONSE ERROR", e);
                            throw new Exception("<" + response.message() + ">"); //Erreur de réponse du serveur.
                        }
                    }
                } else if (response.body() != null && response.body().getMessage() != null) {
                    logger.e("<<<< MainActivity.leaveSquad - NOT SUCCESSFUL = " + response.body().getMessage());

                    throwable = new Throwable(response.body().getMessage().toString());
                } else {
                    logger.e("<<<< MainActivity.leaveSquad - NOT SUCCESSFUL = " + response);
                }
            } catch (Throwable t) {
                logger.e("<<<< SquadJoinServiceTask.doInBackground - ERROR", t);

                throwable = t;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void vd) {

            //dismiss the progress dialog window
            //hide the progress dialog window
            killProgressDialog();

            try {
                // Four outcomes are possible. With no id and no error, the thrown exception is
                // caught below and shown under the error title. With no id but an error, its
                // message is shown. An empty id gets a fixed message. Any other id is stored
                // locally.
                if (this.squadId == null) {
                    if (throwable == null) {
                        throw new Exception("Communication Error.");
                    } else {
                        AlertManager.show(SquadJoinActivity.this, getString(org.project.trunks.mobile.R.string.lbl_msg_information), throwable.getMessage());
                    }

                } else if (this.squadId.equals("")) {
                    AlertManager.show(SquadJoinActivity.this, getString(org.project.trunks.mobile.R.string.lbl_msg_information), "Erreur ajout du groupe !");
                } else {
                    String ID_SQUAD_JOINED = this.squadId;

                    logger.d("<<<<< SquadJoinActivity.onPostExecute... ID_SQUAD_JOINED " + ID_SQUAD_JOINED);

                    // The database is closed in finally, so it is released whether the inserts
                    // succeed or open() itself throws.
                    ProjectDBManager projectDB = new ProjectDBManager(SquadJoinActivity.this);
                    try {
                        projectDB.open();

                        ContentValues values = new ContentValues();
                        values.put("ID_SQUAD", ID_SQUAD_JOINED);
                        values.put("NOM_SQUAD", squadname);
                        // Each insert has its own try: a failed SQUAD insert is only logged and
                        // the USER_SQUAD insert and session update still run.
                        // setHashDataInformation is reached only after the insert succeeds.
                        try {
                            projectDB.insert("SQUAD", values);
                            projectDB.setHashDataInformation("SQUAD", null);
                        } catch (Throwable t) {
                            logger.w("<<<<< SquadJoinActivity.onPostExecute[INSERT SQUAD] - ERROR " + t.getMessage());
                        }

                        values = new ContentValues();
                        values.put("ID_USER", this.userSession.getId_user());
                        values.put("ID_SQUAD", ID_SQUAD_JOINED);
                        try {
                            projectDB.insert("USER_SQUAD", values);
                            projectDB.setHashDataInformation("USER_SQUAD", null);
                        } catch (Throwable t) {
                            logger.w("<<<<< SquadJoinActivity.onPostExecute[INSERT USER_SQUAD] - ERROR " + t.getMessage());
                        }
                        // Set even when both inserts failed, because their errors are swallowed
                        // above.
                        UserSession.getInstance().setID_SQUAD(ID_SQUAD_JOINED);
                        UserSession.getInstance().showProgressDialogWaiting(SquadJoinActivity.this);

                        // execute returns at once, so the finally block closes projectDB before
                        // the reload has run.
                        InnerAsyncTask task = new InnerAsyncTask();
                        task.execute();
                    } catch (Throwable throwable) {
                        AlertManager.show(SquadJoinActivity.this, "Base de données locales...", "Erreur ajout du groupe !");

                        logger.e("<<<< SquadJoinServiceTask.onPostExecute - ERROR", throwable);
                    } finally {
                        projectDB.close();
                    }
                }
            } catch (Exception e) {
                logger.e("<<<< SquadJoinServiceTask.onPostExecute - ERROR", e);
                AlertManager.show(SquadJoinActivity.this, getString(org.project.trunks.mobile.R.string.lbl_msg_error), e.getMessage());
            }
        }

    }

    /**
     * Runs the full data reload after a join and decides whether the screen closes.
     */
    private class InnerAsyncTask extends AsyncTask<Void, Void, Void> {
        Throwable throwable = null;

        /**
         * Constructor
         */
        public InnerAsyncTask() {
        }

        @Override
        protected Void doInBackground(Void... param) {
            logger.i("<<<< InnerAsyncTask.doInBackground...");

            try {
                // Passed to getData, but its contents are not read afterwards.
                StringBuffer errorWarning = new StringBuffer("");

                DataManager.getInstance().getData(SquadJoinActivity.this, UserSession.getInstance(), errorWarning);

            } catch (GeneralException gEx) {
                logger.w("<<<< InnerAsyncTask.doInBackground - WARN");

                this.throwable = gEx;
            } catch (Throwable t) {
                logger.e("<<<< InnerAsyncTask.doInBackground - ERROR", t);

                this.throwable = t;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void nothing) {
            killProgressDialog();

            try {
                // On error the alert is shown and the activity stays open; only a clean reload
                // finishes it.
                if (this.throwable != null) {
                    showGeneralErrorAlert(this.throwable);
                } else {
                    SquadJoinActivity.this.finish();
                }
            } catch (Throwable throwable) {
                logger.e("<<<< InnerAsyncTask.onPostExecute - ERROR", throwable);
                AlertManager.show(SquadJoinActivity.this, getString(org.project.trunks.mobile.R.string.lbl_msg_information), throwable.getMessage());
            }
        }
    }

}

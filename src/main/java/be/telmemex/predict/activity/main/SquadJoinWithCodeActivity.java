/*
 * Lets the signed-in user join a squad with a single code. onClick requires a non-empty code,
 * shows a progress dialog and starts SquadJoinServiceTask, which sends the code unencrypted to the
 * joinSquadWithCode web service. On a non-empty squad id, the task stores SQUAD and USER_SQUAD
 * rows locally, records the id in UserSession and starts InnerAsyncTask, which reloads data and
 * closes the screen on success. redirectJoinSquad switches to the name-and-key screen,
 * SquadJoinActivity. squadcode is written in onClick before the task starts and read by the task.
 */
package be.telmemex.predict.activity.main;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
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

import org.project.trunks.exceptions.GeneralException;
import org.project.trunks.mobile.activity.GenericActivity;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.ui.AlertManager;
import org.project.trunks.mobile.user.MobileUserSessionManager;
import org.project.trunks.mobile.webservices.api.v1.data.ResponseDTO;
import org.project.trunks.mobile.webservices.client.ApiClient;
import org.project.trunks.webform.dto.TRowDTO;

import retrofit2.Call;
import retrofit2.Response;

public class SquadJoinWithCodeActivity extends GenericActivity implements View.OnClickListener {
    static TLogger logger = new TLogger(SquadJoinWithCodeActivity.class);

    private EditText txt_squadcode = null;
    private Button btn_squadjoin = null;

    /**
     * Read from the field in onClick before the task starts; it is sent to the server and also
     * stored as NOM_SQUAD.
     */
    String squadcode = null;

    /*********** Activity Methods ***********/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any setup failure is shown as an alert instead of ending the activity.
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.squad_join_with_code_activity);

            logger.v("<<<<< SquadJoinWithCodeActivity.onCreate..... login = " + UserSession.getInstance().getLogin());

            // Inherited fields later used by ProgressDialog.show in onClick.
            this.progressDialogTitle = getString(org.project.trunks.mobile.R.string.msg_progress_dialog_title);
            this.progressDialogMessage = getString(R.string.msg_progress_msg_join);

            // Depends on setContentView having run, since the views are looked up in that layout.
            this.referencesComponents();
        } catch (Throwable throwable) {
            logger.e("<<<< SquadJoinWithCodeActivity.onCreate - ERROR", throwable);

            AlertManager.show(this, "Erreur", throwable.getMessage());
        }
    }

    protected void referencesComponents() {
        this.txt_squadcode = findViewById(R.id.et_squad_code);

        this.btn_squadjoin = findViewById(R.id.btn_squad_join);
        this.btn_squadjoin.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        try {
            logger.d("<<<<< SquadJoinWithCodeActivity.onClick...");

            // Read before validation so the same value is checked and later sent; only an exact ""
            // is rejected, so spaces pass.
            this.squadcode = this.txt_squadcode.getText().toString();

            if (this.squadcode.equals("")) {
                AlertManager.show(this, getString(org.project.trunks.mobile.R.string.lbl_msg_error), getString(R.string.squad_msg_error_no_squad_code));
                return;
            }

            // Stays up until SquadJoinServiceTask.onPostExecute calls killProgressDialog.
            mProgressDialog = ProgressDialog.show(this, this.progressDialogTitle, this.progressDialogMessage, true);

            SquadJoinServiceTask serviceTask = new SquadJoinWithCodeActivity.SquadJoinServiceTask();
            serviceTask.execute();
        } catch (Throwable t) {
            logger.e("<<<< SquadJoinActivity.onClick - ERROR", t);

            AlertManager.show(this, getString(org.project.trunks.mobile.R.string.msg_error_occurred), t.getMessage());
        }
    }

    /**
     * Opens SquadJoinActivity with this class name as CALLER_CLASS. finish() removes this screen,
     * so going back from the join screen does not return here.
     */
    public void redirectJoinSquad(View view) {
        Intent joinSquadIntent = new Intent(this, SquadJoinActivity.class);
        joinSquadIntent.putExtra("CALLER_CLASS", getClass().getName());
        startActivityForResult(joinSquadIntent, 0);
        finish();
    }

    /**
     * Re-applies localized title, hints and button label; text1 and text2 receive hints, not text.
     */
    @Override
    public void updateAfterChangeLocale() {
        super.updateAfterChangeLocale();

        TextView tv = findViewById(R.id.activityTitle);
        tv.setText(getString(R.string.squadjoin_title));

        tv = findViewById(R.id.et_squad_code);
        tv.setHint(getString(R.string.squadjoin_squad_code));

        tv = findViewById(R.id.text1);
        tv.setHint(getString(R.string.joingroup_partner_text1));

        tv = findViewById(R.id.text2);
        tv.setHint(getString(R.string.joingroup_partner_text2));

        tv = findViewById(R.id.btn_squad_join);
        tv.setText(getString(R.string.squadjoin_squad_join));
    }

    /**
     * Represents an asynchronous task used to join the designated resource.
     */
    private class SquadJoinServiceTask extends AsyncTask<Void, Void, Void> {
        /**
         * squadId non-null signals an accepted join; throwable holds an error message to show.
         */
        Throwable throwable = null;

        String squadId = null;

        /**
         * Captured on the UI thread at construction; gives the user id for the USER_SQUAD row.
         */
        UserSession userSession = UserSession.getInstance();

        @Override
        protected Void doInBackground(Void... param) {
            logger.d("<<<<< SquadJoinServiceTask.doInBackground... - call WS...");
            String rc = "";

            try {
                TRowDTO customParams = new TRowDTO();
                MobileUserSessionManager.getUserSession().addCustomParams(customParams);

                ApiService client = ApiClient.getClient().create(ApiService.class);
                Call<ResponseDTO<String>> call = client.joinSquadWithCode(
                        MobileUserSessionManager.getUserSession().getLogin(),
                        MobileUserSessionManager.getUserSession().getId_user(),
                        squadcode,
                        customParams
                );
                // Blocking call, allowed because doInBackground runs off the UI thread.
                Response<ResponseDTO<String>> response = call.execute();
                // Unlike the name-and-key screen, a failed call or a status other than "success"
                // is only logged. Both outcome fields stay null, so onPostExecute reports
                // "Communication Error.".
                if (response.isSuccessful() && response.body() != null) {
                    ResponseDTO responseDTO = response.body();

                    if ("success".equalsIgnoreCase(responseDTO.getStatus())) {
                        // A message other than null or "OK" is a refusal; it is caught below and
                        // becomes throwable.
                        if (responseDTO.getMessage() != null && !responseDTO.getMessage().toString().equals("OK")) {
                            throw new Exception(responseDTO.getMessage().toString());
                        }
                        try {
                            // A non-String data value fails the cast and is rethrown with the HTTP
                            // status message; null data leaves squadId null.
                            rc = (String) responseDTO.getData();

                            logger.d("<<<< MainActivity.leaveSquad - rc = " + rc);

                            squadId = rc;
                        } catch(Exception e) {
                            logger.e("<<<< MainActivity.leaveSquad - RESPONSE ERROR", e);
                            throw new Exception("<" + response.message() + ">"); //Erreur de réponse du serveur.
                        }
                    } else {
                        logger.e("<<<< MainActivity.leaveSquad - NOT SUCCESSFUL = " + response.message());
                    }
                } else {
                    logger.e("<<<< MainActivity.leaveSquad - NOT SUCCESSFUL = " + response.message());
                }
            } catch (Throwable t) {
                logger.e("<<<< SquadJoinServiceTask.doInBackground - ERROR", t);

                this.throwable = t;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void vd) {

            //dismiss the progress dialog window
            //hide the progress dialog window
            killProgressDialog();

            try {
                // With no id and no error, the thrown exception is caught below and shown under
                // the error title. With an error, its message is shown. An empty id gets a fixed
                // message. Any other id is stored.
                if (this.squadId == null) {
                    if(throwable == null)
                        throw new Exception("Communication Error.");
                    else
                        AlertManager.show(SquadJoinWithCodeActivity.this, getString(org.project.trunks.mobile.R.string.lbl_msg_information), throwable.getMessage());

                } else if (this.squadId.equals("")) {
                    AlertManager.show(SquadJoinWithCodeActivity.this, getString(org.project.trunks.mobile.R.string.lbl_msg_information), "Erreur ajout du groupe !");
                } else {
                    String ID_SQUAD_JOINED = this.squadId;

                    logger.d("<<<<< SquadJoinActivity.onPostExecute... ID_SQUAD_JOINED " + ID_SQUAD_JOINED);

                    // Closed in finally whether the inserts succeed or open() throws.
                    ProjectDBManager projectDB = new ProjectDBManager(SquadJoinWithCodeActivity.this);
                    try {
                        projectDB.open();

                        ContentValues values = new ContentValues();
                        values.put("ID_SQUAD", ID_SQUAD_JOINED);
                        // The code, not a squad name, is stored as the local squad name.
                        values.put("NOM_SQUAD", squadcode);
                        // Insert failures are only logged, so the user link and session update
                        // still run; setHashDataInformation runs only after a successful insert.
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
                        // Set even if both local inserts failed.
                        UserSession.getInstance().setID_SQUAD(ID_SQUAD_JOINED);
                        UserSession.getInstance().showProgressDialogWaiting(SquadJoinWithCodeActivity.this);

                        // execute returns at once, so projectDB closes before the reload runs.
                        InnerAsyncTask task = new InnerAsyncTask();
                        task.execute();
                    } catch (Throwable throwable) {
                        AlertManager.show(SquadJoinWithCodeActivity.this, "Base de données locales...", "Erreur ajout du groupe !");

                        logger.e("<<<< SquadJoinServiceTask.onPostExecute - ERROR", throwable);
                    } finally {
                        projectDB.close();
                    }
                }
            } catch(Exception e) {
                logger.e("<<<< SquadJoinServiceTask.onPostExecute - ERROR", e);
                AlertManager.show(SquadJoinWithCodeActivity.this, getString(org.project.trunks.mobile.R.string.lbl_msg_error), e.getMessage());
            }
        }

    }

    /**
     * Reloads data after the join and closes the screen only if that succeeds.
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
                // Handed to getData; its contents are not read afterwards.
                StringBuffer errorWarning = new StringBuffer("");

                DataManager.getInstance().getData(SquadJoinWithCodeActivity.this, UserSession.getInstance(), errorWarning);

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
                // An error keeps the activity open behind the alert; success finishes it.
                if (this.throwable != null)
                    showGeneralErrorAlert(this.throwable);
                else {
                    SquadJoinWithCodeActivity.this.finish();
                }
            } catch (Throwable throwable) {
                logger.e("<<<< InnerAsyncTask.onPostExecute - ERROR", throwable);
                AlertManager.show(SquadJoinWithCodeActivity.this, getString(org.project.trunks.mobile.R.string.lbl_msg_information), throwable.getMessage());
            }
        }
    }

}

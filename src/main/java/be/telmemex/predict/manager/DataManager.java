/*
 * Keeps the local database and the server in step through Retrofit calls. sendData uploads the
 * rows of every table marked 'R' in DATA_TO_SEND_STATUS and marks each accepted table 'Y'. getData
 * sends the local reference versions and hashes, then merges the lists the server returns into the
 * local tables. sendData and getData share the isWorking flag, so only one of them runs at a time;
 * a call made while the other is running returns "OK" at once without doing anything. Each of them
 * opens its own ProjectDBManager and closes it in its finally block.
 */
package be.telmemex.predict.manager;

import android.content.Context;

import be.telmemex.predict.connection.ProjectDBManager;
import be.telmemex.predict.user.UserSession;
import be.telmemex.predict.webservices.client.ApiService;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.mobile.activity.GenericActivity;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.user.MobileUserSessionManager;
import org.project.trunks.mobile.util.WsUtilities;
import org.project.trunks.mobile.webservices.api.v1.data.MergeDataDto;
import org.project.trunks.mobile.webservices.api.v1.data.ResponseDTO;
import org.project.trunks.mobile.webservices.client.ApiClient;
import org.project.trunks.mobile.webservices.client.TrunksApiService;
import org.project.trunks.utilities.DateUtil;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.dto.TComplexFormMobileDTO;
import org.project.trunks.webform.dto.TFieldDTO;
import org.project.trunks.webform.dto.TListDTO;
import org.project.trunks.webform.dto.TListMobileDTO;
import org.project.trunks.webform.dto.TRowDTO;

import retrofit2.Call;
import retrofit2.Response;

/**
 * DataManager manages the download ({@link #getData(Context, UserSession, StringBuffer)}) and
 * the send of data ({@link #sendData(Context)})<br>
 * 
 * @className : DataManager
 */
public class DataManager {
	static TLogger logger = new TLogger(DataManager.class);

	// SINGLETON
	static DataManager _instance = null;

	/**
	 * Creates the single instance on the first call; later calls return the same object.
	 */
	public static DataManager getInstance() {
		if (_instance == null) {
			_instance = new DataManager();
		}

		return _instance;
	}

	/**
	 * Set while sendData or getData is running and cleared in their finally blocks. It is checked
	 * and set inside synchronized(this), so two callers cannot both start.
	 */
	boolean isWorking = false;

    public boolean checkConnection() throws Throwable {
        // The request is built only once; each attempt below runs a clone of it.
        Call<ResponseDTO<String>> myCall = ApiClient.getClient().create(ApiService.class).checkConnection();

        // try max 3 times call ws
        for (int i = 1; i <=3; i++) {
            try {
                // a retrofit call can only be executed once, so each try uses a copy
                Response<ResponseDTO<String>> response = myCall.clone().execute();
                // Any 2xx response marks the session connected and ends the check. A non-2xx
                // response throws nothing, so the next attempt follows at once with no pause.
                if (response.isSuccessful()) {
                    MobileUserSessionManager.getUserSession().setConnected(true);
                    return true;
                }
            } catch (Throwable t) {
                logger.w("<<<<< DataManager.checkConnection(call ws) [" + i + "/3] - ERROR = '" + t.getMessage());
                // On the third exception the session is marked disconnected and that same
                // exception is rethrown.
                if (i == 3) {
                    MobileUserSessionManager.getUserSession().setConnected(false);
                    throw t;
                }
                // Waits 15 seconds after each of the first two failures, so up to about 30 seconds
                // pass before the third attempt.
                Thread.sleep(15000);
            }
        }

        // Reached only after three non-2xx responses with no exception thrown; the caller then
        // gets a plain Exception.
        MobileUserSessionManager.getUserSession().setConnected(false);
        throw new Exception();

    }

	/**
	 * Send data from application to server
	 * 
	 * @param context
	 *            = Application
	 * @return sResult (OK, KO or NO_CONNECTION)
	 * @throws Throwable
	 */
	public String sendData(Context context) throws Throwable {

		// Stays "OK" unless some table fails ("KO") or the connection is lost ("NO_CONNECTION").
		String sResult = "OK";

		synchronized(this) {
			// Returns "OK" while another run holds the flag, so the caller cannot tell that
			// nothing was sent.
			if (isWorking) return sResult;
			isWorking = true;
		}

        ProjectDBManager dbManager = new ProjectDBManager(context);

        TrunksApiService apiService;
        apiService = ApiClient.getClient().create(TrunksApiService.class);

        try {

            // get user session from user table
            dbManager.open();

            // Only the first USER_INFO row is used. An empty table ends the run with an exception,
            // which the general catch rethrows.
            ArrayList<HashMap<String, String>> arrayList = dbManager.selectData("USER_INFO", new String[] { "LOGIN", "PWD", "ID_USER" }, "");
            if (arrayList.isEmpty())
                throw new Exception("No user defined in [USER_INFO]");

            String sLogin = arrayList.get(0).get("LOGIN");
            String sPwd = arrayList.get(0).get("PWD");

            TRowDTO rowParams = new TRowDTO();
            // The session's custom parameters are added once and sent with every table's merge
            // request.
            UserSession.getInstance().addCustomParams(rowParams);

            ArrayList<HashMap<String, String>> arrayList_Status = null;
            // get table info to send to server
            synchronized (this) {
                // 'R' marks a table whose local changes still have to be uploaded. Only the table
                // names are read here.
                arrayList_Status = dbManager.selectData("DATA_TO_SEND_STATUS", new String[]{"TABLE_NAME"}, " STATUS = 'R'");
            }
            // With no pending table the loop below is skipped and the result stays "OK".
            if (arrayList_Status.isEmpty())
                logger.d("<<<< DataManager.sendData - nothing to send");

            // for each data stored
            for (HashMap<String, String> hashMap : arrayList_Status) {
                Response<ResponseDTO<String>> response = null;
                // Definition of TListDTO
                TListDTO tListDTO = null;
                String sTableToSend = hashMap.get("TABLE_NAME");

                logger.w("<<<< DataManager.sendData - Send data from [" + sTableToSend + "]...");

                synchronized(this) {
                    try {
                        // Only rows with a non-null SYNC_STATUS are sent.
                        tListDTO = dbManager.getTListFromDB(sTableToSend, " SYNC_STATUS is not null");
                        // A pending table with no such rows makes no call, and its status stays
                        // 'R'.
                        if (tListDTO.getRows().isEmpty()) {
                            logger.d("<<<< DataManager.sendData[" + tListDTO.getId() + "] - no data -> no call");
                        } else {
                            MergeDataDto mergeDataDto = new MergeDataDto();
                            mergeDataDto.setParams(rowParams);
                            mergeDataDto.settListDTO(tListDTO);
                            // The call runs on the calling thread and blocks until the server
                            // answers.
                            response = apiService.mergeData(sLogin, mergeDataDto).execute();
                            logger.d("<<<<  DataManager.sendData(" + tListDTO.getId() + ") - response " + response);

                            // A table counts as sent only with a 2xx response, a body whose status
                            // is "success", and a null message. Only then is its status changed to
                            // 'Y'.
                            if (response.isSuccessful() && response.body() != null) {
                                if ("success".equalsIgnoreCase(response.body().getStatus())) {
                                    // A success body that carries a message is thrown as an error,
                                    // so the table keeps 'R' and the result becomes "KO".
                                    if (response.body().getMessage() != null) {
                                        throw new Exception(response.body().getMessage().toString());
                                    } else {
                                        String sResponse = null;
                                        sResponse = response.body().getMessage();
                                        logger.d("<<<< DataManager.sendData[" + sTableToSend + "] - sResponse = " + sResponse);
                                        // update status to Y
                                        dbManager.updateDataToSendStatus(sTableToSend, "Y");
                                    }
                                } else {
                                    throw new Exception("Status : " + response.body().getStatus());
                                }
                            } else {
                                throw new Exception("HTTP " + response.code() + " " + response.message());
                            }
                        }
                    } catch (Throwable e) {
                        // A failure on one table, other than a lost connection, sets "KO", but the
                        // loop goes on with the next table.
                        if (e instanceof ConnectException) throw e;
                        // Errors other than ConnectException are logged per table. A
                        // ConnectException instead ends the loop, and any remaining tables are not
                        // tried.
                        logger.e("<<<< DataManager.sendData[" + sTableToSend + "] - ERROR", e);
                        sResult = "KO";
                    }
                }
            }
        } catch (ConnectException e) {
            logger.e("<<<< DataManager.sendData - ERROR :" + e.getMessage());
            // A lost connection is turned into a result value instead of an exception.
            sResult = "NO_CONNECTION";
        } catch (Throwable e) {
            logger.e("<<<< DataManager.sendData - ERROR", e);
            // Failures outside the per-table handling, such as reading USER_INFO, reach the
            // caller.
            throw e;
        } finally {
            // Runs on success and on every exception, so a failed run never leaves the guard set.
            isWorking = false;

            dbManager.close();
        }

        return sResult;
	}

	/**
	 * Get REF from server and update the application database
	  @param context = Application (not null)
	  @param user = user for download
	  @param statusMessage = StringBuffer to receive status message 
	  @return String 
	  "OK" (OK)
	          or "W" (some REF returned an error message)
	 * @throws Throwable
	 */
	public String getData(Context context, UserSession user, StringBuffer statusMessage) throws Throwable {
		// Becomes "W" when the server reports an error for any list; all other problems are
		// thrown.
		String sResult = "OK";

		synchronized(this) {
			if (isWorking) return sResult;
			isWorking = true;
		}

        ProjectDBManager dbManager = new ProjectDBManager(context);

        try {
            dbManager.open(false);


            // When this is false, no server call is made and only the last-update time is set
            // below.
            boolean bLoadRef = StringUtilities.stringToBoolean(ApplicationProperties.getProperty("LOAD_REF"), true);
            if (bLoadRef) {
                // Changing the parameter FORCE_RELOAD_REF affects the process getData()
                Response<ResponseDTO<String>> response = null;

                // The request carries the session's custom parameters, then one "<table>_VER"
                // field for each NUMVER_REF row (table SQUAD with version 3 adds SQUAD_VER=3),
                // then one "<table>_HASH" field for each HASH_DATA row.
                TRowDTO rowParams = new TRowDTO();
                user.addCustomParams(rowParams);

				// ajout des dernières versions des REF sur le serveur
				for (TFieldDTO ref_version : dbManager.getRefVersion())
					rowParams.getFields().add(ref_version);

                // An empty hash deletes these four tables' HASH_DATA rows and inserts nothing, so
                // they are never part of the hash fields added next.
                dbManager.setHashDataInformation("USER_SQUAD_CLASSEMENT_WEB_EURO", "");
                dbManager.setHashDataInformation("TOP6", "");
                dbManager.setHashDataInformation("TOP4", "");
                dbManager.setHashDataInformation("TOP2", "");

				// ajout des hashes des REF DOWNLOADED
				for (TFieldDTO hash_data : dbManager.getHashDataInformation()) {
					rowParams.getFields().add(hash_data);
					logger.d("<<<< DataManager.getData - Hash data information : " + hash_data.getValue());
				}

                ApiService apiService = ApiClient.getClient().create(ApiService.class);
                // Login and password come from the UserSession passed in, not from USER_INFO.
                response = apiService.loadREF_zippedAndBase64encodedList(user.getLogin(), user.getPwd(), rowParams).execute();
                logger.d("<<<< DataManager.getData - response " + response);

                if (response.isSuccessful() && response.body() != null) {
                    if ("success".equalsIgnoreCase(response.body().getStatus())) {
                        if (response.body().getMessage() != null) {
                            throw new Exception(response.body().getMessage().toString());
                        } else {
                            try {
                                String sEncoded = response.body().getData();
                                logger.d("<<<< DataManager.getData - sEncoded  = '" + sEncoded + "'");

                                // The data string is decoded and unzipped by WsUtilities.unzip and
                                // cast to the complex form DTO, whose lists are handled one by
                                // one.
                                TComplexFormMobileDTO cFormDTO = (TComplexFormMobileDTO)WsUtilities.unzip(sEncoded);
                                List<TListMobileDTO> lists = cFormDTO.getLists();
                                int nbRef = lists.size();
                                logger.d("<<<< DataManager.getData - Nb REF to treat : " + nbRef);

                                for (int i = 0; i < nbRef; i++) {
                                    TListMobileDTO list = lists.get(i);
                                    logger.d("<<<< DataManager.getData - ref(" + i + ") [loadREF][" + list.getId() + "] list.count = " + list.getRows().size() + " / list.hash = " + list.getHash() + " - " + list.getErrorMessage());

                                    // A list that carries an error message is left untouched, its
                                    // message is added to statusMessage, and the loop moves on to
                                    // the next list.
                                    if (!(StringUtilities.getNString(list.getErrorMessage())).isEmpty()) {
                                        statusMessage.append(list.getErrorMessage()).append("\n");
                                        sResult = "W"; // skipped but continue
                                    } else {
                                        // NUMVER_REF rows are updated by their TBLNAM key, so the
                                        // stored versions match what the server sent for the next
                                        // request.
                                        if (list.getId().equals("NUMVER_REF")) {
                                            dbManager.updateList(list, "TBLNAM");
                                        } else {
                                            // on fait plus la différence entre les TOP2,4,6 et les autres
                                            if ((StringUtilities.getNString(dbManager.selectSingleValue("SELECT STATUS FROM DATA_TO_SEND_STATUS WHERE TABLE_NAME = ?", new String[]{list.getId()}))).equals("R") &&
                                                    !StringUtilities.stringToBoolean(ApplicationProperties.getProperty("FORCE_RELOAD_REF"))) {
                                                // A table with local changes still waiting ('R') is
                                                // not overwritten unless FORCE_RELOAD_REF is true,
                                                // so unsent user data survives a download.
                                                logger.w("<<<< DataManager.getData - DATA STATUS of '" + list.getId() + "' is 'R' => don't update");
                                            } else {
                                                dbManager.synchroList(list);
                                                // The new hash is stored only after synchroList
                                                // returns, so if the merge fails the old hash is
                                                // kept.
                                                dbManager.setHashDataInformation(list.getId(), list.getHash());
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Any Exception while the payload is being handled is replaced by
                                // one carrying only response.message(); the original exception's
                                // text is not part of what is thrown.
                                throw new Exception("Erreur dans la r\u00e9ponse : " + response.message());
                            }
                        }
                    } else {
                        throw new Exception("Erreur dans la r\u00e9ponse : " + response.body().getStatus());
                    }
                } else {
                    throw new Exception("Erreur dans la r\u00e9ponse : " + response.code() + " " + response.message());
                }
            } else {
                logger.w("<<<< DataManager.getData - Don't load referential");
            }

            // This is reached whenever no exception occurred, including when loading is switched
            // off.
            UserSession.getInstance().setLastDataUpdateTime(DateUtil.currentTimeToString(DateUtil.completeFormatter));
        } catch (Throwable e) {
            logger.e("<<<< DataManager.getData - ERROR", e);
            // Every failure is logged and rethrown; the last-update time is not set in that case.
            throw e;
        } finally {
            // Clears the shared guard so that the next sendData or getData can run.
            isWorking = false;

            dbManager.close();
        }

		return sResult;
	}

	/**
	 * Set the last 'synchronisation' date to currentDateTime.
	 *
	 * @param activity
	 * @throws Throwable
	 */
	public void setLastSyncDate(GenericActivity activity) throws Throwable {

		// The same formatted string goes to the database and to the session, so the two always
		// agree.
		String sLastDateTime = DateUtil.completeDateToString(new java.util.Date());

		// db manager
		ProjectDBManager dbManager = new ProjectDBManager(activity);
		// The UPDATE has no WHERE clause, so every USER_INFO row gets the new date.
		dbManager.executeSQL("UPDATE USER_INFO SET DATE_LAST_SYNC = ?", new String[] { sLastDateTime });

		// in session
		UserSession.getInstance().setLastDataUpdateTime(sLastDateTime);
	}
}

package org.project.trunks.mobile.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.zip.GZIPInputStream;

import org.apache.commons.codec.binary.Base64;
import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.user.MobileUserSessionManager;
import org.project.trunks.mobile.webservices.api.v1.data.ResponseDTO;
import org.project.trunks.mobile.webservices.client.ApiClient;
import org.project.trunks.mobile.webservices.client.ApiResponseCallback;
import org.project.trunks.mobile.webservices.client.TrunksApiService;
import org.project.trunks.webform.dto.TListMobileDTO;
import org.project.trunks.webform.dto.TRowDTO;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WsUtilities {

    static TLogger logger = new TLogger(WsUtilities.class);


    public static String getWEB_APP_URL() {
        String url = null;
        url = ApplicationProperties.getProperty("WEB_APP_URL");
        return url;
    }


    /**
     * Fetches list data from the server using Retrofit.
     * This method makes an API call to retrieve list data based on the provided list ID.
     * Upon a successful response, the data is passed to the provided callback function.
     * In case of failure, an error is returned via the callback.
     *
     * @param id_list  The ID of the list to fetch data for.
     * @param callback The callback to handle the response or error.
     * @throws Throwable If an error occurs during the API call.
     */
    public static void getListData(String id_list, ApiResponseCallback<String> callback) throws Throwable {

        logger.d("<<<<  WsUtilities.getListData(" + id_list + ")...");
        // Prepare the request parameters
        TRowDTO trowDTO = new TRowDTO();
        MobileUserSessionManager.getUserSession().addCustomParams(trowDTO);
        // Make the API call on a background thread using Retrofit
        Call<ResponseDTO<String>> apiCall = ApiClient.getClient().create(TrunksApiService.class).getListData_zippedAndBase64encoded(
                id_list,
                MobileUserSessionManager.getUserSession().getId_user(),
                MobileUserSessionManager.getUserSession().getLogin(),
                trowDTO
        );

        // Handle the response asynchronously
        apiCall.enqueue(new Callback<ResponseDTO<String>>() {

            /**
             * Called when the server returns a response.
             * If the response is valid, the callback's onSuccess method is invoked with the response.
             *
             * @param call The Retrofit call object.
             * @param response The response from the server.
             */
            @Override
            public void onResponse(Call<ResponseDTO<String>> call, Response<ResponseDTO<String>> response) {
                if (response.isSuccessful() && response.body() != null && "success".equalsIgnoreCase(response.body().getStatus())) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onError(new Exception("Erreur dans la réponse : " + response.message()));
                }
            }


            /**
             * Called when the API call fails.
             * The callback's onError method is invoked with the throwable representing the error.
             *
             * @param call The Retrofit call object.
             * @param t    The throwable representing the failure.
             */
            @Override
            public void onFailure(Call<ResponseDTO<String>> call, Throwable t) {
                callback.onError(t);
            }
        });
    }


    /**
     * Fetches the list data from a remote server for the given list ID.
     * The response is processed, decoded, and returned as a TListMobileDTO object.
     *
     * @param id_list The ID of the list to be fetched.
     * @return A TListMobileDTO object containing the list data.
     * @throws Throwable If there is an error during the API call or data processing.
     */
    public static TListMobileDTO getListData(String id_list) throws Throwable {

        logger.d("<<<<  WsUtilities.getListData(" + id_list + ")...");

        // Prepare the request parameters
        TRowDTO trowDTO = new TRowDTO();
        MobileUserSessionManager.getUserSession().addCustomParams(trowDTO);
        // Make the API call using Retrofit
        Call<ResponseDTO<String>> api_call = ApiClient.getClient().create(TrunksApiService.class).getListData_zippedAndBase64encoded_sync(
                id_list, MobileUserSessionManager.getUserSession().getId_user(),
                MobileUserSessionManager.getUserSession().getLogin(),
                trowDTO);

        // Synchronous call
        Response<ResponseDTO<String>> response = api_call.execute();
        logger.d("<<<<  WsUtilities.getListData(" + id_list + ") - response " + response);

        // Check if the response is successful
        if (!response.isSuccessful() || response.body() == null || !("success" .equalsIgnoreCase(response.body().getStatus()))) {
            logger.e("<<<<  WsUtilities.getListData(" + id_list + ") - ERROR " + response.message());
            throw new Exception("Erreur dans la réponse : " + response.message());
        } else {
            // Check for an error message from the response
            if (response.body().getMessage() != null && !response.body().getMessage().toString().equals("OK")) {
                throw new Exception(response.body().getMessage().toString());
            }
            try {
                // Retrieve the data and decode it
                String sEncoded = response.body().getData();
                logger.d("<<<<  WsUtilities.getListData(" + id_list + ") - sEncoded  = '" + sEncoded + "'");
                TListMobileDTO tListMobileDTO = (TListMobileDTO) unzip(sEncoded);
                return tListMobileDTO;
            } catch (Exception e1) {
                throw new Exception("Erreur dans la réponse : " + response.message());
            }
        }
    }


    /**
     * Decodes a Base64 encoded string, decompresses it using GZIP, and returns the object.
     *
     * @param sEncoded The Base64 encoded string.
     * @return The decompressed object.
     * @throws Exception If there is an error during decoding or decompression.
     */
    public static Object unzip(String sEncoded) throws Exception {
        // Decode the Base64 string to byte array
        byte[] byteArray = Base64.decodeBase64(sEncoded.getBytes());
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArray);
        try (GZIPInputStream gZipInputStream = new GZIPInputStream(byteArrayInputStream);
             ObjectInputStream objectInputStream = new ObjectInputStream(gZipInputStream) {
                 // only the DTO classes that the server sends and the java.lang / java.util types they hold
                 @Override
                 protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                     if (!desc.getName().matches("org\\.project\\.trunks\\.webform\\.dto\\.\\w+|java\\.lang\\.\\w+|java\\.util\\.[\\w$]+"))
                         throw new InvalidClassException(desc.getName(), "class not allowed in a server response");
                     return super.resolveClass(desc);
                 }
             }) {

            // Read the object from the decompressed stream
            return objectInputStream.readObject();
        }
    }
}

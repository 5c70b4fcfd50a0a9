package org.project.trunks.mobile.webservices.client;

import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.util.WsUtilities;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Shared Retrofit client of the web services, with JSON bodies read and written by Jackson.
 */
public class ApiClient {

    static TLogger logger = new TLogger(ApiClient.class);

    private static Retrofit retrofit = null;
    private static String baseUrl = null;

    /**
     * Returns the client for the current WEB_APP_URL (which must end with '/'). The client is
     * built again whenever that URL has changed since the last call.
     *
     * @return The Retrofit client.
     */
    public static synchronized Retrofit getClient() {
        String url = WsUtilities.getWEB_APP_URL();
        if (retrofit == null || !url.equals(baseUrl)) {
            logger.d("<<<<  ApiClient.getClient - base URL = '" + url + "'");
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(JacksonConverterFactory.create())
                    .build();
            baseUrl = url;
        }
        return retrofit;
    }
}

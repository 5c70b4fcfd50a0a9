package org.project.trunks.mobile.webservices.client;

import org.project.trunks.mobile.webservices.api.v1.data.ResponseDTO;

/**
 * This interface defines the callback methods for API responses.
 * The implementing class should handle both success and error cases
 * of the API call.
 *
 * @param <T> The type of the response data.
 */
public interface ApiResponseCallback<T> {

    /**
     * Called when the API call is successful.
     * This method is invoked with the successful response data.
     *
     * @param response The response data from the API, wrapped in the ResponseDTO.
     */
    void onSuccess(ResponseDTO<T> response);

    /**
     * Called when the API call fails.
     * This method is invoked with the throwable representing the error.
     *
     * @param throwable The error or exception that occurred during the API call.
     */
    void onError(Throwable throwable);
}

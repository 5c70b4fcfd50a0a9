/*
 * Declares the Retrofit endpoints of the mobile webform server. Each method sends a POST with its
 * identifiers as query parameters and, where present, a DTO as the request body. Each returns a
 * Call whose result is wrapped in ResponseDTO.
 */
package org.project.trunks.mobile.webservices.client;

import org.project.trunks.mobile.webservices.api.v1.data.MergeDataDto;
import org.project.trunks.mobile.webservices.api.v1.data.ResponseDTO;
import org.project.trunks.webform.dto.TListMobileDTO;
import org.project.trunks.webform.dto.TRowDTO;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface TrunksApiService {

    @POST("trunks/mobile/webform/getListData")
    Call<ResponseDTO<TListMobileDTO>> getListData(
            @Query("id_list") String id_list,
            @Query("id_user") String id_user,
            @Query("login") String login,
            @Body TRowDTO params);


    @POST("trunks/mobile/webform/getListData_zippedAndBase64encoded")
    Call<ResponseDTO<String>> getListData_zippedAndBase64encoded(
            @Query("id_list") String id_list,
            @Query("id_user") String id_user,
            @Query("login") String login,
            @Body TRowDTO params);

    /**
     * Same endpoint as the method above. WsUtilities runs this one with execute and the other with
     * enqueue, then decodes the returned string with WsUtilities.unzip.
     */
    @POST("trunks/mobile/webform/getListData_zippedAndBase64encoded")
    Call<ResponseDTO<String>> getListData_zippedAndBase64encoded_sync(
            @Query("id_list") String id_list,
            @Query("id_user") String id_user,
            @Query("login") String login,
            @Body TRowDTO params);


    /**
     * Sends the list and its parameters together in one MergeDataDto body.
     */
    @POST("trunks/mobile/webform/mergeData")
    Call<ResponseDTO<String>> mergeData(
            @Query("login") String login,
            @Body MergeDataDto mergeDataDto);
}

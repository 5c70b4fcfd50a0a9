/*
 * Declares the prediction web service's HTTP endpoints as a Retrofit interface. Retrofit builds
 * the implementation, and each method returns a Call that sends nothing until it is executed or
 * enqueued. Relative paths resolve against the Retrofit base URL, and every reply comes wrapped in
 * a ResponseDTO. Query arguments go into the URL, while the @Body object is serialized by the
 * Retrofit instance's converter.
 */
package be.telmemex.predict.webservices.client;

import be.telmemex.predict.webservices.api.v1.data.ParticipantDto;
import be.telmemex.predict.webservices.login.LoginDto;
import be.telmemex.predict.webservices.login.UserSessionDto;

import org.project.trunks.mobile.webservices.api.v1.data.ResponseDTO;
import org.project.trunks.webform.dto.TRowDTO;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {

    @GET("api/v1/predict/checkConnection")
    Call<ResponseDTO<String>> checkConnection();

    @POST("login")
    Call<ResponseDTO<UserSessionDto>> login(@Body LoginDto loginDto);

    /**
     * Login and password travel as URL query parameters rather than in the body; the row object
     * alone forms the request body.
     */
    @POST("api/v1/predict/loadREF_zippedAndBase64encodedList")
    Call<ResponseDTO<String>> loadREF_zippedAndBase64encodedList(
            @Query("login") String login,
            @Query("pwd") String pwd,
            @Body TRowDTO row // Corps de la requÃªte
    );

    @POST("api/v1/predict/updateUserInfo_p")
    Call<ResponseDTO<String>> updateUserInfo_p(@Body ParticipantDto row);


    /**
     * Retrofit leaves a null query argument out of the URL, so each squad field may be absent
     * while the row is still sent as the body.
     */
    @POST("api/v1/predict/createSquad")
    Call<ResponseDTO<String>> createSquad(
            @Query("login") String login,
            @Query("id_user") String id_user,
            @Query("email") String email,
            @Query("squad_name") String squadName,
            @Query("squad_key") String squadKey,
            @Query("squad_recomp") String squadRecomp,
            @Body TRowDTO row
    );

    @POST("api/v1/predict/joinSquad")
    Call<ResponseDTO<String>> joinSquad(
            @Query("login") String login,
            @Query("id_user") String id_user,
            @Query("squad_name") String squadName,
            @Query("squad_key") String squadKey,
            @Body TRowDTO row
    );

    /**
     * Identifies the squad by one code instead of the name-and-key pair that joinSquad takes.
     */
    @POST("api/v1/predict/joinSquadWithCode")
    Call<ResponseDTO<String>> joinSquadWithCode(
            @Query("login") String login,
            @Query("id_user") String id_user,
            @Query("squad_code") String squadCode,
            @Body TRowDTO row
    );

    @POST("api/v1/predict/leaveSquad")
    Call<ResponseDTO<String>> leaveSquad(
            @Query("login") String login,
            @Query("id_user") String id_user,
            @Query("id_squad") String id_squad,
            @Body TRowDTO partRowDto
    );

    @POST("api/v1/predict/addParticipant")
    Call<ResponseDTO<String>> addParticipant(@Body ParticipantDto row);

}

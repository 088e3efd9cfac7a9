/*
 * Declares the Retrofit calls, both posting to rest_api.php relative to the client's base URL, and
 * the Type tags that callers pass with each call so callbacks can tell the responses apart.
 */
package api;

import api.model.ApiRequest;
import api.model.ApiResponse;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ApiInterface {

    enum Type {
        ADD_COMPLAINT,
        GET_COMPLAINTS,
        GET_REASON_OF_COMPLAINT_SELECTION,
        GET_RESOLUTION_TO_COMPLAINT_SELECTION,
        GET_ASSIGNED_TICKETS,
        REGISTER_USER,
        GET_COUNTIES,
        GET_POLLING_SITE
    }

    /**
     * postOld sends string pairs as a JSON body with explicit headers and an Authorization header,
     * while post sends an ApiRequest and sets no headers here.
     */
    @Headers({"Content-Type: application/json;charset=utf-8","X-Requested-With: XMLHttpRequest"})
    @POST("rest_api.php")
    Call<ApiResponse> postOld(@Header("Authorization") String authHeader,@Body HashMap<String,String> postParams);

    @POST("rest_api.php")
    Call<ApiResponse> post(@Body ApiRequest postParams);
}

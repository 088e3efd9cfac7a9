package api;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Error utility class that parses the API response error
 * JSON into the ApiError object
 */

class ErrorUtils {
    /**
     * Get ApiError object from Retrofit error response
     * @param response non-successful response from the API
     * @return parsed ApiError
     */
    static ApiError parseError(Response<?> response) {
        // Uses the shared client's converter, so error bodies are read with the same JSON setup as
        // normal responses.
        Retrofit retrofit = ApiClient.getRetrofit();

        Converter<ResponseBody, ApiError> converter =
                retrofit.responseBodyConverter(ApiError.class, new Annotation[0]);

        ApiError apiError;

        // An unreadable body yields an ApiError holding only the exception, and its getError() is
        // then null.
        try {
            apiError = converter.convert(response.errorBody());
        } catch (IOException e) {
            return new ApiError(e);
        }

        return apiError;
    }
}

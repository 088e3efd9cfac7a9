/*
 * Builds one Retrofit client for a fixed base URL with Gson conversion, and runs calls through it
 * asynchronously. run enqueues a call and reposts every outcome through a main-looper Handler, so
 * the ApiCallBack's methods always run on the UI thread. Each is given the caller's enum, so one
 * callback can tell several requests apart.
 */
package api;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one Retrofit instance and runs its calls. Every answer is handed to the ApiCallBack
 * on the main thread, tagged with the type the caller passed.
 */
public class ApiClient {

    private static final String BASE_URL = "https://service.example/rest/";
    private static Retrofit retrofit = null;

    public static Retrofit getRetrofit() {
        // Built on first use and kept in the static field, so every later caller shares the same
        // client.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    /**
     * Enqueues the call. A successful response goes to onSuccess; an unsuccessful one to onError
     * with the parsed error's message, or the exception when its body could not be read; a
     * failure to onError with its throwable.
     */
    public static void run(Call call, final Enum type, final ApiCallBack apiCallBack) {
        // Made here, on the calling thread, but bound to the main looper, so posts reach the UI
        // thread whichever thread Retrofit answers on.
        final Handler handler = new Handler(Looper.getMainLooper());
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, final Response response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // isSuccessful covers codes 200 to 299; any other code goes down the error
                        // path.
                        if (response.isSuccessful()) {
                            apiCallBack.onSuccess(type, response);
                        } else {
                            ApiError apiError = ErrorUtils.parseError(response);
                            if (apiError.getError() != null) {
                                apiCallBack.onError(type, new Throwable(apiError.getError().getLocalizeMessage()));
                            } else {
                                apiCallBack.onError(type, apiError.getException());
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, final Throwable t) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        apiCallBack.onError(type, t);
                    }
                });
            }
        });
    }
}

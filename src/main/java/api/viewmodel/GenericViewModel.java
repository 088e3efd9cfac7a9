package api.viewmodel;

import api.ApiCallBack;
import api.ApiClient;
import api.ApiInterface;
import api.model.ApiResponse;

import retrofit2.Call;
import retrofit2.Response;

public class GenericViewModel implements ApiCallBack{

    private CallBack callBack;

    public GenericViewModel(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Success callBack for ApiClient with type identifier
     */
    @Override
    public void onSuccess(Enum callType, Response response) {

        // Any ApiInterface.Type passes, and another enum becomes an error. The body is cast to
        // ApiResponse, so the call must be declared to return one.
        if (callType instanceof ApiInterface.Type) {
            callBack.onSuccess(callType,(ApiResponse) response.body());
        } else {
            callBack.onError(callType,new Throwable("Uncaught API Response!"));
        }

    }

    /**
     * Error callback for ApiClient
     */
    @Override
    public void onError(Enum callType, Throwable error) {
        callBack.onError(callType, error);
    }

    /**
     * Gets data from the asynchronous ApiClient.run using interface
     */
    @Override
    public void getData(Call call, Enum type) {
        // Passes itself as the ApiCallBack, so results are filtered in onSuccess before reaching
        // callBack.
        ApiClient.run(call, type, this);
    }

    public interface CallBack {

        /**
         * Success callBack for ApiClient with type identifier
         */
        void onSuccess(Enum callType, ApiResponse apiResponse);

        /**
         * Error callback for ApiClient
         */
        void onError(Enum callType, Throwable error);
    }

}

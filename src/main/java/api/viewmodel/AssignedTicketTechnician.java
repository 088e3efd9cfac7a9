package api.viewmodel;

import api.ApiCallBack;
import api.ApiClient;
import api.ApiInterface;
import api.model.ApiResponse;

import retrofit2.Call;
import retrofit2.Response;

public class AssignedTicketTechnician implements ApiCallBack{

    private CallBack callBack;

    public AssignedTicketTechnician(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Success callBack for ApiClient with type identifier
     */
    @Override
    public void onSuccess(Enum callType, Response response) {

        // Only GET_ASSIGNED_TICKETS is accepted. A success for any other type reaches the caller
        // as an error rather than being dropped.
        if (callType == ApiInterface.Type.GET_ASSIGNED_TICKETS) {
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
        // Passes itself as the ApiCallBack, so the result arrives at onSuccess or onError here
        // before reaching callBack.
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

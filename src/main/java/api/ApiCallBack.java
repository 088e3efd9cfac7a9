package api;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Api callback interface implemented by the view models
 */
public interface ApiCallBack {
    /**
     * type tags the request so one callback can tell several calls apart.
     */
    void getData(Call call, Enum type);

    void onError(Enum callType, Throwable error);

    void onSuccess(Enum callType, Response response);
}

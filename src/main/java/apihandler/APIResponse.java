/*
 * Receives a parsed 200 answer together with its request's tag; GetAPIAsyncTask ignores the return
 * value.
 */
package apihandler;

import java.util.ArrayList;
import java.util.HashMap;

public interface APIResponse {
    public ArrayList<HashMap<String,String>> receivedAPIResponse(int responseCode,ArrayList<HashMap<String, String>> responseArrayListMap, String apiTag);
}

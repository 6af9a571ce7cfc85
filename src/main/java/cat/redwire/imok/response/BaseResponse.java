/*
 * Common response root read by Gson; result defaults to false when the key is absent.
 */
package cat.redwire.imok.response;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {

    @SerializedName("result")
    private boolean result;

    public boolean getResult(){
        return this.result;
    }

}

/*
 * The result hooks for doGet and doPost; they run on OkHttp's worker thread.
 */
package sdk.pay;

import java.io.IOException;

import okhttp3.Response;

interface ResponseCallback {
    void onFailure();

    /**
     * It may throw IOException while reading the body, and the OkHttp Callback that calls it
     * passes that on.
     */
    void onResponse(Response response)throws IOException;
}

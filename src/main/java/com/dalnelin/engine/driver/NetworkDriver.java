/*
 * Runs HTTP requests for the native engine on a Volley queue and hands the outcomes back by
 * request id. getRequest and telemetryPostRequest each give their request a 10-second timeout and
 * no retries. Each also passes this driver to the request or its listeners, through which
 * handleErrorResponse and the native setResponsePayload can be reached. Errors go to the engine as
 * a NETWORK_ERROR_RESPONSE message built natively from the id, status and body, and the static
 * block loads engine-core, which the native methods need.
 */
package com.dalnelin.engine.driver;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dalnelin.engine.Logger;
import com.dalnelin.engine.event.EventController;
import com.dalnelin.engine.event.EventType;

import java.util.concurrent.TimeUnit;

public class NetworkDriver {

    private RequestQueue requestQueue;
    EventController eventController;

    private static final int TIMEOUT_SECONDS = 10;
    private static final int MAX_RETRIES = 0;

    public NetworkDriver(Context context, EventController eventController) {
        requestQueue = Volley.newRequestQueue(context);
        this.eventController = eventController;

    }

    final void handleErrorResponse(final long requestId, VolleyError error) {
        String errorMessage = "Unknown network error";
        // When Volley supplies no response, -1 and the default text are sent. Otherwise the status
        // is sent, along with the body if there is one, decoded with the platform default charset;
        // for example, a 404 with body "not found" sends (requestId, 404, "not found").
        int statusCode = -1;

        NetworkResponse response = error.networkResponse;
        if (response != null) {
            statusCode = response.statusCode;
            if (response.data != null) {
                String message = new String(response.data);
                errorMessage = message;
            }
        }

        long errorMessageHandle = getResponseErrorMessageHandle(requestId, statusCode, errorMessage);
        eventController.sendNativeMessage(EventType.NETWORK_ERROR_RESPONSE.getValue(), errorMessageHandle);
        Logger.info("NetworkDriver", "NetworkDriver: network error response send.");
    }

    private native long getResponseErrorMessageHandle(long requestId, int responseStatusCode, String responseErrorMessage);

    final native void setResponsePayload(long requestId, byte[] bodyBytes, int bodyBytesLength, int responseStatusCode);

    static {
        System.loadLibrary("engine-core");
    }

    public void getRequest(String url, final int responseStatusCode, final long requestId) {

        final GetRequest request = new GetRequest(this, url, responseStatusCode, requestId);

        // The timeout is 10,000 ms and MAX_RETRIES is 0, so each request is tried only once.
        request.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(TIMEOUT_SECONDS),
                MAX_RETRIES, 
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(request);
    }

    public void telemetryPostRequest(String url, String urlParams, byte[] requestBytes, final int responseStatusCode, final long requestId) {

        TelemetryPostRequest request = new TelemetryPostRequest(url, urlParams, requestBytes,
                new TelemetryResponseListener(this, requestId, responseStatusCode),
                new TelemetryErrorListener(this, requestId));

        request.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(TIMEOUT_SECONDS),
                MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        Logger.info("NetworkDriver", "Telemetry timeout: " + request.getTimeoutMs());
        requestQueue.add(request);
    }
}

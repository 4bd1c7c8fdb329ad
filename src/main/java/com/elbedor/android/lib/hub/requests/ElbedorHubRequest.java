/*
 * A Volley request that builds its URL from the hub's base URL for the service plus the path and
 * optional query parameters, sends the subclass's @Expose fields as its JSON body, and parses the
 * reply into responseClass with the shared Gson. For authenticated calls, getHeaders fetches an
 * access token on each attempt and records it in sentToken; when the hub answers with an auth
 * failure, the retry policy asks the hub once to refresh that token and lets Volley send the
 * request again, which makes getHeaders pick up the new token. Replies go to the listener on the
 * usual Volley path, or are returned directly by perform.
 */
package com.elbedor.android.lib.hub.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.elbedor.android.lib.hub.ElbedorHub;
import com.elbedor.android.lib.hub.responses.ElbedorHubResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * A call to the hub. The request object itself, its @Expose fields, is the JSON body; the reply is
 * parsed into responseClass. The flags: tokenRequest (the subclass sets its own Authorization),
 * authenticated (sends the access token, refreshed once when the hub refuses it) and shouldCache.
 */
public abstract class ElbedorHubRequest<T> extends Request<T> {

    protected static final Gson gson = new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
            .create();

    protected ElbedorHub hub = ElbedorHub.getInstance();

    private final ElbedorHub.Service service;
    private final String path;
    private final Class<T> responseClass;
    private final Response.Listener<T> listener;
    private final boolean authenticated;
    /**
     * The token put in the last Authorization header, handed to refreshAccessToken so the refresh
     * concerns the token that was actually refused.
     */
    private String sentToken;

    public ElbedorHubRequest(int method, String path, Class<T> responseClass, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // The short form means: not a token call, authenticated, and not cached.
        this(method, path, responseClass, listener, errorListener, false, true, false);
    }

    public ElbedorHubRequest(int method, String path, Class<T> responseClass, Response.Listener<T> listener, Response.ErrorListener errorListener,
                             boolean tokenRequest, boolean authenticated, boolean shouldCache) {
        this(ElbedorHub.Service.DEFAULT, method, path, responseClass, listener, errorListener, tokenRequest, authenticated, shouldCache);
    }

    public ElbedorHubRequest(ElbedorHub.Service service, int method, String path, Class<T> responseClass, Response.Listener<T> listener,
                             Response.ErrorListener errorListener, boolean tokenRequest, boolean authenticated, boolean shouldCache) {
        super(method, path, errorListener);
        this.service = service;
        this.path = path;
        this.responseClass = responseClass;
        this.listener = listener;
        // A token request never sends a bearer token, even when authenticated is passed as true.
        this.authenticated = authenticated && !tokenRequest;
        setShouldCache(shouldCache);
        setRetryPolicy(new DefaultRetryPolicy() {
            // One flag per request, so the token refresh happens at most once however many
            // attempts follow.
            private boolean refreshed;

            @Override
            public void retry(VolleyError error) throws VolleyError {
                // Errors other than auth failures take Volley's normal retry count and backoff.
                if (!(error instanceof AuthFailureError)) {
                    super.retry(error);
                    return;
                }
                if (!ElbedorHubRequest.this.authenticated || refreshed) {
                    throw error;
                }
                refreshed = true;
                // Returning normally tells Volley to try again; a null from the refresh ends the
                // request with the original error.
                if (hub.refreshAccessToken(sentToken) == null) {
                    throw error;
                }
            }
        });
    }

    /** Query parameters appended to the path; null for none. */
    protected Map<String, String> getGetParams() {
        return null;
    }

    @Override
    public String getUrl() {
        StringBuilder url = new StringBuilder(hub.getBaseUrl(service)).append(path);
        Map<String, String> params = getGetParams();
        if (params != null) {
            // Worked example: path "user/features?sinceTimestamp=5" with params {a=1, b=2} gives
            // base + "user/features?sinceTimestamp=5&a=1&b=2"; without a '?' in the path, the
            // first separator is '?'. Keys and values are appended as given.
            char separator = path.contains("?") ? '&' : '?';
            for (Map.Entry<String, String> param : params.entrySet()) {
                url.append(separator).append(param.getKey()).append('=').append(param.getValue());
                separator = '&';
            }
        }
        return url.toString();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        addAuthorizationHeader(headers);
        return headers;
    }

    protected void addAuthorizationHeader(Map<String, String> headers) throws AuthFailureError {
        if (authenticated) {
            // Called for every attempt, so a retry after a refresh sends the new token.
            sentToken = hub.getOrFetchAccessToken();
            if (sentToken == null) {
                throw new AuthFailureError("No access token");
            }
            headers.put("Authorization", "Bearer " + sentToken);
        }
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Serializes the request object itself, so only the fields a subclass marks @Expose end up
        // in the body; under Gson's default settings, null fields are left out.
        return gson.toJson(this).getBytes(Charset.forName("UTF-8"));
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, with UTF-8 when it names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            T result = gson.fromJson(json, responseClass);
            // Replies that extend ElbedorHubResponse get their post-parse hook with the same Gson
            // that filled them.
            if (result instanceof ElbedorHubResponse) {
                ((ElbedorHubResponse) result).postProcessParsing(gson);
            }
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    /** Runs this call on the calling thread, which must not be the main thread. */
    public T perform(Network network) throws VolleyError {
        // The listeners are not called on this path; the parsed result is returned, or the error
        // is thrown to the caller.
        Response<T> response = parseNetworkResponse(network.performRequest(this));
        if (!response.isSuccess()) {
            throw response.error;
        }
        return response.result;
    }
}

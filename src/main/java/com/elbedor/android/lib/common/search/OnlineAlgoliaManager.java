/*
 * Sends requests to the online search index over HttpURLConnection on a shared cached thread pool,
 * so callers never block on the network themselves. Single objects are fetched by unique id and
 * delivered through an OnlineAlgoliaGetObjectFuture. Searches POST their JSON parameters and
 * return a Future of the parsed answer. Every request's URL goes through ElbedorHub.serverUrl
 * before it is opened, and each connection is disconnected when its request ends.
 */
package com.elbedor.android.lib.common.search;

import com.elbedor.android.lib.common.helpers.concurrency.NamedThreadFactory;
import com.elbedor.android.lib.common.search.online.OnlineAlgoliaGetObjectFuture;
import com.elbedor.android.lib.hub.ElbedorHub;
import com.elbedor.android.lib.model.mapobject.onlinealgolia.OnlineAlgoliaMapObject;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;

/**
 * Client of the online search index: fetches single places by unique id and searches it for a page
 * of hits, off the calling thread.
 */
public class OnlineAlgoliaManager {
    /** The index's objects by id; ElbedorHub.serverUrl points the host at the stand-in server when set. */
    private static final String URL_OBJECTS = "https://search.example/1/indexes/pois/";
    /**
     * Searches go to the query path below the same index path that object fetches use.
     */
    private static final String URL_QUERY = URL_OBJECTS + "query";

    private static OnlineAlgoliaManager instance;
    /**
     * A cached pool starts a thread per concurrent request and reuses idle ones; the factory names
     * each thread from the pattern online-search-%1$d.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new NamedThreadFactory("online-search-%1$d"));

    /**
     * Created lazily on the first call; synchronized so two threads can't create two instances,
     * each with its own pool.
     */
    public static synchronized OnlineAlgoliaManager getInstance() {
        if (instance == null) instance = new OnlineAlgoliaManager();
        return instance;
    }

    /** Completes the future with the place's JSON, or with the failure. */
    public void getOnlineAlgoliaObject(final long uniqueId, final OnlineAlgoliaGetObjectFuture future) {
        executor.execute(() -> {
            HttpURLConnection con = null;
            try {
                con = (HttpURLConnection) new URL(ElbedorHub.serverUrl(URL_OBJECTS + uniqueId)).openConnection();
                // Integer division keeps only the status class: 404 gives 4, so any non-2xx answer
                // becomes an IOException and reaches the future.
                if (con.getResponseCode() / 100 != 2) throw new IOException("HTTP " + con.getResponseCode() + " for place " + uniqueId);
                try (InputStream in = con.getInputStream()) {
                    future.set(new OnlineAlgoliaMapObject(IOUtils.toString(in, "UTF-8")));
                }
            } catch (Exception e) {
                // Every failure (connection, status or reading) completes the future
                // exceptionally, so a caller waiting on get() gets an ExecutionException instead
                // of waiting forever.
                future.setException(e);
            } finally {
                if (con != null) con.disconnect();
            }
        });
    }

    /** One page of hits for the search parameters; the answer holds hits, nbHits and nbPages. */
    public Future<JSONObject> search(final JSONObject params) {
        // submit wraps the callable, so an IOException or JSON error thrown inside surfaces as an
        // ExecutionException from get(), and cancel(true) interrupts the worker.
        return executor.submit(() -> {
            final HttpURLConnection con = (HttpURLConnection) new URL(ElbedorHub.serverUrl(URL_QUERY)).openConnection();
            try {
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = con.getOutputStream()) {
                    out.write(params.toString().getBytes("UTF-8"));
                }
                if (con.getResponseCode() / 100 != 2) throw new IOException("HTTP " + con.getResponseCode() + " for search");
                try (InputStream in = con.getInputStream()) {
                    return new JSONObject(IOUtils.toString(in, "UTF-8"));
                }
            } finally {
                // Runs after the body is read and also on any failure, releasing the connection
                // either way.
                con.disconnect();
            }
        });
    }
}

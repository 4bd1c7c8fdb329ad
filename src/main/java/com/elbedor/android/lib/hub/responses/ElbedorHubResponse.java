/*
 * Forms the base of the reply classes that ElbedorHubRequest parses; after parsing it calls
 * postProcessParsing on any reply of this type.
 */
package com.elbedor.android.lib.hub.responses;

import com.google.gson.Gson;

/**
 * Base of the hub's JSON replies. The hooks do nothing unless a reply overrides them.
 */
public class ElbedorHubResponse {

    public ElbedorHubResponse() {
    }

    /** Runs after Gson has filled the fields, with the same Gson. */
    public void postProcessParsing(Gson gson) {
    }

    /** Joins another reply of the same kind into this one. */
    public void mergeWith(ElbedorHubResponse other) {
    }
}

/*
 * Callback pair for a raw JSON reply or a failed request.
 */
package com.syvavik.freenet.network;

import org.json.JSONObject;

interface NetworkResponseBlock {
    void success(JSONObject response);
    void failure();
}

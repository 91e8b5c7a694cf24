/*
 * Callback for the country request: success with parsed countries, or failure.
 */
package com.syvavik.freenet.network;

import com.syvavik.freenet.models.Country;

import java.util.ArrayList;

public interface CountryResponseBlock {
    void success(ArrayList<Country> countries);

    void failure();
}

/*
 * Wraps the station server's API for the app. Each public request method builds query parameters
 * around an action name, sends an asynchronous GET through one shared AsyncHttpClient, and reports
 * back through a CountryResponseBlock, StationResponseBlock or PhoneResponseBlock. Replies are
 * read from their data array, saved into Realm in one transaction, and for stations merged with
 * local favorite and play state through Station.local before saving. Countries are fetched only
 * while Realm holds none, favorites come from Realm alone, and fetchAll answers from Realm before
 * the server replies. getPopular and getLocalPhoneNumber first run ExternalIP in the background
 * and send the address it finds.
 */
package com.syvavik.freenet.network;

import android.os.AsyncTask;
import android.util.Log;

import com.syvavik.freenet.models.Country;
import com.syvavik.freenet.models.Station;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Singleton pattern for easy access
public class FreenetRestClient {

    /**
     * Created eagerly when the class loads, so every caller shares one instance and one
     * AsyncHttpClient.
     */
    private static FreenetRestClient singleton = new FreenetRestClient( );

    /* Static 'instance' method */
    public static FreenetRestClient getInstance( ) {
        return singleton;
    }


    private String oauthToken = "";
    private AsyncHttpClient client;

    private FreenetRestClient() {
        client = new AsyncHttpClient();
    }

    /**
     * Answers from Realm whenever at least one country is stored; only an empty table triggers a
     * request, so this method never refreshes countries that are already saved.
     */
    public void getCountries(final CountryResponseBlock blockResponse) {
        String url = "http://stations.example/app.php";
        RequestParams params = new RequestParams();
        params.put("user", "YOUR_API_USER");
        params.put("key", "YOUR_API_KEY");
        params.put("action", "get_countries");
        // This instance is captured by the response handler and used inside its callback, and
        // Realm instances are tied to their thread, so the handler must run on the thread that
        // called this method.
        final Realm realm = Realm.getDefaultInstance();
        if (realm.where(Country.class).count() <= 0) {
            client.get(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    ArrayList<Country> countries = new ArrayList<>();

                    try {
                        // A reply without a data array fails the whole call before any transaction
                        // starts.
                        JSONArray countriesJSON = response.getJSONArray("data");

                        // All records of one reply are written in a single transaction that is
                        // committed after the loop.
                        realm.beginTransaction();
                        for (int i = 0; i < countriesJSON.length(); i++) {
                            // A bad entry only skips itself; e.g. with three entries where the
                            // second lacks a field, the first and third are saved and returned.
                            try {
                                JSONObject countryJSON = countriesJSON.getJSONObject(i);
                                Country country = Country.createFromJson(countryJSON);
                                realm.copyToRealmOrUpdate(country);
                                countries.add(country);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        realm.commitTransaction();
                    } catch (JSONException e) {
                        blockResponse.failure();
                        return;
                    }
                    blockResponse.success(countries);
                }

                // The library calls this form when the failure body is not JSON, and the next form
                // when it is; both report failure.
                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                    blockResponse.failure();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject res) {
                    blockResponse.failure();
                }
            });
        } else {
            // Copies the Realm results into an ArrayList so callers get the same type as on the
            // network path.
            blockResponse.success(new ArrayList<>(realm.where(Country.class).findAll()));
        }
    }

    /**
     * When the request succeeds, success fires twice: first at once with the stations already
     * stored for this country, possibly an empty list, then with the server list. On a network
     * error the caller gets that first success followed by failure, so callers must accept more
     * than one callback.
     */
    public void fetchAll(final String country, final StationResponseBlock blockResponse) {
        String url = "http://stations.example/app.php";
        RequestParams params = new RequestParams();
        params.put("user", "YOUR_API_USER");
        params.put("key", "YOUR_API_KEY");
        params.put("country", country);
        params.put("action", "get_stations");
        final Realm realm = Realm.getDefaultInstance();
        // Matches the stored country field by exact text, as saved from the server's country
        // value.
        RealmResults<Station> results = realm.where(Station.class).equalTo("country", country).findAll();
        ArrayList<Station> stations = new ArrayList<>();

        for (Station station: results) {
            stations.add(station);
        }
        blockResponse.success(stations);

        client.get(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                ArrayList<Station> stations = new ArrayList<>();

                try {
                    JSONArray stationsJSON = response.getJSONArray("data");

                    realm.beginTransaction();
                    for (int i = 0; i < stationsJSON.length(); i++) {
                        try {
                            JSONObject stationJSON = stationsJSON.getJSONObject(i);
                            Station station = Station.createFromJson(stationJSON);
                            // The merge must come before copyToRealmOrUpdate; the search and other
                            // station requests below repeat the same steps.
                            station.local(realm);
                            realm.copyToRealmOrUpdate(station);
                            stations.add(station);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    realm.commitTransaction();
                } catch (JSONException e) {
                    blockResponse.failure();
                    return;
                }
                blockResponse.success(stations);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                blockResponse.failure();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject res) {
                blockResponse.failure();
            }
        });
    }

    /**
     * Sends the station id as sid and saves every returned station like fetchAll, but gives no
     * early answer from Realm.
     */
    public void getSimilar(final int id, final StationResponseBlock blockResponse) {
        String url = "http://stations.example/app.php";
        RequestParams params = new RequestParams();
        params.put("user", "YOUR_API_USER");
        params.put("key", "YOUR_API_KEY");
        params.put("sid", "" + id);
        params.put("action", "similar_stations");

        final Realm realm = Realm.getDefaultInstance();
        client.get(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                ArrayList<Station> stations = new ArrayList<>();

                try {
                    JSONArray stationsJSON = response.getJSONArray("data");

                    realm.beginTransaction();
                    for (int i = 0; i < stationsJSON.length(); i++) {
                        try {
                            JSONObject stationJSON = stationsJSON.getJSONObject(i);
                            Station station = Station.createFromJson(stationJSON);
                            station.local(realm);
                            realm.copyToRealmOrUpdate(station);
                            stations.add(station);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    realm.commitTransaction();
                } catch (JSONException e) {
                    blockResponse.failure();
                    return;
                }
                blockResponse.success(stations);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                blockResponse.failure();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject res) {
                blockResponse.failure();
            }
        });
    }

    /**
     * Reads the played stations from Realm, newest first, and asks the server for fresh records of
     * up to four of them.
     */
    public void getRecent(final StationResponseBlock blockResponse) {
        String url = "http://stations.example/app.php";
        final Realm realm = Realm.getDefaultInstance();
        RealmResults<Station> results = realm.where(Station.class).isNotNull("lastPlayed").findAllSorted("lastPlayed", Sort.DESCENDING);
        // Caps the list at four; e.g. six played stations give limit 4, two give 2, and none gives
        // 0, so the stations parameter is sent empty.
        int limit = 4;
        if (results.size() < 4) {
            limit = results.size();
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < limit; i++) {
            // Ids are joined with underscores, most recent first.
            sb.append(results.get(i).getId() + "_");
        }
        String stationStr = sb.toString();
        // Drops only the trailing underscore, e.g. ids 12, 7 and 3 become "12_7_3".
        stationStr = stationStr.replaceAll("_$", "");

        RequestParams params = new RequestParams();
        params.put("user", "YOUR_API_USER");
        params.put("key", "YOUR_API_KEY");
        params.put("stations", stationStr);
        params.put("action", "recent_stations");
        client.get(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                ArrayList<Station> stations = new ArrayList<>();

                try {
                    JSONArray stationsJSON = response.getJSONArray("data");

                    realm.beginTransaction();
                    for (int i = 0; i < stationsJSON.length(); i++) {
                        try {
                            JSONObject stationJSON = stationsJSON.getJSONObject(i);
                            Station station = Station.createFromJson(stationJSON);
                            station.local(realm);
                            realm.copyToRealmOrUpdate(station);
                            stations.add(station);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    realm.commitTransaction();
                } catch (JSONException e) {
                    blockResponse.failure();
                    return;
                }
                Log.w("Freenet", "Got to end");
                Log.w("Freenet", "Stations: " + stations.size());
                blockResponse.success(stations);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                blockResponse.failure();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject res) {
                blockResponse.failure();
            }
        });
    }

    /**
     * The lookup of the public address runs first; onPostExecute runs on the main thread, so the
     * request, its Realm instance and the response handling all belong to that thread.
     */
    public void getPopular(final StationResponseBlock blockResponse) {
        new ExternalIP() {
            @Override
            protected void onPostExecute(String ipAddress) {
                String url = "http://stations.example/app.php";
                RequestParams params = new RequestParams();
                params.put("user", "YOUR_API_USER");
                params.put("key", "YOUR_API_KEY");
                // The value is whatever ExternalIP returned, including its fallback when the
                // lookup failed.
                params.put("ipaddress", ipAddress);
                params.put("action", "popular_stations");
                final Realm realm = Realm.getDefaultInstance();
                client.get(url, params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        ArrayList<Station> stations = new ArrayList<>();

                        try {
                            JSONArray stationsJSON = response.getJSONArray("data");

                            realm.beginTransaction();
                            for (int i = 0; i < stationsJSON.length(); i++) {
                                try {
                                    JSONObject stationJSON = stationsJSON.getJSONObject(i);
                                    Station station = Station.createFromJson(stationJSON);
                                    station.local(realm);
                                    realm.copyToRealmOrUpdate(station);
                                    stations.add(station);
                                } catch (JSONException e) {
                                }
                            }
                            realm.commitTransaction();
                        } catch (JSONException e) {
                            blockResponse.failure();
                            return;
                        }
                        Log.w("Freenet", "Got to end");
                        Log.w("Freenet", "Stations: " + stations.size());
                        blockResponse.success(stations);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                        blockResponse.failure();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject res) {
                        blockResponse.failure();
                    }
                });
            }
        }.execute();
    }

    /**
     * Answers synchronously from Realm with no request; the list holds Realm-managed stations.
     */
    public void getFavorites(final StationResponseBlock blockResponse) {
        final Realm realm = Realm.getDefaultInstance();
        RealmResults<Station> results = realm.where(Station.class).equalTo("isFavorite", true).findAll();
        ArrayList<Station> stations = new ArrayList<>();
        for (int i = 0; i < results.size(); i++) {
            stations.add(results.get(i));
        }
        blockResponse.success(stations);
    }

    public void search(String query, final StationResponseBlock blockResponse) {
        String url = "http://stations.example/app.php";
        RequestParams params = new RequestParams();
        params.put("user", "YOUR_API_USER");
        params.put("key", "YOUR_API_KEY");
        // The query is lowercased before it is sent.
        params.put("qs", query.toLowerCase());
        params.put("num", 500);
        params.put("action", "get_station_sugg");
        // The parameters are built first, but queries under three characters return an empty list
        // at once without a request; e.g. "ro" returns empty and "roc" is sent.
        if (query.length() < 3) {
            blockResponse.success(new ArrayList<Station>());
            return;
        }
        final Realm realm = Realm.getDefaultInstance();
        client.get(url, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                ArrayList<Station> stations = new ArrayList<>();

                try {
                    JSONArray stationsJSON = response.getJSONArray("data");

                    realm.beginTransaction();
                    for (int i = 0; i < stationsJSON.length(); i++) {
                        try {
                            JSONObject stationJSON = stationsJSON.getJSONObject(i);
                            Station station = Station.createFromJson(stationJSON);
                            station.local(realm);
                            realm.copyToRealmOrUpdate(station);
                            stations.add(station);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    realm.commitTransaction();
                    Log.w("Freenet", "Got to end");
                    Log.w("Freenet", "Stations: " + stations.size());
                } catch (JSONException e) {
                    blockResponse.failure();
                    return;
                }
                blockResponse.success(stations);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                blockResponse.failure();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject res) {
                blockResponse.failure();
            }
        });
    }

    /**
     * Sends the station id and the looked-up public address and passes back only the returned
     * number.
     */
    public void getLocalPhoneNumber(final int sid, final PhoneResponseBlock blockResponse) {
        new ExternalIP() {
            @Override
            protected void onPostExecute(String ipAddress) {
                String url = "http://stations.example/app.php";
                Log.w("free", "GOT IP" + ipAddress);
                RequestParams params = new RequestParams();
                params.put("user", "YOUR_API_USER");
                params.put("key", "YOUR_API_KEY");
                params.put("sid", sid);
                params.put("ipaddress", ipAddress);
                params.put("action", "get_phone_number");
                client.get(url, params, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            // Pretty-prints the reply with an indent of 4 for the log; a failure
                            // here is only logged and does not change the result.
                            Log.w("free", response.toString(4));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            int status = response.getInt("status");
                            // Any non-zero status counts as found, but then a number field is
                            // required; if it is missing, the catch below reports failure.
                            if (status == 0) {
                                blockResponse.failure();
                            } else {
                                blockResponse.success(response.getString("number"));
                            }
                        } catch (JSONException e) {
                            blockResponse.failure();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                        blockResponse.failure();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject res) {
                        blockResponse.failure();
                    }
                });
            }
        }.execute();
    }

    /**
     * Prefixes the path with the API endpoint and forwards to the caller's handler, turning a JSON
     * object reply back into bytes for the byte-array onSuccess. Only object replies and the
     * JSONObject form of failure are passed on.
     */
    public void get(String url, RequestParams params, final JsonHttpResponseHandler responseHandler) {
        client.get(getAbsoluteUrl(url), params, new JsonHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                responseHandler.onSuccess(statusCode, headers, response.toString().getBytes());
            }

            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                responseHandler.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Same forwarding as get, but sends a POST.
     */
    public void post(String url, RequestParams params, final JsonHttpResponseHandler responseHandler) {
        client.post(getAbsoluteUrl(url), params, new JsonHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                responseHandler.onSuccess(statusCode, headers, response.toString().getBytes());
            }

            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                responseHandler.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Appends relativeUrl directly, with no separator, so a suffix such as "?x=1" must bring its
     * own.
     */
    private static String getAbsoluteUrl(String relativeUrl) {
        return "http://stations.example/app.php" + relativeUrl;
    }

    // Looks up the device's public IP address, falling back to a fixed address
    private class ExternalIP extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            // Starts from the fallback so an exception, a missing body or a null body text still
            // returns an address.
            String ip = "8.8.8.8";
            try {
                HttpClient httpclient = new DefaultHttpClient();

                // Prepare a request object
                HttpGet httpGet = new HttpGet("http://4.ifcfg.me/ip");

                // Execute the request
                HttpResponse httpResponse = httpclient.execute(httpGet);

                // Get hold of the response entity
                HttpEntity entity = httpResponse.getEntity();
                if (entity != null) {
                    // The response body text is used as the address without further checks.
                    ip = EntityUtils.toString(entity);
                    if (ip == null) {
                        ip = "8.8.8.8";
                    }
                }
                httpclient.getConnectionManager().shutdown();

            } catch (Exception e) {
            }
            return ip;
        }

        /**
         * Empty by default; callers override it to receive the address on the main thread.
         */
        protected void onPostExecute(String ipAddress) {
        }
    }
}

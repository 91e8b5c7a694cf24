/*
 * A Realm-stored country keyed by id. createFromJson copies id, name and flag from one JSON object
 * and throws JSONException when any of those keys is missing.
 */
package com.syvavik.freenet.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

public class Country extends RealmObject {

    @PrimaryKey
    private int id;
    private String name;
    private String flag;

    public static Country createFromJson(JSONObject jsonObject) throws JSONException {
        Country country = new Country();
        country.id = jsonObject.getInt("id");
        country.name = jsonObject.getString("name");
        country.flag = jsonObject.getString("flag");
        return country;
    }

    public String getName() {
        return name;
    }
}

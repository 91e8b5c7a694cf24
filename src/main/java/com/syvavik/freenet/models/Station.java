/*
 * Represents a radio station as a Realm-stored record that can also be passed between Android
 * components as a Parcelable. Server JSON becomes an unmanaged Station through createFromJson. The
 * REST client then merges in the locally kept favorite and last-played state with local and saves
 * the result. play and favorite write user actions back, each in its own short Realm transaction.
 * Parcel writing and reading must keep the same field order, and dialIn asks the REST client for a
 * number and opens the phone dialer with it.
 */
package com.syvavik.freenet.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Toast;

import com.syvavik.freenet.controllers.MusicPlayerManager;
import com.syvavik.freenet.network.FreenetRestClient;
import com.syvavik.freenet.network.PhoneResponseBlock;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * As a RealmObject keyed on id, a station saved with copyToRealmOrUpdate replaces any stored row
 * with the same id, field by field.
 */
public class Station extends RealmObject implements Parcelable {

    @PrimaryKey
    private int id;
    /**
     * Realm refuses to store a null here; createFromJson always fills it, because getString either
     * returns text or throws.
     */
    @Required private String phoneNumber;
    private String streamingUrl;
    private String name;
    private String language;
    private String city;
    private String state;
    private String country;
    private String slogan;
    private String overallGenre;
    private String imageUrl;
    /**
     * Null means never played; hasRecent and getRecent select on non-null, and queries name this
     * field as the string "lastPlayed", so renaming it breaks them.
     */
    private Date lastPlayed;
    /**
     * Queries refer to this field by the string "isFavorite", so a rename must be matched there;
     * defaults to false for stations never marked.
     */
    private boolean isFavorite;

    /**
     * Builds an unmanaged Station from one server record; any missing key makes getInt or
     * getString throw JSONException, which the REST client catches per item so only that record is
     * skipped. Slogan, lastPlayed and isFavorite are not read and keep their defaults until local
     * fills the last two.
     */
    public static Station createFromJson(JSONObject jsonObject) throws JSONException {
        Station station = new Station();
        station.setId(jsonObject.getInt("id"));
        station.setPhoneNumber(jsonObject.getString("did_number"));
        station.setStreamingUrl(jsonObject.getString("streaming_url"));
        station.setName(jsonObject.getString("station_name"));
        station.setLanguage(jsonObject.getString("language"));
        station.setCity(jsonObject.getString("city"));
        station.setState(jsonObject.getString("state"));
        station.setCountry(jsonObject.getString("country"));
        station.setOverallGenre(jsonObject.getString("overall_genre"));
        station.setImageUrl(jsonObject.getString("station_logo"));
        return station;
    }

    // Carries over locally stored favorite and last-played state for this station
    public void local(Realm realm) {
        // Looks the station up by primary key; server records carry no favorite or play time, so
        // without this merge the caller's later copyToRealmOrUpdate would reset them to false and
        // null. A station not stored yet keeps its defaults.
        Station localStation = realm.where(Station.class).equalTo("id", getId()).findFirst();
        if (localStation != null) {
            setIsFavorite(localStation.isFavorite());
            setLastPlayed(localStation.getLastPlayed());
        }
    }

    /**
     * Saves the current time as last played before handing the station to the shared player, so
     * recent-station queries include it right away; it opens and closes its own Realm instance.
     */
    public void play() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        setLastPlayed(new Date());
        realm.copyToRealmOrUpdate(this);
        realm.commitTransaction();
        realm.close();
        MusicPlayerManager.getInstance().setStation(this);
        MusicPlayerManager.getInstance().play();
    }

    public void favorite() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Toggles rather than sets, so a second call restores the first state, and the change is
        // saved at once.
        setIsFavorite(!isFavorite());
        realm.copyToRealmOrUpdate(this);
        realm.commitTransaction();
        realm.close();
    }

    public void dialIn(final Context context) {
        // The server returns the number for this station id; success opens the dialer, failure
        // shows a message.
        FreenetRestClient.getInstance().getLocalPhoneNumber(this.getId(), new PhoneResponseBlock() {
            @Override
            public void success(String phoneNumber) {
                Uri number = Uri.parse("tel:" + phoneNumber);
                // ACTION_DIAL only fills the dialer with the number; the user still has to start
                // the call.
                Intent callIntent = new Intent(Intent.ACTION_DIAL, number);

                // resolveActivity returns null when no app handles tel: links, and startActivity
                // would then throw ActivityNotFoundException, so a toast is shown instead.
                if (callIntent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(callIntent);
                } else {
                    Toast toast = Toast.makeText(context, "This device does not currently have a way of making calls.", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }

            @Override
            public void failure() {
                // Reached on HTTP errors, a status of 0, or a reply without status or number.
                Toast toast = Toast.makeText(context, "This station does not have a dial in number for your country. Please try again later.", Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Parcel values are read back by position, so this order must match the private Parcel
        // constructor exactly.
        out.writeInt(getId());
        out.writeString(getPhoneNumber());
        out.writeString(getStreamingUrl());
        out.writeString(getName());
        out.writeString(getLanguage());
        out.writeString(getCity());
        out.writeString(getState());
        out.writeString(getCountry());
        out.writeString(getSlogan());
        out.writeString(getImageUrl());
        out.writeString(getOverallGenre());
        // A null date is written as 0 and the reader turns 0 back into null, so a date exactly at
        // epoch 0 would also come back as null.
        if (getLastPlayed() != null) {
            out.writeLong(getLastPlayed().getTime());
        } else {
            out.writeLong(0);
        }
        // Written as 1 or 0; the reader treats any non-zero byte as true.
        out.writeByte((byte) (isFavorite() ? 1 : 0));
    }

    /**
     * Used by Android to rebuild stations and arrays of them from a Parcel.
     */
    public static final Parcelable.Creator<Station> CREATOR
            = new Parcelable.Creator<Station>() {
        public Station createFromParcel(Parcel in) {
            return new Station(in);
        }

        public Station[] newArray(int size) {
            return new Station[size];
        }

    };

    /**
     * Realm and createFromJson both need this public no-argument constructor.
     */
    public Station() {

    }

    private Station(Parcel in) {
        setId(in.readInt());
        setPhoneNumber(in.readString());
        setStreamingUrl(in.readString());
        setName(in.readString());
        setLanguage(in.readString());
        setCity(in.readString());
        setState(in.readString());
        setCountry(in.readString());
        setSlogan(in.readString());
        setImageUrl(in.readString());
        setOverallGenre(in.readString());

        long timeStamp = in.readLong();
        // Zero marks "never played", matching writeToParcel.
        if (timeStamp != 0) {
            setLastPlayed(new Date(timeStamp));
        }
        setIsFavorite(in.readByte() != 0);
    }

    public static boolean hasRecent() {
        Realm realm = Realm.getDefaultInstance();
        // Counts only stations saved in Realm; an unsaved instance with a play time is not seen.
        boolean hasRecent = realm.where(Station.class).isNotNull("lastPlayed").count() > 0;
        realm.close();
        return hasRecent;
    }

    public static boolean hasFavorites() {
        Realm realm = Realm.getDefaultInstance();
        boolean hasFavorites = realm.where(Station.class).equalTo("isFavorite", true).count() > 0;
        realm.close();
        return hasFavorites;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getStreamingUrl() {
        return streamingUrl;
    }

    public void setStreamingUrl(String streamingUrl) {
        this.streamingUrl = streamingUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getSlogan() {
        return slogan;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public String getOverallGenre() {
        return overallGenre;
    }

    public void setOverallGenre(String overallGenre) {
        this.overallGenre = overallGenre;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Joins the stored logo file name onto the medium logo folder on the station server;
     * getFullImageUrl does the same with the larger folder.
     */
    public String getSmallImageUrl() {
        return "http://stations.example/images/logo/medium/" + imageUrl;
    }

    public String getFullImageUrl() {
        return "http://stations.example/images/logo/larger/" + imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Date getLastPlayed() {
        return lastPlayed;
    }

    public void setLastPlayed(Date lastPlayed) {
        this.lastPlayed = lastPlayed;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }
}

/*
 * Declares a get and set accessor pair for each station attribute: an integer id, descriptive text
 * fields, image and streaming URLs, a phone number, a favourite flag and a last-played date.
 */
package io.realm;

import java.util.Date;

public interface StationRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$slogan();
    public void realmSet$slogan(String value);
    public String realmGet$city();
    public void realmSet$city(String value);
    public String realmGet$state();
    public void realmSet$state(String value);
    public String realmGet$country();
    public void realmSet$country(String value);
    public String realmGet$language();
    public void realmSet$language(String value);
    public String realmGet$overallGenre();
    public void realmSet$overallGenre(String value);
    public String realmGet$imageUrl();
    public void realmSet$imageUrl(String value);
    public String realmGet$streamingUrl();
    public void realmSet$streamingUrl(String value);
    public String realmGet$phoneNumber();
    public void realmSet$phoneNumber(String value);
    /**
     * The favourite flag is a primitive boolean, so unlike the String fields it can never be null.
     */
    public boolean realmGet$isFavorite();
    public void realmSet$isFavorite(boolean value);
    /**
     * Date is a reference type, so unlike the flag above it can hold null.
     */
    public Date realmGet$lastPlayed();
    public void realmSet$lastPlayed(Date value);
}

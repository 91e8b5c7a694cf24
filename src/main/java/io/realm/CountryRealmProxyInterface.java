/*
 * Declares paired get and set accessors for a country's integer id, name and flag string.
 */
package io.realm;

public interface CountryRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$flag();
    public void realmSet$flag(String value);
}

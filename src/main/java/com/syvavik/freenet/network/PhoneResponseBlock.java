/*
 * Callback for the dial-in number lookup: success with the number, or failure.
 */
package com.syvavik.freenet.network;

public interface PhoneResponseBlock {
    void success(String phoneNumber);
    void failure();
}

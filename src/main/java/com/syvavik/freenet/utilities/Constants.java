/*
 * Holds app-wide string constants: login credentials, server endpoints, hex colour codes and
 * playback state labels.
 */
package com.syvavik.freenet.utilities;

public class Constants {

    public static final String FREENET_USERNAME = "YOUR_USERNAME", FREENET_PASSWORD = "YOUR_PASSWORD";

    public static final String BASE_URL = "http://radio.example/app.php";
    public static final String IMAGE_SMALL_URL = "http://radio.example/images/logo/medium";
    public static final String IMAGE_URL = "http://radio.example/images/logo/larger";

    public static final String GREEN_COLOR = "#6AB44A", GREY_COLOR = "#2D313B", WHITE_COLOR = "#FFFFFF";

    public static final String PLAYING = "PLAYING", PAUSED = "PAUSED";

    /**
     * The private constructor blocks instantiation, so members are only reached statically.
     */
    private Constants(){}
}

package com.weltaza.robotinvaders;

import android.app.Application;

/**
 * The application. The game and the settings screen share the settings and the high score
 * through these fields; Panel reads and saves them in the "subattack" preferences.
 */
public class MyApp extends Application {
    public static boolean soundOn;     // sound effects
    public static boolean backOn;      // night backdrops
    public static boolean rockOn;      // "let's rock" at the start of a level
    public static int hiscore;
}

package de.pridelia.capture;

/**
 * Holds the access id that AlbumActivity reports with its logout event. The main screen that
 * would set it is not part of this app's files, so it stays unset.
 */
public class MainActivity {
    public static String accessId;
}

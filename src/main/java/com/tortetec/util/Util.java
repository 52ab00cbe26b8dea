package com.tortetec.util;

import android.os.Environment;

import java.io.File;
import java.util.regex.Pattern;

/**
 * The camera's address, its stream URLs, the local photo/movie/thumbnail folders and small text
 * helpers shared by the screens.
 */
public class Util {

    public enum WIFI_AP_STATE {
        WIFI_AP_STATE_DISABLING, WIFI_AP_STATE_DISABLED, WIFI_AP_STATE_ENABLING, WIFI_AP_STATE_ENABLED, WIFI_AP_STATE_FAILED
    }

    /** The camera's own address on its Wi-Fi; the system property dvr.camera.ip points runs elsewhere. */
    private static String deciceIP = System.getProperty("dvr.camera.ip", "192.168.1.254");

    /** The camera's live-view stream and its photo-mode stream. */
    public static String movie_url;
    public static String photo_url;

    private static final String local_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DVR";
    public static String local_photo_path = local_path + "/Photo";
    public static String local_movie_path = local_path + "/Movie";
    public static String local_thumbnail_path = local_path + "/Thumbnail";

    static {
        setDeciceIP(deciceIP);
    }

    public static String getDeciceIP() {
        return deciceIP;
    }

    public static void setDeciceIP(String ip) {
        deciceIP = ip;
        movie_url = "rtsp://" + ip + "/xxx.mov";
        photo_url = "http://" + ip + ":8192";
    }

    public static void checkLocalFolder() {
        new File(local_photo_path).mkdirs();
        new File(local_movie_path).mkdirs();
        new File(local_thumbnail_path).mkdirs();
    }

    /**
     * True when text holds word as a whole word: an end of word that is a letter or digit must not
     * touch another one ("RO" is not in "FRONT"); an end such as "&" or "-" needs no boundary.
     */
    public static boolean isContainExactWord(String text, String word) {
        if (text == null || word.isEmpty()) {
            return false;
        }
        String start = Character.isLetterOrDigit(word.charAt(0)) ? "(?<![\\p{Alnum}_])" : "";
        String end = Character.isLetterOrDigit(word.charAt(word.length() - 1)) ? "(?![\\p{Alnum}_])" : "";
        return Pattern.compile(start + Pattern.quote(word) + end).matcher(text).find();
    }
}

package com.tortetec.util;

import com.tortetec.RTSPCMDs;
import com.tortetec.nvtkit.NVTKitModel;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * The camera's menu options that the settings screens offer: the loop recording lengths (names,
 * and the indexes sent back) and the G-sensor sensitivity indexes. Each new instance reads them
 * from the camera's menu item list; without an answer the lists stay as they were.
 */
public class ProfileItem {
    public static ArrayList<String> list_cyclic_rec = new ArrayList<String>();
    public static ArrayList<String> list_cyclic_rec_index = new ArrayList<String>();
    public static ArrayList<String> list_movie_gsensor_sens_index = new ArrayList<String>();

    public ProfileItem() {
        TreeMap menus = NVTKitModel.qryMenuItemList();
        if (menus != null) {
            fill(menus.get(String.valueOf(RTSPCMDs.WIFIAPP_CMD_CYCLIC_REC)), list_cyclic_rec_index, list_cyclic_rec);
            fill(menus.get(String.valueOf(RTSPCMDs.WIFIAPP_CMD_MOVIE_GSENSOR_SENS)), list_movie_gsensor_sens_index, new ArrayList<String>());
        }
    }

    /** Puts a menu's option indexes and names, in the camera's order, into the two lists. */
    private static void fill(Object menu, ArrayList<String> indexes, ArrayList<String> names) {
        indexes.clear();
        names.clear();
        if (menu != null) {
            for (Map.Entry<?, ?> option : ((Map<?, ?>) menu).entrySet()) {
                indexes.add((String) option.getKey());
                names.add((String) option.getValue());
            }
        }
    }
}

package com.tutk.utils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers for data received from the camera.
 */
public class DeviceParam {

    /** Appends data to the file at path, creating it if needed; a failure is only logged. */
    public static void writeFile(String path, byte[] data) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path, true);
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

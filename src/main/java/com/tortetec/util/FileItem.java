package com.tortetec.util;

/**
 * One file of the camera's file list (an ALLFile element).
 */
public class FileItem {
    public String NAME = "";
    public String FPATH = "";
    public String SIZE = "";
    public String TIMECODE = "";
    public String TIME = "";
    public String ATTR = "";
    public String FLAG = "";
}

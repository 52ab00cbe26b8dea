/*
 * Holds one parsed camera reply as plain fields behind getters and setters. A parser fills either
 * the scalar Function fields or the file list. The record-size lists are filled through the live
 * lists that their getters return.
 */
package com.tortetec.util;

import java.util.ArrayList;

/**
 * A camera reply: the fields of its Function element, or the files of its LIST, or the record
 * sizes the camera offers.
 */
public class ParseResult {
    private String cmd;
    private String status;
    private String value;
    private String string;
    private String sn;
    private String macAddr;
    /**
     * Stays null until setFileItemList is called, unlike the two string lists below, which start
     * empty.
     */
    private ArrayList<FileItem> fileItemList;
    private ArrayList<String> recIndexList = new ArrayList<String>();
    private ArrayList<String> recInfoList = new ArrayList<String>();

    public String getCmd() { return cmd; }
    public void setCmd(String cmd) { this.cmd = cmd; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public String getString() { return string; }
    public void setString(String string) { this.string = string; }
    public String getSN() { return sn; }
    public void setSN(String sn) { this.sn = sn; }
    public String getMacAddr() { return macAddr; }
    public void setMacAddr(String macAddr) { this.macAddr = macAddr; }
    public ArrayList<FileItem> getFileItemList() { return fileItemList; }
    public void setFileItemList(ArrayList<FileItem> list) { fileItemList = list; }
    /**
     * Returns the field itself rather than a copy, so a caller adds entries straight into this
     * reply's list.
     */
    public ArrayList<String> getRecIndexList() { return recIndexList; }
    public ArrayList<String> getRecInfoList() { return recInfoList; }

    @Override
    public String toString() {
        // Leaves out the file and record lists; any unset field prints as null.
        return "Cmd=" + cmd + " Status=" + status + " Value=" + value + " String=" + string
                + " SN=" + sn + " MacAddr=" + macAddr;
    }
}

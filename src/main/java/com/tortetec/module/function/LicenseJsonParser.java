/*
 * Builds a LicenseInfo from a JSON license string by reading six named fields and passing each
 * value to its setter.
 */
package com.tortetec.module.function;

import app.license.LicenseInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class LicenseJsonParser {

    /**
     * Never returns null. On a JSONException from bad JSON or a missing or mistyped field, the
     * trace is printed and a LicenseInfo with no values set is returned, because every setter runs
     * only after all fields are read.
     */
    public static LicenseInfo parse(String StrJson){
        LicenseInfo licenseParsered=new LicenseInfo();
        try {

            JSONObject person = new JSONObject(StrJson); //解析为json对象

            String serialNo = person.getString("serialNo"); //依照字段名获取值
            String macAddr = person.getString("macAddr");
            String licenseType = person.getString("licenseType");
            Boolean permissionStatus= person.getBoolean("permissionStatus");
            String validationStatus = person.getString("validationStatus");
            String deadline = person.getString("deadline");

            licenseParsered.setSerialNo(serialNo);
            licenseParsered.setMacAddr(macAddr);
            licenseParsered.setLicenseType(licenseType);
            licenseParsered.setPermissionStatus(permissionStatus);
            // A non-numeric validationStatus throws NumberFormatException, which the JSONException
            // catch does not cover, so it reaches the caller.
            licenseParsered.setValidationStatus(Integer.parseInt(validationStatus));
            licenseParsered.setDeadline(deadline);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return licenseParsered;
    }
}

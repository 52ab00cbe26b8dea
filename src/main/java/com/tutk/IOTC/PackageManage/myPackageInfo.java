/*
 * Groups string constants written in reverse-domain package-identifier form; the class has no
 * methods or state, only public static finals.
 */
package com.tutk.IOTC.PackageManage;

public class myPackageInfo {
    
    public static final String SL_smartdvr = "com.sl.smartdvr";
    public static final String SL_chevrolet = "com.sl.chevrolet";
    public static final String chevrolet = "com.shanghaigm.mychevy";
    
    public static final String TestLib = "com.buick";
    public static final String KALAY_CAM = "";
    public static final String KALAY_CAR = "com.tutk.Kalay.Novatek";
}

/*
 * Mutable holder for a serial number, MAC address, license type, permission flag, deadline and
 * integer validation status, with a getter and setter for each and a debug string. No value is
 * checked, parsed or derived. Every field starts as an empty string, except permissionStatus,
 * which starts as true, and validationStatus, which starts as 0.
 */
package app.license;

public class LicenseInfo {

    private String serialNo ="";
    private String macAddr ="";
    private String licenseType ="";
    /**
     * Boxed Boolean, so setPermissionStatus(null) stores null, and unboxing that return value
     * throws NullPointerException.
     */
    private Boolean permissionStatus=true;
    private String deadline ="";
    private int validationStatus=0;

    public String getSerialNo() {
        return this.serialNo;
    }
    public void setValidationStatus(int status){
        this.validationStatus = status;
    }
    public void setPermissionStatus(Boolean permission){
        this.permissionStatus = permission;
    }

    public void setSerialNo(String serialNo){
        this.serialNo = serialNo;
    }

    public String getMacAddr(){
        return this.macAddr;
    }
    public void setMacAddr(String macAddr){
        this.macAddr = macAddr;
    }

    public String getLicenseType(){
        return this.licenseType;
    }
    public void setLicenseType(String licenseType){
        this.licenseType = licenseType;
    }

    public Boolean getPermissionStatus(){
        return this.permissionStatus;
    }

    public void setDeadline(String deadline) {this.deadline = deadline;}
    public String getDeadline() {return this.deadline;}

    public int getValidationStatus(){
        return this.validationStatus;
    }

    /**
     * Lists every field inside braces with string fields in single quotes, so a fresh instance
     * prints serialNo='' and validationStatus=0.
     */
    @Override
    public String toString() {
        return "Person{" +
                "serialNo='" + serialNo + '\'' +
                ", macAddr='" + macAddr + '\'' +
                ", licenseType='" + licenseType + '\'' +
                ", permissionStatus=" + permissionStatus +
                ", deadline='" + deadline + '\'' +
                ", validationStatus=" + validationStatus +
                '}';
    }
}

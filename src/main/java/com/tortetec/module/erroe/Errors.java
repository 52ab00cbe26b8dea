package com.tortetec.module.erroe;

/**
 * Status codes as plain ints. SUCCESS is 0 and every failure is negative. The ten-thousands digit
 * gives the group: 1 field check, 2 Wi-Fi, 3 device, 4 command, 5 server, 6 local DB and misc.
 * Callers compare the raw numbers, so a code must never be renumbered or reused, even when a name
 * changes.
 */
public class Errors {
    public static final int SUCCESS                                 = 0;

    /**
     * Field errors start at -10001 and count down by one per field, with no gaps up to -10034.
     */
    public static final int ERR_FIELD_CONTEXT                       = -10001; //Invalid Context
    public static final int ERR_FIELD_DEV_UID                       = -10002; //Invalid device UID
    public static final int ERR_FIELD_DEV_PWD                       = -10003; //Invalid device password
    public static final int ERR_FIELD_DEV_NEW_PWD                   = -10004; //Invalid device new password
    public static final int ERR_FIELD_DEV_OLD_PWD                   = -10005; //Invalid device old password
    public static final int ERR_FIELD_SSID                          = -10006; //Invalid device SSID
    public static final int ERR_FIELD_USR                           = -10007; //Invalid user name
    public static final int ERR_FIELD_USR_PWD                       = -10008; //Invalid user password
    public static final int ERR_FIELD_USR_NEW_PWD                   = -10009; //Invalid user new password
    public static final int ERR_FIELD_USR_OLD_PWD                   = -10010; //Invalid user old password
    public static final int ERR_FIELD_SERV_URL                      = -10011; //Invalid server URL
    public static final int ERR_FIELD_WEB_URL                       = -10012; //Invalid web URL
    public static final int ERR_FIELD_DEVINF                        = -10013; //Invalid device information
    public static final int ERR_FIELD_INTERVAL                      = -10014; //Invalid misc interval
    public static final int ERR_FIELD_REC_MODE                      = -10015; //Invalid recording mode
    public static final int ERR_FIELD_PTZ_CONTROL                   = -10016; //Invalid PTZ control
    public static final int ERR_FIELD_ENV_MODE                      = -10017; //Invalid environment setting
    public static final int ERR_FIELD_VIDEO_MODE                    = -10018; //Invalid video setting
    public static final int ERR_FIELD_PRESET_POSITION               = -10019; //Invalid preset position
    public static final int ERR_FIELD_CRUISE_MODE                   = -10020; //Invalid cruise setting
    public static final int ERR_FIELD_BRIGHTNESS                    = -10021; //Invalid brightness
    public static final int ERR_FIELD_CONTRAST                      = -10022; //Invalid contrast
    public static final int ERR_FIELD_QUALITY                       = -10023; //Invalid quality
    public static final int ERR_FIELD_SENS                          = -10024; //Invalid sensitivity
    public static final int ERR_FIELD_AP_MODE                       = -10025; //Invalid AP setting
    public static final int ERR_FIELD_ENC_TYPE                      = -10026; //Invalid encrypt type
    public static final int ERR_FIELD_SCREEN                        = -10027; //Invalid screen format
    public static final int ERR_FIELD_EVENT                         = -10028; //Invalid event from device
    public static final int ERR_FIELD_CMD_DATA                      = -10029; //Invalid command data
    public static final int ERR_FIELD_DEV_AP                        = -10030; //Invalid device AP information
    public static final int ERR_FIELD_SHARE_FILES                   = -10031; //Invalid share files
    public static final int ERR_FIELD_SHARE_TYPE                    = -10032; //Invalid share file type
    public static final int ERR_FIELD_PLATFORM                      = -10033; //Invalid platform
    public static final int ERR_FIELD_SENDER                        = -10034; //Invalid sender

    /**
     * Wi-Fi errors run from -20001 to -20004.
     */
    public static final int ERR_WIFI_CAN_NOT_FIND_SSID              = -20001; //Can't find SSID
    public static final int ERR_WIFI_WRONG_PWD                      = -20002; //Wrong wifi password
    public static final int ERR_WIFI_ADMIN                          = -20003; //Wrong wifi admin
    public static final int ERR_WIFI_TIMEOUT                        = -20004; //Get wifi information time out

    /**
     * Device numbering jumps from -30001 to -30006. A new device code must still not collide with
     * anything already in the -30000 range.
     */
    public static final int ERR_DEV_WRONG_PWD                       = -30001; //Wrong DUT password
    public static final int ERR_DEV_IOTC_ERR                        = -30006; //IOTC error (AV connection)
    public static final int ERR_DEV_NO_CONNECTION                   = -30007; //No IOTC connection
    public static final int ERR_DEV_CLIENT_ERR                      = -30008; //Can not create iotc client
    public static final int ERR_DEV_NOT_SUPPORT                     = -30009; //Not support
    public static final int ERR_DEV_WRONG_CHANNEL                   = -30010; //Wrong free channel

    /**
     * Server codes (-5xxxx) are declared ahead of command codes (-4xxxx). Declaration order has no
     * effect on the values; only the numbers matter.
     */
    public static final int ERR_SERVER                              = -50001; //Http error
    public static final int ERR_SERVER_NO_CONNECTION                = -50002; //Server no connection
    public static final int ERR_SERVER_WRONG_USR_PWD                = -50003; //Wrong user password
    public static final int ERR_SERVER_USR_INACTIVE                 = -50004; //User inactive
    public static final int ERR_SERVER_NOT_FOUND_USR                = -50005; //Not found user
    public static final int ERR_SERVER_CANT_GET_TOKEN               = -50006; //Can't get token
    public static final int ERR_SERVER_ILLEGAL_PWD                  = -50007; //Old password illegal
    public static final int ERR_SERVER_USR_EXISTED                  = -50008; //User name duplicate
    public static final int ERR_SERVER_TYPE_ERR                     = -50009; //User type error
    public static final int ERR_SERVER_UID_INVALID                  = -50010; //User UID Invalid
    public static final int ERR_SERVER_UID_DUPLICATE                = -50011; //User UID duplicate
    public static final int ERR_SERVER_UID_NO_CONNECTION            = -50012; //User UID no connection
    public static final int ERR_SERVER_DATA_ERR                     = -50013; //Server data error
    public static final int ERR_SERVER_NO_PERMISSION                = -50014; //User has no permission
    public static final int ERR_SERVER_DB_NO_CONNECTION             = -50015; //Server DB no connection
    public static final int ERR_SERVER_INFSTR_ERR                   = -50016; //Server inf field invalid
    public static final int ERR_SERVER_PLAYBACK_ERR                 = -50017; //Server playback error
    public static final int ERR_SERVER_CONTRACT_DB_ERR              = -50018; //Server contract account to DB invalid

    /**
     * Command failures run from -40001 to -40013, one per device command.
     */
    public static final int ERR_CMD_LISTWIFI                        = -40001; //List SSID error
    public static final int ERR_CMD_CHANGE_PWD_FAILED               = -40002; //Change password failed
    public static final int ERR_CMD_FORMAT_CARD_FAILED              = -40003; //Set card format failed
    public static final int ERR_CMD_SET_REC_MODE_FAILED             = -40004; //Set recording mode failed
    public static final int ERR_CMD_SET_ENV_MODE_FAILED             = -40005; //Set environment mode failed
    public static final int ERR_CMD_SET_VIDEO_MODE_FAILED           = -40006; //Set video mode failed
    public static final int ERR_CMD_SET_PRESET_FAILED                = -40007; //Set preset failed
    public static final int ERR_CMD_SET_BRIGHTNESS_FAILED           = -40008; //Set brightness failed
    public static final int ERR_CMD_SET_CONTRAST_FAILED             = -40009; //Set contrast failed
    public static final int ERR_CMD_SET_QUALITY_FAILED              = -40010; //Set quality mode failed
    public static final int ERR_CMD_SET_SENS_FAILED                 = -40011; //Set G-sensor sensitivity failed
    public static final int ERR_CMD_SET_WIFI_FAILED                 = -40012; //Set WI-FI failed
    public static final int ERR_CMD_PLAYBACK_ILLEGAL                = -40013; //ERROR to play video back

    /**
     * The -6xxxx group mixes local DB, LAN search, playback status and cloud contract errors, so
     * the number alone does not tell which of these failed.
     */
    public static final int ERR_DB_ERR                              = -60001; //DB error
    public static final int ERR_DB_UID_DUPLICATE                    = -60002; //DB UID duplicate
    public static final int ERR_LANSEARCH                           = -60003; //LANSEARCH error
    public static final int ERR_PLAYBACK_STATUS                     = -60004; //IOTC Play back status
    public static final int ERR_CLOUD_EVENT_NO_CONTRACT             = -60005; //Cloud event no contract
}

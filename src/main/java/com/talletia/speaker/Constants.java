/*
 * Gathers fixed identifiers for the configuration code: the GATT service and characteristic UUIDs
 * that BtConfig looks up, plus string and integer codes. The codes are grouped in nested
 * interfaces for message sequences, message types, preference keys and market options. Interface
 * fields are implicitly public static final, so each group acts as a namespace of constants.
 */
package com.talletia.speaker;

import java.util.UUID;

public class Constants {
    public static final String APP_ID = "YOUR_APP_ID";
    /**
     * Every GattUtils.getCharacteristic call in BtConfig passes this service; UUID.fromString
     * ignores case, so mixed-case hex parses the same.
     */
    public static final UUID WIFI_SERVICE_UUID = UUID.fromString("1B7E8251-2877-41C3-B46E-CF057C562023");
    public static final UUID WiFiIntroducerConfigCharNotifyValueUUID = UUID.fromString("8AC32D3f-5CB9-4D44-BEC2-EE689169F626");
    public static final UUID WiFiIntroducerConfigNWSecurityUUID = UUID.fromString("CAC2ABA4-EDBB-4C4A-BBAF-0A84A5CD93A1");
    public static final UUID WiFiIntroducerConfigNWSSIDUUID = UUID.fromString("ACA0EF7C-EEAA-48AD-9508-19A6CEF6B356");
    public static final UUID WiFiIntroducerConfigNWPassphraseUUID = UUID.fromString("40B7DE33-93E4-4C8B-A876-D833B415A6CE");
    public static final UUID WiFiIntroducerConfigNWIpUUID = UUID.fromString("1F2E3D4C-9977-2A3B-FC19-FEA1B89CDA88");
    /**
     * Device id, auth URL, market option and network status are the characteristics whose
     * notifications BtConfig enables.
     */
    public static final UUID CLIENT_CONFIG_DEVICE_ID = UUID.fromString("1F2E3D4C-9977-2A1B-FC18-FEA1B89CDA56");
    public static final UUID CLIENT_CONFIG_AUTH_URL = UUID.fromString("1F2E3D4C-9977-1A2B-FC17-FEA1B89CDA12");
    public static final UUID CLIENT_CONFIG_MARKETOPT = UUID.fromString("1F2E3D4C-9977-2A4B-FC20-FEA1B89CDA89");
    public static final UUID NETCFG_STATUS_UUID = UUID.fromString("1F2E3D4C-9977-2A5B-FC21-FEA1B89CDA90");
    public static final UUID CLIENT_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * 消息序列号
     */
    public interface Seq {
        //读取蓝牙信息
        String BLUETOOTH = "bluetooth";
        //断开连接
        String DISCONNECT = "disconnect";
        //网络配置
        String VOWIFI = "vowifi";
        //重启
        String REBOOT = "reboot";
        //恢复出厂
        String RESTORE = "restore";
        //发起升级
        String UPGRADE = "upgrade";
        //蓝牙状态
        String BLUETOOTHINFO = "bluetoothinfo";
        //上报蓝牙配网状态
        String NETSTATUS = "netstatus";
        /**
         * Seq values travel as the seq string of CommonResult events; BtConfig posts netstatus and
         * reacts only to LIMITVOWIFI.
         */
        String CONNECT = "connect";
        //所有信息
        String ALLINFO = "allinfo";
        //人数上限自动组网
        String LIMITVOWIFI = "limitvowifi";
        //读取speaker型号
        String DEVICEMODEL = "device_model";
        //读取speaker固件版本
        String DEVICEVERSION = "device_version";
        String SETLOCATION = "setlocation";
        String GETLOCATION = "getlocation";
    }

    /**
     * 消息类型
     */
    public interface Msg {
        //socket异常,退出登录
        int NetworkCfg_MSG_TYPE_NETDISCONNECT = 10000;
        //log in 回应
        int NetworkCfg_MSG_TYPE_LOGINRESPONSE = 10001;
        //get speaker fw version response
        int NetworkCfg_MSG_TYPE_GETSPEAKERFWRESPONSE = 10002;
        //get speaker model response
        int NetworkCfg_MSG_TYPE_GETSPEAKERMODELRESPONSE = 10003;
        /**
         * Message type codes sit in two ranges, 10000 through 10012 and 20012 through 20013.
         */
        int NetworkCfg_MSG_TYPE_ALLINFORESPONSE = 10004;
        //upgrade
        int NetworkCfg_MSG_TYPE_UPGRADERESPONSE = 10005;
        //蓝牙配网结果状态返回
        int NetworkCfg_MSG_TYPE_SETBLUEZRESPONSE = 10006;
        //组网方式切换结果返回
        int NetworkCfg_MSG_TYPE_VOWIFIRESPONSE = 10007;
        //reboot
        int NetworkCfg_MSG_TYPE_SETREBOOTRESPONSE = 10008;
        //factory reset
        int NetworkCfg_MSG_TYPE_FACTORYRESETRESPONSE = 10009;
        //获取蓝牙状态
        int NetworkCfg_MSG_TYPE_BTINFORESPONSE = 10010;
        int NetworkCfg_MSG_TYPE_GETLOCATIONRESPONSE = 10011;
        int NetworkCfg_MSG_TYPE_SETLOCATIONRESPONSE = 10012;
        int NetworkCfg_MSG_TYPE_UDPAUTHURLRESPONSE = 20012;
        //成员超过最大值，限制组网
        int NetworkCfg_MSG_TYPE_UDPLIMITNETWORKRESPONSE = 20013;
    }

    /**
     * sp存储键
     */
    public interface Pref {
        /**
         * Keys for stored preferences; renaming one leaves values saved under the old key
         * unreachable.
         */
        String DEVICE_NAME = "device_name";
        String DEVICE_ID = "device_id";
    }

    public interface MarketOpt {
        /**
         * Compared with UIInterface.Marketopt, which BtConfig fills from the market option
         * notification; a match makes the ConfigResult handler skip the authorization query.
         */
        String CMCC = "100-3";
        String CTCC = "51-1";
        String CUCC = "100-2";
    }
}

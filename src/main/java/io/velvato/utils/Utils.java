/*
 * Holds process-wide state for a VPN client as static fields: server paths, result codes, the
 * logged-in user, the chosen server and plan, server and app lists, and shared service objects
 * that any class can read or overwrite. Helper methods read and write one private
 * SharedPreferences file named by PrefName, holding strings, an auto-login flag and an allowed-app
 * list stored as JSON through Gson. Every preference helper opens the file by the current
 * PrefName, so reassigning it sends later reads and writes to a different store. A lowercase hex
 * encoder completes the helpers.
 */
package io.velvato.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravirel.android.R;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.OpenVPNThread;

import io.velvato.data.VpnProfileDataSource;
import io.velvato.logic.VpnStateService;
import io.velvato.model.Apps;
import io.velvato.model.Server;

import java.util.ArrayList;

public class Utils {

    //Server Host
    public static String BASE_URL = "https://www3.vpn-host.example/";

    /**
     * Five fixed fallback hosts; the first starts with the same value as BASE_URL, which stays
     * non-final and can be reassigned to any of them.
     */
    public static final String BACKUP_SERVER_URL1 = "https://www3.vpn-host.example/";
    public static final String BACKUP_SERVER_URL2 = "https://www2.vpn-mirror.example/";
    public static final String BACKUP_SERVER_URL3 = "https://www4.vpn-backup.example/";
    public static final String BACKUP_SERVER_URL4 = "https://www5.vpn-mirror-net.example/";
    public static final String BACKUP_SERVER_URL5 = "https://203.0.113.10/";

    //Application Store Links
    public static String URL_GOOGLE_STORE = "https://play.google.com/store/apps/details?id=com.bravirel.android";
    public static String STORE_URL1 = "https://apkflash.com/";
    public static String STORE_URL2 = "https://apkcombo.com/";

    /**
     * Relative paths with no scheme or host, so each one forms a full address only once a host
     * string is put in front of it.
     */
    public static String URL_DOWNLOAD = "apk/UTO.apk";
    public static String URL_PRIVACY = "default/manual/frsmanual2021.pdf";
    public static String URL_TERMS = "users/client/api/checkcode.php";

    public static String URL_CHECK_USER = "users/client/api/checkuser.php";
    public static String URL_NOTICE = "users/client/api/notice.php";
    public static String URL_GET_SERVER = "users/client/api/servers.php";
    public static String URL_SUBSCRIBE = "users/client/api/subscribe.php";
    public static String URL_SEND_CODE = "users/client/api/sendcode.php";
    public static String URL_CHECK_CODE = "users/client/api/checkcode.php";
    public static String URL_REGISTER = "users/client/api/register.php";
    public static String URL_LOGIN = "users/client/api/login.php";

    public static String URL_CHECK_VERSION = "users/client/api/checkversion.php";
    public static String URL_EM_SERVER = "users/client/api/emservers.php";
    public static String URL_CHECK_CONNECT = "users/client/api/checkconnect.php";
    public static String URL_FORCE_STOP = "users/admin/vpnuser/vpn_off.php";

    public static String URL_PURCHASE = "users/client/api/purchase.php";
    public static String URL_CHECK_PAYMENT = "users/client/api/checkpay.php";
    public static String URL_CHECK_SERVER = "users/client/api/checkserver.php";
    public static String URL_TURN_OFF = "users/client/api/turnoff.php";

    /**
     * QR image paths, one set per payment method, with the plan tier and amount in each file name.
     */
    public static String URL_WECHAT_100 = "users/client/api/qrcodes/wechat_basic_100.png";
    public static String URL_WECHAT_200 = "users/client/api/qrcodes/wechat_premium_200.png";
    public static String URL_WECHAT_400 = "users/client/api/qrcodes/wechat_vip_400.png";
    public static String URL_WECHAT_600 = "users/client/api/qrcodes/wechat_basic_600.png";
    public static String URL_WECHAT_1200 = "users/client/api/qrcodes/wechat_premium_1200.png";
    public static String URL_WECHAT_2400 = "users/client/api/qrcodes/wechat_vip_2400.png";

    public static String URL_ALIPAY_100 = "users/client/api/qrcodes/alipay_basic_100.png";
    public static String URL_ALIPAY_200 = "users/client/api/qrcodes/alipay_premium_200.png";
    public static String URL_ALIPAY_400 = "users/client/api/qrcodes/alipay_vip_400.png";
    public static String URL_ALIPAY_600 = "users/client/api/qrcodes/alipay_basic_600.png";
    public static String URL_ALIPAY_1200 = "users/client/api/qrcodes/alipay_premium_1200.png";
    public static String URL_ALIPAY_2400 = "users/client/api/qrcodes/alipay_vip_2400.png";


    /**
     * Plain non-final ints, so any class can reassign these codes at runtime.
     */
    public static int RESULT_SUCCESS = 200;
    public static int RESULT_FAILED = 401;
    public static int RESULT_USE_ACCOUNT = 402;
    public static int RESULT_EXPIRED = 404;
    public static int RESULT_USER_EXIST = 405;

    public static String CHANNELTALK_KEY = "YOUR_CHANNELTALK_KEY";

    /**
     * Name of the preference file that every helper below opens.
     */
    public static String PrefName = "UTO";

    public static String FILE_DIR = "/UTO/";

    /**
     * Session fields for the current user; the strings start as "" rather than null, and the ints
     * start at 0 by Java default.
     */
    public static Server selectedServer;
    public static int userID;
    public static String userName = "";
    public static String userPassword = "";
    public static String userEmail = "";
    public static String userGroup = "";
    public static int userLevel;
    public static int userStatus;
    public static int userDataAmount;
    public static int userUsedDataAmount;
    public static String userExpireDate = "";
    public static int userForceStop = 0;
    public static String selectedPlan="premium";
    public static String selectedDays="1month";
    /**
     * The starting value equals PAY_ALIPAY (6); the only other code defined here is PAY_WECHAT
     * (7).
     */
    public static int selectedPayMethod = 6;
    public static int PAY_ALIPAY = 6;
    public static int PAY_WECHAT = 7;

    public static int noticeID;
    public static String noticeContentEn = "";
    public static String noticeContentKr = "";
    public static String noticeUrl = "";

    public static int ConnectTimeLimit = 20;

    /**
     * ServerList and appList stay null until they are assigned, unlike allowedAppList, so readers
     * must check for null first.
     */
    public static ArrayList<Server> ServerList;
    public static ArrayList<Apps> appList;
    public static ArrayList<de.blinkt.openvpn.utils.Apps> allowedAppList = new ArrayList<>();

    public static boolean IS_CONNECTED = false;
    public static boolean IS_UPDATE = false;

    public static boolean _isLog = true;
    public static boolean _isLogout = false;
    public static boolean _isTest = false;
    public static boolean _isNetworkTest = true;
    public static boolean _isVerificationTest = true;
    public static boolean _isToast = false;
    public static boolean _isCloud = true;

    public static VpnProfileDataSource mDataSource;

    /**
     * Both objects are built during class initialization, so the first access to any Utils member
     * creates them.
     */
    public static OpenVPNThread openVPNThread = new OpenVPNThread();
    public static OpenVPNService vpnService = new OpenVPNService();
    public static VpnStateService ikev2Service;

    public static Server emIKEv2Server;
    public static Server emOpenVPNServer;

    public static String getImgURL(int imgName) {
        Uri uri = Uri.parse("android.resource://" + R.class.getPackage().getName() + "/" + imgName);
        return uri.toString();
    }

    /**
     * commit() writes synchronously and returns only when the value is stored; its boolean result
     * is ignored here.
     */
    public static void setStringByKey(Context mContext, String inputString, String key){
        SharedPreferences appSharePreference = mContext.getSharedPreferences(PrefName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = appSharePreference.edit();

        editor.putString(key, inputString);

        editor.commit();
    }

    /**
     * A missing key yields "", so callers cannot tell an unset key from a stored empty string.
     */
    public static String getStringByKey(Context mContext, String key){
        SharedPreferences appSharePreference = mContext.getSharedPreferences(PrefName, Activity.MODE_PRIVATE);

        return appSharePreference.getString(key, "");
    }

    public static void setAutoLogin(Context mContext, boolean remember){
        SharedPreferences appSharePreference = mContext.getSharedPreferences(PrefName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = appSharePreference.edit();

        editor.putBoolean("remember", remember);

        editor.commit();
    }

    /**
     * The default is true, so auto-login stays on until setAutoLogin(false) is saved.
     */
    public static boolean getAutoLogin(Context mContext){
        SharedPreferences appSharePreference = mContext.getSharedPreferences(PrefName, Activity.MODE_PRIVATE);

        return appSharePreference.getBoolean("remember", true);
    }

    /**
     * Serializes the whole list to one JSON string under "Allowed_apps", replacing any list stored
     * before.
     */
    public static void saveAllowedApp(Context ctx, ArrayList<Apps> objectList) {

        SharedPreferences settings = ctx.getSharedPreferences(Utils.PrefName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        Gson gson = new Gson();
        String jsonString = gson.toJson(objectList);
        editor.putString("Allowed_apps", jsonString);
        editor.commit();
    }

    /**
     * Reads the JSON written by saveAllowedApp; if nothing was ever saved, the string is null and
     * Gson returns null, so callers must handle a null list.
     */
    public static ArrayList<Apps> getAllowedApp(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(Utils.PrefName, Activity.MODE_PRIVATE);

        Gson gson = new Gson();
        String jsonString = settings.getString("Allowed_apps", null);
        // The anonymous subclass keeps the generic type, so Gson builds Apps objects rather than
        // generic maps.
        TypeToken<ArrayList<Apps>> token = new TypeToken<ArrayList<Apps>>() {
        };
        ArrayList<Apps> objectList = gson.fromJson(jsonString, token.getType());

        return objectList;
    }

    /**
     * Lookup table that maps a 4-bit value (0–15) to its lowercase hex character.
     */
    final static char[] HEXDIGITS = "0123456789abcdef".toCharArray();
    /**
     * Each byte becomes two characters, high nibble first, so the output is twice the array length
     * and an empty array gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking with 0xFF turns a negative byte into 0–255; without it, the shift would give
            // a negative index. For example, byte -1 becomes 255 and encodes as "ff".
            int v = bytes[j] & 0xFF;
            // For v = 0x3C, (v & 0xF0) >> 4 = 3 and v & 0xF = 12, giving "3c".
            hexChars[j * 2] = HEXDIGITS[(v & 0xF0) >> 4];
            hexChars[j * 2 + 1] = HEXDIGITS[v & 0xF];
        }
        return new String(hexChars);
    }

    // Implemented in native code
    public static native boolean isProposalValid(boolean ike, String proposal);
}

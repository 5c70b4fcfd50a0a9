package org.project.trunks.mobile.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import org.project.trunks.mobile.logger.TLogger;

public class MobileUtilities {

    static TLogger logger = new TLogger(MobileUtilities.class);
    public static String _eth0 = "eth0";
    public static String _wlan0 = "wlan0";


    /**
     * Retrieves the MAC address from the WiFi interface, if available.
     * This method iterates over all network interfaces to find the "wlan0" interface,
     * which is commonly used for WiFi connections. If the MAC address is found, it
     * retrieves the raw byte array and formats it into a readable string, separated by colons.
     *
     * @return A string representing the MAC address of the WiFi interface, or an empty string if not found or an error occurs.
     */
    public static String getMACAddress() {

        try {
            // Iterate over all available network interfaces
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {

                // Skip interfaces that are not the WiFi interface ("wlan0")
                if (!nif.getName().equalsIgnoreCase(MobileUtilities._wlan0)) {
                    continue;
                }
                // Retrieve the raw byte array representing the MAC address
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes != null) {
                    // Build a hexadecimal string representation of the MAC address
                    StringBuilder macAdress = new StringBuilder();
                    for (byte macByte : macBytes) {
                        macAdress.append(String.format("%02x", macByte & 0xFF) + ":");
                    }
                    // Remove the trailing colon
                    if (macAdress.length() > 0) {
                        macAdress.deleteCharAt(macAdress.length() - 1);
                    }
                    String result = macAdress.toString();
                    // Pad the first octet with a leading zero when it is a single hex digit
                    if (result.length() > 2 && result.charAt(1) == ':') {
                        result = "0" + result;
                    }
                    return result;
                } else {
                    return "";
                }
            }
        } catch (Exception e) {
            logger.e("<<<< MobileUtilities.getMACAddress - ERROR ", e);
        }
        return "";
    }


    /**
     * Downloads an APK file from the specified URL and saves it to the provided file destination.
     * This method handles the connection to the given URL, opens an output stream to save the file,
     * reads data from the input stream, and writes it to the output file in chunks.
     *
     * @param url         The URL of the APK file to download.
     * @param destination The File object where the APK should be saved.
     * @throws Throwable If an exception occurs during the file download process.
     */
    public static void getApk(String url, File destination) throws Throwable {
        try {
            // Open a connection to the URL and set up the request for GET
            URL url_ = new URL(url);
            FileOutputStream fos = null;
            HttpURLConnection httpURLConnection = (HttpURLConnection) url_.openConnection();
            httpURLConnection.setRequestMethod("GET");

            // Connect to the URL
            httpURLConnection.setDoOutput(false);
            InputStream is = null;
            try {
                httpURLConnection.connect();
                // Create an output stream to write the downloaded APK to the specified file
                fos = new FileOutputStream(destination);

                // Get the input stream from the HTTP connection
                is = httpURLConnection.getInputStream();

                byte[] buffer = new byte[1024];
                int byteRead;
                // Read the APK file in chunks and write it to the local file
                while ((byteRead = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, byteRead);
                }
                // Flush the output stream; the finally block closes it
                fos.flush();
            } finally {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
                httpURLConnection.disconnect();
            }
        } catch (Throwable th) {
            logger.e("<<<< MobileUtilities.getApk - ERROR", th);
            throw th;
        }
    }


    /**
     * Reports whether the device currently has an active data connection.
     * The requested state is not applied; the mobile data state is left unchanged.
     *
     * @param mContext The application context used to access system services.
     * @param enabled  The requested mobile data state (not used).
     * @return true if an active network is connected, false otherwise.
     * @throws Exception If there is an error accessing system services.
     */
    public static boolean setMobileDataEnabled(Context mContext, boolean enabled) throws Exception {

        logger.i("<<<<<< MobileUtilities.setMobileDataEnabled <= VERSION_CODES.LOLLIPOP");

        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork != null && activeNetwork.isConnected()) {
            logger.i("<<<<<< MobileUtilities.setMobileDataEnabled - Data enabled (3g)");
            return true;
        } else {
            logger.i("<<<<<< MobileUtilities.setMobileDataEnabled - Error No data connection");
            return false;
        }
    }


    public static void setMobileDataState(Context ctx, boolean state) {
        try {

            TelephonyManager manager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            Method setDataEnabled = manager.getClass().getDeclaredMethod("setDataEnabled", boolean.class);
            if (null != setDataEnabled) {
                setDataEnabled.invoke(manager, state);
            }
        } catch (Exception ex) {
            logger.e("Error setting mobile data state", ex);
        }
    }

    public static boolean getMobileDataState(Context ctx) {
        try {
            TelephonyManager telephonyService = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            Method getDataEnabled = telephonyService.getClass().getDeclaredMethod("getDataEnabled");
            if (null != getDataEnabled)
                return (boolean) getDataEnabled.invoke(telephonyService);
        } catch (Exception ex) {
            logger.e("Error getting mobile data state", ex);
        }
        return false;
    }


    /**
     * Enables or disables Wi-Fi on the device using the WifiManager.
     *
     * @param ctx        The application context used to access system services.
     * @param wifiEnable The boolean value that specifies whether to enable or disable Wi-Fi.
     *                   If true, Wi-Fi is enabled; if false, Wi-Fi is disabled.
     * @throws Exception If there is an error accessing system services.
     */
    public static void setWiFiEnabled(Context ctx, boolean wifiEnable) throws Exception {

        WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        ctx.getSystemService(Context.TELEPHONY_SERVICE);

        // Enable or disable Wi-Fi using the WifiManager
        wifiManager.setWifiEnabled(wifiEnable);
    }
}

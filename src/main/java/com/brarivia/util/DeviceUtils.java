/*
 * Reports device traits and builds a display name from the "BB " prefix, DeviceInfo's device name
 * and getCurrentDeviceId, joined by spaces.
 */
package com.brarivia.util;

import net.rim.device.api.system.DeviceInfo;

public class DeviceUtils {

    private static boolean touchScreenFetched = false;
    private static boolean isTouchScreen = false;

    private String androidId = null;

    /**
     * Checks to see if device is a touch screen.
     *
     * @return always true
     */
    public static final boolean isTouchScreen() {
        // The first call caches true; later calls return the cached value unchanged.
        if (!touchScreenFetched) {
            isTouchScreen = true;
            touchScreenFetched = true;
        }

        return isTouchScreen;
    }

    public static String createDeviceName() {
        StringBuffer builder = new StringBuffer();

        builder.append("BB ");
        builder.append(DeviceInfo.getDeviceName());
        builder.append(' ');
        builder.append(getCurrentDeviceId());

        return builder.toString();
    }

    public static String getCurrentDeviceId() {
        return "";
    }

}

/*
 * Exposes the running device's Android API level as a static constant.
 */
package com.seltevo.portal.utils;

import android.os.Build;

public class DeviceUtils {
    public static final int SDK_VERSION = Build.VERSION.SDK_INT;
}

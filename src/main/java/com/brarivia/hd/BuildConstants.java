package com.brarivia.hd;

import android.content.Context;
import android.content.pm.PackageManager;

import com.brarivia.util.PlatformHelper;

/**
 * What the app tells the server about itself.
 */
public final class BuildConstants
{
    public static final String PLATFORM = "Android";

    /**
     * The versionName of the installed package, or "unknown" when the package can't be read.
     */
    public static String getAppVersion(PlatformHelper helper)
    {
        Context c = helper.getContext();
        try
        {
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return "unknown";
        }
    }
}

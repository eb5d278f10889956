package com.brarivia.util;

import android.content.Context;

/**
 * Whatever can hand platform code the Context it works in: a screen or the service.
 */
public interface PlatformHelper {
    public Context getContext();
}

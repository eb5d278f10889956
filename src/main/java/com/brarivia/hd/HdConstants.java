package com.brarivia.hd;

/**
 * Server and help addresses, all under one base URL. The system property honeydew.server sets that
 * base, so a run can point the app at another server.
 */
public final class HdConstants
{
    public static final String SERVER = System.getProperty("honeydew.server", "http://vendor.example/");

    public static final String APP_SERVLET_URL = SERVER + "app";
    public static final String PASSWORD_RESET_URL = SERVER + "reset?email=";
    public static final String MANAGE_ACCOUNT_URL = SERVER + "manage?cookie=";
    public static final String HELP_SITE = SERVER + "help/";
    public static final String FORUMS_URL = SERVER + "forums/";
    public static final String SUPPORT_EMAIL = "support@vendor.example";

    // Help page names, each relative to HELP_SITE
    public static final String HELP_PAGE_USER_MANUAL = "manual";
    public static final String HELP_PAGE_ANDROID_ADD = "android-add";
    public static final String HELP_PAGE_ANDROID_LIST = "android-list";
    public static final String HELP_PAGE_ANDROID_PURGE = "android-purge";
    public static final String HELP_PAGE_ANDROID_SETTINGS = "android-settings";
    public static final String HELP_PAGE_ANDROID_LOGIN = "android-login";
    public static final String HELP_PAGE_ANDROID_IMPORT = "android-import";
}

package com.allmodulelib.BeansLib;

public class CommonSettingGeSe {
    /**
     * The web service's base URL, ending in "/". The setting service.url points it elsewhere; by
     * default it is the service on this machine.
     */
    private static final String URL = System.getProperty("service.url", "http://localhost:8642/");

    public static String getURL() { return URL; }
}

package com.taltevel.helper.utils;

public class User {
    /**
     * Server of the current payment, the part of PayParams.attach before ":".
     */
    public static String serverId;
}

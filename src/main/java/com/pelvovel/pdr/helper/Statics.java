/*
 * Process-wide mutable values: the service base URL, access token and current user.
 */
package com.pelvovel.pdr.helper;

public class Statics {
    static public String BASE_URL = "https://service.example/api/";
    public static String access_token = "";
    public static String user = "";
}

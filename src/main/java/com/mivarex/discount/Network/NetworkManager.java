/*
 * Holds the base URL that the request classes append their paths to; it is built from version
 * once, when the class loads.
 */
package com.mivarex.discount.Network;

public class NetworkManager  {
    public static String version = "v1";
    public static String serverURL = "https://api.example/admin/" + version + "/";
    /*Singleton initialization*/
    protected static NetworkManager instance = new NetworkManager();

    public static NetworkManager getInstance() {
        return instance;
    }

}

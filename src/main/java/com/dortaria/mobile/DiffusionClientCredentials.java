package com.dortaria.mobile;

/**
 * User name and password sent with the connection request. Both are written to the wire as plain
 * bytes, so neither may contain the field or record delimiter.
 */
public class DiffusionClientCredentials {
    private final String theUsername;
    private final String thePassword;

    public DiffusionClientCredentials(String user, String pass) {
        theUsername = user;
        thePassword = pass;
    }

    public String getUsername() {
        return theUsername;
    }

    public String getPassword() {
        return thePassword;
    }
}

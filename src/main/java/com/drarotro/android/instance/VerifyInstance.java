/*
 * Holds one token in memory for the whole process through an eagerly created singleton; nothing is
 * persisted, so the value is lost when the process ends.
 */
package com.drarotro.android.instance;

public class VerifyInstance {

    private static final VerifyInstance instance = new VerifyInstance();
    private String token;

    public static VerifyInstance getInstance() {
        return instance;
    }

    private VerifyInstance() {

    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

}

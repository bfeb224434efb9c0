/*
 * Holds fixed codes, keys and variable identifiers, and builds a T3Client from five of them.
 */
package com.vt.launcher.t3;

final class T3Config {
    static final String LOGIN_CODE = "YOUR_LOGIN_CODE";
    static final String VARIABLE_CODE = "YOUR_VARIABLE_CODE";
    static final String DOCUMENT_CODE = "YOUR_DOCUMENT_CODE";
    static final String APP_KEY = "YOUR_APP_KEY";
    static final String DOCUMENT_TOKEN = "YOUR_DOCUMENT_TOKEN";
    /**
     * PEM text whose header, Base64 body lines and footer are joined by newline escapes.
     */
    static final String PUBLIC_KEY = "-----BEGIN PUBLIC KEY-----\nMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC9xUEqMPx5A3c1r/nZA3CGVY9A\nM0iLKtSBOYJajx8IFZyQ7P5pOfeFCM8l4yAqiLxp2ITyDa9qBjfbOjETHJoYm4nb\nRTGODVAb7llRvC01N1PVdEKl6VXotRP4cUUT3E64LKQWEXNeKU8mA1022j2u1NPX\nTku7h0CP2y2qI6nk0QIDAQAB\n-----END PUBLIC KEY-----";

    static final String IDENTITY = "VTKernel";
    static final String POPUP_VARIABLE_NAME = "vt_apk_popup";
    static final String POPUP_VARIABLE_ID = "4544";
    static final String VERSION_VARIABLE_ID = "4545";

    /**
     * The private constructor keeps this static-only holder from being instantiated.
     */
    private T3Config() {
    }

    /**
     * Each call builds a new client; DOCUMENT_TOKEN, IDENTITY and the variable names and ids are
     * not passed.
     */
    static T3Client createClient() {
        return new T3Client(LOGIN_CODE, VARIABLE_CODE, DOCUMENT_CODE, APP_KEY, PUBLIC_KEY);
    }
}

// Stand-in for com.google.android.ump.FormError of Google's User Messaging Platform
// (com.google.android.ump:user-messaging-platform), which is not rebuilt here. The stand-ins never
// report one.
package com.google.android.ump;

public class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}

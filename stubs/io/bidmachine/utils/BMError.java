// Stand-in for the BidMachine SDK (io.bidmachine:ads), which is not rebuilt here.
package io.bidmachine.utils;

public class BMError {
    public static final int NOT_INITIALIZED = 0;
    public static final int NO_CONTENT = 103;
    public static final int EXPIRED = 107;
    public static final int NOT_LOADED = 110;

    private final int code;
    private final String message;

    public BMError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

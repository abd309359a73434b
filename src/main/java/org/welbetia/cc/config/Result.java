package org.welbetia.cc.config;

/**
 * Outcome with an int code: FAIL 0, SUCCESS 1.
 */
public enum Result {

    FAIL(0), SUCCESS(1);

    private final int code;

    Result(int code) {
        this.code = code;
    }

}

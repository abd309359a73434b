/*
 * Two-valued outcome where FAIL carries code 0 and SUCCESS carries code 1.
 */
package org.welbetia.cc.common;

public enum ResultStatus {

    FAIL(0), SUCCESS(1);

    private final int code;

    ResultStatus(int code) {
        this.code = code;
    }

}

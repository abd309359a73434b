/*
 * Outcome labels, each holding a lowercase string value.
 */
package org.welbetia.cc.config;

public enum Status {

    ERROR("error"), SUCCESS("success"), DEFAULT("default");

    private String value;

    Status(String value) {
        this.value = value;
    }
}

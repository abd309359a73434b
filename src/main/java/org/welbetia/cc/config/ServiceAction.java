/*
 * Names three service actions; only UPDATE has a test.
 */
package org.welbetia.cc.config;

public enum ServiceAction {
    ACTIVATE, DEACTIVATE, UPDATE;

    public boolean isUpdate() {
        return this == UPDATE;
    }

}

/*
 * Chooses between a default and a forced refresh, with a predicate for each.
 */
package org.welbetia.cc.config;

public enum RefreshMode {

    DEFAULT, FORCED_REFRESH;

    public boolean isForced() {
        return this == FORCED_REFRESH;
    }

    public boolean isDefault() {
        return this == DEFAULT;
    }

}

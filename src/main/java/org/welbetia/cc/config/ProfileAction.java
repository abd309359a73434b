/*
 * Tells whether a profile is being created or updated.
 */
package org.welbetia.cc.config;

public enum ProfileAction {

    NEW_PROFILE, UPDATE_PROFILE;

    public boolean isNew() {
        return this == NEW_PROFILE;
    }

}

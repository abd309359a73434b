/*
 * Profile kinds, each tied to an integer code.
 */
package org.welbetia.cc.config;

public enum ProfileType {

    SCHEDULED_ITEM(0),
    SYSTEM_DEFAULT(1);

    private final int code;

    ProfileType(int code) {
        this.code = code;
    }

    /**
     * Maps a code back to its constant: 1 gives SYSTEM_DEFAULT, and any unknown code, such as 7,
     * falls back to SCHEDULED_ITEM.
     */
    public static ProfileType fromCode(int code) {
        for (ProfileType mode : ProfileType.values()) {
            if (mode.getCode() == code) {
                return mode;
            }
        }
        return SCHEDULED_ITEM;
    }

    public int getCode() {
        return code;
    }

    public boolean isSystemDefault() {
        return this == SYSTEM_DEFAULT;
    }

    public boolean isScheduled() {
        return this == SCHEDULED_ITEM;
    }

}

/*
 * Names every preference key and broadcast action string, each held as its string value. The
 * stored strings, not the constant names, are what gets written and matched. Changing a value
 * leaves any data saved under the old string unread.
 */
package org.welbetia.cc.config;

public enum PrefKey {

    APP_ACTIVE("app_activity"),
    OVERLAY_SERVICE_ACTIVITY("overlay_service_activity"),
    OVERLAY_SCHEDULE_ACTIVITY("overlay_scheduled_activity"),

    /**
     * Values in the form used as intent actions; the first is the action ApplicationBase
     * broadcasts color updates on.
     */
    OVERLAY_COLOR_UPDATE_BROADCAST("org.welbetia.cc.color_update"),
    OVERLAY_SERVICE_START_BROADCAST("org.welbetia.cc.start_scheduled"),
    OVERLAY_SERVICE_END_BROADCAST("org.welbetia.cc.end_scheduled"),

    KEY_OVERLAY_ID("key_overlay_id"),
    KEY_OVERLAY_TITLE("key_overlay_title"),
    KEY_OVERLAY_START_TIME("key_overlay_start"),
    KEY_OVERLAY_END_TIME("key_overlay_end"),

    KEY_COLOR_R("key_color_r"),
    KEY_COLOR_G("key_color_g"),
    KEY_COLOR_B("key_color_b"),

    KEY_COLOR_CONTRAST("key_color_contrast"),
    KEY_COLOR_BRIGHTNESS("key_color_brightness"),

    KEY_TRANSLUCENT_EFFECT("key_translucent_effect"),
    KEY_APPLICATION_FIRST_RUN("key_application_first_run"),
    KEY_APPLICATION_LANGUAGE("key_application_language"),
    KEY_APPLICATION_RATED_FLAG("key_application_rated_flag"),
    KEY_APPLICATION_RATED_COUNTER("key_application_rated_counter"),
    KEY_LICENSE("cc.licensed");

    private String value;

    PrefKey(String key) {
        this.value = key;
    }

    public String getValue() {
        return value;
    }

}

package cn.fennoren.hehe.uesr.config;

/**
 * Event topic for user changes.
 */
public class UserConfig {
    public static final String EVENT_USER_UPDATED = "user_updated";
}

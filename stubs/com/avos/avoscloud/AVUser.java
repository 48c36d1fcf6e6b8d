/*
 * Stands in for the AVOS Cloud SDK and its backend: AVUser, written from the app's calls and
 * backed by the in-process Backend.
 */
package com.avos.avoscloud;

import java.util.HashMap;
import java.util.Map;

/**
 * An object of class "_User", and the signed-in user of the process, kept in memory only.
 */
public class AVUser extends AVObject {
    /**
     * Held only in this static field, so the signed-in user is gone when the process ends, while
     * the SDK keeps the current user on the device and gives it back from getCurrentUser after a
     * restart.
     */
    private static volatile AVUser sCurrentUser;
    private String password;

    public AVUser() {
        super("_User");
    }

    /** null when nobody is signed in. */
    public static AVUser getCurrentUser() {
        return sCurrentUser;
    }

    public static void logOut() {
        sCurrentUser = null;
    }

    /** Makes user the signed-in one; save is accepted, the user is kept in memory either way. */
    public static void changeCurrentUser(AVUser user, boolean save) {
        sCurrentUser = user;
    }

    public void setUsername(String username) {
        put("username", username);
    }

    /** Sent with the sign-up only; never kept among the fields. */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getUsername() {
        return getString("username");
    }

    /** Makes the user with its fields and password (202 when the name is taken) and signs it in. */
    public void signUpInBackground(final SignUpCallback callback) {
        final String secret = password;
        final Map<String, Object> values = changedValues();
        Backend.inBackground(() -> Backend.BACKEND.signUp(secret, values), (row, e) -> {
            if (e == null) {
                saved(row, values, new HashMap<String, Number>());
                sCurrentUser = this;
            }
            callback.done(e);
        });
    }

    /** Signs in; 211 when there is no such user, 210 when the password does not match. */
    public static void logInInBackground(final String username, final String password,
            final LogInCallback<AVUser> callback) {
        Backend.inBackground(() -> Backend.BACKEND.logIn(username, password), (row, e) -> {
            AVUser user = null;
            if (e == null) {
                user = (AVUser) AVObject.of("_User", row);
                sCurrentUser = user;
            }
            callback.internalDone(user, e);
        });
    }

    /**
     * Signs in the user that holds the platform id of auth, or a new one, as an instance of clazz.
     */
    public static <T extends AVUser> void loginWithAuthData(final Class<T> clazz,
            final AVThirdPartyUserAuth auth, final LogInCallback<T> callback) {
        final String snsType = auth.getSnsType();
        final String userId = auth.getUserId();
        final Map<String, Object> data = new HashMap<>();
        data.put("access_token", auth.getAccessToken());
        data.put("expires_at", auth.getExpireAt());
        Backend.inBackground(() -> {
            data.put(Backend.platformIdTag(snsType), userId);
            return Backend.BACKEND.logInWithAuthData(snsType, data);
        }, (row, e) -> {
            if (e != null) {
                callback.internalDone(null, e);
                return;
            }
            T user = newAVUser(clazz, callback);
            if (user != null) {
                user.load(row, null);
                changeCurrentUser(user, true);
                callback.internalDone(user, null);
            }
        });
    }

    /** A new instance of clazz; null, with the error passed to callback, when it can't be made. */
    public static <T extends AVUser> T newAVUser(Class<T> clazz, LogInCallback<T> callback) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            if (callback != null) {
                callback.internalDone(null,
                        AVErrorUtils.createException(e, "Can't create " + clazz));
            }
            return null;
        }
    }

    /** A platform's token, its expiry, the platform ("weibo", "weixin", "qq") and user id. */
    public static class AVThirdPartyUserAuth {
        private String accessToken;
        private String expiredAt;
        private String snsType;
        private String userId;

        public AVThirdPartyUserAuth(String accessToken, String expiredAt, String snsType,
                String userId) {
            this.accessToken = accessToken;
            this.expiredAt = expiredAt;
            this.snsType = snsType;
            this.userId = userId;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getExpireAt() {
            return expiredAt;
        }

        public void setExpireAt(String expireAt) {
            this.expiredAt = expireAt;
        }

        public String getSnsType() {
            return snsType;
        }

        public void setSnsType(String snsType) {
            this.snsType = snsType;
        }
    }
}

/*
 * Stands in for the AVOS Cloud SDK and its backend: PaasClient, the REST entry, written from the
 * app's calls and answered by the in-process Backend.
 */
package com.avos.avoscloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.Map;

/**
 * Answers the one REST call the app makes: POST "users" with {"authData": {snsType: {...}}}.
 */
public class PaasClient {
    private static final PaasClient STORAGE = new PaasClient();

    public static PaasClient storageInstance() {
        return STORAGE;
    }

    /**
     * For "users" with authData, signs in as AVUser.loginWithAuthData does and answers the user as
     * JSON (objectId, username, createdAt, updatedAt, authData) to onSuccess; any other request
     * goes to onFailure. The callback runs on the main thread.
     */
    public void postObject(final String path, final String json, boolean sync, boolean isEventually,
            final GenericObjectCallback callback, String objectId, String identifier) {
        // Only a POST to "users" carrying authData is answered here, and it is answered
        // in-process; the SDK's PaasClient sends any path to the server.
        Backend.inBackground(() -> {
            JSONObject authData = "users".equals(path)
                    ? JSON.parseObject(json).getJSONObject("authData") : null;
            if (authData == null || authData.isEmpty()) {
                throw new AVException(AVException.OTHER_CAUSE, "Unsupported request: POST " + path);
            }
            String snsType = authData.keySet().iterator().next();
            Map<String, Object> row = Backend.BACKEND.logInWithAuthData(snsType,
                    authData.getJSONObject(snsType));
            JSONObject user = new JSONObject(true);
            user.put("objectId", row.get("objectId"));
            user.put("username", row.get("username"));
            user.put("createdAt", AVUtils.stringFromDate((Date) row.get("createdAt")));
            user.put("updatedAt", AVUtils.stringFromDate((Date) row.get("updatedAt")));
            user.put("authData", row.get("authData"));
            return user.toJSONString();
        }, (content, e) -> {
            if (e == null) {
                callback.onSuccess(content, null);
            } else {
                callback.onFailure(e, e.getMessage());
            }
        });
    }
}

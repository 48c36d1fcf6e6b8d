/*
 * Resolves users by object id through a static in-memory map, then the local CDB database, then
 * the cloud. A miss in both returns at once a User holding only the id; a background fetch fills
 * it, saves it to the database and announces it with EVENT_USER_UPDATED. The same instance stays
 * in the map, so later lookups share it. fetchFromServer does a blocking read of four fields, and
 * getCurrentUser maps the logged-in AVUser into the same cache.
 */
package cn.fennoren.hehe.user.model;

import cn.fennoren.hehe.Config;
import cn.fennoren.hehe.uesr.config.UserConfig;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.zalrorio.capp.core.CThreadUtils;
import com.zalrorio.capp.database.CDB;
import com.zalrorio.capp.log.CLog;
import com.zalrorio.event.CEventCenter;

import java.util.HashMap;
import java.util.Map;

public class UserEngine {
    /**
     * Static, so all callers share it; keyed by object id, and nothing here removes entries.
     */
    private static Map<String, User> mUserMap = new HashMap<String, User>();

    /**
     * Copies the id, username, nickname and both avatar fields from the AVUser without a network
     * call.
     */
    private static User convert(AVUser avUser) {
        User user = new User();
        user.setObjectId(avUser.getObjectId());
        user.setUsername(avUser.getString(Config.DB_USER_USERNAME));
        user.setNickname(avUser.getString(Config.DB_USER_NICKNAME));
        user.setAvatarWeixin(avUser.getString(Config.DB_USER_AVATAR_WEIXIN));
        user.setAvatarWeibo(avUser.getString(Config.DB_USER_AVATAR_WEIBO));
        return user;
    }

    public static void fetchFromServer(User user) {
        AVObject avObject = new AVObject(Config.DB_USER);
        avObject.setObjectId(user.getObjectId());
        try {
            // Blocking request limited to these four keys, so callers run it off the main thread,
            // as getUser does. On AVException the error is logged and the user keeps its previous
            // fields.
            avObject.fetch("username,nickname,avatarWeixin,avatarWeibo");
            user.setObjectId(avObject.getObjectId());
            user.setUsername(avObject.getString(Config.DB_USER_USERNAME));
            user.setNickname(avObject.getString(Config.DB_USER_NICKNAME));
            user.setAvatarWeixin(avObject.getString(Config.DB_USER_AVATAR_WEIXIN));
            user.setAvatarWeibo(avObject.getString(Config.DB_USER_AVATAR_WEIBO));
        } catch (AVException e) {
            CLog.handleException(e);
        }
    }

    public static User getCurrentUser() {
        User user = null;
        if (AVUser.getCurrentUser() != null) {
            user = mUserMap.get(AVUser.getCurrentUser().getObjectId());
            // The first call converts and caches the logged-in user; the method returns null when
            // nobody is logged in.
            if (user == null) {
                user = convert(AVUser.getCurrentUser());
                mUserMap.put(user.getObjectId(), user);
            }
        }
        return user;
    }

    public static User getUser(String userId) {
        User user = mUserMap.get(userId);
        if (user == null) {
            // First find in the database
            user = CDB.shareInstance().findById(userId, User.class);

            // Not find anywhere, create from server
            if (user == null) {
                final User emptyUser = new User();
                // The placeholder goes back to the caller before the fetch ends; its fields are
                // filled in later on the background thread.
                emptyUser.setObjectId(userId);
                CThreadUtils.runInBackground(new Runnable() {

                    @Override
                    public void run() {
                        UserEngine.fetchFromServer(emptyUser);
                        // Saved and announced only if loading finished; otherwise the placeholder
                        // stays in the map unsaved.
                        if (!emptyUser.isLoading()) {
                            CDB.shareInstance().save(emptyUser);
                            CEventCenter.dispatchEvent(UserConfig.EVENT_USER_UPDATED, 0, 0, emptyUser);
                        }
                    }
                });
                user = emptyUser;
            }
            // The placeholder is cached too, so a second lookup for the same id starts no second
            // fetch.
            mUserMap.put(userId, user);
        }
        return user;
    }
}

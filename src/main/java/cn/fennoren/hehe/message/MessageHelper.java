package cn.fennoren.hehe.message;

import cn.fennoren.hehe.Config;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;

import java.util.List;

/**
 * Keeps one cached Message object and the user it was looked up for, shared by every caller.
 */
public class MessageHelper {
    public static AVObject MESSAGE = new AVObject(Config.DB_MESSAGE);
    public static AVObject USER = new AVObject(Config.DB_USER);
    
    /**
     * For the same user with a non-empty cached id, the cached message is refetched. Otherwise
     * USER is repointed to the new id, the cache emptied, and the first Message to them fills it.
     * On any error the callback is not called, and an empty result passes null.
     */
    public static void getMessageObject(String userId, final GetCallback<AVObject> getCallback) {
        if (USER.getObjectId().equals(userId)
                && !MESSAGE.getObjectId().equals("")) {
            MESSAGE.fetchInBackground(new GetCallback<AVObject>() {
                @Override
                public void done(AVObject object, AVException e) {
                    if (e == null && object != null) {
                        getCallback.done(object, e);
                    }
                }});
        } else {
            USER.setObjectId(userId);
            MESSAGE = new AVObject(Config.DB_MESSAGE);
            MESSAGE.put(Config.DB_MESSAGE_TO, USER);
            AVQuery<AVObject> query = new AVQuery<AVObject>(Config.DB_MESSAGE);
            query.whereEqualTo(Config.DB_MESSAGE_TO, USER);
            query.setLimit(1);
            query.findInBackground(new FindCallback<AVObject>() {
                                 public void done(List<AVObject> list, AVException e) {
                                     if (e == null) {
                                         if (list.size() > 0) {
                                             MESSAGE = list.get(0);
                                             getCallback.done(MESSAGE, e);
                                         } else {
                                             getCallback.done(null, e);
                                         }
                                     }
                                 }
                             });
        }
    }
}

package cn.fennoren.hehe.home.controller;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.zalrorio.capp.core.CThreadUtils;
import com.zalrorio.capp.http.CHttp;

/**
 * Weibo's users API, called with the signed-in user's token.
 */
public class UsersAPI {
    private static final String URL_USERS_SHOW = "https://api.weibo.com/2/users/show.json";

    private final Oauth2AccessToken mAccessToken;

    public UsersAPI(Oauth2AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    /**
     * Fetches the profile of uid off the main thread. The listener is called on that thread: the
     * JSON body goes to onComplete, a failed request to onWeiboException.
     */
    public void show(final long uid, final RequestListener listener) {
        CThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                String response = CHttp.get(URL_USERS_SHOW + "?uid=" + uid + "&access_token="
                        + mAccessToken.getToken());
                if (response == null) {
                    listener.onWeiboException(new WeiboException("users/show failed for uid " + uid));
                } else {
                    listener.onComplete(response);
                }
            }
        });
    }
}

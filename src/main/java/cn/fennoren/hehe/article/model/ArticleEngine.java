/*
 * Keeps an in-memory, newest-first cache of articles that is backed by the local CDB table and by
 * the server's article class. Loading runs in a fixed order: getArticles first fills the cache
 * from the database and publishes it. It then calls fetchDataFromServer, which prepends anything
 * newer than mUpdateTimeStamp, saves it locally and publishes again. Every change to mArticlesList
 * must be followed by updateArticlesHashMap, because the map stores list positions. Comment,
 * report and delete actions write to the server first and then mirror the change into the cache
 * and the database, announcing results through CEventCenter events.
 */
package cn.fennoren.hehe.article.model;

import android.database.sqlite.SQLiteConstraintException;
import android.widget.Toast;

import cn.fennoren.hehe.CApp;
import cn.fennoren.hehe.Config;
import cn.fennoren.hehe.ConfigLog;
import cn.fennoren.hehe.R;
import cn.fennoren.hehe.article.config.ArticleConfig;
import cn.fennoren.hehe.common.util.Tips;
import cn.fennoren.hehe.user.model.UserEngine;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.zalrorio.capp.core.CThreadUtils;
import com.zalrorio.capp.database.CDB;
import com.zalrorio.capp.log.CLog;
import com.zalrorio.capp.utils.PreferenceHelper;
import com.zalrorio.event.CEventCenter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ArticleEngine {

    /**
     * The cache is ordered newest first, because server results are always inserted at index 0.
     */
    private ArrayList<Article> mArticlesList = new ArrayList<Article>();
    /**
     * Maps objectId to a position in mArticlesList. Inserting at the head or removing shifts every
     * position, so the map is rebuilt completely after each change.
     */
    private HashMap<String, Integer> mArticlesMap = new HashMap<String, Integer>();

    /**
     * Stops a second server fetch from starting while one is in flight. It is cleared at the end
     * of the callback on the success, empty and error paths.
     */
    private boolean mIsLoading = false;

    /**
     * Lower bound on createdAt for the next server query. It is taken from the head article's
     * downloadDate, or set to epoch 0 when the cache is empty.
     */
    private Date mUpdateTimeStamp;
    /**
     * Guards remove against re-entry while its blocking server calls run.
     */
    private boolean mRemoving = false;

    private Article currentArticle;

    public Article getCurrentArticle() {
        return currentArticle;
    }

    public void setCurrentArticle(Article currentArticle) {
        this.currentArticle = currentArticle;
    }

    private static ArticleEngine INSTANCE;

    /**
     * Only the creation of the instance is synchronized. The lists and flags it holds are not
     * guarded by any lock.
     */
    public static synchronized ArticleEngine sharedInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ArticleEngine();
        }

        return INSTANCE;
    }

    /**
     * Converts a server row into an Article. The picture is optional and leaves pictureUrl unset
     * when absent, and downloadDate is stamped with the local time of conversion.
     */
    private Article getArticle(AVObject object) {
        Article article = new Article();

        article.setObjectId(object.getObjectId());
        article.setCommentCount(object.getLong(Config.DB_ARTICLE_COMMENT_COUNT));
        article.setNewCommentCount(object.getLong(Config.DB_ARTICLE_NEW_COMMENT_COUNT));
        article.setContent(object.getString(Config.DB_ARTICLE_CONTENT));
        article.setAuthorId(object
                .getAVObject(Config.DB_ARTICLE_AUTHOR)
                .getObjectId());

        AVFile picture = object
                .getAVFile(Config.DB_ARTICLE_PICTURE);
        if (picture != null) {
            article.setPictureUrl(picture.getUrl());
        }

        article.setStyle(object.getInt(Config.DB_ARTICLE_STYLE));

        article.setDownloadDate(new Date());

        return article;
    }

    /**
     * Looks up an article through the position map, so the result is only correct while the map
     * matches the list.
     */
    private Article getArticle(String articleId) {
        Number index = mArticlesMap.get(articleId);
        return index != null ? mArticlesList.get(index.intValue()) : null;
    }

    private void fetchDataFromServer() {
        if (this.mIsLoading)
            return;
        this.mIsLoading = true;

        AVQuery<AVObject> query = new AVQuery<AVObject>(
                Config.DB_ARTICLE);
        // The query orders by updatedAt but filters on createdAt. Only articles created after the
        // head's download time are returned, at most FETCH_LIMIT of them.
        query.orderByDescending("updatedAt");
        query.whereGreaterThan(
                "createdAt",
                this.mUpdateTimeStamp);
        query.setLimit(Config.FETCH_LIMIT);
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> objs, AVException e) {
                if (e == null) {
                    if (objs.size() > 0) {
                        final ArrayList<Article> list = new ArrayList<Article>();
                        // The newest article of the promoting account is put at the top of the list
                        Article promoteArticle = null;
                        // Walks the results from oldest to newest and inserts each at index 0, so
                        // the final list keeps the server's newest-first order.
                        for (int i = objs.size() - 1; i > -1; i--) {
                            AVObject object = objs.get(i);
                            Article article = getArticle(object);

                            if (article
                                    .getAuthorId()
                                    .equals("545fa6d6e4b0a56c6487f3d4")) {
                                // When a newer promoted article turns up, the previously held one
                                // is inserted at the current front. Example with results [A, P1,
                                // B, P2], where P1 and P2 are promoted: P2 is held, the list
                                // becomes [B], then P1 pushes P2 in to give [P2, B], and A gives
                                // [A, P2, B]. The final step yields [P1, A, P2, B].
                                if (promoteArticle != null) {
                                    list.add(0, promoteArticle);
                                }
                                promoteArticle = article;
                            } else {
                                list.add(0, article);
                            }
                        }

                        if (promoteArticle != null) {
                            // Restamping the promoted article makes it the head's downloadDate,
                            // which the following updateTimeStamp uses as the next query bound.
                            promoteArticle.setDownloadDate(new Date());
                            list.add(0, promoteArticle);
                        }

                        // The map must be rebuilt before the timestamp is read and before the
                        // event is sent, because every existing position has shifted by
                        // list.size().
                        mArticlesList.addAll(0, list);
                        updateArticlesHashMap();
                        updateTimeStamp();

                        CEventCenter.dispatchEvent(
                                ArticleConfig.EVENT_ARTICLES_UPDATED,
                                ArticleConfig.MSG_ARTICLES_CHANGED,
                                0,
                                mArticlesList);

                        // Persistence and author lookups run off the callback. Clearing list
                        // afterwards does not touch mArticlesList, because addAll copied the
                        // references into it.
                        CThreadUtils.runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    CDB.shareInstance().save(list);
                                } catch (SQLiteConstraintException e) {
                                    e.printStackTrace();
                                }

                                for (Article article : list) {
                                    UserEngine.getUser(article.getAuthorId());
                                }

                                list.clear();
                            }
                        });
                    } else {
                        CEventCenter.dispatchEvent(
                                ArticleConfig.EVENT_ARTICLES_UPDATED,
                                ArticleConfig.MSG_ARTICLES_NOT_CHANGED,
                                0,
                                mArticlesList);
                    }
                } else {
                    CEventCenter.dispatchEvent(
                            ArticleConfig.EVENT_ARTICLES_UPDATED,
                            ArticleConfig.MSG_ARTICLES_NOT_CHANGED,
                            0,
                            mArticlesList);
                    // A failed query still sends NOT_CHANGED so listeners can stop their loading
                    // state, and a short toast tells the user.
                    Toast.makeText(
                            CApp.sharedInstance(),
                            R.string.load_list_fail,
                            Toast.LENGTH_SHORT).show();
                }

                mIsLoading = false;
            }
        });
    }

    /**
     * With an empty cache the bound becomes epoch 0, so the next fetch accepts any createdAt.
     */
    private void updateTimeStamp() {
        if (mArticlesList.size() == 0) {
            this.mUpdateTimeStamp = new Date(0);
        } else {
            this.mUpdateTimeStamp = mArticlesList.get(0).getDownloadDate();
        }
    }

    private void updateArticlesHashMap() {
        mArticlesMap.clear();
        for (int i = 0; i < mArticlesList.size(); i++) {
            mArticlesMap.put(mArticlesList.get(i).getObjectId(), i);
        }
    }

    /**
     * Resets the server-side new-comment counter only on rows where it is positive, saving each of
     * those rows separately in the background.
     */
    private void clearNewCommentCountToServer(final ArrayList<AVObject> objs) {
        for (AVObject object : objs) {
            int newCommentCount = object
                    .getInt(Config.DB_ARTICLE_NEW_COMMENT_COUNT);
            if (newCommentCount > 0) {
                object.put(
                        Config.DB_ARTICLE_NEW_COMMENT_COUNT,
                        0);
                object.saveInBackground();
            }
        }
    }

    /**
     * Mirrors the reset into the local database on a non-main thread. The Article objects are
     * changed in place, so cached instances show 0 at once.
     */
    public void clearNewCommentCountToLocal(final ArrayList<Article> articles) {
        CThreadUtils.runOnNotMainThread(new Runnable() {
            @Override
            public void run() {
                for (Article article : articles) {
                    long newCommentCount = article.getNewCommentCount();
                    if (newCommentCount > 0) {
                        article.setNewCommentCount(0);
                        CDB.shareInstance().update(article);
                    }
                }
            }
        });
    }

    public void getArticles() {
        // The database is read only when the cache is empty. Later calls reuse memory and only
        // refresh from the server.
        if (this.mArticlesList.size() == 0) {
            ArrayList<Article> list = CDB.shareInstance()
                    .findAll(Article.class,
                            "downloadDate",
                            false);
            this.mArticlesList.addAll(list);
        }

        this.updateTimeStamp();
        this.updateArticlesHashMap();
        // Listeners get the cached list right away, CHANGED if it holds anything, before the
        // server fetch adds newer items.
        CEventCenter.dispatchEvent(ArticleConfig.EVENT_ARTICLES_UPDATED,
                this.mArticlesList.size() > 0 ? ArticleConfig.MSG_ARTICLES_CHANGED
                        : ArticleConfig.MSG_ARTICLES_NOT_CHANGED, 0, this.mArticlesList);
        this.fetchDataFromServer();
    }

    /**
     * Loads up to FETCH_LIMIT of one author's articles with a blocking query.find, so it holds the
     * calling thread for the network round trip. A query error returns without sending any event.
     */
    public void getUserArticles(final String userId) {
        final ArrayList<AVObject> objectList = new ArrayList<AVObject>();

        boolean isMine = false;

        if (UserEngine.getCurrentUser() != null) {
            isMine = userId.equals(UserEngine.getCurrentUser().getObjectId());
        }

        AVQuery<AVObject> query = new AVQuery<AVObject>(
                Config.DB_ARTICLE);

        AVObject user = new AVObject(Config.DB_USER);
        user.setObjectId(userId);

        query.orderByDescending("createdAt");
        query.whereEqualTo(Config.DB_ARTICLE_AUTHOR, user);
        query.setLimit(Config.FETCH_LIMIT);
        try {
            objectList.addAll(query.find());
        } catch (AVException e) {
            e.printStackTrace();
            return;
        }

        if (objectList != null) {
            Integer index;
            Article article;
            ArrayList<Article> articleList = new ArrayList<Article>();
            int frontCount = 0;

            for (AVObject object : objectList) {
                index = mArticlesMap.get(object.getObjectId());
                int newCommentCount = object
                        .getInt(Config.DB_ARTICLE_NEW_COMMENT_COUNT);

                // Articles already cached are reused and their counts refreshed, so the shared
                // instance in mArticlesList sees the new numbers too.
                if (index == null) {
                    article = getArticle(object);
                } else {
                    article = mArticlesList.get(index);
                    article.setCommentCount(object
                            .getInt(Config.DB_ARTICLE_COMMENT_COUNT));
                    article.setNewCommentCount(object
                            .getInt(Config.DB_ARTICLE_NEW_COMMENT_COUNT));
                }

                // The current user's articles with new comments come first
                if (isMine && newCommentCount > 0) {
                    // Insertion at frontCount keeps the server order within each group. Example
                    // for the user's own list [X(0 new), Y(2 new), Z(1 new)]: X gives [X], Y gives
                    // [Y, X] with frontCount 1, and Z goes to index 1, giving [Y, Z, X].
                    articleList.add(frontCount, article);
                    frontCount++;
                } else {
                    articleList.add(article);
                }
            }

            CEventCenter.dispatchEvent(
                    ArticleConfig.EVENT_PERSONAL_ARTICLES_UPDATED,
                    ArticleConfig.MSG_ARTICLES_CHANGED,
                    0,
                    articleList);

            if (isMine) {
                // The server counters are reset only after the event has been sent, with a delay
                // of 1000. Listeners therefore still receive the counts read before the reset.
                CThreadUtils.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        clearNewCommentCountToServer(objectList);
                    }
                }, 1000);
            }
        }
    }

    public void updateArticles() {
        this.fetchDataFromServer();
    }

    /**
     * Updates counts and isLike locally straight away, so the same article cannot be commented
     * twice from this client. The server write happens in the background.
     */
    public void comment(final Article article) {
        if (!article.isLike()) {
            article.setCommentCount(article.getCommentCount() + 1);
            article.setNewCommentCount(article.getNewCommentCount() + 1);
            article.setLike(true);

            CThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    // The server check returns true when its query fails, so nothing is sent or
                    // stored unless the server confirms there is no earlier comment. The local
                    // counts stay incremented either way.
                    if (!hasCommented(article)) {
                        updateCommentToServer(article);
                        updateMessage(article);
                        CDB.shareInstance().update(article);
                    }
                }
            });
        }
    }

    /**
     * Looks for at most one comment row linking this article to the current user.
     */
    private boolean hasCommented(Article article) {
        boolean flag = true;
        AVQuery<AVObject> commentQuery = new AVQuery<AVObject>(
                Config.DB_COMMENT);

        AVObject articleObj = new AVObject(
                Config.DB_ARTICLE);
        articleObj.setObjectId(article.getObjectId());

        commentQuery.whereEqualTo(
                Config.DB_COMMENT_ARTICLE,
                articleObj);
        commentQuery
                .whereEqualTo(
                        Config.DB_COMMENT_USER,
                        AVUser.getCurrentUser());

        commentQuery.setLimit(1);

        try {
            List<AVObject> avos = commentQuery.find();
            if (avos.size() <= 0) {
                flag = false;
            }
        } catch (AVException e) {
            e.printStackTrace();
        }

        return flag;
    }

    private void updateCommentToServer(Article article) {
        AVObject articleObj = new AVObject(
                Config.DB_ARTICLE);
        articleObj.setObjectId(article.getObjectId());
        // The increments are built on a pointer holding only objectId, so the server changes the
        // stored counts rather than writing absolute values. setFetchWhenSave(true) requests the
        // resulting values back with the save.
        articleObj
                .increment(Config.DB_ARTICLE_COMMENT_COUNT);
        articleObj
                .increment(Config.DB_ARTICLE_NEW_COMMENT_COUNT);
        articleObj.setFetchWhenSave(true);
        articleObj.saveInBackground();

        AVObject comment = new AVObject(
                Config.DB_COMMENT);

        comment.put(
                Config.DB_COMMENT_ARTICLE,
                articleObj);
        comment.put(
                Config.DB_COMMENT_USER,
                AVUser.getCurrentUser());

        comment.saveInBackground();
    }

    /**
     * Each author has one message row keyed by the to pointer. An existing row gets both counters
     * incremented, and a missing row is created with both set to 1. A failed query sends nothing.
     */
    private void updateMessage(Article article) {
        AVQuery<AVObject> query = new AVQuery<AVObject>(
                Config.DB_MESSAGE);

        final AVObject to = new AVObject(
                Config.DB_USER);
        to.setObjectId(article.getAuthorId());
        query.whereEqualTo(Config.DB_MESSAGE_TO, to);

        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> avObjects, AVException e) {
                if (e == null) {
                    AVObject msg;

                    if (avObjects != null && avObjects.size() > 0) {
                        msg = avObjects.get(0);

                        msg.increment(Config.DB_MESSAGE_COUNT);
                        msg.increment(Config.DB_MESSAGE_NEW);
                    } else {
                        msg = new AVObject(
                                Config.DB_MESSAGE);

                        msg.put(Config.DB_MESSAGE_TO, to);
                        msg.put(Config.DB_MESSAGE_COUNT, 1);
                        msg.put(Config.DB_MESSAGE_NEW, 1);
                    }

                    msg.saveInBackground();
                }
            }
        });
    }

    /**
     * Memory is cleared before the database delete. If the delete throws, the method returns false
     * while the in-memory cache is already empty and OUTDATE is not sent.
     */
    public boolean clearCache() {
        boolean result = false;

        mArticlesList.clear();

        this.updateArticlesHashMap();
        this.updateTimeStamp();

        try {
            CDB.shareInstance().deleteByWhere(Article.class, null);
        } catch (Exception e) {
            return result;
        }

        CEventCenter.dispatchEvent(ArticleConfig.EVENT_ARTICLES_UPDATED,
                ArticleConfig.MSG_ARTICLE_OUTDATE, 0, null);

        result = true;

        return result;
    }

    /**
     * Runs blocking server calls. On any failure mRemoving is reset and the method returns before
     * the cache or database is touched.
     */
    public void remove(final Article article) {
        if (mRemoving) {
            CThreadUtils.runOnMainThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // A second call made during a removal only shows a tip on the main
                            // thread.
                            Tips.show("数据处理中，请稍候……");
                        }
                    });
            return;
        }

        mRemoving = true;

        AVObject articleObj = new AVObject(
                Config.DB_ARTICLE);
        articleObj.setObjectId(article.getObjectId());
        try {
            // The fetch loads the full row, because the report count and the fields copied into
            // the trash come from it.
            articleObj.fetch();
        } catch (AVException e) {
            CLog.handleException(e);
            mRemoving = false;
            return;
        }
        AVObject trashObj = new AVObject(Config.DB_TRASH);
        // The author removes the article directly by deleting it. Any other user files a report
        // instead.
        if (article
                .getAuthorId()
                .equals(UserEngine.getCurrentUser()
                        .getObjectId())) {
            try {
                deleteOnServer(articleObj, trashObj, Config.TRASH_TYPE_DELETE);
            } catch (AVException e) {
                CLog.handleException(e);
                mRemoving = false;
                return;
            }

            AVAnalytics.onEvent(CApp.sharedInstance(),
                    ConfigLog.LOG_DELETE);
        } else {
            // report is the count read before this report's increment. Example with maxReport 3:
            // when the fetched count is 2, the article is saved with 3. The next reporter reads 3,
            // which is not below 3, so the article is moved to the trash.
            int report = articleObj
                    .getInt(Config.DB_ARTICLE_REPORT);
            int maxReport = PreferenceHelper.readInt(CApp
                            .sharedInstance(),
                    Config.PREFERENCE_COMMON, Config.PREFERENCE_COMMON_MAX_REPORT);

            articleObj.increment(Config.DB_ARTICLE_REPORT);

            AVObject reportObj = new AVObject(
                    Config.DB_REPORT);
            reportObj.put(
                    Config.DB_REPORT_ARTICLE,
                    articleObj);
            reportObj.put(
                    Config.DB_REPORT_ARTICLE_ON_TRASH,
                    trashObj);
            reportObj.put(
                    Config.DB_REPORT_FROM,
                    AVUser.getCurrentUser());

            // Once enough reports have been collected the article is moved to the trash
            try {
                if (report < maxReport) {
                    articleObj.save();
                } else {
                    deleteOnServer(articleObj, trashObj, Config.TRASH_TYPE_REPORT);
                }
                reportObj.save();
            } catch (AVException e) {
                e.printStackTrace();
                mRemoving = false;
                return;
            }

            AVAnalytics.onEvent(
                    CApp.sharedInstance(),
                    ConfigLog.LOG_REPORT);
        }

        // Removal from the cache happens only if the article is in it. The map is rebuilt because
        // later positions shift down by one.
        Integer index = mArticlesMap.get(article.getObjectId());
        if (index != null) {
            mArticlesList.remove(index.intValue());
            this.updateArticlesHashMap();
            CEventCenter.dispatchEvent(
                    ArticleConfig.EVENT_ARTICLES_UPDATED,
                    ArticleConfig.MSG_ARTICLE_REMOVED,
                    0,
                    article);
        }

        CDB.shareInstance().delete(article);

        mRemoving = false;
    }

    /**
     * Copies the article's author, content, picture, style and counts, plus the trash type, into
     * trashObj. The copy is saved before the article is deleted, so a failed trash save throws and
     * leaves the article in place.
     */
    private void deleteOnServer(AVObject articleObj, AVObject trashObj, int type) throws AVException {
        trashObj.put(
                Config.DB_ARTICLE_AUTHOR,
                articleObj.getAVObject(
                        Config.DB_ARTICLE_AUTHOR));
        trashObj.put(
                Config.DB_ARTICLE_CONTENT,
                articleObj
                        .getString(Config.DB_ARTICLE_CONTENT));
        trashObj.put(
                Config.DB_ARTICLE_PICTURE,
                articleObj.getAVFile(
                        Config.DB_ARTICLE_PICTURE));
        trashObj.put(
                Config.DB_ARTICLE_STYLE,
                articleObj
                        .getInt(Config.DB_ARTICLE_STYLE));
        trashObj.put(
                Config.DB_ARTICLE_COMMENT_COUNT,
                articleObj
                        .getInt(Config.DB_ARTICLE_COMMENT_COUNT));
        trashObj.put(
                Config.DB_ARTICLE_NEW_COMMENT_COUNT,
                articleObj
                        .getInt(Config.DB_ARTICLE_NEW_COMMENT_COUNT));
        trashObj.put(
                Config.DB_TRASH_TYPE,
                type);
        trashObj.save();
        articleObj.delete();
    }
}

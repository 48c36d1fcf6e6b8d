/*
 * Screen for composing and posting an article with text and an optional gallery picture. A random
 * style picked in initData colors the container in initWidget and is stored with the post. A
 * picked image returns through onActivityResult, which decodes a downsampled bitmap. save checks
 * the text, compresses that bitmap to JPEG into a file and saves the article in the background. On
 * success it broadcasts that articles changed and closes.
 */
package cn.fennoren.hehe.post.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fennoren.hehe.CApp;
import cn.fennoren.hehe.Config;
import cn.fennoren.hehe.ConfigLog;
import cn.fennoren.hehe.MyBaseActivity;
import cn.fennoren.hehe.R;
import cn.fennoren.hehe.article.config.ArticleConfig;
import cn.fennoren.hehe.common.model.Style;
import cn.fennoren.hehe.common.util.TakePhotoUtil;
import cn.fennoren.hehe.common.util.Tips;
import cn.fennoren.hehe.common.view.TopBar;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.zalrorio.capp.bitmap.utils.BitmapHelper;
import com.zalrorio.capp.log.CLog;
import com.zalrorio.event.CEventCenter;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class PostActivity extends MyBaseActivity {
    /**
     * Request code for the gallery pick started from this screen, and the only code that
     * onActivityResult handles.
     */
    public final static int OPEN_PHOTO_REQUESTCODE = 1;
    public final static int REQUEST_CODE_FROM_CAMERA = 334;
    /**
     * Used by the static picker, which starts the pick from the activity passed in;
     * onActivityResult here ignores this code.
     */
    public final static int REQUEST_CODE_FROM_GALLARY = 333;
    public final static int REQUEST_CODE_FROM_PREVIEW = 335;
    
    private static final int CONTENT_TEXT_MAX_COUNT = Config.ARTICLE_TEXT_MAX_LENGTH;
    
    private TopBar mTopBar;
    private ImageView mPictureImageView;
    private View mContainerView;
    private View mPictureMaskView;
    private TextView mContentTextView;
    private TextView mContentTipsTextView;
    private boolean mIsUploading = false;
    /**
     * Set when a save starts and cleared only on failure, so repeated taps cannot send the post
     * twice; after a success the screen finishes.
     */
    private boolean mIsSavingContent = false;
    
    private Bitmap mBitmap;
    /**
     * A style key from Style. It is used to look up the background color and, parsed with
     * Integer.valueOf, as the stored style, so it must be a decimal string.
     */
    private String mStyle;
    private AVFile mPictureFile;
    /**
     * Uri of the chosen picture. save treats a non-null value as having a picture and takes the
     * upload file name from it.
     */
    private Uri mUri;
    
    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_post);
    }

    @Override
    protected void initData() {
        // initWidget reads this to color the container, so it must be set before the widgets are
        // built.
        mStyle = Style.genRandomStyle();
    }

    @Override
    protected void initWidget() {
        mTopBar = findViewById(R.id.topbar);
        initTopBar();
        
        mContainerView = findViewById(R.id.container);
        mContainerView.setBackgroundColor(Color.parseColor(
                Style.getStyleValue(mStyle)));
        mPictureImageView = findViewById(R.id.picture);
        mPictureMaskView = findViewById(R.id.picture_mask);
        
        mContentTextView = findViewById(R.id.content);
        mContentTipsTextView = findViewById(R.id.content_tips);
        mContentTextView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Shows how far the text runs over the limit: with a limit of 140 and 145
                // characters the tip reads -5. At or below the limit the tip is hidden.
                if (mContentTextView.getText().length() > PostActivity.CONTENT_TEXT_MAX_COUNT) {
                    mContentTipsTextView.setText("-" + (mContentTextView.getText().length()
                            - PostActivity.CONTENT_TEXT_MAX_COUNT));
                    mContentTipsTextView.setVisibility(View.VISIBLE);    
                } else {
                    mContentTipsTextView.setVisibility(View.GONE);
                }
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {}

            @Override
            public void afterTextChanged(Editable editable) {
            }});
        
        // The top bar buttons get this activity as their listener in initTopBar, so only the
        // add-picture view is wired here.
        findViewById(R.id.add_picture).setOnClickListener(this);
    }

    @Override
    protected void onBindEvent(boolean binded) {}

    @Override
    protected void refreshData() {
    }

    @Override
    protected void onRelease() {
        // Frees the decoded picture's pixels when the screen is released.
        if (mBitmap != null) {
            BitmapHelper.doRecycledIfNot(mBitmap);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Canceled or failed results are ignored, but the call still passes to the base class.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case OPEN_PHOTO_REQUESTCODE:
                    if (data != null) {
                        // The previous picture is recycled and cleared from the view before a new
                        // one is decoded, so the view is not left holding a recycled bitmap.
                        if (mBitmap != null) {
                            BitmapHelper
                                    .doRecycledIfNot(mBitmap);
                            mUri = null;
                            mPictureImageView.setImageResource(0);
                        }
                        mUri = data.getData();
                        if (mUri != null) {
                            // The absolute path is only logged here; getResizeBitmap resolves it
                            // again.
                            String fileName = TakePhotoUtil
                                    .getAbsoluteImagePath(mUri);
                            CLog.show(fileName);
                            mBitmap = getResizeBitmap(mUri);
                            mPictureImageView.setImageBitmap(mBitmap);
                            mPictureImageView.setVisibility(View.VISIBLE);
                            mPictureMaskView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                default:
                    break;
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.topbar_left:
                finish();
                break;
            case R.id.topbar_right:
                save();
                break;
            case R.id.add_picture:
                addPhotoFromAlbum();
                break;
            default:
                break;
        }
    }

    private void initTopBar() {
        mTopBar.setButtonLeft(R.drawable.ic_topbar_close, this);
        mTopBar.setButtonRight(R.drawable.ic_topbar_confirm, this);
    }

    /**
     * Prefers the provider's display name for content uris and otherwise uses the last path
     * segment: a path of /pictures/a.jpg gives a.jpg, and a path with no slash is returned whole.
     */
    private String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            Cursor cursor = getContentResolver()
                    .query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        result = cursor.getString(cursor
                                .getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    private Bitmap getResizeBitmap(Uri uri) {
        String picPath = TakePhotoUtil.getAbsoluteImagePath(uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image bounds into options, without allocating pixels.
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(picPath, options);
        if (bitmap != null) {
            bitmap.recycle();
        }

        File pic = new File(picPath);
        long maxSize = Config.PIC_MAX_SIZE;
        // File size in kilobytes, from the byte count shifted right by ten.
        long picSize = pic.length() >> 10;

        // Images at most 600 pixels wide are allowed three times the size limit.
        if (options.outWidth <= 600) {
            maxSize = 3 * Config.PIC_MAX_SIZE;
        }
        if (picSize > maxSize) {
            // Sampling shrinks both sides, so the pixel count falls with the square of the factor,
            // hence the square root. The ratio uses integer division: with a limit of 200 KB, a
            // 1000 KB file gives 1000/200 = 5, whose square root of about 2.24 rounds up to a
            // factor of 3.
            options.inSampleSize = (int) Math
                    .ceil(Math.sqrt(picSize / maxSize));
        }

        // The second pass decodes the pixels at the chosen sample size.
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(picPath, options);
    }
    
    /**
     * A post is rejected when the text is over the limit, or when there is neither text nor a
     * picture. While a save is under way, the flag makes later taps return early.
     */
    private void save() {
        CharSequence contentString = mContentTextView.getText();
        if (contentString.length() > CONTENT_TEXT_MAX_COUNT) {
            Tips.show(R.string.tips_content_too_much);
        } else if (contentString.length() < 1 &&
                mUri == null) {
            Tips.show(R.string.tips_content_empty);
        } else {
            if (!mIsSavingContent) {
                mIsSavingContent = true;
            } else {
                return;
            }
            
            Toast.makeText(CApp.sharedInstance(),
                    R.string.posting, Toast.LENGTH_SHORT).show();
            
            
            AVObject articleObject = new AVObject(Config.DB_ARTICLE);
            articleObject.put(Config.DB_ARTICLE_AUTHOR, AVUser.getCurrentUser());
            // Throws NumberFormatException if the style is not a decimal number.
            articleObject.put(Config.DB_ARTICLE_STYLE, Integer.valueOf(mStyle));
            articleObject.put(Config.DB_ARTICLE_CONTENT, contentString.toString());

            if (mBitmap != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Uploads the downsampled bitmap, not the original file, re-encoded as JPEG at
                // Config.PIC_QUALITY.
                mBitmap.compress(Bitmap.CompressFormat.JPEG,
                        Config.PIC_QUALITY, baos);
                byte[] content = baos.toByteArray();
              
                // The upload takes the picked image's name from getFileName.
                mPictureFile = new AVFile(getFileName(mUri), content);

                CLog.d("devlog", "mPictureFile size : " + mPictureFile.getSize());
                if (mPictureFile != null) {
                    articleObject.put(Config.DB_ARTICLE_PICTURE, mPictureFile);
                }
            }

            // The save runs in the background, and mIsSavingContent stays set until this callback
            // reports a failure.
            articleObject.saveInBackground(new SaveCallback() {

                @Override
                public void done(AVException e) {
                    if (e == null) {
                        // The JPEG bytes are held by the file, so the bitmap is freed once the
                        // post is saved; a failed save keeps it shown and ready for another try.
                        BitmapHelper.doRecycledIfNot(mBitmap);
                        if (!mIsUploading) {
                            onPostSuccessed();
                        }
                    } else {
                        // Clearing the flag lets the user tap confirm again after a failure.
                        mIsSavingContent = false;
                        Toast.makeText(CApp.sharedInstance(),
                                R.string.post_fail, Toast.LENGTH_SHORT).show();
                    }
                }

            });
        }
    }
    
    /**
     * Reports success, logs the post event and broadcasts that articles are outdated so listening
     * lists can refresh, then closes the screen.
     */
    private void onPostSuccessed() {
        Toast.makeText(CApp.sharedInstance(),
                R.string.post_success, Toast.LENGTH_SHORT).show();
        AVAnalytics.onEvent(PostActivity.this, ConfigLog.LOG_POST);
        CEventCenter.dispatchEvent(
                ArticleConfig.EVENT_ARTICLES_UPDATED,
                ArticleConfig.MSG_ARTICLE_OUTDATE, 0, null);
        finish();
    }
    
    /**
     * Opens a picker over external image content, and the result comes back to onActivityResult
     * under OPEN_PHOTO_REQUESTCODE. A missing picker app or denied access shows the storage tip
     * instead.
     */
    public void addPhotoFromAlbum() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*");
            startActivityForResult(intent, OPEN_PHOTO_REQUESTCODE);
        } catch (SecurityException | ActivityNotFoundException e) {
            Tips.show(R.string.sd_card_not_available);

        }
    }
    
    /**
     * Null arguments return without action. A null intent from the helper, a missing picker or
     * denied access each show the storage tip.
     */
    public static void addPhotoFromAlbum(Activity context,
            TakePhotoUtil takePhotoUtil) {
        if (takePhotoUtil == null || context == null) {
            return;
        }
        try {
            Intent intent = takePhotoUtil.getPhotoPickIntent();
            if (intent == null) {
                Tips.show(R.string.sd_card_not_available);
            } else {
                context.startActivityForResult(
                        intent,
                        REQUEST_CODE_FROM_GALLARY);
            }
        } catch (SecurityException | ActivityNotFoundException e) {
            Tips.show(R.string.sd_card_not_available);
        }
    }
}

package com.bravano.vvportal.image;

import android.text.TextUtils;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.config.AppConstants;
import com.bravano.vvportal.entity.CourseInfo;
import com.bravano.vvportal.multimedia.model.Lesson;
import com.quabenex.apkysf1.R;

/**
 * Loads covers through the app's Volley image loader; the default cover shows until (or instead
 * of) the image.
 */
public final class ImageLoader {

    /** The cover's address on the server; empty for an item without a cover. */
    public static String buildUrl(CourseInfo item) {
        return buildCourseCoverUrl(item.coverOwner, item.coverKey, item.coverFile, null);
    }

    /**
     * A course's cover (file) in its folder on the server (owner/key), or a page's own cover
     * (coverName) there when it has one; empty for none.
     */
    public static String buildCourseCoverUrl(String owner, String key, String file, String coverName) {
        String name = TextUtils.isEmpty(coverName) ? file : coverName;
        // Example: owner "a", key "b", file "c.jpg" and no coverName give the base URL +
        // "/a/b/c.jpg"; a coverName takes the file's place.
        return TextUtils.isEmpty(name) ? "" : AppConstants.getBaseUrl() + "/" + owner + "/" + key + "/" + name;
    }

    /**
     * coverType 1 is a square cover, drawn whole; other covers fill the view's width.
     */
    public static void load(NetworkImageView view, String url, int coverType) {
        // Set on every load, because a reused view may hold another cover's scale type.
        view.setScaleType(coverType == 1 ? NetworkImageView.ScaleType.FIT_CENTER : NetworkImageView.ScaleType.CENTER_CROP);
        view.setDefaultImageResId(R.mipmap.ic_course_cover_def);
        view.setErrorImageResId(R.mipmap.ic_course_cover_def);
        // An empty url becomes null, so the default cover shows and no request is made.
        view.setImageUrl(TextUtils.isEmpty(url) ? null : url, BaseApplication.instance.imageLoader);
    }

    public static void load(NetworkImageView view, String url) {
        // This overload sets no default image or scale type and passes the url unchanged.
        view.setImageUrl(url, BaseApplication.instance.imageLoader);
    }

    /** The lesson's cover's address on the server; empty for a lesson without a cover. */
    public static String buildLessonCoverUrl(Lesson lesson) {
        // lesson.cover is appended directly, so it must bring its own leading slash.
        return TextUtils.isEmpty(lesson.cover) ? "" : AppConstants.getBaseUrl() + lesson.cover;
    }

    /** Into the fragment's view; the placeholder shows until (or instead of) the image. */
    public static void loadImage(int placeholder, Fragment fragment, ImageView view, String url) {
        // The placeholder replaces any earlier image at once, and also stays when the load fails.
        view.setImageResource(placeholder);
        if (!TextUtils.isEmpty(url)) {
            BaseApplication.instance.imageLoader.get(url,
                    com.android.volley.toolbox.ImageLoader.getImageListener(view, placeholder, placeholder));
        }
    }
}

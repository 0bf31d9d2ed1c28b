package com.bravano.vvportal.image;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.BaseApplication;

/** Loads images from the network into views, through the app's Volley image loader. */
public final class ImageLoader {

    public static void load(NetworkImageView view, String url) {
        view.setImageUrl(url, BaseApplication.instance.imageLoader);
    }
}

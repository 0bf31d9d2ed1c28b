/*
 * Shows a course introduction either as plain text in a TextView or as HTML in a WebView created
 * at runtime. newInstance stores the text and a rich-text flag as arguments, onCreate reads them
 * back, and onCreateView binds the views and picks the display path. On the HTML path the text is
 * prepared on a computation thread through an RxJava Observable and loaded into the WebView on the
 * main thread. onDestroyView cancels pending work before releasing the WebView and the bindings.
 */
package com.bravano.vvportal.course;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.quabenex.apkysf1.R;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.helper.WebViewHelper;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.util.TextBinder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class CourseDetailIntroFragment extends BaseFragment {

    private static final String KEY_DATA = "KEY_DATA";

    private static final String KEY_RICH_TEXT = "KEY_RICH_TEXT";

    @BindView(R.id.nsv_course_detail_intro)
    View nsv;

    @BindView(R.id.tv_course_detail_intro)
    TextView tvIntro;

    @BindView(R.id.fl_course_detail_intro)
    ViewGroup webGroup;

    private WebView webView;
    private Unbinder unbinder;

    private boolean richText;
    private String data;
    private CompositeDisposable disposables;
    private Disposable loadSubscription;

    /**
     * Both values are stored in the argument Bundle under KEY_DATA and KEY_RICH_TEXT and are read
     * back in onCreate.
     */
    public static CourseDetailIntroFragment newInstance(String data, boolean richText) {
        Bundle args = new Bundle();

        args.putString(KEY_DATA, data);
        args.putBoolean(KEY_RICH_TEXT, richText);

        CourseDetailIntroFragment fragment = new CourseDetailIntroFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onDestroy() {
        // releaseWebView sets webView to null, so calling it here and again in onDestroyView() is
        // harmless.
        releaseWebView();
        super.onDestroy();
    }

    private void initWebOrText() {
        // Null, empty and the literal text "null" are treated alike: the group is hidden and
        // nothing is loaded.
        if (!TextUtils.isEmpty(data) && !data.equals("null")) {
            if (richText) {
                tvIntro.setVisibility(View.GONE);

                // The WebView is built from the activity and added to webGroup at full size;
                // releaseWebView later passes it to WebViewHelper.release.
                webView = new WebView(getActivity());
                webGroup.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                WebViewHelper.setup(webView);

                subscribeContent();
            } else {
                tvIntro.setVisibility(View.VISIBLE);

                TextBinder.setText(tvIntro, data);
            }

            ViewCompat.setElevation(webGroup, 10.0F);

            webGroup.setVisibility(View.VISIBLE);
        } else {
            webGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_course_detail_intro, container, false);
        unbinder = ButterKnife.bind(this, v);

        initWebOrText();

        return v;
    }

    @Override
    protected void onAttachContext(Context context) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // getArguments() is dereferenced directly, so the fragment must be created through
        // newInstance; a missing flag reads as false, giving plain text.
        richText = args.getBoolean(KEY_RICH_TEXT, false);
        data = args.getString(KEY_DATA);

        // Created in onCreate, so it outlives each view; onDestroyView only clears it, and a
        // cleared CompositeDisposable accepts new subscriptions for the next view.
        disposables = new CompositeDisposable();
    }

    private void releaseWebView() {
        if (null != webView) {
            WebViewHelper.release(webView);
            webView = null;
        }
    }

    private void subscribeContent() {

        // loadContent prepares the HTML and showHtml displays it, while errors go to AppLogger.
        // The subscription joins disposables so onDestroyView() can cancel it.
        loadSubscription = Observable.create((ObservableOnSubscribe<String>) emitter -> loadContent(emitter))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(t -> showHtml(t), AppLogger::logError);

        disposables.add(loadSubscription);
    }

    private void loadContent(ObservableEmitter<String> emitter) {
        // Runs on a computation thread, and nothing is emitted when the data or the prepared HTML
        // is empty, so showHtml never receives an empty string.
        if (!TextUtils.isEmpty(data)) {
            String htmlData = WebViewHelper.prepare(data);
            if (!TextUtils.isEmpty(htmlData)) {
                emitter.onNext(htmlData);
            }
        }
    }

    private void showHtml(String htmlData) {
        // Runs on the main thread and loads the string as a text/html page in utf-8 with a null
        // base URL.
        webView.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);
    }

    @Override
    public void onDestroyView() {
        // Clearing subscriptions before releaseWebView keeps a late emission from reaching
        // showHtml after webView is set to null.
        disposables.clear();
        releaseWebView();
        unbinder.unbind();
        super.onDestroyView();
    }
}

package com.bravano.vvportal.course;

import a.a.p;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.g.s;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.quabenex.apkysf1.R;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.helper.WebViewHelper;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.util.TextBinder;

/**
 * Shows the course intro either as plain text in tvIntro or as HTML in a WebView created at
 * runtime, depending on richText.
 */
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
    private a.a.b.a_2 disposables;
    private a.a.b.b_2 loadSubscription;

    /**
     * Both values are stored in the argument Bundle under KEY_DATA and KEY_RICH_TEXT and are read
     * back in a(Bundle).
     */
    public static CourseDetailIntroFragment newInstance(String data, boolean richText) {
        Bundle args = new Bundle();

        args.putString(KEY_DATA, data);
        args.putBoolean(KEY_RICH_TEXT, richText);

        CourseDetailIntroFragment fragment = new CourseDetailIntroFragment();
        fragment.g(args);

        return fragment;
    }

    @Override
    public void A() {
        // releaseWebView sets webView to null, so calling it here and again in h() is harmless.
        releaseWebView();
        super.A();
    }

    private void initWebOrText() {
        // Empty data, or the literal text "null", hides webGroup and creates no view.
        if (!TextUtils.isEmpty(data) && !data.equals("null")) {
            if (richText) {
                tvIntro.setVisibility(View.GONE);

                webView = new WebView(o());
                // -1 is MATCH_PARENT, so the WebView fills webGroup in both directions.
                webGroup.addView(webView, -1, -1);

                WebViewHelper.setup(webView);

                subscribeContent();
            } else {
                tvIntro.setVisibility(View.VISIBLE);

                TextBinder.setText(tvIntro, data);
            }

            s.d(webGroup, 10.0F);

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
    protected void onContextAttached(Context context) {

    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        Bundle args = k();

        richText = args.getBoolean(KEY_RICH_TEXT, false);
        data = args.getString(KEY_DATA);

        disposables = new a.a.b.a_2();
    }

    private void releaseWebView() {
        if (null != webView) {
            WebViewHelper.release(webView);
            webView = null;
        }
    }

    private void subscribeContent() {

        // loadContent prepares the HTML and showHtml displays it, while errors go to AppLogger.
        // The subscription joins disposables so h() can cancel it.
        loadSubscription = p.a((a.a.s<String>) emitter -> loadContent(emitter))
                .b(a.a.g.a_2.a())
                .a(a.a.a.b.a_2.a())
                .a(t -> showHtml(t), AppLogger::logError);

        disposables.a(loadSubscription);
    }

    private void loadContent(a.a.q<String> emitter) {
        // Nothing is emitted when data or the prepared HTML is empty, so showHtml never runs in
        // that case.
        if (!TextUtils.isEmpty(data)) {
            String htmlData = WebViewHelper.prepare(data);
            if (!TextUtils.isEmpty(htmlData)) {
                emitter.a(htmlData);
            }
        }
    }

    private void showHtml(String htmlData) {
        webView.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);
    }

    @Override
    public void h() {
        // Cancel the subscription before releasing the WebView, so a late showHtml cannot reach a
        // null webView.
        disposables.c();
        releaseWebView();
        unbinder.unbind();
        super.h();
    }
}

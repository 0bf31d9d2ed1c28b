/*
 * Shows a course's detail screen: cover, name, info lines, prices, two action buttons and a tabbed
 * pager. All of it is filled from the inherited detail field once onDataReady is called.
 * onCreateView binds views through ButterKnife, routes the background title bar's taps to the
 * inherited title handlers and makes the root view swallow touches. onDataReady fills everything,
 * or shows the empty state when detail is null, and updateButtons and refreshTabs let the base
 * class re-run parts of that later. The left button toggles bookshelf membership, and the right
 * button picks read, event post or buy from the inherited status value.
 */
package com.bravano.vvportal.course;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.toolbox.NetworkImageView;
import com.flyco.tablayout.SlidingTabLayout;
import com.quabenex.apkysf1.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.callback.DetailCallback;
import com.bravano.vvportal.display.AppDisplay;
import com.bravano.vvportal.customview.StickyHeaderLayout;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;
import com.bravano.vvportal.customview.commontitlebar.TitleClickListener;
import com.bravano.vvportal.entity.CustomField;
import com.bravano.vvportal.fragment.BaseDetailFragment;
import com.bravano.vvportal.fragment.DetailPresenter;
import com.bravano.vvportal.helper.ValueResolver;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.TextBinder;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CourseDetailFragment extends BaseDetailFragment {

    @BindView(R.id.stb_course_detail)
    public SuperTitleBar stb;
    @BindView(R.id.ns_layout_course_detail)
    public StickyHeaderLayout nsll;
    @BindView(R.id.view_course_detail_title_bg)
    public SuperTitleBar bgStb;
    @BindView(R.id.btn_course_detail_left)
    public TextView btnLeft;
    @BindView(R.id.btn_course_detail_right)
    public TextView btnRight;

    @BindView(R.id.iv_course_detail_cover)
    public NetworkImageView ivCover;
    @BindView(R.id.tv_course_detail_book_name)
    public TextView tvBookName;

    @BindView(R.id.tv_course_detail_custom_1)
    public TextView tvCustom1;
    @BindView(R.id.tv_course_detail_custom_2)
    public TextView tvCustom2;
    @BindView(R.id.tv_course_detail_custom_3)
    public TextView tvCustom3;
    @BindView(R.id.tv_course_detail_custom_4)
    public TextView tvCustom4;

    @BindView(R.id.tv_course_detail_ori_price)
    public TextView tvOriPrice;
    @BindView(R.id.tv_course_detail_cur_price)
    public TextView tvCurPrice;
    @BindView(R.id.stl_course_detail)
    public SlidingTabLayout tabLayout;

    @BindView(R.id.pager_course_detail)
    public ViewPager viewPager;

    private Unbinder unbinder;

    /**
     * Creates the fragment and hands all five values to BaseDetailFragment.putArgs to store on it.
     */
    public static CourseDetailFragment newInstance(int dataType, int intId, String courseId, String itemId, long createTime) {
        CourseDetailFragment f = new CourseDetailFragment();

        BaseDetailFragment.putArgs(dataType, intId, courseId, itemId, createTime, f);

        return f;
    }

    @Override
    protected void initContainerId() {
        containerId = R.id.container_multimedia_ctl_course_detail;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_course_detail, container, false);
        // Binding must come before the setup calls below, which read stb, nsll and bgStb; the
        // returned unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, v);
        super.onCreateView(inflater, container, savedInstanceState);

        setupTitleBars(stb, nsll, bgStb);

        setupTitleBar(stb, savedInstanceState);

        bgStb.setBackgroundColor(BaseApplication.instance.themeInfo.themeColor);

        // The background title bar routes its taps to the same inherited onTitleLeft and
        // onTitleRight handlers.
        bgStb.setTitleClickListener(new TitleClickListener() {
            @Override
            public void onLeftClick() {
                onTitleLeft();
            }

            @Override
            public void onRightClick() {
                onTitleRight();
            }
        });

        // Returning true marks every touch that reaches the root view as consumed, so it is not
        // passed on to the parent beneath this fragment.
        v.setOnTouchListener((view, motionEvent) -> consumeTouch(view, motionEvent));

        return v;
    }

    @Override
    protected void onResumeHook() {

    }

    @Override
    protected void refreshTabs() {
        setupTabs();
    }

    @Override
    protected void onDataReady(boolean hasNetError) {
        // A null detail shows the empty state and stops here, since every step below dereferences
        // detail.item.
        if (detail == null) {
            onDataMissing();
            return;
        }

        String url = ImageLoader.buildUrl(detail.item);

        ImageLoader.load(ivCover, url, detail.item.coverType);

        updateButtons();

        fillCustomTexts();

        setupTabs();

        ValueResolver.setPrices(detail.item, tvOriPrice, tvCurPrice);

        bgStb.setTitle(detail.item.name);
    }

    @Override
    protected void updateButtons() {
        updateLeftButton();

        updateRightButton();
    }

    @Override
    protected DetailPresenter getOptionalPresenter() {
        return null;
    }

    private static boolean consumeTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    @Override
    protected void onAttachContext(Context context) {
        super.onAttachContext(context);
        // The cast throws ClassCastException unless getActivity() returns a DetailCallback.
        callback = (DetailCallback) getActivity();
    }

    public boolean c() {
        return false;
    }

    @OnClick(R.id.btn_course_detail_left)
    public void onLeftBtnClick() {
        // ClickGuard adds a second filter on top of the binding's debounce, and a null detail
        // means there is no loaded course to add or remove.
        if (ClickGuard.isFastClick()) return;
        if (detail == null) return;

        if (detail.isAddedToBookshelf()) {
            removeFromShelf();
        } else {
            addToShelf();
        }
    }

    @OnClick(R.id.btn_course_detail_right)
    public void onRightBtnClick() {
        if (ClickGuard.isFastClick()) return;
        if (detail == null) return;

        // Status 1 opens reading, 0 posts a CourseDetailEvent carrying the item on the default
        // EventBus, and any other value, including 2, starts buying.
        if (status == 1) {
            onReadClick();
        } else if (status == 0) {
            EventBus.getDefault().post(new CourseDetailEvent(detail.item));
        } else {
            onBuyClick();
        }
    }

    private void updateRightButton() {

        // Only statuses 0, 1 and 2 change the button, and any other value leaves the previous text
        // and background in place; 0 and 1 share the blue background, 2 uses the orange one.
        if (status == 1) {
            TextBinder.setText(btnRight, R.string.sts_12006);
            btnRight.setBackgroundResource(R.drawable.bg_corner_goods_detail_btn_right_blue);

        } else if (status == 0) {
            TextBinder.setText(btnRight, R.string.s0065);
            btnRight.setBackgroundResource(R.drawable.bg_corner_goods_detail_btn_right_blue);

        } else if (status == 2) {
            TextBinder.setText(btnRight, R.string.sts_12058);
            btnRight.setBackgroundResource(R.drawable.bg_corner_goods_detail_btn_right_orange_course);
        }
    }

    private void updateLeftButton() {
        if (detail.isAddedToBookshelf()) {
            TextBinder.setText(btnLeft, getString(R.string.sts_11025));

            btnLeft.setTextColor(getResources().getColor(R.color.book_detail_has_add_bookshelf_text));

        } else {
            TextBinder.setText(btnLeft, getString(R.string.s1001));

            btnLeft.setTextColor(getResources().getColor(R.color.book_detail_add_bookshelf_text));
        }

        btnLeft.setBackgroundResource(R.drawable.bg_corner_goods_detail_btn_left);
    }

    /**
     * Rebuilds the tab list and adapter on each call, carrying over only the selected index held
     * in currentTab.
     */
    private void setupTabs() {

        List<Object[]> contentList = new ArrayList<>();

        // Each of the four tab slots is added only if detail.hasTab accepts it, in slot order, so
        // a missing second tab moves the third into position 1.
        if (detail.hasTab(detail.tabOne)) {
            contentList.add(detail.tabOne);
        }
        if (detail.hasTab(detail.tabTwo)) {
            contentList.add(detail.tabTwo);
        }
        if (detail.hasTab(detail.tabThree)) {
            contentList.add(detail.tabThree);
        }
        if (detail.hasTab(detail.tabFour)) {
            contentList.add(detail.tabFour);
        }
        boolean hasContent;

        // With no tabs, a non-empty intro text becomes a single tab titled with s0069 and
        // hasContent is passed as false; if the intro is empty too, the list stays empty.
        if (contentList.isEmpty()) {
            hasContent = false;
            if (!TextUtils.isEmpty(detail.introText)) {
                contentList.add(new String[]{getString(R.string.s0069), detail.introText});
            }
        } else {
            hasContent = true;
        }

        CourseDetailPagerAdapter adapter = new CourseDetailPagerAdapter(
                getChildFragmentManager(),
                contentList, getString(R.string.s0032),
                hasContent, detail);

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Remembering the selected page lets a later rebuild reopen the same tab through
                // setCurrentItem at the end.
                currentTab = position;
            }
        });

        // More than three tabs get a fixed width of 85; otherwise the screen width is split into
        // one more share than there are tabs and divided by density. Example: 1080 px at density 3
        // with 2 tabs gives 1080 / 3 / 3 = 120, and with no tabs 1080 / 1 / 3 = 360.
        if (contentList.size() > 3)
            tabLayout.setTabWidth(85);
        else {
            int width = (int) (AppDisplay.getScreenWidth() / (contentList.size() + 1) / AppDisplay.getDisplayMetrics().density);
            tabLayout.setTabWidth(width);
        }

        tabLayout.setViewPager(viewPager);

        viewPager.setCurrentItem(currentTab, false);
    }

    private void fillCustomTexts() {

        TextBinder.setText(tvBookName, detail.item.name);

        // All four lines are collapsed first so lines from earlier data do not remain when the new
        // detail has fewer fields.
        hideCustomTexts();

        // Index 0 is the formatted infoValue, followed by one line per custom field. Example: two
        // fields give customSize 3, filling tvCustom1 with the info, tvCustom2 with field 0 and
        // tvCustom3 with field 1; a null list gives 1.
        int customSize = detail.customFields == null ? 1 : detail.customFields.size() + 1;

        for (int i = 0; i < customSize; i++) {
            String customContent = "";

            if (i == 0) {
                customContent = getString(R.string.s0070, detail.item.infoValue);
            } else {
                CustomField custom = detail.customFields.get(i - 1);
                customContent = custom.name + "：" + custom.value;
            }

            TextView tv = null;

            // Indexes 0 to 2 map to the first three views, and every higher index maps to
            // tvCustom4.
            if (i == 0) {
                tv = tvCustom1;
            } else if (i == 1) {
                tv = tvCustom2;
            } else if (i == 2) {
                tv = tvCustom3;
            } else {
                tv = tvCustom4;
            }

            if (null != tv) {
                ViewGroup.LayoutParams params = tv.getLayoutParams();
                // WRAP_CONTENT undoes the zero height set by hideCustomTexts, so only lines that
                // receive text become visible.
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                tv.setLayoutParams(params);

                TextBinder.setText(tv, customContent);
            }
        }
    }

    /**
     * Setting each height to 0 hides the line while leaving its visibility flag unchanged.
     */
    private void hideCustomTexts() {
        ViewGroup.LayoutParams params = tvCustom1.getLayoutParams();
        params.height = 0;
        tvCustom1.setLayoutParams(params);

        params = tvCustom2.getLayoutParams();
        params.height = 0;
        tvCustom2.setLayoutParams(params);

        params = tvCustom3.getLayoutParams();
        params.height = 0;
        tvCustom3.setLayoutParams(params);

        params = tvCustom4.getLayoutParams();
        params.height = 0;
        tvCustom4.setLayoutParams(params);
    }

    @Override
    public void onDetach() {
        // The callback reference is dropped before super.onDetach().
        callback = null;
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // unbind nulls every bound field and throws if called a second time, so no bound view may
        // be used after this.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    protected void onDataMissing() {
        stateView.showEmpty();
    }
}

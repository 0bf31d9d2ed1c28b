/*
 * Fills a detail page in two passes: the detail cached in the local database is shown at once,
 * then a book-info request goes to the server, and its parsed result comes back on the event bus
 * to replace the cache when the ids match. Every pass ends in showDetail. showDetail reads the
 * shelf state, works out status, hides the state view and labels the title bars, then always hands
 * over to onDataReady. Subclasses set containerId in initContainerId, because onViewCreated looks
 * that container up at once. The page listens on the event bus from onViewCreated to
 * onDestroyView.
 */
package com.bravano.vvportal.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.api.ApiCallback;
import com.bravano.vvportal.api.ApiRequests;
import com.bravano.vvportal.callback.DetailCallback;
import com.bravano.vvportal.customview.StateView;
import com.bravano.vvportal.customview.StickyHeaderLayout;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;
import com.bravano.vvportal.customview.commontitlebar.TitleClickListener;
import com.bravano.vvportal.database.access.session.DbManager;
import com.bravano.vvportal.database.access.session.DbSession;
import com.bravano.vvportal.database.dao.book.ShelfDao;
import com.bravano.vvportal.database.dao.course.MediaDao;
import com.bravano.vvportal.entity.ItemDetail;
import com.bravano.vvportal.event.BookInfoEvent;
import com.bravano.vvportal.helper.ValueResolver;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.network.ResponseParser;
import com.quabenex.apkysf1.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base of the detail pages. It reads the item named by its arguments from the local database,
 * then from the server (book info), and hands it to onDataReady; status tells the right button
 * what to do: 0 enter, 1 read, 2 buy. It also keeps the shelf, the title bars and the chosen tab.
 */
public abstract class BaseDetailFragment extends BaseFragment {
    /**
     * Argument keys that putArgs writes; this class itself reads only KEY_INT_ID back.
     */
    public static final String KEY_DATA_TYPE = "dataType";
    public static final String KEY_INT_ID = "intId";
    public static final String KEY_COURSE_ID = "courseId";
    public static final String KEY_ITEM_ID = "itemId";
    public static final String KEY_CREATE_TIME = "createTime";
    /**
     * Saved-state key: onSaveInstanceState writes currentTab under it and setupTitleBar reads it
     * back.
     */
    private static final String KEY_TAB = "currentTab";

    /** The view that holds the page's state view. */
    protected int containerId;
    /**
     * Stays null until the cache or the server yields a detail; while it is null, showDetail skips
     * its setup. addToShelf, removeFromShelf and a confirmed purchase write into it, so they need
     * it set.
     */
    protected ItemDetail detail;
    /**
     * In this class it only takes 0 or 2: showDetail sets it from ValueResolver.resolve, and a
     * confirmed purchase sets 0.
     */
    protected int status;
    /**
     * Set again from saved state in setupTitleBar and saved in onSaveInstanceState, so the chosen
     * tab survives recreation.
     */
    protected int currentTab;
    /**
     * onTitleRight and onBuyClick call it, so it must be set before those clicks can happen.
     */
    protected DetailCallback callback;
    /**
     * Created in onViewCreated; it shows loading until showDetail hides it, which happens only
     * once a detail exists.
     */
    protected StateView stateView;

    /**
     * Key of the cached detail, the shelf row and the server request, and the id that a
     * BookInfoEvent must carry to be taken.
     */
    private int intId;
    /**
     * Stays empty until setupTitleBars, so before then showDetail labels no bar.
     */
    private SuperTitleBar[] titleBars = new SuperTitleBar[0];
    /**
     * Holds the book-info parses; onDestroyView clears it, which disposes any parse still running.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Replaces any earlier arguments of f with these five values; onCreate reads intId from them,
     * so call this before the fragment is created.
     */
    public static void putArgs(int dataType, int intId, String courseId, String itemId, long createTime, BaseDetailFragment f) {
        Bundle args = new Bundle();
        args.putInt(KEY_DATA_TYPE, dataType);
        args.putInt(KEY_INT_ID, intId);
        args.putString(KEY_COURSE_ID, courseId);
        args.putString(KEY_ITEM_ID, itemId);
        args.putLong(KEY_CREATE_TIME, createTime);
        f.setArguments(args);
    }

    /**
     * Must set containerId, since onViewCreated finds the container by it right after
     * onCreateView.
     */
    protected abstract void initContainerId();

    /**
     * Runs on every resume, after the base onResume.
     */
    protected abstract void onResumeHook();

    /**
     * Called once a purchase is confirmed, so tabs that were locked can open.
     */
    protected abstract void refreshTabs();

    /**
     * Called after every showDetail, even with no detail; hasNetError is true when offline, when
     * the request failed or when the book info could not be read.
     */
    protected abstract void onDataReady(boolean hasNetError);

    /**
     * Called after the shelf state or the paid state changes.
     */
    protected abstract void updateButtons();

    protected abstract DetailPresenter getOptionalPresenter();

    protected abstract void onDataMissing();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getInt gives 0 when the key is absent; the arguments themselves must exist or
        // this throws.
        intId = getArguments().getInt(KEY_INT_ID);
    }

    /**
     * Subclasses inflate and bind their views first and call this for the container id only.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initContainerId();
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The state view fills the container and covers the page until there is a detail to show.
        stateView = new StateView(getContext());
        ((ViewGroup) view.findViewById(containerId)).addView(stateView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        stateView.showLoading();
        // Registered before the request goes out, so the BookInfoEvent that answers it cannot be
        // missed.
        EventBus.getDefault().register(this);

        // With a cached detail the page shows it at once, without an error; without one it stays
        // on loading until the server answers.
        detail = readCached();
        if (detail != null) {
            showDetail(false);
        }
        requestDetail();
    }

    /**
     * Gives null when nothing is saved for intId or the saved JSON fails to parse (logged); the
     * database is closed either way.
     */
    private ItemDetail readCached() {
        DbSession session = DbManager.getInstance().openDatabase();
        try {
            String saved = MediaDao.getInstance().queryDetail(session, intId);
            return saved == null ? null : ResponseParser.parseDetail(new JSONObject(saved));
        } catch (JSONException e) {
            AppLogger.logError(e);
            return null;
        } finally {
            DbManager.getInstance().closeDatabase();
        }
    }

    private void requestDetail() {
        // Offline: the cache, if any, is shown at once with the error flag, and no request is
        // made.
        if (!ApiRequests.isNetworkConnected()) {
            showDetail(true);
            return;
        }
        ApiRequests.getBookInfoById(intId, null, null, new ApiCallback() {
            @Override
            public void onResponse(String data, Map<String, String> params) {
                // The parse runs as a disposable; its result reaches onBookInfo as a
                // BookInfoEvent.
                disposables.add(ResponseParser.parseBookInfo(data, params));
            }

            @Override
            public void onError(Throwable error) {
                // A failed request still shows whatever was cached, flagged as a network error.
                showDetail(true);
            }
        });
    }

    /**
     * The server's book info of this item; a null one could not be read, and what was cached stays.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookInfo(BookInfoEvent event) {
        // An unreadable answer keeps the cached detail but reports the error.
        if (event.bookInfo == null) {
            showDetail(true);
        } else if (event.bookInfo.item.id == intId) {
            detail = event.bookInfo;
            showDetail(false);
        }
    }

    /**
     * status example: chargeType 1 with payState 0 resolves to 2 (buy); chargeType 0, or payState
     * 1, resolves to 0 (enter).
     */
    private void showDetail(boolean hasNetError) {
        if (detail != null) {
            DbSession session = DbManager.getInstance().openDatabase();
            try {
                // The shelf state is read again on each call, so a cached detail never carries a
                // stale flag.
                detail.onShelf = ShelfDao.isOnShelf(session, intId, userId());
            } finally {
                DbManager.getInstance().closeDatabase();
            }
            status = ValueResolver.resolve(detail.item.chargeType, detail.item.payState) == 0 ? 0 : 2;
            stateView.hide();
            // Null when the item has no classroom URL, so no label text is given.
            String classroom = TextUtils.isEmpty(detail.item.classroomUrl) ? null : getString(R.string.detail_classroom);
            for (SuperTitleBar bar : titleBars) {
                bar.setRightText(classroom);
            }
        }
        // Runs even when detail is null, leaving that case to the subclass.
        onDataReady(hasNetError);
    }

    /** The shelf is the device user's (BaseApplication.userId). */
    private static int userId() {
        // Integer.parseInt throws NumberFormatException if the stored user id is not numeric.
        return Integer.parseInt(BaseApplication.instance.userId);
    }

    /**
     * The background bar fades in as the header scrolls away, over the plain bar.
     */
    protected void setupTitleBars(SuperTitleBar stb, StickyHeaderLayout nsll, SuperTitleBar bgStb) {
        // Both bars are kept, so showDetail puts the classroom label on each.
        titleBars = new SuperTitleBar[]{stb, bgStb};
        bgStb.setTextColor(Color.WHITE);
        bgStb.setAlpha(0);
        bgStb.setVisibility(View.INVISIBLE);
        nsll.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, x, y, oldX, oldY) -> {
            // Example: with a header height of 200, y 50 gives 0.25 and y 300 gives min(1, 1.5) =
            // 1. The max(1, …) keeps the division defined while the header height is still 0.
            float alpha = Math.min(1f, y / (float) Math.max(1, nsll.getHeaderHeight()));
            bgStb.setAlpha(alpha);
            // At alpha 0 the bar is also made invisible, so it draws nothing over the plain bar.
            bgStb.setVisibility(alpha > 0 ? View.VISIBLE : View.INVISIBLE);
        });
    }

    /**
     * currentTab is restored only when there is saved state; otherwise it keeps its current value.
     */
    protected void setupTitleBar(SuperTitleBar stb, Bundle savedInstanceState) {
        stb.setTitleClickListener(new TitleClickListener() {
            @Override
            public void onLeftClick() {
                onTitleLeft();
            }

            @Override
            public void onRightClick() {
                onTitleRight();
            }
        });
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt(KEY_TAB);
        }
    }

    protected void onTitleLeft() {
        // Back on the title bar acts like the system back.
        getActivity().onBackPressed();
    }

    /** The right button shows when the item has a classroom, and opens its registration. */
    protected void onTitleRight() {
        // Clicks that come before any detail is loaded are ignored.
        if (detail != null) {
            callback.openClassroom(detail.item.classroomUrl);
        }
    }

    protected void addToShelf() {
        setOnShelf(true);
    }

    protected void removeFromShelf() {
        setOnShelf(false);
    }

    /**
     * Adding stores the item with the device user; removal goes by item id. After the database
     * write, the in-memory flag and the buttons follow.
     */
    private void setOnShelf(boolean onShelf) {
        DbSession session = DbManager.getInstance().openDatabase();
        try {
            if (onShelf) {
                ShelfDao.add(session, intId, userId());
            } else {
                ShelfDao.remove(session, intId);
            }
        } finally {
            DbManager.getInstance().closeDatabase();
        }
        detail.onShelf = onShelf;
        updateButtons();
    }

    /**
     * Reading is for books (status 1); a course is entered instead (status 0), so a course page
     * never comes here.
     */
    protected void onReadClick() {
    }

    /**
     * A guest is asked to sign in first. Otherwise the purchase is checked with the server: only
     * an answer that the item is paid opens it; any other keeps the buy button.
     */
    protected void onBuyClick() {
        // A guest goes to the login page and no request is sent.
        if (isGuest()) {
            callback.openLoginPage();
            return;
        }
        ApiRequests.getBookInfoById(intId, null, null, new ApiCallback() {
            @Override
            public void onResponse(String data, Map<String, String> params) {
                // This answer is parsed directly, not through the event bus, so onBookInfo plays
                // no part. A null result counts as unpaid.
                ItemDetail checked = ResponseParser.parseDetail(ResponseParser.data(data, params));
                // Example: chargeType 1 with payState 1 resolves to 0, so the item opens; payState
                // 0 resolves to 2 and the toast shows.
                if (checked != null && ValueResolver.resolve(checked.item.chargeType, checked.item.payState) == 0) {
                    // Only the pay state is copied into the current detail; the rest stays as
                    // shown.
                    detail.item.payState = checked.item.payState;
                    status = 0;
                    updateButtons();
                    refreshTabs();
                } else {
                    callback.showToast(R.string.detail_unpaid);
                }
            }

            @Override
            public void onError(Throwable error) {
                // A network failure leaves status unchanged and shows the error toast.
                callback.showErrorToast();
            }
        });
    }

    private static boolean isGuest() {
        return !BaseApplication.instance.userSession.isLoggedIn();
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeHook();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_TAB, currentTab);
    }

    @Override
    public void onDestroyView() {
        // Pending parses are disposed and the page stops listening before the view goes, so no
        // late BookInfoEvent reaches showDetail.
        disposables.clear();
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}

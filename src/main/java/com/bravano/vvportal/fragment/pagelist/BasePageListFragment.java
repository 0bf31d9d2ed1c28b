/*
 * Shows a server-defined page as a list of groups in a RecyclerView, with pull-to-refresh and a
 * title bar, and leaves the adapter, title actions and data-ready hooks to subclasses. Data moves
 * by local broadcasts. loadPageData checks the network and cache expiry on a worker thread and
 * requests the page. A "page_data_success"+volleyTag broadcast triggers a "get_rec_data" request,
 * and the "return_page_data"+volleyTag reply makes onReturnPageData read groups from the
 * activity's page cache and pass them to the adapter. volleyTag is created in onCreate or restored
 * from saved state; it scopes the per-page actions, the cached scroll positions and the requests
 * cancelled in onDestroy. bindViews must run before initRecyclerView and initListeners, which
 * dereference the bound views.
 */
package com.bravano.vvportal.fragment.pagelist;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.api.ApiRequests;
import com.bravano.vvportal.cache.AppInitHelper;
import com.bravano.vvportal.cache.AppStateChecker;
import com.bravano.vvportal.customview.commontitlebar.BaseTitleClickListener;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;
import com.bravano.vvportal.database.local.session.DbManager;
import com.bravano.vvportal.database.local.session.DbSession;
import com.bravano.vvportal.entity.JournalGroup;
import com.bravano.vvportal.event.PayEvent;
import com.bravano.vvportal.listener.PageStateListener;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.recycler.PageItemAnimator;
import com.bravano.vvportal.recycler.page.PageAdapter;
import com.bravano.vvportal.util.BroadcastHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives PageStateListener callbacks that record per-group scroll positions and the journal
 * last-page state.
 */
public abstract class BasePageListFragment extends BaseVvFragment implements PageStateListener {
    protected LinearLayoutManager layoutManager;

    protected SuperTitleBar titleBar;

    protected RecyclerView recyclerView;

    protected SmartRefreshLayout refreshLayout;

    protected PageAdapter pageAdapter;

    private PageDataReceiver dataReceiver;
    /**
     * Built as class simple name plus creation millis, e.g. a subclass HomeFragment created at
     * 1000 gets "HomeFragment1000"; it is suffixed onto per-page broadcast actions and keys the
     * cached scroll positions.
     */
    protected String volleyTag;

    protected BookStoreActivity activity;
    /**
     * A value of -2 selects the per-type cache-expiry check in loadPageData and the series reload
     * on pull-to-refresh.
     */
    int pageSource;

    /**
     * -1 leaves the search button as it is; any other value makes it clickable.
     */
    public int pagerPosition;

    /**
     * These three journal flags survive recreation through onSaveInstanceState and restoreState.
     */
    public boolean journalWithSeries;
    public boolean journalLastPage;
    public boolean journal;

    /**
     * Set from pageId 1 and 3 respectively; either one enables last-page tracking in
     * onPageVisibilityChanged.
     */
    private boolean isSeriesJournal;
    private boolean isJournalType;

    int pageId;
    private int channelAppId;

    /**
     * Maps group position to item position within that group; it lives in the activity page cache
     * between recreations rather than in the Bundle.
     */
    protected SparseIntArray scrollPositions;

    // 绑定各个view
    protected void bindViews(View view, int smartRefreshLayoutId, int recyclerViewId, int superTitleId) {
        refreshLayout = view.findViewById(smartRefreshLayoutId);
        recyclerView = view.findViewById(recyclerViewId);
        titleBar = view.findViewById(superTitleId);
    }

    protected void setPageParams(int pageId, int pageSource, int channelAppId, int cacheTime, int pagePosition) {
        setPagerPosition(pagePosition);

        this.pageId = pageId;
        this.pageSource = pageSource;
        this.channelAppId = channelAppId;

        isSeriesJournal = pageId == 1;
        isJournalType = pageId == 3;
    }

    // 初始化数据相关
    protected abstract PageAdapter createPageAdapter(int pageId);

    protected void initScrollPositions() {
        // Needs activity and volleyTag already set, so it belongs after onAttach and onCreate; a
        // restored tag finds the positions saved before recreation.
        scrollPositions = activity.getPageCache().getScrollPositions(volleyTag);
        if (scrollPositions == null)
            scrollPositions = new SparseIntArray();
    }

    // 根据type加载页面数据
    protected void loadPageData(boolean isLoad, final int type) {
        // Without a connection the failure path runs at once, so the refresh spinner still stops.
        if (ApiRequests.isNetworkConnected()) {
            // The cache check and request run on the app's image thread pool; the DB session is
            // opened and closed in finally on that same worker.
            BaseApplication.instance.mImgThreadService.execute(() -> {
                boolean needRequest;
                DbSession dbSession = DbManager.getInstance().openSession();
                try {
                    // For pageSource -2 expiry also depends on pageId and type, otherwise only on
                    // the source; isLoad false forces a request whatever the cache holds.
                    if (pageSource == -2) {
                        needRequest = !isLoad || ApiRequests.isCacheExpired(dbSession, pageSource, pageId, type);
                    } else {
                        needRequest = !isLoad || ApiRequests.isCacheExpired(dbSession, pageSource);
                    }
                    // When isLoad is true and the cache is still fresh, no request is made. For
                    // the default type the parameter is just the page id, e.g. "7"; otherwise it
                    // is app id and page id joined by a comma, e.g. "12,7".
                    if (needRequest) {
                        // 组装参数
                        String param = AppStateChecker.isTypeDefault(type) ? (pageId + "") : (BaseApplication.instance.appInfo.id + "," + pageId);

                        // 从服务器获取页面信息
                        ApiRequests.getPageData(volleyTag, param, type, new PageDataCallback(this, type));
                    }
                } catch (Exception e) {
                    // Any exception, including one from the DB check, still ends the loading
                    // dialog and the refresh through onPageDataFailed.
                    onPageDataFailed();
                    AppLogger.logError(e);
                } finally {
                    DbManager.getInstance().closeSession();
                }
            });
        } else {
            onPageDataFailed();
        }
    }

    protected void initRecyclerView() {
        // Uses pageId, so setPageParams must come first.
        pageAdapter = createPageAdapter(pageId);

        recyclerView.setItemAnimator(new PageItemAnimator());
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(activity);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(pageAdapter);

        // Dereferences titleBar, so bindViews must already have run.
        updateSearchClickable(pagerPosition);
    }

    // listener相关
    @SuppressLint("ClickableViewAccessibility")
    protected void initListeners(View view) {
        // Only pull-to-refresh is enabled; there is no paging at the bottom.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.a(true);
        // 下拉刷新的操作处理
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            // The flag is cleared again in resetLoadingState when data returns or the load fails.
            BaseApplication.instance.isPullRefreshing = true;
            // Source -2 pages delegate to onSeriesReload, which does nothing unless overridden;
            // others call reloadData(false), which forces a server request because isLoad is
            // false.
            if (pageSource == -2) {
                onSeriesReload();
            } else {
                reloadData(false);
            }
            // Uses volleyTag as the request tag; a success broadcast named
            // "app_get_app_info_success"+volleyTag reaches onAppInfoLoaded.
            AppInitHelper.getAppInfo(volleyTag, volleyTag);
        });

        // RecyclerView滚动时
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (layoutManager != null) {
                    // Keeps the first visible index current on every scroll; reloadPageData resets
                    // it to 0.
                    setFirstVisiblePosition(layoutManager.findFirstVisibleItemPosition());
                }
            }
        });

        titleBar.setTitleClickListener(new BaseTitleClickListener() {
            @Override
            public void onLeftClick() {
                onTitleLeftClick();
            }

            @Override
            public void onRightClick() {
                onTitleRightClick();
            }

            @Override
            public void onTitleClick() {
                activity.handleTitleClick();
            }

            @Override
            public void onSearchClick() {
                onSearch(null);
            }

            @Override
            public void onMenuClick() {
                onTitleMenuClick();
            }
        });

        // Returning true consumes every touch that reaches the root view itself.
        view.setOnTouchListener((v, event) -> true);
    }

    protected abstract void onTitleLeftClick();

    protected abstract void onTitleRightClick();

    protected abstract void onTitleMenuClick();

    protected abstract void onSearch(String key);

    // 生命周期
    @Override
    protected void onAttachToContext(Context context) {
        // The host must be a BookStoreActivity; any other host fails the cast.
        activity = (BookStoreActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppStateChecker.isAppState1();
        AppStateChecker.isAppState4();
        AppStateChecker.isAppState3Or5();
        // restoreState must precede registerReceiver because the per-page actions append
        // volleyTag.
        restoreState(savedInstanceState);
        registerReceiver();
        EventBus.getDefault().register(this);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            volleyTag = getClass().getSimpleName() + System.currentTimeMillis();
        } else {
            // Keeping the previous tag lets the cached scroll positions and per-page broadcasts
            // match this recreated instance.
            volleyTag = savedInstanceState.getString("KEY_FRAG_VOLLEY_TAG");
            journalWithSeries = savedInstanceState.getBoolean("KEY_JOURNAL_WITH_SERIES", false);
            journal = savedInstanceState.getBoolean("KEY_JOURNAL", false);
            journalLastPage = savedInstanceState.getBoolean("KEY_JOURNAL_LAST_PAGE", false);
        }
    }

    // 注册广播
    private void registerReceiver() {
        dataReceiver = new PageDataReceiver();
        IntentFilter intentFilter = new IntentFilter();

        // The page-data and app-info actions carry volleyTag so only this instance receives them;
        // the other actions are shared by every page.
        intentFilter.addAction("return_page_data" + volleyTag);
        intentFilter.addAction("page_data_success" + volleyTag);
        intentFilter.addAction("page_data_fail" + volleyTag);
        intentFilter.addAction("has_get_book_detail");
        intentFilter.addAction("global_login_notify");
        intentFilter.addAction("logout_success");
        intentFilter.addAction("quit_viewer");
        intentFilter.addAction("update_item_success");
        intentFilter.addAction("update_item_list_success");
        intentFilter.addAction("quit_service_activity");
        intentFilter.addAction("app_get_app_info_success" + volleyTag);
        BroadcastHelper.registerReceiver(dataReceiver, intentFilter);
    }

    protected void reloadData(boolean isReload) {
        // The fixed type value is passed to loadPageData and then to the cache-expiry check and
        // request; isReload maps to isLoad there.
        loadPageData(isReload, 1549966556);
    }

    protected void onSeriesReload() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("KEY_FRAG_VOLLEY_TAG", volleyTag);
        outState.putBoolean("KEY_JOURNAL_WITH_SERIES", journalWithSeries);
        outState.putBoolean("KEY_JOURNAL_LAST_PAGE", journalLastPage);
        outState.putBoolean("KEY_JOURNAL", journal);

        // initScrollPositions reads these back under the same tag.
        activity.getPageCache().putScrollPositions(volleyTag, scrollPositions);
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver and EventBus that onCreate registered.
        BroadcastHelper.unregisterReceiver(dataReceiver);
        EventBus.getDefault().unregister(this);

        // 清理该页请求
        BaseApplication.instance.cancelRequests(volleyTag);

        if (pageAdapter != null) {
            pageAdapter.release();
        }

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // onPageDataFailed copies this field before posting, so a detach in between does not null
        // its host.
        activity = null;
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (pageAdapter != null) {
            pageAdapter.pause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (pageAdapter != null) {
            pageAdapter.resume();
        }
    }

    /******************************************* PageStateListener *******************************************/

    @Override
    public void setScrollPosition(int position, int groupPosition) {
        // Keyed by group, so a later position for the same group replaces the earlier one.
        scrollPositions.put(groupPosition, position);
    }

    @Override
    public void onPageVisibilityChanged(int viewType, boolean isLast) {
        // Only pages with pageId 1 or 3 track the last page and update the activity's journal
        // state.
        if (isSeriesJournal || isJournalType) {
            journalLastPage = isLast;
            activity.updateJournalState(true);
        }
    }

    /******************************************* PageStateListener *******************************************/

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(PayEvent event) {
        // 重新刷新页面
        reloadPageData();
    }

    /******************************************* broadcast case *******************************************/

    /**
     * 返回页面数据
     */
    private void onReturnPageData(Intent intent) {
        // These extras come from sendRecDataBroadcast.
        boolean isClearPagerPosition = intent.getBooleanExtra("WHETHER_CLEAR_PAGER_POSITION", false);
        boolean isScroll = intent.getBooleanExtra("WHETHER_SCROLL_RV", false);

        // Groups are read from the activity cache by pageId, not from the intent; null becomes an
        // empty list, which clears the adapter.
        ArrayList<JournalGroup> groups = activity.getPageCache().getPageGroups(pageId);
        if (groups == null) {
            groups = new ArrayList<>();
        }
        resetLoadingState();

        // While the adapter still holds no items, a requested scroll is dropped.
        if(pageAdapter.getDataCount()==0){
            isScroll = false;
        }
        if (!groups.isEmpty()) {
            // The first group's pagePosition becomes the pager position and may enable search.
            setPagerPosition(groups.get(0).pagePosition);
            updateSearchClickable(pagerPosition);
        }

        // 单期列表页 或者 含有single_series组
        updateJournalFlags(groups);
        prepareExtraData();

        pageAdapter.setGroups(groups, isClearPagerPosition);
        if (isScroll || shouldScroll) {
            int idx = getScrollTargetPosition();
            // Posting runs the scroll after the adapter change; the null check covers a layout
            // manager cleared before the post runs.
            recyclerView.post(() -> {
                if (layoutManager != null) {
                    layoutManager.scrollToPositionWithOffset(idx, 0);
                }
            });
        }
        onPageDataReady();
    }

    protected abstract void onPageDataReady();

    private void updateSearchClickable(int pagerPosition) {
        // The button is only ever enabled here, never disabled.
        if(pagerPosition != (-1)) {
            titleBar.setBtnSearchClickable(true);
        }
    }

    // 首组类型为15时为期刊，其首尾任务类型为14时带有系列
    private void updateJournalFlags(ArrayList<JournalGroup> groups) {
        // Both flags are reset first, so a page that stopped being a journal clears them.
        journalWithSeries = false;
        journal = false;
        if (!groups.isEmpty()) {
            JournalGroup journalGroup = groups.get(0);
            // Example: first group type 15 with task types [3, 14] ends in 14, so
            // journalWithSeries is true; [14, 3] fails the last check, has size 2 and starts with
            // 14, so it is also true; a single [3] returns with only journal set.
            if (journalGroup.groupType == 15) {
                journal = true;
                if (!journalGroup.tasks.isEmpty()) {
                    if(journalGroup.tasks.get(journalGroup.tasks.size() -1)!=null
                        && journalGroup.tasks.get(journalGroup.tasks.size() -1).taskType == 14){
                        journalWithSeries = true;
                    } else {
                        // A single task was already checked as the last one.
                        if (journalGroup.tasks.size() <= 1) return;
                        if(journalGroup.tasks.get(0) !=null
                            &&journalGroup.tasks.get(0).taskType ==14 ){
                            journalWithSeries = true;
                        }
                    }
                }
            }
        }
    }

    private void prepareExtraData() {
    }

    /**
     * 重置刷新
     */
    private void resetLoadingState() {
        BaseApplication.instance.isPullRefreshing = false;
        // Stops the pull-to-refresh animation.
        refreshLayout.finishRefresh();
    }

    /**
     * 结束数据刷新
     */
    private void onPageDataFailed() {
        //完成刷新
        BookStoreActivity host = activity;
        if (host != null) {
            // May be called from a worker thread, so UI changes are posted to the main thread;
            // the posted work uses the host read here, as a detach meanwhile clears the field.
            host.runOnUiThread(() -> {
                host.dismissLoading();
                resetLoadingState();
            });
        }
    }

    /**
     * 重新刷新页面
     */
    private void reloadPageData() {
        // Used on login, logout and payment success: it returns to the top and asks for data with
        // the pager position cleared and scrolling requested.
        setFirstVisiblePosition(0);
        sendRecDataBroadcast(true, true, true);
    }

    protected void sendRecDataBroadcast(boolean isLoad, boolean clearIndicator, boolean shouldScroll) {
        // Includes volleyTag and pageId so a reply can address this page.
        Intent startIntent = new Intent("get_rec_data");
        startIntent.putExtra("WHETHER_GET_DB_DATA", isLoad);
        startIntent.putExtra("WHETHER_CLEAR_PAGER_POSITION", clearIndicator);
        startIntent.putExtra("WHETHER_SCROLL_RV", shouldScroll);
        startIntent.putExtra("PAGE_DATA_PAGE_VOLLEY_TAG", volleyTag);
        startIntent.putExtra("PAGE_DATA_ID", pageId);
        startIntent.putExtra("CHANNEL_APP_ID", channelAppId);
        LocalBroadcastManager.getInstance(BaseApplication.instance).sendBroadcast(startIntent);
    }

    private void setPagerPosition(int pagerPosition) {
        this.pagerPosition = pagerPosition;
    }

    class PageDataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts without an action are ignored.
            if (action == null) return;

            // Item and viewer changes reload data without clearing the pager position or
            // scrolling.
            if (
                            action.equals("quit_viewer")
                            || action.equals("has_get_book_detail")
                            || action.equals("update_item_success")
                            || action.equals("update_item_list_success")
                            || action.equals("quit_service_activity")
            ) {

                // A list update for this same page id is skipped; e.g. with pageId 7, an extra of
                // 7 is ignored, while 3 or a missing extra (-1) reloads.
                if (action.equals("update_item_list_success") && intent.getIntExtra("PAGE_DATA_ID", -1) == pageId)
                    return;

                sendRecDataBroadcast(true, false, false);
                return;
            }

            // After a successful fetch it returns to the top and requests the stored data with the
            // pager position cleared and scrolling on.
            if (action.equals("page_data_success" + volleyTag)) {
                setFirstVisiblePosition(0);
                sendRecDataBroadcast(true, true, true);
                BroadcastHelper.notifyPageDataSuccess();

            } else if (action.equals("page_data_fail" + volleyTag)) {
                /* 取消数据加载 */
                onPageDataFailed();
            } else if (action.equals("return_page_data" + volleyTag)) {
                onReturnPageData(intent);
            } else if (action.equals("global_login_notify") || action.equals("logout_success")) {
                // Login and logout both reload the page the same way as a payment success.
                reloadPageData();
            } else if (action.contentEquals("app_get_app_info_success" + volleyTag)) {
                // 获取app信息成功返回
                onAppInfoLoaded();
            }
        }
    }

    /**
     * Called when the app-info broadcast for this volleyTag arrives.
     */
    protected abstract void onAppInfoLoaded();
}

/*
 * A pull-to-refresh layout whose only change to its parent PullRefreshLayout is the header:
 * createHeaderView returns a new PullRefreshHeaderView built from this layout's context.
 */
package com.bravano.vvportal.customview.pullrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bravano.vvportal.customview.PullRefreshHeaderView;

public class PullRefreshRecyclerView extends PullRefreshLayout {
    public PullRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createHeaderView() {
        return new PullRefreshHeaderView(getContext());
    }
}

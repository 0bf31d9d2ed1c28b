/*
 * Binds CourseCardFinishFragment's title, share group and four WeChat share views into its fields,
 * and attaches debounced click listeners to nine views: an icon and a label each for friend
 * sharing, group sharing and copying the link, plus the return, close and next buttons. Every
 * lookup throws at bind time if its id is missing or the view has the wrong type. Each clickable
 * view is kept in a field of this binding because the copy-link views and the three buttons have
 * no field on the fragment. unbind() nulls the fragment's fields, then detaches and drops every
 * listener; calling it twice throws.
 */
package com.bravano.vvportal.course.ui;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quabenex.apkysf1.R;

public class CourseCardFinishFragment_ViewBinding implements Unbinder {
    /**
     * Held until unbind(); null afterwards marks the binding as cleared.
     */
    private CourseCardFinishFragment target;
    /**
     * The binding's own references to the nine clickable views; unbind() uses them to remove the
     * listeners.
     */
    private View wxFriendIcon;
    private View wxFriendText;
    private View wxGroupIcon;
    private View wxGroupText;
    private View copyLinkIcon;
    private View copyLinkText;
    private View returnButton;
    private View closeButton;
    private View nextButton;

    public CourseCardFinishFragment_ViewBinding(final CourseCardFinishFragment target, View source) {
        this.target = target;

        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_course_card_finish_title, "field 'tvTitle'", TextView.class);
        target.groupShare = Utils.findRequiredViewAsType(source, R.id.group_course_card_share, "field 'groupShare'", Group.class);
        // The icon and its label call the same handler, so a tap on either starts the same WeChat
        // friend share.
        View ivWXFriends = Utils.findRequiredView(source, R.id.iv_course_card_finish_share_wx_friends, "field 'ivWXFriend' and method 'clickWeixinFriend'");
        target.ivWXFriend = ivWXFriends;
        wxFriendIcon = ivWXFriends;
        // ButterKnife's debouncing listener drops clicks that come in quick succession; the
        // fragment's handlers also apply ClickGuard.
        ivWXFriends.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickWeixinFriend();
            }
        });
        View tvWXFriends = Utils.findRequiredView(source, R.id.tv_course_card_finish_share_wx_friends, "field 'tvWXFriend' and method 'clickWeixinFriend'");
        target.tvWXFriend = tvWXFriends;
        wxFriendText = tvWXFriends;
        tvWXFriends.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickWeixinFriend();
            }
        });
        // Same icon-and-label pairing as above, both calling clickWeixinGroup.
        View ivWXGroup = Utils.findRequiredView(source, R.id.iv_course_card_finish_share_wx_group, "field 'ivWXGroup' and method 'clickWeixinGroup'");
        target.ivWXGroup = ivWXGroup;
        wxGroupIcon = ivWXGroup;
        ivWXGroup.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickWeixinGroup();
            }
        });
        View tvWXGroup = Utils.findRequiredView(source, R.id.tv_course_card_finish_share_wx_group, "field 'tvWXGroup' and method 'clickWeixinGroup'");
        target.tvWXGroup = tvWXGroup;
        wxGroupText = tvWXGroup;
        tvWXGroup.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickWeixinGroup();
            }
        });

        // The copy-link views are not fields on the fragment; they are held only here so their
        // listeners can be removed.
        View ivCopyLink = Utils.findRequiredView(source, R.id.iv_course_card_finish_share_copy_link, "method 'clickCopyLink'");
        copyLinkIcon = ivCopyLink;
        ivCopyLink.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickCopyLink();
            }
        });
        View tvCopyLink = Utils.findRequiredView(source, R.id.tv_course_card_finish_share_copy_link, "method 'clickCopyLink'");
        copyLinkText = tvCopyLink;
        tvCopyLink.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickCopyLink();
            }
        });
        // The three buttons only forward to fragment methods, which in turn call
        // CourseCardActivity.
        View btnReturn = Utils.findRequiredView(source, R.id.btn_course_card_finish_return, "method 'onReturnClick'");
        returnButton = btnReturn;
        btnReturn.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onReturnClick();
            }
        });
        View btnClose = Utils.findRequiredView(source, R.id.btn_course_card_finish_close, "method 'onCloseClick'");
        closeButton = btnClose;
        btnClose.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCloseClick();
            }
        });
        View btnNext = Utils.findRequiredView(source, R.id.btn_course_card_finish_next, "method 'onNextClick'");
        nextButton = btnNext;
        btnNext.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNextClick();
            }
        });
    }

    @Override
    public void unbind() {
        CourseCardFinishFragment target = this.target;
        // Stops a second unbind() before it dereferences listener fields that were already nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.groupShare = null;
        target.ivWXFriend = null;
        target.tvWXFriend = null;
        target.ivWXGroup = null;
        target.tvWXGroup = null;

        // Listeners are detached after the fragment's fields are nulled, through the binding's own
        // references, which also cover the views the fragment never held.
        wxFriendIcon.setOnClickListener(null);
        wxFriendIcon = null;
        wxFriendText.setOnClickListener(null);
        wxFriendText = null;
        wxGroupIcon.setOnClickListener(null);
        wxGroupIcon = null;
        wxGroupText.setOnClickListener(null);
        wxGroupText = null;
        copyLinkIcon.setOnClickListener(null);
        copyLinkIcon = null;
        copyLinkText.setOnClickListener(null);
        copyLinkText = null;
        returnButton.setOnClickListener(null);
        returnButton = null;
        closeButton.setOnClickListener(null);
        closeButton = null;
        nextButton.setOnClickListener(null);
        nextButton = null;
    }
}

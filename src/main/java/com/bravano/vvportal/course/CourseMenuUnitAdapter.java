/*
 * Binds a course menu list with two kinds of row: unit headers (view type 1) and lesson rows (any
 * other type). On each bind, convert passes to bindItem, which recomputes the item's accessType
 * from the shared courseInfo. It then sets the item's unlocked and enabled flags, and the matching
 * binder reads those flags to choose text styles, icons, hint text, dividers and padding. The
 * state lives on the CourseMenuItem objects and is rewritten on every bind, so a changed
 * courseInfo appears once rows are rebound. Paddings are converted from dp to pixels once, in the
 * constructor.
 */
package com.bravano.vvportal.course;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.quabenex.apkysf1.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.display.AppDisplay;
import com.bravano.vvportal.entity.CourseInfo;
import com.bravano.vvportal.helper.ValueResolver;
import com.bravano.vvportal.multimedia.model.CourseMenuItem;
import com.bravano.vvportal.util.TextBinder;

import java.util.ArrayList;

public class CourseMenuUnitAdapter extends BaseMultiItemQuickAdapter<CourseMenuItem, BaseViewHolder> {

    /**
     * Pixel sizes fixed in the constructor are horizontal 20dp, vertical 10dp, indent 40dp and
     * small 8dp; only level 2 rows use the indent and small values.
     */
    private final int horizontalPadding;
    private final int verticalPadding;
    private final int indentPadding;
    /**
     * Shared by every row; its chargeType, payState and currentDay are read on each bind and never
     * written here.
     */
    private CourseInfo courseInfo;
    private final int smallPadding;

    public CourseMenuUnitAdapter(ArrayList<CourseMenuItem> data, CourseInfo cInfo) {
        super(data);
        courseInfo = cInfo;
        // View type 1 gets the unit header layout and type 2 the lesson layout; bindItem sends any
        // type other than 1 down the lesson path.
        addItemType(1, R.layout.holder_course_menu_unit);
        addItemType(2, R.layout.holder_course_menu_unit_lesson);

        // Each size is converted once with the display metrics current at construction and
        // truncated by the int cast, e.g. 10dp at density 2.75 is 27.5 and becomes 27.
        horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, AppDisplay.getDisplayMetrics());
        verticalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, AppDisplay.getDisplayMetrics());
        indentPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, AppDisplay.getDisplayMetrics());
        smallPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, AppDisplay.getDisplayMetrics());
    }

    /**
     * Either shows the view with the given string resource or sets it GONE; when hiding, the
     * resource id is not read, which is why callers pass 0 there.
     */
    private void setTextOrHide(TextView view, int textResId, boolean isShow) {
        if (isShow) {
            view.setVisibility(View.VISIBLE);

            view.setText(textResId);
        } else {
            view.setVisibility(View.GONE);
        }

    }

    // A lesson is unlocked when access allows it and its unlock day has been reached
    private void refreshLessonState(CourseMenuItem CourseMenuItem) {
        // Only access types 1 and 2 can unlock a lesson; e.g. unlockDay 3 unlocks on currentDay 3
        // or later and stays locked on day 2.
        if (CourseMenuItem.accessType == 2 || CourseMenuItem.accessType == 1) {
            if (CourseMenuItem.lesson.unlockDay <= courseInfo.currentDay) {
                CourseMenuItem.unlocked = true;
            } else {
                CourseMenuItem.unlocked = false;
            }
        } else {
            CourseMenuItem.unlocked = false;
        }

        // Access type 0 enables the row without unlocking it, so media lessons get the normal
        // style and icon but no hint button.
        if (CourseMenuItem.accessType == 0 || CourseMenuItem.unlocked) {
            CourseMenuItem.enabled = true;
        } else {
            CourseMenuItem.enabled = false;
        }

    }

    /**
     * Reads the enabled and unlocked flags that refreshLessonState has just set, so it must run
     * after it; returns without touching the views when the item has no lesson.
     */
    private void bindLessonHolder(BaseViewHolder holder, CourseMenuItem item) {
        if (item.lesson == null)
            return;
        View root = holder.getView(R.id.root_course_menu_unit_lesson);
        TextView tvName = holder.getView(R.id.tv_course_menu_unit_lesson_title);
        TextView tvHint = holder.getView(R.id.btn_course_menu_unit_lesson);

        // Level 2 lessons start at the 40dp indent instead of 20dp; vertical padding is the same
        // for both.
        if (item.level == 2) {
            root.setPadding(indentPadding, verticalPadding, horizontalPadding, verticalPadding);
        } else {
            root.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        }

        //title
        TextBinder.setText(tvName, item.lesson.useItemTitle() ? item.name : item.lesson.title);

        // Both branches set style and background on every bind because a recycled view keeps
        // whatever the previous row applied.
        if (item.enabled) {
            tvName.setTextAppearance(BaseApplication.instance, R.style.tv_course_menu_unit_lesson);
            tvHint.setTextAppearance(BaseApplication.instance, R.style.tv_course_menu_unit_lesson_btn);
            tvHint.setBackground(BaseApplication.instance.getResources().getDrawable(R.drawable.bg_tv_course_menu_btn));
        } else {
            tvName.setTextAppearance(BaseApplication.instance, R.style.tv_course_menu_unit_lesson_lock);
            tvHint.setTextAppearance(BaseApplication.instance, R.style.tv_course_menu_unit_lesson_btn_lock);
            tvHint.setBackground(BaseApplication.instance.getResources().getDrawable(R.drawable.bg_tv_course_menu_btn_lock));
        }

        //icon
        // Shown again first: a recycled row may come from a test or unknown type that hid it.
        holder.setVisible(R.id.iv_course_menu_unit_lesson, true);
        // Types 4, 3 and 2 differ only in their pair of icons: an enabled row gets the normal icon
        // plus the s0067 hint if unlocked, and a disabled row gets the lock icon and no hint.
        switch (item.lesson.type) {
            case 4:
                if (item.enabled) {
                    holder.setImageResource(R.id.iv_course_menu_unit_lesson, R.mipmap.ic_course_menu_unit_pdf);
                    setTextOrHide(tvHint, R.string.s0067, item.unlocked);
                } else {
                    holder.setImageResource(R.id.iv_course_menu_unit_lesson, R.mipmap.ic_course_menu_unit_pdf_lock);
                    setTextOrHide(tvHint, 0, false);
                }
                break;
            case 3:
                if (item.enabled) {
                    holder.setImageResource(R.id.iv_course_menu_unit_lesson, R.mipmap.ic_course_menu_unit_video);
                    setTextOrHide(tvHint, R.string.s0067, item.unlocked);
                } else {
                    holder.setImageResource(R.id.iv_course_menu_unit_lesson, R.mipmap.ic_course_menu_unit_video_lock);
                    setTextOrHide(tvHint, 0, false);
                }
                break;
            case 2:
                if (item.enabled) {
                    holder.setImageResource(R.id.iv_course_menu_unit_lesson, R.mipmap.ic_course_menu_unit_audio);
                    setTextOrHide(tvHint, R.string.s0067, item.unlocked);
                } else {
                    holder.setImageResource(R.id.iv_course_menu_unit_lesson, R.mipmap.ic_course_menu_unit_audio_lock);
                    setTextOrHide(tvHint, 0, false);
                }
                break;
            case 16:
            case 17:
            case 9999:
                // The icon shows the test image set below; a done test hides it for its hint.
                holder.setGone(R.id.iv_course_menu_unit_lesson, false);
                // A finished test shows the s0080 hint in place of the icon; an unfinished one
                // shows an icon chosen by enabled and the s0081 hint even while locked.
                if (item.lesson.isTestDone()) {
                    setTextOrHide(tvHint, R.string.s0080, true);
                    holder.setGone(R.id.iv_course_menu_unit_lesson, true);
                } else {
                    if (item.lesson.isTestPassed() ? item.enabled : item.enabled) {
                        holder.setImageResource(R.id.iv_course_menu_unit_lesson, R.mipmap.ic_course_menu_lesson_test);
                    } else {
                        holder.setImageResource(R.id.iv_course_menu_unit_lesson, R.mipmap.ic_course_menu_lesson_test_lock);
                    }

                    setTextOrHide(tvHint, R.string.s0081, true);
                }
                break;
            // Type 12 picks its icon by enabled, as tests do, but never shows a hint.
            case 12:
                if (item.enabled) {
                    holder.setImageResource(R.id.iv_course_menu_unit_lesson, R.mipmap.ic_course_menu_lesson_test);
                } else {
                    holder.setImageResource(R.id.iv_course_menu_unit_lesson, R.mipmap.ic_course_menu_lesson_test_lock);
                }
                setTextOrHide(tvHint, 0, false);
                break;
            // Unknown types leave the icon INVISIBLE, keeping its space, and hide the hint.
            default:
                holder.setVisible(R.id.iv_course_menu_unit_lesson, false);
                setTextOrHide(tvHint, 0, false);
        }
    }

    /**
     * Units use the item's own locked flag instead of an unlock day: access types 1 and 2 unlock
     * when locked is false, and type 0 again enables the unit without unlocking it.
     */
    private void refreshUnitState(CourseMenuItem CourseMenuItem) {
        if (CourseMenuItem.accessType == 2 || CourseMenuItem.accessType == 1) {
            CourseMenuItem.unlocked = !CourseMenuItem.locked;
        } else {
            CourseMenuItem.unlocked = false;
        }

        if (CourseMenuItem.accessType == 0 || CourseMenuItem.unlocked) {
            CourseMenuItem.enabled = true;
        } else {
            CourseMenuItem.enabled = false;
        }
    }

    /**
     * Sets dividers, padding, title style and the expand arrow from level, expanded and enabled;
     * only levels 0, 1 and 2 get padding and style applied.
     */
    private void bindUnitHolder(BaseViewHolder holder, CourseMenuItem item) {
        TextView tvTitle = holder.getView(R.id.tv_course_menu_unit_title);
        ImageView ivExpand = holder.getView(R.id.btn_course_menu_unit);
        View group = holder.getView(R.id.group_content_course_menu);
        View blLine = holder.getView(R.id.bl_course_menu_unit);
        View blLineTop = holder.getView(R.id.bl_course_menu_unit_top);

        TextBinder.setText(tvTitle, item.name);

        //更改分割线关闭样式
        int itemCount = getItemCount();
        // The divider rules depend on the row's position in the whole adapter, not its position
        // within its unit.
        int position = holder.getAdapterPosition();

        // The bottom divider is hidden on the last row or under a collapsed unit; e.g. with 5
        // rows, position 4 never shows it.
        if (position == itemCount - 1 || !item.expanded) {
            blLine.setVisibility(View.INVISIBLE);
        } else {
            blLine.setVisibility(View.VISIBLE);
        }

        // Only level 0 rows show a top divider, and never on the first row, so the list does not
        // open with a line.
        if (item.level == 0) {
            if (position != 0) {
                blLineTop.setVisibility(View.VISIBLE);
            } else {
                blLineTop.setVisibility(View.INVISIBLE);
            }

        } else {
            blLineTop.setVisibility(View.INVISIBLE);
        }

        //样式
        if (item.level == 0) {
            // Level 0 dividers run full width; the margins are set in place on every bind so a
            // recycled row does not keep another level's insets.
            group.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            ((ViewGroup.MarginLayoutParams) blLine.getLayoutParams()).leftMargin = 0;
            ((ViewGroup.MarginLayoutParams) blLine.getLayoutParams()).rightMargin = 0;

            if (item.enabled) {
                tvTitle.setTextAppearance(BaseApplication.instance, R.style.tv_course_menu_unit_l0);
            } else {
                tvTitle.setTextAppearance(BaseApplication.instance, R.style.tv_course_menu_unit_l0_lock);
            }

        } else if (item.level == 1) {
            // Level 1 insets the divider on both sides by the 20dp side padding.
            group.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            ((ViewGroup.MarginLayoutParams) blLine.getLayoutParams()).leftMargin = horizontalPadding;
            ((ViewGroup.MarginLayoutParams) blLine.getLayoutParams()).rightMargin = horizontalPadding;

            if (item.enabled) {
                tvTitle.setTextAppearance(BaseApplication.instance, R.style.tv_course_menu_unit_l1);
            } else {
                tvTitle.setTextAppearance(BaseApplication.instance, R.style.tv_course_menu_unit_l1_lock);
            }
        } else if (item.level == 2) {
            ((ViewGroup.MarginLayoutParams) blLine.getLayoutParams()).leftMargin = indentPadding;
            ((ViewGroup.MarginLayoutParams) blLine.getLayoutParams()).rightMargin = indentPadding;
            // Level 2 rows use the 40dp indent on both sides for divider and content, with the
            // tighter 8dp vertical padding.
            group.setPadding(indentPadding, smallPadding, indentPadding, smallPadding);

            if (item.enabled) {
                tvTitle.setTextAppearance(BaseApplication.instance, R.style.tv_course_menu_unit_l2);
            } else {
                tvTitle.setTextAppearance(BaseApplication.instance, R.style.tv_course_menu_unit_l2_lock);
            }
        }

        //是否展开
        if (item.level == 0) {
            // Only top-level units can expand, so only they show the arrow, and its image follows
            // expanded.
            ivExpand.setVisibility(View.VISIBLE);

            if (item.expanded) {
                // expand
                ivExpand.setImageResource(R.mipmap.ic_course_menu_expand);
            } else {
                // collapse
                ivExpand.setImageResource(R.mipmap.ic_course_menu_collapse);
            }

        } else {
            ivExpand.setVisibility(View.GONE);
        }
    }

    /**
     * Recomputes accessType from courseInfo first, so a changed charge type or pay state shows on
     * the next bind; the state refresh must come before the binder that reads its flags.
     */
    protected void bindItem(BaseViewHolder holder, CourseMenuItem CourseMenuItem) {
        int type = holder.getItemViewType();
        CourseMenuItem.accessType = ValueResolver.resolve(courseInfo.chargeType, courseInfo.payState);
        if (type == 1) {
            refreshUnitState(CourseMenuItem);
            bindUnitHolder(holder, CourseMenuItem);
        } else {
            refreshLessonState(CourseMenuItem);
            bindLessonHolder(holder, CourseMenuItem);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, CourseMenuItem item) {
        // The adapter calls this for each row it binds.
        bindItem(helper, item);
    }

}

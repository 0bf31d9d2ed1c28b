/*
 * Shows a bottom dialog where the user picks one of up to three actions (study, exam or error) for
 * a FavSelectInfo. The arguments carry that info and three flags, and the flags decide which
 * buttons are visible. Each button posts a FavSelectEvent on the default EventBus with code 1, 2
 * or 3 and the same FavSelectInfo, and then dismisses the dialog. When onCreateView builds the
 * view, the content slides up into place, and a tap on the surrounding root dismisses the dialog.
 * Pressing a button swaps its label styles while it is held.
 */
package com.bravano.vvportal.course.ui;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.quabenex.apkysf1.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseDialogFragment;
import com.bravano.vvportal.data.course.model.FavSelectInfo;
import com.bravano.vvportal.event.FavSelectEvent;
import com.bravano.vvportal.util.ScreenHelper;

import org.greenrobot.eventbus.EventBus;

public class CourseFavSelectFragment extends BaseDialogFragment {

    @BindView(R.id.tv_fav_dialog_study)
    TextView tvStudy;
    @BindView(R.id.tv_fav_dialog_exam)
    TextView tvExam;
    @BindView(R.id.tv_fav_dialog_err)
    TextView tvErr;
    @BindView(R.id.tv_fav_dialog_err_value2)
    TextView tvErrValue2;

    @BindView(R.id.btn_fav_dialog_study)
    TextColorStateRL btnStudy;
    @BindView(R.id.btn_fav_dialog_exam)
    TextColorStateRL btnExam;
    @BindView(R.id.btn_fav_dialog_err)
    TextColorStateRL btnErr;

    @BindView(R.id.content_dialog_fav_select)
    View contentView;

    private Unbinder binding;

    private boolean studyEnabled;
    private boolean examEnabled;
    private boolean errEnabled;

    private FavSelectInfo favData;

    /**
     * Writes the arguments under keys "1" to "5", and onCreate reads them back with the same keys
     * and the same types.
     */
    public static CourseFavSelectFragment newInstance(int courseId, FavSelectInfo info, boolean studyEnabled, boolean examEnabled, boolean errEnabled) {
        Bundle bundle = new Bundle();
        bundle.putInt("1", courseId);
        bundle.putSerializable("2", info);
        bundle.putBoolean("3", studyEnabled);
        bundle.putBoolean("4", examEnabled);
        bundle.putBoolean("5", errEnabled);


        CourseFavSelectFragment courseFavSelectFragment = new CourseFavSelectFragment();
        courseFavSelectFragment.setArguments(bundle);

        return courseFavSelectFragment;
    }

    @Override
    protected void onAttachContext(Context context) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.dialog_fragment_theme_no_full_screen);
        // Each getBoolean defaults to false, so a flag that is absent hides its button.
        Bundle bundle = getArguments();
        if (null != bundle) {
            bundle.getInt("1", 0);
            favData = (FavSelectInfo) bundle.getSerializable("2");
            studyEnabled = bundle.getBoolean("3");
            examEnabled = bundle.getBoolean("4");
            errEnabled = bundle.getBoolean("5");

            // Returns only when the arguments and a non-null FavSelectInfo are both present;
            // otherwise control falls through to dismiss, so a dialog with no data is closed.
            if (null != favData) return;
        }

        dismiss();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScreenHelper.setupDialogFragment(this, true);

        View view = inflater.inflate(R.layout.dialog_course_card_fav_choose, container, false);

        binding = ButterKnife.bind(this, view);
        initButtons();

        // The root covers the whole dialog, so a tap outside the content closes it.
        view.setOnClickListener(v -> dismiss());

        // Moves the content from 800 pixels below its laid-out place back to its place over 300
        // milliseconds; translationY is relative to the view's position, so 0 is where the layout
        // put it.
        ObjectAnimator oa = ObjectAnimator.ofFloat(contentView, "translationY", 800, 0);
        oa.setDuration(300);
        oa.start();

        return view;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initButtons() {
        // GONE removes a hidden button from the layout, so the visible buttons close up with no
        // gap.
        if (studyEnabled) {
            btnStudy.setVisibility(View.VISIBLE);
        } else {
            btnStudy.setVisibility(View.GONE);
        }

        if (examEnabled) {
            btnExam.setVisibility(View.VISIBLE);
        } else {
            btnExam.setVisibility(View.GONE);
        }

        if (errEnabled) {
            btnErr.setVisibility(View.VISIBLE);
        } else {
            btnErr.setVisibility(View.GONE);
        }

        // Each callback swaps the label to the selected style on press and back on release, which
        // gives press feedback on the custom button.
        btnStudy.setCallback(new TextColorStateRL.StateChangeCallback() {
            @Override
            public void onPressed() {
                tvStudy.setTextAppearance(BaseApplication.instance, R.style.tv_fav_card_dialog_selected);
            }

            @Override
            public void onReleased() {
                tvStudy.setTextAppearance(BaseApplication.instance, R.style.tv_fav_card_dialog);
            }
        });

        btnExam.setCallback(new TextColorStateRL.StateChangeCallback() {
            @Override
            public void onPressed() {
                tvExam.setTextAppearance(BaseApplication.instance, R.style.tv_fav_card_dialog_selected);
            }

            @Override
            public void onReleased() {
                tvExam.setTextAppearance(BaseApplication.instance, R.style.tv_fav_card_dialog);
            }
        });

        // The error button has a second value text, so both labels change style together.
        btnErr.setCallback(new TextColorStateRL.StateChangeCallback() {
            @Override
            public void onPressed() {
                tvErr.setTextAppearance(BaseApplication.instance, R.style.tv_fav_card_dialog_selected);
                tvErrValue2.setTextAppearance(BaseApplication.instance, R.style.tv_fav_card_dialog_value_selected);
            }

            @Override
            public void onReleased() {
                tvErr.setTextAppearance(BaseApplication.instance, R.style.tv_fav_card_dialog);
                tvErrValue2.setTextAppearance(BaseApplication.instance, R.style.tv_fav_card_dialog_value);
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @OnClick(R.id.btn_fav_dialog_study)
    void onStudyClick() {
        // The code tells the receiver which action was picked: 1 is study, 2 is exam and 3 is
        // error. Each event carries the FavSelectInfo read in onCreate.
        EventBus.getDefault().post(new FavSelectEvent(1, favData));
        dismiss();
    }

    @OnClick(R.id.btn_fav_dialog_exam)
    void onExamClick() {
        EventBus.getDefault().post(new FavSelectEvent(2, favData));
        dismiss();
    }

    @OnClick(R.id.btn_fav_dialog_err)
    void onErrClick() {
        EventBus.getDefault().post(new FavSelectEvent(3, favData));
        dismiss();
    }

    @Override
    public void onDestroyView() {
        // Unbinds before super so the view fields and listeners are cleared while the views still
        // exist.
        binding.unbind();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window is set up in onStart, when getDialog() returns the dialog that is
        // being shown.
        ScreenHelper.setupDialogWindow(getDialog());
    }
}

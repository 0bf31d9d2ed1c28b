/*
 * Shows a dialog that asks whether to continue from a saved record or restart, with the record's
 * zero-based index passed in the arguments and shown one-based in the title. onCreate reads the
 * index before onCreateView binds the views, so initButtons can use both. Each button posts a
 * ContinueRestartEvent on the default EventBus, where true means continue and false means restart,
 * and then closes the dialog. A tap on the root view outside the content dismisses the dialog. The
 * binding made in onCreateView is released in onDestroyView.
 */
package com.bravano.vvportal.course.ui;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.bravano.vvportal.event.ContinueRestartEvent;
import com.bravano.vvportal.util.ScreenHelper;

import org.greenrobot.eventbus.EventBus;

public class CourseCardRecordFragment extends BaseDialogFragment {

    @BindView(R.id.card_record_dialog_title)
    TextView tvTitle;

    @BindView(R.id.btn_record_dialog_continue)
    TextColorStateRL btnContinue;
    @BindView(R.id.tv_record_dialog_continue)
    TextView tvContinue;

    @BindView(R.id.btn_record_dialog_restart)
    TextColorStateRL btnRestart;
    @BindView(R.id.tv_record_dialog_restart)
    TextView tvRestart;

    @BindView(R.id.group_course_card_record)
    View realBg;

    private Unbinder binding;
    private int recordIndex;

    /**
     * Puts the index in the arguments Bundle under key "1" so it survives fragment recreation;
     * onCreate reads it back with the same key.
     */
    public static CourseCardRecordFragment newInstance(int recordIndex) {
        Bundle bundle = new Bundle();
        bundle.putInt("1", recordIndex);

        CourseCardRecordFragment courseCardRecordFragment = new CourseCardRecordFragment();
        courseCardRecordFragment.setArguments(bundle);
        return courseCardRecordFragment;
    }

    @Override
    protected void onAttachContext(Context context) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments set by newInstance; a fragment built any other way has no Bundle
        // here.
        recordIndex = getArguments().getInt("1");
        setStyle(STYLE_NO_TITLE, R.style.dialog_fragment_theme_no_full_screen);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScreenHelper.setupDialogFragment(this, true);

        View view = inflater.inflate(R.layout.dialog_course_card_record, container, false);

        // The binding must come before initButtons, because the view fields stay null until
        // ButterKnife fills them; the Unbinder is kept for onDestroyView.
        binding = ButterKnife.bind(this, view);
        initButtons();

        // The root fills the dialog area, so a tap outside the content closes it; the content
        // group's own listener keeps its taps from reaching here.
        view.setOnClickListener(v -> dismiss());

        return view;
    }

    @OnClick(R.id.btn_record_dialog_continue)
    public void onContinueClick() {
        // Posting before dismissing sends the choice even though the dialog then goes away.
        EventBus.getDefault().post(new ContinueRestartEvent(true));
        dismiss();
    }

    @OnClick(R.id.group_course_card_record)
    public void onRealBgClick() {
        // Consumes clicks on the content so they do not reach the dismissing root view.
    }

    @OnClick(R.id.btn_record_dialog_restart)
    public void onRestartClick() {
        EventBus.getDefault().post(new ContinueRestartEvent(false));
        dismiss();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initButtons() {
        // The title takes a one-based number, so recordIndex 0 shows as 1 and 4 shows as 5.
        tvTitle.setText(getString(R.string.card_record_dialog_title, recordIndex + 1));
        // Switches the label's text appearance while the custom button is pressed and switches it
        // back on release, for press feedback.
        btnContinue.setCallback(new TextColorStateRL.StateChangeCallback() {
            @Override
            public void onPressed() {
                tvContinue.setTextAppearance(BaseApplication.instance, R.style.tv_fav_card_dialog_selected);
            }

            @Override
            public void onReleased() {
                tvContinue.setTextAppearance(BaseApplication.instance, R.style.tv_fav_card_dialog);
            }
        });

        btnRestart.setCallback(new TextColorStateRL.StateChangeCallback() {
            @Override
            public void onPressed() {
                tvRestart.setTextAppearance(BaseApplication.instance, R.style.tv_fav_card_dialog_selected);
            }

            @Override
            public void onReleased() {
                tvRestart.setTextAppearance(BaseApplication.instance, R.style.tv_fav_card_dialog);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Unbinds before super so the view fields and click listeners are cleared while the view
        // hierarchy still exists.
        binding.unbind();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart, when getDialog() returns the dialog that is being shown.
        ScreenHelper.setupDialogWindow(getDialog());
    }
}

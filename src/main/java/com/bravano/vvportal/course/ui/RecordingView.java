/*
 * Shows a three-button recording card whose look follows a RecordingState, and reports button
 * presses to a Callback instead of recording or playing audio itself. setData must run first: it
 * picks the reference URL and the length in seconds for normal or user mode, locates the file for
 * the user's take, shows or hides the whole card, and builds the recording animator. The owner
 * then calls startRecording, stopRecording, playDefAudio, playUserAudio or resetToIdle to move
 * between states. Each of these sets state, redraws the buttons through updateViews, and drives
 * one of three circular progress bars with a ValueAnimator; when recording time runs out, the card
 * asks the callback to stop.
 */
package com.bravano.vvportal.course.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quabenex.apkysf1.R;
import com.bravano.vvportal.coursecard.db.entity.CourseAudioInfo;
import com.bravano.vvportal.customview.CircleProgressBar;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.RecordingFileUtil;

import java.io.File;

/**
 * Three-button recorder card: the center button records or stops, the left plays the reference
 * audio, and the right plays, discards or stops the user's take, depending on state.
 */
public class RecordingView extends ConstraintLayout {

    /**
     * Recording is the only state in which the center button stops and the right button discards.
     * Idle and both playback states let the center button start a recording.
     */
    public enum RecordingState {
        Idle,
        Recording,
        DefAudio,
        UserAudio
    }

    /**
     * Clicks only invoke these methods and never change state themselves, so the displayed state
     * moves only when the owner calls one of the public state methods.
     */
    public interface Callback {
        void onUserPlayRequested(RecordingView recordingView);

        void onRecordRequested(RecordingView recordingView, boolean userMode);

        void onDefStopRequested(RecordingView recordingView);

        void onOriginalRequested(RecordingView recordingView);

        void onPlayStopRequested(RecordingView recordingView);

        void onStopRequested(RecordingView recordingView, boolean deleteRecording);
    }

    @BindView(R.id.btn_course_card_recorder_center)
    ImageView ivCenter;
    @BindView(R.id.btn_course_card_recorder_right)
    ImageView ivRight;
    @BindView(R.id.btn_course_card_recorder_left)
    ImageView ivLeft;
    @BindView(R.id.cpb_course_recorder_center)
    CircleProgressBar cpbCenter;
    @BindView(R.id.cpb_course_recorder_left)
    CircleProgressBar cpbLeft;
    @BindView(R.id.cpb_course_recorder_right)
    CircleProgressBar cpbRight;

    /**
     * When this is null or empty, the left button is hidden because there is no reference audio to
     * play.
     */
    private String defUrl;
    /**
     * Recording length in seconds for the current mode. It is also the end value of the recording
     * animator.
     */
    private int duration;
    /**
     * Seconds elapsed in the current recording animation. It is reset to 0 when the animation
     * starts, ends or is cancelled.
     */
    private float progress;

    /**
     * Selects the user-mode fields of audioInfo and is passed on with each record request.
     */
    private boolean userMode;
    private File recordingFile;
    private ValueAnimator recordAnimator;
    /**
     * One animator serves both reference and user playback, so starting either one cancels the
     * other's progress.
     */
    private ValueAnimator playAnimator;

    private CourseAudioInfo audioInfo;

    /**
     * Null until setData or a state method sets it; updateViews switches on it.
     */
    private RecordingState state;

    public Callback callback;

    public RecordingView(Context context) {
        super(context);
        inflateLayout(context);
        // Built in code, the view gets no onFinishInflate, so it binds here.
        ButterKnife.bind(this);
    }

    public RecordingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        inflate(context, R.layout.layout_course_card_record, this);
    }

    /**
     * Idle, Recording and DefAudio break out of the switch to hide cpbRight. UserAudio returns
     * early because it is the one state that shows that bar.
     */
    private void updateViews() {
        switch (state) {
            case Idle:
                // In Idle the right button appears only if the take's file exists on disk, through
                // updateRightButton.
                ivCenter.setImageResource(R.mipmap.ic_course_card_record_start);
                updateLeftButton();
                updateRightButton();
                cpbCenter.setVisibility(View.GONE);
                cpbLeft.setVisibility(View.GONE);
                break;
            case Recording:
                ivCenter.setImageResource(R.mipmap.ic_course_card_record_stop);
                updateLeftButton();
                // While recording, the right button becomes the discard control and is shown
                // whether or not an earlier take exists.
                ivRight.setImageResource(R.mipmap.ic_course_card_record_drop);
                ivRight.setVisibility(VISIBLE);
                cpbCenter.setVisibility(View.VISIBLE);
                cpbLeft.setVisibility(View.GONE);
                break;
            case DefAudio:
                ivCenter.setImageResource(R.mipmap.ic_course_card_record_start);
                // updateLeftButton is skipped in this state, so the pause icon and left bar show
                // even when defUrl is empty.
                ivLeft.setImageResource(R.mipmap.ic_course_card_replay_pause);
                ivLeft.setVisibility(VISIBLE);
                updateRightButton();
                cpbCenter.setVisibility(View.GONE);
                cpbLeft.setVisibility(View.VISIBLE);
                break;
            case UserAudio:
                ivCenter.setImageResource(R.mipmap.ic_course_card_record_start);
                updateLeftButton();
                ivRight.setImageResource(R.mipmap.ic_course_card_replay_pause);
                ivRight.setVisibility(VISIBLE);
                cpbCenter.setVisibility(View.GONE);
                cpbLeft.setVisibility(View.GONE);
                cpbRight.setVisibility(View.VISIBLE);
                return;
            default:
                return;
        }
        cpbRight.setVisibility(View.GONE);
    }

    private void updateLeftButton() {
        if (!TextUtils.isEmpty(defUrl)) {
            ivLeft.setVisibility(VISIBLE);
            ivLeft.setImageResource(R.mipmap.ic_course_card_ori_play);
        } else {
            ivLeft.setVisibility(GONE);
        }
    }

    private void updateRightButton() {
        // The file's existence is checked at each redraw, so a take saved after setData shows up
        // on the next state change.
        if (recordingFile != null && recordingFile.exists()) {
            ivRight.setImageResource(R.mipmap.ic_course_card_replay_play);
            ivRight.setVisibility(VISIBLE);
        } else {
            ivRight.setVisibility(GONE);
        }
    }

    /**
     * Clicks stay off until enableLeftClick is called; resetToIdle calls it.
     */
    public void disableLeftClick() {
        ivLeft.setClickable(false);
    }

    /**
     * pos, audioInfo and userMode together choose the recording file through RecordingFileUtil.
     * audioInfo must not be null, because its fields are read directly.
     */
    public void setData(int pos, RecordingState state, CourseAudioInfo audioInfo, boolean userMode) {
        this.userMode = userMode;
        recordingFile = RecordingFileUtil.getRecordingFile(pos, audioInfo, userMode);

        this.state = state;
        this.audioInfo = audioInfo;
        if (userMode) {
            defUrl = audioInfo.userModeDefUrl;
            duration = audioInfo.userModeDuration;

            // The whole card is hidden when recording is disabled for the chosen mode, but its
            // state and animator are still set up.
            if (!audioInfo.isUserModeRecordEnabled()) {
                setVisibility(GONE);
            } else {
                setVisibility(VISIBLE);
            }
        } else {
            defUrl = audioInfo.defUrl;
            duration = audioInfo.duration;

            if (!audioInfo.isRecordEnabled()) {
                setVisibility(GONE);
            } else {
                setVisibility(VISIBLE);
            }
        }
        updateViews();

        // duration is in seconds; the animator runs in milliseconds
        if (recordAnimator != null) {
            // The old animator is cancelled so its own listener marks it as cancelled, and it
            // cannot finish and request a stop for the previous data.
            recordAnimator.cancel();
        }
        // For example, a duration of 10 animates values 0 to 10 linearly over 10,000 ms. After 2.5
        // s, progress is 2.5 and the center bar shows 2.5 * 100 / 10 = 25.
        recordAnimator = ValueAnimator.ofFloat(0f, duration);
        recordAnimator.setDuration(duration * 1000L);
        recordAnimator.setInterpolator(new LinearInterpolator());
        recordAnimator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            float value = progress * 100 / duration;
            cpbCenter.setProgress(value);
        });
        recordAnimator.addListener(new AnimatorListenerAdapter() {
            // Each listener belongs to one animator, so every animator rebuilt by setData has its
            // own flag.
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                // The flag is cleared on every start, so a restart after a cancel can again end
                // with a stop request.
                cancelled = false;
                progress = 0f;
                cpbCenter.setProgress(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) return;
                // Once the full duration elapses, the bar is left full and the owner is asked to
                // stop and keep the take.
                progress = 0;
                cpbCenter.setProgress(100);
                if (callback != null) {
                    callback.onStopRequested(RecordingView.this, false);
                }
            }

            // Cancel is followed by end; the flag keeps a manual stop from triggering a second
            // onStopRequested.
            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
                progress = 0;
                cpbCenter.setProgress(0);
            }
        });
    }

    public void enableLeftClick() {
        ivLeft.setClickable(true);
    }

    /**
     * showRecordTime is in milliseconds. It is both the animator length and its end value, so the
     * bar shows elapsed time over total time; for example, 4000 shows 25 after 1000 ms.
     */
    public void playDefAudio(int showRecordTime) {
        state = RecordingState.DefAudio;
        updateViews();

        // Cancelling the previous animator keeps it from writing to either bar once the new one
        // runs.
        if (playAnimator != null) {
            playAnimator.cancel();
        }
        playAnimator = ValueAnimator.ofFloat(0f, showRecordTime);
        playAnimator.setDuration(showRecordTime);
        playAnimator.setInterpolator(new LinearInterpolator());
        playAnimator.addUpdateListener(animation -> {
            float v = (float) animation.getAnimatedValue();
            float value = v * 100 / showRecordTime;
            cpbLeft.setProgress(value);
        });
        playAnimator.start();
    }

    /**
     * If setData has not run, recordAnimator is still null, so only the icons change and no
     * timeout is armed.
     */
    public void startRecording() {
        state = RecordingState.Recording;
        updateViews();
        if (recordAnimator != null) {
            // A running animation is cancelled before the restart so that its cancel handler runs
            // instead of its end handler, and no stop is requested for the earlier run.
            if (recordAnimator.isRunning()) {
                recordAnimator.cancel();
            }
            recordAnimator.start();
        }
    }

    /**
     * Uses the same millisecond timing as playDefAudio, drawn on the right bar instead of the
     * left.
     */
    public void playUserAudio(int showRecordTime) {
        state = RecordingState.UserAudio;
        updateViews();

        if (playAnimator != null) {
            playAnimator.cancel();
        }
        playAnimator = ValueAnimator.ofFloat(0f, showRecordTime);
        playAnimator.setDuration(showRecordTime);
        playAnimator.setInterpolator(new LinearInterpolator());
        playAnimator.addUpdateListener(animation -> {
            float v = (float) animation.getAnimatedValue();
            float value = v * 100 / showRecordTime;
            cpbRight.setProgress(value);
        });
        playAnimator.start();
    }

    /**
     * Stops playback progress and turns the left button back on, but leaves a running recording
     * animation untouched.
     */
    public void resetToIdle() {
        state = RecordingState.Idle;
        updateViews();

        if (playAnimator != null) {
            playAnimator.cancel();
        }

        enableLeftClick();
    }

    /**
     * The state becomes Idle before the animator is cancelled. The cancel sets the listener's
     * flag, so stopping here never raises onStopRequested.
     */
    public void stopRecording() {
        state = RecordingState.Idle;
        updateViews();

        if (recordAnimator != null && recordAnimator.isRunning()) {
            recordAnimator.cancel();
        }
    }

    public String getDefUrl() {
        return defUrl;
    }

    /**
     * Returns null until setData has supplied an audioInfo.
     */
    public String getOss() {
        return audioInfo != null ? audioInfo.oss : null;
    }

    public File getRecordingFile() {
        return recordingFile;
    }

    /**
     * Bindings of a view inflated from XML only exist after inflation finishes, so no view field
     * may be touched in its constructor.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    /**
     * Unlike the side buttons, this handler has no ClickGuard check; only the binding's debounce
     * limits repeat taps.
     */
    @OnClick(R.id.btn_course_card_recorder_center)
    public void onRecordCenterClick() {
        // From any non-recording state, playback is stopped and a recording requested, in that order.
        if (state == RecordingState.Idle || state == RecordingState.UserAudio || state == RecordingState.DefAudio) {
            if (callback != null) {
                callback.onPlayStopRequested(this);
                callback.onRecordRequested(this, userMode);
            }
        } else if (state == RecordingState.Recording) {
            if (callback != null) {
                callback.onStopRequested(this, false);
            }
        }
    }

    @OnClick(R.id.btn_course_card_recorder_left)
    public void onRecordLeftClick() {
        // Rapid taps are dropped before any state is checked.
        if (ClickGuard.isFastClick()) return;

        // In the Recording state the left button does nothing.
        if (state == RecordingState.Idle || state == RecordingState.UserAudio) {
            if (callback != null) {
                callback.onOriginalRequested(this);
            }
        } else if (state == RecordingState.DefAudio) {
            if (callback != null) {
                callback.onDefStopRequested(this);
            }
        }
    }

    @OnClick(R.id.btn_course_card_recorder_right)
    public void onRecordRightClick() {
        if (ClickGuard.isFastClick()) return;

        // In these states the button plays the take. It is shown only when the take's file exists,
        // and a GONE view receives no clicks.
        if (state == RecordingState.Idle || state == RecordingState.DefAudio) {
            if (callback != null) {
                callback.onUserPlayRequested(this);
            }
        } else if (state == RecordingState.Recording) {
            if (callback != null) {
                // True asks the owner to delete the recording.
                callback.onStopRequested(this, true);
            }
        } else if (state == RecordingState.UserAudio) {
            if (callback != null) {
                callback.onPlayStopRequested(this);
            }
        }
    }

    /**
     * Replaces any earlier callback. With null, clicks and the recording timeout have no effect,
     * because every call is null-checked.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}

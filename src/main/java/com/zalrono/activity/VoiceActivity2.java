/*
 * Lets the user record a voice clip by holding a button, play it back, and return the clip's path
 * to the calling activity. onCreate reads an optional existing clip from the intent and gets its
 * length from a MediaPlayer; if the path starts with "http", it also starts DownloadAudioTask to
 * fetch a local copy. The touch listener from setListener starts a RecordUtil recording and a
 * timer thread. Recording stops when the finger is lifted, when it is dragged too far, or when
 * mRecordHandler reaches MAX_TIME. The AtomicBoolean flag and the counter step are shared by the
 * threads that cycle the recording and speaker images. mMediaPlayer is released and rebuilt for
 * each playback or length check. Save, or a confirmed cancel, returns mRecordPath under
 * "audio_path" with RESULT_OK.
 */
package com.zalrono.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlalia.core.activity.BaseActivity;
import com.garlalia.core.log.LogUtil;
import com.garlalia.core.scaleview.ScaleCalculator;
import com.garlalia.core.utils.DensityUtil;
import com.garlalia.core.utils.StringUtils;
import com.zalrono.ZalroNoConfig;
import com.zalrono.R;
import com.zalrono.net.SetTimeOut;
import com.zalrono.util.RecordUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;

public class VoiceActivity2 extends BaseActivity implements View.OnClickListener {

    /**
     * Tag passed to LogUtil.e when the length of a kept recording is logged.
     */
    public static final String TAG = "VoiceActivity2";

    /**
     * A recording whose timer value is at or below this many seconds is thrown away on release.
     * Because the test is <=, a clip of exactly 2.0 seconds counts as too short.
     */
    private static final int MIN_TIME = 2; // 单位 秒

    /**
     * Once the timer value reaches this, the timer thread sends message 0 to mRecordHandler, which
     * stops the recording.
     */
    private static final int MAX_TIME = 60; // 单位 秒

    /**
     * Values of mRecord_State. RECORD_NO is set again after a too-short clip is discarded.
     * RECORD_ING lasts while the button is held. RECORD_ED is set after a kept or time-limited
     * recording.
     */
    private static final int RECORD_NO = 0; // 不在录音

    private static final int RECORD_ING = 1; // 正在录音

    private static final int RECORD_ED = 2; // 完成录音

    /**
     * Static, so it is shared by every instance. Each recording sets it to the audios directory
     * plus "temp_" plus the current milliseconds, without an extension.
     */
    private static String PATH;

    /**
     * Pixel distance along Y from the press point. Dragging past it ends the recording just as
     * lifting the finger does.
     */
    private static final int MAX_MOVE_DISTANCE = 115;

    private LinearLayout mDisplayVoiceLayout; // 音频显示区域

    private RelativeLayout mRecordLayout; // 录音区域

    private ImageView mDisplayVoicePlay;

    private ProgressBar mDisplayVoiceProgressBar;

    private Button mRecord;

    private TextView mDisplayVoiceTime;

    private TextView mRecordTime;

    private ImageView mRecordVolume;

    private ImageView mRecordLight_1;

    private ImageView mRecordLight_2;

    private ImageView mRecordLight_3;

    private ProgressBar mRecordProgressBar;

    private Animation mRecordLight_1_Animation;

    private Animation mRecordLight_2_Animation;

    private Animation mRecordLight_3_Animation;

    /**
     * Volatile because the timer thread reads it in its loop while the UI thread and the handlers
     * write it.
     */
    private volatile int mRecord_State = RECORD_NO;

    /**
     * Seconds. While recording it grows by 0.2 every 200 ms. Afterwards it is replaced by the
     * player's duration in whole seconds, because of the integer division len / 1000 (4700 ms
     * gives 4).
     */
    private volatile float mRecord_Time; // 录音时需要自动叠加

    private float mRecord_Time_old; // 当录音不符合标准的时候点击取消，则原来设置

    // mRecord_Time_old的值给mRecord_Time

    private boolean mPlayState;

    /**
     * The clip that is played and returned as "audio_path". It is null when no clip was passed in
     * and none has been kept.
     */
    private String mRecordPath;
    
    /**
     * The path the screen opened with, or the local copy once the download finishes. Back and
     * cancel compare mRecordPath with it to decide whether to ask about saving.
     */
    private String mOriginalRecordPath ;

    private String mRecordOldPath; // 当录音不符合标准的时候点击取消，则原来设置mRecordOldPath的值给mRecordPath 以前的

    /**
     * Whole seconds of playback position, written by the progress-polling thread.
     */
    private int mPlayCurrentPosition;

    /**
     * Only one player is held at a time. releasePlayer is called on the old one before a new one
     * is assigned.
     */
    private MediaPlayer mMediaPlayer;

    ImageView cancel;
    private TextView save;
    /**
     * A new RecordUtil is built for each recording, writing to that recording's temp path.
     */
    private RecordUtil mRecordUtil;

    /**
     * UI change
     */
    ImageView iv;
    /**
     * Speaker icon whose image startSpeakerAnimation cycles during container playback.
     */
    private ImageView voice_display_img;
    AnimationDrawable animationDrawable;
    Intent intent = null;
    // 是否正在下载文件
    private ProgressDialog mProgressDialog;
    /**
     * Time of the last accepted tap on voice_play_container. Taps within 1500 ms of it are
     * ignored.
     */
    private long startPlayTime = 0L;
    /**
     * Frame counter for both animation threads. It is reset to 0 only before the speaker animation
     * starts.
     */
    private int step = 0;
    /**
     * While true, the animation threads keep cycling images. Setting it to false ends every
     * running animation loop after its current 500 ms sleep.
     */
    private final AtomicBoolean flag = new AtomicBoolean(false);
    /**
     * True from ACTION_DOWN until release or a long drag. While true, back, other keys, cancel and
     * save are all ignored.
     */
    private boolean mIsRecording = false;
    /**
     * Y coordinate of the press, used for the drag-distance test in ACTION_MOVE.
     */
    private float _y = 0;
    private LinearLayout voice_play_container;
    /**
     * Intent extra naming a clip to start from. It may be a local path or a URL starting with
     * "http".
     */
    private String exist_audio_file;
    /**
     * Playback row, shown only while there is a clip to play.
     */
    private LinearLayout playback_audio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before any content view is set, which is why it comes ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice);
        voice_play_container = (LinearLayout) findViewById(R.id.voice_play_container);
        iv = (ImageView) this.findViewById(R.id.recording);
        // mDisplayVoiceTime is looked up before the existing-clip block because that block writes
        // the clip length into it.
        exist_audio_file = getIntent().getStringExtra("exist_audio_file");
        // 显示播放条的控件
        mDisplayVoiceTime = (TextView) this.findViewById(R.id.voice_display_voice_time);

        // A null, empty or whitespace-only extra is treated as "no existing clip".
        if (exist_audio_file != null && !"".equals(exist_audio_file.trim())) {
            mRecordPath = mOriginalRecordPath = exist_audio_file;
            // For a URL this returns at once. mRecordPath still holds the string as passed until
            // the background download replaces it.
            loadVoice(exist_audio_file);
            // 加载时间
            mMediaPlayer = new MediaPlayer();
            try {
                mMediaPlayer.setDataSource(mRecordPath);
                mMediaPlayer.prepare();
                int len = mMediaPlayer.getDuration();
                // Integer division of milliseconds, so 59900 ms becomes 59 seconds. The value is
                // kept as the restore point for a later too-short recording.
                mRecord_Time = len / 1000;
                mRecord_Time_old = mRecord_Time;
                mDisplayVoiceTime.setText((int) mRecord_Time + "″");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sizes the play container for this duration before the remaining views are bound.
            setTripOfDisplayContainer();
        }
        // setListener uses mRecord and mDisplayVoicePlay, which findViewById binds, so this order
        // is required.
        findViewById();
        setListener();
    }

    private void loadVoice(final String path) {
        // Only strings starting with "http" (which includes "https") are downloaded. Any other
        // path is played directly from disk and needs no work here.
        if (path.startsWith("http")) {
            DownloadAudioTask task = new DownloadAudioTask();
            task.execute(path);
            return ;
        }
    }

    // 重点在这里，调用线程来完成UI的改变
    public void startRecordingAnimation(View targetButton) {
        // Each call starts a new thread. It sleeps 500 ms before each frame, so the first image
        // change comes half a second after the press, and every view update is posted to the UI
        // thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (flag.get()) {
                    try {
                        Thread.sleep(500);
                    } catch (Exception ex) {
                    }
                    // step is shared with startSpeakerAnimation. The modulo keeps the frame index within
                    // 0 to 3 whatever value step has.
                    switch (step++ % 4) {
                        case 0:
                            // in the middle of this function we will notify the UI thread and tell it to change the image
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    iv.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                            R.drawable.record2));
                                }
                            });
                            break;
                        case 1:
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    iv.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                            R.drawable.record3));
                                }
                            });
                            break;
                        case 2:
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    iv.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                            R.drawable.record4));
                                }
                            });
                            break;
                        case 3:
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    iv.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                            R.drawable.record5));
                                }
                            });
                            break;
                    }
                }
                // The loop only ends once flag is already false, so this leaves it false.
                flag.set(false);
            }
        });
        thread.start();
    }

    // 重点在这里，调用线程来完成UI的改变
    synchronized public void startSpeakerAnimation(View targetButton) {
        // The method is synchronized on the activity, the same lock the timer thread takes, but
        // the lock covers only creating and starting the thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (flag.get()) {
                    try {
                        Thread.sleep(500);
                    } catch (Exception ex) {
                    }
                    // Three frames cycle as step moves on: step 0, 1, 2, 3 gives frames 0, 1, 2,
                    // 0.
                    switch (step++ % 3) {
                        case 0:
                            // in the middle of this function we will notify the UI thread and tell it to change the image
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    voice_display_img.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                            R.drawable.trumpet_lower));
                                }
                            });
                            break;
                        case 1:
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    voice_display_img.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                            R.drawable.trumpet_medium));
                                }
                            });
                            break;
                        case 2:
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    voice_display_img.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                            R.drawable.trumpet_larger));
                                }
                            });
                            break;
                    }
                }
                // After flag drops, the icon is put back to its resting image on the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        voice_display_img.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.trumpet_default));
                    }
                });
                flag.set(false);
            }
        });
        thread.start();
    }

    private void findViewById() {
        // Binds the remaining views, registers this activity as the click handler for cancel and
        // save, attaches the container's playback tap handler, and shows or hides the playback
        // row.
        mDisplayVoiceLayout = (LinearLayout) this.findViewById(R.id.voice_display_voice_layout);
        mDisplayVoicePlay = (ImageView) this.findViewById(R.id.voice_display_voice_play);
        mDisplayVoiceProgressBar = (ProgressBar) this.findViewById(R.id.voice_display_voice_progressbar);

        mRecord = (Button) this.findViewById(R.id.voice_record_btn);
        mRecordLayout = (RelativeLayout) this.findViewById(R.id.voice_record_layout);
        mRecordVolume = (ImageView) this.findViewById(R.id.voice_recording_volume);
        mRecordLight_1 = (ImageView) this.findViewById(R.id.voice_recordinglight_1);
        mRecordLight_2 = (ImageView) this.findViewById(R.id.voice_recordinglight_2);
        mRecordLight_3 = (ImageView) this.findViewById(R.id.voice_recordinglight_3);
        mRecordTime = (TextView) this.findViewById(R.id.voice_record_time);
        mRecordProgressBar = (ProgressBar) this.findViewById(R.id.voice_record_progressbar);

        cancel = (ImageView) this.findViewById(R.id.voice_cancel_btn);
        save = (TextView) this.findViewById(R.id.voice_save_btn);
        cancel.setOnClickListener(this);
        save.setOnClickListener(this);
        // 设置图片
        voice_display_img = (ImageView) this.findViewById(R.id.voice_display_img);
        // Tapping the container toggles playback, like the play button, but it also runs the
        // speaker animation and ignores repeat taps.
        voice_play_container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                long millis = System.currentTimeMillis();
                // Example: an accepted tap at t followed by a tap at t+1000 ms drops the second
                // one. startPlayTime moves only when a tap is accepted.
                if (millis - startPlayTime > 1500) {
                    startPlayTime = millis;
                    if (!mPlayState) {
                        releasePlayer(); // the player of the last play or length check
                        mMediaPlayer = new MediaPlayer();
                        try {
                            // Any failure from setDataSource, prepare or start falls into the
                            // catch. mPlayState then stays false, so the next accepted tap tries
                            // again.
                            mMediaPlayer.setDataSource(mRecordPath);
                            mMediaPlayer.prepare();
                            mMediaPlayer.start();
                            // Recording is blocked while a clip plays. The completion listener or
                            // a stop tap turns the button back on.
                            mRecord.setEnabled(false);
                            // Polls the player in a loop with no sleep, converting the position to
                            // whole seconds, until isPlaying turns false. The bar's maximum is the
                            // clip length in seconds, so both use the same unit.
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    mDisplayVoiceProgressBar.setMax((int) mRecord_Time);
                                    mPlayCurrentPosition = 0;
                                    while (mMediaPlayer.isPlaying()) {
                                        mPlayCurrentPosition = mMediaPlayer.getCurrentPosition()
                                                / 1000;
                                        mDisplayVoiceProgressBar.setProgress(mPlayCurrentPosition);
                                    }
                                }
                            }).start();
                            mPlayState = true;
                            // flag must be true and step reset before startSpeakerAnimation starts, or
                            // the speaker animation loop exits at once and starts on a random
                            // frame.
                            flag.set(true);
                            step = 0;
                            startSpeakerAnimation(v);
                            mDisplayVoicePlay.setImageResource(R.drawable.globle_player_btn_stop);
                            // On natural completion, playback stops, the animation loop ends, all
                            // icons and the bar are reset, and recording is allowed again.
                            mMediaPlayer
                                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        public void onCompletion(MediaPlayer mp) {
                                            mMediaPlayer.stop();
                                            flag.set(false);
                                            mPlayState = false;
                                            // 完成 设置图片
                                            voice_display_img.setImageResource(R.drawable.trumpet_default);
                                            mDisplayVoicePlay
                                                    .setImageResource(R.drawable.globle_player_btn_play);
                                            mPlayCurrentPosition = 0;
                                            mDisplayVoiceProgressBar.setProgress(mPlayCurrentPosition);
                                            mRecord.setEnabled(true);
                                        }
                                    });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        // 是否是在播放中
                        if (mMediaPlayer != null) {
                            if (mMediaPlayer.isPlaying()) {
                                mPlayState = false;
                                mMediaPlayer.stop();
                                flag.set(false);
                                // 停止 设置图片
                                voice_display_img.setImageResource(R.drawable.trumpet_default);
                                mDisplayVoicePlay.setImageResource(R.drawable.globle_player_btn_play);
                                mPlayCurrentPosition = 0;
                                mDisplayVoiceProgressBar.setProgress(mPlayCurrentPosition);
                                mRecord.setEnabled(true);
                            } else {
                                mPlayState = false;
                                flag.set(false);
                                // 完成 设置图片
                                voice_display_img.setImageResource(R.drawable.trumpet_default);
                                mDisplayVoicePlay.setImageResource(R.drawable.globle_player_btn_play);
                                mPlayCurrentPosition = 0;
                                mDisplayVoiceProgressBar.setProgress(mPlayCurrentPosition);
                            }
                        }

                    }
                }
            }
        });
        // 是否显示播放条
        playback_audio = (LinearLayout) this.findViewById(R.id.playback_audio);
        // Same blank test as onCreate, so the row is visible at start only when a clip was passed
        // in.
        if (exist_audio_file != null && !"".equals(exist_audio_file.trim())) {
            // 显示
            playback_audio.setVisibility(View.VISIBLE);
        } else {
            playback_audio.setVisibility(View.GONE);
        }

    }

    private void setListener() {
        // Every path of this listener returns false, so the button's own touch handling still
        // runs.
        mRecord.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(final View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Set on every press, before the state check, so keys and buttons stay
                        // blocked until release even if a recording is already running.
                        mIsRecording = true;
                        _y = motionEvent.getY();
                        flag.set(true);
                        // Each press starts another recording-animation thread, even when the
                        // state check below skips starting a recording.
                        startRecordingAnimation(view);
                        // Keeps a second ACTION_DOWN during a recording from starting another file
                        // and timer.
                        if (mRecord_State != RECORD_ING) {
                            iv.setVisibility(View.VISIBLE);
                            mDisplayVoiceLayout.setVisibility(View.GONE);
                            mRecord_State = RECORD_ING;
                            // 用于数据的还原
                            mRecordOldPath = mRecordPath;
                            mRecord_Time_old = mRecord_Time;
                            PATH = ZalroNoConfig.audios + "temp_"
                                    + System.currentTimeMillis();
                            // Each recording gets its own file, named from the milliseconds at the
                            // press, in the audios directory with an ".amr" extension.
                            mRecordPath = PATH + ".amr";
                            mRecordUtil = new RecordUtil(mRecordPath);
                            // playback_audio
                            playback_audio.setVisibility(View.GONE);
                            try {
                                // If start throws, the trace is printed and the timer still runs,
                                // so the stop path below behaves the same either way.
                                mRecordUtil.start();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    // Counting restarts from zero for each recording. The old
                                    // value was saved in mRecord_Time_old first.
                                    mRecord_Time = 0;
                                    while (mRecord_State == RECORD_ING) {
                                        // At the limit the loop sends message 0 without sleeping,
                                        // again and again until the handler sets RECORD_ED. Extra
                                        // messages are ignored because the handler first checks
                                        // for RECORD_ING. Reaching 60 takes about 300 ticks of
                                        // 0.2.
                                        if (mRecord_Time >= MAX_TIME) { // 时间达到 MAX_TIME，通知UI改变
                                            mRecordHandler.sendEmptyMessage(0);
                                        } else {
                                            try {
                                                Thread.sleep(200);
                                                // the finger may have been lifted during the sleep
                                                synchronized (VoiceActivity2.this) {
                                                    // The state is checked again under the lock, so a
                                                    // tick that slept through the release adds no time
                                                    // once the stop block has set RECORD_ED.
                                                    if (mRecord_State == RECORD_ING) {
                                                        mRecord_Time += 0.2;
                                                        // 通知UI录音时间改变
                                                        mRecordHandler.sendEmptyMessage(1);
                                                    }
                                                }
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }).start();

                        }
                        // Returning false leaves the button free to handle the press itself.
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        float moveY = motionEvent.getY();
                        // A vertical drag of more than MAX_MOVE_DISTANCE pixels from the press point
                        // breaks out of the switch, so the recording stops exactly as on
                        // ACTION_UP. Smaller moves return false and recording continues.
                        if (Math.abs(moveY - _y) > MAX_MOVE_DISTANCE) {
                            // Leaving the switch goes to the stop block below.
                            break;
                        }
                        return false;
                    case MotionEvent.ACTION_UP:
                        break;
                    // Any other action, such as ACTION_CANCEL, returns here and does not stop the
                    // recording.
                    default:
                        return false;
                }
                // This stop block is reached from ACTION_UP or from a drag past MAX_MOVE_DISTANCE.
                // The RECORD_ING check means that if mRecordHandler has already stopped at
                // MAX_TIME, nothing more happens here except clearing mIsRecording.
                mIsRecording = false;
                if (mRecord_State == RECORD_ING) {
                    // Posts message 3 to clear any recording lights.
                    stopRecordLightAnimation();
                    flag.set(false);
                    iv.setVisibility(View.INVISIBLE);
                    mDisplayVoiceLayout.setVisibility(View.VISIBLE);

                    // Uses the same lock as the timer thread's increment, so the timer value
                    // cannot change after this point.
                    synchronized (VoiceActivity2.this) {
                        mRecord_State = RECORD_ED;
                    }
                    try {
                        mRecordUtil.stop();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Example: 1.8 or 2.0 seconds is discarded, while 2.2 is kept and its real
                    // length is read from the file.
                    if (mRecord_Time <= MIN_TIME) {
                        Toast.makeText(VoiceActivity2.this, "录音时间过短", Toast.LENGTH_SHORT).show();
                        // 删除文件
                        mRecord_State = RECORD_NO;
                        mRecord_Time = 0;
                        mRecordTime.setText("0″");
                        mRecordProgressBar.setProgress(0);
                        ViewGroup.LayoutParams layoutParams = mRecordVolume
                                .getLayoutParams();
                        layoutParams.height = 0;
                        mRecordVolume.setLayoutParams(layoutParams);
                        // The discarded recording's temp file is removed from disk.
                        File recordFile = new File(mRecordPath);
                        recordFile.delete();
                        // Restores the clip and length from before the press. When there was no
                        // earlier clip, mRecordPath becomes null again and the playback row stays
                        // hidden.
                        mRecordPath = mRecordOldPath;
                        mRecord_Time = mRecord_Time_old;
                        // Resizes the container for the restored length.
                        setTripOfDisplayContainer();
                        if (mRecordPath != null) {
                            playback_audio.setVisibility(View.VISIBLE);
                        }
                    } else {// 显示播放条
                        mRecordLayout.setVisibility(View.GONE);
                        mDisplayVoiceLayout.setVisibility(View.VISIBLE);
                        mDisplayVoicePlay.setImageResource(R.drawable.globle_player_btn_play);
                        // The bar's maximum starts from the timer value. The player's duration
                        // then replaces mRecord_Time and is used by later playback.
                        mDisplayVoiceProgressBar.setMax((int) mRecord_Time);
                        mDisplayVoiceProgressBar.setProgress(0);
                        try {
                            releasePlayer(); // the player of the last play or length check
                            mMediaPlayer = new MediaPlayer();
                            mMediaPlayer.setDataSource(mRecordPath);
                            mMediaPlayer.prepare();
                            // Duration in milliseconds, truncated to whole seconds (12800 becomes
                            // 12). If any step throws, the timer value is kept instead.
                            int len = mMediaPlayer.getDuration();

                            LogUtil.e(TAG, mRecordPath + "  录音文件的总时间为  : "
                                    + len);

                            mRecord_Time = len / 1000;
                            mRecord_Time_old = mRecord_Time;
                            // The player is stopped but not released. The next playback or length
                            // check releases it first.
                            mMediaPlayer.stop();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        mDisplayVoiceTime.setText((int) mRecord_Time + "″");
                        setTripOfDisplayContainer();
                        playback_audio.setVisibility(View.VISIBLE);
                    }
                }
                return false;
            }
        });

        // The play button toggles playback like the container tap, but without the 1500 ms repeat
        // guard or the speaker animation.
        mDisplayVoicePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击播放按钮，首先判断当前状态是播放还是停止
                if (!mPlayState) { // 停止
                    releasePlayer(); // the player of the last play or length check
                    mMediaPlayer = new MediaPlayer();
                    try {
                        mMediaPlayer.setDataSource(mRecordPath);
                        mMediaPlayer.prepare();
                        mMediaPlayer.start();
                        // Recording stays disabled until playback completes or is stopped with
                        // this button.
                        mRecord.setEnabled(false);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                mDisplayVoiceProgressBar.setMax((int) mRecord_Time);
                                mPlayCurrentPosition = 0;
                                while (mMediaPlayer.isPlaying()) {
                                    mPlayCurrentPosition = mMediaPlayer.getCurrentPosition() / 1000;
                                    mDisplayVoiceProgressBar.setProgress(mPlayCurrentPosition);
                                }
                            }
                        }).start();
                        mPlayState = true;
                        mDisplayVoicePlay.setImageResource(R.drawable.globle_player_btn_stop);
                        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer mp) {
                                mMediaPlayer.stop();
                                mPlayState = false;
                                mDisplayVoicePlay.setImageResource(R.drawable.globle_player_btn_play);
                                mPlayCurrentPosition = 0;
                                mDisplayVoiceProgressBar.setProgress(mPlayCurrentPosition);
                                mRecord.setEnabled(true);
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else { // 播放
                    // Stopping from here resets the bar and icon but does not touch flag or the
                    // speaker icon.
                    if (mMediaPlayer != null) {
                        if (mMediaPlayer.isPlaying()) {
                            mPlayState = false;
                            mMediaPlayer.stop();
                            mDisplayVoicePlay.setImageResource(R.drawable.globle_player_btn_play);
                            mPlayCurrentPosition = 0;
                            mDisplayVoiceProgressBar.setProgress(mPlayCurrentPosition);
                            mRecord.setEnabled(true);
                        } else {
                            mPlayState = false;
                            mDisplayVoicePlay.setImageResource(R.drawable.globle_player_btn_play);
                            mPlayCurrentPosition = 0;
                            mDisplayVoiceProgressBar.setProgress(mPlayCurrentPosition);
                        }
                    }
                }
            }
        });
    }

    /**
     * Lays out the play container: height and margins scaled through ScaleCalculator and
     * DensityUtil, and a width chosen from mRecord_Time. It runs on every timer tick, so the
     * container grows during a recording.
     */
    protected void setTripOfDisplayContainer() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.height = (int) ScaleCalculator.getInstance(getApplicationContext()).scaleHeight(
                DensityUtil.dip2px(getApplicationContext(), 82));
        params.leftMargin = DensityUtil.px2dip(getApplicationContext(),
                ScaleCalculator.getInstance(getApplicationContext()).scaleHeight(
                        DensityUtil.dip2px(getApplicationContext(), 46)));
        params.topMargin = DensityUtil.px2dip(getApplicationContext(),
                ScaleCalculator.getInstance(getApplicationContext()).scaleHeight(
                        DensityUtil.dip2px(getApplicationContext(), 66)));

        // Width buckets are 400, 350, 300, 250 and 200, passed through dip2px and then px2dip.
        // Each lower bound is exclusive: 45 seconds gives 350, while exactly 20 gives 200.
        if (mRecord_Time > 50) {
            params.width = DensityUtil.px2dip(getApplicationContext(),
                    DensityUtil.dip2px(getApplicationContext(), 400));
        } else if (mRecord_Time > 40 && mRecord_Time <= 50) {
            params.width = DensityUtil.px2dip(getApplicationContext(),
                    DensityUtil.dip2px(getApplicationContext(), 350));
        } else if (mRecord_Time > 30 && mRecord_Time <= 40) {
            params.width = DensityUtil.px2dip(getApplicationContext(),
                    DensityUtil.dip2px(getApplicationContext(), 300));
        } else if (mRecord_Time > 20 && mRecord_Time <= 30) {
            params.width = DensityUtil.px2dip(getApplicationContext(),
                    DensityUtil.dip2px(getApplicationContext(), 250));
        } else {
            params.width = DensityUtil.px2dip(getApplicationContext(),
                    DensityUtil.dip2px(getApplicationContext(), 200));
        }
        voice_play_container.setLayoutParams(params);
        mDisplayVoiceTime.setTextColor(0XFF1B4A01);
        mDisplayVoiceTime.setTextSize(DensityUtil.sp2px(getApplicationContext(), 26));

        // A fresh params object sets only the time label's top margin, so the container's params
        // above are not shared with it.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = (int) ScaleCalculator.getInstance(getApplicationContext()).scaleHeight(
                DensityUtil.dip2px(getApplicationContext(), 55));
        mDisplayVoiceTime.setLayoutParams(params);
    }

    private void stopRecordLightAnimation() {
        // Message 3 makes the handler cancel and hide every light that has an animation loaded.
        mRecordLightHandler.sendEmptyMessage(3);
    }

    /**
     * Created during construction on the main thread, so its messages are handled there and it can
     * change views.
     */
    Handler mRecordLightHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // 开始第一个灯光的显示
                    if (mRecord_State == RECORD_ING) {
                        mRecordLight_1.setVisibility(View.VISIBLE);// 设置灯光可见
                        mRecordLight_1_Animation = AnimationUtils.loadAnimation(VoiceActivity2.this,
                                R.anim.voice_anim);
                        mRecordLight_1.setAnimation(mRecordLight_1_Animation);
                        mRecordLight_1_Animation.startNow();
                    }
                    break;
                case 1:
                    if (mRecord_State == RECORD_ING) {
                        mRecordLight_2.setVisibility(View.VISIBLE);
                        mRecordLight_2_Animation = AnimationUtils.loadAnimation(VoiceActivity2.this,
                                R.anim.voice_anim);
                        mRecordLight_2.setAnimation(mRecordLight_2_Animation);
                        mRecordLight_2_Animation.startNow();
                    }
                    break;
                case 2:
                    if (mRecord_State == RECORD_ING) {
                        mRecordLight_3.setVisibility(View.VISIBLE);
                        mRecordLight_3_Animation = AnimationUtils.loadAnimation(VoiceActivity2.this,
                                R.anim.voice_anim);
                        mRecordLight_3.setAnimation(mRecordLight_3_Animation);
                        mRecordLight_3_Animation.startNow();
                    }
                    break;
                case 3:
                    // 停止动画，并把所有的灯光设置成不可见
                    if (mRecordLight_1_Animation != null) {
                        mRecordLight_1.clearAnimation();
                        mRecordLight_1_Animation.cancel();
                        mRecordLight_1.setVisibility(View.GONE);
                    }
                    if (mRecordLight_2_Animation != null) {
                        mRecordLight_2.clearAnimation();
                        mRecordLight_2_Animation.cancel();
                        mRecordLight_2.setVisibility(View.GONE);
                    }
                    if (mRecordLight_3_Animation != null) {
                        mRecordLight_3.clearAnimation();
                        mRecordLight_3_Animation.cancel();
                        mRecordLight_3.setVisibility(View.GONE);

                    }
                    break;
                default:
                    break;
            }
        }
    };
    // 更新UI
    Handler mRecordHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: // 时间到了录音时间，即点击停止
                    // The state check makes repeated 0 messages harmless, and skips the work if
                    // the finger was already lifted.
                    if (mRecord_State == RECORD_ING) {
                        stopRecordLightAnimation();
                        iv.setVisibility(View.GONE);
                        mRecord_State = RECORD_ED;
                        try {
                            mRecordUtil.stop();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        mRecordLayout.setVisibility(View.GONE);

                        // 显示播放条
                        mDisplayVoiceLayout.setVisibility(View.VISIBLE);
                        mDisplayVoicePlay.setImageResource(R.drawable.globle_player_btn_play);
                        // At the time limit, the length stays the timer value (about 60) and is
                        // not re-read from the file as it is on release.
                        mDisplayVoiceProgressBar.setMax((int) mRecord_Time);
                        mDisplayVoiceProgressBar.setProgress(0);
                        mDisplayVoiceTime.setText((int) mRecord_Time + "″");

                        setTripOfDisplayContainer();
                        playback_audio.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1: // 录音中
                    // The cast to int truncates, so 3.8 seconds shows as 3.
                    mRecordProgressBar.setProgress((int) mRecord_Time);
                    mRecordTime.setText((int) mRecord_Time + "″");
                    setTripOfDisplayContainer();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While recording, every key is swallowed by returning true and nothing else happens.
        boolean isConsume = true;
        if (!mIsRecording) { // 非录音状态下才能响应物理按键事件
            if (KeyEvent.KEYCODE_BACK == keyCode) {
                mPlayState = false;
                if (mMediaPlayer != null) {
                    mMediaPlayer.stop();
                }
                // 取消
                flag.set(false);
                mPlayState = false;
                // If the screen was opened with a clip and nothing new was kept, the paths are
                // equal and it simply finishes. A newly kept recording brings up the save dialog.
                if (!StringUtils.isBlank(mRecordPath) && !mRecordPath.equals(mOriginalRecordPath)) {
                    showOfflineDialog();
                } else {
                    finish();
                }
            } else {
                // Keys other than back get the default handling when not recording.
                isConsume = super.onKeyDown(keyCode, event);
            }
        }
        return isConsume;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.voice_cancel_btn:
                if (!mIsRecording) { // 非录音状态下才能响应点击事件
                    // Same choice as the back key: ask when there is a non-blank path different
                    // from the original, otherwise finish.
                    if (!StringUtils.isBlank(mRecordPath)&&!mRecordPath.equals(mOriginalRecordPath)) {
                        showOfflineDialog();
                    } else {
                        finish();
                    }
                }
                break;
            case R.id.voice_save_btn:
                if (!mIsRecording) { // 非录音状态下才能响应点击事件
                    Intent intent = new Intent();
                    // Returns whatever mRecordPath holds, including null when no clip was ever
                    // loaded or kept.
                    intent.putExtra("audio_path", mRecordPath);
                    VoiceActivity2.this.setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;
            default:
                break;

        }
    }

    private void showOfflineDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("保存录音文件?");

        builder.setTitle("提示");

        // Confirm returns the current path with RESULT_OK, the same result as the save button.
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.putExtra("audio_path", mRecordPath);
                VoiceActivity2.this.setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        // Declining finishes without calling setResult, so the caller receives the default
        // canceled result.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.create().show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the play state and ends animation loops when the screen is hidden. The player is
        // stopped here and released later in onDestroy or before the next playback.
        mPlayState = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
        flag.set(false);
    }

    @Override
    protected void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Releases the current player but leaves the field set. Every caller except onDestroy assigns
     * a new MediaPlayer right after.
     */
    private void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
    }

    /**
     * Downloads the given URL into the audios directory, named after the URL's last path segment.
     * It then points both mRecordPath and mOriginalRecordPath at that local file, so later
     * playback and the back/cancel comparison use the copy.
     */
    class DownloadAudioTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            // The dialog is made once and reused. setCancelable(false) keeps the user on it until
            // onPostExecute dismisses it.
            if (mProgressDialog == null) {
                mProgressDialog = ProgressDialog.show(VoiceActivity2.this, null, VoiceActivity2.this
                        .getResources().getString(R.string.loading));
                mProgressDialog.setCancelable(false);
            } else {
                mProgressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            HttpClient httpClient = new DefaultHttpClient();
            // Lets SetTimeOut configure the client before the request runs.
            SetTimeOut.setTimeOut(httpClient);
            HttpGet get = new HttpGet(params[0]);
            try {
                HttpResponse res = httpClient.execute(get);
                if (res.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    return null; // an error page is no audio: the paths stay as they were
                }
                File audios = new File(ZalroNoConfig.audios);
                // mkdirs creates the audios directory and any missing parents before the file is
                // written.
                if (!audios.exists()) {
                    audios.mkdirs();
                }
                // For a URL ending in ".../voice/clip.amr", start points just past the last slash,
                // so the file is named "clip.amr".
                int start = params[0].lastIndexOf("/") + 1;
                mOriginalRecordPath = mRecordPath = audios.getAbsolutePath() + "/"
                        + params[0].substring(start);
                File audioFile = new File(mRecordPath);

                InputStream is = res.getEntity().getContent();
                BufferedInputStream bis = new BufferedInputStream(is);
                // Reads the body one byte at a time into a growable buffer of initial capacity
                // 5000, so the whole clip sits in memory before it is written.
                ByteArrayBuffer buffer = new ByteArrayBuffer(5000);
                int current;
                while ((current = bis.read()) != -1) {
                    buffer.append((byte) current);
                }
                // An existing file of the same name is overwritten.
                FileOutputStream fos = new FileOutputStream(audioFile);
                fos.write(buffer.toByteArray());
                fos.flush();
                fos.close();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Returns null whether or not the download worked. onPostExecute only hides the dialog
            // and does not touch the player.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }
    }
}

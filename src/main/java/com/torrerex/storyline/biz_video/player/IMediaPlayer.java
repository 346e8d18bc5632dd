package com.torrerex.storyline.biz_video.player;

import android.net.Uri;

import java.util.List;
import java.util.Map;

/**
 * 媒体播放器: the calls that Player, the media3 and MediaPlayer implementations and their callers share.
 * Java, so that callers may read the getters as properties and implementations override them as methods.
 */
public interface IMediaPlayer {

    /**
     * Every listener gets the player that raised the event, so one listener object can serve
     * several players.
     */
    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    /**
     * The meaning of what and extra is up to each implementation. Here extra is text, while
     * OnInfoListener's extra may be any object.
     */
    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, String extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, Object extra);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height);
    }

    long getCurrentBufferPosition();

    long getCurrentPosition();

    String getCurrentResolution();

    long getDuration();

    boolean getPlayWhenReady();

    List<String> getSupportedResolutions();

    Uri getUri();

    int getVideoHeight();

    int getVideoWidth();

    boolean isPlaying();

    boolean isSupportH265();

    boolean isSupportSoftDecode();

    void pause();

    void play();

    void release();

    float getPlaySpeed();

    void seekTo(int pos);

    void setDataSource(Map<String, Object> videoInfo);

    void setDecoderType(IDecoder.Type type);

    void setLoop(boolean isLoop);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setPlayRatio(float ratio);

    void setPlaySpeed(float speed);

    void setResolution(String resolution);

    void setSoundOn(boolean isOn);

    /**
     * This is the one default method. An implementation that does not override it silently ignores
     * the gain.
     */
    default void setVolumeGain(float gain) {
    }

    /** Prepares the data source; playback begins with play() once prepared. */
    void start();
}

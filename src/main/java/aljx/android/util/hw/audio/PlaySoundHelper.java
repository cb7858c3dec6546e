/*
 * Plays one sound at a time through a single MediaPlayer, from either a raw resource or a path. A
 * caller stores an AudioTask with setAudioTask, and play then takes that task, releases any
 * previous player and builds a new one. It sets the stream and looping, then prepares and starts
 * synchronously on the calling thread. The pending task and the current player are the shared
 * state, and both releaseMp and the error callback clear them. Setup failures are logged, not
 * thrown.
 */
package aljx.android.util.hw.audio;

import aljx.java.util.debug.Tracer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.MediaPlayer;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

public class PlaySoundHelper implements MediaPlayer.OnErrorListener {

    private static final boolean PRINT_LOG = true;

    /**
     * Holds the next sound to play. play takes it with getAndSet, so each stored task starts at
     * most once, and a second play without a new task does nothing.
     */
    private final AtomicReference<AudioTask> mAudioTask = new AtomicReference<AudioTask>(null);
    private MediaPlayer mMp;

    /**
     * Immutable description of one sound. When path is null, resId selects a raw resource; when
     * path is set, resId is ignored.
     */
    public static final class AudioTask {

        public final int resId;
        public final int streamType;
        public final int loopCount;
        public final String path;

        /**
         * 
         * @param resId
         *            file resId
         * @param streamType
         *            for example, AudioManager.STREAM_RING
         */
        public AudioTask(int resId, int streamType) {
            this.resId = resId;
            this.streamType = streamType;
            // A loop count of zero makes play loop without end.
            this.loopCount = 0;
            this.path = null;
        }

        /**
         * 
         * @param resId
         *            file resId
         * @param streamType
         *            for example, AudioManager.STREAM_RING
         * @param loopCount
         *            0 - infinite loop, 1 - play once, 5 - play 5 times, etc
         */
        public AudioTask(int resId, int streamType, int loopCount) {
            this.resId = resId;
            this.streamType = streamType;
            this.loopCount = loopCount;
            this.path = null;
        }

        /**
         * 
         * @param path
         *            file path or URL
         * @param streamType
         *            for example, AudioManager.STREAM_RING
         * @param loopCount
         *            0 - infinite loop, 1 - play once, 5 - play 5 times, etc
         */
        public AudioTask(String path, int streamType, int loopCount) {
            this.resId = 0;
            this.streamType = streamType;
            this.loopCount = loopCount;
            this.path = path;
        }

    }

    public void setAudioTask(AudioTask audioTask) {
        mAudioTask.set(audioTask);
    }

    public void releaseMp() {
        Tracer.print();
        // Clearing the pending task too means a later play call does nothing until a new task is
        // set.
        mAudioTask.set(null);
        if (mMp != null) {
            // Detaching the listeners first keeps a released player from calling back into this
            // helper or its loop listener.
            mMp.setOnCompletionListener(null);
            mMp.setOnPreparedListener(null);
            mMp.setOnErrorListener(null);
            mMp.release();
            mMp = null;
        }

    }

    public void play(Context context) {
        Tracer.print();
        final AudioTask audioTask = mAudioTask.getAndSet(null);
        if (audioTask == null) {
            return;
        }

        if (mMp != null) {
            mMp.setOnCompletionListener(null);
            mMp.setOnPreparedListener(null);
            mMp.setOnErrorListener(null);
            mMp.release();
        }
        mMp = new MediaPlayer();
        setDataSource(context, audioTask, mMp);

        mMp.setAudioStreamType(audioTask.streamType);
        // Only 0 loops natively. With loopCount 1 there is no looping and no completion listener,
        // so the sound plays once.
        mMp.setLooping(audioTask.loopCount == 0);
        mMp.setOnErrorListener(this);
        if (audioTask.loopCount > 1) {
            // Counts above one are repeated by hand. With 3, the listener restarts after the first
            // and second completions and stops after the third.
            mMp.setOnCompletionListener(new LoopOnCompletionListener(audioTask.loopCount, mMp));
        }
        try {
            // prepare blocks until the source is ready. If setDataSource failed, the player is
            // still idle, the resulting IllegalStateException is caught here, and nothing plays.
            mMp.prepare();
            mMp.start();
        } catch (IllegalStateException e) {
            Tracer.e(e);
        } catch (IOException e) {
            Tracer.e(e);
        }
    }

    private void setDataSource(Context context, final AudioTask audioTask, MediaPlayer mp) {
        if (audioTask.path == null) {
            try {
                Resources res = context.getResources();
                AssetFileDescriptor afd = res.openRawResourceFd(audioTask.resId);
                // The offset and length select the resource's bytes, because a raw resource
                // descriptor can point into a larger file. The descriptor may be closed once this
                // call returns.
                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } catch (IllegalArgumentException e) {
                Tracer.e(e);
            } catch (IllegalStateException e) {
                Tracer.e(e);
            } catch (IOException e) {
                Tracer.e(e);
            }
        } else {
            try {
                mp.setDataSource(audioTask.path);
            } catch (IllegalArgumentException e) {
                Tracer.e(e);
            } catch (IllegalStateException e) {
                Tracer.e(e);
            } catch (IOException e) {
                Tracer.e(e);
            }
        }
    }

    private static class LoopOnCompletionListener implements MediaPlayer.OnCompletionListener {
        private int mLoopCount;
        private final MediaPlayer mMp;

        public LoopOnCompletionListener(int loopCount, MediaPlayer mp) {
            mLoopCount = loopCount;
            mMp = mp;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // The count is decremented before the check, so it includes the first play: with 2,
            // exactly one restart happens.
            mLoopCount--;
            // The identity check limits restarts to the player this listener was built for. A
            // failed restart sets the count to 0, which stops any further restarts.
            if (mLoopCount > 0 && mMp == mp) {
                try {
                    mp.seekTo(0);
                    mp.start();
                } catch (IllegalStateException e) {
                    mLoopCount = 0;
                    Tracer.e(e);
                }
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Releases the player and the task, then returns true, which tells MediaPlayer the error
        // is handled so no completion callback follows.
        Tracer.print("mp = " + mp + " what = " + what + " extra = " + extra);
        releaseMp();
        return true;
    }

}

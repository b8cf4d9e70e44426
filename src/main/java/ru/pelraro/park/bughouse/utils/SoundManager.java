/*
 * Wraps a single-stream SoundPool holding three sounds, loaded once when the manager is built.
 * Each play method first checks the sound switch in the default shared preferences, which counts
 * as on when unset. Only one stream plays at a time, so a new sound can cut off one still playing.
 * Loading is asynchronous, and a listener can be attached to learn when each load is done.
 */
package ru.pelraro.park.bughouse.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import androidx.preference.PreferenceManager;

import ru.pelraro.park.bughouse.MainActivity;
import ru.pelraro.park.bughouse.R;

public class SoundManager {

    private final String SETTING_SOUND_KEY = "setting_sound_switch_key";

    private Context mContext;

    protected final int MAX_STREAMS = 1;

    protected SoundPool sp;

    protected int step_sound;
    protected int start_game_sound;
    protected int chat_sound;

    public SoundManager(Context context){
        mContext = context;

        sp = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);

        // The returned ids are what play() takes; a sound played before its load completes may not
        // be heard.
        step_sound = sp.load(mContext, R.raw.step_sound, 1);
        start_game_sound = sp.load(mContext, R.raw.start_game_sound, 1);
        chat_sound = sp.load(mContext, R.raw.chat_sound, 1);

    }

    public void setOnLoadCompletedListener(MainActivity mainActivity){
        sp.setOnLoadCompleteListener(mainActivity);
    }

    /**
     * Frees the pool and its loaded sounds, when the owning activity is destroyed.
     */
    public void release(){
        sp.release();
    }

    public void playStepSound(){
        boolean soundState = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(SETTING_SOUND_KEY, true);
        if (soundState)
            sp.play(step_sound, 1, 1, 0, 0, 1);
    }

    public void playStartSound(){
        boolean soundState = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(SETTING_SOUND_KEY, true);
        if (soundState)
            sp.play(start_game_sound, 1, 1, 0, 0, 1);
    }

    public void playChatSound(){
        boolean soundState = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(SETTING_SOUND_KEY, true);
        if (soundState)
            sp.play(chat_sound, 1, 1, 0, 0, 1);
    }

}

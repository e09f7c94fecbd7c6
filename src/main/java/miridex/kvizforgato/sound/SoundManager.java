/*
 * create builds a SoundPool, loads every SoundType's raw resource and keeps the returned ids in
 * soundIds. playSoundEffect plays a sound by that id. release frees the pool and nulls it, so
 * plays before create or after release do nothing.
 */
package miridex.kvizforgato.sound;

import android.content.Context;
import android.media.SoundPool;

import java.util.EnumMap;

import miridex.kvizforgato.R;

/**
 * Plays the short sound effects from res/raw, one a type, through a SoundPool. The sounds are held
 * only between create and release.
 */
public class SoundManager
{
    public enum SoundType
    {
        CLICK(R.raw.click), TICK(R.raw.tick), NEW_RECORD(R.raw.new_record),
        GAME_ENDED(R.raw.game_ended), ALARM(R.raw.alarm), ROUND_END_LOST(R.raw.round_end_lost),
        GOOD_ANSWER_ASK(R.raw.good_answer_ask);

        private final int resId;

        SoundType(int resId)
        {
            this.resId = resId;
        }
    }

    private final Context context;
    private final EnumMap<SoundType, Integer> soundIds = new EnumMap<>(SoundType.class);
    private SoundPool soundPool;

    public SoundManager(Context context)
    {
        this.context = context;
    }

    public void create()
    {
        // At most three effects sound at once.
        soundPool = new SoundPool.Builder().setMaxStreams(3).build();
        for(SoundType type : SoundType.values())
            soundIds.put(type, soundPool.load(context, type.resId, 1));
    }

    public void release()
    {
        if(soundPool != null)
        {
            soundPool.release();
            soundPool = null;
        }
    }

    public void playSoundEffect(SoundType type)
    {
        if(soundPool != null)
            soundPool.play(soundIds.get(type), 1f, 1f, 1, 0, 1f);
    }
}

/*
 * Keeps one shared SoundPool of preloaded beep samples and plays them by index. initPool must run
 * first: it turns sound on, builds the pool with up to ten simultaneous streams, and stores the
 * sample IDs in load order. playVoice looks up an ID by index and plays it once. When sound is
 * off, only index 0 still plays, and it uses the last loaded sample.
 */
package auth.u16gw.vioce.room.helper;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

import auth.u16gw.com.R;

import java.util.ArrayList;
import java.util.List;

public class SoundUtils {

    //已加载的音效ID集合

    private final List<Object> listPool = new ArrayList<>();

    /**
     * Stays null until initPool runs, so playVoice before then plays nothing.
     */
    private SoundPool pool;

    private boolean isOpen;

    private static SoundUtils instance;

    private SoundUtils() {

    }

    public void initPool(Context context) {
        setOpen(true);
        pool = new SoundPool.Builder()
                .setMaxStreams(10)//最大同时播放数
                .setAudioAttributes(new AudioAttributes.Builder()   //设置音效池的属性
                        .setLegacyStreamType(AudioManager.STREAM_SYSTEM).build())
                .build();
        // Clearing first keeps indexes 0 to 2 pointing at this pool's samples when initPool is
        // called again.
        listPool.clear();
        //把需要的声音都加载进去
        listPool.add(pool.load(context, R.raw.beep, 0));
        listPool.add(pool.load(context, R.raw.beep, 0));
        listPool.add(pool.load(context, R.raw.beep, 0));
    }

    public static SoundUtils getInstance() {

        // Locks on every call, so concurrent first calls still create only one instance.
        synchronized (SoundUtils.class) {
            if (instance == null) {
                instance = new SoundUtils();
            }
        }
        return instance;

    }

    public boolean isOpen() {
        return isOpen;
    }


    public void setOpen(boolean open) {
        isOpen = open;
    }

    public void playVoice(int voiceId) {
        boolean hasSet = isOpen();
        if (hasSet) {
            if (pool != null) {
                // voiceId is an index into listPool, so with three samples it must be 0 to 2 or
                // get throws.
                Object obj = listPool.get(voiceId);
                // Full volume on both channels, priority 0, no looping, normal playback rate.
                pool.play((Integer) obj, 1, 1, 0, 0, 1);
            }
        } else {
            if (voiceId == 0 || hasSet) {//提示关闭时，仅对0号播放最后一个音效
                // With three loaded samples this is index 2.
                int lastIndex = listPool.size() - 1;
                if (pool != null) {
                    Object obj = listPool.get(lastIndex);
                    pool.play((Integer) obj, 1, 1, 0, 0, 1);
                }
            } else {
                System.out.println("===========语音提示关闭");
            }
        }

    }
}

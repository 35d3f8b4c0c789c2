package com.baidu.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the Baidu speech SDK (not served): a recogniser with no speech engine. "asr.start"
 * answers asr.ready and asr.begin, then asr.volume (silence: 0) every 100 ms while recording;
 * "asr.stop" writes the elapsed wall-clock time (the clock the app measures the recording by) as
 * silent 16 kHz mono 16-bit PCM to the start params' "outfile" and answers asr.end, asr.finish (no
 * words recognised) and asr.exit. Events come on the main thread, as the SDK delivers them.
 */
public class EventManagerFactory {
    public static EventManager create(Context context, String name) {
        return new Recogniser();
    }

    private static class Recogniser implements EventManager {
        private final List<EventListener> mListeners = new ArrayList<>();
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private long mStart = -1;
        private String mOutFile = "";
        private final Runnable mVolume = new Runnable() {
            @Override
            public void run() {
                if (mStart < 0) return;
                post("asr.volume", "{\"volume-percent\":0,\"volume\":0}");
                mHandler.postDelayed(this, 100);
            }
        };

        @Override
        public void registerListener(EventListener listener) {
            mListeners.add(listener);
        }

        @Override
        public void unregisterListener(EventListener listener) {
            mListeners.remove(listener);
        }

        @Override
        public void send(String name, String params, byte[] data, int offset, int length) {
            if ("asr.start".equals(name)) {
                mStart = System.currentTimeMillis();
                try {
                    mOutFile = new JSONObject(params == null ? "{}" : params).optString("outfile");
                } catch (Exception e) {
                    mOutFile = "";
                }
                post("asr.ready", "{}");
                post("asr.begin", "{}");
                mHandler.removeCallbacks(mVolume);
                mHandler.postDelayed(mVolume, 100);
            } else if (("asr.stop".equals(name) || "asr.cancel".equals(name)) && mStart >= 0) {
                long millis = System.currentTimeMillis() - mStart;
                mStart = -1;
                mHandler.removeCallbacks(mVolume);
                if (!mOutFile.isEmpty()) {
                    try (FileOutputStream out = new FileOutputStream(mOutFile)) {
                        out.write(new byte[(int) (millis * 32)]);
                    } catch (Exception ignored) {
                    }
                }
                post("asr.end", "{}");
                post("asr.finish", "{\"error\":0,\"sub_error\":0,\"desc\":\"Speech Recognize success.\","
                        + "\"result_type\":\"final_result\",\"results_recognition\":[]}");
                post("asr.exit", "{}");
            }
        }

        private void post(final String name, final String params) {
            mHandler.post(() -> {
                for (EventListener l : new ArrayList<>(mListeners)) l.onEvent(name, params, null, 0, 0);
            });
        }
    }
}

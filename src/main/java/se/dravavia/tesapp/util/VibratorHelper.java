/*
 * Plays vibration patterns through the system Vibrator, which is looked up from the given Context
 * on every call. Patterns follow Vibrator.vibrate(long[], int): the first entry is a delay, and
 * the rest alternate on and off times in milliseconds. A repeat index of -1 plays the pattern
 * once, and 0 loops it from the start until cancelVibration runs.
 */
package se.dravavia.tesapp.util;

import android.content.Context;
import android.os.Vibrator;

public final class VibratorHelper {

    /**
     * For example, PULSE_SHORT means no delay, buzz 50 ms, pause 100 ms, buzz 50 ms.
     */
    public static final long[] PULSE_SHORT = new long[]{0, 50, 100, 50};
    public static final long[] PULSE_SHORT_ALT = new long[]{0, 50, 100, 50};
    public static final long[] PULSE_LONG = new long[]{0, 300, 100, 300};
    public static final long[] PULSE_MEDIUM = new long[]{0, 150, 150, 150};
    public static final long[] PULSE_TRIPLE = new long[]{0, 300, 50, 300, 50, 300, 50, 300};
    public static final long[] PULSE_DOUBLE = new long[]{0, 100, 100, 100};

    /**
     * These build ALARM_PATTERN: three 200 ms buzzes, three 500 ms buzzes, then three 200 ms
     * buzzes, with 200 ms gaps inside a group and 500 ms between groups; LONG_MS falls in an off
     * slot, adding a 1000 ms pause before the loop restarts, so one cycle lasts 5900 ms.
     */
    private static int SHORT_MS = 200;
    private static int MEDIUM_MS = 500;
    private static int SHORT_GAP_MS = 200;
    private static int MEDIUM_GAP_MS = 500;
    private static int LONG_MS = 1000;
    //Repeating alarm pattern
    private static long[] ALARM_PATTERN = new long[]{
            0, SHORT_MS, SHORT_GAP_MS, SHORT_MS, SHORT_GAP_MS, SHORT_MS,
            MEDIUM_GAP_MS, MEDIUM_MS, SHORT_GAP_MS, MEDIUM_MS, SHORT_GAP_MS, MEDIUM_MS,
            MEDIUM_GAP_MS, SHORT_MS, SHORT_GAP_MS, SHORT_MS, SHORT_GAP_MS, SHORT_MS, LONG_MS
    };

    //Play the pattern once
    public static void vibratePattern(Context context, long[] pattern) {
        Vibrator vibrator = getVibrator(context);
        vibrator.vibrate(pattern, -1);
    }

    public static void vibrateRepeating(Context context, long[] pattern) {
        Vibrator vibrator = getVibrator(context);
        vibrator.vibrate(pattern, 0);//Repeat the pattern forever
    }

    public static void vibrateDefaultAlarm(Context context) {
        vibrateRepeating(context, ALARM_PATTERN);
    }

    //Vibrate for a specified time in ms
    public static void vibrateFor(Context context, long ms) {
        final Vibrator vibrator = getVibrator(context);
        vibrator.vibrate(ms);
    }

    private static Vibrator getVibrator(Context context) {
        return ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));
    }

    public static void cancelVibration(Context context) {
        Vibrator vibrator = getVibrator(context);
        vibrator.cancel();
    }
}

package cz.drasatia.unixnews.util;

import android.util.Log;

/**
 * LOGG writes from system log usual and in easy way.
 *
 */
public class Logg {
    /**
     * When specified level is set, all logs of this &lt; level &gt; are written.
     * If OFF is set, nothing is written.
     */
    public final static int ON = 0;
    public final static int VERBOSE = 1;
    public final static int DEBUG = 2;
    public final static int INFO = 3;
    public final static int WARNING = 4;
    public final static int ERROR = 5;
    public final static int OFF = 100;

    /**
     * Threshold for all methods below: a call writes only when its own level is at least this
     * value. Default 0 (ON) writes everything; any value above 5, such as OFF, silences even
     * errors.
     */
    public static int level = ON;

    /**
     * Always true, so only level decides whether a message is written.
     */
    private static boolean isLoggable() {
        return  true;
    }

    public static void v (String tag, String msg)   {
        if (isLoggable() && level <= VERBOSE)
             Log.v(tag, msg);
    }

    public static void d (String tag, String msg)   {
        if (isLoggable() && level <= DEBUG)
            Log.d(tag, msg);
    }

    public static void i (String tag, String msg)   {
        if (isLoggable() && level <= INFO)
            Log.i(tag, msg);
    }

    public static void w (String tag, String msg)   {
        if (isLoggable() && level <= WARNING)
            Log.w(tag, msg);
    }

    public static void e (String tag, String msg)   {
        if (isLoggable() && level <= ERROR)
            Log.e(tag, msg);
    }
    /**
     * Same threshold as the plain e call; the exception is passed on to Log.e together with the
     * message.
     */
    public static void e (String tag, String msg, Exception e)   {
        if (isLoggable() && level <= ERROR)
            Log.e(tag, msg, e);
    }

}

/*
 * Logging facade with Android-style level methods v, d, i, w and e, each with an optional
 * Throwable. Every body is empty, so calls produce no output. Callers still build their message
 * strings, which runs any code inside those expressions.
 */
package com.valnoren.cardswiper;

public class LogUtil
{
    public static final String TAG = "M30HY";
    private static final boolean debugFlag = false;

    private LogUtil()
    {
    }

    public static void v(String tag, String msg)
    {
    }

    public static void v(String tag, String msg, Throwable thr){
    }

    public static void d(String tag, String msg)
    {
    }

    public static void d(String tag, String msg, Throwable thr)
    {
    }

    public static void i(String tag, String msg)
    {
    }

    public static void i(String tag, String msg, Throwable thr)
    {
    }

    public static void w(String tag, String msg)
    {
    }

    public static void w(String tag, String msg, Throwable thr)
    {
    }

    public static void e(String tag, String msg)
    {
    }

    public static void e(String tag, String msg, Throwable thr)
    {
    }
}

/*
 * Logs to logcat under one shared tag and prefixes each message with the calling thread's name and
 * id and the caller's file and line. The single instance comes from getLogger, so setTag affects
 * every caller, and the static debug flag gates every output method. createMessage and error both
 * use getFunctionName to find the caller in the current stack trace.
 */
package com.garsavel.newyouer.video.util;

import android.util.Log;

/**
 * @description logcat logger that prefixes messages with the calling thread and source position
 */
public class Logger {

    private static boolean debug = true;
    private static Logger instance = new Logger();
    private String tag = "debug";

    private Logger() {
    }

    public static Logger getLogger() {
        return instance;
    }

    private String getFunctionName() {
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();

        if (sts == null) {
            return null;
        }

        // Skips native frames, Thread's own frames such as getStackTrace, and every Logger frame,
        // so the first frame left is the code that called the logger.
        for (StackTraceElement st : sts) {
            if (st.isNativeMethod()) {
                continue;
            }

            if (st.getClassName().equals(Thread.class.getName())) {
                continue;
            }

            if (st.getClassName().equals(this.getClass().getName())) {
                continue;
            }

            return "[" + Thread.currentThread().getName() + "("
                    + Thread.currentThread().getId() + "): "
                    + st.getFileName() + ":" + st.getLineNumber() + "]";
        }

        return null;
    }

    private String createMessage(String msg) {
        String functionName = getFunctionName();
        // When no caller frame is found, the message is logged without a prefix.
        String message = (functionName == null) ? msg
                : (functionName + " - " + msg);
        return message;
    }

    public void i(String msg) {
        if (debug) {
            String message = createMessage(msg);
            Log.i(tag, message);

        }
    }

    public void v(String msg) {
        if (debug) {

            String message = createMessage(msg);
            Log.v(tag, message);

            
        }
    }

    public void d(String msg) {
        if (debug) {

            String message = createMessage(msg);
            Log.d(tag, message);

            
        }
    }

    public void e(String msg) {
        if (debug) {

            String message = createMessage(msg);
            Log.e(tag, message);

            
        }
    }

    /**
     * Writes the exception and one file:line entry per stack frame as a single CRLF-separated log
     * entry.
     */
    public void error(Exception e) {
        if (debug) {

            StringBuffer sb = new StringBuffer();
            String name = getFunctionName();
            StackTraceElement[] sts = e.getStackTrace();

            if (name != null) {
                sb.append(name + " - " + e + "\r\n");
            } else {
                sb.append(e + "\r\n");
            }
            if (sts != null && sts.length > 0) {
                for (StackTraceElement st : sts) {
                    if (st != null) {
                        sb.append("[ " + st.getFileName() + ":"
                                + st.getLineNumber() + " ]\r\n");
                    }
                }
            }
            Log.e(tag, sb.toString());

            
        }
    }

    public void w(String msg) {
        if (debug) {

            String message = createMessage(msg);
            Log.w(tag, message);

            
        }
    }

    /**
     * The tag belongs to the instance, but there is only one instance, so the change is global.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    public static void setDebug(boolean debug) {
        Logger.debug = debug;
    }

    public static boolean isDebug() {
        return debug;
    }

}

/*
 * Writes Android log lines under a per-instance tag, prefixing each message with the class,
 * method, file and line of the code that asked to log. callerLocation walks a fresh stack trace to
 * find that frame, and buildMessage lays out the texts so key-value pairs line up after the
 * prefix. The enabled switch and the two class names used for the search are static and shared by
 * every instance.
 */
package me.renrofen.libutil;

import android.util.Log;

/**
 * Logger 类，可指定 Tag，调用方法时自动在 Tag 后输出该方法所属类和行数
 */
public class TagLogger {

    /**
     * Checked by every level except error, which always logs.
     */
    private static boolean enabled = true;
    /**
     * Second class searched when no LogUtils frame is found; it is matched together with the
     * one-letter method names below.
     */
    private static String loggerClassName = "me.renrofen.libutil.g";
    private static String ownClassName = LogUtils.class.getName();
    private String tag = "ICY";

    /**
     * 构建拼接输出字符串
     *
     * @param prefixLen 输出字符串前缀的长度，用于计算对齐位置
     * @param texts     需要拼接输出的字串
     */
    private static String buildMessage(int prefixLen, String... texts) {
        // Example with prefixLen 10 and texts {"head", "k", "v"}: align starts as 11 spaces and
        // grows by the 4 characters of "head" to 15, giving "head", a newline, then 15 spaces and
        // "k : v". Null or no texts give an empty string, and a single text is returned as is.
        String message = "";
        String align = "";
        int i;
        // The extra space covers the blank that every caller puts between the prefix and the
        // message.
        for (i = 0; i < prefixLen + 1; i++) {
            align += " ";
        }
        if (texts == null || texts.length == 0 || texts.length == 1) {
            if (texts != null && texts.length == 1) {
                message = message + texts[0]; // 单个参数
            }
        } else if (texts.length > 1 && (texts.length % 2) == 1) {
            message = message + texts[0]; // 第一行单独输出
            for (i = 0; i < texts[0].length(); i++) {
                align += " ";
            }
            message += "\n";
            for (i = 1; i + 1 < texts.length; i++) {
                message += align + texts[i] + " : " + texts[i + 1] + "\n";
                i++;
            }
        } else {
            message += "\n";
            for (i = 0; i + 1 < texts.length; i++) {
                message += align + texts[i] + " : " + texts[i + 1] + "\n";
                i++;
            }
        }
        return message;
    }

    /**
     * 获取调用方法的类名和行数，用在输出 log 的 tag 后
     */
    private static String callerLocation() {
        String clsName = "";
        String methodName = "";
        int line = 0;
        String simpleName = "";
        String fileName = "";

        // The exception is created only to capture the stack; frame 0 is this method and frame 1
        // is the TagLogger level method.
        StackTraceElement[] elements = new Exception().getStackTrace();

        // 找到本 LogUtils 类的首个方法
        int idx = 0;
        for (idx = 0; idx < elements.length; idx++) {
            clsName = elements[idx].getClassName();
            methodName = elements[idx].getMethodName();
            if (clsName.equals(ownClassName) && (methodName.equals("verbose")
                    || methodName.equals("debug") || methodName.equals("error")
                    || methodName.equals("info") || methodName.equals("warn"))) {
                // Steps past the matched frame to its caller; if the match is the last frame, idx
                // equals the length and counts as not found.
                idx++; // 找到了本 LogUtils 类的方法，记录顺延下一个的行数
                break;
            }
        }

        if (idx < elements.length && idx >= 0) {
            // 找到了
        } else {
            // 按 loggerClassName 再找一次
            for (idx = 0; idx < elements.length; idx++) {
                clsName = elements[idx].getClassName();
                methodName = elements[idx].getMethodName();
                if (clsName.equals(loggerClassName) && (methodName.equals("v")
                        || methodName.equals("d") || methodName.equals("e")
                        || methodName.equals("i") || methodName.equals("w"))) {
                    idx++; // 找到了方法，记录顺延下一个的行数
                    break;
                }
            }
        }

        if (idx < elements.length && idx >= 0) {
            // 找到了
        } else { // 出错
            // Frame 2 is whoever called the TagLogger level method directly, since frames 0 and 1
            // are this method and that level method.
            idx = 2; // 定位到调用栈的第三个位置，
        }


        clsName = elements[idx].getClassName();
        methodName = elements[idx].getMethodName();

        simpleName = clsName.substring(clsName.lastIndexOf(".") + 1, clsName.length());
        fileName = elements[idx].getFileName();
        line = elements[idx].getLineNumber();

        return "[" + simpleName + " - " + methodName + " (" + fileName + ":" + line + ")]";
    }

    public void debug(String... texts) {
        if (enabled) {
            String prefix = callerLocation();
            String text = prefix + " " + buildMessage(prefix.length(), texts);
            Log.d(tag, text);
        }
    }

    public void error(String... texts) {
        String prefix = callerLocation();
        String text = prefix + " " + buildMessage(prefix.length(), texts);
        Log.e(tag, text);
    }

    public void info(String... texts) {
        if (enabled) {
            String prefix = callerLocation();
            String text = prefix + " " + buildMessage(prefix.length(), texts);
            Log.i(tag, text);
        }
    }

    public TagLogger setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public void verbose(String... texts) {
        if (enabled) {
            String prefix = callerLocation();
            String text = prefix + " " + buildMessage(prefix.length(), texts);
            Log.v(tag, text);
        }
    }

    public void warn(String... texts) {
        if (enabled) {
            String prefix = callerLocation();
            String text = prefix + " " + buildMessage(prefix.length(), texts);
            Log.w(tag, text);
        }
    }
}

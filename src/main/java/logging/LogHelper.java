/*
 * Logs the message followed directly by the code, at error level, under tag.
 */
package logging;

import android.util.Log;

/**
 * 日志工具类
 */
public final class LogHelper {
    /**
     * 以错误级别写出消息和错误码
     */
    public static void logWithCode(String message, int code, String tag) {
        Log.e(tag, message + code);
    }
}

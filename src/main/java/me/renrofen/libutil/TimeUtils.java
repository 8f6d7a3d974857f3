/*
 * Works on epoch milliseconds multiplied by timeScale, and blends two such scaled values into one.
 */
package me.renrofen.libutil;

public class TimeUtils {
    public static long timeScale = 100000;

    /**
     * 返回放大 timeScale 倍后的当前时间戳
     */
    public static long nowScaled() {
        return System.currentTimeMillis() * timeScale;
    }

    /**
     * With timeScale 100000: earlier 0 and later L give L plus 3,000,000,000, capped at
     * nowScaled(); later 0 gives earlier minus 180,000,000,000; both 0 give 3,000,000,000; two
     * nonzero values give their average.
     */
    public static long blendTimestamps(long earlier, long later) {
        if (earlier == 0 || later == 0) { // 至少一端为 0
            if (earlier == 0) {
                later += timeScale * 30 * 1000;// 在 later 基础上加 30 秒（放大后），且不超过当前时间
                long now = nowScaled();
                if (later > now) {
                    return now;
                }
                return later;
            } else {
                return earlier - timeScale * 30 * 60 * 1000;// later 为 0：比 earlier 小 30 分钟（放大后）
            }
        } else {
            return (earlier + later) / 2; // 两端都有值，取平均
        }
    }
}

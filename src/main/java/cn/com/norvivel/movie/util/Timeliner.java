/*
 * Keeps a recording clock in nanoseconds that starts on the first timestamp request and leaves out
 * paused spans. pauseRecord and restartTimeNS bracket a pause, and resetTime zeroes all three
 * fields. Zero marks the start and pause times as unset.
 */
package cn.com.norvivel.movie.util;

/**
 * 专门用于计算时间
 */

public class Timeliner {
    /** ns 开始时间 **/

    private long start_record_timens = 0;
    /** 暂停开始时间 **/
    private long pause_start_timens = 0;
    /** 暂停 一共 ns **/
    private long pause_total_timens = 0;

    public Timeliner() {

    }

    public void pauseRecord() {
        pause_start_timens = System.nanoTime();
    }

    public void restartTimeNS() {
        if (pause_start_timens != 0) {
            long pause_end_timens = System.nanoTime();
            long time = pause_end_timens - pause_start_timens;
            pause_total_timens += time;
            pause_start_timens = 0;
        }
    }

    public long getTimestampNS() {
        long time_ns = System.nanoTime();
        if (start_record_timens == 0) {
            start_record_timens = time_ns;
        }
        // Example: a first call at 1000 fixes the start, and a pause from 5000 to 7000 adds 2000,
        // so a call at 9000 returns 9000 - 1000 - 2000 = 6000.
        return time_ns - start_record_timens - pause_total_timens;
    }

    /**
     * time_ns must come from System.nanoTime, because pauses are measured on that clock.
     */
    public long getTimestampNS(long time_ns) {
        if (start_record_timens == 0) {
            start_record_timens = time_ns;
        }
        return time_ns - start_record_timens - pause_total_timens;
    }

    /**
     * 重置时间
     */
    public void resetTime() {
        start_record_timens = 0;
        pause_start_timens = 0;
        pause_total_timens = 0;
    }

}

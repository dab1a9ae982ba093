/*
 * Counts seconds toward a fixed total on a worker thread. At start it posts message 104 once with
 * the seconds left. While the run flag stays set it adds one each second and posts 103 when the
 * count equals the total. setRun(true) must come before start(); otherwise run() sends 104 and
 * exits at once.
 */
package com.zalnevio.hangbing.rgbmusic.ble;

import android.os.Handler;

/**
 * 类似与CountTime的线程
 */

public class ClockThread extends Thread {
    private final Handler handler;
    private volatile boolean isRun = false;
    private long times;//单位秒
    private final long time; //单位秒

    public ClockThread(Handler handler, long time) {
        this.handler = handler;
        this.time = time;
    }

    @Override
    public void run() {

        handler.obtainMessage(104, (time - times)).sendToTarget();
        while (isRun) {
            // Only an exact match ends with 103, checked before each sleep.
            if (times == time) {
                handler.sendEmptyMessage(103);
                break;
            }
            try {
                sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }finally {
                // This runs in finally, so the count also advances when an interrupt breaks the
                // loop.
                times ++;
            }
        }

    }

    /**
     * 设置线程的状态
     * @param isRun true 运行 false 暂停
     */
    public void setRun(boolean isRun) {
        this.isRun = isRun;
    }

    /**
     * 改变当前进度的时间
     * @param time 单位秒
     */
    public void setNewTime(long time){
        this.times = time;
    }

    public boolean isRun(){
        return this.isRun;
    }

    public long getTimes() {
        // Gives the seconds left, not the seconds elapsed: a total of 180 with 30 counted gives
        // 150.
        return time - times;
    }
}

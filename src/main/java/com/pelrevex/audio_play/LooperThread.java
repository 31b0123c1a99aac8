/*
 * Starts a minimum-priority thread that runs an Android message loop and hands back its Looper.
 * The constructor blocks until run has prepared the looper under the shared lock, so getLooper
 * returns non-null once construction ends; quit stops the loop and lets the thread finish.
 */
package com.pelrevex.audio_play;

import android.os.Looper;

class LooperThread implements Runnable {
    private Looper looper;
    private final Object lock = new Object();

    LooperThread(String threadName) {
        Thread thread = new Thread(null, this, threadName);

        thread.setPriority(Thread.MIN_PRIORITY);

        thread.start();
        // wait until the new thread has prepared its looper
        synchronized (lock) {
            while (looper == null) {
                try {
                    // Interrupts are swallowed and the wait resumes until the looper is set.
                    lock.wait();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    public Looper getLooper() {
        return looper;
    }

    public void quit() {
        looper.quit();
    }

    @Override
    public void run() {
        synchronized (lock) {
            Looper.prepare();
            looper = Looper.myLooper();
            lock.notifyAll();
        }
        Looper.loop();
    }
}

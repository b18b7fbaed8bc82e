/*
 * Wraps CountdownTask.tick as a Runnable so it can be posted to the UI thread.
 */
package com.ralvivia.freja.base.customviews;

class TickRunnable implements Runnable {
    final CountdownTask countdown;

    TickRunnable(CountdownTask countdown) {this.countdown = countdown;}

    @Override
    public void run() {
        this.countdown.tick();
    }
}

/*
 * Fills the owner's progress bar to its maximum of 100. It is posted to the UI thread when a
 * download completes or the APK already exists.
 */
package com.norvetor.veldezo.init;

final class ProgressResetRunnable implements Runnable {
    final InitTask owner;

    ProgressResetRunnable(InitTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.progressBar.setCurrentCount(100f);
    }
}

package com.lormeno.twintv.ui2.views.components;

/**
 * Runs once the remote scroll view has not scrolled for 100 ms; ScrollToEdgeTask snaps only then.
 */
final class ScrollEndTask implements Runnable {
    final RemoteScrollView scrollView;

    ScrollEndTask(RemoteScrollView owner) {
        scrollView = owner;
    }

    @Override
    public final void run() {
        scrollView.scrollLocked = true;
    }
}

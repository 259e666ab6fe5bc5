package com.lormeno.twintv.application;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lormeno.twintv.ui.layout.DisplayUtils;

/**
 * Makes sure the Player UI is shown when the system UI becomes visible
 */
final class PlayerSystemUiListener implements android.view.View.OnSystemUiVisibilityChangeListener
{
    final Player player;
    
    /**
     * Keeps the player; the debounce timestamp lives on the player, not here.
     */
    PlayerSystemUiListener(Player player)
    {
        this.player = player;
    }
    
    @Override
    public final void onSystemUiVisibilityChange(int visibility)
    {
        // Ignore two consecutive calls within 100ms of each other
        long millis = System.currentTimeMillis();
        // Calls 100 ms or less after the last accepted call are dropped. The time is stored only
        // on accepted calls, so after one at 0 ms, a call at 100 ms is ignored and one at 150 ms
        // passes.
        if (millis - player.lastSystemUiChange <= 100)
        {
            return;
        }
        player.lastSystemUiChange = millis;

        // On 0 visibility, call dispatchTouchEvent to simulate a tap
        // On 2 visibility, remove the UI hider
        // All other cases don't need to be covered
        if (visibility == View.SYSTEM_UI_FLAG_VISIBLE)
        {
            // A small hack to give the UI a tick to layout properly.
            MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_DOWN, DisplayUtils.getScreenWidth() / 2.0f, DisplayUtils.getScreenHeight() / 2.0f, 0);
            // The down and up pair is sent at the screen centre. Each event is recycled right
            // after dispatch, so nothing may hold on to it.
            player.dispatchTouchEvent(down);
            down.recycle();
            MotionEvent up = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 20, MotionEvent.ACTION_UP, DisplayUtils.getScreenWidth() / 2.0f, DisplayUtils.getScreenHeight() / 2.0f, 0);
            player.dispatchTouchEvent(up);
            up.recycle();
        }
        else if (visibility == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        {
            // The flag is compared by equality, so a visibility that combines this flag with
            // others matches neither branch.
            player.pageLayout.removeCallbacks(player.overlayTask);
        }
    }

}

/*
 * Turns touch gestures on the player screen into player actions. A fast vertical fling stops
 * playback and runs an animated OpenPlayer action at the neighbouring child of the root node. A
 * single tap shows or hides the controls, and a double tap toggles the screen mode. Each handler
 * removes a pending Player runnable from pageLayout before posting it again, so at most one copy
 * stays queued.
 */
package com.lormeno.twintv.application;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.ActionType;
import com.lormeno.twintv.data2.model.Trigger;
import com.lormeno.twintv.data2.model.TriggerType;

/**
 * Simple gesture listener. Handles
 * <ul>
 * <li>Single tap</li>
 * <li>Double tap</li>
 * <li>Vertical fling (channel switch)</li>
 * </ul>
 */
final class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener
{
    
    final Player player;
    
    PlayerGestureListener(Player player)
    {
        this.player = player;
    }
    
    @Override
    public final boolean onDown(MotionEvent e)
    {
        return true;
    }
    
    @Override
    public final boolean onFling(MotionEvent event1, MotionEvent event2, float vx, float vy)
    {
        // Acts only when catchup items exist and the fling is more vertical than horizontal,
        // comparing distances truncated to int.
        if ((player.hasCatchupItems) && ((int) Math.abs(event1.getX() - event2.getX()) < (int) Math.abs(event1.getY() - event2.getY())))
        {
            // An upward fling (start Y larger than end Y) faster than 500 px/s goes to the next
            // channel.
            if ((event1.getY() - event2.getY() > 0) && (Math.abs(vy) > 500))
            {
                // Example: with 10 root children and position 9, the next index 10 exceeds 9, so
                // the fling is ignored and false is returned.
                if (player.getChannelPosition() + 1 <= player.playbackContext.getRootNode().loadChildren().size() - 1)
                {
                    player.stopPlayback(true);
                    final Action a = new Action("OpenPlayer", null, ActionType.OPENITEM, true);
                    a.setScreen(player.playbackContext.getSection());
                    final NavigationCursor nc = new NavigationCursor(player.playbackContext.getSection(), player.playbackContext.getRootNode());
                    nc.push(Math.min(player.playbackContext.getRootNode().loadChildren().size() - 1, player.getChannelPosition() + 1));
                    a.executeAnimated(nc, new Trigger(TriggerType.ui, "PlayBackBar"), null, player.playbackContext.isDirty());
                    return true;
                }
            }
            else if ((event2.getY() - event1.getY() > 0) && (Math.abs(vy) > 500))
            {
                // A downward fling goes to the previous channel only when the current position is
                // above 0.
                if (player.getChannelPosition() - 1 >= 0)
                {
                    player.stopPlayback(true);
                    final Action a = new Action("OpenPlayer", null, ActionType.OPENITEM, true);
                    a.setScreen(player.playbackContext.getSection());
                    final NavigationCursor nc = new NavigationCursor(player.playbackContext.getSection(), player.playbackContext.getRootNode());
                    nc.push(Math.max(0, player.getChannelPosition() - 1));
                    a.executeAnimated(nc, new Trigger(TriggerType.ui, "PlayBackBar"), null, player.playbackContext.isDirty());
                    return true;
                }
            }
        }
        
        return false;
    }
    
    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e)
    {
        // Controls visible: hide the controls and the volume bar at once.
        if ((player.titleBar != null) && (player.titleBar.getVisibility() == View.VISIBLE))
        {
            player.pageLayout.removeCallbacks(player.hideControlsTask);
            player.pageLayout.post(player.hideControlsTask);
            player.pageLayout.removeCallbacks(player.hideVolumeTask);
            player.pageLayout.post(player.hideVolumeTask);
        }
        else
        {
            // Controls hidden: refresh progress now and hide the controls again after 5 seconds.
            player.pageLayout.removeCallbacks(player.updateProgressTask);
            player.pageLayout.post(player.updateProgressTask);
            player.pageLayout.removeCallbacks(player.hideControlsTask);
            player.pageLayout.postDelayed(player.hideControlsTask, 5000);
        }
        return true;
    }
    
    @Override
    public final boolean onDoubleTap(MotionEvent e)
    {
        player.toggleScreenMode();
        // If the title bar is invisible after the toggle, run overlayTask after 2 seconds,
        // replacing any pending run.
        if (player.titleBar.getVisibility() == View.INVISIBLE)
        {
            player.pageLayout.removeCallbacks(player.overlayTask);
            player.pageLayout.postDelayed(player.overlayTask, 2000);
        }
        return true;
    }
    
}

/*
 * OK button handler of the update prompt: it opens a market search for this app's package, plays
 * the page-open transition and finishes the splash activity.
 */
package com.lormeno.twintv.application;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lormeno.twintv.R;

final class UpdateOkListener implements DialogInterface.OnClickListener
{
    final SplashUpdateDialog updateTask;
    
    UpdateOkListener(SplashUpdateDialog updateTask)
    {
        this.updateTask = updateTask;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // The market URI searches by package name, e.g. q=pname:com.example.app for that package.
        Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + updateTask.splash.getPackageName()));
        // Marks the started activity to be cleared from this task when the task is reset from the
        // launcher.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        updateTask.splash.startActivity(launchIntent);
        updateTask.splash.overridePendingTransition(R.anim.page_open_in, R.anim.page_open_out);
        updateTask.splash.finish();
    }
}

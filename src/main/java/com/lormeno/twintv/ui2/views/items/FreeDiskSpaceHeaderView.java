/*
 * Header view that shows the recording handler's free disk space as a percentage and draws a bar
 * beneath the text. The constructor inflates the layout and installs a one-shot layout listener,
 * which records the text's bounds in freeDiskSpaceArea and calls refreshQuota. dispatchDraw uses
 * that area to place the bar. While attached, the view listens for NTF_QUOTA_CHANGED and posts a
 * refresh with View.post.
 */
package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.data2.notifications.NotificationListener;
import com.lormeno.twintv.data2.notifications.Notification;
import com.lormeno.twintv.data2.notifications.NotificationCenter;
import com.lormeno.twintv.data2.notifications.NotificationType;
import com.lormeno.twintv.data2.contract.RecordingManager;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui.layout.RtlLayout;
import com.lormeno.twintv.ui.views.components.StyledPaint;

public final class FreeDiskSpaceHeaderView extends RelativeLayout implements NotificationListener {
    TextView quotaText;
    /**
     * Stays null until the first global layout, and until then dispatchDraw draws no bar.
     */
    Rect freeDiskSpaceArea;
    Paint paint = new StyledPaint();
    Rect quotaBounds;
    RecordingManager quota;
    private Bitmap quotaBitmap;
    private Bitmap backgroundBitmap;

    static void refreshQuota(FreeDiskSpaceHeaderView view) {
        // A negative value clears the text, and 42, for example, shows "42%". invalidate runs in
        // every case, so the bar is redrawn too.
        int i = view.quota.getFreeDiskSpace();
        if (view.quotaText != null) {
            if (i >= 0) {
                view.quotaText.setText((new StringBuilder()).append(i).append("%").toString());
            } else {
                view.quotaText.setText("");
            }
        }
        view.invalidate();
    }

    public FreeDiskSpaceHeaderView(Context context) {
        super(context);
        quotaBounds = new Rect();
        inflate(getContext(), R.layout.header_freediskspace, this);
        quotaText = (TextView) findViewById(R.id.header_quota);
        // Placeholder text that stays until refreshQuota runs after the first layout.
        quotaText.setText("99%");
        quotaText.getViewTreeObserver().addOnGlobalLayoutListener(new FreeDiskSpaceLayoutListener(this));
        // The first registered recording handler supplies the quota, so at least one must exist.
        quota = HandlerRegistry.getInstance().getRecordingHandlers()[0];
        ((ImageView) findViewById(R.id.header_icon)).setImageResource(R.drawable.icon_quota);
        quotaBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.event_timeline_mini_quota);
        backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.background_event_timeline_mini);
    }

    @Override
    protected final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (freeDiskSpaceArea != null) {
            // Computes the used fraction: free space 30 gives 0.7. A value above 100 makes it
            // negative, and a negative one (-1 when unknown) makes it above 1; either way the bar
            // is skipped.
            float f = ((float) (100 - quota.getFreeDiskSpace())) / 100F;
            if (f < 0.0F || f > 1.0F) {
                return;
            }
            // In right-to-left layouts the bar is mirrored: with a width of 400 and an area from
            // 20 to 120, it spans 280 to 380. Its top is the text's bottom, and its height is the
            // quota bitmap's height.
            if (RtlLayout.isRtl()) {
                quotaBounds.set(getWidth() - freeDiskSpaceArea.right, freeDiskSpaceArea.bottom, getWidth() - freeDiskSpaceArea.left, freeDiskSpaceArea.bottom + quotaBitmap.getHeight());
            } else {
                quotaBounds.set(freeDiskSpaceArea.left, freeDiskSpaceArea.bottom, freeDiskSpaceArea.right, freeDiskSpaceArea.bottom + quotaBitmap.getHeight());
            }
            // The full background is drawn first, then the quota bitmap over the part whose width
            // is f times the bar width, for example 140 of 200 when f is 0.7.
            canvas.drawBitmap(backgroundBitmap, null, quotaBounds, paint);
            RtlLayout.setMirroredRect(quotaBounds, 0, (int) (f * (float) quotaBounds.width()));
            canvas.drawBitmap(quotaBitmap, null, quotaBounds, paint);
        }
    }

    @Override
    public final boolean onNotification(Notification notification) {
        if (notification.getType() == NotificationType.NTF_QUOTA_CHANGED) {
            post(new FreeDiskSpaceRefreshRunnable(this));
        }
        return false;
    }

    @Override
    protected final void onAttachedToWindow() {
        // This pairs with the removal in onDetachedFromWindow, so quota notifications reach the
        // view only while it is attached.
        NotificationCenter.getInstance().addListener(NotificationType.NTF_QUOTA_CHANGED, this);
        super.onAttachedToWindow();
    }

    @Override
    protected final void onDetachedFromWindow() {
        NotificationCenter.getInstance().removeListener(NotificationType.NTF_QUOTA_CHANGED, this);
        super.onDetachedFromWindow();
    }
}

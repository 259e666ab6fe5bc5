/*
 * Shows a day and half-hour picker whose spinners are drawn by a local HTML page in a WebView, and
 * the page calls back into Java through the object registered as AndroidFunction. The page asks
 * getDays and getHours for its labels and reports the user's choice through setValue. Java pushes
 * values the other way through setSpinners2, which runs the page's setSpinners script. Showing the
 * dialog resets the spinners to the current half hour, and the Now, Go and Prime time buttons
 * build selectedTime before dismissing; callers read it with getSelectedTime. release sets webView
 * to null, so nothing that touches the web view can run after it.
 */
package com.lormeno.twintv.ui.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.format.Time;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.data.core.Settings2;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data2.model.Trigger;
import com.lormeno.twintv.data2.model.TriggerType;
import com.lormeno.twintv.ui.layout.DateFormatStyle;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.layout.RtlLayout;
import com.lormeno.twintv.ui.layout.TimeFormatter;
import com.lormeno.twintv.ui2.dialog.BasePopupDialog;

import java.util.StringTokenizer;

public final class DateTimePicker extends BasePopupDialog implements View.OnClickListener {
    /**
     * Static and stateless, so one client of each kind is shared by every picker.
     */
    static WebViewClient webViewClient = new DatePickerWebViewClient();
    static WebChromeClient webChromeClient = new DatePickerChromeClient();
    WebView webView;

    private DatePickerJSIntf jsInterface = new DatePickerJSIntf(this);

    /**
     * An index into the day list from getDays, whose entry 0 is today plus epg.days.offset.
     */
    int dayOffset = 0;
    // Index of the half-hour spinner entry (0 = 00:00, 1 = 00:30, ...)
    int halfHourSlot = 0;
    /**
     * -1 means the minute comes from the half-hour slot; any other value is used as the exact
     * minute.
     */
    int selectedMinute = -1;
    /**
     * Null until a selection is confirmed; any spinner change resets it.
     */
    Time selectedTime = null;

    public DateTimePicker(Context context) {
        super(context);

        setMenuName("TimeMenu");
        setButtonName("Dayspinner");

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.d_datetime_picker);

        findViewById(R.id.d_datetime_picker);

        TextView txv = (TextView) findViewById(R.id.d_datetime_picker_now);
        txv.setOnClickListener(this);
        txv.setText(Application.getString(TextKey.dateTimeNow));
        txv = (TextView) findViewById(R.id.d_datetime_picker_cancel);
        txv.setOnClickListener(this);
        txv.setText(Application.getString(TextKey.genCancel));
        txv = (TextView) findViewById(R.id.d_datetime_picker_go);
        txv.setOnClickListener(this);
        txv.setText(Application.getString(TextKey.genGo));
        txv = (TextView) findViewById(R.id.d_datetime_picker_primetime);
        txv.setOnClickListener(this);
        txv.setText(Application.getString(TextKey.dateTimePrimeTime));

        webView = (WebView) findViewById(R.id.d_datetime_picker_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        // Registered before the page loads, so the page's script can call it as soon as it runs.
        webView.addJavascriptInterface(jsInterface, "AndroidFunction");
        webView.loadUrl("file:///android_asset/html/index.html");
        webView.setBackgroundColor(Color.BLACK);

        setCanceledOnTouchOutside(true);
    }

    public final void showAt(View v) {
        if (DisplayUtils.isLargeScreen()) {
            Rect r = new Rect();
            v.getGlobalVisibleRect(r);

            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            lp.gravity = Gravity.TOP | RtlLayout.getStartGravity();
            // Centres a window of width startover_width under the anchor, as in
            // ChannelMenu.showAt.
            lp.x = (int) (r.left + (r.right - r.left) / 2 - this.getContext().getResources().getDimension(R.dimen.startover_width) / 2);
            lp.y = r.bottom;
            this.getWindow().setAttributes(lp);
        } else {
            getWindow().setGravity(Gravity.BOTTOM);
        }

        if (!DisplayUtils.isLargeScreen()) {
            this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        show();
        // Runs after show and resets the spinners to the current day and half hour, clearing any
        // earlier choice. For example, at 14:45 the slot is 29.
        logClose(false);
    }

    public final void release() {
        findViewById(R.id.d_datetime_picker_now).setOnClickListener(null);
        findViewById(R.id.d_datetime_picker_cancel).setOnClickListener(null);
        findViewById(R.id.d_datetime_picker_go).setOnClickListener(null);
        findViewById(R.id.d_datetime_picker_primetime).setOnClickListener(null);
        // Scripting, both clients and the interface name are detached before the view is paused
        // and destroyed.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.addJavascriptInterface(null, "AndroidFunction");
        webView.pauseTimers();
        // WebView.onPause() is looked up reflectively
        try {
            WebView.class.getMethod("onPause").invoke(webView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Dropping the interface reference as well leaves the picker holding nothing the page can
        // reach.
        jsInterface = null;
        // Timers are shared by every web view in the process, so they are running again once this one goes
        webView.resumeTimers();
        webView.destroy();
        webView = null;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.d_datetime_picker_cancel:
                setLastAction(new Trigger(TriggerType.ui, "Cancelbutton"));
                this.dismiss();
                break;
            case R.id.d_datetime_picker_go:
                setLastAction(new Trigger(TriggerType.ui, "Gobutton"));
                confirmSelection();
                break;
            case R.id.d_datetime_picker_now:
                // Loads the current day, slot and exact minute, so Now confirms the present minute
                // rather than the start of the half hour.
                logClose(true);
                setLastAction(new Trigger(TriggerType.ui, "Nowbutton"));
                confirmSelection();
                break;
            case R.id.d_datetime_picker_primetime:
                // The day index follows the same rule as logClose: Math.abs(offset) is today's
                // position. With an offset of -1, today is index 1, and after 20:00 index 2 is
                // chosen.
                int primetimeOffset = Integer.parseInt(Settings2.getConfigValue("epg.days.offset", "0"));
                Time now = new Time();
                now.setToNow();
                int hour = now.hour;
                // Slot 40 is 20:00; once past it, prime time of the next day is chosen
                if (hour < 20) {
                    setSpinners2(Math.abs(primetimeOffset), 40, -1);
                } else {
                    setSpinners2(Math.abs(primetimeOffset) + 1, 40, -1);
                }
                setLastAction(new Trigger(TriggerType.ui, "PrimeTimebutton"));
                confirmSelection();
                break;
        }
    }

    private void confirmSelection() {
        // Turns the stored index and slot into a time. For example, with an offset of -1,
        // dayOffset 1, slot 41 and no minute, this gives today plus -1 + 1 days at 20:30.
        int offset = Integer.parseInt(Settings2.getConfigValue("epg.days.offset", "0"));
        selectedTime = new Time();
        selectedTime.setToNow();
        selectedTime.hour = halfHourSlot / 2;
        if (selectedMinute != -1) {
            selectedTime.minute = selectedMinute;
        } else {
            selectedTime.minute = (halfHourSlot % 2) * 30;
        }
        selectedTime.monthDay += offset + dayOffset;
        // normalize carries overflow into the month and year, so day 32 becomes the first of the
        // next month, with the date recomputed while ignoring the DST flag.
        selectedTime.normalize(true);
        this.dismiss();
    }

    private void logClose(boolean now) {
        int offset = Integer.parseInt(Settings2.getConfigValue("epg.days.offset", "0"));
        Time selected = new Time();
        selected.setToNow();
        // Two slots per hour, plus one for the second half, so 14:45 gives 28 + 1 = 29.
        int halfHour = 2 * selected.hour;
        if (selected.minute >= 30) {
            halfHour++;
        }
        if (now) {
            setSpinners2(Math.abs(offset), halfHour, selected.minute);
        } else {
            setSpinners2(Math.abs(offset), halfHour, -1);
        }
    }

    private void setSpinners2(int day, int slot, int minute) {
        dayOffset = day;
        halfHourSlot = slot;
        selectedMinute = minute;
        selectedTime = null;
        // Java fields are set first; the page only shows the new day and slot once the script
        // runs.
        webView.loadUrl("javascript:setSpinners(" + day + "," + slot + ")");
    }

    public final Time getSelectedTime() {
        return selectedTime;
    }

    public static class DatePickerJSIntf {
        final DateTimePicker picker;

        public DatePickerJSIntf(DateTimePicker picker) {
            this.picker = picker;
        }

        @JavascriptInterface
        public void setValue(String value) {
            // The value is "day slot", for example "2 17", which means index 2 at 08:30. A missing
            // token or a non-numeric one throws.
            StringTokenizer st = new StringTokenizer(value, " ");
            picker.dayOffset = Integer.parseInt(st.nextToken());
            picker.halfHourSlot = Integer.parseInt(st.nextToken());
            picker.selectedTime = null;
        }

        @JavascriptInterface
        public String getDays() {
            // Returns a JSON array of days labels. The first label is today plus the offset, and
            // the entry whose position plus offset is 0 reads TODAY. With an offset of -1 and 8
            // days, the list starts yesterday and its second label is TODAY.
            int offset = Integer.parseInt(Settings2.getConfigValue("epg.days.offset", "0"));
            int days = Integer.parseInt(Settings2.getConfigValue("epg.days", "8"));
            StringBuilder formatted = new StringBuilder("[");
            Time time = new Time();
            time.setToNow();
            time.monthDay += offset;
            for (int i = 0; i < days; ++i) {
                // Normalizing before each label lets the days roll over month and year ends.
                time.normalize(true);
                if (i > 0) formatted.append(",");
                if (i + offset == 0) {
                    formatted.append("\"" + Application.getString(TextKey.dateTimeToday).toUpperCase() + "\"");
                } else {
                    formatted.append("\"" + TimeFormatter.format(time, DateFormatStyle.fShortDay).toUpperCase() + "\"");
                }
                ++time.monthDay;
            }
            return formatted.append("]").toString();
        }

        @JavascriptInterface
        public String getHours() {
            // Returns 48 labels, "00:00" through "23:30", so a label's position equals its
            // half-hour slot.
            StringBuilder formatted = new StringBuilder("[");
            for (int i = 0; i < 24; ++i) {
                if (i > 0) formatted.append(",");
                formatted.append("\"" + (i < 10 ? "0" : "") + i + ":00" + "\"");
                formatted.append(",");
                formatted.append("\"" + (i < 10 ? "0" : "") + i + ":30" + "\"");
            }
            return formatted.append("]").toString();
        }
    }
}

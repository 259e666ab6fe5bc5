/*
 * Shows the details of one asset as styled text and loads those details in the background. Both
 * bind overloads run the inherited binding, then set the position from the navigation cursor and
 * queue a DetailedAssetLoadTask in slot 0 of asyncTasks through the shared TaskQueue.
 * startAsyncLoad runs a separate DetailedAssetDetailsTask on a pool. showLoading and showDetails
 * each build their text from SpannableStrings with their own appearance spans and then concatenate
 * them. getDetailIcons extends the inherited icon list with a bought icon depending on the first
 * licensing handler's entitlement result.
 */
package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.application2.CatalogLevel;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data2.async.TaskQueue;
import com.lormeno.twintv.data2.contract.EntitlementResult;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui.views.components.ZWTextAppearanceSpan;

import java.util.List;

public class DetailedAssetView extends DetailedItemView {

    Asset getAsset () {
        // The cast throws ClassCastException if the bound item is not an Asset, so this view must
        // only be bound to assets.
        return (Asset)getItem ();
    }

    // Shows the title followed by a loading message in the info text
    void showLoading (String title) {
        // If the layout has no item_info view this returns null and nothing is shown; the view is
        // looked up on every call.
        TextView infoView = (TextView)findViewById (R.id.item_info);
        if (infoView != null) {
            // The title is wrapped in two line breaks on each side, so the loading message starts
            // two lines below it. The title style covers those line breaks too.
            SpannableString titleText = new SpannableString ("\n\n" + title + "\n\n");
            SpannableString loadingText = new SpannableString (Application.getString (TextKey.genLoading));
            titleText.setSpan (new ZWTextAppearanceSpan (getContext (), R.style.view_detail_title), 0, titleText.length (),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            loadingText.setSpan (new ZWTextAppearanceSpan (getContext (), R.style.s16_normal_white), 0, loadingText.length (),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // TextUtils.concat keeps the spans of each part, so title and loading message keep
            // their separate styles.
            infoView.setText (TextUtils.concat (titleText, loadingText));
        }
    }

    // Parts shorter than two characters are left out
    void showDetails (String title, String info, String description, String actors, String directors) {
        if (detailsTextView != null) {
            String actorsLabel = Application.getString (TextKey.detailActors);
            String directorsLabel = Application.getString (TextKey.detailDirectors);
            // A part is shown only when it has at least two characters. For example, info "A" is
            // dropped while "AB" is kept, and null or empty strings are dropped too. The title is
            // not checked and is always included.
            boolean hasInfo = info != null && info.length () > 1;
            boolean hasDescription = description != null && description.length () > 1;
            boolean hasActors = actors != null && actors.length () > 1;
            boolean hasDirectors = directors != null && directors.length () > 1;
            SpannableString titleText = new SpannableString (title + "\n\n");
            SpannableString infoText = new SpannableString (hasInfo ? info + "\n\n" : "");
            SpannableString descriptionText = new SpannableString (hasDescription ? description + "\n\n" : "");
            // Labels are only added when their list is present. They are uppercased with the
            // default locale and end with a single line break, so the names sit directly below
            // them.
            SpannableString actorsLabelText = new SpannableString (hasActors ? actorsLabel.toUpperCase () + "\n" : "");
            SpannableString actorsText = new SpannableString (hasActors ? actors + " \n\n" : "");
            SpannableString directorsLabelText = new SpannableString (hasDirectors ? directorsLabel.toUpperCase () + "\n" : "");
            // Directors come last, so they get a trailing space but no closing line breaks.
            SpannableString directorsText = new SpannableString (hasDirectors ? directors + " " : "");
            // Each part gets its own span over its full length: the title uses the title style,
            // the labels bold, and everything else normal text.
            titleText.setSpan (new ZWTextAppearanceSpan (getContext (), R.style.view_detail_title), 0, titleText.length (),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            infoText.setSpan (new ZWTextAppearanceSpan (getContext (), R.style.s16_normal_white), 0, infoText.length (),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            descriptionText.setSpan (new ZWTextAppearanceSpan (getContext (), R.style.s16_normal_white), 0,
                    descriptionText.length (), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            actorsLabelText.setSpan (new ZWTextAppearanceSpan (getContext (), R.style.s16_bold_white), 0,
                    actorsLabelText.length (), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            actorsText.setSpan (new ZWTextAppearanceSpan (getContext (), R.style.s16_normal_white), 0, actorsText.length (),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            directorsLabelText.setSpan (new ZWTextAppearanceSpan (getContext (), R.style.s16_bold_white), 0,
                    directorsLabelText.length (), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            directorsText.setSpan (new ZWTextAppearanceSpan (getContext (), R.style.s16_normal_white), 0,
                    directorsText.length (), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            detailsTextView.setText (TextUtils.concat (titleText, infoText, descriptionText, actorsLabelText, actorsText,
                    directorsLabelText, directorsText));
        }
    }

    public DetailedAssetView (Context context, AttributeSet attrs) {
        super (context, attrs);
    }

    @Override
    public final void bind (NavigationCursor cursor, Entity entity) {
        super.bind (cursor, entity);
        // The index is shifted to 1-based. For example, the first of 12 children gives position 1
        // of 12. The count comes from loading the current node's children.
        setPosition (cursor.getCurrentIndex () + 1, cursor.getCurrentNode ().loadChildren ().size ());
        subscribeAsset (entity);
    }
    
    @Override
    public final void bind (NavigationCursor cursor, Entity entity, CatalogLevel catalogLevel) {
        super.bind (cursor, entity, catalogLevel);
        setPosition (cursor.getCurrentIndex () + 1, cursor.getCurrentNode ().loadChildren ().size ());
        // Both bind overloads end the same way: they set the position and then subscribe to the
        // asset load.
        subscribeAsset (entity);
    }
    
    private void subscribeAsset(Entity entity) {
        // Slot 0 of asyncTasks now refers to this task, replacing any task that was there.
        asyncTasks[0] = new DetailedAssetLoadTask (this, entity);
        // The task is queued with a null second argument; the slot lets the base class keep track
        // of it.
        TaskQueue.getInstance ().enqueue (asyncTasks[0], null);
    }
    
    @Override
    protected final void startAsyncLoad() {
        // The details task gets an empty argument array and receives this view as its target.
        new DetailedAssetDetailsTask (this).executeOnPool (new String[0]);
    }
    
    @Override
    public final List<Drawable> getDetailIcons () {
        final List<Drawable> result = super.getDetailIcons ();
        // Only the first registered licensing handler is consulted, and the bound item is cast to
        // Asset for it.
        final EntitlementResult entitled = HandlerRegistry.getInstance ().getLicensingHandlers()[0].isEntitled ((Asset)getItem ());
        // Both ok and geoBlocked add the icon; every other result leaves the inherited list
        // unchanged.
        if (entitled == EntitlementResult.ok || entitled == EntitlementResult.geoBlocked) {
            // if entitled: display bought icon
            result.add (AndroidUtilities.getContext ().getResources ()
                    .getDrawable (R.drawable.icon_info_video_bought));
        }
        return result;
    }
}

/*
 * Fills a SnapshotView layout with one event's title, price, place, time, category and cover over
 * the category colour. It then calls the inherited takeSnapshot once the content is ready. With a
 * cover URL the capture happens after Picasso reports back, not before takeSnapshotOf returns.
 */
package com.elvetor.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elvetor.R;
import com.elvetor.data.model.Event;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class EventSnapshotView extends SnapshotView {

    @Bind(R.id.priceTxt)
    TextView priceText;
    @Bind(R.id.nameTxt)
    TextView nameText;
    @Bind(R.id.categoryTxt)
    TextView categoryText;
    @Bind(R.id.backgroundImg)
    ImageView backgroundImage;
    @Bind(R.id.placeTxt)
    TextView placeText;
    @Bind(R.id.timeTxt)
    TextView timeText;

    public EventSnapshotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    /**
     * Callers must not expect the snapshot to exist when this returns if the event has a cover
     * URL.
     */
    public void takeSnapshotOf(Event event) {
        Context context = getContext();

        nameText.setText(event.getTitle());
        Resources resources = context.getResources();
        String price = event.getPrice();
        // The price is parsed as a float, so a string that does not parse throws. A value of zero
        // or less hides the label.
        if (Float.parseFloat(price) > 0) {
            priceText.setVisibility(VISIBLE);
            priceText.setText(resources.getString(R.string.event_price_format, price));
        } else {
            priceText.setVisibility(GONE);
        }
        placeText.setText(event.getLocation().getAddress());
        timeText.setText(event.getStats().getAddedAt());
        categoryText.setText(event.getCategory().getCategoryName());

        // The category colour stays visible behind a missing or failed cover, so the capture still
        // has a background.
        int backgroundColor = event.getCategory().getColor(context);
        backgroundImage.setBackgroundColor(backgroundColor);
        if (!TextUtils.isEmpty(event.getCoverUrl())) {
            // takeSnapshot runs only after the cover load ends, or at once when there is no cover,
            // so the capture includes the cover; a cover that fails to load is left out.
            Picasso.with(context).load(event.getCoverUrl()).into(backgroundImage, new Callback() {
                @Override
                public void onSuccess() {
                    takeSnapshot();
                }

                @Override
                public void onError() {
                    takeSnapshot();
                }
            });
        } else {
            // Clears any earlier cover on this view so that it does not appear in the capture.
            backgroundImage.setImageDrawable(null);
            takeSnapshot();
        }
    }
}

/*
 * Shows one filter entry in the expandable list. The constructor finds the title, selector and
 * image views once and sends row clicks to the listener. bind refills those views for whichever
 * entry the recycled row now shows.
 */
package com.draretra.bonfire.android.recyclerview;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draretra.image.ImageLoader;
import com.draretra.bonfire.android.R;
import com.draretra.bonfire.effect.FilterEntry;

public class ChildItemViewHolder extends com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder {
    public interface Listener {
        public void onClick(FilterEntry item);
    }

    protected TextView titleView;
    protected View selectorView;
    protected ImageView imageView;
    protected FilterEntry item;
    protected Listener listener;

    public ChildItemViewHolder(View itemView, Listener listener) {
        super(itemView);
        this.listener = listener;
        titleView = (TextView) itemView.findViewById(android.R.id.text1);
        selectorView = itemView.findViewById(R.id.selector);
        imageView = (ImageView) itemView.findViewById(R.id.image);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The item field is read when the click happens, so the listener gets the entry
                // from the latest bind, or null if the row was never bound.
                ChildItemViewHolder.this.listener.onClick(item);
            }
        });
    }

    public void bind(FilterEntry item, boolean isSelected, ImageLoader imageLoader) {
        this.item = item;
        String title = item.title;
        titleView.setText(title);

        // The thumbnail path is the entry's imagePath under data/listview/, loaded again on every
        // bind.
        Bitmap bm = imageLoader.load("data/listview/"+item.imagePath);
        imageView.setImageBitmap(bm);

        if (isSelected) {
            selectorView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the selector's space, so the row layout does not
            // shift as the selection moves between rows.
            selectorView.setVisibility(View.INVISIBLE);
        }
    }
}

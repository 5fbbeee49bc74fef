/*
 * Lists the galleries on the launcher screen. A one-column RecyclerView shows one plain text row
 * per gallery, titled from GALLERY_TITLES. Tapping a row starts the class at the same index in
 * GALLERIES. The two arrays are matched only by index, so they must keep the same length and
 * order. The row count comes from GALLERIES alone.
 */
package com.mivorio.dev542273.app534712;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The launcher: lists the galleries by their titles and opens the tapped gallery's grid. Up from
 * every gallery screen returns here.
 */
public class MainActivity extends MivorioActivity {

    /**
     * Gallery screen classes in list order. A row's adapter position is its index here.
     */
    private static final Class<?>[] GALLERIES = {
            Gallery73882.class, Gallery73883.class, Gallery73884.class,
            Gallery73885.class, Gallery73886.class, Gallery73887.class,
            Gallery73888.class, Gallery73889.class, Gallery73890.class
    };

    /**
     * String resources for the row titles. Entry i names the gallery at GALLERIES[i].
     */
    private static final int[] GALLERY_TITLES = {
            R.string.Gallery73882_activity_title, R.string.Gallery73883_activity_title, R.string.Gallery73884_activity_title,
            R.string.Gallery73885_activity_title, R.string.Gallery73886_activity_title, R.string.Gallery73887_activity_title,
            R.string.Gallery73888_activity_title, R.string.Gallery73889_activity_title, R.string.Gallery73890_activity_title
    };

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.app_name);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Gallery List";
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_main);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // One column is the starting span count. In the landscape test the manager reaches two
        // columns from this value.
        recyclerView.setLayoutManager(new ColumnGridLayoutManager(this, 1));
        recyclerView.setAdapter(new GalleryAdapter());
    }

    private final class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.TitleHolder> {

        final class TitleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TitleHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not stored at bind time. A recycled
                // holder therefore opens whichever gallery it shows now.
                startActivity(new Intent(MainActivity.this, GALLERIES[getAdapterPosition()]));
            }
        }

        @Override
        public int getItemCount() {
            return GALLERIES.length;
        }

        @Override
        public TitleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The platform's one-line list item has a TextView as its root, which is why
            // onBindViewHolder casts itemView straight to TextView.
            return new TitleHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
        }

        @Override
        public void onBindViewHolder(TitleHolder holder, int position) {
            ((TextView) holder.itemView).setText(GALLERY_TITLES[position]);
        }
    }
}

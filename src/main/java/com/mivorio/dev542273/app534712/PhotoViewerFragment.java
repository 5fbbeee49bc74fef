package com.mivorio.dev542273.app534712;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a viewer: the photo with its title and caption, which can be shown or hidden.
 */
public class PhotoViewerFragment extends Fragment {

    private static final String ARG_ASSET_PATH = "assetPath";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTIONS_VISIBLE = "captionsVisible";

    private ImageCache imageCache;
    private View captionPanel;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption, boolean captionsVisible, ImageCache cache) {
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);

        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        fragment.imageCache = cache;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (imageCache == null) {
            // Restored by the pager after recreation, without the cache it was handed
            imageCache = ImageCache.getInstance(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.photo_page, container, false);
        Bundle args = getArguments();

        ((TextView) root.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        ((TextView) root.findViewById(R.id.caption)).setText(args.getString(ARG_CAPTION));
        captionPanel = root.findViewById(R.id.caption_panel);
        setCaptionsVisible(args.getBoolean(ARG_CAPTIONS_VISIBLE), false);

        ImageView photo = (ImageView) root.findViewById(R.id.photo);
        // The viewer builds the long-press menu (wallpaper, share)
        registerForContextMenu(photo);

        String assetPath = args.getString(ARG_ASSET_PATH);
        photo.setTag(assetPath);
        BitmapDrawable drawable = imageCache.loadDrawable(assetPath, new ImageLoadTask(photo, assetPath));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        captionPanel = null;
    }

    /**
     * Shows or hides the title and caption, fading them when animate is true. A page whose view is
     * not made yet takes the state when it is. The state is kept in the arguments, which outlive
     * a recreation.
     */
    public void setCaptionsVisible(boolean visible, boolean animate) {
        getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, visible);
        if (captionPanel != null) {
            float alpha = visible ? 1f : 0f;
            captionPanel.animate().cancel();
            if (animate) {
                captionPanel.animate().alpha(alpha);
            } else {
                captionPanel.setAlpha(alpha);
            }
        }
    }
}

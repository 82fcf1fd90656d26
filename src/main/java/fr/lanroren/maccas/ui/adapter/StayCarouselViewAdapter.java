/*
 * Feeds the stay detail carousel with the center photos of one Stay, one page per photo. The list
 * is read once in the constructor. Each bind builds an image URI from the photo's thumbnail file
 * name and hands the loading to Utils.loadImage.
 */
package fr.lanroren.maccas.ui.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fr.lanroren.maccas.R;
import fr.lanroren.maccas.model.Stay;
import fr.lanroren.maccas.model.StayPhotoCenter;
import fr.lanroren.maccas.util.Utils;

import java.util.List;

/**
 * Shows the photos of the stay's center, one per page of the detail carousel.
 */
public class StayCarouselViewAdapter extends RecyclerView.Adapter<StayCarouselViewAdapter.StayPhotoViewHolder> {

    private static final String TAG = "StayCarouselViewAdapter";

    private List<StayPhotoCenter> stayPhotoCenters;

    public StayCarouselViewAdapter(Stay stay) {
        // Never null: Stay returns an empty list when it has no photos.
        this.stayPhotoCenters = stay.getThumbnailList();
    }

    @NonNull
    @Override
    public StayPhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_item_stay_carousel, parent, false);
        return new StayPhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StayPhotoViewHolder holder, int position) {
        // position is always below getItemCount, which is the list size, so get stays in range.
        StayPhotoCenter stayPhotoCenter = stayPhotoCenters.get(position);

        // Same media path as the stay thumbnails.
        Uri uri = Uri.parse(String.format("https://media-host.example/media/sejour/%s", stayPhotoCenter.getThumbnail()));
        // The image view's own context is used for loading, so the adapter stores no context.
        Utils.loadImage(holder.photo.getContext(), holder.photo, uri);
    }

    @Override
    public int getItemCount() {
        // An empty photo list gives a carousel with no pages.
        return stayPhotoCenters.size();
    }

    public class StayPhotoViewHolder extends RecyclerView.ViewHolder {

        private ImageView photo;

        public StayPhotoViewHolder(@NonNull View itemView) {
            super(itemView);

            // The item layout must contain this image view id.
            photo = itemView.findViewById(R.id.list_item_stay_carousel_photo);
        }
    }

}

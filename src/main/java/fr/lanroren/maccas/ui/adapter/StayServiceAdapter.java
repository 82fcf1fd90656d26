/*
 * Shows one icon per stay service, resolving each icon by its drawable name when the row is bound.
 * The row layout is fixed when the adapter is built.
 */
package fr.lanroren.maccas.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fr.lanroren.maccas.R;
import fr.lanroren.maccas.model.StayService;

import java.util.List;

public class StayServiceAdapter extends RecyclerView.Adapter<StayServiceAdapter.StayServiceViewHolder> {

    private static final String TAG = "StayServiceAdapter";

    private List<StayService> stayServices;
    private Context context;

    private int layout;

    public StayServiceAdapter(Context context, List<StayService> stayServices) {
        this.context = context;
        this.stayServices = stayServices;
        layout = R.layout.list_item_stay_service;
    }

    @NonNull
    @Override
    public StayServiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                layout, parent, false);
        return new StayServiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StayServiceViewHolder holder, int position) {

        StayService stayService = stayServices.get(position);
        // Runs on every bind, before the icon name is read below.
        stayService.setIconName();

        String name = stayService.getIconName();

        // With no name, the icon is left unchanged, so a recycled holder keeps the icon of its
        // previous item.
        if (name != null) {
            // getIdentifier looks the name up among the app's drawable resources at runtime, so
            // the name must match a drawable's resource name.
            int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            holder.icon.setImageResource(id);
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return stayServices != null ? stayServices.size() : 0;
    }

    public class StayServiceViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;

        public StayServiceViewHolder(@NonNull View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.list_item_stay_service_icon);

        }
    }

}

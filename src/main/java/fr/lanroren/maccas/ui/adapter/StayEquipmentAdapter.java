/*
 * Shows one icon per stay equipment by turning each equipment's icon name into a drawable resource
 * id of this app's package at bind time. The context passed to the constructor is used for the
 * resource lookup, and the item layout is fixed.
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
import fr.lanroren.maccas.model.StayEquipment;

import java.util.List;

/**
 * Shows one icon per stay equipment, resolving the drawable by name.
 */
public class StayEquipmentAdapter extends RecyclerView.Adapter<StayEquipmentAdapter.StayEquipmentViewHolder> {

    private static final String TAG = "StayEquipmentAdapter";

    private List<StayEquipment> stayEquipments;
    private Context context;

    private int layout;

    public StayEquipmentAdapter(Context context, List<StayEquipment> stayEquipments) {
        this.context = context;
        this.stayEquipments = stayEquipments;
        layout = R.layout.list_item_stay_equipment;
    }

    @NonNull
    @Override
    public StayEquipmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                layout, parent, false);
        return new StayEquipmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StayEquipmentViewHolder holder, int position) {

        StayEquipment stayEquipment = stayEquipments.get(position);
        // The icon name is derived on the equipment at each bind before it is read.
        stayEquipment.setIconName();

        // A null name skips the lookup, so the holder keeps the icon it showed for any earlier
        // item.
        String name = stayEquipment.getIconName();

        if (name != null) {
            // getIdentifier returns 0 when no drawable has that name; the name must be a bare
            // resource name, without an extension or path.
            int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            holder.icon.setImageResource(id);
        }

    }

    @Override
    public int getItemCount() {
        // A null equipment list shows no icons.
        return stayEquipments != null ? stayEquipments.size() : 0;
    }

    public class StayEquipmentViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;

        public StayEquipmentViewHolder(@NonNull View itemView) {
            super(itemView);

            // The item layout must contain this icon id.
            icon = itemView.findViewById(R.id.list_item_stay_equipment_icon);

        }
    }

}

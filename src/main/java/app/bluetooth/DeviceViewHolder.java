/*
 * Looks up the name label, connect button and signal icon of one inflated devices_item row once,
 * so DeviceAdapter can fill them on each bind without searching the view tree again.
 */
package app.bluetooth;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalmedex.ezyisee.R;

/**
 * View holder for Bluetooth devices.
 */
public final class DeviceViewHolder extends RecyclerView.ViewHolder {
    public final TextView nameView;
    public final Button connectButton;
    public final ImageView signalIcon;


    public DeviceViewHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.deviceName);
        connectButton = itemView.findViewById(R.id.connect);
        signalIcon = itemView.findViewById(R.id.signalIcon); // Initialize signal icon
    }
}

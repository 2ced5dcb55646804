/*
 * Shows Bluetooth LE scan results in a list, each row giving the device name, its MAC address and
 * a fixed device icon. The results list is handed to ArrayAdapter, which provides the count and
 * the item lookup, so getView only binds the chosen result.
 */
package com.quavibex.agripreven.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.polidea.rxandroidble2.scan.ScanResult;
import com.quavibex.agripreven.R;

import java.util.List;

public class DeviceAdapter extends ArrayAdapter<ScanResult> {

    public static final short RSSI_UNKNOWN = 0;

    private final Context context;

    public DeviceAdapter(Context context, List<ScanResult> scanResults) {
        super(context, R.layout.item_with_details, scanResults);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ScanResult result = getItem(position);

        // The row layout is inflated only when no row is offered for reuse; otherwise the offered
        // row is refilled.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(
                    R.layout.item_with_details,
                    parent,
                    false
            );
        }

        ImageView imageView = (ImageView) convertView.findViewById(R.id.item_image);
        TextView itemName = (TextView) convertView.findViewById(R.id.item_name);
        TextView itemDetails = (TextView) convertView.findViewById(R.id.item_details);

        // The name may be null when a device advertises none, and TextView shows a null text as
        // empty.
        itemName.setText(result.getBleDevice().getName());
        itemDetails.setText(result.getBleDevice().getMacAddress());
        imageView.setImageResource(R.drawable.ic_device_miband);

        return convertView;
    }
}

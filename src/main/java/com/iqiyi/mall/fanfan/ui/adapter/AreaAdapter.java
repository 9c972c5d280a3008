package com.iqiyi.mall.fanfan.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.passportsdk.config.PAreas;
import com.iqiyi.passportsdk.config.PCountry;

import java.util.List;

/**
 * The area list of the area picker: each group's title (its key), then its areas, each as
 * "name +code"; tapping an area hands its name and code to the listener. The groups are read from
 * the list as it is when the adapter is told it changed.
 */
public class AreaAdapter extends RecyclerView.Adapter<AreaAdapter.AreaHolder> {

    private static final int TYPE_GROUP = 0;
    private static final int TYPE_AREA = 1;

    public interface OnAreaClickListener {
        void onAreaClick(String area, String areaCode);
    }

    private final Context context;
    private final List<PAreas> areas;
    private OnAreaClickListener listener;

    public AreaAdapter(Context context, List<PAreas> areas) {
        this.context = context;
        this.areas = areas;
    }

    public void setOnAreaClickListener(OnAreaClickListener listener) {
        this.listener = listener;
    }

    /** The group title (a String) or the area (a PCountry) at a position of the flat list. */
    private Object itemAt(int position) {
        for (PAreas group : areas) {
            if (position == 0) {
                return group.key;
            }
            int size = group.value == null ? 0 : group.value.size();
            if (position <= size) {
                return group.value.get(position - 1);
            }
            position -= size + 1;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (PAreas group : areas) {
            count += 1 + (group.value == null ? 0 : group.value.size());
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return itemAt(position) instanceof PCountry ? TYPE_AREA : TYPE_GROUP;
    }

    @Override
    public AreaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding / (viewType == TYPE_GROUP ? 2 : 1), padding, padding / (viewType == TYPE_GROUP ? 2 : 1));
        view.setTextColor(viewType == TYPE_GROUP ? 0xFF999999 : 0xFF222222);
        return new AreaHolder(view);
    }

    @Override
    public void onBindViewHolder(AreaHolder holder, int position) {
        Object item = itemAt(position);
        TextView view = (TextView) holder.itemView;
        if (item instanceof PCountry) {
            final PCountry area = (PCountry) item;
            view.setText(area.name + " +" + area.acode);
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAreaClick(area.name, area.acode);
                }
            });
        } else {
            view.setText(item == null ? "" : String.valueOf(item));
            view.setOnClickListener(null);
        }
    }

    static class AreaHolder extends RecyclerView.ViewHolder {
        AreaHolder(TextView view) {
            super(view);
        }
    }
}

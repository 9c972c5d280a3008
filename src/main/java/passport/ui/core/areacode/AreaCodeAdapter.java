/*
 * A RecyclerView adapter whose rows are bare TextViews built in code rather than inflated from a
 * layout. Each row's holder wraps that same TextView, and binding both fills its text and sets its
 * tap handler. The list can be replaced at any time through setData, and the activity passed to
 * the constructor is the one that receives the picked region and is finished.
 */
package passport.ui.core.areacode;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.passportsdk.bean.Region;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the area-code picker: a region's name and code. Picking a row returns the region
 * to the page that opened the picker (extra "region", RESULT_OK) and closes it.
 */
public class AreaCodeAdapter extends RecyclerView.Adapter<AreaCodeAdapter.RegionHolder> {
    private final Activity activity;
    /**
     * Starts empty, so getItemCount is 0 before setData, and it is never null afterwards.
     */
    private List<Region> regions = new ArrayList<>();

    public AreaCodeAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(List<Region> regions) {
        // A null list becomes an empty one; a non-null list is held as given and read by position
        // on every bind.
        this.regions = regions != null ? regions : new ArrayList<Region>();
        // Every row is rebound, since any position may now hold a different region.
        notifyDataSetChanged();
    }

    @Override
    public RegionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        // 12 dp in pixels for the current screen; at density 3 that is 36 px on each side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                parent.getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        // Full width, so the tap target spans the list's whole width and not just the text.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RegionHolder(row);
    }

    @Override
    public void onBindViewHolder(RegionHolder holder, int position) {
        final Region region = regions.get(position);
        // Two spaces separate the name from the code, so name "X" with code "44" reads "X  +44".
        holder.name.setText(region.regionName + "  +" + region.regionCode);
        // The handler is set again on every bind because holders are reused for other positions;
        // it captures this row's region.
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                result.putExtra("region", region);
                activity.setResult(Activity.RESULT_OK, result);
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return regions.size();
    }

    static class RegionHolder extends RecyclerView.ViewHolder {
        final TextView name;

        RegionHolder(TextView itemView) {
            super(itemView);
            name = itemView;
        }
    }
}

/*
 * Feeds the province column of CityPickerPopup from the shared Province.provinces list, using the
 * same row layout and holder as the city column.
 */
package account.editinfo.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.passportsdk.bean.Province;
import com.iqiyi.psdk.exui.R;

class ProvinceAdapter extends RecyclerView.Adapter<CityPickerPopup.PickerItemHolder> {

    final Activity activity;
    /**
     * Both lists are kept so ProvinceClickListener can redraw the city column along with this one.
     */
    final RecyclerView cityList;
    final RecyclerView provinceList;

    ProvinceAdapter(CityPickerPopup cityPickerPopup, Activity ctx, RecyclerView provinceList, RecyclerView cityList) {
        this.activity = ctx;
        this.provinceList = provinceList;
        this.cityList = cityList;
    }

    @Override
    public void onBindViewHolder(CityPickerPopup.PickerItemHolder holder, int index) {
        // The row's checked state follows the Province's selected flag, and the Province goes in
        // the tag for the click listener.
        Province p = Province.provinces.get(index);
        holder.radioButton.setChecked(p.selected);
        holder.radioButton.setText(p.name);
        holder.radioButton.setTag(p);
    }

    @Override
    public int getItemCount() {
        return Province.provinces.size();
    }

    @Override
    public CityPickerPopup.PickerItemHolder onCreateViewHolder(
            ViewGroup viewGroup, int viewType) {
        View resView = View.inflate(this.activity, R.layout.psdk_item_city, null);
        CityPickerPopup.PickerItemHolder holder = new CityPickerPopup.PickerItemHolder(resView);
        // The listener reads the Province from the tag at click time, so a recycled holder reports
        // the row it now shows.
        holder.radioButton.setOnClickListener(new ProvinceClickListener(this));
        return holder;
    }
}

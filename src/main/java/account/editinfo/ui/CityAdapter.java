/*
 * Feeds the city column of CityPickerPopup from the shared City.cities list, one radio button row
 * per city.
 */
package account.editinfo.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.passportsdk.bean.City;
import com.iqiyi.psdk.exui.R;

class CityAdapter extends RecyclerView.Adapter<CityPickerPopup.PickerItemHolder> {
    final Activity activity;
    final RecyclerView cityList;

    CityAdapter(CityPickerPopup cityPickerPopup, Activity ctx, RecyclerView cityList) {
        this.activity = ctx;
        this.cityList = cityList;
    }

    @Override
    public void onBindViewHolder(CityPickerPopup.PickerItemHolder holder, int index) {
        // The checked state mirrors the City's selected flag, and the City is stored as the tag so
        // CityClickListener can tell which city was tapped.
        City c = City.cities.get(index);
        holder.radioButton.setChecked(c.selected);
        holder.radioButton.setText(c.name);
        holder.radioButton.setTag(c);
    }

    @Override
    public int getItemCount() {
        return City.cities.size();
    }

    @Override
    public CityPickerPopup.PickerItemHolder onCreateViewHolder(
            ViewGroup viewGroup, int viewType) {
        View view = View.inflate(this.activity, R.layout.psdk_item_city, null);
        CityPickerPopup.PickerItemHolder holder = new CityPickerPopup.PickerItemHolder(view);
        // Each created holder gets its own listener, which reads the City from the tag at click
        // time, so recycled holders stay correct.
        holder.radioButton.setOnClickListener(new CityClickListener(this));
        return holder;
    }
}

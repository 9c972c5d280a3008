package account.editinfo.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.passportsdk.bean.Province;
import com.iqiyi.psdk.exui.R;

/**
 * Renders the static Province.provinces list, so every instance shows the same shared data.
 * Checked state comes from each province's selected flag.
 */
class ProvinceAdapter extends RecyclerView.Adapter<CityPickerPopup.PickerItemHolder> {

    final Activity activity;
    final RecyclerView cityList;
    final RecyclerView provinceList;

    /**
     * The popup argument is not kept.
     */
    ProvinceAdapter(CityPickerPopup cityPickerPopup, Activity ctx, RecyclerView rv1, RecyclerView rv2) {
        this.activity = ctx;
        this.provinceList = rv1;
        this.cityList = rv2;
    }

    @Override
    public void onBindViewHolder(CityPickerPopup.PickerItemHolder psdk_Item_CityHolder, int index) {
        Province p = Province.provinces.get(index);
        psdk_Item_CityHolder.radioButton.setChecked(p.selected);
        psdk_Item_CityHolder.radioButton.setText(p.name);
        psdk_Item_CityHolder.radioButton.setTag(p);
    }

    @Override
    public int getItemCount() {
        return Province.provinces.size();
    }

    @Override
    public CityPickerPopup.PickerItemHolder onCreateViewHolder(
            ViewGroup viewGroup, int i) {
        View resView = View.inflate(this.activity, R.layout.psdk_item_city, null);
        CityPickerPopup.PickerItemHolder psdk_Item_CityHolder = new CityPickerPopup.PickerItemHolder(resView);
        // One listener per holder. The tapped item is read from the view tag, so recycled holders
        // keep working without a new listener.
        psdk_Item_CityHolder.radioButton.setOnClickListener(new ProvinceClickListener(this));
        return psdk_Item_CityHolder;
    }
}

/*
 * Marks the tapped province as chosen, then redraws both lists: the province rows for the new
 * check marks, and the city rows so they rebind from City.cities after the change.
 */
package account.editinfo.ui;

import android.view.View;

import com.iqiyi.passportsdk.bean.Province;

class ProvinceClickListener implements View.OnClickListener {
    final ProvinceAdapter adapter;

    ProvinceClickListener(ProvinceAdapter provinceAdapter) {
        this.adapter = provinceAdapter;
    }

    public void onClick(View v) {
        Province.select((Province) v.getTag());
        this.adapter.provinceList.getAdapter().notifyDataSetChanged();
        this.adapter.cityList.getAdapter().notifyDataSetChanged();
    }
}

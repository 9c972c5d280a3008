/*
 * Marks the tapped city as chosen and redraws the whole city list so every row re-reads its
 * selected flag.
 */
package account.editinfo.ui;

import android.view.View;

import com.iqiyi.passportsdk.bean.City;

class CityClickListener implements View.OnClickListener {
    final CityAdapter adapter;

    CityClickListener(CityAdapter ca) {
        this.adapter = ca;
    }

    public void onClick(View v) {
        City.select((City) v.getTag());
        this.adapter.cityList.getAdapter().notifyDataSetChanged();
    }
}

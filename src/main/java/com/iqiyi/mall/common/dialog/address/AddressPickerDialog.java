/*
 * Lets the user pick a country, state and city on three linked wheels filled from an XML resource,
 * and passes the full, untruncated names to an OnAddressPickerListener on finish. initView loads
 * the data before binding views, because findViewById fills the wheels from it. Changing the
 * country refills states and cities, and changing the state refills cities. The wheels show
 * ellipsized copies, while onClick maps positions back to the full lists. The province and city
 * lists are reused fields, so each getProvinces or getCitys call overwrites what an earlier call
 * returned.
 */
package com.iqiyi.mall.common.dialog.address;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.aigestudio.wheelpicker.WheelPicker;
import com.iqiyi.mall.common.R;
import com.iqiyi.mall.common.base.BasePopUpDialog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AddressPickerDialog extends BasePopUpDialog implements View.OnClickListener{

    private LinearLayout mCloseLl;
    private LinearLayout mFinishLl;
    private WheelPicker mCountryPicker;
    private WheelPicker mProvincePicker;
    private WheelPicker mCityPicker;
    private List<CountryRegion> mCountyData;
    private List<String> mCountryList;
    private List<String> mProvinceList;
    private List<String> mCityList;
    public OnAddressPickerListener mOnAddressPickerListener;

    public AddressPickerDialog(Context context) {
        super(context);
    }

    /**
     * Builds a new display list in which names longer than five characters become their first five
     * plus "...", so "Argentina" becomes "Argen...". Because it is a copy, later changes to the
     * reused lists do not reach the wheel data.
     */
    private List<String> ellipsis(List<String> list){
        List<String> shortened = new ArrayList<>();
        for (String str : list){
            if (str.length() > 5) {
                str = str.substring(0, 5) + "...";
                shortened.add(str);
            } else {
                shortened.add(str);
            }
        }
        return shortened;
    }

    /**
     * Returns an empty list when the country index is out of range, the country has no states, or
     * provincePos is past the last state. A negative provincePos is treated as 0.
     */
    private List<String> getCitys(int countryPos, int provincePos){

        if(mCityList == null){
            mCityList = new ArrayList<>();
        }
        mCityList.clear();

        if(mCountyData != null && mCountyData.size() > countryPos) {
            List<State> states = mCountyData.get(countryPos).getStates();
            if(states != null && states.size() > 0 ){

                if(provincePos < states.size()){
                    if(provincePos < 0){
                        provincePos = 0;
                    }
                    List<City> citys = states.get(provincePos).getCitys();
                    if(citys != null && citys.size() > 0){
                        for(City city : citys){
                            mCityList.add(city.getName());
                        }
                    }
                }

            }
        }

        return mCityList;
    }

    /**
     * Built once and cached, so it relies on initCountryData having filled mCountyData before the
     * first call.
     */
    private List<String> getCountrys(){

        if(mCountryList == null){
            mCountryList = new ArrayList<>();
            for(CountryRegion countryRegion : mCountyData){
                mCountryList.add(countryRegion.getCountryName());
            }
        }

        return mCountryList;
    }

    /**
     * There is no bounds check, so position must be a valid country index. A country with null or
     * empty states, such as the appended other entry, yields an empty list.
     */
    private List<String> getProvinces(int position){
        if(mProvinceList == null){
            mProvinceList = new ArrayList<>();
        }
        mProvinceList.clear();
        List<State> states = mCountyData.get(position).getStates();
        if(states != null && states.size() > 0){
            for(State state : states){
                mProvinceList.add(state.getStateName());
            }
        }
        return mProvinceList;
    }

    /**
     * Parses only when no data is loaded yet. Any failure is printed and swallowed, leaving
     * mCountyData unchanged.
     */
    private void initCountryData(){
        try{
            if (mCountyData == null || mCountyData.size() == 0) {
                // try-with-resources closes the raw stream even if parsing throws.
                try (InputStream inputStream = mContext.getResources().openRawResource(R.raw.data_address)) {
                    Location location = AddressXMLParserUtil.parserFromXML(mContext, inputStream);
                    mCountyData = location.countrys;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void addListener() {
        mCloseLl.setOnClickListener(this);
        mFinishLl.setOnClickListener(this);

        mCountryPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int index) {
                // A country whose only state has an empty name has no real states. Its state wheel
                // is hidden and reset to 0 so that onClick resolves state 0, and its cities come
                // from that state.
                List<String> provinces = getProvinces(index);
                if (provinces.size() == 1 && TextUtils.isEmpty(provinces.get(0))) {
                    mProvincePicker.setVisibility(View.GONE);
                    mProvincePicker.setSelectedItemPosition(0);
                    List<String> citys = getCitys(index, 0);
                    if (citys != null && citys.size() > 0) {
                        mCityPicker.setSelectedItemPosition(0);
                    }
                } else {
                    mProvincePicker.setVisibility(View.VISIBLE);
                    mProvincePicker.setData(ellipsis(provinces));
                    mProvincePicker.setSelectedItemPosition(0);
                }
                // Both branches end with the cities of state 0 of the chosen country.
                mCityPicker.setData(ellipsis(getCitys(index, 0)));
            }
        });

        mProvincePicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int index) {
                // Uses the country wheel's current position, so the cities belong to the country
                // on display.
                mCityPicker.setData(ellipsis(getCitys(mCountryPicker.getCurrentItemPosition(), index)));
                mCityPicker.setSelectedItemPosition(0);
            }
        });

        mCityPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int index) {

            }
        });
    }

    protected void findViewById(View view) {
        mCloseLl = view.findViewById(R.id.ll_close);
        mFinishLl = view.findViewById(R.id.ll_finish);
        mCountryPicker = view.findViewById(R.id.country_picker);
        mCountryPicker.setData(ellipsis(getCountrys()));
        mCountryPicker.setCurved(true);
        mProvincePicker = view.findViewById(R.id.province_picker);
        mProvincePicker.setData(ellipsis(getProvinces(0)));
        // The state wheel starts at index 8 and the city wheel is filled from state 8 of country
        // 0, so the two match. If that country has 8 or fewer states, the city list is empty.
        mProvincePicker.setSelectedItemPosition(8);
        mProvincePicker.setCurved(true);
        mCityPicker = view.findViewById(R.id.city_picker);
        mCityPicker.setData(ellipsis(getCitys(0, 8)));
        mCityPicker.setCurved(true);
    }

    @Override
    public void initView(View view) {
        initCountryData();
        findViewById(view);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_close) {
            dismiss();
        } else if (v.getId() == R.id.ll_finish && mOnAddressPickerListener != null) {
            // Positions index the untruncated lists, and out-of-range state or city positions give
            // null instead of throwing. getCitys is called after getProvinces, so the reused lists
            // hold the current country's data.
            int countryPos = mCountryPicker.getCurrentItemPosition();
            int provincePos = mProvincePicker.getCurrentItemPosition();
            int cityPos = mCityPicker.getCurrentItemPosition();
            String country = getCountrys().get(countryPos);
            List<String> provinces = getProvinces(countryPos);
            String province = provinces != null && provincePos >= 0 && provincePos < provinces.size() ? provinces.get(provincePos) : null;
            List<String> citys = getCitys(countryPos,provincePos);
            String city = citys != null && cityPos >= 0 && cityPos < citys.size() ? citys.get(cityPos) : null;
            mOnAddressPickerListener.onAddressSelected(country, province, city);
        }
    }

    @Override
    public int providerLayoutId() {
        return R.layout.dialog_address_picker;
    }

    public void setOnAddressPickerListener(OnAddressPickerListener onAddressPickerListener) {
        this.mOnAddressPickerListener = onAddressPickerListener;
    }

    public interface OnAddressPickerListener{
        void onAddressSelected(String country, String province, String city);
    }
}

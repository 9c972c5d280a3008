/*
 * Full-screen popup with a province list beside a city list, which reports the user's choice.
 * Selection state lives in the static Province and City classes: the adapters bind from it and the
 * click listeners update it, so the popup holds no choice of its own. Confirm runs the caller's
 * listener and then the fragment's callback, while cancel and taps on root_layout close the popup.
 */
package account.editinfo.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.passportsdk.bean.City;
import com.iqiyi.passportsdk.bean.Province;
import com.iqiyi.psdk.exui.R;
import com.iqiyi.pui.base.BasePageFragment;

public class CityPickerPopup extends PopupWindow {

    /**
     * Row holder shared by ProvinceAdapter and CityAdapter; both use the same item layout and its
     * tv_city radio button.
     */
    public static class PickerItemHolder extends RecyclerView.ViewHolder {
        public RadioButton radioButton;

        public PickerItemHolder(View itemView) {
            super(itemView);
            radioButton = itemView.findViewById(R.id.tv_city);
        }
    }


    /**
     * Set only when the hosting fragment implements CityPickerCallback; otherwise results go out
     * only through the confirm listener.
     */
    private CityPickerCallback callback;

    public interface CityPickerCallback {
        void onResult(boolean ok);
    }

    public CityPickerPopup(Activity ctx, BasePageFragment fragment, View.OnClickListener confirmListener) {
        // MATCH_PARENT width and height make the popup cover the window, so root_layout
        // receives taps around the content.
        super(ctx.getLayoutInflater().inflate(R.layout.psdk_city_popup, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        if (fragment instanceof CityPickerCallback) {
            this.callback = (CityPickerCallback) fragment;
        }
        TextView cancel = getContentView().findViewById(R.id.tv_cancel);
        TextView ok = getContentView().findViewById(R.id.tv_sexy_ok);
        RecyclerView provinceList = getContentView().findViewById(R.id.rv_prov);
        RecyclerView cityList = getContentView().findViewById(R.id.rv_city);
        provinceList.setLayoutManager(new LinearLayoutManager(ctx));
        provinceList.setAdapter(new ProvinceAdapter(this, ctx, provinceList, cityList));
        // Leaves the selected entry one row below the top. A selected position of 5 scrolls to 4,
        // and any position below 1 scrolls to 0.
        provinceList.scrollToPosition(Math.max(0, Province.getSelectedPosition() - 1));
        cityList.setLayoutManager(new LinearLayoutManager(ctx));
        cityList.setAdapter(new CityAdapter(this, ctx, cityList));
        cityList.scrollToPosition(Math.max(0, City.getSelectedPosition() - 1));

        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
                if (CityPickerPopup.this.callback != null) {
                    CityPickerPopup.this.callback.onResult(false);
                }
            }
        });

        // Confirm does not call dismiss, so the popup stays open unless the listener or the
        // callback closes it.
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (confirmListener != null) {
                    confirmListener.onClick(view);
                }
                if (CityPickerPopup.this.callback != null) {
                    CityPickerPopup.this.callback.onResult(true);
                }
            }
        });
        // A tap that reaches root_layout closes the popup without calling onResult, while cancel
        // reports false.
        getContentView().findViewById(R.id.root_layout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}

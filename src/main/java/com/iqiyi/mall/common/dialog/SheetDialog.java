/*
 * Shows a pop-up list of text rows under an optional title, with its own cancel row that dismisses
 * the dialog. The Builder creates the dialog and forwards the title, rows and listener to it.
 * setButtons hands the rows to a SheetDialogAdapter inside a vertical RecyclerView and turns the
 * adapter's position-only clicks into OnItemClickListener calls that also carry the dialog. The
 * Builder calls setTitle and setButtons straight after construction, so the views looked up in
 * initView must already be bound by then.
 */
package com.iqiyi.mall.common.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.mall.common.R;
import com.iqiyi.mall.common.base.BasePopUpDialog;

import java.util.ArrayList;
import java.util.List;

public class SheetDialog extends BasePopUpDialog implements View.OnClickListener{

    private TextView mTitleTv;
    private TextView mCancelTv;
    private RecyclerView mRecycleView;
    private SheetDialogAdapter mAdapter;
    private OnItemClickListener mListener;

    SheetDialog(Context context) {
        super(context);
    }

    /**
     * An empty or null title is ignored, so the title view keeps whatever visibility the layout
     * gives it.
     */
    private void setTitle(String title){
        if (TextUtils.isEmpty(title)) {
            return;
        }
        mTitleTv.setVisibility(View.VISIBLE);
        mTitleTv.setText(title);
    }

    @Override
    public void addListener() {
        mCancelTv.setOnClickListener(this);
    }

    @Override
    public void initView(View view) {
        mTitleTv = view.findViewById(R.id.tv_title);
        mCancelTv = view.findViewById(R.id.tv_cancel);
        mRecycleView = view.findViewById(R.id.recyclerView);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            dismiss();
        }
    }

    @Override
    public int providerLayoutId() {
        return R.layout.dialog_sheet;
    }

    /**
     * Expects a non-empty list, because the last element is read first; the Builder drops null and
     * empty lists before calling. An existing adapter is kept, so only the first list passed in
     * becomes its data.
     */
    public void setButtons(List<String> data) {

        // A trailing entry equal to the cancel text is left out of a copy of the caller's list,
        // because the dialog already shows its own cancel row.
        if (data.get(data.size() - 1).equals(mContext.getString(R.string.cancel))) {
            data = new ArrayList<>(data.subList(0, data.size() - 1));
        }
        if (mAdapter == null) {
            mAdapter = new SheetDialogAdapter(data);
        }
        // The bridge is set again on each call. A tap on row 1 reaches mListener as onClick(this,
        // 1); with no listener set, the tap does nothing and the dialog stays open.
        mAdapter.setOnItemClickListener(new SheetDialogAdapter.OnItemClickListener() {
            @Override
            public void onClick(int poi) {
                if (mListener != null) {
                    mListener.onClick(SheetDialog.this, poi);
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycleView.setLayoutManager(layoutManager);
        mRecycleView.setAdapter(mAdapter);

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public static class Builder {

        SheetDialog sheetDialog;

        public Builder(Context context) {
            sheetDialog = new SheetDialog(context);
        }

        public Builder addOnItemClickListener(OnItemClickListener listener) {
            sheetDialog.setOnItemClickListener(listener);
            return this;
        }

        public SheetDialog build() {
            return sheetDialog;
        }

        public Builder setButtons(List<String> data) {
            if (data != null && data.size() > 0) {
                sheetDialog.setButtons(data);
            }
            return this;
        }

        public Builder setTitle(String title) {

            sheetDialog.setTitle(title);
            return this;
        }
    }

    public interface OnItemClickListener{
        void onClick(SheetDialog sheetDialog, int position);
    }

}

/*
 * Binds a list of strings to single-text-view rows for SheetDialog and reports a tapped row's
 * index through its own OnItemClickListener.
 */
package com.iqiyi.mall.common.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.mall.common.R;
import com.iqiyi.mall.common.base.adapter.RecyclerBaseAdapter;

import java.util.List;

public class SheetDialogAdapter extends RecyclerBaseAdapter<String, SheetDialogAdapter.MyViewHolder>{

    private OnItemClickListener mListener;

    SheetDialogAdapter(List<String> data) {
        super(data);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.dialog_sheet_item;
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.mListener = listener;
    }

    @Override
    public MyViewHolder generateViewHolder(View v, int viewType) {
        return new MyViewHolder(v);
    }

    @Override
    public void operatorViewHolder(MyViewHolder holder, int position) {
        // Each bind sets a fresh click listener that captures the position passed in, so the
        // reported index is the one the row had when it was last bound. The listener field is read
        // at tap time, so setting it after binding still takes effect.
        holder.tvItem.setText(mData.get(position));
        holder.tvItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(position);
                }
            }
        });
    }

    // ViewHolder 类
    class MyViewHolder extends RecyclerView.ViewHolder{
        // 存放 RecyclerView item 布局里面的控件
        public TextView tvItem;

        MyViewHolder(View itemView) {
            super(itemView);
            tvItem = itemView.findViewById(R.id.tv_item);
        }
    }

    public interface OnItemClickListener {
        void onClick(int poi);
    }
}

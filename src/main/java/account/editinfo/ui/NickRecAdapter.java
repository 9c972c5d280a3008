/*
 * Shows a list of suggested nicknames in RecyclerView rows, each a TextView with one item's
 * nickname. A tap passes that NickRecommend to the listener set by setItemClickListener; nothing
 * happens if none is set. The list is kept by reference, so changes to it must be followed by an
 * adapter notification.
 */
package account.editinfo.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.passportsdk.bean.NickRecommend;
import com.iqiyi.psdk.exui.R;

import java.util.List;

public class NickRecAdapter extends RecyclerView.Adapter<NickRecAdapter.NickViewHolder> {
    interface ItemClickListener {
        /**
         * 推荐昵称栏的某一项被点击
         * @param item 点击项
         */
        void onItemClick(NickRecommend item);
    }

    private Context context;
    private List<NickRecommend> items;
    private ItemClickListener itemClickListener;

    NickRecAdapter(List<NickRecommend> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public NickViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row its layout params while letting
        // RecyclerView add it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.psdk_nick_rec_item, parent, false);
        return new NickViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NickViewHolder holder, final int position) {
        holder.nicknameView.setText(items.get(position).nickname);
        // A fresh listener is attached on each bind and looks up the item at the bound position
        // when tapped.
        holder.nicknameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(items.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    static class NickViewHolder extends RecyclerView.ViewHolder {
        private TextView nicknameView;

        NickViewHolder(View itemView) {
            super(itemView);
            nicknameView = itemView.findViewById(R.id.tv_nickname);
        }
    }
}

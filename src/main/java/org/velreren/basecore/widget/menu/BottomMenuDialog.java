/*
 * Builds and shows a bottom-anchored, full-width menu sheet with an optional title, a list of
 * MenuItem2 rows and a confirm button. The builder holds the configuration. build() creates the
 * dialog and styles each part through the StyleManager render manager. It also installs a
 * MenuItemAdapter that reads the builder's items, selectedIndex, listeners and dismiss flag
 * directly. When applyTheme is on and the app is not in night mode, the global style name is
 * switched to the default theme around each styling pass and restored right after.
 */
package org.velreren.basecore.widget.menu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velreren.baselib.utils.display.DensityUtils;
import com.velreren.qyui.style.render.cache.StyleManager;
import com.velreren.qyui.style.theme.ThemeStyleMap;

import java.util.ArrayList;
import java.util.List;

import org.velreren.context.theme.ThemeUtils;
import org.velreren.widget.R;

/**
 *  通用底部弹窗
 */
public class BottomMenuDialog extends Dialog {

    public BottomMenuDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class BottomMenuBuilder {

        private Activity activity;

        /**
         * Held by reference: setItems keeps the caller's list, and the adapter reads it live on
         * every count and bind, with no copy and no change notification. It must be non-null.
         */
        private List<MenuItem2> items = new ArrayList<>();

        private String title;

        private String confirmText;

        private View.OnClickListener listener;

        /**
         * Compared against adapter positions; the default 0 marks the first row's title as
         * selected.
         */
        private int selectedIndex = 0; //选中item的索引

        private OnMenuItemClickListener itemClickListener;

        /**
         * Applies to both the confirm button and the rows.
         */
        private boolean dismissOnClick = true;

        //在外面套用的皮肤
        private boolean applyTheme = false;

        public BottomMenuBuilder setItems(List<MenuItem2> items) {
            this.items = items;
            return this;
        }

        public BottomMenuBuilder setOnItemClickListener(OnMenuItemClickListener listener) {
            this.itemClickListener = listener;
            return this;
        }

        public BottomMenuBuilder setConfirmButton(String ok, View.OnClickListener listener) {
            this.confirmText = ok;
            this.listener = listener;
            return this;
        }

        public BottomMenuBuilder(Activity activity) {
            this.activity = activity;
        }

        public BottomMenuDialog build() {
            String oldTheme = StyleManager.getStyleName(activity);
            // The render manager reads the current style name while createDialog styles the views,
            // so switching it here makes them render with the default theme. In night mode the
            // style name is left alone.
            if (applyTheme && !ThemeUtils.isAppNightMode(activity)) {
                // 非夜间模式下临时切换皮肤
                StyleManager.setStyleName(activity, ThemeStyleMap.defaultTheme);
            }
            BottomMenuDialog dialog = createDialog();
            // Same condition as above, so the style name is restored only if it was switched.
            if (applyTheme && !ThemeUtils.isAppNightMode(activity)) {
                // 还原应用皮肤
                StyleManager.setStyleName(activity, oldTheme);
            }
            return dialog;
        }

        private BottomMenuDialog createDialog() {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final BottomMenuDialog dialog = new BottomMenuDialog(activity, R.style.custom_dialog_style);
            // Inflated without a parent, so the layout root's own layout params are not applied;
            // the window attributes below control width and placement.
            View view = inflater.inflate(R.layout.custom_bottom_menu, null);
            dialog.setContentView(view);
            Window window = dialog.getWindow();
            if(window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                // Pins the window to the bottom centre and stretches it to full width. The
                // transparent window background leaves the styled container as the visible
                // backdrop.
                lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            View container = view.findViewById(R.id.container);
            StyleManager.getRenderManager(activity.getApplicationContext()).getViewRender(container).applyStyle("base_view_menu_1_bg");

            TextView titleV = (TextView) view.findViewById(R.id.title);
            StyleManager.getRenderManager(activity.getApplicationContext()).getViewRender(titleV).applyStyle("base_view_menu_1_title");
            // Without a title, the view keeps the visibility set in the layout.
            if (!TextUtils.isEmpty(title)) {
                titleV.setVisibility(View.VISIBLE);
                titleV.setText(title);
            }
            View divider = view.findViewById(R.id.divider);
            StyleManager.getRenderManager(activity.getApplicationContext()).getViewRender(divider).applyStyle("base_view_menu_1_line");
            TextView tv = (TextView) view.findViewById(R.id.confirm_btn);
            StyleManager.getRenderManager(activity.getApplicationContext()).getViewRender(tv).applyStyle("base_view_menu_1_cancel");
            tv.setText(BottomMenuBuilder.this.confirmText);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissal happens before the listener runs, so the listener sees an already
                    // dismissed dialog.
                    if(dismissOnClick) {
                        dialog.dismiss();
                    }
                    if(listener != null){
                        listener.onClick(view);
                    }
                }
            });

            RecyclerView rv = (RecyclerView) view.findViewById(R.id.content_rv);

            rv.setLayoutManager(new LinearLayoutManager(activity));
            MenuItemAdapter adapter = new MenuItemAdapter();
            // The adapter keeps the dialog so that a row click can dismiss it.
            adapter.setDialog(dialog);
            rv.setAdapter(adapter);

            return dialog;
        }

        public class MenuItemAdapter extends RecyclerView.Adapter<MenuItemAdapter.MenuItemViewHolder> {

            private BottomMenuDialog dialog;

            private void setDialog(BottomMenuDialog dialog) {
                this.dialog = dialog;
            }

            @Override
            public int getItemCount() {
                return items.size();
            }

            @Override
            public MenuItemViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
                return new MenuItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_bootom_menu_item,parent,false));
            }

            @Override
            public void onBindViewHolder( final MenuItemViewHolder holder, final int position) {
                // Holders are recycled, so each branch below sets the state both ways (visible or
                // gone, selected or not, full or dimmed alpha) to clear what a previous row left.
                final MenuItem2 item = items.get(position);

                holder.titleView.setText(item.getTitle());
                if (!TextUtils.isEmpty(item.getSubtitle())) {
                    holder.subtitleView.setVisibility(View.VISIBLE);
                    holder.subtitleView.setText(item.getSubtitle());
                } else {
                    holder.subtitleView.setVisibility(View.GONE);
                }
                if (item.getIcon() != null) {
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.iconView.setImageDrawable(item.getIcon());
                } else {
                    holder.iconView.setVisibility(View.GONE);
                }
                if(position == selectedIndex){
                    holder.titleView.setSelected(true);
                } else {
                    holder.titleView.setSelected(false);
                }

                // A custom view added for an earlier row is removed before this row's content is
                // bound.
                if (holder.customView != null) {
                    ((ViewGroup) holder.itemView).removeView(holder.customView);
                    holder.customView = null;
                }
                if(item.getCustomView() != null){
                    ViewGroup parent = (ViewGroup) holder.itemView;
                    // A View can have only one parent. If the item's view is still attached
                    // elsewhere, for example to another recycled holder, addView would throw, so
                    // it is detached first.
                    if (item.getCustomView().getParent() instanceof ViewGroup) {
                        ((ViewGroup) item.getCustomView().getParent()).removeView(item.getCustomView());
                    }
                    RelativeLayout.LayoutParams lp;
                    // Existing params must be RelativeLayout.LayoutParams, or the cast throws. The
                    // item's alignRule is then added relative to the title view.
                    if(item.getCustomView().getLayoutParams() != null){
                        lp = (RelativeLayout.LayoutParams)item.getCustomView().getLayoutParams();
                        lp.addRule(item.getAlignRule(), holder.titleView.getId());
                    } else{
                        // Default placement: wrap content, vertically centred, 9dp to the right of
                        // the title.
                        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.addRule(RelativeLayout.CENTER_VERTICAL);
                        lp.leftMargin = DensityUtils.dpToPx(9.0f);
                        lp.addRule(RelativeLayout.RIGHT_OF, holder.titleView.getId());
                    }
                    parent.addView(item.getCustomView(),lp);
                    holder.customView = item.getCustomView();
                }

                // Same temporary switch to the default theme as in build(), wrapped around only
                // this row's styling calls.
                String oldTheme = StyleManager.getStyleName(activity);
                if (applyTheme && !ThemeUtils.isAppNightMode(activity)) {
                    // 非夜间模式下临时切换皮肤
                    StyleManager.setStyleName(activity, ThemeStyleMap.defaultTheme);
                }
                // Style 1 gives the green select style and 2 the gold one. Any other value,
                // including the default 0, gets the default style.
                switch (item.getStyle()) {
                    case 1:
                        StyleManager.getRenderManager(activity.getApplicationContext()).getViewRender(holder.titleView).applyStyle("base_view_menu_1_item_select_green");
                        break;
                    case 2:
                        StyleManager.getRenderManager(activity.getApplicationContext()).getViewRender(holder.titleView).applyStyle("base_view_menu_1_item_select_gold");
                        break;
                    default:
                        StyleManager.getRenderManager(activity.getApplicationContext()).getViewRender(holder.titleView).applyStyle("base_view_menu_1_item_select_default");
                }

                // The disabled style is applied after the item style so that it wins. Alpha is
                // reset to 1 for enabled rows because a recycled holder may have been dimmed.
                if (!item.isEnabled()) {
                    holder.titleView.setAlpha(0.4f);
                    StyleManager.getRenderManager(activity.getApplicationContext()).getViewRender(holder.titleView).applyStyle("base_view_menu_1_item_disable");
                } else {
                    holder.titleView.setAlpha(1f);
                }

                if (applyTheme && !ThemeUtils.isAppNightMode(activity)) {
                    // 还原应用皮肤
                    StyleManager.setStyleName(activity, oldTheme);
                }

                if (item.isEnabled()) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(dismissOnClick && dialog != null && dialog.isShowing()){
                                dialog.dismiss();
                            }
                            if(itemClickListener != null){
                                // The position is read at click time rather than captured at bind
                                // time, so it stays correct if rows have moved since binding.
                                int layoutPosition = holder.getLayoutPosition();
                                itemClickListener.onItemClick(v, layoutPosition);
                            }
                        }
                    });
                } else {
                    // Clears any listener a recycled holder kept from an enabled row.
                    holder.itemView.setOnClickListener(null);
                }
            }

            class MenuItemViewHolder extends RecyclerView.ViewHolder {
                TextView titleView;
                TextView subtitleView;
                ImageView iconView;
                View customView;

                public MenuItemViewHolder(View itemView) {
                    super(itemView);
                    titleView = itemView.findViewById(R.id.oper_name);
                    subtitleView = itemView.findViewById(R.id.oper_des);
                    iconView = itemView.findViewById(R.id.oper_mark);
                }
            }
        }

        public BottomMenuDialog show(){
            // Builds a new dialog on each call, so the builder can show it again.
            BottomMenuDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }

    public interface OnMenuItemClickListener{
        /**
         * position is the row's layout position at click time.
         */
        void onItemClick(View item, int position);
    }
}

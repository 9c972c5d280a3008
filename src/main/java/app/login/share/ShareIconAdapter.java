/*
 * Feeds a RecyclerView with one clickable cell per string in items, where a string is either a
 * PSDK_ channel key or an app package name. onBindViewHolder picks a drawable for the key and
 * falls back to loadPackageIcon for package names; a click passes the string to the
 * ItemClickListener. getItemViewType returns 0 for every position, which builds a 39dp icon cell.
 * Any other view type builds a bordered pill with an icon and bold text, held by TextHolder, which
 * onBindViewHolder leaves untouched since it binds only IconHolder cells. Holders find their views
 * through the string tags set when the cells are built.
 */
package app.login.share;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.psdk.base.prefs.StringUtils2;

import java.util.List;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.PBActivity;

public class ShareIconAdapter extends RecyclerView.Adapter<ShareIconAdapter.BaseHolder> {
    private PBActivity activity;
    /**
     * Kept as passed, not copied; a null list reports zero items.
     */
    private List<String> items;
    private ItemClickListener listener;

    public ShareIconAdapter(final PBActivity activity, List<String> items, ItemClickListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(final BaseHolder holder, int position) {
        // Either a PSDK_ channel key or a package name; it also becomes the icon's content
        // description and the click payload.
        final String mPackageName = items.get(position);
        if (holder instanceof IconHolder) {
            IconHolder iconHolder = (IconHolder) holder;
            iconHolder.icon.setContentDescription(mPackageName);
            switch (mPackageName) {
                case "PSDK_WECHAT":
                    iconHolder.icon.setImageResource(R.drawable.psdk_lite_share_login_wx);
                    break;
                case "PSDK_QQ":
                    iconHolder.icon.setImageResource(R.drawable.psdk_lite_share_login_qq);

                    break;
                case "PSDK_SINA":
                    iconHolder.icon.setImageResource(R.drawable.psdk_lite_share_login_sina);

                    break;
                case "PSDK_BAIDU":
                    iconHolder.icon.setImageResource(R.drawable.psdk_lite_share_login_baidu);
                    break;
                case "PSDK_EMAIL":
                    iconHolder.icon.setImageResource(R.drawable.psdk_lite_share_login_email);

                    break;
                case "PSDK_QR":
                    iconHolder.icon.setImageResource(R.drawable.psdk_lite_share_login_qr);
                    break;
                case "PSDK_XIAOMI":
                    iconHolder.icon.setImageResource(R.drawable.psdk_lite_login_xiaomi);
                    break;
                case "PSDK_APPLE":
                    // PSDK_APPLE is the one key whose drawable follows dark mode.
                    if (StringUtils2.isDarkModeEnabled(activity)) {
                        iconHolder.icon.setImageResource(R.drawable.psdk_lite_login_apple_dark);
                    } else {
                        iconHolder.icon.setImageResource(R.drawable.psdk_lite_login_apple);
                    }
                    break;
                default:
                    // An unlisted package name leaves the image empty.
                    iconHolder.icon.setImageDrawable(null);
                    // Clearing first matters because holders are recycled. Without it, a reused
                    // cell for a name loadPackageIcon does not know would keep the previous row's
                    // icon.
                    loadPackageIcon(mPackageName, iconHolder);
                    break;
            }
            // Set on every bind so the click reports the string for this position, not one from
            // the holder's earlier use; a null listener makes clicks do nothing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(mPackageName);
                    }
                }
            });
        }
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            ImageView icon = new ImageView(activity);
            String tagImg="TAG_IMG";
            // Holders look views up by these tags, so the strings here and in IconHolder and
            // TextHolder must match.
            icon.setTag(tagImg);
            int size = StringUtils2.dpToPxDefault(39.0F);
            LinearLayout frame = new LinearLayout(activity);
            frame.setOrientation(LinearLayout.VERTICAL);
            // A 39dp square frame with the icon centered at its natural size.
            frame.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            frame.setGravity(Gravity.CENTER);
            frame.addView(icon, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            return new IconHolder(frame);
        } else {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setStroke(StringUtils2.dpToPxDefault(1.0F), Color.BLACK);
            // A 19dp radius is half the 38dp height, so both ends of the pill are fully round.
            drawable.setCornerRadius(StringUtils2.dpToPxDefault(19.0F));
            int width = StringUtils2.dpToPxDefault(136.0F);
            int height = StringUtils2.dpToPxDefault(38.0F);
            LinearLayout lastRl = new LinearLayout(activity);
            lastRl.setOrientation(LinearLayout.HORIZONTAL);
            lastRl.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            lastRl.setGravity(Gravity.CENTER);
            // setBackground exists from Jelly Bean on; older versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                lastRl.setBackground(drawable);
            } else {
                lastRl.setBackgroundDrawable(drawable);
            }
            int iconSize = StringUtils2.dpToPxDefault(15.0F);
            ImageView icon = new ImageView(activity);
            String tagImg="TAG_IMG";
            icon.setTag(tagImg);
            lastRl.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
            // The text sits 5dp right of the 15dp icon, centered vertically.
            LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ps.gravity = Gravity.CENTER_VERTICAL;
            ps.leftMargin = StringUtils2.dpToPxDefault(5.0F);
            TextView text = new TextView(activity);
            text.setTextColor(Color.BLACK);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            text.setTypeface(Typeface.DEFAULT_BOLD);
            String tagText="TAG_TEXT";
            text.setTag(tagText);
            lastRl.addView(text, ps);
            return new TextHolder(lastRl);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets type 0, so every cell is an IconHolder.
        return 0;
    }

    /**
     * A shared holder type, so one adapter can return either kind of cell.
     */
    class BaseHolder extends RecyclerView.ViewHolder {

        BaseHolder(LinearLayout itemView) {
            super(itemView);
        }
    }

    class TextHolder extends BaseHolder {
        TextView text;
        ImageView icon;

        TextHolder(LinearLayout itemView) {
            super(itemView);
            text = itemView.findViewWithTag("TAG_TEXT");
            icon = itemView.findViewWithTag("TAG_IMG");
        }
    }

    class IconHolder extends BaseHolder {
        ImageView icon;

        IconHolder(LinearLayout itemView) {
            super(itemView);
            icon = itemView.findViewWithTag("TAG_IMG");
        }
    }

    /**
     * Receives the raw item string, either a channel key or a package name.
     */
    public interface ItemClickListener {
        void onItemClick(String pkgName);
    }


    /**
     * Maps known package names to their drawables. A name not listed leaves the icon as it was,
     * which onBindViewHolder has just cleared.
     */
    private void loadPackageIcon(String packageName, IconHolder iconHolder) {

        switch (packageName) {
            case "com.velreren.video":
                iconHolder.icon.setImageResource(R.drawable.psdk_lite_login_iqiyi);
                break;
            case "com.velreren.video.lite":
                iconHolder.icon.setImageResource(R.drawable.psdk_fiqiyi);
                break;
            case "tv.pps.mobile":
                iconHolder.icon.setImageResource(R.drawable.psdk_suike);
                break;
            case "com.velreren.video.reader":
                iconHolder.icon.setImageResource(R.drawable.psdk_yuedu);
                break;
            case "com.velreren.video.child":
                iconHolder.icon.setImageResource(R.drawable.psdk_qibabu);
                break;
            case "com.iqiyi.jiandan":
                iconHolder.icon.setImageResource(R.drawable.psdk_suikechuangzuo);
                break;
            case "com.iqiyi.acg":
                iconHolder.icon.setImageResource(R.drawable.psdk_bada);
                break;
            case "com.iqiyi.comic":
                iconHolder.icon.setImageResource(R.drawable.psdk_manhua);
                break;
            case "com.iqiyi.paopao":
                iconHolder.icon.setImageResource(R.drawable.psdk_paopao);
                break;
            case "com.iqiyi.mall.fanfan":
                iconHolder.icon.setImageResource(R.drawable.psdk_fanfanxingqiu);
                break;
            case "com.velreren.game.live":
                iconHolder.icon.setImageResource(R.drawable.psdk_boboji);
                break;
            case "com.iqiyi.qixiu":
                iconHolder.icon.setImageResource(R.drawable.psdk_qixiu);
                break;
            case "com.iqiyi.ivrcinema.cb":
                iconHolder.icon.setImageResource(R.drawable.psdk_iqiyivr);
                break;
            case "tv.tvguo.androidphone":
                iconHolder.icon.setImageResource(R.drawable.psdk_dianshiguo);
                break;
        }
    }
}

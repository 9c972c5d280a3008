/*
 * Header positions come from sectionOf, which maps a row position to a title, and startsSection,
 * which compares that title with the previous row's. getItemOffsets leaves headerHeight of empty
 * space above each section's first row, and onDraw fills that space with a band and the title for
 * each visible child. A section is only a run of adjacent rows, so a letter that comes back after
 * another section gets a second header. The lists are held by reference and looked up by adapter
 * position, so they must follow the adapter's order.
 */
package passport.ui.core.areacode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.passportsdk.bean.Region;

import org.velreren.android.video.ui.account.R;

import java.util.List;

/**
 * Section headers of the area-code picker: the popular regions under one header, the others
 * under the first letter of their pinyin. A header is drawn above the first row of each section.
 */
public class AreaCodeDecoration extends RecyclerView.ItemDecoration {
    private final List<Region> regions;
    private final List<Region> hotRegions;
    private final String hotTitle;
    /**
     * 28 dp and 16 dp in pixels, truncated; at density 2 these give 56 and 32 px.
     */
    private final int headerHeight;
    private final int textPadding;
    private final Paint background = new Paint();
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AreaCodeDecoration(Context context, List<Region> regions, List<Region> hotRegions, boolean liteStyle) {
        this.regions = regions;
        this.hotRegions = hotRegions;
        this.hotTitle = context.getString(R.string.psdk_area_hot);
        float density = context.getResources().getDisplayMetrics().density;
        headerHeight = (int) (28 * density);
        textPadding = (int) (16 * density);
        // liteStyle pairs a dark band with white text; otherwise the band is light and the text
        // dark gray.
        background.setColor(liteStyle ? 0xFF2E2E2E : 0xFFF2F2F2);
        text.setColor(liteStyle ? Color.WHITE : 0xFF333333);
        text.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13,
                context.getResources().getDisplayMetrics()));
    }

    /** The section a row belongs to: the popular header, else its pinyin's first letter. */
    String sectionOf(int position) {
        // Guards against RecyclerView.NO_POSITION (-1) for a child being removed; null means the
        // row gets no header.
        if (position < 0 || position >= regions.size()) {
            return null;
        }
        Region region = regions.get(position);
        // Membership uses Region's equals, so the popular rows must be equal objects, not just the
        // same region by name.
        if (hotRegions != null && hotRegions.contains(region)) {
            return hotTitle;
        }
        String pinyin = region.pinyin;
        // Pinyin "beijing" gives "B"; a null or empty pinyin falls under "#".
        return pinyin == null || pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase();
    }

    private boolean startsSection(int position) {
        String section = sectionOf(position);
        // The first valid row always starts a section.
        return section != null && (position == 0 || !section.equals(sectionOf(position - 1)));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Only the top offset is set, which pushes the row down to make room for its header.
        outRect.set(0, startsSection(position) ? headerHeight : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (!startsSection(position)) {
                continue;
            }
            // The band fills the gap getItemOffsets reserved directly above the child's top edge.
            int bottom = child.getTop();
            int top = bottom - headerHeight;
            c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), bottom, background);
            // The baseline centers by text size rather than font metrics; with a header of 56 px
            // and text of 39 px it sits 8.5 px above the band's bottom.
            c.drawText(sectionOf(position), parent.getPaddingLeft() + textPadding,
                    bottom - (headerHeight - text.getTextSize()) / 2, text);
        }
    }
}

/*
 * Adds a 25dp right gap to an item whose offsets are measured while the RecyclerView has fewer
 * attached children than its adapter has items, and no gap otherwise.
 */
package app.login.share;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.psdk.base.prefs.StringUtils2;

public class RightSpacingDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getAdapter().getItemCount() != parent.getChildCount()) {
            outRect.right = StringUtils2.dpToPxDefault(25.0F);
        }
    }
}

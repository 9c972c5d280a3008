package org.velreren.basecore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.velreren.widget.R;

/**
 * The bottom bar of a list in edit mode: cancel, select all (or unselect all once every item is
 * selected) and delete with the selected count. Taps are handed to the {@link OnDelClickListener}.
 */
public class BottomDeleteView extends LinearLayout {

    public interface OnDelClickListener {
        void onEditCancel();

        void onSelectAll();

        void onSelectAllCancel();

        void onDeleteConfirm();
    }

    private final TextView cancelView;
    private final TextView selectAllView;
    private final TextView deleteView;
    private OnDelClickListener listener;
    private boolean allSelected;

    public BottomDeleteView(Context context) {
        this(context, null);
    }

    public BottomDeleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        cancelView = addButton(R.string.bottom_delete_cancel);
        selectAllView = addButton(R.string.bottom_delete_select_all);
        deleteView = addButton(0);
        cancelView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onEditCancel();
            }
        });
        selectAllView.setOnClickListener(v -> {
            if (listener == null) {
                return;
            }
            if (allSelected) {
                listener.onSelectAllCancel();
            } else {
                listener.onSelectAll();
            }
        });
        deleteView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDeleteConfirm();
            }
        });
        updateSelectCount(0, 0, true);
    }

    private TextView addButton(int textId) {
        TextView view = new TextView(getContext());
        if (textId != 0) {
            view.setText(textId);
        }
        view.setPadding(24, 24, 24, 24);
        addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return view;
    }

    public void setOnDelClickListener(OnDelClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows how many of the selectable items are selected; delete is enabled only with a
     * selection, and select all turns into unselect all once all of them are.
     */
    public void updateSelectCount(int selected, int total, boolean showCount) {
        allSelected = total > 0 && selected >= total;
        selectAllView.setText(allSelected ? R.string.bottom_delete_unselect_all : R.string.bottom_delete_select_all);
        deleteView.setText(showCount ? getContext().getString(R.string.bottom_delete_confirm, selected)
                : getContext().getString(R.string.bottom_delete));
        deleteView.setEnabled(selected > 0);
    }
}

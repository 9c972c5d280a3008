/*
 * Builds the flat row list for the mine page, where each row is a MineDataItem that pairs an
 * integer type code with optional data, and styles text with a stroke. Rows are appended in a
 * fixed order: the leading rows, an idol section and then a daily-task section, with type 5 rows
 * between the sections.
 */
package com.iqiyi.mall.fanfan.util;

import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.widget.TextView;

import com.iqiyi.mall.common.util.ResourceUtil;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.MineBean;
import com.iqiyi.mall.fanfan.beans.MineDataItem;

import java.util.ArrayList;
import java.util.List;

public class MineListBuilder {

    /**
     * Appends to the given list without clearing it. For a bean whose user has type "1", with two
     * idols and no tasks, the types added are 0, 1, 8, 5, 2, 3, 3, 5, 2, 5.
     */
    public static void buildMineItems(List<MineDataItem> mineItems, MineBean bean) {
        if (mineItems == null) {
            mineItems = new ArrayList<>();
        }
        MineListBuilder.addItem(mineItems, 0, null);
        // With no bean, only the single type 0 row is added.
        if (bean == null) {
            return;
        }


        /*判断头部信息是否添加*/
        final MineBean.UserInfo user = bean.userInfo;
        if (user != null && !"3".equals(user.type)) {
            MineListBuilder.addItem(mineItems, 1, null);
        }

        MineListBuilder.addItem(mineItems, 8, null);
        MineListBuilder.addItem(mineItems, 5, null);

        /*偶像列表*/
        MineListBuilder.addItem(mineItems, 2, ResourceUtil.getString(R.string.idol_title));
        if (bean.idols != null && !bean.idols.isEmpty()) {
            for (final MineBean.Idol idol : bean.idols) {
                MineListBuilder.addItem(mineItems, 3, idol);
            }
        } else {
            // A type 4 row takes the place of the idol rows when the idol list is null or empty.
            MineListBuilder.addItem(mineItems, 4, null);
        }
        MineListBuilder.addItem(mineItems, 5, null);

        /*每日任务*/
        MineListBuilder.addItem(mineItems, 2, ResourceUtil.getString(R.string.task_title));
        // No row takes their place here: an empty task list leaves the task header followed
        // directly by the closing type 5 row.
        if (bean.dailyTask != null && !bean.dailyTask.isEmpty()) {
            for (MineBean.Task task : bean.dailyTask) {
                MineListBuilder.addItem(mineItems, 6, task);
            }
        }

        MineListBuilder.addItem(mineItems, 5, null);
    }

    protected static void addItem(List<MineDataItem> mineItems, final int type, Object data) {
        MineDataItem item = new MineDataItem();
        item.type = type;
        item.data = data;
        mineItems.add(item);
    }

    public static void setStrokedText(TextView textView, String text) {
        if (textView == null || TextUtils.isEmpty(text)) {
            return;
        }
        SpannableString spannableString = new SpannableString(text);
        StrokeSpan span = new StrokeSpan();
        // EXCLUSIVE_INCLUSIVE lets text inserted later at the end pick up the stroke as well.
        spannableString.setSpan(span, 0, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(spannableString);
    }

    static class StrokeSpan extends CharacterStyle {

        @Override
        public void updateDrawState(TextPaint tp) {
            // Stroking the glyph outline on top of the fill thickens the text by the 0.5 stroke
            // width.
            tp.setStyle(Paint.Style.FILL_AND_STROKE);
            tp.setStrokeWidth(0.5f);
        }
    }
}

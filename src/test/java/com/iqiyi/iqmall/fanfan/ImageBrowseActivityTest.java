package com.iqiyi.iqmall.fanfan;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.iqiyi.mall.fanfan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** Job: image viewer (opens at the tapped picture, pages through the rest with their captions). */
@RunWith(RobolectricTestRunner.class)
public class ImageBrowseActivityTest {

    @Test
    public void opensAtTheTappedPictureAndPages() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageBrowseActivity.class)
                .putStringArrayListExtra("IMAGE_LIST", new ArrayList<>(Arrays.asList("file:///a.jpg", "file:///b.jpg", "file:///c.jpg")))
                .putStringArrayListExtra("TEXT_LIST", new ArrayList<>(Arrays.asList("one", "two")))
                .putExtra("IMAGE_TYPE", 1)
                .putExtra("IMAGE_POS", 1);
        ImageBrowseActivity activity = Robolectric.buildActivity(ImageBrowseActivity.class, intent).setup().get();

        ViewPager pager = activity.findViewById(R.id.vp_image);
        TextView index = activity.findViewById(R.id.tv_index);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2 / 3", index.getText().toString());

        pager.setCurrentItem(2);
        assertEquals("3 / 3", index.getText().toString());
    }
}

package com.iqiyi.mall.fanfan.ui.activity.authfans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job: fan quiz (the answer screen fetches the star's questions and opens the first one). */
@RunWith(RobolectricTestRunner.class)
public class FFFansAnswerActivityTest extends FanApiTestBase {

    @Test
    public void theQuestionsOfTheStarAreShownOneByOne() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FFFansAnswerActivity.class).putExtra("param", "1001");
        FFFansAnswerActivity activity = Robolectric.buildActivity(FFFansAnswerActivity.class, intent).setup().get();
        await(() -> !activity.fragments.isEmpty());
        assertEquals(2, activity.fragments.size());
        assertSame(activity.fragments.get(0), activity.getSupportFragmentManager().findFragmentById(R.id.fl_container));
    }
}

package com.iqiyi.mall.fanfan.ui.activity.IPPools;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.IPPool.IPPoolBean;
import com.iqiyi.mall.fanfan.ui.adapter.IPPool.IPPoolAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job: IP pool (a home card's IP partners, each opening its goods). */
@RunWith(RobolectricTestRunner.class)
public class IPPoolActivityTest extends FanApiTestBase {

    @Test
    public void theCardsPartnersAreListed() throws Exception {
        Bundle param = new Bundle();
        param.putString("KEY_CARD_ID", "card7");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IPPoolActivity.class).putExtra("param", param);
        IPPoolActivity activity = Robolectric.buildActivity(IPPoolActivity.class, intent).setup().get();

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        await(() -> list.getAdapter() != null);
        IPPoolAdapter adapter = (IPPoolAdapter) list.getAdapter();
        assertEquals(4, adapter.getItemCount());
        assertEquals("IP 合作伙伴", adapter.mData.get(0).data);
        assertEquals("星河乐队", ((IPPoolBean.IP) adapter.mData.get(1).data).getTitle());
    }
}

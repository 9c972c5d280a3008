/*
 * Parses the bundled raw address resource through AddressXMLParserUtil and checks where the
 * localized "other" string lands in the country, state and city lists.
 */
package com.iqiyi.mall.common.dialog.address;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.iqiyi.mall.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;

/** Rules of the address data the address picker reads: the "other" entries it appends. */
@RunWith(RobolectricTestRunner.class)
public class AddressXMLParserUtilTest {

    @Test
    public void eachLevelEndsWithOtherAndTheCountriesToo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Clears the static sLocation so that state left by an earlier test in this JVM does not
        // carry over into this parse.
        AddressXMLParserUtil.sLocation = null;
        try (InputStream in = context.getResources().openRawResource(R.raw.data_address)) {
            Location location = AddressXMLParserUtil.parserFromXML(context, in);
            String other = context.getString(R.string.common_other);
            CountryRegion china = location.getCountrys().get(0);
            CountryRegion last = location.getCountrys().get(location.getCountrys().size() - 1);
            // The last country is the "other" entry itself, and its state list is null rather than
            // empty.
            assertEquals(other, last.getCountryName());
            assertEquals(null, last.getStates());
            State first = china.getStates().get(0);
            assertEquals(other, china.getStates().get(china.getStates().size() - 1).getStateName());
            assertEquals(other, first.getCitys().get(first.getCitys().size() - 1).getName());
            // The first state's city list, including its closing "other", must hold exactly 3
            // entries.
            assertEquals(3, first.getCitys().size());
        }
    }
}

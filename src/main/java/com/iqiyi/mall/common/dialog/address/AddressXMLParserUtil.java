/*
 * Reads the address XML with a pull parser into a Location tree of countries, states and cities,
 * driven by start and end tags. Start tags create the current object and a fresh child list; end
 * tags attach the finished child to its parent. The first successful result is cached in a static
 * field and returned on every later call, which then ignores the stream passed in.
 */
package com.iqiyi.mall.common.dialog.address;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.iqiyi.mall.common.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * xml文件解析
 */
public class AddressXMLParserUtil {

    /**
     * Shared by all callers; once it is set, later parse calls skip reading entirely.
     */
    public static Location sLocation;

    /**
     * 解析XML文件
     */
    public static Location parserFromXML(Context context, InputStream inputStream) throws Exception{
        //解析XML
        if(sLocation != null){
            return sLocation;
        }
        Location location = null;
        List<CountryRegion> countryRegions = null;
        CountryRegion countryRegion = null;
        List<State> states = null;
        State state = null;
        List<City> citys = null;
        City city = null;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, "utf-8");
        //获取解析事件
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT){
            switch (eventType){
                case XmlPullParser.START_DOCUMENT:break;
                case XmlPullParser.START_TAG:
                    // Names come from each element's Name attribute, and elements with other tag
                    // names are skipped.
                    if("Location".equals(parser.getName())){
                        location = new Location();
                        countryRegions = new ArrayList<>();
                    }else if("CountryRegion".equals(parser.getName())){
                        states = new ArrayList<>();
                        countryRegion = new CountryRegion();
                        String countryName = parser.getAttributeValue(null, "Name");
                        countryRegion.setCountryName(countryName);
                    }else if("State".equals(parser.getName())){
                        citys = new ArrayList<>();
                        String stateName = parser.getAttributeValue(null, "Name");
                        state = new State();
                        state.setStateName(stateName);
                    }else if("City".equals(parser.getName())){
                        String cityName = parser.getAttributeValue(null, "Name");
                        city = new City();
                        city.setName(cityName);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // An extra country with the localized other text is appended last. It gets no
                    // states here, so getProvinces and getCitys see it as having none.
                    if("Location".equals(parser.getName())){
                        CountryRegion other = new CountryRegion();
                        other.setCountryName(context.getString(R.string.common_other));
                        countryRegions.add(other);
                        location.setCountrys(countryRegions);
                    }else if("CountryRegion".equals(parser.getName())){
                        // A localized other state is appended only when the first state has a
                        // non-empty name. A country with states A and B ends as A, B, other, while
                        // one whose first state name is empty keeps its list unchanged; the picker
                        // treats that single empty state as meaning no states.
                        if(states != null && states.size() > 0){
                            if(!TextUtils.isEmpty(states.get(0).getStateName())){
                                State other = new State();
                                other.setStateName(context.getString(R.string.common_other));
                                states.add(other);
                            }
                        }
                        countryRegion.setStates(states);
                        countryRegions.add(countryRegion);
                    }else if("State".equals(parser.getName())){
                        // Cities follow the same rule: other is added unless the first city's name
                        // is empty.
                        if(citys != null && citys.size() > 0) {
                            if (!TextUtils.isEmpty(citys.get(0).getName())) {
                                City other = new City();
                                other.setName(context.getString(R.string.common_other));
                                citys.add(other);
                            }
                        }
                        state.setCitys(citys);
                        states.add(state);
                    }else if("City".equals(parser.getName())){
                        citys.add(city);
                    }
                    break;
            }
            eventType = parser.next();
        }
        sLocation = location;
        return location;
    }
}

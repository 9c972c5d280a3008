/*
 * Adds a stored raw response text to the JSON helpers, used as the model's toString when set, and
 * an ascending sort for lists of items that expose an integer sort key.
 */
package com.iqiyi.basepay.parser;

import com.iqiyi.basepay.utils.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class PayBaseModel extends JSONBaseModel
    implements Serializable
{
    private static final Comparator<Sortable> COMPARATOR = new Comparator<Sortable>()
    {
        @Override
        public int compare(PayBaseModel.Sortable first, PayBaseModel.Sortable second)
        {
            // Subtraction gives ascending order by sortKey; e.g. keys 3 and 7 give -4, so 3 comes
            // first.
            return first.sortKey() - second.sortKey();
        }
    };
    private String dataString = "";

    public static <T extends Sortable> List<T> sort(List<T> list)
    {
        // A null list yields a new empty mutable list instead of null. Lists of size 0 or 1 come
        // back untouched, and longer lists are sorted in place, so the returned list is the
        // argument.
        if (list == null)
            return new ArrayList<>(1);
        if ((!list.isEmpty()) && (list.size() != 1))
            Collections.sort(list, COMPARATOR);
        return list;
    }

    public String getDataString()
    {
        return this.dataString;
    }

    public void setDataString(String dataString)
    {
        this.dataString = dataString;
    }

    @Override
    public String toString()
    {
        if (CommonUtils.isEmpty(this.dataString))
            return super.toString();
        return this.dataString;
    }

    public static abstract interface Sortable
    {
        public abstract int sortKey();
    }
}

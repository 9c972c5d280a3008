/*
 * Stack of page fragments with an id-to-fragment map kept beside it, so hasOne can tell whether a
 * page id is stacked and where. push and pop keep the map in step. peek returns null on an empty
 * stack instead of throwing.
 */
package com.iqiyi.pui.base;

import com.iqiyi.psdk.base.prefs.ErrorReporter;

import java.util.EmptyStackException;
import java.util.LinkedHashMap;
import java.util.Stack;

public class PPageStack extends Stack<PageFragment>{
    private static final String TAG = "PPageStack--> ";
    private LinkedHashMap<Integer, PageFragment> mIdMap = new LinkedHashMap<>();

    /**
     * Returns the page's 0-based index from the bottom, or -1. search counts from 1 at the top, so
     * with size 3 the top page gives 3-1=2 and the bottom page 0.
     */
    public int hasOne(int pageId) {
        int offset = -1;
        if (mIdMap.containsKey(pageId)) {
            int index = search(mIdMap.get(pageId));
            if (index >= 0) {
                offset = size() - index;
            }
        }
        return offset;
    }

    @Override
    public synchronized PageFragment peek() {
        PageFragment page = null;
        try {
            page = super.peek();
        } catch (EmptyStackException e) {
            // Each peek on an empty stack sends a report.
            ErrorReporter.report(TAG, e);
        }
        return page;
    }

    @Override
    public synchronized PageFragment pop() {
        PageFragment e = super.pop();
        if (e != null) {
            // With two stacked pages of the same id, popping the upper one removes the id, so
            // hasOne then reports -1 for the lower one.
            mIdMap.remove(e.getPageId());
        }
        return e;
    }

    @Override
    public PageFragment push(PageFragment page) {
        if (page != null) {
            mIdMap.put(page.getPageId(), page);
        }
        return super.push(page);
    }
}

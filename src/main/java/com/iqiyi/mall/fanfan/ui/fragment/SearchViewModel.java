/*
 * Holds the LiveData from the latest SearchPresenter search, so the fragment can read the current
 * star and follow it; each search call replaces the held LiveData.
 */
package com.iqiyi.mall.fanfan.ui.fragment;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.iqiyi.mall.fanfan.beans.StarSearchResult;
import com.iqiyi.mall.fanfan.presenter.SearchPresenter;

public class SearchViewModel extends ViewModel {
    public LiveData<StarSearchResult> searchResult;
    public LiveData<StarSearchResult> search(String name) {
        searchResult = SearchPresenter.searchStar(name);
        return searchResult;
    }

    public void followCurrentStar() {
        // Nothing happens until the held search has a value that carries star info.
        if (searchResult != null && searchResult.getValue() != null && searchResult.getValue().getStarInfo() != null) {
            SearchPresenter.followStar(searchResult.getValue().getStarInfo().getStarid());
        }
    }

    public StarSearchResult.StarInfo currentStarInfo() {
        if (searchResult != null && searchResult.getValue() != null) {
            return searchResult.getValue().getStarInfo();
        }
        return null;
    }
}

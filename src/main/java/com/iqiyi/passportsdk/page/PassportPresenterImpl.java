package com.iqiyi.passportsdk.page;

import com.iqiyi.passportsdk.http.HttpRequest2;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.iface.IPassportApi;
import com.iqiyi.passportsdk.multiaccount.AccountListData;
import com.iqiyi.passportsdk.multiaccount.IndicatorView;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ends a login on a passport screen: the server is asked whether the logged-in account has
 * others on this device (multi_account), and the screen's PassportPageHelper gets the answer —
 * or null when there is none to offer (no user, a refusal or no network), which lets it close.
 */
public class PassportPresenterImpl implements PassportPresenter {

    private final PassportPageHelper page;

    public PassportPresenterImpl(PassportPageHelper page) {
        this.page = page;
    }

    @Override
    public void start() {
        String authCookie = PassportAccountInfo.getAuthCookie();
        IPassportApi api = AppContext.createApi(IPassportApi.class);
        if (authCookie == null || authCookie.isEmpty() || api == null) {
            page.handleLoginResult(null);
            return;
        }
        HttpRequest2<IndicatorView> request = api.isSatisfyMultiAccount(authCookie);
        request.setParser(json -> {
            JSONObject answer = json;
            IndicatorView view = new IndicatorView();
            view.code = answer == null ? null : answer.optString("code");
            view.msg = answer == null ? null : answer.optString("msg");
            JSONObject data = answer == null ? null : answer.optJSONObject("data");
            view.hasMultiAccount = data != null && data.optBoolean("hasMultiAccount");
            view.tip = data == null ? null : data.optString("tip");
            JSONArray accounts = data == null ? null : data.optJSONArray("accounts");
            for (int i = 0; accounts != null && i < accounts.length(); i++) {
                JSONObject one = accounts.optJSONObject(i);
                if (one != null) {
                    AccountListData.AccountItem item = new AccountListData.AccountItem();
                    item.uid = one.optString("uid");
                    item.name = one.optString("name");
                    item.phone = one.optString("phone");
                    item.areaCode = one.optString("area_code");
                    view.accounts.add(item);
                }
            }
            return view;
        });
        request.setCallback(new RequestCallback<IndicatorView>() {
            @Override
            public void onSuccess(IndicatorView view) {
                page.handleLoginResult(view != null && "A00000".equals(view.code) ? view : null);
            }

            @Override
            public void onFailed(Object error) {
                page.handleLoginResult(null);
            }
        });
        AppContext.getRequestQueue().add(request);
    }

    @Override
    public void execute() {
        start();
    }

    /** Leaving the login: a logged-in user still gets the check, otherwise the screen just closes. */
    @Override
    public void exitPage() {
        if (AppContext.isLogin()) {
            start();
        } else {
            page.handleLoginResult(null);
        }
    }
}

/*
 * Fills a QiDouTelPayCashierInfo in three passes: the top-level code and messages, then the texts
 * in data, then the products and pay_types arrays in order. Without data, only the top-level
 * fields are set and both lists stay empty.
 */
package com.iqiyi.commoncashier.parser;

import com.iqiyi.basepay.parser.PayBaseParser;
import com.iqiyi.commoncashier.model.QiDouProduct;
import com.iqiyi.commoncashier.model.QiDouTelPayCashierInfo;
import com.iqiyi.payment.paytype.models.PayType;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * account/data.action: the phone-bill cashier's amounts (data.products), pay types (data.pay_types)
 * and texts.
 */
public class QiDouTelPayCashierInfoParser extends PayBaseParser<QiDouTelPayCashierInfo> {

    @Override
    public QiDouTelPayCashierInfo parse(JSONObject json) {
        QiDouTelPayCashierInfo model = new QiDouTelPayCashierInfo();
        model.code = readString(json, "code");
        model.msg = readString(json, "msg");
        model.message = readString(json, "message");
        JSONObject data = readObj(json, "data");
        if (data == null) {
            return model;
        }
        model.ot = readString(data, "ot");
        model.platform = readString(data, "platform");
        model.mobile_description = readString(data, "mobile_description");
        model.mobile_h5url = readString(data, "mobile_h5url");
        model.product_description = readString(data, "product_description");
        model.redirectUrl = readString(data, "redirect_url");
        JSONArray products = readArr(data, "products");
        // The null check sits in the loop condition, so a missing array runs the loop zero times.
        for (int i = 0; products != null && i < products.length(); i++) {
            JSONObject obj = readObj(products, i);
            if (obj != null) {
                QiDouProduct product = new QiDouProduct();
                // An absent amount reads as "-1".
                product.amount = readString(obj, "amount", "-1");
                product.checked = readString(obj, "checked", "0");
                // Only a checked value of exactly "1" selects a product; the default "0" and any
                // other value leave it unselected.
                product.isChecked = "1".equals(product.checked);
                product.sale_promotion = readString(obj, "sale_promotion");
                // index is the product's place in the list, not in the JSON array, so skipped
                // entries leave no gaps: an array of object, non-object, object gives indexes 0
                // and 1.
                product.index = model.products.size();
                model.products.add(product);
            }
        }
        JSONArray payTypes = readArr(data, "pay_types");
        for (int i = 0; payTypes != null && i < payTypes.length(); i++) {
            JSONObject obj = readObj(payTypes, i);
            if (obj != null) {
                PayType payType = new PayType();
                payType.payType = readString(obj, "pay_type");
                payType.name = readString(obj, "name");
                // optDouble gives 1 when excharge_ratio is absent or not a number.
                payType.exchargeRatio = obj.optDouble("excharge_ratio", 1);
                model.qdPayTypes.add(payType);
            }
        }
        return model;
    }
}

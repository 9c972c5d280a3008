/*
 * Carries the order-check answer's fields and four display flags, and can be written to and
 * rebuilt from a Parcel. writeToParcel and the Parcel constructor must keep the same field order,
 * and Android rebuilds the object from a parcel through CREATOR. generatePayResult turns this
 * state into the PayResultData returned to the calling app. Apart from the public flags, every
 * field is reached through a getter and setter that store and return the value as given.
 */
package com.iqiyi.payment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.iqiyi.basepay.parser.PayBaseModel;
import com.iqiyi.payment.pay.PayResultData;

/**
 * The order-check answer (cashier/order/check): the order's state and the result pages' values.
 * Handed to the result pages in their arguments.
 */
public class CashierPayResultInternal extends PayBaseModel implements Parcelable {

    /**
     * The "" defaults hold only for an instance made with the no-argument constructor; the Parcel
     * constructor overwrites every field with what was written, and Parcel.readString gives back
     * null where null was written.
     */
    private String bonus = "";
    private String code = "";
    private String create_time = "";
    private String extra_common_param = "";
    private String fee = "";
    private String message = "";
    private String mobile = "";
    private String order_code = "";
    private String order_status = "";
    private String partner = "";
    private String partner_order_no = "";
    private String pay_time = "";
    private String pay_type = "";
    private String pid = "";
    private String real_fee = "";
    private String service_id = "";
    private String subject = "";
    private String trade_code = "";
    private String uid = "";
    private String update_time = "";
    /**
     * Public flags that callers read and set directly; in the parcel they come after the twenty
     * strings, one byte each.
     */
    public boolean isShowResultPage;
    public boolean isFreeDut;
    public boolean is_fp_open;
    public boolean is_pwd_set;

    public CashierPayResultInternal() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: the twenty strings from bonus to
     * update_time, then the four flags. A field added or moved in one method but not the other
     * shifts every later value into the wrong field.
     */
    protected CashierPayResultInternal(Parcel in) {
        bonus = in.readString();
        code = in.readString();
        create_time = in.readString();
        extra_common_param = in.readString();
        fee = in.readString();
        message = in.readString();
        mobile = in.readString();
        order_code = in.readString();
        order_status = in.readString();
        partner = in.readString();
        partner_order_no = in.readString();
        pay_time = in.readString();
        pay_type = in.readString();
        pid = in.readString();
        real_fee = in.readString();
        service_id = in.readString();
        subject = in.readString();
        trade_code = in.readString();
        uid = in.readString();
        update_time = in.readString();
        // Any byte other than 0 reads as true, matching the 1 or 0 written for each flag.
        isShowResultPage = in.readByte() != 0;
        isFreeDut = in.readByte() != 0;
        is_fp_open = in.readByte() != 0;
        is_pwd_set = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bonus);
        dest.writeString(code);
        dest.writeString(create_time);
        dest.writeString(extra_common_param);
        dest.writeString(fee);
        dest.writeString(message);
        dest.writeString(mobile);
        dest.writeString(order_code);
        dest.writeString(order_status);
        dest.writeString(partner);
        dest.writeString(partner_order_no);
        dest.writeString(pay_time);
        dest.writeString(pay_type);
        dest.writeString(pid);
        dest.writeString(real_fee);
        dest.writeString(service_id);
        dest.writeString(subject);
        dest.writeString(trade_code);
        dest.writeString(uid);
        dest.writeString(update_time);
        // Each flag is stored as one byte, 1 for true and 0 for false, which the constructor turns
        // back with != 0.
        dest.writeByte((byte) (isShowResultPage ? 1 : 0));
        dest.writeByte((byte) (isFreeDut ? 1 : 0));
        dest.writeByte((byte) (is_fp_open ? 1 : 0));
        dest.writeByte((byte) (is_pwd_set ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android's Parcelable contract looks up this static field by name. createFromParcel delegates
     * to the Parcel constructor, and newArray returns an array of the requested size filled with
     * nulls.
     */
    public static final Creator<CashierPayResultInternal> CREATOR = new Creator<CashierPayResultInternal>() {
        @Override
        public CashierPayResultInternal createFromParcel(Parcel in) {
            return new CashierPayResultInternal(in);
        }

        @Override
        public CashierPayResultInternal[] newArray(int size) {
            return new CashierPayResultInternal[size];
        }
    };

    /**
     * The result handed back to the app that opened the cashier.
     */
    public PayResultData generatePayResult() {
        // Each call builds a new object that takes only code, message, order code and pay type.
        // order_code fills both orderCode and order_code, and the result's other fields keep their
        // "" defaults.
        PayResultData data = new PayResultData();
        data.code = code;
        data.message = message;
        data.orderCode = order_code;
        data.order_code = order_code;
        data.payType = pay_type;
        return data;
    }

    /**
     * Has the same effect as assigning the public isShowResultPage field directly.
     */
    public void setShowResultPage(boolean showResultPage) {
        isShowResultPage = showResultPage;
    }

    public String getBonus() {
        return bonus;
    }

    /**
     * Setters store whatever they are given, so a null passed in stays null and is written to the
     * parcel as null, unlike the "" default.
     */
    public void setBonus(String bonus) {
        this.bonus = bonus;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getExtra_common_param() {
        return extra_common_param;
    }

    public void setExtra_common_param(String extra_common_param) {
        this.extra_common_param = extra_common_param;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getOrder_code() {
        return order_code;
    }

    /**
     * generatePayResult copies this value into both order-code fields of the result.
     */
    public void setOrder_code(String order_code) {
        this.order_code = order_code;
    }

    public String getOrder_status() {
        return order_status;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public String getPartner() {
        return partner;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    public String getPartner_order_no() {
        return partner_order_no;
    }

    public void setPartner_order_no(String partner_order_no) {
        this.partner_order_no = partner_order_no;
    }

    public String getPay_time() {
        return pay_time;
    }

    public void setPay_time(String pay_time) {
        this.pay_time = pay_time;
    }

    public String getPay_type() {
        return pay_type;
    }

    /**
     * generatePayResult copies this value into PayResultData.payType.
     */
    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getReal_fee() {
        return real_fee;
    }

    public void setReal_fee(String real_fee) {
        this.real_fee = real_fee;
    }

    public String getService_id() {
        return service_id;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTrade_code() {
        return trade_code;
    }

    public void setTrade_code(String trade_code) {
        this.trade_code = trade_code;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }
}

/*
 * Describes one payment option in the cashier list. The parser fills it, the view edits it in
 * place, and sortKey returns sort so options can be ordered by it.
 */
package com.iqiyi.payment.paytype.models;

import com.iqiyi.basepay.parser.PayBaseModel;

import java.io.Serializable;

public class PayType implements PayBaseModel.Sortable, Serializable {

	public int sort = 0;
	public String payType = "";
	public String name = "";
	public String promotion = "";
	/**
	 * Holds "1" for the checked option and "0" for the others; both the parser and the view
	 * overwrite it.
	 */
	public String recommend = "";
	public String exPromotion = "";
	public int minusFee = 0;

	public String dutAgreementName = "";
	public String dutAgreementUrl = "";
	public String dutTips = "";
	/**
	 * A value of "1" puts the option in the folded part of the list.
	 */
	public String is_hide = "";

	public String groupId = "";

	// 余额不足标记
	public boolean lackOfBanlance = false;

	public double exchargeRatio = 1;

	public String cardId = "";

	public String iconUrl = "";

	public boolean passwordFreeOpened;
	public String passwordFreeOpenTips;
	//余额
	public Long balance;
	public Long acctLimit;

	public String giftMsg = "";
	public boolean hasGift;
	public boolean hasOff;
	public Long offPrice = 0L;

	//UI展示样式，1 正常展示，2 展开折叠
	public int viewtype = 1;

	@Override
	public int sortKey() {
		return sort;
	}
}

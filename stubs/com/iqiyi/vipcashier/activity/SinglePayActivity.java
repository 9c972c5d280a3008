package com.iqiyi.vipcashier.activity;

/**
 * Stand-in for the outside VIP pay SDK's single-purchase, upgrade and multi-member cashier screen (a
 * billing service that no registry serves): the same plain screen as {@link PhonePayActivity},
 * whose pay answers unpaid.
 */
public class SinglePayActivity extends PhonePayActivity {
}

/*
 * Builds and shows the login flow's confirmation, error, choice, verification and fingerprint
 * dialogs as static helpers on top of PassportDialogs. Most methods first replace a blank message
 * with the sign-in-failed string. They then branch on the enabled flag of the API keys from the
 * PsdkManager singleton: when it is false they use CustomDialog.Builder, otherwise the one-, two-
 * or three-button alert builders. Button handlers dismiss the dialog before calling the caller's
 * View.OnClickListener, mostly with a null view, so callers should not depend on that argument.
 * showChoiceDialog and showVerificationDialog instead inflate their own layouts into a plain
 * themed Dialog, and many methods send a show or click pingback along the way.
 */
package app.login.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.config.ApiKeys;
import com.iqiyi.psdk.base.PsdkManager;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.basecore.widget.alert.OneButtonAlertDialog;
import org.velreren.basecore.widget.alert.ThreeButtonAlertDialog;
import org.velreren.basecore.widget.alert.TwoButtonAlertDialog;
import com.iqiyi.pui.login.helper.RegisterLoginHelper;
import com.iqiyi.passportsdk.utils.UiMessageUtils;
import com.iqiyi.psdk.base.prefs.LoginPingback;
import com.iqiyi.psdk.base.prefs.PassportLog;
import passport.ui.dialog.PassportDialogs;
import passport.ui.dialog2.CustomDialog;

/**
 * Only static helpers; extending PassportDialogs lets the eight-argument showConfirmDialog
 * delegate to the parent method of the same signature.
 */
public class ConfirmDialog extends PassportDialogs{

	/**
	 * 打开简单的confirm type dialog
	 */
	public static Dialog showConfirmDialog(Activity context, String text, String btnText,View.OnClickListener onclickListener){
		// Goes through showMessageDialog with a null cancel label and listener, so btnText and its
		// listener fill the second button slot of the two-button call chain.
		return showMessageDialog(context,StringUtils2.isBlank(text) ? context.getString(R.string.psdk_member_sign_in_failed) : text,null,null,btnText,onclickListener);
	}
	
	/**
	 * 显示一个带两个按钮的提示
	 */
    public static void buildTwoButtonDialog(final Activity context, String title, String text, String btnText1, final View.OnClickListener onclickListener1, String btnText2,final View.OnClickListener onclickListener2) {

        // Returns without showing anything when the activity is no longer alive, because a dialog
        // cannot be attached to a finished activity's window.
        if (!StringUtils2.isActivityAlive(context))
            return;
        if (StringUtils2.isBlank(text)) {
            text = context.getString(R.string.psdk_member_sign_in_failed);
        }

        // Sent before the style branch, so the show pingback fires once per call whichever builder
        // is used.
        PingbackSender.showPingback("psprt_pop");


        // In the CustomDialog branch the message text is used as the title and the title argument
        // is never shown; only the alert branch shows both title and message.
        if (!PsdkManager.getInstance().getApiKeys().enabled) {
            CustomDialog.Builder builder = new CustomDialog.Builder(context);
            builder.setIcon(true, R.drawable.psdk_icon_dialog_warn);
            builder.setTitle(text);
            builder.setPositiveButton(btnText1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (onclickListener1 != null) {
                        // Callers always receive a null view here, so they must not read from it.
                        onclickListener1.onClick(null);
                    }
                }
            });
            // The second action is a neutral button in this branch but a negative button in the
            // alert branch, so its placement differs between the two styles.
            builder.setNeutralButton(btnText2, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (onclickListener2 != null) {
                        onclickListener2.onClick(null);
                    }
                }
            });
            // Touches outside the dialog do not dismiss it, so the dialog closes through one of
            // its buttons.
            builder.setCanceledOnTouchOutside(false);
            builder.showDialog();
        }else{

            TwoButtonAlertDialog.TwoButtonAlertBuilder twoButtonAlertBuilder = new TwoButtonAlertDialog.TwoButtonAlertBuilder(context);
            twoButtonAlertBuilder.setIcon(R.drawable.psdk_icon_dialog_warn)
                    .setTitle(title)
                    .setMessage(text)
                    .setPositiveButton(btnText1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                            if (onclickListener1 != null) {
                                onclickListener1.onClick(null);
                            }


                        }
                    })
                    .setNegativeButton(btnText2, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                            if (onclickListener2 != null) {
                                onclickListener2.onClick(null);
                            }
                        }
                    })
                    .setCanceledOnTouchOutside(false)
                    .show();
        }

    }

    /**
     * 显示一个统一样式的dialog
     */
	public static Dialog showMessageDialog(Activity context, String text, String cancelBtnText, View.OnClickListener cancelOnClickListener , String doBtnText, View.OnClickListener doOnclickListener){
		// The possibly defaulted text travels on as the text argument, while the title slot of the
		// call below stays null.
		String title = text;
		if(StringUtils2.isBlank(text)){
			title = context.getString(R.string.psdk_member_sign_in_failed);
		}
		// The cancel pair is passed into the first button slot and the do pair into the second, in
		// that order.
		return createTwoButtonBuilder(context,null,title,cancelBtnText,cancelOnClickListener,doBtnText,doOnclickListener);
	}
	
	public static Dialog createTwoButtonBuilder(Activity context,String title,String text,String btnText1,View.OnClickListener onclickListener1,String btnText2,View.OnClickListener onclickListener2) {
		// Passes a null fr, so no source tag reaches the parent dialog.
		return showConfirmDialog(context, title, text, btnText1, onclickListener1, btnText2, onclickListener2,null);
	}
	
	public static Dialog showConfirmDialog(Activity context,String title,String text,String btnText1,View.OnClickListener onclickListener1,String btnText2,View.OnClickListener onclickListener2, String fr){
		// The class-qualified call is required: an unqualified call with this signature would
		// resolve to this same method and recurse without end.
		return PassportDialogs.showConfirmDialog(context, title, text, btnText1, onclickListener1, btnText2, onclickListener2,fr);
	}
	
	public static void showTextDialog(Activity context,String title,String text,String fr){
		// The title argument fills showAccountErrorDialog's text slot and text fills its code
		// slot, so title "Error" with text "E1" shows "Error(E1)" and the OK button reports "E1"
		// under fr; no dismiss listener is attached.
		showAccountErrorDialog(context, title, text, fr, null);
	}
	
	/**
	 * Shows a single OK-button error message with the code appended, and on OK either sends a
	 * click pingback or reports the code under fr before dismissing.
	 */
	public static void showAccountErrorDialog(final Activity context,  String text, final String code, final String fr, DialogInterface.OnDismissListener onDismissListener){
		if(!StringUtils2.isActivityAlive(context))
			return;
		
		if (StringUtils2.isBlank(text))
		{
			text = context.getString(R.string.psdk_member_sign_in_failed);
		}
		// The code is appended in parentheses, e.g. text "Login failed" with code "A1" shows
		// "Login failed(A1)"; a blank code leaves the text as it is.
		if (!StringUtils2.isBlank(code)) {
			text += "(" + code + ")";
		}

		if (!PsdkManager.getInstance().getApiKeys().enabled) {
			CustomDialog.Builder builder = new CustomDialog.Builder(context);
			builder.setMessage(text);
			builder.setPositiveButtonRes(R.string.psdk_btn_OK, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// This test is on null, not blank, so a blank but non-null code such as "" is
					// not appended to the text yet is still reported as {"", "1/1"}.
					if (code != null) {
						// Only this exact code sends the psprt_ok / al_ronpwd click pingback;
						// every other non-null code goes to UiMessageUtils.report with "1/1" as
						// the second element.
						if ("P00117".equals(code)) {
							PingbackSender.clickPingback("psprt_ok", "al_ronpwd");
						} else {
							UiMessageUtils.report(fr, new String[]{code, "1/1"});
						}
					}
					// Dismissal comes after reporting, so the report is made before the dismiss
					// listener set below can run.
					dialog.dismiss();
				}
			});
			builder.setOnDismissListener(onDismissListener);
			builder.setCanceledOnTouchOutside(false);
			builder.showDialog();

		}else{

			// Same OK-click logic as the CustomDialog branch; the cast restores the one-button
			// builder type after setMessage so that setButtonRes can be chained.
			OneButtonAlertDialog.OneButtonAlertBuilder oneBuilder = new OneButtonAlertDialog.OneButtonAlertBuilder(context);
			((OneButtonAlertDialog.OneButtonAlertBuilder) oneBuilder.setMessage(text))
					.setButtonRes(R.string.psdk_btn_OK,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							if (code != null) {
								if ("P00117".equals(code)) {
									PingbackSender.clickPingback("psprt_ok", "al_ronpwd");
								} else {
									UiMessageUtils.report(fr, new String[]{code, "1/1"});
								}
							}
							dialogInterface.dismiss();
						}
					})
					.setOnDismissListener(onDismissListener)
					.setCanceledOnTouchOutside(false)
					.show();
		}
		
		
	}
	
	public static void showChoiceDialog(final Activity context, String title, String text1, final View.OnClickListener onclickListener1, String text2, final View.OnClickListener onclickListener2) {
		
		// A plain Dialog with the passport theme; the layout is inflated without a parent and set
		// as its content just before show.
		final Dialog dialog = new Dialog(context,R.style.psdk_Theme_dialog);
		View ll = LayoutInflater.from(context).inflate(R.layout.psdk_confirm_dialog_choice, null);
		TextView tv_content = (TextView) ll.findViewById(R.id.tv_text);
		TextView tv_btn1 = (TextView) ll.findViewById(R.id.tv_btn1);
		TextView tv_btn2 = (TextView) ll.findViewById(R.id.tv_btn2);
		TextView tv_btn3 = (TextView) ll.findViewById(R.id.tv_btn3);
		TextView tv_btn4 = (TextView) ll.findViewById(R.id.tv_btn4);
		View v_divider3 = ll.findViewById(R.id.v_divider3);
		
		// The layout holds four buttons; hiding the third and its divider leaves the two choices
		// plus the cancel button.
		tv_btn3.setVisibility(View.GONE);
		v_divider3.setVisibility(View.GONE);

		if (StringUtils2.isBlank(title)) {
			title = context.getString(R.string.psdk_member_sign_in_failed);
		}
		tv_content.setText(title);
		tv_btn1.setText(text1);
		tv_btn2.setText(text2);
		// The fourth button is always labelled cancel and only dismisses, calling no listener.
		tv_btn4.setText(context.getString(R.string.psdk_btn_cancel));
		
		tv_btn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(onclickListener1 != null){
					// Unlike the builder-based dialogs, these handlers pass the clicked view
					// through to the caller.
					onclickListener1.onClick(v);
				}
			}
		});
		
		tv_btn2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(onclickListener2 != null){
					onclickListener2.onClick(v);
				}
			}
		});
		
		tv_btn4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
		
		
		// The title is cleared and outside-touch cancelling turned off before the content is set
		// and the dialog shown.
		dialog.setTitle(null);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(ll);
		dialog.show();
		// Here the show pingback is sent after the dialog is displayed rather than before it is
		// built.
		PingbackSender.showPingback("psprt_pop");
	}
	
	public static void showThreeChoiceDialog(final Activity context, String title, String text1, final View.OnClickListener onclickListener1, String text2, final View.OnClickListener onclickListener2,String text3,final View.OnClickListener onclickListener3) {
		
		if (StringUtils2.isBlank(title)) {
			title = context.getString(R.string.psdk_member_sign_in_failed);
		}
		
		// The keys are read once and reused for the branch below.
		ApiKeys apiKeys = PsdkManager.getInstance().getApiKeys();
        PingbackSender.showPingback("psprt_pop");
		// The dark-mode icon is applied only in the CustomDialog branch; the alert branch always
		// uses the light question icon.
		final int questionIcon = StringUtils2.isDarkModeEnabled(context) ? R.drawable.psdk_icon_dialog_question_dark : R.drawable.psdk_icon_dialog_question;
		if(!apiKeys.enabled){
			CustomDialog.Builder builder = new CustomDialog.Builder(context);
			builder.setIcon(true, questionIcon);
			builder.setTitle(title);
			// Button mapping is the same in both branches: positive calls the first listener,
			// neutral the second and negative the third, each after dismissing.
			builder.setPositiveButton(text1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if(onclickListener1 != null){
					    onclickListener1.onClick(null);
                    }
                }
			});
			
			builder.setNeutralButton(text2, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if(onclickListener2 != null){
						onclickListener2.onClick(null);
					}
				}
			});
			
			builder.setNegativeButton(text3, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if(onclickListener3 != null){
						onclickListener3.onClick(null);
					}
				}
			});
			
			builder.setCanceledOnTouchOutside(false);
			builder.showDialog();
		}else{

			ThreeButtonAlertDialog.ThreeButtonAlertBuilder threeButtonAlertBuilder = new ThreeButtonAlertDialog.ThreeButtonAlertBuilder(context);

			threeButtonAlertBuilder.setIcon(R.drawable.psdk_icon_dialog_question)
					.setTitle(title)
					.setPositiveButton(text1,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							dialogInterface.dismiss();
							if (onclickListener1 != null){
							onclickListener1.onClick(null);
							}

						}
					})
					.setNeutralButton(text2, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							dialogInterface.dismiss();
                            if (onclickListener2 != null){
                                onclickListener2.onClick(null);
                            }
						}
					})
					.setNegativeButton(text3, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							dialogInterface.dismiss();
                            if (onclickListener3 != null){
                                onclickListener3.onClick(null);
                            }
						}
					})
					.setCanceledOnTouchOutside(false).show();
		}
	}

	/**
	 * Unlike showAccountErrorDialog there is no code, no activity-alive check and no click
	 * callback; the caller learns of closing only through onDismissListener.
	 */
	public static void showSimpleErrorDialog(final Activity context,  String text, DialogInterface.OnDismissListener onDismissListener){
		
		
		if(StringUtils2.isBlank(text))
		{
			text = context.getString(R.string.psdk_member_sign_in_failed);
		}
		PingbackSender.showPingback("psprt_pop");

		if(!PsdkManager.getInstance().getApiKeys().enabled) {
			CustomDialog.Builder builder = new CustomDialog.Builder(context);
			builder.setMessage(text);
			// The single button is labelled with the exit_y string rather than OK and only
			// dismisses the dialog.
			builder.setPositiveButtonRes(R.string.psdk_multieditinfo_exit_y, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setOnDismissListener(onDismissListener);
			builder.setCanceledOnTouchOutside(false);
			builder.showDialog();
		}else{

			// The cast after setMessage restores the one-button builder type so the chain can
			// continue.
			OneButtonAlertDialog.OneButtonAlertBuilder oneBuilder = new OneButtonAlertDialog.OneButtonAlertBuilder(context);
			((OneButtonAlertDialog.OneButtonAlertBuilder) oneBuilder.setMessage(text))
					.setButtonRes(R.string.psdk_multieditinfo_exit_y,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {

							dialogInterface.dismiss();
						}
					})
					.setOnDismissListener(onDismissListener)
					.setCanceledOnTouchOutside(false)
					.show();
		}

	}

    /**
     * Like showSimpleErrorDialog but with a title and an OK label; only the message is defaulted
     * when blank, the title is passed as given.
     */
    public static void showOkDialog(final Activity context, String title,  String text, DialogInterface.OnDismissListener onDismissListener){
        if(StringUtils2.isBlank(text))
        {
            text = context.getString(R.string.psdk_member_sign_in_failed);
        }

        PingbackSender.showPingback("psprt_pop");

        if(!PsdkManager.getInstance().getApiKeys().enabled){
            CustomDialog.Builder builder = new CustomDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(text);
            builder.setPositiveButtonRes(R.string.psdk_btn_OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setOnDismissListener(onDismissListener);
            builder.setCanceledOnTouchOutside(false);
            builder.showDialog();
        }else{

            // setTitle and setMessage are chained first, then cast back to the one-button builder
            // so setButtonRes is reachable.
            OneButtonAlertDialog.OneButtonAlertBuilder oneBuilder = new OneButtonAlertDialog.OneButtonAlertBuilder(context);
            ((OneButtonAlertDialog.OneButtonAlertBuilder) oneBuilder.setTitle(title)
                    .setMessage(text))
                    .setButtonRes(R.string.psdk_btn_OK,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {

                            dialogInterface.dismiss();
                        }
                    })
                    .setOnDismissListener(onDismissListener)
                    .setCanceledOnTouchOutside(false)
                    .show();
        }

    }
	
	/**
	 * Shows up to four stacked actions; hide and alwayGone decide whether the second and third
	 * buttons appear, and each visible button dismisses first, then calls its listener with the
	 * clicked view.
	 */
	public static void showVerificationDialog(Activity context,  String content, 
			final String btnText1, final View.OnClickListener ok, final String btnText2, final View.OnClickListener cancel,
			final boolean hide, final String btnText3, final View.OnClickListener verifyByOtherDevice,
			final boolean alwayGone, final String btnText4, final View.OnClickListener phoneVerification) {
		
		final Dialog dialog = new Dialog(context,R.style.psdk_Theme_dialog);
		View ll = LayoutInflater.from(context).inflate(R.layout.psdk_confirm_dialog_verification, null);
		TextView tv_content = (TextView) ll.findViewById(R.id.tv_text);
		TextView btn1 = (TextView) ll.findViewById(R.id.tv_btn1);
		TextView btn2 = (TextView) ll.findViewById(R.id.tv_btn2);
		TextView btn3 = (TextView) ll.findViewById(R.id.tv_btn3);
		TextView btn4 = (TextView) ll.findViewById(R.id.tv_btn4);
		View v_divider3 = ll.findViewById(R.id.v_divider3);
		View v_divider2 = ll.findViewById(R.id.v_divider2);
		
		// A blank content string is replaced by the sign-in-failed text, as in the other dialogs.
		tv_content.setText(StringUtils2.isBlank(content)?context.getString(R.string.psdk_member_sign_in_failed):content);
		btn1.setText(btnText1);
		btn2.setText(btnText2);
		btn3.setText(btnText3);
		btn4.setText(btnText4);
		
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The first three buttons each send a click pingback on the new_account block with
				// their own first value before the callback; the fourth button sends none.
				PingbackSender.clickPingback("bind_account",
						"new_account");
				if(ok != null){
					ok.onClick(v);
				}
			}
		});

		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				PingbackSender.clickPingback("login_account",
						"new_account");
				if(cancel != null){
					cancel.onClick(v);
				}

			}
		});
		
		btn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				PingbackSender.clickPingback("register_account",
						"new_account");
				if(verifyByOtherDevice != null){
					verifyByOtherDevice.onClick(v);
				}
			}
		});
		  
		// When hide is true the second button and its divider are removed, leaving no way to reach
		// the cancel listener.
		if(hide){
			btn2.setVisibility(View.GONE);
			v_divider2.setVisibility(View.GONE);
		}
		  
		// When alwayGone is false the third button and its divider are hidden, so the third button
		// shows only when alwayGone is true.
		if (!alwayGone) {
			v_divider3.setVisibility(View.GONE);
			btn3.setVisibility(View.GONE);
		  }
		  
		btn4.setOnClickListener(new View.OnClickListener() {
			@Override  
			public void onClick(View v) {
				dialog.dismiss();	
				if(phoneVerification != null){
					phoneVerification.onClick(v);
				}
		        }  
		    });   
		
		dialog.setTitle(null);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(ll);
		dialog.show();
		// The show pingback uses new_account here instead of psprt_pop, matching the click
		// pingbacks above.
		PingbackSender.showPingback("new_account");
		  
		}

	/**
	 * The positiveBtn label goes on a negative button that only dismisses, while the negativeBtn
	 * label goes on a positive button that calls the listener; the dialog is returned so the
	 * caller can keep or close it.
	 */
	public static Dialog showOptionalDialog(Activity cox, String title, String message, String positiveBtn, String negativeBtn, final View.OnClickListener negativeBtnClickListener,final boolean showNegativeBtn) {

		if(!PsdkManager.getInstance().getApiKeys().enabled) {

			CustomDialog.Builder builder = new CustomDialog.Builder(cox);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setNegativeButton(positiveBtn, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setCanceledOnTouchOutside(false);

			// When showNegativeBtn is false only the dismissing button exists and
			// negativeBtnClickListener is never called.
			if (showNegativeBtn) {
				builder.setPositiveButton(negativeBtn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (negativeBtnClickListener != null) {
							negativeBtnClickListener.onClick(null);
						}
					}
				});
			}
			return builder.showDialog();
		}else{

			TwoButtonAlertDialog.TwoButtonAlertBuilder twoButtonAlertBuilder = new TwoButtonAlertDialog.TwoButtonAlertBuilder(cox);

			twoButtonAlertBuilder.setTitle(title)
					.setMessage(message)
					.setNegativeButton(positiveBtn,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {


							dialogInterface.dismiss();
						}
					})
					.setCanceledOnTouchOutside(false);

			if(showNegativeBtn){


				twoButtonAlertBuilder.setPositiveButton(negativeBtn,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {

								dialogInterface.dismiss();
                                if (negativeBtnClickListener != null){
									negativeBtnClickListener.onClick(null);
                                }

							}
						});
			}

			// The alert branch also returns the shown dialog, so both branches give the caller a
			// Dialog.
			return twoButtonAlertBuilder.show();


		}
	}

    /**
     * 弹窗提示打开指纹验证
     */
    public static void showFingerprintGuideDialog(final AccountBaseActivity activity, final View.OnClickListener clickCanceledListener, final View.OnClickListener clickOpenListener){
        // A null or finishing activity gets no dialog and no pingback.
        if (activity == null || activity.isFinishing()) {
            return ;
        }

        final View fingerprintLayout = LayoutInflater.from(activity).inflate(R.layout.psdk_dialog_finger_register_guide, null);
        // The finger image is changed only in the dark-mode alert branch; otherwise the layout's
        // own image stays.
        ImageView iv_finger = (ImageView)fingerprintLayout.findViewById(R.id.psdk_iv_finger);

        String cancel = activity.getString(R.string.psdk_btn_cancel);
        String open = activity.getString(R.string.psdk_btn_open);
        PingbackSender.showPingback("psprt_pop");
        if(!PsdkManager.getInstance().getApiKeys().enabled) {
            CustomDialog.Builder builder = new CustomDialog.Builder(activity);
            builder.setCustomView(fingerprintLayout);
            builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int witch) {
                    dialog.dismiss();
                    if (clickCanceledListener != null) {
                        clickCanceledListener.onClick(null);
                    }
                }
            });

            builder.setPositiveButton(open, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int witch) {
                    dialog.dismiss();
                    if (clickOpenListener != null) {
                        clickOpenListener.onClick(null);
                    }
                }
            });
            builder.setCanceledOnTouchOutside(false);
            Dialog dialog = builder.showDialog();
            // The key listener is attached after showDialog returns the shown Dialog; returning
            // true for KEYCODE_BACK consumes the back key, so only the two buttons can close this
            // dialog.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
        }else{

            // Dark mode swaps the layout background colour and the fingerprint image before the
            // custom view is handed to the alert builder.
            if (StringUtils2.isDarkModeEnabled(activity)) {

                String bgColor = "#1E2126";
                fingerprintLayout.setBackgroundColor(StringUtils2.parseColorOrZero(bgColor));
                iv_finger.setImageResource(R.drawable.psdk_login_finger_logo_dark);
            }

            TwoButtonAlertDialog.TwoButtonAlertBuilder twoButtonAlertBuilder = new TwoButtonAlertDialog.TwoButtonAlertBuilder(activity);
            twoButtonAlertBuilder.setCustomView(fingerprintLayout)
                    .setNegativeButton(cancel,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {

                            dialogInterface.dismiss();
                            if (clickCanceledListener != null) {
                                clickCanceledListener.onClick(null);
                            }
                        }
                    })
                    .setPositiveButton(open, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {

                            dialogInterface.dismiss();
                            if (clickOpenListener != null) {
                                clickOpenListener.onClick(null);
                            }
                        }
                    });

            // The builder chain here sets no outside-touch or key behaviour, so both are applied
            // to the returned Dialog after it is shown.
            Dialog dialog = twoButtonAlertBuilder.show();
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
            dialog.setCanceledOnTouchOutside(false);

        }
    }

    /**
     * 显示注册对话框
     */
    public static void showRegisterDialog(final PBActivity activity) {
        // Logs under the ConfirmDialog tag before delegating to the parent's register protocol
        // dialog.
        PassportLog.log("ConfirmDialog---->", "show register dialog");
        // The first listener reports a login cancel tagged reg_dialog; the second asks
        // RegisterLoginHelper to confirm registration for this same activity.
        PassportDialogs.showRegisterProtocolDialog(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginPingback.reportLoginCancel("reg_dialog");
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterLoginHelper.getInstance().confirmRegister(activity);
            }
        });
    }


}

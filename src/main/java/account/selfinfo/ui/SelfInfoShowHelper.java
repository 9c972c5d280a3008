/*
 * Decides, from the profile flags in PassportPrefs, which profile-completion screen to open on a
 * LiteAccountActivity, or finishes the activity. needSelfInfoPage looks only at nickname and
 * avatar. showSelfInfo picks one screen in a fixed order (nickname and avatar together, nickname,
 * avatar, gender, birthday), and gender and birthday have no effect on needSelfInfoPage.
 * showSelfInfoForPaopao also requires the session to lack the item, checks avatar before nickname,
 * and ends through finishWithCallback so the login listener is told.
 */
package account.selfinfo.ui;

import app.profile.nickname.AvatarUploadFragment;
import app.profile.nickname.BirthInfoUI;
import app.profile.nickname.GenderInfoUI;
import app.profile.nickname.NicknameInfoUI;
import app.profile.nickname.SingleNicknameUi;

import com.iqiyi.passportsdk.login.LoginListener;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.psdk.base.session.UserSession;
import com.iqiyi.psdk.base.prefs.PassportPrefs;

import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

public class SelfInfoShowHelper {
	/**
	 * Returns true only when the guide switch is on and the nickname or the avatar is incomplete.
	 * A user missing only gender or birthday gets false.
	 */
	public static boolean needSelfInfoPage() {

		boolean show_open = PassportPrefs.getOpenUserinfoGuide();
		boolean show_name = PassportPrefs.isNickIncomplete();
		boolean show_avatar = PassportPrefs.isIconIncomplete();

		return show_open && (show_name || show_avatar);
	}

	public static void showSelfInfo(LiteAccountActivity mActivity) {
		boolean show_open = PassportPrefs.getOpenUserinfoGuide();
		if(show_open) {
			// The combined screen is checked first, so it wins over the single nickname and avatar
			// screens when both apply.
			if (PassportPrefs.isNickAndIconIncomplete()) {//单昵称+单头像
				NicknameInfoUI.showEditName(mActivity, null);
				LogBuffer.log("LiteSelfInfoShowHelper", "enter LiteEditInfoUINew");
			} else if (PassportPrefs.isNickIncomplete()) {//单昵称
				SingleNicknameUi.launch(mActivity);
				LogBuffer.log("LiteSelfInfoShowHelper", "enter LiteSingleNicknameUI");
			} else if (PassportPrefs.isIconIncomplete()) {//单头像
				AvatarUploadFragment.show(mActivity,null);
				LogBuffer.log("LiteSelfInfoShowHelper", "enter LiteSingeAvatarUI");
			} else if (PassportPrefs.isGenderIncomplete()) {
				GenderInfoUI.show(mActivity);
				LogBuffer.log("LiteSelfInfoShowHelper", "enter LiteBirthUI");
			} else if (PassportPrefs.isBirthdayIncomplete()) {//生日
				BirthInfoUI.show(mActivity);
				LogBuffer.log("LiteSelfInfoShowHelper", "enter LiteBirthUI");
			} else {
				// With the switch on but nothing incomplete, the activity just finishes and the
				// login listener is not called.
				mActivity.finish();
				LogBuffer.log("LiteSelfInfoShowHelper", "enter default, so finish");
			}
		}
		else{
			mActivity.finish();
			LogBuffer.log("LiteSelfInfoShowHelper", "switch is  off, so finish");
		}

	}

	public static void showSelfInfoForPaopao(LiteAccountActivity mActivity) {
		// The self-info flag is set before any screen is chosen, and only if the session does not
		// already have it set.
		if(!UserSession.getInstance().isSelfInfoFlagSet()){
			LoginManager.getInstance().setSelfInfoFlag(true);
		}
		boolean show_open = PassportPrefs.getOpenUserinfoGuide();
		if(show_open) {
			// Each branch needs both the stored flag and the session's own state, for example
			// isIconIncomplete true while the session has an avatar skips the avatar screen.
			if (PassportPrefs.isNickAndIconIncomplete() && !UserSession.getInstance().hasNickname() &&
					!UserSession.getInstance().hasAvatar()) {//单昵称+单头像
				NicknameInfoUI.showEditName(mActivity, null);
				LogBuffer.log("LiteSelfInfoShowHelper", "enter LiteEditInfoUINew for paopao");
			} else if (PassportPrefs.isIconIncomplete() && !UserSession.getInstance().hasAvatar()) {//单头像
				AvatarUploadFragment.show(mActivity,null);
				LogBuffer.log("LiteSelfInfoShowHelper", "enter LiteSingeAvatarUI for paopao");
			} else if (PassportPrefs.isNickIncomplete() && !UserSession.getInstance().hasNickname()) {//单昵称
				SingleNicknameUi.launch(mActivity);
				LogBuffer.log("LiteSelfInfoShowHelper", "enter LiteSingleNicknameUI for paopao");
			} else {
				finishWithCallback(mActivity);
			}
		}
		else {
			finishWithCallback(mActivity);
		}
	}

	/**
	 * Calls the login listener with a null result, if one is set, before finishing, so the login
	 * caller is notified even when no screen is shown.
	 */
	public static void finishWithCallback(LiteAccountActivity mActivity) {
		LoginListener mLoginListener = LoginManager.getInstance().getLoginListener();
		if(mLoginListener != null) {
			mLoginListener.onSuccess(null);
		}
		mActivity.finish();
		LogBuffer.log("LiteSelfInfoShowHelper", "enter showSelfIntroDialogForPaopao default, so finish");
	}


}

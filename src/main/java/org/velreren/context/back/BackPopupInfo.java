/*
 * Holds the data for a back-to-source popup (text, jump action, source and package, drawables and
 * display flags) and can launch the jump itself. Setters for content, action, package and source
 * ignore empty input, so earlier values survive, and setContent also turns visibility on.
 * isVisible and isJumpable are derived from these fields, and openThirdParty turns the action and
 * package name into an Intent. Only the string fields and the three display flags cross a Parcel;
 * the other fields take their field defaults on the receiving side.
 */
package org.velreren.context.back;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.velreren.baselib.utils.StringUtils;
import com.velreren.baselib.utils.display.DensityUtils;
import com.velreren.baselib.utils.display.ScreenUtils;

import java.net.URISyntaxException;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.context.QyContext;

public class BackPopupInfo implements Parcelable {

    public boolean shouldShow = false;
    public String content = "";
    public String action = "";
    public String sourceId = "";
    public String extraInfo = "";
    public String packageName = "";
    public int popupType;
    public Drawable icon = null;
    public Drawable image = null;
    public String guide = "";

    public boolean showClose = true;
    public boolean showSlideClose = true;
    public boolean displayAll = false;

    /** Distance of the popup from the left edge, in px. */
    public int offsetX;

    /**
     * -9999 marks "not yet computed"; getBottomOffset fills it lazily, and setting -9999 again
     * forces a recompute.
     */
    private int bottomOffset = -9999;

    public BackPopupInfo() {
    }

    public void setBottomOffset(int offset) {
        bottomOffset = offset;
    }

    public int getBottomOffset() {
        // Computed once from the app context and then cached: a dp margin (85 for one specific
        // package, 73 otherwise) plus the navigation bar height, e.g. 73 dp converting to 146 px
        // with a 96 px bar gives 242.
        if (bottomOffset == -9999) {
            float extra = "com.baidu.tieba".equals(packageName) ? 85.0F : 73.0F;
            bottomOffset = DensityUtils.dpToPx(QyContext.getAppContext(), extra) +
                    ScreenUtils.getNavigationBarHeight(QyContext.getAppContext());
        }

        return bottomOffset;
    }

    public boolean isJumpable() {
        // Needs a non-empty action and at least one of sourceId or packageName; e.g. an action
        // with both ids empty gives false.
        return !(StringUtils.isEmpty(sourceId) && StringUtils.isEmpty(packageName)) && !StringUtils.isEmpty(action);
    }

    public boolean isVisible() {
        // Both the flag and non-empty content are required.
        return shouldShow && !StringUtils.isEmpty(content);
    }

    public void setPackageName(String p) {
        if (!TextUtils.isEmpty(p)) {
            packageName = p;
            // sourceId falls back to the package name only while it is still empty, so a later
            // setSourceId overrides it and an earlier one is kept.
            if (TextUtils.isEmpty(sourceId)) sourceId = packageName;
        }
    }

    public void setSourceId(String sId) {
        if (!TextUtils.isEmpty(sId)) {
            sourceId = sId;
        }
    }

    @Override
    public String toString() {
        return "BackPopupInfo = " +
                "mShouldShow:" + shouldShow +
                "; mAction:" + action +
                "; mContent:" + content +
                "; mSourceId: " + sourceId +
                "; mPackageName: " + packageName +
                "; mShowClose: " + showClose +
                ": mShowSlideClose: " + showSlideClose +
                "; mDisplayAll: " + displayAll;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor's read order exactly; each boolean goes as
        // one byte, 1 or 0.
        dest.writeString(sourceId);
        dest.writeString(extraInfo);
        dest.writeString(packageName);
        dest.writeString(action);
        dest.writeString(content);
        dest.writeString(guide);
        dest.writeByte(showClose ? (byte)1 : 0);
        dest.writeByte(showSlideClose ? (byte) 1 : 0);
        dest.writeByte(displayAll ? (byte) 1 : 0);
    }

    public void setAction(String a) {
        if (!StringUtils.isEmpty(a)) {
            action = a;
        }
    }

    public void setExtraInfo(String ei) {
        extraInfo = ei;
    }

    public void setGuide(String g) {
        guide = g;
    }

    public void setIcon(Drawable i) {
        icon = i;
    }

    public void setContent(String c) {
        if (!StringUtils.isEmpty(c)) {
            content = c;
            shouldShow = true;
        }
    }

    @SuppressWarnings("unused")
    public boolean openThirdParty(Context context) {
        boolean isOpenSuccess = false;

        if (!StringUtils.isEmpty(action)) {
            Intent intent;
            try {
                int FLAG_URI_SUPPORT_TYPE_INTENT_EXTRA = 1;
                int FLAG_URI_SUPPORT_TYPE_INTENT_EXTRA_WITHOUT_TYPE = 2;
                int option;
                // From API 22 both option bits go to Intent.parseUri; older releases get only the
                // first.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                    option = FLAG_URI_SUPPORT_TYPE_INTENT_EXTRA | FLAG_URI_SUPPORT_TYPE_INTENT_EXTRA_WITHOUT_TYPE;
                } else {
                    option = FLAG_URI_SUPPORT_TYPE_INTENT_EXTRA;
                }
                intent = Intent.parseUri(action, option);
                // Clearing component and selector leaves action, data, categories and package to
                // decide which activity receives the intent.
                intent.setComponent(null);
                intent.setSelector(null);
            } catch (URISyntaxException e) {
                // A string that isn't a valid intent URI is treated as a plain URI to view.
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(action));
            }
            if (!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
            }
            // setFlags replaces any flags parsed from the URI; NEW_TASK lets a non-Activity
            // context start the activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DebugLog.d("BackPopLayerManager", "go back third party,action:", action);
            DebugLog.d("BackPopLayerManager", "go back third party,packagename:", packageName);
            // Checking resolution first avoids ActivityNotFoundException; the method returns true
            // only when startActivity was called, and context must be non-null whenever action is
            // set.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                isOpenSuccess = true;
                DebugLog.log("BackPopLayerManager", "go back third party success");
            } else {
                DebugLog.log("BackPopLayerManager", "go back third party failed");
            }
        }

        return isOpenSuccess;
    }

    public static final Parcelable.Creator<BackPopupInfo> CREATOR = new Parcelable.Creator<BackPopupInfo>() {

        @Override
        public BackPopupInfo createFromParcel(Parcel source) {
            return new BackPopupInfo(source);
        }

        @Override
        public BackPopupInfo[] newArray(int size) {
            return new BackPopupInfo[size];
        }
    };

    public void setImage(Drawable i) {
        image = i;
    }
    /**
     * Reads in writeToParcel order; shouldShow, popupType, the drawables, offsetX and bottomOffset
     * keep their field defaults, so an unparceled instance is not visible until setContent is
     * called.
     */
    BackPopupInfo(Parcel in) {
        sourceId = in.readString();
        extraInfo = in.readString();
        packageName = in.readString();
        action = in.readString();
        content = in.readString();
        guide = in.readString();
        showClose = in.readByte() > 0;
        showSlideClose = in.readByte() > 0;
        displayAll = in.readByte() > 0;
    }

    /** Hides the popup; what it shows is kept. */
    public void dismiss() {
        shouldShow = false;
    }

    /**
     * Clears display data but keeps sourceId, extraInfo, popupType, offsetX, bottomOffset and the
     * three close/display flags.
     */
    public void reset() {
        shouldShow = false;
        packageName = "";
        action = "";
        content = "";
        icon = null;
        image = null;
        guide = "";
    }
}

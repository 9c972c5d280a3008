/*
 * Registers the image view as "QYRNImageView" and creates ExtendedReactImageView instances. It
 * adds props for blur (a named preset or explicit parameters), the loading-indicator rotation,
 * nine-patch backgrounds, a bitmap size cap and extra logging fields. The src prop turns a single
 * "blob:" uri into a base64 data URL read from BlobModule, then passes it to the base manager. Any
 * other source, or a blob that cannot be read, is passed through unchanged.
 */
package com.velreren.qyreact.view.image;

import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.blob.BlobModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.views.image.ReactImageManager;
import com.facebook.react.views.image.ReactImageView;
import com.velreren.baselib.utils.graphics.ColorUtils;
import com.velreren.qyreact.utils.RnLogger;

import java.util.HashMap;
import java.util.Map;

import org.velreren.basecore.util.ExceptionUtils;

/**
 * 为了实现blob转BASE64功能，重写ReactImageManager的setSource方法
 */
@ReactModule(name = "QYRNImageView")
public class QYReactImageManager extends ReactImageManager {

    private BlobModule getBlobModule(ReactImageView view){
        // Casts the view's context to ReactContext to reach the BlobModule native module.
        return ((ReactContext)view.getContext()).getNativeModule(BlobModule.class);
    }

    private String readAsDataURL(ReactImageView view, String blobId){
        BlobModule blobModule = getBlobModule(view);
        // Offset 0 and size -1 read the whole blob unless the uri query gives offset and size;
        // an unknown blob id gives null.
        int offset = 0;
        int size = -1;
        // Example: "abc?offset=10&size=20" resolves blob "abc" from offset 10 for 20 bytes.
        int query = blobId.indexOf('?');
        if (query >= 0) {
            // The query is given a dummy blob uri prefix so Uri can parse it. A non-numeric value
            // makes parseInt throw NumberFormatException.
            Uri params = Uri.parse("blob:///?" + blobId.substring(query + 1));
            String offsetParam = params.getQueryParameter("offset");
            String sizeParam = params.getQueryParameter("size");
            if (offsetParam != null) {
                offset = Integer.parseInt(offsetParam);
            }
            if (sizeParam != null) {
                size = Integer.parseInt(sizeParam);
            }
            blobId = blobId.substring(0, query);
        }
        byte[] bytes = blobModule.resolve(blobId, offset, size);
        if (bytes == null){
            return null;
        }
        String data = null;
        try {
            // The MIME type is always octet-stream, whatever the blob holds.
            data = "data:application/octet-stream;base64,";
            // NO_WRAP keeps the encoded data on one line so it stays a valid single uri.
            data += Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (AssertionError error){
            ExceptionUtils.logError(error);
            RnLogger.error("readAsDataURL fail", error);
            // A null result makes setSource fall back to the original blob source.
            data = null;
        }
        return data;
    }
    @ReactProp(name="blurMode")
    public void blurMode( final ExtendedReactImageView view, final String blurmode) {
        // Only "cinema" is acted on; other values keep the existing blur params. The preset uses
        // radius 20, scale 0.1 and black at 0.15 alpha as the tint.
        if ("cinema".equals(blurmode)) {
            WritableMap blurMap = new WritableNativeMap();
            blurMap.putInt("radius", 20);
            blurMap.putDouble("scale", 0.1);
            blurMap.putInt("tintColor", ColorUtils.applyAlpha(0.15f, Color.BLACK));
            view.setBlurParams(blurMap);
        }
    }

    @ReactProp(name="isDisableRotate")
    public void disbaleRotate(final ExtendedReactImageView view, final boolean diablerotate){
        view.setRotationDisabled(diablerotate);
    }

    @ReactProp(name="ninePatchImage")
    public void ninePatchImage(final ExtendedReactImageView view, final String ninePatchImage){
        // An empty or null name is ignored, leaving any nine-patch already set.
        if (TextUtils.isEmpty(ninePatchImage)){
            return;
        }
        view.setNinePatchImage(ninePatchImage);
    }

    @ReactProp(name="maxBitmapSize")
    public void setMaxBitmapSize(final ExtendedReactImageView view, final int maxBitmapSize){
        // Zero or negative values are ignored, so this prop cannot turn the cap back off.
        if (maxBitmapSize > 0){
            view.setMaxBitmapSize(maxBitmapSize);
        }
    }

    @ReactProp(name="pbDic")
    public void setPbDic(final ExtendedReactImageView view, final ReadableMap dic){
        if (dic != null){
            if (dic.hasKey("uri")) {
                // The uri is stored on its own as well as in the map built below.
                view.setUriString(dic.getString("uri"));
            }
            Map<String, String> selfMap = new HashMap<>();
            ReadableMapKeySetIterator iterator = dic.keySetIterator();
            while (iterator.hasNextKey()) {
                String key = iterator.nextKey();
                // Each value is read with getString, so the entries are expected to be strings.
                selfMap.put(key, dic.getString(key));
            }
            view.setPingbackInfoExpand(selfMap);
        }

    }

    @ReactProp(name="blur")
    public void blurMode(final ExtendedReactImageView view, final ReadableMap blur) {
        // Incomplete maps are ignored, since BlurPostprocessor reads all three keys.
        if(blur != null && blur.hasKey("radius") && blur.hasKey("scale") && blur.hasKey("tintColor")){
            view.setBlurParams(blur);
        }
    }

    @Override
    @ReactProp(name = "src")
    public void setSource(ReactImageView view, ReadableArray sources) {
        // Only a one-element array is checked for a blob uri.
        if (sources != null && sources.size() == 1) {
            String source = sources.getMap(0).getString("uri");
            if (!TextUtils.isEmpty(source) && source.startsWith("blob:")) {
                // 这是blob格式，不能被ReactImageManager消化
                int end = source.indexOf(":");
                String blobId = source.substring(end + 1);
                String result = readAsDataURL(view, blobId);
                // A null or empty result falls through to the original sources.
                if (!TextUtils.isEmpty(result)) {
                    // 转出来的base64码，再转出去；
                    WritableArray normalSources = new WritableNativeArray();
                    WritableMap m = new WritableNativeMap();
                    m.putString("uri", result);
                    normalSources.pushMap(m);
                    super.setSource(view, normalSources);
                    return;
                }
            }
        }
        super.setSource(view, sources);
    }
    @Override
    public String getName() {
        return "QYRNImageView";
    }

    @Override
    public ReactImageView createViewInstance(ThemedReactContext context) {
        // Passes the manager's builder and caller context, which the view's custom request paths
        // also use.
        return new ExtendedReactImageView(context, this.getDraweeControllerBuilder(), this.getCallerContext());
    }
}

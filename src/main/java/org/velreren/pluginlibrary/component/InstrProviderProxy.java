package org.velreren.pluginlibrary.component;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import org.velreren.pluginlibrary.j.PluginHandle;
import org.velreren.pluginlibrary.j.PluginManager;
import org.velreren.pluginlibrary.utils.ContextUtils;
import org.velreren.pluginlibrary.utils.PluginLog;
import org.velreren.pluginlibrary.utils.PluginUtils;
import org.velreren.pluginlibrary.utils.ReflectUtils;

/**
 * ContentProvider代理类
 */
public abstract class InstrProviderProxy extends ContentProvider {

    /**
     * Set from ProviderInfo in attachInfo; the key for finding both the plugin package and the
     * plugin's provider.
     */
    private String authority;

    /**
     * Empty until meta-data or a PluginUtils lookup supplies it; once set it is reused for every
     * later call.
     */
    private String pluginPackage;

    private void loadProviderInfo(ProviderInfo providerInfo) {
        authority = providerInfo.authority;
        Bundle metaData = providerInfo.metaData;
        if (metaData != null) {
            pluginPackage = metaData.getString("pkg_name");
        }
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // An empty batch returns an empty result without loading the plugin. Otherwise the
        // provider is chosen from the first operation's URI alone, and the whole batch goes to it.
        if (operations.size() > 0) {
            ContentProvider provider = getPluginProvider(operations.get(0).getUri());
            if (provider != null) {
                try {
                    for (ContentProviderOperation operation : operations) {
                        Uri uri = operation.getUri();
                        String queryParameter = uri.getQueryParameter("target_uri");
                        if (!TextUtils.isEmpty(queryParameter)) {
                            uri = Uri.parse(queryParameter);
                        }
                        // The operation's URI is overwritten in place through its mUri field by
                        // reflection, so the caller's operation objects are changed.
                        ReflectUtils.on(operation).set("mUri", uri);
                    }
                    return provider.applyBatch(operations);
                } catch (OperationApplicationException e) {
                    throw e;
                } catch (Exception e) {
                    // Any other failure, whether in the reflection or in the plugin's applyBatch,
                    // is passed on as an OperationApplicationException.
                    throw new OperationApplicationException("applyBatch failed", e);
                }
            }
        }
        return new ContentProviderResult[]{};
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        // Android's attachInfo runs onCreate itself, so the plugin fields are loaded after
        // onCreate, which does not need them.
        super.attachInfo(context, info);
        loadProviderInfo(info);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        ContentProvider provider = getPluginProvider(uri);
        if (provider != null) {
            // The provider was looked up with the original URI, so the target_uri fallback still
            // works; only the forwarded URI is rewritten.
            String queryParameter = uri.getQueryParameter("target_uri");
            if (!TextUtils.isEmpty(queryParameter)) {
                uri = Uri.parse(queryParameter);
            }
            return provider.bulkInsert(uri, values);
        }
        return 0;
    }


    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // call carries no URI, so the target comes from the "wrapper_uri" extra. Without that
        // extra only the authority lookup is tried, and the extras are passed through unchanged.
        Uri targetUri = null;
        if (extras != null) {
            String uriString = extras.getString("wrapper_uri");
            if (!TextUtils.isEmpty(uriString)) {
                targetUri = Uri.parse(uriString);
            }
        }
        ContentProvider provider = getPluginProvider(targetUri);
        if (provider != null) {
            return provider.call(method, arg, extras);
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        ContentProvider provider = getPluginProvider(uri);
        if (provider != null) {
            String queryParameter = uri.getQueryParameter("target_uri");
            if (!TextUtils.isEmpty(queryParameter)) {
                uri = Uri.parse(queryParameter);
            }
            return provider.delete(uri, selection, selectionArgs);
        }
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        ContentProvider provider = getPluginProvider(uri);
        if (provider != null) {
            String queryParameter = uri.getQueryParameter("target_uri");
            if (!TextUtils.isEmpty(queryParameter)) {
                uri = Uri.parse(queryParameter);
            }
            return provider.getType(uri);
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentProvider provider = getPluginProvider(uri);
        if (provider != null) {
            String queryParameter = uri.getQueryParameter("target_uri");
            if (!TextUtils.isEmpty(queryParameter)) {
                uri = Uri.parse(queryParameter);
            }
            return provider.insert(uri, values);
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        // Returns true without touching the plugin; the plugin is resolved lazily on the first
        // forwarded request.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        ContentProvider provider = getPluginProvider(uri);
        if (provider != null) {
            String queryParameter = uri.getQueryParameter("target_uri");
            if (!TextUtils.isEmpty(queryParameter)) {
                uri = Uri.parse(queryParameter);
            }
            return provider.query(uri, projection, selection, selectionArgs, sortOrder);
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentProvider provider = getPluginProvider(uri);
        if (provider != null) {
            String queryParameter = uri.getQueryParameter("target_uri");
            if (!TextUtils.isEmpty(queryParameter)) {
                uri = Uri.parse(queryParameter);
            }
            return provider.update(uri, values, selection, selectionArgs);
        }
        return 0;
    }

    private String getPluginPackageName() {
        if (!TextUtils.isEmpty(pluginPackage)) {
            return pluginPackage;
        }

        // Used only when meta-data had no package name; a failed lookup leaves the field empty, so
        // the next call tries again.
        ProviderInfo info = PluginUtils.getProviderInfo(getContext(), authority);
        if (info != null) {
            pluginPackage = info.packageName;
        }
        return pluginPackage;
    }

    private ContentProvider getPluginProvider(Uri uri) {
        String pkg = getPluginPackageName();
        if (TextUtils.isEmpty(pkg)) {
            return null;
        }
        PluginHandle pluginInfo = PluginManager.getPluginHandle(pkg);
        // 如果Provider所在的插件没有就绪, 则需要先初始化插件环境
        if (pluginInfo == null) {
            PluginLog.e("ContentProviderProxy1", "plugin not ready and wait environment init");
            PluginManager.initPluginEnvironment(getContext(), pkg, ContextUtils.getCurrentProcessName(getContext()));
            pluginInfo = PluginManager.getPluginHandle(pkg);
        }

        if (pluginInfo == null) {
            PluginLog.e("ContentProviderProxy1", "plugin init failed");
            return null;
        }

        ContentProvider provider = pluginInfo.getProviderByAuthority(authority);
        // The target_uri fallback runs only when no provider matches this proxy's authority and a
        // URI was supplied.
        if (provider == null && uri != null) {
            String queryParameter = uri.getQueryParameter("target_uri");
            if (!TextUtils.isEmpty(queryParameter)) {
                provider = pluginInfo.getProviderByUri(Uri.parse(queryParameter));
            }
        }
        return provider;
    }
}

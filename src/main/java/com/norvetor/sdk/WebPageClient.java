package com.norvetor.sdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvetor.veldezo.utils.WMLogger;

/**
 * WebView client that shows a loading dialog, records the current URL and routes non-http schemes
 * to other apps.
 */
public final class WebPageClient extends WebViewClient
{
    private Context context;
    private AutoLoginDialog progressDialog;

    public WebPageClient(Context context1)
    {
        // One dialog is shared by all page loads; it is shown on start and dismissed on finish.
        progressDialog = new AutoLoginDialog(context1, 0, null);
        context = context1;
    }

    private void saveTempUrl(String s)
    {
        WMManager.getInstance(context).setTempUrl(s);
    }

    public final void doUpdateVisitedHistory(WebView webview, String s, boolean flag)
    {
        super.doUpdateVisitedHistory(webview, s, flag);
    }

    public final void onPageFinished(WebView webview, String s)
    {
        progressDialog.dismiss();
        super.onPageFinished(webview, s);
    }

    public final void onPageStarted(WebView webview, String s, Bitmap bitmap)
    {
        // Saved before showing the dialog so the latest URL is stored even if show fails.
        saveTempUrl(s);
        WMLogger.w((new StringBuilder("onPageStarted:")).append(s).toString());
        progressDialog.show();
        progressDialog.setContent("\u9875\u9762\u52A0\u8F7D\u4E2D...");
        super.onPageStarted(webview, s, bitmap);
    }

    public final void onReceivedError(WebView webview, int i, String s, String s1)
    {
        WMLogger.w((new StringBuilder("onReceivedError:")).append(s1).toString());
        // The failing URL is saved too, so the stored URL always holds the last address attempted.
        saveTempUrl(s1);
        super.onReceivedError(webview, i, s, s1);
    }

    public final boolean shouldOverrideUrlLoading(WebView webview, String s)
    {
        boolean flag = true;
        Uri uri = Uri.parse(s);
        Intent intent = new Intent();
        WMLogger.w((new StringBuilder("scheme:")).append(uri.getScheme()).toString());
        // http and https links stay in the WebView, which loads them itself (super returns false).
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))
        {
            flag = super.shouldOverrideUrlLoading(webview, s);
        } else
        {
            if ("tel".equals(uri.getScheme()))
            {
                // tel links open the dialer without calling, and are always consumed, also where
                // no dialer is installed.
                Intent dialIntent = new Intent("android.intent.action.DIAL", uri);
                try
                {
                    context.startActivity(dialIntent);
                }
                catch (ActivityNotFoundException activitynotfoundexception) { }
                return true;
            }
            try
            {
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setData(uri);
                context.startActivity(intent);
                // flag stays true on this path, so the WebView never loads the non-web URL
                // itself, even when no app handles it.
                return flag;
            }
            catch (ActivityNotFoundException activitynotfoundexception)
            {
                return flag;
            }
        }
        return flag;
    }
}

/*
 * WebViewClient that shows a loading dialog while each page loads and records the started or
 * failing URL in WMManager as the temp URL. It also routes non-web links out of the WebView: http
 * and https stay in the view, tel opens the dialer, and any other scheme goes to an ACTION_VIEW
 * intent.
 */
package com.norvetor.sdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvetor.veldezo.utils.WMLogger;

public final class WebPageClient extends WebViewClient
{
    private Context context;
    /**
     * Built in the constructor, shown on every page start and dismissed on every page finish.
     */
    private AutoLoginDialog progressDialog;

    public WebPageClient(Context context)
    {
        // The dialog is built from the context parameter before that context is stored in the
        // field.
        progressDialog = new AutoLoginDialog(context, 0, null);
        this.context = context;
    }

    /**
     * Stores the URL in the WMManager instance for this context and overwrites any earlier value.
     */
    private void saveTempUrl(String url)
    {
        WMManager.getInstance(context).setTempUrl(url);
    }

    /**
     * Only delegates to the default behavior.
     */
    public final void doUpdateVisitedHistory(WebView view, String url, boolean isReload)
    {
        super.doUpdateVisitedHistory(view, url, isReload);
    }

    public final void onPageFinished(WebView view, String url)
    {
        // Dismissing on every finish also hides the dialog after a page that reported an error.
        progressDialog.dismiss();
        super.onPageFinished(view, url);
    }

    public final void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        // Each started URL overwrites the saved temp URL, just as each failing URL does in
        // onReceivedError.
        saveTempUrl(url);
        WMLogger.w("onPageStarted:" + url);
        progressDialog.show();
        // The content text is set again after show each time a page starts.
        progressDialog.setContent("\u9875\u9762\u52A0\u8F7D\u4E2D...");
        super.onPageStarted(view, url, favicon);
    }

    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        WMLogger.w("onReceivedError:" + failingUrl);
        // The failing URL replaces the one saved at page start, and the dialog stays up until
        // onPageFinished dismisses it.
        saveTempUrl(failingUrl);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    public final boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // Starts as true, so every non-web scheme is reported as handled unless the http branch
        // overwrites it.
        boolean handled = true;
        // A URL without a scheme gives a null scheme, which matches none of the checks and goes to
        // the ACTION_VIEW path.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent();
        WMLogger.w("scheme:" + uri.getScheme());
        // http and https links stay in the WebView, which loads them itself (super returns false).
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))
        {
            handled = super.shouldOverrideUrlLoading(view, url);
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
                catch (ActivityNotFoundException e) { }
                return true;
            }
            try
            {
                // The BROWSABLE category and a null component let the system pick any app that
                // declares it can open this URI from a link.
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setData(uri);
                context.startActivity(intent);
                // handled stays true on this path, so the WebView never loads the non-web URL
                // itself, even when no app handles it.
                return handled;
            }
            catch (ActivityNotFoundException e)
            {
                return handled;
            }
        }
        // Reached only from the http branch, and returns the default's answer.
        return handled;
    }
}

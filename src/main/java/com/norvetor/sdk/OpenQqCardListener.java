/*
 * Click handler that opens a profile card through the mqqapi URI scheme for the number at the end
 * of activity.qqs. If no app handles that URI, it shows a message instead.
 */
package com.norvetor.sdk;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.norvetor.veldezo.utils.WMUtils;

final class OpenQqCardListener implements android.view.View.OnClickListener {

    @Override
    public final void onClick(View view)
    {
        try
        {
            // Splits on underscores and keeps the last piece; for example "a_b_12345" gives
            // "12345", and a string with no underscore is used whole. qqs must not be null.
            String parts[] = activity.qqs.split("\\_");
            String uin = parts[parts.length - 1];
            Intent intent = new Intent();
            // NEW_TASK lets the target app open in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String url = "mqqapi://card/show_pslcard?src_type=internal&version=1&uin=" + uin + "&card_type=person&source=qrcode";
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
            return;
        }
        catch(ActivityNotFoundException e)
        {
            // Reached only through ActivityNotFoundException, which means no installed app handles
            // the URI.
            WMUtils.showMsg(activity, "请先安装QQ!");
        }
        return;
    }

    OpenQqCardListener(WMActionActivity activity)
    {
        this.activity = activity;
    }

    final WMActionActivity activity;
}

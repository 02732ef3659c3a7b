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
            // qqs is split on underscores and the last part is used as the uin. For example,
            // "a_b_12345" gives "12345"; with no underscore, the whole string is used.
            String s = activity.qqs;
            String s1 = "\\_";
            String as[] = s.split(s1);
            int i = as.length;
            String s2 = as[i + -1];
            Intent intent = new Intent();
            // This value equals Intent.FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(0x10000000);
            StringBuilder stringbuilder1 = (new StringBuilder()).append("mqqapi://card/show_pslcard?src_type=internal&version=1&uin=").append(s2);
            String s3 = "&card_type=person&source=qrcode";
            String s4 = s3;
            String s5 = stringbuilder1.append(s4).toString();
            Uri uri = Uri.parse(s5);
            intent.setData(uri);
            activity.startActivity(intent);
            return;
        }
        catch(ActivityNotFoundException activitynotfoundexception)
        {
            // Thrown when no installed app handles the mqqapi scheme.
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

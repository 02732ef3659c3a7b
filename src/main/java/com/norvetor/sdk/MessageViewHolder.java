/*
 * Groups one message row's views (unread icon, read icon, title and date) together with the
 * adapter that created it. MessageListAdapter.getView fills every field.
 */
package com.norvetor.sdk;

import android.widget.TextView;

import com.norvetor.veldezo.widget.MailViewClose;
import com.norvetor.veldezo.widget.MailViewOpen;

final class MessageViewHolder {

    MessageViewHolder(MessageListAdapter adapter)
    {
        this.adapter = adapter;
    }

    MailViewClose unreadIcon;
    TextView titleView;
    TextView timeView;
    MailViewOpen readIcon;
    final MessageListAdapter adapter;
}

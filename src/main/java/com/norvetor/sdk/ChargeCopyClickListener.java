/*
 * Click handler tied to one charge record row that copies that record's trade number to the
 * clipboard, using the adapter's context, and then shows a long toast.
 */
package com.norvetor.sdk;

import android.text.ClipboardManager;
import android.view.View;
import android.widget.Toast;

import com.norvetor.veldezo.entity.ChargeRecord;

final class ChargeCopyClickListener implements View.OnClickListener
{

    final ChargeHistoryAdapter adapter;
    final ChargeRecord item;

    ChargeCopyClickListener(ChargeHistoryAdapter adapter, ChargeRecord item)
    {
        this.adapter = adapter;
        this.item = item;
    }

    /**
     * The "clipboard" service can be cast to the older android.text.ClipboardManager, whose
     * setText stores plain text.
     */
    public final void onClick(View view)
    {
        ((ClipboardManager)adapter.context.getSystemService("clipboard")).setText(item.getTradeNo());
        Toast.makeText(adapter.context, "\u5DF2\u590D\u5236\u5230\u7C98\u8D34\u677F\u4E0A", Toast.LENGTH_LONG).show();
    }
}

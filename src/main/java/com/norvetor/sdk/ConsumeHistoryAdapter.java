/*
 * Binds ConsumeRecord items to rows inflated from a layout looked up by name. Five text views are
 * found by tag when a row is first inflated, cached in a ConsumeHolder set as its tag, and
 * refilled on every call, with a new copy listener bound to the current record.
 */
package com.norvetor.sdk;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvetor.veldezo.entity.ConsumeRecord;
import com.norvetor.veldezo.utils.WMUtils;

/**
 * List adapter for consume records, using the same consume and tag pattern as the charge adapter.
 */
public final class ConsumeHistoryAdapter extends ArrayAdapter
{
    /**
     * Package-visible for the clipboard and toast calls in ConsumeCopyClickListener.
     */
    Context context;
    private LayoutInflater inflater;

    public ConsumeHistoryAdapter(Context context)
    {
        super(context, 0);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public final View getView(int position, View view, ViewGroup parent)
    {
        ConsumeHolder consume;
        // Only a null view is inflated; otherwise the holder set as the tag at first inflation is
        // reused.
        if (view == null)
        {
            consume = new ConsumeHolder(ConsumeHistoryAdapter.this);
            view = inflater.inflate(WMUtils.getResourceId(context, "wm_history_consume_item", "layout"), null);
            consume.moneyView = (TextView)view.findViewWithTag("tv_consume_maibi");
            consume.gameView = (TextView)view.findViewWithTag("tv_consume_game");
            consume.dateView = (TextView)view.findViewWithTag("tv_consume_date");
            consume.tradeNoView = (TextView)view.findViewWithTag("tv_consume_tradeno");
            consume.copyView = (TextView)view.findViewWithTag("tv_consume_copy");
            view.setTag(consume);
        } else
        {
            consume = (ConsumeHolder)view.getTag();
        }
        // Items must be ConsumeRecord objects, or this cast throws.
        ConsumeRecord item = (ConsumeRecord)getItem(position);
        consume.moneyView.setText(item.getMoney() + "麦币");
        consume.gameView.setText(item.getGameName());
        consume.dateView.setText(item.getDate());
        consume.tradeNoView.setText(item.getTradeNo());
        consume.copyView.setText("\u590D\u5236");
        // setFlags sets the underline flag as the paint's only flag.
        consume.copyView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // The listener is created again on each bind, so a recycled row copies the trade number of
        // its current item.
        consume.copyView.setOnClickListener(new ConsumeCopyClickListener(ConsumeHistoryAdapter.this, item));
        return view;
    }
}

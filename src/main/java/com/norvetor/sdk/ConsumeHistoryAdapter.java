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
 * List adapter for consume records, using the same holder and tag pattern as the charge adapter.
 */
public final class ConsumeHistoryAdapter extends ArrayAdapter
{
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
        ConsumeHolder holder;
        if (view == null)
        {
            holder = new ConsumeHolder(ConsumeHistoryAdapter.this);
            // These tags must match the ones in the consume item layout, or the lookups return
            // null.
            view = inflater.inflate(WMUtils.getResourceId(context, "wm_history_consume_item", "layout"), null);
            holder.moneyView = (TextView)view.findViewWithTag("tv_consume_maibi");
            holder.gameView = (TextView)view.findViewWithTag("tv_consume_game");
            holder.dateView = (TextView)view.findViewWithTag("tv_consume_date");
            holder.tradeNoView = (TextView)view.findViewWithTag("tv_consume_tradeno");
            holder.copyView = (TextView)view.findViewWithTag("tv_consume_copy");
            view.setTag(holder);
        } else
        {
            holder = (ConsumeHolder)view.getTag();
        }
        ConsumeRecord item = (ConsumeRecord)getItem(position);
        // The amount is the raw getMoney value plus the unit suffix.
        holder.moneyView.setText(item.getMoney() + "麦币");
        holder.gameView.setText(item.getGameName());
        holder.dateView.setText(item.getDate());
        holder.tradeNoView.setText(item.getTradeNo());
        holder.copyView.setText("\u590D\u5236");
        holder.copyView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // A listener is bound on every call so recycled rows copy the right trade number.
        holder.copyView.setOnClickListener(new ConsumeCopyClickListener(ConsumeHistoryAdapter.this, item));
        return view;
    }
}

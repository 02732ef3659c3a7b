package com.norvetor.sdk;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvetor.veldezo.entity.ChargeRecord;
import com.norvetor.veldezo.utils.WMUtils;

/**
 * List adapter for charge records, using a view holder and views found by tag.
 */
public final class ChargeHistoryAdapter extends ArrayAdapter
{
    Context context;
    private LayoutInflater inflater;

    public ChargeHistoryAdapter(Context context)
    {
        super(context, 0);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public final View getView(int position, View view, ViewGroup parent)
    {
        ChargeHolder holder;
        if (view == null)
        {
            holder = new ChargeHolder(ChargeHistoryAdapter.this);
            // Views are looked up by tag string, so the item layout must set these exact tags.
            view = inflater.inflate(WMUtils.getResourceId(context, "wm_history_charge_item", "layout"), null);
            holder.moneyView = (TextView)view.findViewWithTag("tv_charge_money");
            holder.typeView = (TextView)view.findViewWithTag("tv_charge_type");
            holder.stateView = (TextView)view.findViewWithTag("tv_charge_state");
            holder.dateView = (TextView)view.findViewWithTag("tv_charge_date");
            holder.tradeNoView = (TextView)view.findViewWithTag("tv_charge_tradeno");
            holder.copyView = (TextView)view.findViewWithTag("tv_charge_copy");
            view.setTag(holder);
        } else
        {
            holder = (ChargeHolder)view.getTag();
        }
        ChargeRecord item = (ChargeRecord)getItem(position);
        // The amount is shown as the raw getMoney value plus a unit suffix, with no scaling.
        holder.moneyView.setText(item.getMoney() + "麦币");
        holder.typeView.setText(item.getPayType());
        // States 1, 0 and 2 get text and colour; any other state keeps whatever the recycled row
        // showed last.
        if (item.getState() == 1)
        {
            holder.stateView.setText("\u5145\u503C\u6210\u529F");
            holder.stateView.setTextColor(context.getResources().getColor(WMUtils.getResourceId(context, "wm_green", "color")));
        } else
        if (item.getState() == 0)
        {
            holder.stateView.setText("\u5145\u503C\u4E2D");
            holder.stateView.setTextColor(context.getResources().getColor(WMUtils.getResourceId(context, "wm_org", "color")));
        } else
        if (item.getState() == 2)
        {
            holder.stateView.setText("\u5145\u503C\u5931\u8D25");
            holder.stateView.setTextColor(context.getResources().getColor(WMUtils.getResourceId(context, "wm_red", "color")));
        }
        holder.dateView.setText(item.getDate());
        holder.tradeNoView.setText(item.getTradeNo());
        holder.copyView.setText("\u590D\u5236");
        // Setting the underline flag this way replaces all other paint flags.
        holder.copyView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // A new listener is set on every bind so that a recycled row copies its current record.
        holder.copyView.setOnClickListener(new ChargeCopyClickListener(ChargeHistoryAdapter.this, item));
        return view;
    }
}

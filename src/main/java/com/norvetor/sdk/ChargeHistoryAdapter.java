/*
 * Renders charge history rows. It inflates a layout looked up by name, caches its text views in a
 * ChargeHolder stored as the row's tag, and fills them from a ChargeRecord on each call. Each bind
 * also attaches a new ChargeCopyClickListener, so the copy link copies the trade number of the
 * row's current record.
 */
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
 * List adapter for charge records, using a view charge and views found by tag.
 */
public final class ChargeHistoryAdapter extends ArrayAdapter
{
    /**
     * Package-visible so that ChargeCopyClickListener can reach the clipboard service and show
     * toasts.
     */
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
        ChargeHolder charge;
        // A null view means there is no recycled row, so a new one is inflated and its views are
        // looked up once; a recycled row already carries its holder as the tag.
        if (view == null)
        {
            charge = new ChargeHolder(ChargeHistoryAdapter.this);
            // Resource ids are resolved by name at runtime, so the layout must exist under that
            // exact name. Inflating with a null parent leaves the row's layout params unset.
            view = inflater.inflate(WMUtils.getResourceId(context, "wm_history_charge_item", "layout"), null);
            charge.moneyView = (TextView)view.findViewWithTag("tv_charge_money");
            charge.typeView = (TextView)view.findViewWithTag("tv_charge_type");
            charge.stateView = (TextView)view.findViewWithTag("tv_charge_state");
            charge.dateView = (TextView)view.findViewWithTag("tv_charge_date");
            charge.tradeNoView = (TextView)view.findViewWithTag("tv_charge_tradeno");
            charge.copyView = (TextView)view.findViewWithTag("tv_charge_copy");
            view.setTag(charge);
        } else
        {
            charge = (ChargeHolder)view.getTag();
        }
        // Items are cast to ChargeRecord, so only ChargeRecord objects may be added to this
        // adapter.
        ChargeRecord item = (ChargeRecord)getItem(position);
        charge.moneyView.setText(item.getMoney() + "麦币");
        charge.typeView.setText(item.getPayType());
        // States 1, 0 and 2 each set a text and a color. Any other state leaves the text and color
        // from the row's earlier use in place.
        if (item.getState() == 1)
        {
            charge.stateView.setText("\u5145\u503C\u6210\u529F");
            charge.stateView.setTextColor(context.getResources().getColor(WMUtils.getResourceId(context, "wm_green", "color")));
        } else
        if (item.getState() == 0)
        {
            charge.stateView.setText("\u5145\u503C\u4E2D");
            charge.stateView.setTextColor(context.getResources().getColor(WMUtils.getResourceId(context, "wm_org", "color")));
        } else
        if (item.getState() == 2)
        {
            charge.stateView.setText("\u5145\u503C\u5931\u8D25");
            charge.stateView.setTextColor(context.getResources().getColor(WMUtils.getResourceId(context, "wm_red", "color")));
        }
        charge.dateView.setText(item.getDate());
        charge.tradeNoView.setText(item.getTradeNo());
        charge.copyView.setText("\u590D\u5236");
        // Setting the underline flag this way replaces all other paint flags.
        charge.copyView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // A new listener on each bind ties the copy link to this position's record and replaces
        // the listener left from the row's earlier use.
        charge.copyView.setOnClickListener(new ChargeCopyClickListener(ChargeHistoryAdapter.this, item));
        return view;
    }
}

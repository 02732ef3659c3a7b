/*
 * Shows pay methods as grid items: each one has an icon chosen by its AuthInfo level and a check
 * mark that is visible only on the selected item. The selection is kept in the items themselves.
 * selectItem marks one AuthInfo enabled and all others disabled and then refreshes, and getView
 * reads that flag on each bind.
 */
package com.norvetor.sdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.norvetor.veldezo.entity.AuthInfo;
import com.norvetor.veldezo.utils.WMUtils;

public final class PayTypeAdapter extends ArrayAdapter
{
    private Context context;
    private GridView gridView;
    private LayoutInflater inflater;

    public PayTypeAdapter(Context context, GridView gridView)
    {
        super(context, 0);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.gridView = gridView;
    }

    /**
     * A position outside 0 to getCount()-1 matches no item, so every item ends up unselected.
     */
    public final void selectItem(int position)
    {
        for (int i = 0; i < getCount(); i++)
            if (position == i)
                ((AuthInfo)getItem(i)).setEnabled(true);
            else
                ((AuthInfo)getItem(i)).setEnabled(false);

        // Rebinds the visible rows so their check marks match the new flags.
        notifyDataSetChanged();
    }

    public final View getView(int position, View view, ViewGroup parent)
    {
        PayTypeHolder paytype;
        // Only the first inflation looks up the two image views by ids resolved from names;
        // recycled rows reuse the holder stored in their tag.
        if (view == null)
        {
            paytype = new PayTypeHolder(PayTypeAdapter.this);
            view = inflater.inflate(WMUtils.getResourceId(context, "wm_layout_paytype_item", "layout"), null);
            paytype.iconView = (ImageView)view.findViewById(WMUtils.getResourceId(context, "wm_iv", "id"));
            paytype.checkView = (ImageView)view.findViewById(WMUtils.getResourceId(context, "wm_iv_selected", "id"));
            view.setTag(paytype);
        } else
        {
            paytype = (PayTypeHolder)view.getTag();
        }
        AuthInfo item = (AuthInfo)getItem(position);
        // Levels 1 to 6 each map to one drawable by name. Any other level leaves the icon
        // unchanged: the one from the row's earlier use, or the layout's default on a new row.
        if (item.getLevel() == 1)
            paytype.iconView.setImageResource(WMUtils.getResourceId(context, "wm_pay_yinlian", "drawable"));
        else
        if (item.getLevel() == 2)
            paytype.iconView.setImageResource(WMUtils.getResourceId(context, "wm_pay_zhifubao", "drawable"));
        else
        if (item.getLevel() == 3)
            paytype.iconView.setImageResource(WMUtils.getResourceId(context, "wm_pay_yidong", "drawable"));
        else
        if (item.getLevel() == 4)
            paytype.iconView.setImageResource(WMUtils.getResourceId(context, "wm_pay_dianxin", "drawable"));
        else
        if (item.getLevel() == 5)
            paytype.iconView.setImageResource(WMUtils.getResourceId(context, "wm_pay_liantong", "drawable"));
        else
        if (item.getLevel() == 6)
            paytype.iconView.setImageResource(WMUtils.getResourceId(context, "wm_pay_weixin", "drawable"));
        // Unselected items are GONE, so they take up no space for the check mark.
        if (item.isEnabled())
            paytype.checkView.setVisibility(View.VISIBLE);
        else
            paytype.checkView.setVisibility(View.GONE);
        return view;
    }
}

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

/**
 * Pay-method grid adapter; each AuthInfo level selects an icon, and the enabled flag marks the
 * selection.
 */
public final class PayTypeAdapter extends ArrayAdapter
{
    private Context context;
    private GridView gridView;
    private LayoutInflater inflater;

    public PayTypeAdapter(Context context1, GridView gridview)
    {
        super(context1, 0);
        context = context1;
        inflater = LayoutInflater.from(context1);
        gridView = gridview;
    }

    /**
     * Exactly one item ends up enabled; an index outside 0..count-1 clears every item.
     */
    public final void selectItem(int i)
    {
        for (int j = 0; j < getCount(); j++)
            if (i == j)
                ((AuthInfo)getItem(j)).setEnabled(true);
            else
                ((AuthInfo)getItem(j)).setEnabled(false);

        notifyDataSetChanged();
    }

    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        PayTypeHolder paytype;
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
        AuthInfo item = (AuthInfo)getItem(i);
        // Levels 1 to 6 each map to an icon; other levels keep the recycled row's old icon.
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
        // 0 is VISIBLE and 8 is GONE, so unselected items take up no space for the check mark.
        if (item.isEnabled())
            paytype.checkView.setVisibility(0);
        else
            paytype.checkView.setVisibility(8);
        return view;
    }
}

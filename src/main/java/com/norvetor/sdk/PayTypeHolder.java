/*
 * Caches the icon and check-mark image views of one pay method grid item.
 */
package com.norvetor.sdk;

import android.widget.ImageView;

final class PayTypeHolder
{

    final PayTypeAdapter adapter;
    ImageView checkView;
    ImageView iconView;

    PayTypeHolder(PayTypeAdapter adapter) {
        this.adapter = adapter;
    }
}

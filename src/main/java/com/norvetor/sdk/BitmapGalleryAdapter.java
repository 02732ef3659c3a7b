package com.norvetor.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * Gallery adapter that shows each item, cast to Bitmap, as a stretched image.
 */
public final class BitmapGalleryAdapter extends ArrayAdapter
{

    public BitmapGalleryAdapter(Context context)
    {
        super(context, 0);
        this.context = context;
    }

    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        Bitmap bitmap = (Bitmap)getItem(i);
        // A new ImageView is made on every call; convertView is never reused.
        ImageView imageview = new ImageView(context);
        imageview.setImageBitmap(bitmap);
        imageview.setScaleType(ImageView.ScaleType.FIT_XY);
        // -2 and -1 are WRAP_CONTENT width and MATCH_PARENT height.
        imageview.setLayoutParams(new Gallery.LayoutParams(-2, -1));
        return imageview;
    }

    private Context context;
}

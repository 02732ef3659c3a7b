/*
 * Array adapter that shows each Bitmap item as an ImageView sized for a Gallery.
 */
package com.norvetor.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public final class BitmapGalleryAdapter extends ArrayAdapter
{

    public BitmapGalleryAdapter(Context context)
    {
        super(context, 0);
        this.context = context;
    }

    public final View getView(int position, View convertView, ViewGroup parent)
    {
        Bitmap bitmap = (Bitmap)getItem(position);
        // A new ImageView is built on every call and convertView is not reused.
        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(bitmap);
        // FIT_XY stretches the bitmap to fill the view, which is wrap-content wide and
        // parent-high, without keeping its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    /**
     * Set once in the constructor and used only to create the image views.
     */
    private Context context;
}

/*
 * Holds the icon, name label and card container of one grid cell, looking each view up once so the
 * adapter can rebind them on reuse without calling findViewById again.
 */
package com.evvemex.blemishremover;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvemex.blemishremover.beautiface.R;

public class a_AdViewHolderView extends RecyclerView.ViewHolder {

    public ImageView appicon;
    public TextView appname;
    public RelativeLayout rel_cardList;

    public a_AdViewHolderView(final View itemView) {
        super(itemView);

        appicon = itemView.findViewById(R.id.imglogo);
        appname = itemView.findViewById(R.id.txtname);


        rel_cardList = itemView.findViewById(R.id.rel_cardList);

    }
}

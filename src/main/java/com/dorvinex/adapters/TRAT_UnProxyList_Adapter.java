/*
 * Lists app entries as cards with a name and an icon, and on a tap calls removeFromUnproxy on the
 * hosting TRAT_AppList with the tapped position. Card and icon sizes come from a 1080x1920
 * reference layout, scaled by the screen size read in the constructor. A static helper computes a
 * bitmap sample size from decoded bounds.
 */
package com.dorvinex.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.modal.TRAT_Modal_App_List;
import com.pelnevik.indiavpnfree.R;
import com.pelnevik.indiavpnfree.TRAT_AppList;

import java.util.List;

public class TRAT_UnProxyList_Adapter extends RecyclerView.Adapter<TRAT_UnProxyList_Adapter.MyViewHolder> {
    /**
     * Cast to TRAT_AppList on every click, so it must be that activity.
     */
    Context context;
    List<TRAT_Modal_App_List> list;
    DisplayMetrics metrics;
    int screenheight, screenwidth;

    /**
     * Reassigned by each holder's constructor, which loads font.otf from the assets again.
     */
    Typeface typeface;

    public TRAT_UnProxyList_Adapter(Context context, List<TRAT_Modal_App_List> list) {
        this.context = context;
        this.list = list;
        // Read here because the holder constructors scale against these values.
        metrics = this.context.getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.trat_card_apps, viewGroup, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, final int i) {
        myViewHolder.tv_app_name.setText(list.get(i).get_appName());
        myViewHolder.img_icon.setImageDrawable(list.get(i).get_app_Icon());

        // Captures the bind-time position i; rebinding replaces the listener, so it reports the
        // latest bound position.
        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((TRAT_AppList)context).removeFromUnproxy(i);
            }
        });


    }

    /**
     * Returns 1 when the image already fits, and otherwise the rounded ratio of the shorter side
     * to its requested size. Example: a 600x1200 image with 300x300 requested is not wider than
     * tall, so the result is round(600/300) = 2. A zero request on the compared side makes the
     * float division infinite, and Math.round then gives Integer.MAX_VALUE.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    @Override
    public int getItemCount() {
        // Logs the list size under the tag "size" at error level on each call.
        Log.e("size",""+list.size());
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_app_name;
        ImageView img_icon;
        RelativeLayout relative;


        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            relative = itemView.findViewById(R.id.relative);
            img_icon = itemView.findViewById(R.id.img_icon);
            tv_app_name = itemView.findViewById(R.id.tv_app_name);
            typeface = Typeface.createFromAsset(context.getAssets(), "font.otf");
            tv_app_name.setTypeface(typeface);



            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relative.getLayoutParams();
            // On a 1080x2400 screen the card is 300 wide and 250*2400/1920 = 312 high.
            params.width = 300 * screenwidth / 1080;
            params.height = 250 * screenheight / 1920;
            relative.setLayoutParams(params);

            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) img_icon.getLayoutParams();
            // On the same screen the icon is 144 wide and 144*2400/1920 = 180 high, so it is
            // square only when the screen is 9:16.
            params1.width = 144 * screenwidth / 1080;
            params1.height = 144 * screenheight / 1920;
            img_icon.setLayoutParams(params1);
        }
    }


}

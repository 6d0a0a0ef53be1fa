/*
 * Binds server entries to cards that show a flag, city, IP and country name, and sends taps on a
 * card's country area or flag to connect_to_vpn_fav on the hosting TRAT_LocationList, with the
 * bound position and the whole list. The country name comes from localeCountries, keyed by the
 * server's short code. The flag drawable is looked up by the lowercased code. Screen size is read
 * once in the constructor, and each view holder then resizes its card, divider and flag from a
 * 1080x1920 reference layout.
 */
package com.dorvinex.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.db.TRAT_DBHelper;
import com.dorvinex.modal.TRAT_Modal_Servers;
import com.pelnevik.indiavpnfree.R;
import com.pelnevik.indiavpnfree.TRAT_LocationList;

import java.util.List;
import java.util.Map;

public class TRAT_Location_Adapter extends RecyclerView.Adapter<TRAT_Location_Adapter.MyViewHolder> {
    /**
     * Must be a TRAT_LocationList, because both click listeners cast it to reach
     * connect_to_vpn_fav.
     */
    Context context;
    List<TRAT_Modal_Servers> serverList;
    List<String> ipList;
    List<TRAT_Modal_Servers> fav_ServerList;
    TRAT_DBHelper obj_db;
    /**
     * Maps a short country code to a display name; a code with no entry falls back to the server's
     * long country name in onBindViewHolder.
     */
    private Map<String, String> localeCountries;
    DisplayMetrics metrics;
    int screenheight, screenwidth;

    Typeface typeface;

    public TRAT_Location_Adapter(Context context,Map<String,String>localeCountries, List<TRAT_Modal_Servers> serverList, List<TRAT_Modal_Servers> fav_ServerList,List<String> ipList) {
        this.context = context;
        this.serverList = serverList;
        this.ipList = ipList;
        this.fav_ServerList = fav_ServerList;
        this.localeCountries = localeCountries;
        obj_db = new TRAT_DBHelper(this.context);


        // Runs before any holder exists, since every MyViewHolder constructor scales against
        // screenwidth and screenheight.
        metrics = this.context.getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.trat_card_location, viewGroup, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, final int i) {
        final TRAT_Modal_Servers servers=serverList.get(i);
        // Example: if the map holds no value for the server's short code, getCountryLong() is
        // shown, and a null value stored under the code is handled the same way.
        String country_name = localeCountries.get(servers.getCountryShort())==null?servers.getCountryLong():localeCountries.get(servers.getCountryShort());
        // Resource names are lowercase, so a code such as "US" is looked up as the drawable "us".
        String give_flag = servers.getCountryShort().toLowerCase();
        // "do" is a reserved word and cannot be a resource name, so that flag is stored as "dom"
        if((give_flag!=null)&&(give_flag.equals("do"))){
            give_flag="dom";
        }
        // getIdentifier returns 0 when no drawable has that name.
        myViewHolder.img_flag.setImageResource(context.getResources().getIdentifier(give_flag, "drawable", context.getPackageName()));
        myViewHolder.tv_city.setText("City :- "+servers.getCity());
        myViewHolder.tv_ip.setText("IP :- "+servers.getIp());
        myViewHolder.tv_country.setText(country_name);

        // Both this area and the flag pass the position i captured at this bind, together with the
        // whole list; rebinding replaces the listener, so it carries the latest position.
        myViewHolder.layout_country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TRAT_LocationList)context).connect_to_vpn_fav(i,serverList);
            }
        });


        myViewHolder.img_flag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TRAT_LocationList) context).connect_to_vpn_fav(i, serverList);
            }
        });
    }

    @Override
    public int getItemCount() {
        return serverList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout relative_main;
        LinearLayout layout_country;
        TextView tv_city, tv_ip, tv_country;
        ImageView img_flag, img_divider;
        LinearLayout layout_main;




        public MyViewHolder(View itemView) {
            super(itemView);
            tv_city = itemView.findViewById(R.id.tv_city);
            tv_ip = itemView.findViewById(R.id.tv_ip);
            tv_country = itemView.findViewById(R.id.tv_country);
            img_flag = itemView.findViewById(R.id.img_flag);
            img_divider=itemView.findViewById(R.id.img_divider);

            relative_main=itemView.findViewById(R.id.relative_main);
            layout_main=itemView.findViewById(R.id.layout_main);
            layout_country=itemView.findViewById(R.id.layout_country);

            typeface = Typeface.createFromAsset(context.getAssets(), "font.otf");
            tv_city.setTypeface(typeface);
            tv_ip.setTypeface(typeface);
            tv_country.setTypeface(typeface);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relative_main.getLayoutParams();
            // Widths scale by screenwidth/1080 and heights by screenheight/1920, multiplying
            // before dividing so integer division loses less; on a 720x1280 screen the card is
            // 1080*720/1080 = 720 wide and 250*1280/1920 = 166 high.
            params.width = 1080 * screenwidth / 1080;
            params.height = 250 * screenheight / 1920;
            relative_main.setLayoutParams(params);

            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) img_divider.getLayoutParams();
            // On the same screen the divider is 1051*720/1080 = 700 wide and 3*1280/1920 = 2 high.
            params1.width = 1051 * screenwidth / 1080;
            params1.height = 3 * screenheight / 1920;
            img_divider.setLayoutParams(params1);

            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) img_flag.getLayoutParams();
            // Width and height scale separately, so the flag is square only on a 9:16 screen: at
            // 720x1280 both sides are 108, but at 1080x2400 it is 162 by 202.
            params2.width = 162 * screenwidth / 1080;
            params2.height = 162 * screenheight / 1920;
            img_flag.setLayoutParams(params2);


        }
    }


}

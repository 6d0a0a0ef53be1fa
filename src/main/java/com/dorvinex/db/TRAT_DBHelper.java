/*
 * Stores VPN server lines in one SQLite table and answers the app's queries on it. putLine turns
 * each comma-separated line into a row tagged with a type. setIpInfo later writes cities from a
 * batch lookup answer into both the table and the given objects. Every query goes through
 * getServers, which builds TRAT_Modal_Servers from the ip, country and city columns only.
 */
package com.dorvinex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorvinex.modal.TRAT_Modal_Servers;
import com.dorvinex.others.TRAT_All_Contries;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TRAT_DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "servers.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_SERVERS = "servers";

    // the columns of VPN Gate's CSV, in its order
    private static final String[] CSV_COLUMNS = {"host_name", "ip", "score", "ping", "speed", "country_long",
            "country_short", "num_vpn_sessions", "uptime", "total_users", "total_traffic", "log_type",
            "operator", "message", "config_data"};

    public TRAT_DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // city and type are not in CSV_COLUMNS; city defaults to an empty string, so rows read
        // before setIpInfo give city "" rather than null.
        db.execSQL("CREATE TABLE " + TABLE_SERVERS + " (host_name TEXT, ip TEXT, score INTEGER, ping INTEGER,"
                + " speed INTEGER, country_long TEXT, country_short TEXT, num_vpn_sessions INTEGER,"
                + " uptime INTEGER, total_users INTEGER, total_traffic INTEGER, log_type TEXT, operator TEXT,"
                + " message TEXT, config_data TEXT, city TEXT DEFAULT '', type INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SERVERS);
        onCreate(db);
    }

    public void clearTable() {
        getWritableDatabase().delete(TABLE_SERVERS, null, null);
    }

    public void putLine(String line, int type) {
        // The -1 limit keeps trailing empty fields: "a,b," splits into three parts, not two, so a
        // line whose last field is empty still has fifteen.
        String[] data = line.split(",", -1);
        // A field with a comma inside yields more than fifteen parts, and an empty line yields
        // one, so both are dropped too.
        if (data.length != CSV_COLUMNS.length) return; // not a server, such as the closing "*"
        ContentValues values = new ContentValues();
        for (int i = 0; i < CSV_COLUMNS.length; i++) {
            // Every value is put as text; SQLite's INTEGER column affinity stores numeric text
            // such as "900" as an integer, which keeps the score comparisons numeric.
            values.put(CSV_COLUMNS[i], data[i]);
        }
        values.put("type", type);
        getWritableDatabase().insert(TABLE_SERVERS, null, values);
    }

    public List<TRAT_Modal_Servers> getUniqueCountries() {
        // One row per country_short; SQLite fills the other columns from one of that group's rows,
        // so four servers in three countries give three entries.
        return getServers("SELECT * FROM " + TABLE_SERVERS + " GROUP BY country_short", null);
    }

    // the good servers (Score at least the country's average) of a country named by its locale name or CountryLong
    public List<TRAT_Modal_Servers> getGoodRandomServers(String country) {
        String countryShort = "";
        // Display names follow the device language, so in English "South Korea" yields KR; if two
        // codes shared a name, map order would decide.
        for (Map.Entry<String, String> entry : TRAT_All_Contries.get_AllCountries().entrySet()) {
            if (entry.getValue().equals(country)) countryShort = entry.getKey();
        }
        // The average is taken over the row's own country_short even when it matched on
        // country_long: India's 900 and 100 average 500, so only 900 passes, and a lone server
        // always passes; RANDOM() reorders on each call.
        return getServers("SELECT * FROM " + TABLE_SERVERS + " AS s WHERE (country_short = ? OR country_long = ?)"
                + " AND score >= (SELECT AVG(score) FROM " + TABLE_SERVERS + " WHERE country_short = s.country_short)"
                + " ORDER BY RANDOM()", new String[]{countryShort, country});
    }

    public TRAT_Modal_Servers getGoodRandomServer(String country) {
        List<TRAT_Modal_Servers> servers = getGoodRandomServers(country);
        return servers.isEmpty() ? null : servers.get(0);
    }

    // stores the city of each successful entry of ip-api's batch answer
    public boolean setIpInfo(JSONArray response, List<TRAT_Modal_Servers> servers) {
        boolean changed = false;
        for (int i = 0; i < response.length(); i++) {
            JSONObject info = response.optJSONObject(i);
            if (info == null || !"success".equals(info.optString("status"))) continue;
            String ip = info.optString("query");
            String city = info.optString("city");
            for (TRAT_Modal_Servers server : servers) {
                if (server.getIp().equals(ip)) {
                    server.setCity(city);
                    ContentValues values = new ContentValues();
                    values.put("city", city);
                    // Updates every table row with that ip, even rows not in servers; changed
                    // turns true on any match, even if the city was already the same.
                    getWritableDatabase().update(TABLE_SERVERS, values, "ip = ?", new String[]{ip});
                    changed = true;
                }
            }
        }
        return changed;
    }

    private List<TRAT_Modal_Servers> getServers(String query, String[] args) {
        List<TRAT_Modal_Servers> servers = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(query, args);
        while (cursor.moveToNext()) {
            // getColumnIndexOrThrow throws if a column is absent; score, type and the other
            // columns are not copied into the object.
            servers.add(new TRAT_Modal_Servers(cursor.getString(cursor.getColumnIndexOrThrow("ip")),
                    cursor.getString(cursor.getColumnIndexOrThrow("country_long")),
                    cursor.getString(cursor.getColumnIndexOrThrow("country_short")),
                    cursor.getString(cursor.getColumnIndexOrThrow("city"))));
        }
        cursor.close();
        return servers;
    }
}

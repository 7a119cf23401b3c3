/*
 * Stores discovered services in one SQLite table, one logical record per service name. saveService
 * checks for an existing row by name, then either inserts a new row or updates every row with that
 * name. findService reads the first matching row back, laying the stored address, record and time
 * fields over a copy of the service passed in. All reads and writes go through the single database
 * handle opened in the constructor, and every method returns quietly (false, null or nothing) when
 * that handle is null.
 */
package com.zentalia.bonjour.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zentalia.bonjour.model.ZentaLiaService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ServiceDatabase extends SQLiteOpenHelper {
    private SQLiteDatabase database = null;
    /**
     * Matches the text form SQLite's datetime() writes, which findService parses back into a Date.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public ServiceDatabase(Context context) {

        super(context, "zentalia_bonjour", null, 1 /* version */);

        // Opening here runs onCreate the first time the file is used, so the table exists before
        // any query; the handle is kept for every later read and write.
        database = getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("ZentaliaDatebase", "oncreate");
        createTable(db);
    }


    /**
     * "if not exists" makes the statement harmless when the table is already there. The time
     * default applies only to inserts that leave out the column, and insertService always binds a
     * value for it.
     */
    private void createTable(SQLiteDatabase db) {
        String createBeautifyTable = "create table if not exists service_table (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "ip TEXT, " +
                "port INT, " +
                "uuid TEXT, " +
                "serviceName TEXT, " +
                "flags INT, " +
                "ifIndex INT, " +
                "fullName TEXT, " +
                "rrtype INT, " +
                "rrclass INT, " +
                "rdata BLOB, " +
                "time DATETIME DEFAULT (datetime( 'now', 'localtime')));";
        db.execSQL(createBeautifyTable);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * True when at least one row has this name; the selected columns only serve to count rows.
     */
    private boolean hasService(String serviceName) {
        if (database == null) {
            return false;
        }

        String[] arg = {serviceName};

        String selectStr = "select ip,port,uuid from service_table where serviceName=?";

        Cursor cursor = database.rawQuery(selectStr, arg);

        int count = cursor.getCount();
        cursor.close();

        if (count != 0) {
            return true;
        }

        return false;

    }
    /**
     * The stored row supplies ip, port, uuid, fullName, rrtype, rrclass, rdata and time; other
     * fields, such as flags and ifIndex, come from the argument through the builder. Returns null
     * when the handle is null or no row matches.
     */
    public ZentaLiaService findService(ZentaLiaService service) {
        if (database == null) {
            return null;
        }
        String[] arg = {service.getServiceName()};
        String selectStr = "select ip, port, uuid, fullName, rrtype, rrclass, rdata, time from service_table where serviceName=?";

        Cursor cursor = database.rawQuery(selectStr, arg);
        try {
        if(cursor.getCount() <= 0) {
            return null;
        }

        // Only the first row is used: the method returns inside the loop, so later rows with the
        // same name are ignored.
        while (cursor.moveToNext()) {

            ZentaLiaService.Builder builder = new ZentaLiaService.Builder(service);
            // Every column tested here is in the select list, so the index checks pass for this
            // query.
            int index = cursor.getColumnIndex("ip");

            if(index >= 0) {
                builder.setIp(cursor.getString(index));
            }
            index = cursor.getColumnIndex("port");
            if(index >= 0) {
                builder.setPort(cursor.getInt(index));
            }

            index = cursor.getColumnIndex("uuid");
            if(index >= 0) {
                builder.setUuid(cursor.getString(index));
            }
            index = cursor.getColumnIndex("fullName");
            if(index >= 0) {
                builder.setFullName(cursor.getString(index));
            }

            index = cursor.getColumnIndex("rrtype");
            if(index >= 0) {
                builder.setRrtype(cursor.getInt(index));
            }

            index = cursor.getColumnIndex("rrclass");
            if(index >= 0) {
                builder.setRrclass(cursor.getInt(index));
            }

            index = cursor.getColumnIndex("rdata");
            if(index >= 0) {
                builder.setRdata(cursor.getBlob(index));
            }

            index = cursor.getColumnIndex("time");

            String timeStr = null;

            if(index >= 0) {
                timeStr = cursor.getString(index);
                try {
                    Date time = dateFormat.parse(timeStr);
                    builder.setTime(time);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            return builder.build();
        }

        return null;
        } finally {
            // Runs on both returns, so the cursor is closed whether or not a row was found.
            cursor.close();
        }
    }

    /**
     * Existence is checked by serviceName, and updateService matches rows by serviceName too.
     */
    public void saveService(ZentaLiaService service) {
        if (hasService(service.getServiceName())) {
            Log.i("ZentaliaDatebase", "save service update:" + service.toString());
            updateService(service);
        } else {
            Log.i("ZentaliaDatebase", "save service insert:" + service.toString());
            insertService(service);
        }
    }

    private void insertService(ZentaLiaService service) {
        if (database == null) {
            return;
        }
        String insertStr = "insert into  service_table" +
                "(ip,port, uuid, serviceName, flags, ifIndex, fullName, rrtype, rrclass, rdata, time) values (?,?,?,?,?,?,?,?,?,?,?)";

        // The order must match the eleven placeholders and the column list above; time is bound
        // from formatTime().
        Object[] bindArgs = {
                service.getIp(),
                service.getPort(),
                service.getUuid(),
                service.getServiceName(),
                service.getFlags(),
                service.getIfIndex(),
                service.getFullName(),
                service.getRrtype(),
                service.getRrclass(),
                service.getRdata(),
                service.formatTime()
        };
        database.execSQL(insertStr, bindArgs);
    }

    private void updateService(ZentaLiaService service) {
        if (database == null) {
            return;
        }
        // Every row with this serviceName is overwritten, including its uuid.
        String insertStr = "update service_table set " +
                "ip=?, " +
                "port=?, " +
                "uuid=?, " +
                "serviceName=?, " +
                "flags=?, " +
                "ifIndex=?, " +
                "fullName=?, " +
                "rrtype=?, " +
                "rrclass=?, " +
                "rdata=?, " +
                "time=?" +
                " where serviceName=?";

        // The first eleven values follow the set list in order; the twelfth fills the where
        // clause, so a row keeps the name it is matched by.
        Object[] bindArgs = {
                service.getIp(),
                service.getPort(),
                service.getUuid(),
                service.getServiceName(),
                service.getFlags(),
                service.getIfIndex(),
                service.getFullName(),
                service.getRrtype(),
                service.getRrclass(),
                service.getRdata(),
                service.formatTime(),

                service.getServiceName()
        };
        database.execSQL(insertStr, bindArgs);
    }
}

/*
 * Wraps one SQLiteDatabase handed in by the caller and keeps three lists in it: events tagged with
 * a report type, and two lists of set-up steps that share the same four columns. Every method is
 * synchronized on the helper, so calls through one instance never overlap. Every reader sorts by
 * rowid. Events are added, read one type at a time, and removed by timestamp. The step tables are
 * only ever cleared as a whole.
 */
package com.zentalia.statisticslibrary.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zentalia.statisticslibrary.bean.ActionMoudleBean;
import com.zentalia.statisticslibrary.bean.BLEConnectModel;
import com.zentalia.statisticslibrary.bean.LocalEventData;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the tables DBHelper makes: tb_statistics (events waiting to be sent), tb_model
 * (BLE set-up steps) and tb_model_direct (router set-up steps). Rows keep their insertion order.
 */
public class StatisticsDBHelper {
    /**
     * Owned by the caller. It is never opened or closed here, so it must stay open for as long as
     * this helper is used.
     */
    private final SQLiteDatabase db;

    public StatisticsDBHelper(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Each field is stored as given, and a null field becomes SQL NULL. The row id or -1 that
     * insert returns is not passed back.
     */
    public synchronized void addLocalEventData(LocalEventData data) {
        ContentValues values = new ContentValues();
        values.put("report_content", data.getReport_content());
        values.put("report_date", data.getReport_date());
        values.put("report_type", data.getReport_type());
        db.insert("tb_statistics", null, values);
    }

    /**
     * Returns only rows whose report_type equals reportType, oldest first. The list is empty,
     * never null, when nothing matches.
     */
    public synchronized List<LocalEventData> queryAllLocalEventData(String reportType) {
        List<LocalEventData> list = new ArrayList<>();
        // The try-with-resources closes the cursor even if reading a row throws.
        try (Cursor c = db.query("tb_statistics", new String[]{"report_content", "report_date", "report_type"},
                "report_type = ?", new String[]{reportType}, null, null, "rowid")) {
            while (c.moveToNext()) {
                LocalEventData data = new LocalEventData();
                data.setReport_content(c.getString(0));
                data.setReport_date(c.getString(1));
                data.setReport_type(c.getString(2));
                list.add(data);
            }
        }
        return list;
    }

    /**
     * Deletes every event row carrying this exact report_date string, whatever its type. Two
     * events stamped with the same second are therefore removed together.
     */
    public synchronized void removeLocalEventData(String reportDate) {
        db.delete("tb_statistics", "report_date = ?", new String[]{reportDate});
    }

    /**
     * Writes to tb_model, the table that queryLastModule checks before tb_model_direct.
     */
    public synchronized void addUploadModel(BLEConnectModel model) {
        db.insert("tb_model", null, stepValues(model.getModule(), model.getLevel(), model.getPayload(), model.getRemarks()));
    }

    public synchronized List<BLEConnectModel> queryAllModelData() {
        List<BLEConnectModel> list = new ArrayList<>();
        try (Cursor c = db.query("tb_model", STEP_COLUMNS, null, null, null, null, "rowid")) {
            while (c.moveToNext()) {
                BLEConnectModel model = new BLEConnectModel();
                model.setModule(c.getString(0));
                model.setLevel(c.getString(1));
                model.setPayload(c.getString(2));
                model.setRemarks(c.getString(3));
                list.add(model);
            }
        }
        return list;
    }

    /**
     * Only the level column of the BLE steps, in the same order that queryAllModelData returns
     * them.
     */
    public synchronized List<String> queryAllModelLevel() {
        List<String> list = new ArrayList<>();
        try (Cursor c = db.query("tb_model", new String[]{"level"}, null, null, null, null, "rowid")) {
            while (c.moveToNext()) {
                list.add(c.getString(0));
            }
        }
        return list;
    }

    /**
     * The module of the last step stored, BLE steps first, then router steps; "" when none is.
     */
    public synchronized String queryLastModule() {
        // tb_model wins whenever it has any row at all, even if tb_model_direct holds a newer
        // step. For example, with one BLE row and three router rows, the BLE row's module is
        // returned.
        for (String table : new String[]{"tb_model", "tb_model_direct"}) {
            // Sorting by rowid desc with a limit of 1 picks the most recent insert of that table.
            // A stored NULL module comes back as null, not as "".
            try (Cursor c = db.query(table, new String[]{"module"}, null, null, null, null, "rowid desc", "1")) {
                if (c.moveToFirst()) {
                    return c.getString(0);
                }
            }
        }
        return "";
    }

    /**
     * Deletes every BLE step at once; there is no way to remove a single step.
     */
    public synchronized void removeUploadModel() {
        db.delete("tb_model", null, null);
    }

    /**
     * Router steps use the same columns as BLE steps, through stepValues.
     */
    public synchronized void addDirectModel(ActionMoudleBean bean) {
        db.insert("tb_model_direct", null, stepValues(bean.getModule(), bean.getLevel(), bean.getPayload(), bean.getRemarks()));
    }

    public synchronized List<ActionMoudleBean> queryAllDirectModelData() {
        List<ActionMoudleBean> list = new ArrayList<>();
        try (Cursor c = db.query("tb_model_direct", STEP_COLUMNS, null, null, null, null, "rowid")) {
            while (c.moveToNext()) {
                ActionMoudleBean bean = new ActionMoudleBean();
                bean.setModule(c.getString(0));
                bean.setLevel(c.getString(1));
                bean.setPayload(c.getString(2));
                bean.setRemarks(c.getString(3));
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * Deletes every router step at once.
     */
    public synchronized void removeDirectModel() {
        db.delete("tb_model_direct", null, null);
    }

    /**
     * This order matches the getString indexes 0 to 3 in both step readers. Reordering it would
     * swap the fields read back.
     */
    private static final String[] STEP_COLUMNS = {"module", "level", "payload", "remarks"};

    /**
     * Shared by both step tables, so their column names must stay identical.
     */
    private static ContentValues stepValues(String module, String level, String payload, String remarks) {
        ContentValues values = new ContentValues();
        values.put("module", module);
        values.put("level", level);
        values.put("payload", payload);
        values.put("remarks", remarks);
        return values;
    }
}

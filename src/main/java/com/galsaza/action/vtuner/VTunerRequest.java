/*
 * requestList fetches a URL asynchronously, decodes the body as UTF-8 and hands it to parse. parse
 * walks the XML with a pull parser, collects tag-name and text pairs while inside an Item, and
 * calls build at each closing Item tag. build picks the item class from ItemType and copies each
 * pair into the public field of the same name by reflection. Any error along the way reaches the
 * callback's onError.
 */
package com.galsaza.action.vtuner;

import com.galsaza.model.vtuner.VTunerBaseItem;
import com.galsaza.model.vtuner.VTunerDirItem;
import com.galsaza.model.vtuner.VTunerStationItem;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.utils.http.HttpResult;
import com.galsaza.utils.http.PlainHttpClient;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches a vTuner directory listing: XML with one Item element per entry, whose children
 * (ItemType, Title, UrlDir, StationId, StationName, StationUrl, ...) fill the item's fields of
 * the same names.
 */
public class VTunerRequest {

    public static void requestList(String url, final VTunerCallback callback) {
        PlainHttpClient.getInstance().getAsync(url, new HttpClient.ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                try {
                    List<VTunerBaseItem> items = parse(new String(((HttpResult) result).body, "UTF-8"));
                    // A null callback is allowed. An exception thrown by onDataLoaded is also
                    // caught and passed on to onError.
                    if (callback != null) callback.onDataLoaded(items);
                } catch (Exception e) {
                    onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) callback.onError(error);
            }
        });
    }

    static List<VTunerBaseItem> parse(String xml) throws Exception {
        List<VTunerBaseItem> items = new ArrayList<>();
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader(xml));
        // fields is non-null only between <Item> and </Item>. name is the most recently opened tag
        // and is cleared at every closing tag.
        List<String[]> fields = null;
        String name = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                name = parser.getName();
                if (name.equals("Item")) fields = new ArrayList<>();
            } else if (event == XmlPullParser.TEXT && fields != null && name != null) {
                // For example, <Item><ItemType>Station</ItemType><StationId>42</StationId></Item>
                // records [ItemType, Station] and [StationId, 42]. Tags nested deeper inside an
                // Item are flattened into the same list.
                fields.add(new String[]{name, parser.getText().trim()});
            } else if (event == XmlPullParser.END_TAG) {
                // Clearing name drops the whitespace text between a closing tag and the next
                // opening tag.
                name = null;
                if (parser.getName().equals("Item") && fields != null) {
                    VTunerBaseItem item = build(fields);
                    // An Item whose ItemType is neither Dir nor Station is dropped.
                    if (item != null) items.add(item);
                    fields = null;
                }
            }
        }
        return items;
    }

    private static VTunerBaseItem build(List<String[]> fields) throws Exception {
        String type = "";
        // If ItemType appears more than once, the last one decides the class.
        for (String[] f : fields) {
            if (f[0].equals("ItemType")) type = f[1];
        }
        VTunerBaseItem item;
        if (type.equals("Dir")) item = new VTunerDirItem();
        else if (type.equals("Station")) item = new VTunerStationItem();
        else return null;
        for (String[] f : fields) {
            Field field;
            try {
                // getField finds only public fields, inherited ones included, so a tag with no
                // matching field is skipped.
                field = item.getClass().getField(f[0]);
            } catch (NoSuchFieldException e) {
                continue;
            }
            Class<?> t = field.getType();
            try {
                // A value is parsed to the field's type, and fields of any other type are left
                // alone. A boolean is true for "1" or "true" in any case and false otherwise. For
                // a repeated tag, the last value stays.
                if (t == String.class) field.set(item, f[1]);
                else if (t == int.class) field.setInt(item, Integer.parseInt(f[1]));
                else if (t == long.class) field.setLong(item, Long.parseLong(f[1]));
                else if (t == boolean.class) field.setBoolean(item, f[1].equals("1") || f[1].equalsIgnoreCase("true"));
            } catch (NumberFormatException e) {
                // a value that isn't a number leaves the field at its default
            }
        }
        return item;
    }
}

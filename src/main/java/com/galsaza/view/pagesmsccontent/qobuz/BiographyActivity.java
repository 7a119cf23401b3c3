/*
 * Builds a scrolling biography screen in code, with no layout file: a title made of the localized
 * label and the artist name, and below it the biography rendered from HTML.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.model.qobuz.artist.ArtistAlbumItem;

/**
 * A Qobuz artist's biography (the ArtistAlbumItem extra "BiographyActivity").
 */
public class BiographyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra falls back to an empty ArtistAlbumItem, so the page still opens with its
        // default fields.
        ArtistAlbumItem artist = (ArtistAlbumItem) getIntent().getSerializableExtra("BiographyActivity");
        if (artist == null)
            artist = new ArtistAlbumItem();
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels; at density 2.0 the padding is 32 px.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        page.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setText(SkinStrings.getString("qobuz_Biography") + ": " + artist.name);
        TextView text = new TextView(this);
        // A null biography becomes an empty string, so fromHtml is never given null.
        text.setText(Html.fromHtml(artist.biography_content == null ? "" : artist.biography_content));
        page.addView(title);
        page.addView(text);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(page);
        setContentView(scroll);
    }
}

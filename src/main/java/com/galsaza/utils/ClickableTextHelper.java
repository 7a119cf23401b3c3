/*
 * Builds a SpannableString when applyClickableSpan is called, so the text and keyword must be set
 * before that call. getSpannable returns the string built by the last call.
 */
package com.galsaza.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Builds a text in which one keyword is a coloured link.
 */
public class ClickableTextHelper {
    private String text = "";
    private String keyword;
    private int color;
    private boolean underlined = true;
    private SpannableString spannable;

    public interface ClickCallback {
        void onLinkClick();
    }

    public void setText(String text) {
        // Null becomes "", so indexOf and SpannableString never receive null.
        this.text = text == null ? "" : text;
    }

    public void setLinkKeywordAndColor(String keyword, int color) {
        this.keyword = keyword;
        this.color = color;
    }

    public void setUnderlined(boolean underlined) {
        this.underlined = underlined;
    }

    /**
     * Makes the first occurrence of the keyword a link that calls callback; without the keyword
     * in the text the text stays plain.
     */
    public void applyClickableSpan(final ClickCallback callback) {
        spannable = new SpannableString(text);
        // A null or empty keyword counts as absent. Example: text "Read the terms" with keyword
        // "terms" gives start 9 and a span from 9 to 14.
        int start = keyword == null || keyword.isEmpty() ? -1 : text.indexOf(keyword);
        if (start < 0) {
            return;
        }
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (callback != null) {
                    callback.onLinkClick();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Colour and underline are read from the helper's fields at each draw, so a later
                // colour or setUnderlined change alters an existing link's look.
                ds.setColor(color);
                ds.setUnderlineText(underlined);
            }
        }, start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public SpannableString getSpannable() {
        // Before any applyClickableSpan, this builds a fresh plain copy of the current text.
        return spannable != null ? spannable : new SpannableString(text);
    }
}

/*
 * Sorts mixed Chinese and Latin names with PinyinComparator and checks that PinyinConverter gives
 * toneless, lowercase pinyin.
 */
package com.galsaza.utils.pinyin;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * Music lists put Chinese names among Latin ones by their pinyin, without tones and in any case.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PinyinComparatorTest {

    @Test
    @SuppressWarnings("unchecked")
    public void sortsChineseNamesByTheirPinyin() {
        List<String> names = Arrays.asList("张学友", "Madonna", "李健", "adele");

        // Arrays.asList gives a fixed-size list backed by its array, which sort reorders in place.
        names.sort(new PinyinComparator());

        // 李健 reads as lijian, so it falls between adele and Madonna, and the capital M doesn't put
        // Madonna before the lowercase adele.
        assertEquals(Arrays.asList("adele", "李健", "Madonna", "张学友"), names);
        assertEquals("lijian", PinyinConverter.toPinyin("李健"));
    }
}

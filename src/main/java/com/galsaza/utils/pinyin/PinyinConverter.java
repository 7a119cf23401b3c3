/*
 * Turns Chinese text into lowercase pinyin without tone marks, using pinyin4j. toPinyin joins the
 * syllables with no separator, so the result is one run of letters that PinyinComparator can
 * compare.
 */
package com.galsaza.utils.pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinConverter {
	public static String toPinyin(String hanziStr){
		return toPinyinWithSeparator(hanziStr, "");
	}
	
	public static String toPinyinWithSeparator(String hanziStr, String separator){
		// Stays "" when the output format is rejected, so a conversion failure looks the same as
		// empty input.
		String ret = "";
		
		HanyuPinyinOutputFormat outputFormat = new HanyuPinyinOutputFormat();
        // Lower case, without tones; the separator goes between syllables.
        outputFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        outputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        
        try {
			// The format object is built fresh on every call, so concurrent callers never share
			// one.
			ret = PinyinHelper.toHanYuPinyinString(hanziStr, outputFormat, separator, true);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
        
        return ret;
	}
}

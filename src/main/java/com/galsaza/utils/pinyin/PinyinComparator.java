/*
 * Orders strings by their pinyin spelling, ignoring case. compare casts both objects to String and
 * passes them through compareStrings to the static comparePinyin. comparePinyin converts each name
 * with PinyinConverter.toPinyin, puts names whose conversion is empty first, and reduces any other
 * result to -1, 0 or 1.
 */
package com.galsaza.utils.pinyin;

import android.text.TextUtils;

import java.util.Comparator;

public class PinyinComparator implements Comparator {
	/*
	 *  (non-Javadoc)
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
	@Override
	public int compare(Object o1, Object o2) {
		// Any element that is not a String throws ClassCastException here.
		String str1 = (String) o1;
		String str2 = (String) o2;

		return compareStrings(str1, str2);
	}

	public int compareStrings(String str1, String str2) {
		int nRet = comparePinyin(str1, str2);

		return nRet;
	}
	
	public static int comparePinyin(String strName1, String strName2){
		int nRet = 0;
		
		String str1 = PinyinConverter.toPinyin(strName1);
		String str2 = PinyinConverter.toPinyin(strName2);
		
		// Items that convert to empty sort before all others and are equal to each other.
		if (TextUtils.isEmpty(str1) || TextUtils.isEmpty(str2)) {
			if (TextUtils.isEmpty(str1) && TextUtils.isEmpty(str2)) {
				return 0;
			}
			return TextUtils.isEmpty(str1) ? -1 : 1;
		}
		
        // 到这里说明左右两个文本都不为空
        // 如果是同一个对象，直接返回，认为相同
        if (str1 == str2) {
            return 0;
        }

        // 如果两个字符串相等，返回0，节省计算次数
        if (str1.equals(str2)){
            return 0;
        }

        // compareToIgnoreCase can return any magnitude, so it is clamped; for example "bei"
        // against "ba" compares 'e' with 'a', which is positive, and gives 1.
        nRet = str1.compareToIgnoreCase(str2);
        if(nRet == 0){
        	return 0;
        } else if(nRet > 0){
        	return 1;
        }else{
        	return  -1;
        }
	}
}

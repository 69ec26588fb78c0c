package com.syterio.android.controls;

import com.blankj.utilcode.util.StringUtils;

import java.util.Comparator;

public class EnglishComparator implements Comparator<String> {

    @Override
    public int compare(String o1, String o2) {
        // Compares only the first letter, ignoring case, then the second letter when the first
        // letters match; a single letter sorts before longer strings sharing it. Strings that are
        // blank after trimming sort first.
        if (isEmpty(o1) && isEmpty(o2)) {
            return 0;
        }
        if (isEmpty(o1)) {
            return -1;
        }
        if (isEmpty(o2)) {
            return 1;
        }
        String str1 = "";
        String str2 = "";
        try {
            str1 = o1.toUpperCase().substring(0, 1);
            str2 = o2.toUpperCase().substring(0, 1);
            if (StringUtils.equals(str1, str2) && o1.length() > 1 && o2.length() > 1) {
                return o1.toUpperCase().substring(1, 2).compareTo(o2.toUpperCase().substring(1, 2));
            }
            if (StringUtils.equals(str1, str2)) {
                return Integer.compare(o1.length(), o2.length());
            }
        } catch (Exception e) {
            System.out.println("某个str为\" \" 空");
        }
        return str1.compareTo(str2);
    }

    private boolean isEmpty(String str) {
        if ("".equals(str.trim())) {
            return true;
        }
        return false;
    }
}

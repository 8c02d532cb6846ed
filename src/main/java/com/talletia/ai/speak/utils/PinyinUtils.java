/*
 * Converts Chinese text to pinyin with pinyin4j, using one shared output format set once in the
 * static block: lowercase, no tones, and ü written as v. Both public methods walk the input one
 * char at a time through toPinyin and keep any char it cannot convert.
 */
package com.talletia.ai.speak.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（pinyin4j）：汉字换成小写无声调拼音，其他字符原样保留。
 */
public class PinyinUtils {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // With WITH_V, ü comes out as the letter v.
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /** 全拼，如 "张三a" -> "zhangsana" */
    public static String getPingYin(String input) {
        StringBuilder sb = new StringBuilder();
        // The input must not be null; an empty string gives an empty result.
        for (char c : input.toCharArray()) {
            String pinyin = toPinyin(c);
            sb.append(pinyin == null ? String.valueOf(c) : pinyin);
        }
        return sb.toString();
    }

    /** 首字母，如 "张三a" -> "zsa" */
    public static String getFirstSpell(String input) {
        StringBuilder sb = new StringBuilder();
        for (char c : input.toCharArray()) {
            String pinyin = toPinyin(c);
            sb.append(pinyin == null ? c : pinyin.charAt(0));
        }
        return sb.toString();
    }

    /** 一个汉字的第一个读音；不是汉字时为 null */
    private static String toPinyin(char c) {
        // Only the basic CJK Unified Ideographs block is looked up; letters, digits and rarer
        // ideographs stay as they are.
        if (c < 0x4E00 || c > 0x9FA5) {
            return null;
        }
        try {
            String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            // For a character with several readings, the first one pinyin4j lists is used.
            return pinyins == null || pinyins.length == 0 ? null : pinyins[0];
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }
}

/*
 * Orders contacts by their sort letters with String.compareTo, except that "#" goes after
 * everything else and two "#" contacts compare equal, e.g. "B" < "Z" < "#".
 */
package com.talletia.ai.speak.utils;

import com.talletia.ai.speak.entity.Contact;

import java.util.Comparator;

/**
 * 按排序字母比较联系人，"#" 排在最后。
 */
public class PinyinComparator implements Comparator<Contact> {

    @Override
    public int compare(Contact o1, Contact o2) {
        boolean other1 = "#".equals(o1.getLetters());
        boolean other2 = "#".equals(o2.getLetters());
        if (other1 || other2) {
            return other1 == other2 ? 0 : (other1 ? 1 : -1);
        }
        return o1.getLetters().compareTo(o2.getLetters());
    }
}

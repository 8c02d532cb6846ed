/*
 * Keeps one contact's fields; equals and hashCode look only at name and the tel numbers, so
 * nickname, letters and select never affect equality.
 */
package com.talletia.ai.speak.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人：名称、昵称、排序字母、是否选中和号码列表（不为null）。
 * 两个联系人名称相同且号码依次相同时相等（列表比较、contains 用到）。
 */
public class Contact {
    private String name;
    private String nickname;
    private String letters;
    private boolean select;
    /**
     * Never null: it starts empty and setTels swaps null for a new list, so numbers() iterates
     * without checks.
     */
    private List<ContactTel> tels = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getLetters() {
        return letters;
    }

    public void setLetters(String letters) {
        this.letters = letters;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public List<ContactTel> getTels() {
        return tels;
    }

    public void setTels(List<ContactTel> tels) {
        // Keeps the passed list itself, so later changes to it change this contact's numbers.
        this.tels = tels == null ? new ArrayList<ContactTel>() : tels;
    }

    /**
     * Numbers in tel order; List.equals compares by position, so [a, b] and [b, a] differ.
     */
    private List<String> numbers() {
        List<String> numbers = new ArrayList<>();
        for (ContactTel tel : tels) {
            numbers.add(tel.getNumber());
        }
        return numbers;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Contact)) {
            return false;
        }
        Contact other = (Contact) o;
        return (name == null ? other.name == null : name.equals(other.name)) && numbers().equals(other.numbers());
    }

    @Override
    public int hashCode() {
        // Built from the same two parts as equals, so equal contacts hash alike.
        return 31 * (name == null ? 0 : name.hashCode()) + numbers().hashCode();
    }
}

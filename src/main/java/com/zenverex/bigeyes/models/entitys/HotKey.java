/*
 * Hot-word record with a long id, the word text and an int heat, all plain get/set fields with no
 * checks. Unlike the other entity classes here, it does not implement Serializable.
 */
package com.zenverex.bigeyes.models.entitys;

public class HotKey {
    private long hot_id;
    private String word;
    private int heat;

    public long getHot_id() {
        return hot_id;
    }

    public void setHot_id(long hot_id) {
        this.hot_id = hot_id;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public int getHeat() {
        return heat;
    }

    public void setHeat(int heat) {
        this.heat = heat;
    }
}

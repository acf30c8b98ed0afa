/*
 * Serializable pair of string lists, baidu and weiyun. Each list is created empty and has no
 * setter, and the getters return the live lists.
 */
package com.zenverex.bigeyes.models.entitys;

import java.io.Serializable;
import java.util.ArrayList;

public class Pan implements Serializable {
    ArrayList<String> baidu = new ArrayList<>();
    ArrayList<String> weiyun = new ArrayList<>();
    public ArrayList<String> getBaidu() {
        return baidu;
    }
    public ArrayList<String> getWeiyun() {
        return weiyun;
    }
}

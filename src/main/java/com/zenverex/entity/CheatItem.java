package com.zenverex.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One cheat of the in-game cheat list. A plain cheat is on when flags > 0. A root cheat holds
 * its options in subItems, and the selected option has flags > 0. A custom cheat keeps its
 * writes in content, one "0xADDRESS#0xVALUE" row per line.
 */
public class CheatItem implements Serializable {
	public String title;
	public int flags;
	public String content;
	public boolean isRoot;
	public List<CheatItem> subItems;

	public CheatItem(String title) {
		this.title = title;
	}

	public void setRoot(boolean isRoot) {
		this.isRoot = isRoot;
	}

	public List<CheatItem> getSubItems() {
		return subItems;
	}
}

/*
 * Event carrying a game id that only its constructor sets.
 */
package com.zenverex.bigeyes.evnets;

public class GameDeleteEvent {

    /**
     * 删除的游戏的id
     */
    private String id;

    /**
     * Returns the id given at construction; there is no setter, so it never changes afterwards.
     */
    public String getId() {
        return id;
    }

    public GameDeleteEvent(String id) {
        this.id = id;
    }
}

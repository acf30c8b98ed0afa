package com.zenverex.bigeyes.models;

import com.zenverex.bigeyes.models.entitys.Game;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a game list. type is set by the caller that asked for a game type.
 */
public class GameListModel implements Serializable {

    private List<Game> gamelist;
    private int type;

    public List<Game> getGamelist() {
        return gamelist;
    }

    public void setType(int type) {
        this.type = type;
    }
}

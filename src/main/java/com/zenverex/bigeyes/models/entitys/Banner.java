package com.zenverex.bigeyes.models.entitys;

import java.io.Serializable;

/**
 * A banner: actiontype "game" opens the game whose id is url, "url" opens the page url titled
 * information.
 */
public class Banner implements Serializable {

    private String actiontype;
    private String url;
    private String information;
    private String ad_img;

    public String getActiontype() {
        return actiontype;
    }

    public String getUrl() {
        return url;
    }

    public String getInformation() {
        return information;
    }

    public String getAd_img() {
        return ad_img;
    }
}

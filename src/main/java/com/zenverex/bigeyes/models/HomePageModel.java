/*
 * Serializable container for home page data: a platform list, classification sections, banners and
 * three game lists. The two nested types describe a platform and a classification section, and
 * each Classification carries its own list of Game entries. All lists are held by reference and
 * stay null until set. GamePlatform and Classification are inner, non-static classes. Creating one
 * with new needs an enclosing HomePageModel instance, and Java serialization of one also writes
 * out that enclosing instance.
 */
package com.zenverex.bigeyes.models;

import com.zenverex.bigeyes.models.entitys.Banner;
import com.zenverex.bigeyes.models.entitys.Game;

import java.io.Serializable;
import java.util.List;

public class HomePageModel implements Serializable {

    private List<GamePlatform> platformlist;
    private List<Classification> classification;
    private List<Banner> banner;
    /**
     * finegames, newuploads and mostdownloads are three separate lists with the same element type;
     * nothing here checks for overlap between them.
     */
    private List<Game> finegames;
    private List<Game> newuploads;
    private List<Game> mostdownloads;

    public List<GamePlatform> getPlatformlist() {
        return platformlist;
    }

    public void setPlatformlist(List<GamePlatform> platformlist) {
        this.platformlist = platformlist;
    }

    public List<Classification> getClassification() {
        return classification;
    }

    public void setClassification(List<Classification> classification) {
        this.classification = classification;
    }

    public List<Banner> getBanner() {
        return banner;
    }

    public void setBanner(List<Banner> banner) {
        this.banner = banner;
    }

    public List<Game> getFinegames() {
        return finegames;
    }

    public void setFinegames(List<Game> finegames) {
        this.finegames = finegames;
    }

    public List<Game> getNewuploads() {
        return newuploads;
    }

    public void setNewuploads(List<Game> newuploads) {
        this.newuploads = newuploads;
    }

    public List<Game> getMostdownloads() {
        return mostdownloads;
    }

    public void setMostdownloads(List<Game> mostdownloads) {
        this.mostdownloads = mostdownloads;
    }

    /**
     * Platform entry holding an icon URL, a name and an int plt_id, which reads 0 when never set.
     */
    public class GamePlatform implements Serializable {
        private String plt_icon_url;
        private String plt_name;
        private int plt_id;

        public String getPlt_icon_url() {
            return plt_icon_url;
        }

        public void setPlt_icon_url(String plt_icon_url) {
            this.plt_icon_url = plt_icon_url;
        }

        public String getPlt_name() {
            return plt_name;
        }

        public void setPlt_name(String plt_name) {
            this.plt_name = plt_name;
        }

        public int getPlt_id() {
            return plt_id;
        }

        public void setPlt_id(int plt_id) {
            this.plt_id = plt_id;
        }
    }

    /**
     * Section holding a title, a subtitle, a params string and the games listed under it.
     */
    public class Classification implements Serializable {
        private String title;
        private String subtitle;
        /**
         * params is kept as an opaque string; nothing in this class parses it.
         */
        private String params;
        private List<Game> applist;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public String getParams() {
            return params;
        }

        public void setParams(String params) {
            this.params = params;
        }

        public List<Game> getApplist() {
            return applist;
        }

        public void setApplist(List<Game> applist) {
            this.applist = applist;
        }
    }
}

/*
 * Serializable holder for four lists of Filter entries, one for each group: category, mode,
 * platform and emulator. Each list is stored and returned by reference through plain getters and
 * setters. Every list starts null until its setter runs, so readers must check for null before
 * iterating.
 */
package com.zenverex.bigeyes.models;

import com.zenverex.bigeyes.models.entitys.Filter;

import java.io.Serializable;
import java.util.List;

public class FilterModel implements Serializable {

    private List<Filter> categorygroup;
    private List<Filter> modegroup;
    private List<Filter> platformgroup;
    private List<Filter> emulatorgroup;

    public List<Filter> getCategorygroup() {
        return categorygroup;
    }

    public void setCategorygroup(List<Filter> categorygroup) {
        this.categorygroup = categorygroup;
    }

    public List<Filter> getModegroup() {
        return modegroup;
    }

    public void setModegroup(List<Filter> modegroup) {
        this.modegroup = modegroup;
    }

    public List<Filter> getPlatformgroup() {
        return platformgroup;
    }

    public void setPlatformgroup(List<Filter> platformgroup) {
        this.platformgroup = platformgroup;
    }

    public List<Filter> getEmulatorgroup() {
        return emulatorgroup;
    }

    public void setEmulatorgroup(List<Filter> emulatorgroup) {
        this.emulatorgroup = emulatorgroup;
    }
}

/*
 * Serializable interface implemented by both Game and GameDetail, exposing their shared metadata
 * getters so code can take either type. setSize is its only mutator.
 */
package com.zenverex.bigeyes.models.entitys;

import java.io.Serializable;

public interface IGame extends Serializable {

    String getGameid();

    String getIcon();

    String getSize();

    String getPackage_name();

    String getVersion();

    int getEmulatorid();

    String getGamename();

    String getLanguage();

    String getEmulatorshortname();

    int getType();

    int getVersion_code();

    int getDownload_type();

    String getStoreurl();

    void setSize(String size);

}

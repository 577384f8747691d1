/*
 * Subclass of AssetInfoTask that adds nothing; it passes its listener straight to the super
 * constructor.
 */
package com.ixlerel.dev14664.app122452;

/**
 * Reads the tags of a track at a URL, the way AssetInfoTask reads an asset's.
 */
public class FileInfoTask extends AssetInfoTask {

    public FileInfoTask(AudioStateChangeListener listener) {
        super(listener);
    }
}

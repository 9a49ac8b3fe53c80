/*
 * Lists the supported search providers, each paired with the label its results are tagged with.
 * The factory matches mirrors by the constant's name instead.
 */
package com.mellenia.torrentsearchtool.core;

public enum TorrentProviderType {
    KAT ("KAT"),
    PBAY ("TPB"),
    X1337 ("1337X"),
    TORLOCK ("TORLOCK"),
    NYAA ("NT"),
    EXTRATORRENT ("ExtraTorrent"),
    RARBG ("RARBG"),
    BTDIGG ("BTDigg"),
    LINUXTRACKER ("Linuxtracker");

    private String presentationValue;

    private TorrentProviderType(String presentationValue) {
        this.presentationValue = presentationValue;
    }

    public final String getPresentationValue() {
        return presentationValue;
    }
}

/*
 * Result sort choices, each with a display label; the arrows show size descending or ascending.
 */
package com.mellenia.torrentsearchtool.core;

public enum SortOrder {
    SIZE("Size ↓"), SIZE_ASC("Size ↑"), SEED("Seed"), LEECH("Leech"), DATE("Date");

    private String value;

    SortOrder(String value){
        this.value = value;
    }

    public final String getValue(){
        return value;
    }
}

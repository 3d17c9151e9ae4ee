/*
 * Holds one menu entry: its label, its image resource id, and a type id that is used as the row
 * view id.
 */
package com.baidu.netdisk.ui;

public class TypeItem {
    public String text;
    public int resourceId;
    public int typeId;
    public TypeItem(String text, int resourceId, int typeId) {
        this.text = text;
        this.resourceId = resourceId;
        this.typeId = typeId;
    }
}

/*
 * Describes one language option with a display name, an index and a selected flag. The name and
 * index are fixed at construction, and only the selected flag can change; LanguageAdapter reads
 * that flag to check the row's radio button.
 */
package com.huawei.secoclient.mode;

/**
 * 功能描述：语言选项的实体类
 */
public class LanguageModel
{
    private String name;
    private boolean selected;
    private int index;

    public LanguageModel(String name, boolean selected, int index)
    {
        this.name = name;
        this.selected = selected;
        this.index = index;
    }

    public String getName()
    {
        return name;
    }

    public int getIndex()
    {
        return index;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }
}

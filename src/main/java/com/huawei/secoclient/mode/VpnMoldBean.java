/*
 * Describes one VPN type option with a name and a selected flag, both fixed at construction;
 * VpnMoldAdapter shows the name and checks the radio button from the flag.
 */
package com.huawei.secoclient.mode;

/**
 * 功能描述：VPN类型选项的实体类
 */
public class VpnMoldBean
{
    private String name;
    private boolean selected;

    public VpnMoldBean(String name, boolean selected)
    {
        this.name = name;
        this.selected = selected;
    }

    public String getName()
    {
        return name;
    }

    public boolean isSelected()
    {
        return selected;
    }
}

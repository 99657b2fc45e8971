package com.lanrolin.activities.vpn;

/**
 * Screen states the presenter can switch between; mode is the value read from CommUtil.getVpnMode.
 */
public abstract interface VpnView
{
    // 开始唤醒VPN界面
    public abstract void showVpnStarting(boolean started);

    // 设置白名单和黑名单数量
    public abstract void showAppCounts(int allowedCount, int blockedCount);

    // 设置流量信息
    public abstract void showMobileUsage(String mobileUsageDetail);

    // 设置 VPN 服务未开启的信息
    public abstract void showVpnStopped(int mode, boolean stoppedNow);

    // 设置 VPN 首次开启
    public abstract void showFirstUse(int mode);

    // 锁定界面
    public abstract void showLockedState(int mode);

    // VPN 已开启的界面
    public abstract void showVpnRunning();

    // 引导页样式，新手引导使用的
    public abstract void showGuide();
}

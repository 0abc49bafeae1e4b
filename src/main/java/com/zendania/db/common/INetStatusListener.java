/*
 * Callback contract that is notified whenever the network status changes, with no details passed.
 */
package com.zendania.db.common;

/**
 * @Description 网络状态变化监听
 */
public interface INetStatusListener {
    void onNetStatusChanged();
}

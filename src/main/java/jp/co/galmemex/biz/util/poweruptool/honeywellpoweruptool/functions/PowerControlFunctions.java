/*
 * Two invocable functions, reboot and shutdown, that throw a RuntimeException on every call, so a
 * client invoking either always gets an error.
 */
package jp.co.galmemex.biz.util.poweruptool.honeywellpoweruptool.functions;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation.Invocable;

public class PowerControlFunctions {

    /**
     * 再起動を実行します
     * <br>※ 当該機能は未対応機種では存在しません
     */
    @Invocable
    public void systemReboot() throws Exception {

        throw new RuntimeException("該当機能は存在しません。");
    }

    /**
     * システムシャットダウンを実行します
     * <br>※ 当該機能は未対応機種では存在しません
     */
    @Invocable
    public void systemShutdown() throws Exception {

        throw new RuntimeException("該当機能は存在しません。");
    }
}

package jp.co.galmemex.biz.util.poweruptool.honeywellpoweruptool.functions;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation.Invocable;

/**
 * 未対応のため常に例外を送出する仮機能
 */
public class UserDefineKeyFunctions {

    /**
     * ユーザ定義キーの設定値を取得します
     * <br>※ 当該機能は未対応機種では存在しません
     * @param keyCode キーコード値
     */
    @Invocable
    public int getUserDefineKey(final int keyCode) throws Exception {

        // Every call throws a RuntimeException; no key code is read or checked.
        throw new RuntimeException("該当機能は存在しません。");
    }

    /**
     * ユーザ定義キーの設定を行います
     * <br>※ 当該機能は未対応機種では存在しません
     *
     * @param keyCode キーコード値
     * @param enabled 有効無効
     */
    @Invocable
    public boolean setUserDefineKey(final int keyCode, final int enabled) throws Exception {

        // Also always throws, so no key setting is ever stored.
        throw new RuntimeException("該当機能は存在しません。");
    }
}

package jp.co.galmemex.biz.util.poweruptool;

/**
 * 自動生成されるビルド情報
 * <p>
 * 自動生成されるもので後続処理でこのクラスを上書き等変更を加えてはいけない。
 */
public final class BuildConfig {

    /**
     * Project Name
     */
    public static final String APPLICATION_ID = "jp.co.galmemex.biz.util.poweruptool.honeywellpoweruptool";

    /**
     * Build Type
     */
    public static final String BUILD_TYPE = "release";

    /**
     * Build Flavor
     */
    public static final String FLAVOR = "honeywell_";

    /**
     * Build Flavor (vendor)
     */
    public static final String FLAVOR_vendor = "honeywell";

    /**
     * Build Flavor (variation)
     */
    public static final String FLAVOR_variation = "_";

    /**
     * Build Version Code
     */
    public static final int VERSION_CODE = 26011601;

    /**
     * Build Version Name
     */
    public static final String VERSION_NAME = "1.3.0_r26011601";

    /**
     * Debugin Mode
     * <p>
     * Release時はfalseで、Debug時のみtrueに設定される。
     */
    public static final boolean DEBUG = false;
}

package jp.co.dradania.gshock.util;

/**
 * ログ出力用クラス
 * 出力は行わない。
 */
public class CLog {
    /** ログ出力フラグ */
    private static final boolean LOG_ENABLED = false;

    /**
     * デバッグログ
     *
     * @param tag TAG
     * @param msg 出力メッセージ
     */
    public static void debug(String tag , String msg){
    }

    /**
     * その他ログ
     *
     * @param tag TAG
     * @param msg 出力メッセージ
     */
    public static void info(String tag , String msg){
    }

    /**
     * 警告ログ
     *
     * @param tag TAG
     * @param msg 出力メッセージ
     */
    public static void warn(String tag , String msg){
    }

    /**
     * 警告ログ
     *
     * @param tag TAG
     * @param msg 出力メッセージ
     * @param tr  Error
     */
    public static void warn(String tag , String msg , Throwable tr){
    }

    /**
     * エラーログ
     *
     * @param tag TAG
     * @param msg 出力メッセージ
     */
    public static void error(String tag , String msg){
    }

    /**
     * エラーログ
     *
     * @param tag TAG
     * @param msg 出力メッセージ
     * @param tr  Error
     */
    public static void error(String tag , String msg , Throwable tr){
    }
}

/*
 * Loads Typefaces for lists of font requests and keeps them in a shared LruCache keyed by the
 * caller's name string. getFontSync checks that cache first. On a miss it queries FontProvider,
 * folds the query status and each FontInfo's code into one result code, builds a Typeface and
 * caches it only on success. buildKey makes a key from request ids and style. The lock guards
 * pendingRequests, which FontResultCallback reads and clears. The executor runs queued work on at
 * most one thread.
 */
package app.fonts;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Trace;

import com.squareup.picasso.k0_2;

import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import collection.LruCache;
import collection.SimpleArrayMap;
import result.FontInfoResult;
import typeface.TypefaceCompat;
import typefaceimpl.TypefaceCompatImpl;
import v4.TraceHelper;

/**
 * カスタムフォントをロード・保持するクラス。
 */
public abstract class FontLoader {
    /**
     * Monitor that FontResultCallback holds while it looks up and removes pendingRequests entries.
     */
    public static final Object lock = new Object();
    /**
     * Maps a String key to an ArrayList of ResultCallback; entries are read and removed under
     * lock.
     */
    public static final SimpleArrayMap pendingRequests = new SimpleArrayMap(0);
    public static final LruCache cache;
    public static final ThreadPoolExecutor executor;
    static {
        cache = new LruCache(16);
        k0_2 threadFactory = new k0_2(1);
        // Core size 0, maximum 1 and an unbounded deque, so queued tasks run one at a time in FIFO
        // order. An idle thread ends after 10000 ms.
        ThreadPoolExecutor poolExecutor = new ThreadPoolExecutor(0, 1, 10000, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>(), threadFactory);
        poolExecutor.allowCoreThreadTimeOut(true);
        executor = poolExecutor;
    }

    /**
     * キャッシュキーを生成する。
     *
     * @param fontInfoList フォントリクエストのリスト
     * @param style フォントスタイル
     * @return キャッシュキー
     */
    public static String buildKey(List fontInfoList, int style) {
        int i;
        StringBuilder builder = new StringBuilder();
        // Example: ids "a" and "b" with style 1 give "a-1;b-1". The style is repeated for every
        // entry, ";" appears only between entries, and an empty list yields an empty key.
        for (i = 0; i < fontInfoList.size(); ++i) {
            builder.append(((FontRequest)fontInfoList.get(i)).id);
            builder.append("-");
            builder.append(style);
            if (i < fontInfoList.size() - 1) {
                builder.append(";");
            }
        }
        return builder.toString();
    }

    /**
     * フォント情報を同期的にロード・取得する。
     * 同期的にフォント情報を取得はするが、処理に時間がかかるので呼び出す場所によっては使用に注意が必要。
     *
     * @param name キャッシュキー
     * @param context Context
     * @param fontInfoList フォントリクエストのリスト
     * @param style フォントスタイル
     * @return Typefaceまたは結果コードを持つ結果
     */
    public static FontResult getFontSync(String name, Context context, List fontInfoList, int style) {
        FontResult fontInfo;
        TraceHelper.beginSection("getFontSync");
        try {
            // A hit returns at once, without any provider query. The key is whatever name the
            // caller passed, whether or not it came from buildKey.
            Typeface typeface = (Typeface) FontLoader.cache.get(name);
            if (typeface != null) {
                return new FontResult(typeface);
            }
            FontInfoResult response;
            try {
                response = FontProvider.queryFonts(context, fontInfoList);
            } catch (PackageManager.NameNotFoundException e) {
                // A missing provider package maps to code -1.
                return new FontResult(-1);
            }
            List fontInfoList_ = (List) response.value;
            int resultStatus;
            switch (response.status) {
                case 0:
                    // Status 0 is success only if the first element is a non-empty FontInfo array;
                    // otherwise the code is 1.
                    resultStatus = fontInfoList_.get(0) != null && ((FontInfo[]) fontInfoList_.get(0)).length != 0 ? 0 : 1;
                    if (resultStatus == 0) {
                        for (FontInfo item : (FontInfo[]) fontInfoList_.get(0)) {
                            // The first non-zero code wins. Codes {0, 2, -5} give 2, and {0, -5}
                            // gives -3 because negative codes collapse to -3.
                            if (item.resultCode != 0) {
                                // 負の結果コードは-3として扱う
                                resultStatus = item.resultCode < 0 ? -3 : item.resultCode;
                                break;
                            }
                        }
                    }
                break;
                case 1:
                    // Query status 1 maps to -2, and any other status to -3.
                    resultStatus = -2;
                break;
                default:
                    resultStatus = -3;
                break;
            }
            if (resultStatus != 0) {
                fontInfo = new FontResult(resultStatus);
                return fontInfo;
            } else {
                Typeface typeface1;
                // With several FontInfo arrays, a fallback Typeface is built across all of them.
                // Otherwise only the first array is used.
                if (fontInfoList_.size() > 1) {
                    TypefaceCompatImpl compat = TypefaceCompat.impl;
                    TraceHelper.beginSection("TypefaceCompat.createFromFontInfoWithFallback");
                    try {
                        typeface1 = TypefaceCompat.impl.createFromFontInfoWithFallback(context, fontInfoList_, style);
                    } finally {
                        // Closes only the inner trace section; the outer one is closed by the
                        // finally at the end.
                        Trace.endSection();
                    }
                } else {
                    typeface1 = TypefaceCompat.createFromFontInfo(context, (FontInfo[])fontInfoList_.get(0), style);
                }
                // A null Typeface yields -3 and nothing is cached, so the next call for the same
                // name queries the provider again.
                if (typeface1 != null) {
                    cache.put(name, typeface1);
                    fontInfo = new FontResult(typeface1);
                } else {
                    fontInfo = new FontResult(-3);
                }
                return fontInfo;
            }
        } finally {
            // Runs on every return path, including the early cache hit and the -1 case, ending the
            // most recently begun trace section.
            Trace.endSection();
        }
    }
}

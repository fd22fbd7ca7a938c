/*
 * Turns an update response stream into an UpdateInfo, throwing on failure.
 */
package app.update;

import java.io.InputStream;

/**
 * 版本更新解析器
 *
 */
public interface UpdateParser {

    UpdateInfo parse(InputStream stream) throws Exception;
}

/*
 * Fetches a remote file over a URL connection and saves it to a local path, reporting success as a
 * boolean. Portrait downloads build a query string on a host and port prefix and pass it to the
 * generic download. A successful portrait download then replaces the remote portrait value in the
 * shared connection object with the local path.
 */
package app.download.net;

import android.util.Log;

import app.connect.model.ConnectInfo;
import com.pelnemex.common.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class DownFileUtil {
    /**
     * Creates any missing parent folders, then copies the response body into the file in 4096-byte
     * chunks. Returns false if any exception is thrown while connecting, reading or writing, and
     * true otherwise.
     */
    static public boolean downloadFile(String filePath, String strUrl) {
        boolean bFailed = false;
        File file = new File(filePath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        InputStream is = null;
        OutputStream os = null;
        try {
            URL url = new URL(strUrl);
            Log.d("DownFileUtil", "downLoadOtherFile url:" + url.toString());
            URLConnection con = url.openConnection();
            is = con.getInputStream();
            os = new FileOutputStream(file);
            byte[] bs = new byte[4096];
            int len;
            while ((len = is.read(bs)) != -1) {
                os.write(bs, 0, len);
            }
            os.flush();
        } catch (Exception e) {
            Logger.d("DownFileUtildownloadAsyncTask error" + e);
            bFailed = true;
        } finally {
            try {
                if (os != null)
                    os.close();
            } catch (Exception e) {
            }
            try {
                if (is != null)
                    is.close();
            } catch (Exception e) {
            }
        }
        return !bFailed;
    }

    static public boolean downloadPortraitFile(String sFile, String sPortrait, String sUrlPrefix) {
        try {
            String sDownloadUrl = "?Key=" + URLEncoder.encode("GetUserPortrait", "UTF-8");
            sDownloadUrl += "&headPath=" + URLEncoder.encode(sPortrait, "UTF-8");
            sDownloadUrl = sUrlPrefix + sDownloadUrl;
            return downloadFile(sFile, sDownloadUrl);
        } catch (Exception e) {
            Logger.d("DownFileUtildownLoadOtherFile error" + e);
        }
        return false;
    }

    static public String downloadUserPortrait(ConnectInfo connectInfo, String strPath) {
        Log.d("DownFileUtil", "downUserPortrait strPath:" + strPath);
        String strIp = connectInfo.ip;
        String strOtherPort = connectInfo.port;
        String strPortraitUrl = connectInfo.portrait;

        String preUrl = "http://" + strIp + ":" + strOtherPort;
        boolean bSuc = downloadPortraitFile(strPath, strPortraitUrl, preUrl);
        if (bSuc) {
            // Only a successful download swaps the remote portrait value for the local path, so on
            // failure the caller gets the unchanged remote value back.
            connectInfo.portrait = strPath;
        }
        Log.d("DownFileUtil", "downUserPortrait bSuc:" + bSuc);
        return connectInfo.portrait;
    }
}

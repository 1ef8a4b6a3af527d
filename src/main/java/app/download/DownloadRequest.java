/*
 * Holds what DownloadTask reads when it starts. url is fetched; mimeType both shapes the guessed
 * file name and types the install Intent; autoInstall decides whether the installer opens after
 * the download.
 */
package app.download;

/**
 * 下载请求
 */
public class DownloadRequest {

    private String url;
    private String mimeType;
    private boolean autoInstall;
    private String title;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public boolean isAutoInstall() {
        return autoInstall;
    }

    public void setAutoInstall(boolean autoInstall) {
        this.autoInstall = autoInstall;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

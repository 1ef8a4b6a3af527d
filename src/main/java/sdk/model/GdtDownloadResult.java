/*
 * Holds a parsed Gdt reply: ret decides success, and Data carries the click id and the download
 * URL from it.
 */
package sdk.model;

/**
 * 广点通下载信息：ret 为 0 表示成功
 */
public class GdtDownloadResult {

    private final int ret;
    private final Data data;

    public GdtDownloadResult(int ret, Data data) {
        this.ret = ret;
        this.data = data;
    }

    /**
     * Only ret 0 succeeds, and data may still be null, since ResponseParser passes null when the
     * reply has no data object.
     */
    public boolean isSuccess() {
        return ret == 0;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private final String clickId;
        private final String downloadUrl;

        public Data(String clickId, String downloadUrl) {
            this.clickId = clickId;
            this.downloadUrl = downloadUrl;
        }

        public String getClickId() {
            return clickId;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }
    }
}

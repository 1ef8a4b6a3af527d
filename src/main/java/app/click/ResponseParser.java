/*
 * Turns the Gdt download reply into a GdtDownloadResult, or null when the reply is not JSON or
 * lacks an integer ret.
 */
package app.click;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.model.GdtDownloadResult;
import sdk.util.LogUtil;

/**
 * 解析广告服务端返回的数据
 */
public class ResponseParser {

    /**
     * Reads {"ret":0,"data":{"clickid":"…","dstlink":"…"}}; null for a reply it cannot read.
     */
    public static GdtDownloadResult parseGdtDownloadInfo(String json) {
        try {
            JSONObject root = new JSONObject(json);
            // A reply without a data object, such as {"ret":1}, still parses: it gives null data,
            // and isSuccess reports it as failed. A missing clickid or dstlink becomes an empty
            // string.
            JSONObject data = root.optJSONObject("data");
            return new GdtDownloadResult(root.getInt("ret"), data == null ? null
                    : new GdtDownloadResult.Data(data.optString("clickid"), data.optString("dstlink")));
        } catch (JSONException e) {
            LogUtil.error("parse gdt download info exception:" + e.getMessage());
            return null;
        }
    }
}

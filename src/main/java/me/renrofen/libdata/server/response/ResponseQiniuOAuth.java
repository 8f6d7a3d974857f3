package me.renrofen.libdata.server.response;

/**
 * Reply of the Qiniu token and download calls: status (0 = success), message, the upload token
 * or the download url.
 */
public class ResponseQiniuOAuth {

    /**
     * Boxed, so a reply without a status leaves it null; unboxing it directly throws
     * NullPointerException.
     */
    private Integer status;
    private String msg;
    /**
     * The test reads this field from the qiniu/token reply and sends it with each upload form.
     */
    private String token;
    private String url;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

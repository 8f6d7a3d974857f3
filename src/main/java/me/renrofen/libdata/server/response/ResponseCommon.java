package me.renrofen.libdata.server.response;

/**
 * Common reply of the server: status (0 = success), message and the data of type T.
 */
public class ResponseCommon<T> {

    /**
     * Boxed: a reply without a status leaves it null, so check for null before unboxing or
     * comparing with 0.
     */
    private Integer status;
    private String msg;
    private T data;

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

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}

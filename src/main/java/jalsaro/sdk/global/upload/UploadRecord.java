/*
 * Holds one upload: its path, the encrypted body, the key seed sent as content type, and the plain
 * text until it is encrypted.
 */
package jalsaro.sdk.global.upload;

public class UploadRecord {

    /**
     * -1 marks a record not read from the table; loadAll sets the row id from _id.
     */
    private int rowId = -1;
    private String url;
    private String body;
    private String contentType;
    private String plainText;

    UploadRecord() {
    }

    /**
     * Public callers give only the path and plain text; DataUploader fills in the rest.
     */
    public UploadRecord(String url, String plainText) {
        this.url = url;
        this.plainText = plainText;
    }

    String getUrl() {
        return url;
    }

    void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    String getBody() {
        return body;
    }

    void setBody(String body) {
        this.body = body;
    }

    String getContentType() {
        return contentType;
    }

    void setContentType(String contentType) {
        this.contentType = contentType;
    }

    String getPlainText() {
        return plainText;
    }

    public void setPlainText(String plainText) {
        this.plainText = plainText;
    }

    int getRowId() {
        return rowId;
    }
}

/*
 * Collects upload report fields through chainable setters and renders them as one flat JSON object
 * with wsc_-prefixed keys. Every field is a string, and every value is written inside quotes in a
 * fixed key order. The JSON is put together by string concatenation, so values are inserted
 * without escaping. A field that was never set appears as the quoted text null, not as a JSON
 * null.
 */
package app.upload.model;

public class UploadReportBuilder {
    // 请求上下文
    private String fileName;    // 文件名称
    private String fileType;    // 文件类型 image, video, all
    private String fileTitle;   // 文件标题
    private String fileDes;     // 文件描述
    private String istr;        // 请求执行结果
    private String cc;          // 响应结果code

    private String fileId;      // 文件对应的id
    private String fileVir;     // 虚拟路径，png, jpeg
    // 通用信息
    private String imei;        // 设备IMEI
    private String lgt;         // 图片库认证时间
    private String ltt;         // 图片库响应时间
    private String tt;          // 图片上传时间
    private String st;          // 发起请求时间戳
    private String sm;          // 状态信息
    private String sid;         // 客户端生成的唯一ID
    private String isc;         //　出错所对应的状态码，若无为０
    private String ldt;         // 上次断点上传所用的时间，若无为０
    private String ost;         // 图片的大小
    private String osl;         // 远程图片的大小

    /**
     * Starts with every field unset; each setter returns this so calls chain, as in new
     * UploadReportBuilder().setFileId(id).setCc(code).toJson().
     */
    public UploadReportBuilder() {
    }

    /**
     * Each setter overwrites any earlier value, and passing null brings back the quoted null text
     * in the output.
     */
    public UploadReportBuilder setCc(String cc) {
        this.cc = cc;
        return this;
    }

    public UploadReportBuilder setFileId(String fileId) {
        this.fileId = fileId;
        return this;
    }

    public UploadReportBuilder setFileDes(String fileDes) {
        this.fileDes = fileDes;
        return this;
    }

    public UploadReportBuilder setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public UploadReportBuilder setFileTitle(String fileTitle) {
        this.fileTitle = fileTitle;
        return this;
    }

    public UploadReportBuilder setFileType(String fileType) {
        this.fileType = fileType;
        return this;
    }

    public UploadReportBuilder setFileVir(String fileVir) {
        this.fileVir = fileVir;
        return this;
    }

    public UploadReportBuilder setImei(String imei) {
        this.imei = imei;
        return this;
    }

    public UploadReportBuilder setIsc(String isc) {
        this.isc = isc;
        return this;
    }

    public UploadReportBuilder setIstr(String istr) {
        this.istr = istr;
        return this;
    }

    public UploadReportBuilder setLdt(String ldt) {
        this.ldt = ldt;
        return this;
    }

    public UploadReportBuilder setLgt(String lgt) {
        this.lgt = lgt;
        return this;
    }

    public UploadReportBuilder setLtt(String ltt) {
        this.ltt = ltt;
        return this;
    }

    public UploadReportBuilder setOsl(String osl) {
        this.osl = osl;
        return this;
    }

    public UploadReportBuilder setOst(String ost) {
        this.ost = ost;
        return this;
    }

    public UploadReportBuilder setSid(String sid) {
        this.sid = sid;
        return this;
    }

    public UploadReportBuilder setSm(String sm) {
        this.sm = sm;
        return this;
    }

    public UploadReportBuilder setSt(String st) {
        this.st = st;
        return this;
    }


    public UploadReportBuilder setTt(String tt) {
        this.tt = tt;
        return this;
    }

    /**
     * Concatenation turns an unset field into the text null, so leaving fileId unset gives
     * "wsc_file_id":"null".
     */
    public String toJson() {
        String fileIdJson = "\"" + fileId + "\"";
        String lgtJson = "\"" + lgt + "\"";
        String lttJson = "\"" + ltt + "\"";
        String ttJson = "\"" + tt + "\"";
        String ostJson = "\"" + ost + "\"";
        String oslJson = "\"" + osl + "\"";
        String stJson = "\"" + st + "\"";
        String smJson = "\"" + sm + "\"";
        String istrJson = "\"" + istr + "\"";
        String sidJson = "\"" + sid + "\"";
        String ccJson = "\"" + cc + "\"";
        String iscJson = "\"" + isc + "\"";
        String ldtJson = "\"" + ldt + "\"";
        String imeiJson = "\"" + imei + "\"";

        String fileNameJson = "\"" + fileName + "\"";
        String fileTitleJson = "\"" + fileTitle + "\"";
        String fileVirJson = "\"" + fileVir + "\"";
        String fileTypeJson = "\"" + fileType + "\"";
        String fileDesJson = "\"" + fileDes + "\"";

        // The nineteen keys come in fixed order, file id, timing and status fields first and the
        // five file-description fields last. Only the final entry lacks a trailing comma, which
        // keeps the object valid JSON.
        String reportData
                = "{"
                + "\"wsc_file_id\":" + fileIdJson + ","
                + "\"wsc_lgt\":" + lgtJson + ","
                + "\"wsc_ltt\":" + lttJson + ","
                + "\"wsc_tt\":" + ttJson + ","
                + "\"wsc_ost\":" + ostJson + ","
                + "\"wsc_osl\":" + oslJson + ","
                + "\"wsc_st\":" + stJson + ","
                + "\"wsc_sm\":" + smJson + ","
                + "\"wsc_istr\":" + istrJson + ","
                + "\"wsc_sid\":" + sidJson + ","
                + "\"wsc_cc\":" + ccJson + ","
                + "\"wsc_isc\":" + iscJson + ","
                + "\"wsc_ldt\":" + ldtJson + ","
                + "\"wsc_imei\":" + imeiJson + ","

                + "\"wsc_filename\":" + fileNameJson + ","
                + "\"wsc_filetitle\":" + fileTitleJson + ","
                + "\"wsc_filevir\":" + fileVirJson + ","
                + "\"wsc_filetype\":" + fileTypeJson + ","
                + "\"wsc_filedes\":" + fileDesJson + ""

                + "}";

        return reportData;

    }

}

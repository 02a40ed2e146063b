package app.expense.response;

import callbacks.ResultCallback;
import json.JsonArray;
import json.JsonObject;
import app.expense.ByteUtil;
import app.model.Attachment;

/**
 * Parses the reply to the download of one stored attachment (type 8): fires "OnSuccess" with an
 * Attachment whose id is the one asked for; a PDF keeps its bytes, an image is decoded.
 */
public class ApproversResponseHandler extends ResponseHandler {

    public ApproversResponseHandler() {
        super(8);
    }

    @Override
    public void p(Object... args) {
        if (args != null) {
            d = args[0];
        }
    }

    @Override
    public void parse(JsonObject jsonObject) {
        if (c == null || failed(jsonObject)) {
            return;
        }
        try {
            Attachment attachment = new Attachment();
            attachment.id = (int) d;
            attachment.fileName = jsonObject.optString("FileName");
            attachment.fileExtension = jsonObject.optString("FileExt");
            JsonArray imageFile = jsonObject.getArray("ImageFile");
            byte[] bytes = new byte[imageFile.length()];
            for (int i = 0; i < imageFile.length(); i++) {
                bytes[i] = (byte) imageFile.getInt(i);
            }
            if (attachment.fileExtension.equalsIgnoreCase(".pdf")) {
                attachment.frame.pdfBytes = bytes;
            } else {
                attachment.frame.bitmap = ByteUtil.decodeImage(bytes);
            }
            ((ResultCallback) c).onResponse("OnSuccess", attachment);
        } catch (Exception e) {
            e.printStackTrace();
            ((ResultCallback) c).onResponse("OnFailure", "data parsing error: " + e.getMessage());
        }
    }
}

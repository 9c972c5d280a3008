/*
 * Builds an OkHttp multipart/form-data body from the MultipartParams filled by the nested Builder.
 * Each Builder call writes into one fresh MultipartParams, and build() passes it to the
 * constructor as setBody. create() then adds the file or byte parts first, in the order they were
 * added, followed by the text fields.
 */
package org.velreren.net.multipart;

import android.text.TextUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.velreren.net.body.RequestBodyBase;

public class MultipartRequest extends RequestBodyBase<MultipartParams> {

    public MultipartRequest(Builder builder) {
        setBody = builder.params;
        // These values feed getFullContentType(), which create() uses as the media type of every
        // file and byte part.
        charset = "";
        contentType = "application/octet-stream";
    }


    @Override
    public RequestBody create() {
        MultipartBody.Builder multiBuilder = new MultipartBody.Builder();
        multiBuilder.setType(MultipartBody.FORM);
        List<MultipartParams.FormPart> parts = setBody.getFiles();
        if (parts != null && parts.size() > 0) {
            for (MultipartParams.FormPart part : parts) {
                // A part with neither file nor bytes set is skipped without error.
                if(part.file != null) {
                    RequestBody fileBody = RequestBody.create(MediaType.parse(getFullContentType()), part.file);
                    multiBuilder.addFormDataPart(part.name,
                            part.fileName, fileBody);
                }else if(part.bytes != null){
                    RequestBody bytesBody = RequestBody.create(MediaType.parse(getFullContentType()), part.bytes);
                    multiBuilder.addFormDataPart(part.name,
                            part.fileName, bytesBody);
                }
            }
        }
        Map<String, String> fields = setBody.getFields();
        if (fields != null && fields.size() > 0) {
            for (String key : fields.keySet()) {
                // Text fields get no content type, and they come out in HashMap iteration order
                // rather than insertion order.
                multiBuilder.addFormDataPart(key, fields.get(key));
            }
        }
        // OkHttp's MultipartBody.Builder.build() throws IllegalStateException when no part was
        // added, for example when every field was dropped by addField's check and there are no
        // files.
        return multiBuilder.build();
    }


    public static class Builder {
        private MultipartParams params;

        public Builder() {
            params = new MultipartParams();
        }

        public Builder addFile(String name, String fileName, File file) {
            params.addFile(name, fileName, file);
            return this;
        }

        public Builder addBytes(String name, String fileName, byte[] bytes) {
            params.addBytes(name, fileName, bytes);
            return this;
        }

        public Builder addField(String name, String value) {
            // A field with a null or empty name or value is dropped silently, while addFile and
            // addBytes add their parts unchecked.
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                params.addField(name, value);
            }
            return this;
        }

        public MultipartRequest build() {
            return new MultipartRequest(this);
        }
    }


}

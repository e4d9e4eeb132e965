package de.valvidex.sdk.util;

import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import retrofit.RetrofitError;
import retrofit.mime.TypedInput;

/**
 * Text of a failed Retrofit call: the body the server answered with, or the message of the error
 * when no answer came. An error body is JSON such as {"errorId":"...","message":"..."}.
 */
public class Util_UtilRetrofit {

    private static final String LOGTAG = "IDNOW_RETROFIT";

    public static String printRetrofitError(RetrofitError error) {
        if (error == null) {
            return "";
        }
        String text = "";
        TypedInput body = error.getResponse() != null ? error.getResponse().getBody() : null;
        if (body != null) {
            try (InputStream in = body.in()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                text = out.toString("UTF-8");
            } catch (IOException e) {
                text = "";
            }
        } else if (error.getMessage() != null) {
            text = error.getMessage();
        }
        Util_Log.e(LOGTAG, error.getUrl() + ": " + text);
        return text;
    }

    /**
     * Throws when the text is no JSON object with an errorId.
     */
    public static String getErrorIdRetrofit(String errorBody) throws Exception {
        return JsonParser.parseString(errorBody).getAsJsonObject().get("errorId").getAsString();
    }
}

/*
 * Wait time in milliseconds before the next request, built directly or parsed from a JSON
 * response.
 */
package app.common;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;

import com.google.auto.value.AutoValue;

import java.io.IOException;
import java.io.Reader;

@AutoValue
public abstract class RetryDelay {

    static RetryDelay fromMillis(long waitMillis) {
        return new LogResponse(waitMillis);
    }

    public abstract long getWaitMillis();

    @NonNull
    public static RetryDelay parse(@NonNull Reader jsonReader) throws IOException {
        JsonReader reader = new JsonReader(jsonReader);
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                if (!reader.nextName().equals("nextRequestWaitMillis")) {
                    reader.skipValue();
                } else if (reader.peek() == JsonToken.STRING) {
                    return fromMillis(Long.parseLong(reader.nextString()));
                } else {
                    return fromMillis(reader.nextLong());
                }
            }
            throw new IOException("Response is missing nextRequestWaitMillis field.");
        } finally {
            reader.close();
        }
    }
}

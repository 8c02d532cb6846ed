/*
 * Collects parts into one text body under a boundary drawn from a random UUID, so build() and
 * getContentTypeHeader() must come from the same builder. build() appends the closing delimiter
 * only to the returned string, so it can be called more than once and parts can still be added
 * afterwards.
 */
package com.talletia.androidsdk.http;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

/** A multipart/form-data body built as text: text parts and files (read as UTF-8 text). */
public class FormDataBuilder
{
    private final String boundary = "----FormData" + UUID.randomUUID().toString().replace("-", "");
    private final StringBuilder body = new StringBuilder();

    public static FormDataBuilder create()
    {
        return new FormDataBuilder();
    }

    public FormDataBuilder addPartParameter(String name, String value)
    {
        // Each part is a delimiter line, its headers, an empty line and the value; a null value
        // gives an empty part.
        body.append("--").append(boundary).append("\r\n")
                .append("Content-Disposition: form-data; name=\"").append(name).append("\"\r\n\r\n")
                .append(value == null ? "" : value).append("\r\n");
        return this;
    }

    public FormDataBuilder addPartFile(String name, File file) throws IOException
    {
        // The whole file is read before anything is appended, so an IOException leaves the body
        // unchanged.
        String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        body.append("--").append(boundary).append("\r\n")
                .append("Content-Disposition: form-data; name=\"").append(name).append("\"; filename=\"")
                .append(file.getName()).append("\"\r\n")
                .append("Content-Type: text/plain\r\n\r\n")
                .append(content).append("\r\n");
        return this;
    }

    public String build()
    {
        return body.toString() + "--" + boundary + "--\r\n";
    }

    public String getContentTypeHeader()
    {
        return "multipart/form-data; boundary=" + boundary;
    }
}

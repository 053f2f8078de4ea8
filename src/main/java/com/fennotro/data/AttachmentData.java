/*
 * Plain holder for one attachment's file name, MIME type and raw bytes. Its fields are public and
 * mutable, and the three-argument constructor takes the MIME type before the content.
 */
package com.fennotro.data;

// Generic attachment data holder
public final class AttachmentData {
    public String fileName;
    public byte[] content;
    public String mimeType;

    public AttachmentData() {
    }

    public AttachmentData(String fileName, String mimeType, byte[] content) {
        this.fileName = fileName;
        this.content = content;
        this.mimeType = mimeType;
    }
}
